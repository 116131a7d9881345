package com.zallador.installer.fixes.tree;

import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.SelectMode;
import com.zallador.installer.fixes.Version;
import com.zallador.installer.fixes.tree.components.CheckBoxWrapper;
import com.zallador.installer.fixes.tree.nodes.FixEntryNode;
import com.zallador.installer.fixes.tree.nodes.FixTreeModelV2;
import com.zallador.installer.fixes.tree.nodes.FixTreeNodeV2;
import com.zallador.installer.fixes.tree.nodes.IFixNode;
import com.wm.distman.install.IInstallerAccess;

import java.util.List;
import java.util.Set;

/**
 * This is the generic interface for a tree structure of groups, fixes and
 * dependencies (the dependencies are der of the fixes). Each tree provides its
 * rootNode, which is the starting point to navigate to the child nodes. But it
 * is important to understand, that there is only one Fix Tree instance per
 * server incl. one solution, which has a single remote site. Said differently
 * the 3 options below needs to have 3 instances of the interface. 1. server 2.
 * remote sites (usually there is only 1) 3. the saved local state
 * (optional-snapshot). The snapshot tree is used to restore the status.
 *
 *
 */
public interface IFixTree {

  /**
   * This is the root node, which is the starting point to navigate through the
   * tree (from top to buttom). It should not be displayed!
   * 
   * @return IFixNode
   */
  public IFixNode getRootNode();

  /**
   * Toggles the status of the IFixNode by the provided index. This method
   * shall only be used by the CLIInstaller and all selection from user’s input
   * shall be forwarded to here.
   * 
   * @param nodeIndex
   *          the node index, starting from 1 (not 0)
   * @return boolean status if the toggle was successful
   */
  public boolean toggleNode(final int nodeIndex);

  /**
   * Toggles the status of the IFixNode by the provided IFixNode parameter. The
   * provided IFixNode parameter is used later for its identification only and
   * might be new instantiated. Toggle means to set the SelectMode to the
   * opposite value. Changing the SelectMode of Fix entries can trigger changes
   * of depending Fixes and these need to be based on specific rules. Therefore,
   * all the the depending fixes can be selected, but only fixes with the
   * highest fixVersion in the tree can be deselected.
   * 
   * 
   * @param node
   *          that need to be toggled.
   * @return boolean status if the toggle was successful
   */
  public boolean toggleNode(final IFixNode node);

  /**
   * Returns of the first node in the model with the same fix id and fix
   * version.
   * 
   * @param fixId
   * @param fixVersionArray
   * @return the first IFixNode node with the same fixId and fixVersion.
   */
  IFixNode findNodeByIdVersion(final String fixId, final Version fixVersionArray);

  /**
   * Returns a FixTreeNodeV2 if the IFixNode is alrady part of the model. This
   * is a bottom up processing and can be quite a long running operation,
   * because it goes thru the tree model to find the node. If the node is not
   * part of the tree (model) then it returns null. The Object identity for the
   * FixTreeNodeV2.fixEntry should be 1:1.
   * 
   * @param node
   *          that the parent is returned
   * @return null if no parent can be found, else the parent is returned.
   */
  FixTreeNodeV2 findFixTreeNodeV2ByIFixNode(final IFixNode node);

  /**
   * Adds the provided FixTreeNodeV2 to the Model. It doesnt check if the tree
   * nodes exist. Only the root node is required.
   * 
   * @param child
   */
  void addFixTreeNodeV2(final FixTreeNodeV2 child);

  /**
   * 
   * Finds all occurrences of the same fixId in this tree model. There cannot be
   * more than one firstLevelGroup in the results. If the firstLevelGroup in the
   * results is not empty then there is a tree model failure! The returned
   * FixTreeNodeV2 with fixVersions larger than the provided FixTreeNodeV2
   * fixVersion are considered newer Fix entries.
   * 
   * @param node
   * @return newer Fix entries with the same fixId
   */
  Set<FixTreeNodeV2> findAllWithSameId(final IFixNode node);

  /**
   * Searches thru all IFixNode (Fix Entries only) for potentially multiple
   * instances with same fixId, but different fix version and returns the one
   * with the highest fix number / fix version over all the different Fix
   * Versions. It is used to get corresponding parents, which has a dependency
   * on this depending node. It returns null if only one instance of the fixId
   * exists in the model.
   * 
   * @param fixId
   * @return the IFixNode with the highest fix version in the tree
   */
  IFixNode findNodeWithHighestFixVersionInTreeByFixId(String fixId);

  /**
   * Returns a List of FixTreeNodeV2 (of dependent fixes) for the requested
   * IFixNode.
   * 
   * @param child
   * @return the FixTreeNodeV2 entries of the dependent fixes
   */
  Set<FixTreeNodeV2> getDependentFixTreeNodesV2ByIFixNode(final IFixNode child);

