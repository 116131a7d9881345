package com.wm.distman.helpers;

/**
 * Handles the Windows services of the installed products.
 */
public interface IServiceHelper {
}
