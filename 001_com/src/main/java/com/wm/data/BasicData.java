package com.wm.data;

import com.wm.data.resources.BasicDataBundle;

import java.util.ResourceBundle;

/**
 * Resources shared by the data classes.
 */
class BasicData {

	static final ResourceBundle bundle = ResourceBundle.getBundle(BasicDataBundle.class.getName());
}
