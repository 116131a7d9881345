package com.zallador.installer.fixes.tree.commandline.renderer;

/**
 * Defines the interaction between a renderer with the calling program (that
 * implements an IRenderEngine).
 *
 */
public interface IRenderer {
  
  /**
   * Renders the window content and receives user input.
   * @return the next flow action
   */
  RenderFlowControl render();

  /**
   * @return true if the user input is invalid, else false.
   */
  boolean isInvalidInput();

  /**
   * @return the invalidReason
   */
  String getInvalidInputReason();

  /**
   * @return the value
   */
  String getInputValue();

  /**
   * @return the defaultValue
   */
  String getDefaultValue();

  /**
   * @param defaultValue the defaultValue to set
   */
  void setDefaultValue(String defaultValue);

  /**
   * Validate if the user input from a response is valid.
   * @param defaultNext flow to return if the user input is valid.
   * @return one of the next flow action after validation of the user input, which could be a flow action
   *         indicating invalid input,  render defaultNext, render the same window, another render instance
   *         etc
   */
  RenderFlowControl validateInput(RenderFlowControl defaultNext);

}
