/*
 * Makes a component behave like a link: a click consumes the event and calls the inherited
 * launchBrowser, while entering and leaving switch the parent's cursor between the hand and
 * default shapes.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.net.URL;

public class MouseClickedListener extends LaunchBrowserListener {

  public MouseClickedListener(IInstallerAccess installerAccess, Component parent, URL url) {
    super(installerAccess, parent, url);
  }

  @Override public void mouseClicked(MouseEvent mEvent) {
    mEvent.consume();
    launchBrowser();
  }

  @Override public void mouseEntered(MouseEvent mEvent) {
    mEvent.consume();
    parent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override public void mouseExited(MouseEvent mEvent) {
    mEvent.consume();
    parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

}
