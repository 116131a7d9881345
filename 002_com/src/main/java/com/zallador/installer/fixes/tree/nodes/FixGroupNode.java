/*
 * An inner node of the fix tree, named by a group string that serves as both its display name and
 * its name. Each selection call sets this node's mode, pushes it to the children with
 * refreshChildren, and recomputes the ancestors with refreshParent. When the node is not
 * selectable, the call returns false and changes nothing.
 */
package com.zallador.installer.fixes.tree.nodes;

import com.zallador.installer.fixes.SelectMode;

public class FixGroupNode extends AbstractFixNode implements IFixGroupNode {
    String groupName;

    public FixGroupNode(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Both SELECTED and PARTIAL_SELECTED go to NOT_SELECTED, so a partly checked group clears on
     * the first toggle; only NOT_SELECTED becomes SELECTED.
     */
    public boolean toggleNode() {
        if (selectable) {
            if (selectMode == SelectMode.SELECTED) {
                selectMode = SelectMode.NOT_SELECTED;
            } else if (selectMode == SelectMode.PARTIAL_SELECTED) {
                selectMode = SelectMode.NOT_SELECTED;
            } else if (selectMode == SelectMode.NOT_SELECTED) {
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

    public String getDisplayName() {
        return groupName;
    }

    public String getName() {
        return groupName;
    }

    /**
     * Groups report false here, while other nodes use the interface default of true.
     */
    @Override
    public boolean isChildNode() {
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public String toFormattedString() {
        return getName();
    }

}
