package com.wm.distman.install;

import java.awt.Component;
import java.net.URL;

/**
 * Opens the URL of a label in the browser when the label is clicked.
 */
public class LabelURLMouseListener extends MouseClickedListener
{
  public LabelURLMouseListener(IInstallerAccess installerAccess, Component parent, URL url)
  {
    super(installerAccess, parent, url);
  }
}
