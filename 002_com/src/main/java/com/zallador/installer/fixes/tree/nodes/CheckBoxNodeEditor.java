/*
 * Lets the fix tree edit only selectable fix nodes, by clicking their check box. isCellEditable
 * narrows mouse events down to such nodes, getTreeCellEditorComponent then hands out the node's
 * own CheckBoxWrapper as the editor, and the first item change ends editing, so the tree takes the
 * wrapper back as the value. getSelectedFixNodes reads the outcome afterwards by walking the tree
 * model.
 */
package com.zallador.installer.fixes.tree.nodes;

import com.zallador.installer.fixes.SelectMode;
import com.zallador.installer.fixes.tree.components.CheckBoxWrapper;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Edits a node of the fix tree through its check box: a click on a selectable node toggles the
 * CheckBoxWrapper kept as the node's user object, whose item listeners update the selection.
 */
public class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {

    private static final long serialVersionUID = -4023387164712925513L;

    private final JTree tree;
    private final ImageIcon partialCheckIcon;
    /**
     * One listener instance is kept so it can be removed and added again by identity; it ends
     * editing as soon as the check box state changes.
     */
    private final ItemListener stopEditingListener = e -> stopCellEditing();
    /**
     * Set at each edit start to the node's own user object, so getCellEditorValue returns the very
     * object the node already holds.
     */
    private CheckBoxWrapper checkBox;

    public CheckBoxNodeEditor(JTree tree, ImageIcon partialCheckIcon) {
        this.tree = tree;
        this.partialCheckIcon = partialCheckIcon;
    }

    @Override
    public Object getCellEditorValue() {
        return checkBox;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // Keyboard and programmatic edit starts are refused; only a mouse event over a node can
        // start editing.
        if (!(event instanceof MouseEvent)) {
            return false;
        }
        MouseEvent mouseEvent = (MouseEvent) event;
        TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
        if (path == null || !(path.getLastPathComponent() instanceof FixTreeNodeV2)) {
            return false;
        }
        FixTreeNodeV2 treeNode = (FixTreeNodeV2) path.getLastPathComponent();
        // Nodes that are not selectable, and nodes without a check box user object, never enter
        // editing.
        return treeNode.getNode() != null && treeNode.getNode().isSelectable()
                && treeNode.getUserObject() instanceof CheckBoxWrapper;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row) {
        FixTreeNodeV2 treeNode = (FixTreeNodeV2) value;
        checkBox = (CheckBoxWrapper) treeNode.getUserObject();
        // A partially selected node shows the partial icon while pressed; for any other state the
        // pressed icon is cleared.
        checkBox.setPressedIcon(treeNode.getNode().getSelectMode() == SelectMode.PARTIAL_SELECTED ? partialCheckIcon : null);
        // Removing before adding keeps a single registration of the listener however often the
        // same node is edited.
        checkBox.removeItemListener(stopEditingListener);
        checkBox.addItemListener(stopEditingListener);
        return checkBox;
    }

    /**
     * @return the fix entries selected in the tree, in tree order
     */
    public ArrayList<IFixNode> getSelectedFixNodes() {
        ArrayList<IFixNode> selected = new ArrayList<>();
        Object root = tree.getModel().getRoot();
        if (!(root instanceof FixTreeNodeV2)) {
            return selected;
        }
        // Preorder walk, so results come parent before child and in sibling order; every node
        // under the root must be a FixTreeNodeV2 for the cast below.
        Enumeration<?> nodes = ((FixTreeNodeV2) root).preorderEnumeration();
        while (nodes.hasMoreElements()) {
            IFixNode node = ((FixTreeNodeV2) nodes.nextElement()).getNode();
            // Only SELECTED entry nodes count; partially selected ones and nodes of other kinds
            // are left out.
            if (node instanceof FixEntryNode && node.getSelectMode() == SelectMode.SELECTED) {
                selected.add(node);
            }
        }
        return selected;
    }
}
