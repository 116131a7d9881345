/*
 * Renders each row of the fix tree as a check box whose text and tooltip come from the IFixNode
 * held by the row's FixTreeNodeV2. When a row has no user object, a fresh CheckBoxWrapper is built
 * from the tree's colors and the node's names. Otherwise the user object itself is reused as the
 * component. The node's SelectMode then picks the pressed icon, and the selected flag decides
 * whether the border is painted.
 */
package com.zallador.installer.fixes.tree.components;

import com.zallador.installer.fixes.SelectMode;
import com.zallador.installer.fixes.tree.nodes.FixTreeNodeV2;
import com.zallador.installer.fixes.tree.nodes.IFixNode;
import com.zallador.installer.fixes.tree.utils.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FixTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 3104697043643319332L;
	/**
	 * Holds whichever check box was returned last; each render call replaces it, so
	 * getNodeRenderer reflects only the most recent row.
	 */
	private CheckBoxWrapper treeNodeRenderer = new CheckBoxWrapper();
    private ImageIcon partialCheckIcon;

    protected JCheckBox getNodeRenderer() {
        return treeNodeRenderer;
    }

    /**
     * Copies the look-and-feel tree font and focus-border setting onto the initial check box only;
     * the wrappers created later in getTreeCellRendererComponent do not receive them.
     */
    public FixTreeCellRenderer(ImageIcon partialCheckIcon) {
        Font fontValue = UIManager.getFont("Tree.font");
        if (fontValue != null) {
            treeNodeRenderer.setFont(fontValue);
        }
        Boolean booleanValue = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");
        treeNodeRenderer.setFocusPainted((booleanValue != null) && (booleanValue.booleanValue()));
        this.partialCheckIcon = partialCheckIcon;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // The tree must hold FixTreeNodeV2 values, and a non-null user object must be a
        // CheckBoxWrapper or the cast in the else branch fails.
        FixTreeNodeV2 node = (FixTreeNodeV2) value;
        Object userObject = node.getUserObject();
        IFixNode fixNode = node.getNode();
        if (userObject == null) {
            this.treeNodeRenderer = new CheckBoxWrapper();
            treeNodeRenderer.setEnabled(tree.isEnabled());
            treeNodeRenderer.setForeground(tree.getForeground());
            treeNodeRenderer.setBackground(tree.getBackground());
            treeNodeRenderer.setNode(node);
            String displayName = fixNode.getDisplayName();
            treeNodeRenderer.setText(displayName);
            String name = fixNode.getName();
            treeNodeRenderer.setToolTipText(name);
        } else {
            this.treeNodeRenderer = (CheckBoxWrapper) userObject;
        }

        treeNodeRenderer.setBorder(BorderFactory.createLineBorder(GuiUtils.DEFAULT_DELITE_COLOR, 1));

        SelectMode selectMode = fixNode.getSelectMode();
        // Only partially selected nodes get the partial-check icon as their pressed icon; any
        // other mode clears it so a reused wrapper does not keep an icon from an earlier state.
        if (selectMode == SelectMode.PARTIAL_SELECTED) {
            this.treeNodeRenderer.setPressedIcon(this.partialCheckIcon);
            setBackgroundSelectionColor(GuiUtils.DEFAULT_DELITE_COLOR);
            setForeground((Color) UIManager.get("List.selectionForeground"));
        } else {
            this.treeNodeRenderer.setPressedIcon(null);
        }
        if (selected) {
            this.treeNodeRenderer.setBorderPainted(true);
        } else {
            // Unselected rows are reset to the tree's colors, replacing whatever colors a reused
            // wrapper still carries.
            this.treeNodeRenderer.setBackground(tree.getBackground());
            this.treeNodeRenderer.setForeground(tree.getForeground());
            this.treeNodeRenderer.setBorderPainted(false);
        }
        return this.treeNodeRenderer;
    }

    /**
     * Always returns the shared highlight color, whatever value setBackgroundSelectionColor was
     * given above.
     */
    public Color getBackgroundSelectionColor() {
        return GuiUtils.DEFAULT_DELITE_COLOR;
    }

}
