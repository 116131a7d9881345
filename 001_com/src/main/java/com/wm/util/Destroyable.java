package com.wm.util;

/**
 * An object that holds resources released when it is destroyed.
 */
public interface Destroyable {
}
