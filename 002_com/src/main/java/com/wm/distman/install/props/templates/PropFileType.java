/*
 * Maps each property-file type to a short type string, the fully qualified class name of its
 * template and, optionally, a language template class name. Names for classes in this module come
 * from class literals, so they follow renames. The others are plain strings, checked only when
 * something loads them by name, for example through PropFileTemplate.getTemplate.
 */
package com.wm.distman.install.props.templates;

import com.wm.distman.install.props.templates.lang.GenericLangPropFileTemplate;
import com.wm.distman.install.props.templates.lang.ISLangPropFileTemplate;
import com.wm.distman.install.props.templates.lang.MWSLangPropFileTemplate;

public enum PropFileType implements IPropFileType
{
	GENERIC			("generic",			GenericPropFileTemplate.class.getName(),	GenericLangPropFileTemplate.class.getName()),
	IS				("is",				ISPropFileTemplate.class.getName(),			ISLangPropFileTemplate.class.getName()),
	MWS				("mws",				MWSPropFileTemplate.class.getName(),		MWSLangPropFileTemplate.class.getName()),
	DESIGNER		("designer",		"com.zallador.designertools.bulkinstaller.DesignerPropFileTemplate",				"com.zallador.designertools.bulkinstaller.DesignerLangPropFileTemplate"),
    OSGI		    ("osgi",		    "com.zallador.install.osgi.profiles.props.templates.OSGiPropFileTemplate",	    "com.zallador.install.osgi.profiles.props.templates.lang.OSGiLangPropFileTemplate"),
    OSGI_PROFILE	("osgi_profile",		"com.zallador.install.osgi.profiles.props.templates.OSGiProfilePropFileTemplate",	    "com.zallador.install.osgi.profiles.props.templates.lang.OSGiProfileLangPropFileTemplate"),
    OSGI_SPM_PLUGIN	("osgi_spm_plugin",		"com.zallador.install.osgi.profiles.props.templates.OSGiSPMPropFileTemplate",	"com.zallador.install.osgi.profiles.props.templates.lang.OSGiSPMLangPropFileTemplate"),
    /**
     * WIR uses the two-argument constructor, so templateLangClass stays null and
     * hasTemplateLangClass returns false for it.
     */
    WIR				("wir",				WIRPropFileTemplate.class.getName());

	private String type;
	private String templateClass;
	private String templateLangClass;

	PropFileType(String type, String templateClass) {
		this.type = type;
		this.templateClass = templateClass;
	}

	/**
	 * Chains to the two-argument constructor, then records the language template name.
	 */
	PropFileType(String type, String templateClass, String templateLangClass) {
		this(type, templateClass);
		this.templateLangClass = templateLangClass;
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public String getTemplateClass()
	{
		return templateClass;
	}

	@Override
	public String getTemplateLangClass()
	{
		return templateLangClass;
	}

	@Override
	public boolean hasTemplateLangClass()
	{
		// An empty name counts as missing, so either case makes this false.
		return ((templateLangClass != null) && !(templateLangClass.isEmpty()));
	}

}
