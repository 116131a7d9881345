package com.wm.distman.install;

import java.awt.Component;
import java.net.URL;

/**
 * Opens the URL of a label in the browser on ENTER or SPACE.
 */
public class LabelURLKeyListener extends EnterSpaceKeyListener
{
  public LabelURLKeyListener(IInstallerAccess installerAccess, Component parent, URL url)
  {
    super(installerAccess, parent, url);
  }
}
