/*
 * Keeps a tree of fix groups and fix entries and keeps their selection states, check boxes and
 * version choices in step. The IFixNode tree under the root is flattened by refreshIndex into a
 * pre-order list, which drives text and HTML output, toggling by index and size totals. A second
 * set of FixTreeNodeV2 UI nodes, filled through addFixTreeNodeV2, is searched for lookups by id,
 * version and dependency. A selection change is applied as: toggle the node, call nodeChanged,
 * refresh sibling and ancestor check boxes, then cascade to dependencies, dependents and other
 * versions of the same fix id. setFixModel must be called before any update method, because they
 * all call fixModel.nodeChanged.
 */
package com.zallador.installer.fixes.tree;

import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.SelectMode;
import com.zallador.installer.fixes.Version;
import com.zallador.installer.fixes.tree.components.CheckBoxWrapper;
import com.zallador.installer.fixes.tree.nodes.FixEntryNode;
import com.zallador.installer.fixes.tree.nodes.FixGroupNode;
import com.zallador.installer.fixes.tree.nodes.FixTreeModelV2;
import com.zallador.installer.fixes.tree.nodes.FixTreeNodeV2;
import com.zallador.installer.fixes.tree.nodes.IFixEntryNode;
import com.zallador.installer.fixes.tree.nodes.IFixNode;
import com.zallador.installer.utils.FormatterUtil;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FixTree implements IFixTree {

    public static final String ROOT_NODE_NAME = "All fixes";
    /**
     * Indent unit per tree level in toFormattedString: a node at level 2 gets four leading spaces.
     */
    private static final String TWO_SPACES = "  ";
    private IFixNode root = null;
    /**
     * Pre-order flattening of the tree, rebuilt only by refreshIndex; toggleNode(int) reads it
     * without rebuilding, so its indices are those of the last refresh.
     */
    private List<IFixNode> list = null;
    /**
     * UI nodes searched by the lookup methods; being a HashSet, which match findFirst or findAny
     * returns is not fixed when several nodes match.
     */
    private Set<FixTreeNodeV2> fixTreeV2Nodes;
    /**
     * Stays null until setFixModel is called; every method that refreshes the UI calls nodeChanged
     * on it.
     */
    private FixTreeModelV2 fixModel;

    /**
     * The index starts empty and holds nothing, not even the root, until refreshIndex or
     * getIndexedNodes runs.
     */
    public FixTree(IFixNode root) {
        this.list = new ArrayList<IFixNode>();
        this.root = root;
        this.fixTreeV2Nodes = new HashSet<>();
    }

    public void setFixModel(FixTreeModelV2 fixModel) {
        this.fixModel = fixModel;
    }

    public FixTreeModelV2 getFixModel() {
        return fixModel;
    }

    public IFixNode getRootNode() {
        return this.root;
    }

    /**
     * Rebuilds the index on each call and returns a copy, so callers may remove the root from the
     * result without changing the stored list.
     */
    public List<IFixNode> getIndexedNodes() {
        this.refreshIndex();
        return new ArrayList<IFixNode>(this.list);
    }

    /**
     * Resolves a group path from the root, creating missing groups; groups must have at least one
     * element.
     */
    public IFixNode getGroupNode(String[] groups) {
        return getGroupNode(this.root, groups);
    }

    public void refreshIndex() {
        this.list = new ArrayList<IFixNode>();
        refreshNodeIndex(root);
    }

    /**
     * Depth-first search from the root that returns the first entry in pre-order whose id and
     * version both match, or null.
     */
    public IFixNode findNodeByIdVersion(String fixId, Version version) {
        return searchNodesByEntryFixIdVersion(root, fixId, version);
    }

    /**
     * Only NOT_SELECTED nodes are skipped, so with isOnlySelected set, partially selected groups
     * are still printed.
     */
    public String toFormattedString(final boolean isOnlySelected) {
        StringBuilder buffer = new StringBuilder();
        List<IFixNode> nodes = getIndexedNodes();
        // The root is left out of the listing, so top-level groups print at their own level's
        // indent.
        nodes.remove(getRootNode());
        for (IFixNode node : nodes) {
            if(isOnlySelected && node.getSelectMode() == SelectMode.NOT_SELECTED){
                continue;
            }
            buffer.append(getRepeatedString(node.getLevel(), TWO_SPACES))
                    .append(node.toFormattedString())
                    .append('\n');
        }
        return buffer.toString();
    }

    /**
     * Builds an HTML table of every node that is not NOT_SELECTED, with captions and headers from
     * the installer's resource bundle; getMaxDepth sets the column count and needs at least one
     * node besides the root.
     */
    @Override
    public String getContentHtmlTable(IInstallerAccess installerAccess) {

        StringBuilder sb = new StringBuilder();
        List<IFixNode> nodes = getIndexedNodes();
        nodes.remove(getRootNode());
        sb.append("<table border=\"0\" cellpadding=\"2\" width=\"100%\">\n");
        String imageName = installerAccess.getInstallImageWriter().getImageFile().getName();
        sb.append(DistManUtils.msg(installerAccess.getResourceBundle(), "FixTree.tableCaption", imageName) + "\n");
        int maxDepth = getMaxDepth();
        sb.append(DistManUtils.msg(installerAccess.getResourceBundle(), "FixTree.updatesHeader", Integer.toString(maxDepth)) + "\n");
        sb.append(DistManUtils.msg(installerAccess.getResourceBundle(), "TOC.versionHeader") + "\n");
        sb.append(DistManUtils.msg(installerAccess.getResourceBundle(), "TOC.sizeHeader") + "\n");

        for(IFixNode node : nodes) {
            if (node.getSelectMode() == SelectMode.NOT_SELECTED) {
                continue;
            }
            addTableLine(maxDepth, sb, node);
        }
        sb.append("</table>\n");
        return sb.toString();
    }

    /**
     * Pads each row so that the name cells always cover maxDepth columns. With maxDepth 3, a
     * level-1 node gets colspan 3 and no filler, and a level-3 node gets two filler cells and
     * colspan 1. Only entry rows fill the version and size cells.
     */
    private void addTableLine(int maxDepth, StringBuilder sb, IFixNode node) {
        sb.append("<tr align=left>\n");
        int colspan = maxDepth - node.getLevel() + 1;
        int filler = maxDepth - colspan;
        for (int i = 0; i < filler; i++) {
            sb.append("<td colspan=1>&nbsp</td>\n");
        }
        sb.append("<td colspan=" + colspan + ">" + node.getDisplayName() + "</td>\n");
        if (node instanceof FixEntryNode) {
            String fixSize = "";
            try {
                // A size that cannot be formatted leaves the size cell empty and is logged, so the
                // row is still written.
                fixSize = FormatterUtil.humanReadableByteCount(node.getIUMock().getSize());
            } catch (Exception e) {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot format size for fix " + node.getIUMock().getId());
            }
            sb.append("<td>" + node.getIUMock().getVersion().getStringVersion() + "</td>\n");
            sb.append("<td>" + fixSize + "</td>\n");
        } else {
            sb.append("<td>&nbsp</td>\n");
            sb.append("<td>&nbsp</td>\n");
        }
        sb.append("</tr>\n\n");
    }

    /**
     * An index outside the current list returns false and changes nothing.
     */
    @Override
    public boolean toggleNode(int index) {
        if (index < 0 || index >= list.size()) {
            return false;
        }
        return list.get(index).toggleNode();
    }

    @Override
    public void addFixTreeNodeV2(FixTreeNodeV2 fixTreeNodeV2) {
        fixTreeV2Nodes.add(fixTreeNodeV2);
    }

    /**
     * Only entry nodes are compared, through isEqualsIFixNode; returns null when no registered UI
     * node matches.
     */
    @Override
    public FixTreeNodeV2 findFixTreeNodeV2ByIFixNode(IFixNode iFixNode) {
        return fixTreeV2Nodes.stream()
                .filter(f -> f.getNode() instanceof FixEntryNode)
                .filter(f-> f.isEqualsIFixNode(iFixNode)).findFirst().orElse(null);
    }

    @Override
    public boolean toggleNode(IFixNode node) {
        return node.toggleNode();
    }

    /**
     * Matches other entry nodes by the IUMock id and leaves out the node itself by equals, so the
     * given node must carry an IUMock.
     */
    @Override
    public Set<FixTreeNodeV2> findAllWithSameId(IFixNode fixNode) {
        return fixTreeV2Nodes.stream()
                .filter(fv2 -> fv2.getIFixNode() instanceof FixEntryNode)
                .filter(fv2-> !fv2.getIFixNode().equals(fixNode))
                .filter(fv2->fv2.getIFixNode().getIUMock().getId().equals(fixNode.getIUMock().getId()))
                .collect(Collectors.toSet());
    }

    /**
     * Chooses, among registered entries with this id, the one whose Version compares highest;
     * returns null when none has the id.
     */
    @Override
    public IFixNode findNodeWithHighestFixVersionInTreeByFixId(String fixId) {
        Comparator<FixTreeNodeV2> fixTreeNodeV2VersionComparator =
                (f1, f2) -> f1.getNode().getIUMock().getVersion().compareTo(f2.getNode().getIUMock().getVersion());
        return fixTreeV2Nodes.stream()
                .filter(fv2 -> fv2.getIFixNode() instanceof FixEntryNode)
                .filter(fv2-> fv2.getIFixNode().getIUMock().getId().equals(fixId))
                .max(fixTreeNodeV2VersionComparator)
                .map(FixTreeNodeV2::getNode)
                .orElse(null);
    }

    /**
     * Finds the UI node whose IUMock equals the given one, reads its DEPENDENT relations and maps
     * each to its UI node, dropping any that are not registered. Returns an empty set when the
     * node is unknown or has no dependents.
     */
    @Override
    public Set<FixTreeNodeV2> getDependentFixTreeNodesV2ByIFixNode(IFixNode fixNode) {
        Optional<FixTreeNodeV2> fixTreeV2Node = fixTreeV2Nodes.stream()
                .filter(f -> f.getIFixNode() instanceof FixEntryNode)
                .filter(f -> f.getIFixNode().getIUMock().equals(fixNode.getIUMock()))
                .findFirst();

        if(!fixTreeV2Node.isPresent()) {
            return new HashSet<>();
        }

        Collection<IFixEntryNode> dependents =
                ((FixEntryNode) fixTreeV2Node.get().getNode()).getRelatedNodes().get(IFixEntryNode.RelationType.DEPENDENT);

        if(dependents == null){
            return new HashSet<>();
        }

        return dependents
                .stream()
                .map(this::findFixTreeNodeV2ByIFixNode)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

    }

    /**
     * Only selectable entries in SELECTED mode are counted, and IUMocks that are equal collapse
     * into one element.
     */
    @Override
    public Set<IUMock> getAllSelectedFixes() {
        return getStreamWithAllSelectedFixes()
                .map(f -> f.getNode().getIUMock())
                .collect(Collectors.toSet());
    }

    @Override
    public boolean isAtLeastOneFixSelected() {
        return getStreamWithAllSelectedFixes()
                .findAny().isPresent();
    }

    /**
     * For each declared dependency, selects the node with that id and exact version, or a better
     * version of the same id. The work is done inside this loop only: each toggle is followed by
     * the same-id cascade, which does not come back here.
     */
    @Override
    public void updateAllDependenciesRecursively(FixEntryNode fixNode) {
        Collection<IFixEntryNode> dependencies = fixNode.getRelatedNodes(IFixEntryNode.RelationType.DEPENDENCIES);
        if(dependencies == null){
            return;
        }

        for(IFixEntryNode dependency : dependencies){
            IFixNode requiredNode = this.findNodeByIdVersion(dependency.getIUMock().getId(), dependency.getFixVersion());

            // A dependency missing from the tree or already selected needs no work.
            if(requiredNode == null || requiredNode.getSelectMode() == SelectMode.SELECTED){
                continue;
            }

            FixTreeNodeV2 fixTreeNodeV2Required = this.findFixTreeNodeV2ByIFixNode(requiredNode);

            if(fixTreeNodeV2Required == null){
                continue;
            }

            final Set<FixTreeNodeV2> allWithSameId = findAllWithSameId(requiredNode);
            // A higher version of this id that is selected and has selected dependents is in use,
            // so this version is left alone.
            if(isNotToogleNode(allWithSameId, fixTreeNodeV2Required)) {
                continue;
            }


            // Never null here, because the UI node found above already shows that at least one
            // registered entry has this id; it may be requiredNode itself.
            final IFixNode nodeWithSameIdWithHighestVersion = findNodeWithHighestFixVersionInTreeByFixId(requiredNode.getIUMock().getId());

            // A higher version that is already selected meets the requirement, so the exact
            // version is not added.
            if(requiredNode.getSelectMode() == SelectMode.NOT_SELECTED && nodeWithSameIdWithHighestVersion.getSelectMode() == SelectMode.SELECTED) {
                continue;
            }

            // When no version of the id is selected, the highest one is chosen instead. Example: a
            // dependency on 1.0 where 1.0 and 2.0 are both unselected selects 2.0.
            if(requiredNode.getSelectMode() == SelectMode.NOT_SELECTED &&
                    allWithSameId.stream().allMatch(f -> f.getIFixNode().getSelectMode() == SelectMode.NOT_SELECTED)) {
                requiredNode = nodeWithSameIdWithHighestVersion;
                fixTreeNodeV2Required = this.findFixTreeNodeV2ByIFixNode(requiredNode);
            }

            // The model is toggled first, so that the check box and ancestor refreshes below read
            // the new select mode.
            toggleNode(requiredNode);
            fixModel.nodeChanged(fixTreeNodeV2Required);
            updateSiblings(fixTreeNodeV2Required);
            updateAllParentNodes(fixTreeNodeV2Required);
            // Deselects the other versions of this id, so that only one version stays selected.
            updateAllFixesWithSameIdButDifferentVersion(requiredNode);
        }
    }

    /**
     * Gathers the other versions of this fix's id together with the UI nodes of their
     * dependencies, then deselects each of them that is selected. Nodes with the same IUMock as
     * fixNode and nodes protected by isNotToogleNode are skipped.
     */
    @Override
    public void updateAllFixesWithSameIdButDifferentVersion(IFixNode fixNode) {
        final Set<FixTreeNodeV2> allFixesWithSameId = findAllWithSameId(fixNode);

        Set<FixTreeNodeV2> dependencies = new HashSet<>();
        for(FixTreeNodeV2 fixTreeV2Node : allFixesWithSameId) {
            Collection<IFixEntryNode> currentDependencies =
                    ((FixEntryNode) fixTreeV2Node.getNode()).getRelatedNodes().get(IFixEntryNode.RelationType.DEPENDENCIES);

            // Versions that declare no dependencies add nothing to the set.
            if(currentDependencies == null){
                continue;
            }

            Set<FixTreeNodeV2> currentFixTreeNodeV2Dep = currentDependencies
                    .stream()
                    .map(f -> fixModel.getFixTree().findFixTreeNodeV2ByIFixNode(f))
                    .collect(Collectors.toSet());

            // Dependencies without a registered UI node map to null and are dropped here.
            currentFixTreeNodeV2Dep.stream()
                    .filter(Objects::nonNull)
                    .forEach(dependencies::add);

        }

        allFixesWithSameId.addAll(dependencies);

        for (FixTreeNodeV2 fixTreeNodeV2 : allFixesWithSameId) {
            // The fix being kept is never toggled off, even when it came in as a dependency of
            // another version.
            if (fixNode.getIUMock().equals(fixTreeNodeV2.getIFixNode().getIUMock())) {
                continue;
            }

            // Only selected nodes are toggled, because toggling an unselected node would select
            // it.
            if (fixTreeNodeV2.getNode().getSelectMode() == SelectMode.SELECTED && !isNotToogleNode(allFixesWithSameId, fixTreeNodeV2)) {
                toggleNode(fixTreeNodeV2.getNode());
                fixModel.nodeChanged(fixTreeNodeV2);
                updateSiblings(fixTreeNodeV2);
                updateAllParentNodes(fixTreeNodeV2);
                updateAllDependentsRecursively(Collections.singleton(fixTreeNodeV2.getNode()), new HashSet<>(), true);
            }
        }
    }
    /**
     * Walks dependents breadth by breadth, also covering dependents of every other version of each
     * id. A selected dependent is deselected only when newState is false and all of its
     * DEPENDENCIES are NOT_SELECTED. Example: if A depends on B and C, deselecting B leaves A
     * selected while C is still selected.
     */
    @Override
    public void updateAllDependentsRecursively(Set<IFixNode> dependentNodes, Set<IFixNode> visited, boolean newState) {
        if(dependentNodes == null || dependentNodes.isEmpty()){
            return;
        }
        for(IFixNode currentDependent : dependentNodes) {
            Set<FixTreeNodeV2> dependentFixes = getDependentFixTreeNodesV2ByIFixNode(currentDependent);

            Set<FixTreeNodeV2> allWithSameId = findAllWithSameId(currentDependent);

            for(FixTreeNodeV2 dependentWithSameId : allWithSameId){
                dependentFixes.addAll(getDependentFixTreeNodesV2ByIFixNode(dependentWithSameId.getIFixNode()));
            }
            // The visited set is shared across the whole recursion and compared by IUMock, which
            // stops cycles in the dependency graph from recursing forever.
            visited.add(currentDependent);
            for(FixTreeNodeV2 fixTreeNodeV2 : dependentFixes) {
                Collection<IFixEntryNode> currentDependencies =
                        ((FixEntryNode) fixTreeNodeV2.getNode()).getRelatedNodes().get(IFixEntryNode.RelationType.DEPENDENCIES);
                boolean areAllDependenciesUnselected =
                        currentDependencies
                                .stream()
                                .allMatch(f -> f.getSelectMode() == SelectMode.NOT_SELECTED);
                if(fixTreeNodeV2.getNode().getSelectMode() == SelectMode.SELECTED && !newState && areAllDependenciesUnselected) {
                    toggleNode(fixTreeNodeV2.getNode());
                    fixModel.nodeChanged(fixTreeNodeV2);
                    updateSiblings(fixTreeNodeV2);
                    updateAllParentNodes(fixTreeNodeV2);
                }
            }
            // Recurses only into dependents whose IUMock has not been visited yet.
            updateAllDependentsRecursively(dependentFixes.stream()
                    .filter(ftn -> visited.stream().noneMatch(v -> v.getIUMock().equals(ftn.getNode().getIUMock())))
                    .map(ftn->ftn.getNode())
                    .collect(Collectors.toSet()), visited, newState);
        }
    }

    /**
     * Refreshes the check boxes of every child of this node's parent; a node without a parent
     * leaves everything unchanged.
     */
    @Override
    public void updateSiblings(FixTreeNodeV2 fixTreeNode) {
        FixTreeNodeV2 parentTreeNode = (FixTreeNodeV2) fixTreeNode.getParent();
        updateSiblingsOfGroup(parentTreeNode);
    }

    /**
     * Copies each selectable child's select mode onto its check box, where SELECTED and
     * PARTIAL_SELECTED both mean checked, and fires nodeChanged for each of them.
     */
    @Override
    public void updateSiblingsOfGroup(FixTreeNodeV2 parentTreeNode) {
        if (parentTreeNode == null) {
            return;
        }

        int iFixChildCount = parentTreeNode.getChildCount();
        for (int j = 0; j < iFixChildCount; j++) {
            FixTreeNodeV2 childAt = (FixTreeNodeV2) parentTreeNode.getChildAt(j);
            if (childAt == null) {
                continue;
            }

            IFixNode fixNode = childAt.getNode();

            if(!fixNode.isSelectable()){
                continue;
            }

            SelectMode selectMode = fixNode.getSelectMode();
            boolean booSelected = (selectMode == SelectMode.SELECTED || selectMode == SelectMode.PARTIAL_SELECTED);
            CheckBoxWrapper chk = (CheckBoxWrapper) childAt.getUserObject();

            if(chk != null) {
                selectCheckBoxNoEvent(chk, booSelected);
            }

            fixModel.nodeChanged(childAt);

        }
    }


    /**
     * A non-selectable node's box is never unchecked here, though it can still be checked.
     */
    @Override
    public void selectCheckBoxNoEvent(CheckBoxWrapper chkParent, boolean selected) {
        // Detach the listeners so the selection change fires no item events; only the last one is re-attached
        ItemListener arrItemListeners [] = chkParent.getItemListeners();
        ItemListener lsnrLast = null;
        for (ItemListener lsnr : arrItemListeners) {
            chkParent.removeItemListener(lsnr);
            lsnrLast = lsnr;
        }

        FixTreeNodeV2 fixTreeNode = chkParent.getNode();
        IFixNode fixNode = fixTreeNode.getNode();

        // The listener must be re-attached on this early exit as well, or the box would stop
        // reacting to user clicks.
        if (!selected && !fixNode.isSelectable()) {
            chkParent.addItemListener(lsnrLast);
            return;
        }

        chkParent.setSelected(selected);
        chkParent.addItemListener(lsnrLast);
    }

    /**
     * Walks from the node's parent up to and including the root, syncing each ancestor's check box
     * to its model select mode and firing nodeChanged at each level.
     */
    @Override
    public void updateAllParentNodes(FixTreeNodeV2 fixTreeNode) {
        if (fixTreeNode == null) {
            return;
        }

        FixTreeNodeV2 nodeParent = (FixTreeNodeV2) fixTreeNode.getParent();

        if (nodeParent == null) {
            return;
        }

        IFixNode fixParentNode = nodeParent.getNode();
        SelectMode selectModeParent = fixParentNode.getSelectMode();

        CheckBoxWrapper chkParent = (CheckBoxWrapper) nodeParent.getUserObject();
        if(chkParent != null) {
            updateGroupCheckBox(selectModeParent, chkParent);
        }

        fixModel.nodeChanged(nodeParent);

        // The node without a parent is the root; it has already been refreshed above, so the walk
        // ends here.
        if (nodeParent.getParent() == null) {
            return;
        }

        updateAllParentNodes(nodeParent);

    }

    /**
     * A group counts as checked when it is fully or partly selected; its icon is cleared in every
     * case.
     */
    @Override
    public void updateGroupCheckBox(SelectMode selectModeParent, CheckBoxWrapper chkParent) {
        boolean booSelected = (selectModeParent == SelectMode.SELECTED || selectModeParent == SelectMode.PARTIAL_SELECTED);
        selectCheckBoxNoEvent(chkParent, booSelected);

        if (selectModeParent == SelectMode.PARTIAL_SELECTED) {
            chkParent.setIcon(null);
        } else {
            chkParent.setIcon(null);
        }
    }


    /**
     * Sets every descendant of traversalNode to newState, depth first, then cascades: deselecting
     * a leaf clears its dependents, and selecting one drops its other versions and selects its
     * dependencies.
     */
    @Override
    public void selectAllChildren(FixTreeNodeV2 traversalNode, boolean newState) {
        if (traversalNode == null) {
            return;
        }
        int iFixChildCount = traversalNode.getChildCount();
        for (int j = 0; j < iFixChildCount; j++) {
            FixTreeNodeV2 childAt = (FixTreeNodeV2) traversalNode.getChildAt(j);

            IFixNode fixNode = childAt.getNode();

            // When selecting, only the highest version of each id is taken. For example, with
            // versions 1.0 and 2.0 of one fix in a group, only 2.0 is selected. Entries whose
            // highest version is not selectable are skipped in both directions.
            if (fixNode instanceof FixEntryNode) {
                IFixNode nodeWithHighestVersion = fixModel.getFixTree().findNodeWithHighestFixVersionInTreeByFixId(fixNode.getIUMock().getId());
                if(nodeWithHighestVersion != null && ((newState && !nodeWithHighestVersion.equals(fixNode)) || !nodeWithHighestVersion.isSelectable())) {
                    continue;
                }
            }

            CheckBoxWrapper chk = (CheckBoxWrapper) childAt.getUserObject();

            // Groups are handled through their children; after the recursion, their own check box
            // follows the select mode the model reports.
            if (childAt.getChildCount() > 0) {
                selectAllChildren(childAt, newState);
                updateSiblings(childAt);


                SelectMode selectMode = fixNode.getSelectMode();

                if(chk != null) {
                    updateGroupCheckBox(selectMode, chk);
                }

                fixModel.nodeChanged(childAt);
            } else {

                if (newState) {
                    // Only NOT_SELECTED leaves are toggled, because toggling a selected leaf would
                    // flip it off.
                    if(fixNode.getSelectMode() == SelectMode.NOT_SELECTED)
                        fixNode.toggleNode();
                } else {
                    fixNode.clearNode();
                }
                if(chk != null) {
                    selectCheckBoxNoEvent(chk, newState);
                }

                fixModel.nodeChanged(childAt);
                if(!newState){
                    updateAllDependentsRecursively(Collections.singleton(fixNode), new HashSet<>(), newState);
                }

                // A childless node reached here with newState true must be a FixEntryNode because
                // of this cast.
                if(newState){
                    updateAllFixesWithSameIdButDifferentVersion(fixNode);
                    updateAllDependenciesRecursively((FixEntryNode) fixNode);
                }
            }
        }

        // After all children have changed, their check boxes are synced once more, because the
        // cascades may have changed selections made earlier in the loop.
        if (iFixChildCount > 0) {
            updateSiblingsOfGroup(traversalNode);
        }
    }

    /**
     * Refreshes the children of parentTreeNode through its first selectable entry child; if it has
     * no such child, nothing is refreshed.
     */
    @Override
    public void updateFixEntrySiblings(FixTreeNodeV2 parentTreeNode) {
        if (parentTreeNode == null) {
            return;
        }

        int iFixChildCount = parentTreeNode.getChildCount();
        for (int j = 0; j < iFixChildCount; j++) {
            FixTreeNodeV2 childAt = (FixTreeNodeV2) parentTreeNode.getChildAt(j);
            IFixNode fixNode = childAt.getNode();

            if(!(fixNode.isSelectable() && fixNode instanceof FixEntryNode)) {
                continue;
            }

            updateSiblings(childAt);
            return;
        }
    }

    /**
     * fixNode must be a FixGroupNode. The match is by group name alone, so when several groups
     * share a name, any one of them may be returned.
     */
    @Override
    public FixTreeNodeV2 getFixTreeNodeV2GroupByFixNode(IFixNode fixNode) {
        return fixTreeV2Nodes.stream()
                .filter(f -> f.getNode() instanceof FixGroupNode)
                .filter(tn -> ((FixGroupNode) tn.getIFixNode()).getGroupName().equals(((FixGroupNode) fixNode).getGroupName()))
                .findFirst().orElse(null);
    }

    private IFixNode searchNodesByEntryFixIdVersion(IFixNode node, String fixId, Version fixVersion) {
        if (node instanceof IFixEntryNode) {
            IFixEntryNode entryNode = (IFixEntryNode) node;
            if (entryNode.getFixId().equals(fixId) && entryNode.getFixVersion().equals(fixVersion)) {
                return node;
            }
        }
        // Children are searched in order, and the first non-null result wins.
        return node.getChildren()
                .stream()
                .map(c -> searchNodesByEntryFixIdVersion(c,fixId,fixVersion))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    private String getRepeatedString(int multiplier, String stringToRepeat) {
        // A multiplier of 0 gives an empty string, so level-0 nodes have no indent.
        return String.join("", Collections.nCopies(multiplier, stringToRepeat));
    }

    /**
     * Adds the parent before its children, giving pre-order; it only appends, so refreshIndex
     * clears the list before calling it.
     */
    private void refreshNodeIndex(IFixNode node) {
        this.list.add(node);
        node.getChildren().stream()
                .forEach(this::refreshNodeIndex);
    }

    /**
     * Takes the first child group named groups[0], or creates and appends one that is unselected
     * and selectable, then recurses with the remaining names. Example: {"A","B"} returns root/A/B,
     * creating A and B if they are missing; the deepest group is returned.
     */
    private IFixNode getGroupNode(IFixNode parent, String[] groups) {
        Collection<IFixNode> nodes = parent.getChildren();
        FixGroupNode groupNode = null;

        for (IFixNode node : nodes) {
            if (!(node instanceof FixGroupNode)) {
                continue;
            }
            FixGroupNode temp = (FixGroupNode) node;
            if (temp.getGroupName().equals(groups[0])) {
                groupNode = temp;
                break;
            }
        }
        if (groupNode == null) {
            groupNode = new FixGroupNode(groups[0]);
            groupNode.setSelectMode(SelectMode.NOT_SELECTED);
            groupNode.setSelectable(true);
            ((FixGroupNode) parent).addChild(groupNode);
        }

        if (groups.length > 1) {
            String[] newGroups = new String[groups.length - 1];
            System.arraycopy(groups, 1, newGroups, 0, newGroups.length);
            groupNode = (FixGroupNode) getGroupNode(groupNode, newGroups);
        }

        return groupNode;
    }

    /**
     * Reads the registered UI nodes, not the index, and keeps selectable entries that are fully
     * SELECTED.
     */
    private Stream<FixTreeNodeV2> getStreamWithAllSelectedFixes() {
        return fixTreeV2Nodes.stream()
                .filter(f -> f.getIFixNode() instanceof FixEntryNode)
                .filter(f -> f.getNode().isSelectable())
                .filter(f -> f.getNode().getSelectMode() == SelectMode.SELECTED);
    }

    @Override
    public boolean isEmpty() {
        // The index always holds the root, so a size of 1 or less means the root has no children.
        return (getIndexedNodes().size() <= 1);
    }

    /**
     * Changes only the model's select mode: no check box, nodeChanged or dependency cascade
     * follows. When several fixes share a display name, findAny picks one of them.
     */
    @Override
    public void unselectFixByDisplayName(String displayName) {
        Optional<FixTreeNodeV2> optionalFixNode = fixTreeV2Nodes.stream()
                .filter(f -> f.getIFixNode() instanceof FixEntryNode)
                .filter(f -> f.getIFixNode().getIUMock().getDisplayName().equals(displayName))
                .findAny();

        if (optionalFixNode.isPresent()) {
            optionalFixNode.get().getNode().setSelectMode(SelectMode.NOT_SELECTED);
            DebugLog.debug(DebugLog.SEVERITY_INFO, "Fix " + displayName + " is unselected from fix tree.");
        } else {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Fix passed for unselect is not exist in fix tree: " + displayName);
        }
    }

    /**
     * Applies to groups as well as entries, and to registered UI nodes only; no check box or model
     * refresh is done here.
     */
    @Override
    public void unselectAllFixesAndGroups() {
        fixTreeV2Nodes.forEach(f -> f.getIFixNode().setSelectMode(SelectMode.NOT_SELECTED));
    }

    /**
     * Returns the deepest level among the non-root nodes; Optional.get throws
     * NoSuchElementException when the root has no descendants.
     */
    @Override
    public int getMaxDepth() {
        List<IFixNode> nodes = getIndexedNodes();
        nodes.remove(getRootNode());

        return nodes.stream().map(IFixNode::getLevel).max(Comparator.comparing(Integer::valueOf)).get();
    }

    /**
     * Returns true when some other selected version higher than the candidate has a selected
     * dependent. Example: with 2.0 selected and a selected fix depending on it, candidate 1.0 is
     * not toggled.
     */
    private boolean isNotToogleNode(Set<FixTreeNodeV2> allFixesWithSameId, FixTreeNodeV2 fixTreeNodeV2) {
        for (FixTreeNodeV2 fixWithSameId : allFixesWithSameId) {
            if (fixWithSameId.getIFixNode().getSelectMode() == SelectMode.SELECTED &&
                    fixWithSameId.getIFixNode().getIUMock().getVersion()
                            .compareTo(fixTreeNodeV2.getIFixNode().getIUMock().getVersion()) > 0) {
                final Set<FixTreeNodeV2> dependentFixes = getDependentFixTreeNodesV2ByIFixNode(fixWithSameId.getIFixNode());
                if (dependentFixes.stream().anyMatch(f -> f.getIFixNode().getSelectMode() == SelectMode.SELECTED)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums over the indexed model tree rather than the registered UI nodes, counting every
     * SELECTED entry whether or not it is selectable; returns 0 when none is selected.
     */
    @Override
    public long getSizeInBytesForAllSelectedFixes() {
        return getIndexedNodes().stream()
                .filter(FixEntryNode.class::isInstance)
                .filter(n -> n.getSelectMode() == SelectMode.SELECTED)
                .map(n -> n.getIUMock().getSize())
                .reduce(0L, (a, b) -> a + b);
    }
}
