/*
 * Plain holder for the readme of one fix: every field starts null and is set and read only through
 * its accessor pair, with no checks.
 */
package com.zallador.installer.fixes.readme;

/**
 * The readme of one fix, as shown in a tab of {@link ViewReadmeFrame}.
 */
public class Readme
{
    private String name;
    private String displayName;
    private String version;
    /**
     * The formatted content itself; name and version beside it stay plain strings and are never
     * parsed into a Version.
     */
    private IFormattedReadme readme;

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName( String displayName )
    {
        this.displayName = displayName;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public IFormattedReadme getReadme()
    {
        return readme;
    }

    public void setReadme( IFormattedReadme readme )
    {
        this.readme = readme;
    }
}
