package com.wm.distman.install;

/**
 * An action panel that shows a progress bar while it works.
 */
public interface IInstallerProgressPanel extends IInstallerActionPanel {
}
