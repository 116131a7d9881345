/*
 * Identifies a fix by its id and a parsed Version, with value equality on both so fixes can be
 * matched or kept in hashed sets.
 */
package com.zallador.installer.fixes;

import java.util.Objects;

/**
 * A fix known by its id and version only, as written in "selectedFixes" (id_version)
 */
public class IUMockBase {

    private final String id;
    private final Version version;

    public IUMockBase(String id, String version) {
        this.id = id;
        // Parsed once here; equals and hashCode then use the parsed Version.
        this.version = new Version(version);
    }

    public String getId() {
        return id;
    }

    public Version getVersion() {
        return version;
    }

    public String getIdAndVersion() {
        return id + "_" + version.getStringVersion();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IUMockBase)) {
            return false;
        }
        IUMockBase base = (IUMockBase) other;
        return Objects.equals(id, base.id) && version.equals(base.version);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal fixes hash alike.
        return Objects.hash(id, version);
    }
}
