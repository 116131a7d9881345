/*
 * Common contract for group and entry nodes: tree links, tri-state selection with toggle, select
 * and clear operations, and names. Being Comparable lets children be kept in sorted sets.
 */
package com.zallador.installer.fixes.tree.nodes;

import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.SelectMode;

import java.util.HashSet;
import java.util.Set;

public interface IFixNode extends Comparable<IFixNode> {

    IFixNode getParent();

    Set<IFixNode> getChildren();

    SelectMode getSelectMode();

    void setSelectMode(SelectMode selectMode);

    boolean isSelectable();

    void setSelectable(boolean selectable);

    int getLevel();

    boolean toggleNode();

    boolean selectNode();

    boolean clearNode();

    String getDisplayName();

    String getName();

    String toFormattedString();

    void setDisabledFixDescription(String disabledFixDescription);

    String getDisabledFixDescription();

    default boolean isChildNode() {
        return true;
    }

    /**
     * Returns a new empty set on each call unless an implementation overrides it.
     */
    default Set<IFixNode> getDirectDependencies() {
        return new HashSet<>();
    }

    /**
     * Defaults to null for nodes with no unit behind them; FixEntryNode overrides it to return its
     * unit.
     */
    default IUMock getIUMock() {
        return null;
    }
}
