package com.wm.distman.install;

/**
 * An open connection to a provisioning source: an installer server or an
 * install image that serves install.prop, jars and build modules.
 */
public interface IProvisioningSourceConnection {
}
