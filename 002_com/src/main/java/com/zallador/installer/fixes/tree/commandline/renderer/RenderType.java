package com.zallador.installer.fixes.tree.commandline.renderer;

/**
 * Defines the type for a render system.
 *
 */
public enum RenderType {
  /**
   * STATIC means a renderer for management and information only.
   */
  STATIC,
  /**
   * INTERACTIVE means a renderer for processing user input.
   */
  INTERACTIVE;
}
