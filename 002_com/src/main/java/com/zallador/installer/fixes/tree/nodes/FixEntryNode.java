/*
 * A leaf of the fix tree that wraps one installable unit (IUMock) and its FixUnitState. Id,
 * version, size and product codes are read straight from the unit, while the display name is
 * computed once and cached. Selection calls change this node's mode, then refresh its children and
 * ancestors through the inherited walks. Selecting by toggle also clears every node recorded as
 * mutually exclusive. Related nodes are kept per RelationType in a map filled through
 * addRelatedNode.
 */
package com.zallador.installer.fixes.tree.nodes;

import com.zallador.installer.fixes.FixUnitState;
import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.SelectMode;
import com.zallador.installer.fixes.Version;
import com.zallador.installer.fixes.tree.utils.FixUtils;
import com.wm.distman.install.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class FixEntryNode extends AbstractFixNode implements IFixEntryNode, Cloneable {

    private static final String ITEM_IS_NOT_SELECTABLE = "Item %s is not selectable";

    private IUMock iu;
    private String message;

    private String displayName;
    /**
     * MUTUAL_EXCLUSION is seeded with an ArrayList in the constructor, so addRelatedNode appends
     * to that list and keeps duplicates; other relation types get a HashSet on first add.
     */
    private Map<RelationType, Collection<IFixEntryNode>> relatedNodes = new HashMap<>();
    boolean overinstall;
    boolean reinstall;

    private String affected;

    private boolean isSelectByDefault;

    private FixUnitState state;

    public FixEntryNode(IUMock unit, FixUnitState state) {
        this.iu = unit;
        this.state = state;
        this.relatedNodes.put(RelationType.MUTUAL_EXCLUSION, new ArrayList<>());
    }

    @Override
    public String getFixId() {
        return iu.getId();
    }

    /**
     * Flips between NOT_SELECTED and SELECTED, while a PARTIAL_SELECTED node keeps its mode but
     * still refreshes its parent. Returns true in every case, including when the node is not
     * selectable and only a log line is written.
     */
    @Override
    public boolean toggleNode() {
        if (selectable) {
            if (selectMode == SelectMode.NOT_SELECTED) {
                selectMode = SelectMode.SELECTED;
                toggleRelatedNodes();
            } else if (selectMode == SelectMode.SELECTED) {
                selectMode = SelectMode.NOT_SELECTED;
            }

            if (getParent() != null) {
                refreshParent(getParent());
            }

            return true;
        }

        DebugLog.debug(DebugLog.SEVERITY_INFO, String.format(ITEM_IS_NOT_SELECTABLE, getDisplayName()));
        return true;
    }

    /**
     * Sets each mutually exclusive node to NOT_SELECTED directly, without running their own
     * refresh walks.
     */
    private void toggleRelatedNodes() {
        if (selectMode == SelectMode.SELECTED) {
            // Mutual exclusion selection step - Mutual exclusion node should be
            // unselected
            Collection<IFixEntryNode> exclusionNodes = relatedNodes.get(RelationType.MUTUAL_EXCLUSION);
            for (IFixEntryNode node : exclusionNodes) {
                node.setSelectMode(SelectMode.NOT_SELECTED);
            }
        }
    }
    
    public String getGroupRaw() {
        return iu.getFullDisplayGroupName();
    }

    /**
     * Returns false and changes nothing when the node is not selectable. Otherwise children are
     * refreshed before the parent, so the parent is computed from the children's final modes.
     */
    @Override
    public boolean clearNode() {
        if (selectable) {
            if (selectMode == SelectMode.SELECTED || selectMode == SelectMode.PARTIAL_SELECTED) {
                selectMode = SelectMode.NOT_SELECTED;
            }

            refreshChildren(this);
            if (parent != null) {
                refreshParent(parent);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean selectNode() {
        if (selectable) {
            if (selectMode == SelectMode.NOT_SELECTED || selectMode == SelectMode.PARTIAL_SELECTED) {
                selectMode = SelectMode.SELECTED;
            }

            refreshChildren(this);
            if (parent != null) {
                refreshParent(parent);
            }
            return true;
        }

        return false;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Computed on first use and cached; a non-null value set through setDisplayName is returned as
     * is and not recomputed.
     */
    @Override
    public String getDisplayName() {
        if (displayName == null) {
            displayName = FixUtils.getFixDisplayName(iu);
        }

        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Joins the unit id and the string form of its version with an underscore; the renderer uses
     * it as the row tooltip.
     */
    @Override
    public String getName() {
        return iu.getId() + "_" + iu.getVersion();
    }

    public Map<RelationType, Collection<IFixEntryNode>> getRelatedNodes() {
        return relatedNodes;
    }

    /**
     * A missing relation type yields a new empty list that is not stored in the map, so adding to
     * the returned list records nothing.
     */
    public Collection<IFixEntryNode> getRelatedNodes(RelationType relationType) {
        Collection<IFixEntryNode> nodes = relatedNodes.get(relationType);

        if (nodes == null) {
            nodes = new ArrayList<>();
        }

        return nodes;
    }
    
    public boolean isOverinstall() {
        return overinstall;
    }

    public void setOverinstall(boolean overinstall) {
        this.overinstall = overinstall;
    }

    public void setReinstall(boolean reinstall) {
        this.reinstall = reinstall;
    }

    public long getDownBytes() {
        return iu.getSize();
    }

    public void setAffectedProducts(String affectedProducts) {
        this.affected = affectedProducts;
    }

    public String getAffectedProducts() {
        return affected;
    }

    public String getEmpowerID() {
        return iu.getEmpowerId();
    }

    @Override
    public String toFormattedString() {
        return getDisplayName();
    }

    @Override
    public Version getFixVersion() {
        return iu.getVersion();
    }

    /**
     * Always false for this node type.
     */
    @Override
    public boolean getProvisionResult() {
        return false;
    }

    @Override
    public IUMock getIUMock() {
        return iu;
    }

    public boolean isSelectByDefault() {
        return isSelectByDefault;
    }

    public void setSelectByDefault(boolean isSelectByDefault) {
        this.isSelectByDefault = isSelectByDefault;
    }

    public void addRelatedNode(RelationType relationType, IFixEntryNode iFixEntryNode) {
        relatedNodes.putIfAbsent(relationType, new HashSet<>());
        relatedNodes.get(relationType)
                .add(iFixEntryNode);
    }

    public void addRelatedNodes(RelationType relationType, Collection<IFixEntryNode> iFixEntryNodes) {
        iFixEntryNodes.forEach(f -> addRelatedNode(relationType, f));
    }

    @Override
    public FixUnitState getFixState() {
        return state;
    }

    /**
     * True only for state AVAILABLE; compareTo uses this to order entries that share id and
     * version.
     */
    @Override
    public boolean isAvailable() {
        return state == FixUnitState.AVAILABLE;
    }

    public long getSize() {
        return iu.getSize();
    }

    public Collection<String> getProductCodes(){
    	return iu.getProductCodes();
    }
}
