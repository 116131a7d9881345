/*
 * Swing tree node that holds one IFixNode, so the JTree shows the fix hierarchy while selection
 * state lives in the fix nodes.
 */
package com.zallador.installer.fixes.tree.nodes;

import javax.swing.tree.DefaultMutableTreeNode;

public class FixTreeNodeV2 extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    IFixNode node = null;

    public FixTreeNodeV2(IFixNode node) {
        this.node = node;
    }

    public IFixNode getNode() {
        return node;
    }

    /**
     * Groups match by name, and a group never matches an entry. Any other pair matches when their
     * IUMock values are equal. A null node on either side gives false.
     */
    public boolean isEqualsIFixNode(IFixNode node) {

        if (this.node == null || node == null) {
            return false;
        }
        if (this.node instanceof FixGroupNode && node instanceof FixGroupNode) {
            return this.node.getName().equals(node.getName());
        }
        if (isDifferentInstances(node, this.node)) {
            return false;
        }

        return this.node.getIUMock().equals(node.getIUMock());

    }

    public IFixNode getIFixNode() {
        return this.node;
    }

    private boolean isDifferentInstances(IFixNode first, IFixNode second) {
            
        if (first instanceof FixEntryNode && second instanceof FixGroupNode) {
            return true;
        }
        if (second instanceof FixEntryNode && first instanceof FixGroupNode) {
            return true;
        }
        return false;
    }
}
