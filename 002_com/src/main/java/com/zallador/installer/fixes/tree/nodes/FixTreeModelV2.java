/*
 * Swing tree model over FixTreeNodeV2 rows that also carries the IFixTree passed at construction
 * and returns it from getFixTree.
 */
package com.zallador.installer.fixes.tree.nodes;

import com.zallador.installer.fixes.tree.IFixTree;

import javax.swing.tree.DefaultTreeModel;

public class FixTreeModelV2 extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;

    IFixTree fixTree = null;

    public FixTreeModelV2(FixTreeNodeV2 root, IFixTree fixTree) {
        super(root);
        this.fixTree = fixTree;
    }

    public IFixTree getFixTree() {
        return fixTree;
    }

}
