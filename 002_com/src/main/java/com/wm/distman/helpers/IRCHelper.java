package com.wm.distman.helpers;

/**
 * Handles the UNIX rc (start up) scripts of the installed products.
 */
public interface IRCHelper {
}
