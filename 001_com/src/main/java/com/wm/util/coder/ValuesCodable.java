package com.wm.util.coder;

import com.wm.util.Values;

/**
 * An object that can be written as a Values and restored from one.
 */
public interface ValuesCodable {

	Values getValues();

	void setValues(Values values);
}
