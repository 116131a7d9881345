/*
 * Marks a method with a name, kept at run time so reflection can read it.
 */
package com.wm.distman.install.props;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ScriptPropName {
	public String name();
}
