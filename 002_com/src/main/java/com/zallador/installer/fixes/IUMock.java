package com.zallador.installer.fixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A fix (installable unit) of the fix repository, as read from its content metadata
 */
public class IUMock extends IUMockBase {

    private String displayName;
    private String fullDisplayGroupName;
    private String empowerId;
    private long size;
    private boolean notUninstallable;
    /**
     * Starts false; selected and disabled are plain values with no link to each other or to the
     * dependencies.
     */
    private boolean selected;
    private boolean disabled;
    /**
     * The collections are final and created empty, so their getters never return null.
     */
    private final List<String> manualPhases = new ArrayList<>();
    /**
     * Product codes sit in a set, so a code listed twice is kept once, and getProductCodes exposes
     * the set only as a Collection.
     */
    private final Set<String> productCodes = new HashSet<>();
    private final List<Requirement> fixRequirements = new ArrayList<>();
    private final List<Requirement> productRequirements = new ArrayList<>();
    /**
     * Keyed by the dependencies' id and version, so adding the same fix twice keeps a single
     * entry.
     */
    private final Set<IUMock> directDependencies = new HashSet<>();

    public IUMock(String id, String version) {
        super(id, version);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the group path, groups separated by '.', a '.' inside a group name escaped by '\'
     */
    public String getFullDisplayGroupName() {
        return fullDisplayGroupName;
    }

    public void setFullDisplayGroupName(String fullDisplayGroupName) {
        this.fullDisplayGroupName = fullDisplayGroupName;
    }

    public String getEmpowerId() {
        return empowerId;
    }

    public void setEmpowerId(String empowerId) {
        this.empowerId = empowerId;
    }

    /**
     * @return download size in bytes
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isNotUninstallable() {
        return notUninstallable;
    }

    public void setNotUninstallable(boolean notUninstallable) {
        this.notUninstallable = notUninstallable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * @return the phases that need manual steps; such a fix cannot be installed by the installer
     */
    public List<String> getManualPhases() {
        return manualPhases;
    }

    public Collection<String> getProductCodes() {
        return productCodes;
    }

    public List<Requirement> getFixRequirements() {
        return fixRequirements;
    }

    public List<Requirement> getProductRequirements() {
        return productRequirements;
    }

    public Set<IUMock> getDirectDependencies() {
        return directDependencies;
    }

    public void addDirectDependency(IUMock dependency) {
        directDependencies.add(dependency);
    }
}
