package com.zallador.installer.fixes.tree.commandline.renderer;

/**
 * Represents the possible installation actions.
 *
 */

public enum ProvisionAction {

  /**
   * Installs fixes into SUM servers
   */
  INSTALL,
  /**
   * Creates docker image or container.
   */
  IMAGE,
  /**
   * Create script to be invoked later to create docker image or container.
   */
  CREATE_SCRIPT;

}
