package com.wm.distman.helpers;

/**
 * Native Windows registry access. The root is given as the Windows handle
 * value, e.g. -2147483646 for HKEY_LOCAL_MACHINE.
 */
public interface IRegistryHelper {

	public void createKey(int root, String key) throws RegistryHelperException;

	public void deleteKey(int root, String key) throws RegistryHelperException;

	public String[] listKeyNames(int root, String key) throws RegistryHelperException;

	public boolean existsValue(int root, String key, String name) throws RegistryHelperException;

	public String getStringValue(int root, String key, String name) throws RegistryHelperException;

	public void setStringValue(int root, String key, String name, String value) throws RegistryHelperException;
}
