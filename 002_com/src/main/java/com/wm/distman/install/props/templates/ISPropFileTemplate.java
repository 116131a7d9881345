/*
 * Extends the generic property set for the IS type: super.addProperties runs first, so the
 * container id and the two exported-list entries come after every generic entry in getString
 * output.
 */
package com.wm.distman.install.props.templates;

import com.wm.distman.install.props.ISPropFileKeys;
import com.wm.distman.install.props.PropFileProperty;

import java.util.Set;

public class ISPropFileTemplate extends GenericPropFileTemplate
{	
	@Override
	protected void addProperties()
	{
		super.addProperties();

		// CONTAINER ID
		PropFileProperty<String> property =
				new PropFileProperty<String>(ISPropFileKeys.CONTAINER_ID, String.class);
		// A default container id, the only entry here given a value up front.
		property.setValue("integrationServer");
		addProperty(property);
		// EXPORTED PACKAGES
		PropFileProperty<Set<String>> propertiesList =
				new PropFileProperty<Set<String>>(ISPropFileKeys.EXPORTED_PACKAGES, Set.class);
		propertiesList.setNewLine();
		addProperty(propertiesList);
		// EXPORTED FEATUES
		propertiesList =
				new PropFileProperty<Set<String>>(ISPropFileKeys.EXPORTED_FEATURES, Set.class);
		propertiesList.setNewLine();
		addProperty(propertiesList);
	}

	@Override
	protected PropFileType getPropFileType()
	{
		return PropFileType.IS;
	}

}