  /**
   * Returns true if 1 node is selected. False if no Fix Node is selected, which
   * is not a dependency.
   * 
   * @return true or false if at least no node is selected, which means not
   *         available as a dependency.
   */
  boolean isAtLeastOneFixSelected();

  /**
   * Generates a formatted String to present the nodes for editing
   * 
   * @param verbose
   *          detailed information shall be provided if true else false for
   *          minimal information (for the 80 char wide
   *          presentation)
   * 
   * @return formatted String to present the nodes for editing
   */
  String toFormattedString(final boolean verbose);

  /**
   * This is the FIX entries sorted by ... Groups and elements of a group is
   * index 1 with 0 in order to simplify user selection.
   * 
   * @return returns the indexed IFixNodes
   */
  List<IFixNode> getIndexedNodes();

  /**
   * Refresh the index of the IFixNode[] array after being modified.
   */
  void refreshIndex();

  /**
   * Returns the group node to which the provided IFixNode groupNode belongs. It
   * returns null if the IFixNode doesn’t belong to any group.
   * 
   * @param path
   *          of the group
   *
   * @return the group node to which the provided IFixNode belongs
   */
  IFixNode getGroupNode(final String[] path);

  /**
   * All the selected fixes in the tree (selection state can be checked in
   * FixEntry node)
   * 
   * @return list of all the selected IUMock in the tree
   */
  public Set<IUMock> getAllSelectedFixes();

  /**
   * Processes recursively through all the parent nodes but not including the
   * sibling nodes and makes sure that the selectMode is correctly set. This would
   * avoid infinite recursion!
   * 
   * @param fixEntryNode
   */
  void updateAllDependenciesRecursively(FixEntryNode fixEntryNode);

  /**
   * Makes sure that only the newest version is selected. The others can only
   * deselected. If a child of a group is partly selected, then a sibling node
   * with a fix entry moves upwards. And if all the children or this sibling on
   * through one sub group level are selected then the sibling must be selected
   * too because of the user click sibling has otherwise the mode PARTLY. If
   * there are more than two nodes in the tree model with the same fix id, then
   * all updates are done. FIXME: Error handling if the IFixNode is not part of the current tree model
   * FIXME: make sure that the same instance, or provide the instance!
   * 
   * @param selectedNode
   *          single selected IFixNode by user
   * 
   */
  void updateAllFixesWithSameIdButDifferentVersion(final IFixNode selectedNode);

  /**
   * Makes sure that all the depending parents except parking lot parent
   * fixes are selected. It processes the tree from bottom up (leafs to root).
   * Thats the reason why it doesnt not support the synchronization between
   * cli-installer and gui-installer. Please provide the model as new objects.
   * To make it synchronized its needed to take the depending IFixNode instances
   * from the indexedNodes array instead of using the depending IFixNodes
   * inside the fix entries; or implement any other mechanism.
   * 
   * @param nodesPartlySelected
   *          List of nodes that are partly selected
   * @param nodesSelected
   *          List of nodes that are selected
   * @param partlyForAllParents
   *          if false then the parents of the group are not touched.
   */
  void updateAllDependentsRecursively(Set<IFixNode> nodesPartlySelected, Set<IFixNode> nodesSelected, boolean partlyForAllParents);

  /**
   * Returns the FixTreeNodeV2 if and only if the corresponding fixNode param is a
   * FixEntry Node. Otherwise, returns null.
   * 
   * @param fixNode
   */
  public FixTreeNodeV2 getFixTreeNodeV2GroupByFixNode(IFixNode fixNode);

  /**
   * 
   * @return the model which can be used for standard Javax swing GUI usage.
   */
  public FixTreeModelV2 getFixModel();

  /**
   * Sets the Model to the standard Javax swing GUI usage.
   * 
   * @param model
   */
  public void setFixModel(final FixTreeModelV2 model);

  /**
   * 
   * Selects the checkbox for this node regardless whether it was already
   * selected or not. Does not trigger event listeners. The children, siblings
   * and parents are deselected, except for HOTFIX3 is selected in which case
   * HOTFIX2 is selected (user have selected HOTFIX3) and its parent is
   * recursively selected as well.
   * 
   * @param checkBoxWrapper
   *          to be selected
   * @param deselectOtherSiblings
   *          in sibling group of fix to be selected
   */
  public void selectCheckBoxNoEvent(CheckBoxWrapper checkBoxWrapper, boolean deselectOtherSiblings);

