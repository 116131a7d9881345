/*
 * Adds MWS-specific entries after all generic ones, giving the container id a default and the
 * panel entry a fresh MWSPanelProperty object.
 */
package com.wm.distman.install.props.templates;

import com.wm.distman.install.props.MWSPanelProperty;
import com.wm.distman.install.props.MWSPropFileKeys;
import com.wm.distman.install.props.PropFileProperty;

public class MWSPropFileTemplate extends GenericPropFileTemplate
{

    @Override
    protected void addProperties()
    {
		super.addProperties();

		// CONTAINER ID
		PropFileProperty<String> property =
				new PropFileProperty<String>(MWSPropFileKeys.CONTAINER_ID, String.class);
		property.setValue("MwsProgramFiles");
		property.setNewLine();
		addProperty(property);
		// MWS PANEL PROPS
		PropFileProperty<MWSPanelProperty> panelProps =
				new PropFileProperty<MWSPanelProperty>(MWSPropFileKeys.PANEL_PROPS, MWSPanelProperty.class);
		// A new MWSPanelProperty is created for each template instance, so instances do not share
		// one panel object.
		panelProps.setValue(new MWSPanelProperty());
		panelProps.setNewLine();
		addProperty(panelProps);
    }

	@Override
	protected PropFileType getPropFileType()
	{
		return PropFileType.MWS;
	}

}
