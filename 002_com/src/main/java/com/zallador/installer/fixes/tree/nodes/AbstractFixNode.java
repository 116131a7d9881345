/*
 * Shared state and tri-state selection logic for fix tree nodes. Children sit in a TreeSet ordered
 * by compareTo, and addChild wires each child's parent link and depth. A selection change on one
 * node spreads through two walks. refreshChildren pushes this node's mode down to selectable
 * descendants, and refreshParent recomputes each ancestor's mode from its children, climbing only
 * while a mode actually changes. Subclasses set their own selectMode first and then call these
 * walks.
 */
package com.zallador.installer.fixes.tree.nodes;

import com.zallador.installer.fixes.SelectMode;
import com.zallador.installer.fixes.Version;
import com.zallador.installer.utils.Util;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractFixNode implements IFixNode, Cloneable {
    protected IFixNode parent = null;
    /**
     * Ordered by compareTo, so entries sort ahead of groups, and a group whose name equals an
     * existing one compares as equal and is not added.
     */
    protected Set<IFixNode> children = new TreeSet<>();
    protected SelectMode selectMode = SelectMode.NOT_SELECTED;
    protected boolean selectable = true;
    protected int level = 0;
    private String disabledFixDescription;

    @Override
    public IFixNode getParent() {
        return parent;
    }

    public void setParent(IFixNode parent) {
        this.parent = parent;
    }

    @Override
    public Set<IFixNode> getChildren() {
        return children;
    }

    /**
     * Parent and level are set even when the TreeSet rejects the child as equal to one already
     * present, and the cast requires every child to extend this class. Level is one more than this
     * node's level at call time, e.g. a child of a level 2 node gets level 3.
     */
    public void addChild(IFixNode child) {
        children.add(child);
        AbstractFixNode childNode = (AbstractFixNode) child;
        childNode.setParent(this);
        childNode.setLevel(level + 1);
    }

    public void setChildren(Set<IFixNode> children) {
        this.children = children;
    }

    @Override
    public SelectMode getSelectMode() {
        return selectMode;
    }

    @Override
    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * A node counts as selected only when it is both selectable and fully SELECTED;
     * PARTIAL_SELECTED does not count.
     */
    public boolean isSelected() {
        return isSelectable() && getSelectMode() == SelectMode.SELECTED;
    }

    /**
     * Groups compare by group name, and entries by fix id, then version, then availability. An
     * entry sorts before a group, and any other pairing compares as 0.
     */
    public int compareTo(IFixNode other) {
        if (this instanceof IFixGroupNode && other instanceof IFixGroupNode) {
            IFixGroupNode thisNode = (IFixGroupNode) this;
            IFixGroupNode otherNode = (IFixGroupNode) other;
            String thisGroupName = thisNode.getGroupName();
            String otherGroupName = otherNode.getGroupName();
            return thisGroupName.compareTo(otherGroupName);
        }
        if (this instanceof IFixGroupNode && other instanceof IFixEntryNode) {
            return 1;
        }
        if (this instanceof IFixEntryNode && other instanceof IFixEntryNode) {
            IFixEntryNode thisNode = (IFixEntryNode) this;
            IFixEntryNode otherNode = (IFixEntryNode) other;
            return compare(thisNode, otherNode);
        }
        if (this instanceof IFixEntryNode && other instanceof IFixGroupNode) {
            return -1;
        }
        return 0;
    }

    /**
     * When id and version match, the result depends only on whether this node is available, so two
     * entries never compare as 0.
     */
    private int compare(IFixEntryNode thisNode, IFixEntryNode otherNode) {
        int i = (thisNode).getFixId().compareTo(otherNode.getFixId());
        if (i != 0) {
            return i;
        }
        i = (thisNode).getFixVersion().compareTo(otherNode.getFixVersion());
        if (i != 0) {
            return i;
        }
        if ((thisNode).isAvailable()) {
            return 1;
        }
        return -1;
    }

    protected void refreshParent(IFixNode node) {

        Set<IFixNode> children = node.getChildren();
        if (Util.isNullOrEmptyCollection(children)) {
            return;
        }

        SelectMode newMode;
        // Gives NOT_SELECTED when no selectable child has a mode other than NOT_SELECTED, so
        // children that are selected but not selectable are ignored here.
        boolean flag = !children.stream().anyMatch((c) -> (c.getSelectMode() != SelectMode.NOT_SELECTED && c.isSelectable()));
        if (flag) {
            newMode = SelectMode.NOT_SELECTED;
        } else {
            // Unlike the first test, this one counts every child, selectable or not. Example: two
            // selectable children, one SELECTED and one NOT_SELECTED, fail both tests and give
            // PARTIAL_SELECTED.
            flag = !children.stream().anyMatch((c) -> (c.getSelectMode() != SelectMode.SELECTED));

            if (flag) {
                newMode = SelectMode.SELECTED;
            } else {
                newMode = SelectMode.PARTIAL_SELECTED;
            }
        }

        // The climb stops at the first ancestor whose mode is unchanged, so nodes above it are not
        // recomputed.
        if (node.getSelectMode() != newMode) {
            node.setSelectMode(newMode);
            if (node.getParent() != null) {
                refreshParent(node.getParent());
            }
        }
    }

    protected void refreshChildren(IFixNode node) {
        Set<IFixNode> children = node.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        Iterator<IFixNode> iterator = children.iterator();

        while (iterator.hasNext()) {
            AbstractFixNode child = (AbstractFixNode) iterator.next();
            if (child.isSelectable()) {
                // flag stays true unless a newer exclusion or an already selected entry says to
                // keep the child's current mode.
                boolean flag = true;
                // A newer mutually exclusive fix keeps this child from being selected
                exclusionCheck:
                {
                    // Runs only while this node is SELECTED. The loop scans the child's mutually
                    // exclusive entries and leaves the block when none remain. If one has a
                    // strictly greater version than the child, it falls through and blocks
                    // selection. Example: child version 2 with exclusions 1 and 3 skips 1 and
                    // stops at 3.
                    if (this.selectMode == SelectMode.SELECTED && child instanceof IFixEntryNode) {
                        IFixEntryNode childEntry = (IFixEntryNode) child;
                        Iterator<IFixEntryNode> exclusionIterator = childEntry.getRelatedNodes(IFixEntryNode.RelationType.MUTUAL_EXCLUSION).iterator();

                        IFixEntryNode exclusionNode;
                        Version version;
                        Version exclusionVersion;
                        do {
                            if (!exclusionIterator.hasNext()) {
                                break exclusionCheck;
                            }

                            exclusionNode = exclusionIterator.next();
                            version = childEntry.getIUMock().getVersion();
                            exclusionVersion = exclusionNode.getIUMock().getVersion();
                        } while (exclusionVersion.compareTo(version) <= 0);

                        flag = false;
                    }
                }

                // An entry already SELECTED is never changed here, so clearing a parent leaves
                // such entries selected.
                if (child instanceof IFixEntryNode && child.selectMode == SelectMode.SELECTED) {
                    flag = false;
                }

                if (flag) {
                    child.setSelectMode(this.selectMode);
                }
            }

            // The recursion keeps this as the receiver, so every descendant, including those under
            // non-selectable children, receives this node's mode rather than its own parent's.
            this.refreshChildren(child);
        }
    }

    /**
     * Shallow copy through Object.clone, so the copy shares the parent and children set; if
     * cloning fails the same instance is returned.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
    }

    public String toString() {
        return getDisplayName();
    }

    public void setDisabledFixDescription(String disabledFixDescription) {
        this.disabledFixDescription = disabledFixDescription;
    }

    public String getDisabledFixDescription() {
        return disabledFixDescription;
    }
}