  /**
   * This method is used if a user clicks on a selection box that is not a fix
   * (group). This updates the properties of its children, siblings and
   * "siblings of all its parents" until home and adds this FixTreeNodeV2 object
   * parent appropriately. The actual FixTreeNodeV2 is automatically updated and the
   * gui display will update; adds/changes the GUI Explorer/Installer tree user
   * object UserObjectAppendable object parent reference appropriately (nodeId)
   * and this new object is returned.
   * 
   * @param selectMode
   *          to set to the selected checkBoxWrapper
   * @param checkBoxWrapper
   *          the checkBoxWrapper that is selected
   */
  public void updateGroupCheckBox(SelectMode selectMode, CheckBoxWrapper checkBoxWrapper);

  /**
   * @param fixNode
   *          of the group node to be selected
   */
  public void updateSiblings(FixTreeNodeV2 fixNode);

  /**
   * Updates the select mode of this child FixTreeNodeV2 fixNode to NONE and the
   * fixEntry. For the parent update its select mode to PARTLY if at least one
   * of its children is PARTLY or not all of its children are NONE. It processes
   * the nodes recursively until the root.
   * 
   * Does not deal with fixEntry_ and fixEntry mutual relation at all.
   * 
   * @param fixNodeV2
   *          that was changed in select mode recently.
   */
  public void updateAllParentNodes(FixTreeNodeV2 fixNodeV2);

  /**
   * Updates all the siblings of this selected FixTreeNodeV2 group. The change
   * for all the groups are synchronized, meaning if one wrapper is selected
   * everything is recursively updated from top to bottom, which includes all
   * side current group and all sub-groups and deselect the Fix Entries at the
   * end. If there is more than one group under this node, which is selected
   * then the selected state for all the group is set to checked. If only one
   * group is selected then the rest is not changed.
   * 
   * This is only used for interactive updating and is responsible for
   * connecting the three binding of SelectMode, GroupSelected and checkBox
   * CheckBoxWrapper consistent.
   * 
   * @param fixNode
   *          group to select
   */
  public void updateSiblingsOfGroup(FixTreeNodeV2 fixNode);

  /**
   * Selects or deselects all the childen recursively for this
   * group FixTreeNodeV2.
   * 
   * @param fixNode
   *          group to select all children
   * @param selectIt
   *          selects if true else deselect.
   */
  public void selectAllChildren(FixTreeNodeV2 fixNode, boolean selectIt);

  /**
   * The CheckBoxWrapper of this FixTreeNodeV2SelectSibling of a node that is a direct parent of the Fix Entry nodes can
   * be changed to 3 possible values (indeterminate, checked or unchecked),
   * i.e. selectMode_ to (PARTLY, SELECTED, NONE). So then, it is able to
   * update its FixTreeNodeV2 siblings. If this FixTreeNode CheckBoxWrapper is selected
   * then the others must be unselected. If all the FixTreeNodeV2SelectSibling checkBoxWrapper are
   * unselected and its parent is partly then its parent is checked.
   * 
   * Example: HF3 sibling has been changed from NONE to SELECTED, then all
   * following changes needs to be applied as well:
   * <ul>
   * <li>FixNode HF3 mode set to SELECTED</li>
   * <li>FixNode HF2 mode is set to NONE</li>
   * <li>FixTreeNodeV2 HF2 must be deselected</li>
   * <li>FixNode HF1 mode set PARTLY, will be SELECTED because HF3's parent is
   * SELECTED</li>
   * <li>FixTreeNodeV2 HF1 must be selected</li>
   * </ul>
   * 
   * @param fixTreeNodeV2
   *          of the node from which siblings are updated
   */
  public void updateFixEntrySiblings(FixTreeNodeV2 fixTreeNodeV2);

  /**
   * 
   * @return true if the size of the fix tree is 0 (only root node) else false
   */
  public boolean isEmpty();

  /**
   * This will unselect all the fix from which this provided input is depending.
   * But it will not unselect the parent fix path. If no sub fix depends on this,
   * then nothing is done.
   * 
   * @param displayName
   *          effectiveDisplay name as key to search for
   */
  public void unselectFixByDisplayName(String displayName);

  /**
   * Unselects all fixes and all groups.
   */
  public void unselectAllFixesAndGroups();

  /**
   * @param installerAccess
   * @return the HTML table as the content for the dependency view
   */
  public String getContentHtmlTable(IInstallerAccess installerAccess);

  /**
   * 
   * @return the max depth of the tree from top to bottom.
   */
  public int getMaxDepth();

  /**
   * @return bytes of all the selected Fix Nodes in this tree. The order of the
   *         returned Fixes are as they are ordered in the tree. Dont use it in
   *         GUI environment, because bunch of SAP lookups were triggered.
   */
  public long getSizeInBytesForAllSelectedFixes();

}
