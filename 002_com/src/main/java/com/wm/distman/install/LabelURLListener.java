package com.wm.distman.install;

import java.awt.Component;
import java.net.URL;

/**
 * Mouse and key listener for a label that shows a URL; the browser launch
 * and the handling of errors come from LaunchBrowserListener.
 */
public class LabelURLListener extends LaunchBrowserListener
{
  public LabelURLListener(IInstallerAccess installerAccess, Component parent, URL url)
  {
    super(installerAccess, parent, url);
  }
}
