package com.zallador.installer.fixes.tree.commandline.renderer;

/**
 * All the possible values after executing a render() function against a render.
 * 
 * 
 */
public enum RenderFlowControl {

  /**
   * If an operation succeeds.
   */
  RENDER_VALID,
  /**
   * If an operation fails.
   */
  RENDER_INVALID,

  /**
   * If the render page is paged and successfully navigate to the next page so
   * we are still on the same render, but we switch to next page.
   */
  PAGE_NEXT,

  /**
   * If the render page is paged and user chooses to go to the previous page, so
   * still on same render, but switch to previous page.
   */
  PAGE_PREVIOUS,

  /**
   * All operation in a render is done, now let's go to our default next render.
   */
  RENDER_NEXT,

  /**
   * All operation in a render is done, and we need to exit.
   */
  EXIT;
}
