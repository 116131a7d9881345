/*
 * Contract for a property-file template: entries are looked up and set by key, list-valued entries
 * are edited one value at a time, and getString renders the whole set as text.
 */
package com.wm.distman.install.props.templates;

import com.wm.distman.install.props.IPropFileKeys;
import com.wm.distman.install.props.PropFileException;
import com.wm.distman.install.props.PropFileProperty;

import java.util.Collection;
import java.util.Map;

public interface IPropFileTemplate
{
	public String getName();
	public PropFileType getType();
	public Collection<PropFileProperty<?>> getProperties();
	public PropFileProperty<?> getProperty(IPropFileKeys propKey);
	/**
	 * Declared to throw IllegalArgumentException, which PropFileTemplate raises when the value's
	 * class does not fit the entry's declared type.
	 */
	public void setProperty(IPropFileKeys propKey, Object value) throws IllegalArgumentException;
	public Collection<Object> getListProperty(IPropFileKeys propKey);
	public void addListValueToProperty(IPropFileKeys propKey, Object value);
	public void addListValueToProperty(IPropFileKeys propKey, String value);
	public void removeListValueOfProperty(IPropFileKeys propKey, Object value);
	public String getString() throws PropFileException;
    public Map<IPropFileKeys, PropFileProperty<?>> getPropertiesMap();
}
