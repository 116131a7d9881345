package com.wm.distman.install;

/**
 * Finds the InstallerClassLoader in charge: the context class loader of the current
 * thread or the loader of the installer classes, or one of their parents.
 */
public class InstallerClassLoaderTracker
{
    public static InstallerClassLoader getInstallerClassLoader()
    {
        ClassLoader[] loaders = { Thread.currentThread().getContextClassLoader(), InstallerClassLoaderTracker.class.getClassLoader() };
        for (int i = 0; i < loaders.length; i++) {
            for (ClassLoader cl = loaders[i]; cl != null; cl = cl.getParent()) {
                if (cl instanceof InstallerClassLoader)
                    return (InstallerClassLoader) cl;
            }
        }
        return null;
    }
}
