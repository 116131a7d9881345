/*
 * A JPasswordField that takes the installer's default font as soon as it is built.
 */
package com.wm.distman.install;

import javax.swing.JPasswordField;

public class DMPasswordField extends JPasswordField
{
  public DMPasswordField(String text, int columns)
  {
    super(text, columns);
    DistManUtils.setDefaultFont(false, this);
  }
}
