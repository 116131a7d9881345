/*
 * Declares the base set of install property-file entries, each with a key and the value type it
 * accepts, and gives a few of them default values. The PropFileTemplate constructor calls
 * addProperties, so every instance is filled before use. The IS, MWS and WIR templates call this
 * method first and then append their own entries. Entries are kept in insertion order, so the
 * order of the addProperty calls here is the order in which getString writes them.
 */
package com.wm.distman.install.props.templates;

import com.wm.distman.install.props.PersonasProperty;
import com.wm.distman.install.props.PropFileKeys;
import com.wm.distman.install.props.PropFileProperty;

import java.util.List;
import java.util.Set;

/**
 * Template for PropFileType.GENERIC; it has no fields of its own, so running addProperties from
 * the superclass constructor meets no unset subclass state.
 */
public class GenericPropFileTemplate extends PropFileTemplate
{

	/**
	 * Runs from the superclass constructor; the value type given to each PropFileProperty is what
	 * setProperty later checks incoming values against.
	 */
	@Override
	protected void addProperties()
	{
		// GROUP
		addProperty(new PropFileProperty<String>(PropFileKeys.GROUP_PROP, String.class));
		// INSTALL DIR
		addProperty(new PropFileProperty<String>(PropFileKeys.INSTALL_DIR_PROP, String.class));
		// SAG_PRODUCT_CODE
		PropFileProperty<String> property = new PropFileProperty<String>(PropFileKeys.SAG_PRODUCT_CODE_PROP, String.class);
		// Only some entries get setNewLine, and that choice belongs to the entry, so keep these
		// calls with their entry when reordering.
		property.setNewLine();
		addProperty(property);
		// PRODUCT NAME
		property = new PropFileProperty<String>(PropFileKeys.PRODUCT_NAME_PROP, String.class);
		property.setNewLine();
		addProperty(property);
		// OBSOLETES_BMS
		property = new PropFileProperty<String>(PropFileKeys.OBSOLETES_BMS_PROP, String.class);
		property.setNewLine();
		addProperty(property);
		// RESOURCE BUNDLE
		addProperty(new PropFileProperty<String>(PropFileKeys.RESOURCE_BUNDLE_PROP, String.class));
		// RESOURCE JARS
		PropFileProperty<Set<String>> propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.RESOURCE_JARS_PROP, Set.class);
		// The value type is the raw Set class, so setProperty accepts any Set implementation such
		// as a HashSet, while a List value for this key fails the isAssignableFrom check with
		// IllegalArgumentException.
		propertiesList.setNewLine();
		addProperty(propertiesList);
		// DISPLAY NAME
		addProperty(new PropFileProperty<String>(PropFileKeys.DISPLAY_NAME_PROP, String.class));
		// DISPLAY VERSION AFTER WORD
		addProperty(new PropFileProperty<String>(PropFileKeys.DISPLAY_VERSION_AFTER_WORD_PROP, String.class));
		// DISPLAY GROUP
		addProperty(new PropFileProperty<String>(PropFileKeys.DISPLAY_GROUP_PROP, String.class));
		// DISPLAY DESCRIPT
		property = new PropFileProperty<String>(PropFileKeys.DISPLAY_DESCRIPT_PROP, String.class);
		property.setNewLine();
		addProperty(property);
		// SORT HINT
		addProperty(new PropFileProperty<String>(PropFileKeys.SORT_HINT_PROP, String.class));
		// LENGTH VERSION STRING
		property = new PropFileProperty<String>(PropFileKeys.LENGTH_VERSION_STRING_PROP, String.class);
		// The default "2" is stored as text because the declared type is String: setProperty(key,
		// 3) with an Integer is rejected, so a new length must be passed as "3".
		property.setValue("2");
		addProperty(property);
		// LENGTH GROUP VERSION STRING
		property = new PropFileProperty<String>(PropFileKeys.LENGTH_GROUP_VERSION_STRING_PROP, String.class);
		// Defaults to "0" as text and, like the entry above, accepts only String values through
		// setProperty.
		property.setValue("0");
		addProperty(property);
		// DISPLAY NAME FORMAT
		property = new PropFileProperty<String>(PropFileKeys.DISPLAY_NAME_VERSION_FORMAT_PROP, String.class);
		property.setNewLine();
		// The default format is stored as plain text; nothing in this template substitutes its
		// placeholders.
		property.setValue("%1.%2 SP%3");
		addProperty(property);
		// SUPPLANT LEVEL
		PropFileProperty<Character> propertyChar =
				new PropFileProperty<Character>(PropFileKeys.SUPPLANT_LEVEL_PROP, Character.class);
		// The only Character-typed entry in this template: setProperty must get a Character such
		// as '4', since the String "4" is not assignable to Character and throws
		// IllegalArgumentException.
		propertyChar.setValue('3');
		propertyChar.setNewLine();
		addProperty(propertyChar);
		// -- extra space (after supplant prop)
		property = new PropFileProperty<String>(PropFileKeys.EXTRA_SPACE_PROP, String.class);
		property.setNewLine();
		addProperty(property);
		// TANUKI VER
		property = new PropFileProperty<String>(PropFileKeys.TANUKI_VER_PROP, String.class);
		property.setNewLine();
		addProperty(property);
		// REQUIRES INSTAl ERROR MSG
		addProperty(new PropFileProperty<String>(PropFileKeys.REQUIRES_INSTAL_ERROR_MSG_PROP, String.class));
		// REQUIRES UNINSTAL ERROR MSG
		property = new PropFileProperty<String>(PropFileKeys.REQUIRES_UNINSTAL_ERROR_MSG_PROP, String.class);
		property.setNewLine();
		addProperty(property);
		// FLAGS
		propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.FLAGS_PROP, Set.class);
		propertiesList.setNewLine();
		addProperty(propertiesList);
		// REQUIRES PLATFORM EXCLUDE
		addProperty(new PropFileProperty<List<String>>(PropFileKeys.REQUIRES_PLATFORM_EXCLUDE_PROP, List.class));
		// REQUIRES VERSION DEPEND
		addProperty(new PropFileProperty<List<String>>(PropFileKeys.REQUIRES_VERSION_DEPENDENCY_PROP, List.class));
		// REQUIRES DEPEND
		propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.REQUIRES_DEPENDENCY_PROP, Set.class);
		// Dependency entries mix two value types: the version-dependency keys take a List, which
		// keeps order and duplicates, while the plain dependency keys take a Set, and setProperty
		// enforces the difference by class.
		propertiesList.setNewLine();
		addProperty(propertiesList);
		// OPTIONAL VERSION DEPEND
		addProperty(new PropFileProperty<List<String>>(PropFileKeys.OPTIONAL_VERSION_DEPENDENCY_PROP, List.class));
		// OPTIONAL DEPEND
		propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.OPTIONAL_DEPENDENCY_PROP, Set.class);
		propertiesList.setNewLine();
		addProperty(propertiesList);
		// ALTERNATE DEPEND
		propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.ALTERNATE_DEPENDENCY_PROP, Set.class);
		propertiesList.setNewLine();
		addProperty(propertiesList);
		// EXCLUDES VERSION DEPEND
		addProperty(new PropFileProperty<List<String>>(PropFileKeys.EXCLUDES_VERSION_DEPENDENCY_PROP, List.class));
		// EXCLUDES DEPEND
		propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.EXCLUDES_DEPENDENCY_PROP, Set.class);
		propertiesList.setNewLine();
		addProperty(propertiesList);
		// ATTACH VERSION DEPEND
		addProperty(new PropFileProperty<List<String>>(PropFileKeys.ATTACH_VERSION_DEPENDENCY_PROP, List.class));
		// ATTACH DEPEND
		propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.ATTACH_DEPENDENCY_PROP, Set.class);
		propertiesList.setNewLine();
		addProperty(propertiesList);
		// PRODUCT DIR
		property = new PropFileProperty<String>(PropFileKeys.PRODUCT_DIR_PROP, String.class);
		property.setNewLine();
		addProperty(property);
		// BMS CONTENT FOR COPY
		propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.BMS_CONTENT_FOR_COPY_PROP, Set.class);
		propertiesList.setNewLine();
		addProperty(propertiesList);
        // PERSONAS
		PropFileProperty<PersonasProperty> personasProp =
				new PropFileProperty<PersonasProperty>(PropFileKeys.PERSONAS_PROP, PersonasProperty.class);
		// Holds a single PersonasProperty object rather than a collection, so getListProperty
		// returns null for this key.
		personasProp.setNewLine();
		addProperty(personasProp);
		// TEXT FILE EXTENSIONS
		addProperty(new PropFileProperty<Set<String>>(PropFileKeys.TEXT_EXTENSIONS_PROP, Set.class));
		// TEXT FILE NO MODIFY
		addProperty(new PropFileProperty<Set<String>>(PropFileKeys.TEXT_FILE_NO_MODIFY_PROP, Set.class));
		// DO NOT UPDATE
		addProperty(new PropFileProperty<Set<String>>(PropFileKeys.DO_NOT_UPDATE_PROP, Set.class));
		// DO UPDATE (after do not update)
		propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.DO_UPDATE_PROP, Set.class);
		propertiesList.setNewLine();
		addProperty(propertiesList);
		// PROHIBIT CLASS PATH FILES
		addProperty(new PropFileProperty<Set<String>>(PropFileKeys.PROHIBIT_CLASSPATH_FILES_PROP, Set.class));
		// -- extra space (after prohibit class path files)
		addProperty(new PropFileProperty<String>(PropFileKeys.EXTRA_SPACE_PROP, String.class));
		// ALL PLATFORMS
		addProperty(new PropFileProperty<Set<String>>(PropFileKeys.ALL_PLATFORMS_PROP, Set.class));
		// ALL JARS
		addProperty(new PropFileProperty<Set<String>>(PropFileKeys.ALL_JARS_PROP, Set.class));
		// ALL BMS
		propertiesList =
			new PropFileProperty<Set<String>>(PropFileKeys.ALL_BMS_PROP, Set.class);
		// Last generic entry, so getString writes it after all the others, and any entry a
		// subclass adds after super.addProperties follows it.
		propertiesList.setNewLine();
		addProperty(propertiesList);
	}

	@Override
	protected PropFileType getPropFileType()
	{
		// getName on this template therefore returns "generic".
		return PropFileType.GENERIC;
	}

}
