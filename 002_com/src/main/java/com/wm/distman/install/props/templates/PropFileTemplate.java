/*
 * Keeps a template's properties in an insertion-ordered map that subclasses fill through
 * addProperty, and turns them into property-file text. The constructor asks the subclass for its
 * type and then calls addProperties, so an instance is complete once built; getTemplate builds one
 * from a class name by reflection. Callers read or change values by key, edit list-valued entries
 * in place, and getString writes the entries in map order.
 */
package com.wm.distman.install.props.templates;

import com.wm.distman.install.DebugLog;
import com.wm.distman.install.props.Flags;
import com.wm.distman.install.props.IFlagProperty;
import com.wm.distman.install.props.IPropFileKeys;
import com.wm.distman.install.props.PropFileException;
import com.wm.distman.install.props.PropFileProperty;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class PropFileTemplate implements IPropFileTemplate {
	/**
	 * Insertion order is the order getString writes entries; putting a key that is already present
	 * replaces its property but keeps its original position.
	 */
	private Map<IPropFileKeys, PropFileProperty<?>> properties = new LinkedHashMap<IPropFileKeys, PropFileProperty<?>>();
	private PropFileType type;

	/**
	 * The class needs a public no-argument constructor; reflection failures, including a class
	 * that cannot be found, are wrapped in PropFileException.
	 */
	public static IPropFileTemplate getTemplate(String className) throws PropFileException {
		try {
			DebugLog.debug(DebugLog.SEVERITY_DEBUG, "Creating object for prop file template: " + className);
			Class<?> clazz = Class.forName(className);
			Constructor<?> constr = clazz.getConstructor();
			return (IPropFileTemplate) constr.newInstance();
		} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException | ClassNotFoundException e) {
			throw new PropFileException(e);
		}
	}

	/**
	 * Both calls run before any subclass field initialiser or constructor body, so overrides must
	 * not rely on subclass fields; the properties map is ready because this class's own
	 * initialiser runs first.
	 */
	public PropFileTemplate() {
		this.type = getPropFileType();
		addProperties();
	}

	abstract protected PropFileType getPropFileType();

	public String getName() {
		return type.getType();
	}

	public PropFileType getType() {
		return type;
	}
	
	protected final void setType(PropFileType type) {
		this.type = type;
	}
	
	public Map<IPropFileKeys, PropFileProperty<?>> getPropertiesMap() {
	    return properties;
	}

	public Collection<PropFileProperty<?>> getProperties() {
		return properties.values();
	}

	public PropFileProperty<?> getProperty(IPropFileKeys propKey) {
		return properties.get(propKey);
	}

	/**
	 * For example, an entry declared with Set.class accepts a HashSet, but a String.class entry
	 * given an Integer throws. An unknown key creates a new entry typed by the value's runtime
	 * class and appends it last. value must not be null, since its class is read.
	 */
	public void setProperty(IPropFileKeys propKey, Object value) throws IllegalArgumentException {
		PropFileProperty<?> property = properties.get(propKey);
		if (property == null) {
			property = new PropFileProperty<>(propKey, value.getClass());
			addProperty(property);
		} else if (!(property.getValueType().isAssignableFrom(value.getClass()))) {
			throw new IllegalArgumentException("Value class type (" + value.getClass() + ") for " + propKey.getName()
					+ " is not the same as the property requires - " + property.getValueType() + ".");
		}
		property.setValue(value);
	}

	/**
	 * Returns null both for an unknown key and for a value that is not a Collection, so the result
	 * alone does not tell the two cases apart.
	 */
	public Collection<Object> getListProperty(IPropFileKeys propKey) {
		PropFileProperty<?> property = properties.get(propKey);
		if (property == null) {
			return null;
		}
		Object value = property.getValue();
		if (value instanceof Collection<?>) {
			return (Collection<Object>) value;
		}

		return null;
	}

	@Override
	public void addListValueToProperty(IPropFileKeys propKey, String value) {
		// The cast selects the Object overload; without it this call would resolve to itself and
		// never return.
		addListValueToProperty(propKey, (Object) value);
	}

	@Override
	public void addListValueToProperty(IPropFileKeys propKey, Object value) {
		Optional<PropFileProperty<?>> optProperty = Optional.ofNullable(getProperty(propKey));
		if (!optProperty.isPresent()) {
			Set<Object> listValues = new HashSet<>();
			listValues.add(value);
			setProperty(propKey, listValues);
		} else {
			PropFileProperty<?> property = optProperty.get();
			if (property.isSet()) {
				getListProperty(propKey).add(value);
			} else {
				Set<Object> listValues = new HashSet<>();
				listValues.add(value);
				property.setValue(listValues);
			}
		}
	}

	@Override
	public void removeListValueOfProperty(IPropFileKeys propKey, Object value) {
		Optional<Collection<Object>> listProperty = Optional.ofNullable(getListProperty(propKey));
		if (listProperty.isPresent()) {
			Collection<Object> list = listProperty.get();
			list.remove(value);
			if (value instanceof IFlagProperty) {
				removeListValueOfProperty(propKey, ((IFlagProperty) value).getKey());
			}
			if (value instanceof Flags) {
				removeListValueOfProperty(propKey, ((Flags) value).getName());
			}
			if (value instanceof String) {
				// a plain name also removes the flag entries it identifies
				list.removeAll(list.stream().filter(IFlagProperty.class::isInstance).map(IFlagProperty.class::cast)
						.filter(flag -> value.equals(flag.getKey())).collect(Collectors.toSet()));
				list.removeAll(list.stream().filter(Flags.class::isInstance).map(Flags.class::cast)
						.filter(flag -> value.equals(flag.getName())).collect(Collectors.toSet()));
			}
		}
	}

	public String getString() throws PropFileException {
		StringBuilder sb = new StringBuilder();
		for (PropFileProperty<?> property : properties.values()) {
			String line = property.getString();
			if (!line.isEmpty()) {
				sb.append(line);
			}
		}

		return sb.toString();
	}

	protected void addProperty(PropFileProperty<?> property) {
		properties.put(property.getKey(), property);
	}

	/**
	 * Returns a new set, not a key-set view, so it can be passed to removeProperties without
	 * changing the map while that set is iterated.
	 */
	protected Set<IPropFileKeys> getPropertiesForRemoval()
	{
		return properties.keySet().stream()
				.filter(key -> !key.canExistsInNLS())
				.collect(Collectors.toSet());
	}

	protected void removeProperty(IPropFileKeys propKey)
	{
		properties.remove(propKey);
	}

    protected void removeProperties(Set<IPropFileKeys> propKeys)
    {
        propKeys.forEach(propKey -> properties.remove(propKey));
    }

	abstract protected void addProperties();

}
