package com.wm.distman.install;

/** The name DistManUtils uses for BrowserLauncher. */
public class BrowserControl extends BrowserLauncher
{
}
