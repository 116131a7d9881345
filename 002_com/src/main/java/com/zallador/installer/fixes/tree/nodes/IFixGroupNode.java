package com.zallador.installer.fixes.tree.nodes;

/*
A class that implements this interface represents a Fix group.
* */
public interface IFixGroupNode extends IFixNode {
    /**
     * Sort key between groups; it must be non-null, or compareTo throws.
     */
    String getGroupName();
}
