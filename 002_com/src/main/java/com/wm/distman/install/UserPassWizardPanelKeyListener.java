package com.wm.distman.install;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * ENTER in the user name field moves on to the password field; ENTER in the
 * password field presses the next button.
 */
public class UserPassWizardPanelKeyListener extends KeyAdapter
{
  private DMPasswordField passwordField;
  private IInstallerAccess installerAccess;
  private DMButton button;
  private boolean pressButton;

  public UserPassWizardPanelKeyListener(DMPasswordField passwordField, boolean pressButton)
  {
    this.passwordField = passwordField;
    this.pressButton = pressButton;
  }

  public UserPassWizardPanelKeyListener(IInstallerAccess installerAccess, DMButton button, boolean pressButton)
  {
    this.installerAccess = installerAccess;
    this.button = button;
    this.pressButton = pressButton;
  }

  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() != KeyEvent.VK_ENTER)
      return;

    if (pressButton)
    {
      // the wizard may have replaced its next button since this listener was made
      DMButton target = (installerAccess != null && installerAccess.getNextButton() != null)
        ? installerAccess.getNextButton() : button;
      if (target != null && target.isEnabled())
      {
        e.consume();
        target.doClick();
      }
    }
    else if (passwordField != null)
    {
      e.consume();
      passwordField.requestFocusInWindow();
    }
  }
}
