package com.zallador.installer.fixes.tree.components;

import com.zallador.installer.fixes.tree.nodes.FixTreeNodeV2;

import javax.swing.JCheckBox;

// Because Checkbox node and its text are two different components we need 
//a class that wraps both of them. This wrapper is used in the node of the JTree
public class CheckBoxWrapper extends JCheckBox {
	private static final long serialVersionUID = -1164712972897176870L;
	/**
	 * Fix tree node this checkbox draws; the cell renderer sets it only when it builds a new
	 * wrapper.
	 */
	FixTreeNodeV2 node;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public FixTreeNodeV2 getNode() {
        return this.node;
    }

    public void setNode(FixTreeNodeV2 node) {
        this.node = node;
    }
}
