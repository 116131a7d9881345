/*
 * A JTextField that takes the installer's default font when it is built.
 */
package com.wm.distman.install;

import javax.swing.JTextField;

public class DMTextField extends JTextField
{
  public DMTextField(String text, int columns)
  {
    super(text, columns);
    DistManUtils.setDefaultFont(false, this);
  }
}
