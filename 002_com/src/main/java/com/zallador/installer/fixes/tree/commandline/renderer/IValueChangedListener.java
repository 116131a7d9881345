package com.zallador.installer.fixes.tree.commandline.renderer;

/**
 * This is a callback listener if a user input value is changed.
 *
 */
public interface IValueChangedListener {

  /**
   * Called when value is changed.
   */
  void valueChanged();
}
