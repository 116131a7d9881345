/*
 * Adds the WIR-specific client jar and license agreement entries after the generic ones; none of
 * them gets a default value, and PropFileType.WIR names no language template class.
 */
package com.wm.distman.install.props.templates;

import com.wm.distman.install.props.PropFileProperty;
import com.wm.distman.install.props.WIRPropFileKeys;

public class WIRPropFileTemplate extends GenericPropFileTemplate
{

	@Override
	protected void addProperties()
	{
		super.addProperties();

		// CLIENT_JAR
		PropFileProperty<String> property =
				new PropFileProperty<String>(WIRPropFileKeys.CLIENT_JAR, String.class);
		property.setNewLine();
		addProperty(property);
		// LICENSE AGREE TEXT
		property = new PropFileProperty<String>(WIRPropFileKeys.LICENSE_AGREE_TEXT, String.class);
		property.setNewLine();
		addProperty(property);
		// LICENSE AGREE LABEL
		property = new PropFileProperty<String>(WIRPropFileKeys.LICENSE_AGREE_LABEL, String.class);
		property.setNewLine();
		addProperty(property);
		// LICENSE AGREE URL
		property = new PropFileProperty<String>(WIRPropFileKeys.LICENSE_AGREE_URL, String.class);
		property.setNewLine();
		addProperty(property);
	}

	@Override
	protected PropFileType getPropFileType()
	{
		// Read by the superclass constructor, so getName yields "wir" for this template.
		return PropFileType.WIR;
	}

}
