package com.wm.util;

/**
 * An object that can show itself as a Values view for display.
 */
public interface Showable {

	Values getView();
}
