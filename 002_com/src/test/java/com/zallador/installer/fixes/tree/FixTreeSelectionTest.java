/*
 * Builds a fix tree the way the fix tree panel does and then selects nodes only through the
 * console renderer, as a user would. The tree has two Alpha fixes, where core needs shared, and
 * two versions of Beta.Core. Each test types a node's number and checks the set of selected fixes
 * and the select mode of the groups. Setup must link the dependency relations and wrap the root in
 * a model before add registers the nodes, because choose finds a node's number from the tree's
 * indexed nodes.
 */
package com.zallador.installer.fixes.tree;

import static org.junit.Assert.assertEquals;

import com.zallador.installer.fixes.FixUnitState;
import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.SelectMode;
import com.zallador.installer.fixes.tree.commandline.renderer.ProvisionAction;
import com.zallador.installer.fixes.tree.commandline.renderer.TreeBoxRender;
import com.zallador.installer.fixes.tree.nodes.FixEntryNode;
import com.zallador.installer.fixes.tree.nodes.FixGroupNode;
import com.zallador.installer.fixes.tree.nodes.FixTreeModelV2;
import com.zallador.installer.fixes.tree.nodes.FixTreeNodeV2;
import com.zallador.installer.fixes.tree.nodes.IFixEntryNode;
import com.zallador.installer.fixes.tree.nodes.IFixNode;
import com.zallador.installer.fixes.tree.utils.FixUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The console fix tree: a fix pulls in the fix it needs, groups show full and partial selection and select
 * the highest version of a fix (10.11 is above 10.9).
 */
public class FixTreeSelectionTest {

    /**
     * The root group takes the tree's root name, and each fix's group path is created below it.
     */
    private final FixTree tree = new FixTree(new FixGroupNode(FixTree.ROOT_NODE_NAME));
    /**
     * The console renderer is shared by every test and works in install mode, so a chosen number
     * toggles the selection on this tree.
     */
    private final TreeBoxRender console = new TreeBoxRender(tree, ProvisionAction.INSTALL, null);
    /**
     * Only these three entries are kept for the assertions; the 10.9 Beta entry is reached only
     * through its group.
     */
    private FixEntryNode shared, core, beta;

    @Before
    public void buildTreeAsFixTreePanelDoes() {
        IUMock sharedFix = fix("wMFix.Alpha.Shared", "10.11.0.0001-0002", "Samples.Alpha");
        IUMock coreFix = fix("wMFix.Alpha.Core", "10.11.0.0002-0005", "Samples.Alpha");
        coreFix.addDirectDependency(sharedFix);
        shared = entry(sharedFix);
        core = entry(coreFix);
        beta = entry(fix("wMFix.Beta.Core", "10.11.0.0001-0003", "Samples.Beta"));
        // The tests expect beta's 10.11 fix to be chosen over this 10.9 one, which a plain string
        // comparison would get wrong, since "10.9" sorts after "10.11".
        entry(fix("wMFix.Beta.Core", "10.9.0.0004-0001", "Samples.Beta"));
        // Core's dependency relation holds its own AVAILABLE entry for the shared fix, not the
        // shared node in the tree.
        core.addRelatedNode(IFixEntryNode.RelationType.DEPENDENCIES, new FixEntryNode(sharedFix, FixUnitState.AVAILABLE));
        // The DEPENDENT link back to core is what makes deselecting shared also drop core.
        shared.addRelatedNode(IFixEntryNode.RelationType.DEPENDENT, core);
        FixTreeNodeV2 root = new FixTreeNodeV2(tree.getRootNode());
        tree.setFixModel(new FixTreeModelV2(root, tree));
        add(root);
    }

    private IUMock fix(String id, String version, String group) {
        IUMock fix = new IUMock(id, version);
        fix.setFullDisplayGroupName(group);
        fix.setDisplayName(id);
        return fix;
    }

    /**
     * Both Samples.Alpha fixes go into the same group node, because the group name is split on '.'
     * into the path Samples, Alpha.
     */
    private FixEntryNode entry(IUMock fix) {
        FixEntryNode entry = new FixEntryNode(fix, FixUnitState.AVAILABLE);
        ((FixGroupNode) tree.getGroupNode(FixUtils.getTokens(fix.getFullDisplayGroupName(), '.', '\\'))).addChild(entry);
        return entry;
    }

    /**
     * Registers each node with the tree before its children, so a parent always comes ahead of its
     * children.
     */
    private void add(FixTreeNodeV2 treeNode) {
        tree.addFixTreeNodeV2(treeNode);
        for (IFixNode child : treeNode.getNode().getChildren()) {
            FixTreeNodeV2 childNode = new FixTreeNodeV2(child);
            treeNode.add(childNode);
            add(childNode);
        }
    }

    private void choose(IFixNode node) {
        // The console numbers nodes from 1. A node missing from the indexed nodes would give input
        // "0".
        console.processInput(Integer.toString(tree.getIndexedNodes().indexOf(node) + 1));
    }

    @Test
    public void aFixPullsInTheFixItNeedsAndLosesItWithIt() {
        choose(core);
        assertEquals(new HashSet<>(Arrays.asList(core.getIUMock(), shared.getIUMock())), tree.getAllSelectedFixes());
        // Both fixes of the Alpha group are now selected, so the group is fully selected, while
        // the untouched Beta group keeps the root partial.
        assertEquals(SelectMode.SELECTED, shared.getParent().getSelectMode());
        assertEquals(SelectMode.PARTIAL_SELECTED, tree.getRootNode().getSelectMode());

        // Choosing shared again clears it and its dependent core.
        choose(shared);
        assertEquals(0, tree.getAllSelectedFixes().size());
        assertEquals(SelectMode.NOT_SELECTED, tree.getRootNode().getSelectMode());
    }

    @Test
    public void aGroupSelectsAndClearsAllItsFixes() {
        // The root's first child is the Samples group, which holds both the Alpha and Beta groups.
        choose(tree.getRootNode().getChildren().iterator().next());
        assertEquals(new HashSet<>(Arrays.asList(core.getIUMock(), shared.getIUMock(), beta.getIUMock())), tree.getAllSelectedFixes());
        // Beta is partial because its 10.9 entry stays unselected.
        assertEquals(SelectMode.PARTIAL_SELECTED, beta.getParent().getSelectMode());

        choose(core.getParent());
        assertEquals(new HashSet<>(Arrays.asList(beta.getIUMock())), tree.getAllSelectedFixes());
        assertEquals(SelectMode.PARTIAL_SELECTED, tree.getRootNode().getSelectMode());
    }
}
