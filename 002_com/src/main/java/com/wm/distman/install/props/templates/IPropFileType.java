/*
 * Describes a property-file type; the default methods report no language template class.
 */
package com.wm.distman.install.props.templates;

public interface IPropFileType
{
	public String getType();
	public String getTemplateClass();
	public default boolean hasTemplateLangClass()
	{
		return false;
	}

	public default String getTemplateLangClass()
	{
		return null;
	}
}
