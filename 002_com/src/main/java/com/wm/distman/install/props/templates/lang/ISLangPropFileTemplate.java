/*
 * Defines the property template for an IS language pack with the same steps as the generic
 * language template, differing only in the IS base class and the IS type it reports.
 */
package com.wm.distman.install.props.templates.lang;

import com.wm.distman.install.props.Flags;
import com.wm.distman.install.props.IFlagProperty;
import com.wm.distman.install.props.PropFileKeys;
import com.wm.distman.install.props.PropFileProperty;
import com.wm.distman.install.props.templates.ISPropFileTemplate;
import com.wm.distman.install.props.templates.PropFileType;

public class ISLangPropFileTemplate extends ISPropFileTemplate {
	
    @Override
    protected void addProperties() {
        // Runs first so the flag values below land after the parent's entries in the flags list
        // and the two attach properties follow its own.
        super.addProperties();
        
        addListValueToProperty(PropFileKeys.FLAGS_PROP, IFlagProperty.getFlag(Flags.LANGUAGEPACKTYPE_FLAG));
        addListValueToProperty(PropFileKeys.FLAGS_PROP, IFlagProperty.getFlag(Flags.HIDDENTYPE_FLAG));
        
        PropFileProperty<String> p;
        p = new PropFileProperty<String>(PropFileKeys.ATTACH_TO_DEPENDENCY_PROP, String.class);
        addProperty(p);
        
        p = new PropFileProperty<String>(PropFileKeys.ATTACH_TO_VERSION_DEPENDENCY_PROP, String.class);
        addProperty(p);
    }
    
    @Override
    protected PropFileType getPropFileType() {
        return PropFileType.IS;
    }
}
