package com.wm.distman.install;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 *  Sort a vector of panels based on their rankBias, rightBeforeClass and
 *  rightAfterClass properties.
 *
 *
 */
public class InstallerPanelSort {

	/**
	 * Used only by the test bed to shuffle input.
	 */
	private Random	r;
	private boolean	testing			= false;
	/**
	 * Counts cycles severed during one sortPanels call; the tests compare it with the expected
	 * count.
	 */
	private int		numCycles;

	/**
	 *  Sort the panels.
	 *
	 *  @param  panelVec The panels to be sorted.
	 *
	 *  @return  The sorted panels.
	 */
	public Vector sortPanels(Vector panelVec) {

		// Convert the PanelStore objects into SortNodes.
		sortDebug("InstallerpanelSort.sortPanels, sort vector with " + panelVec.size() + " elements");
		// This alters the caller's data: panels fused into blocks are removed from panelVec, and
		// self-referencing rightBefore/rightAfter fields are cleared on the panel objects.
		Vector sortNodeVec = createSortNodeVec(panelVec);

		// Hash from panel classNames to SortNode.
		Hashtable nodeTable = createClassToSortNodeTable(sortNodeVec);

		// Create in and out edges on the SortNode.
		createEdges(sortNodeVec, nodeTable);

		// Fix any runtime cycles.
		fixCycles(sortNodeVec);

		// Finally topnlogical sort the nodes.
		Vector sortedVec = topoSort(sortNodeVec);

		// Convert the SortNodes back into PanelStores.
		Vector returnVec = sortNodeVecToPanelVec(sortedVec);

		return returnVec;
	}

	/**
	 *  Fuse PanelStores into SortNodes.
	 *
	 *  @param  panelVec Vector of PanelStores to be fused.
	 *
	 *  @return  Vector of new SortNodes.
	 */
	private Vector createSortNodeVec(Vector panelVec) {

		Vector nodeVec = new Vector();

		// Both hashes are keyed on a panel's class name. rightBeforeHash
		// holds the panel that must come right after it, rightAfterHash the
		// panel that must come right before it.
		// To maintain this notion of direction, we maintain the two hashes
		// seperately then
		// merge them together at the end.
		Hashtable rightBeforeHash = new Hashtable();
		Hashtable rightAfterHash = new Hashtable();

		// This loop fills in the right{After/Before} tables from the
		// rightAfter and rightBefore properties. It is possible that
		// some panels point at eachother
		// so we verify during the insertion that things point to eachother
		// correctly. If not this method deletes them from the table.
		Enumeration e = panelVec.elements();
		while(e.hasMoreElements()){

			InstallerPanelStore ips = (InstallerPanelStore) e.nextElement();

			// Null .rightBeforeClass = panel class.
			if((ips.rightBeforeClass != null) && ips.rightBeforeClass.equals(ips.className)){
				// The field is cleared on the panel object itself, so the self-reference is also
				// gone for later steps and after the sort returns.
				ips.rightBeforeClass = null;
			}

			// Null .rightAfterClass = panel class.
			if((ips.rightAfterClass != null) && ips.rightAfterClass.equals(ips.className)){
				ips.rightAfterClass = null;
			}

			// Insert the .rightBefore and .rightAfter references into the
			// before and after
			// class tables so we can quickly find them later. We do
			// conflict checking here
			// as well.

			//
			// Add .rightBeforeClass to rightBeforeHash
			//
			if(ips.rightBeforeClass != null){

				// Verify that we won't violate a rightAfterClass
				// specification.
				// If rightAfterClass already exists for the target, ignore
				// this rightBeforeClass,
				// then remove the class rightBefore from the hash and do
				// not add it's relationship

				// Add rightBefore (ips.rightBeforeClass) for (ips.className)
				sortDebug("ADD1 rightBefore (" + ips.className + ")=" + ips.rightBeforeClass);
				// The entry goes in before the checks and is taken out again on a conflict, so
				// only accepted links stay in the tables.
				rightBeforeHash.put(ips.className, ips.rightBeforeClass);
				if(!checkImmediateConflicts(ips, true, rightBeforeHash, rightAfterHash)
						|| !checkImmediateConflicts(ips, false, rightBeforeHash, rightAfterHash)){

					// Remove rightBefore
					sortDebug("REMOVE2 rightBefore (" + ips.className + ")=" + ips.rightBeforeClass);
					rightBeforeHash.remove(ips.className);

				}else{

					// Add rightAfter (ips.className) for (ips.rightBeforeClass)
					sortDebug("ADD2 rightAfter (" + ips.rightBeforeClass + ")=" + ips.className);
					rightAfterHash.put(ips.rightBeforeClass, ips.className);
					if(!checkImmediateConflicts(ips, true, rightBeforeHash, rightAfterHash)
							|| !checkImmediateConflicts(ips, true, rightBeforeHash, rightAfterHash)){

						sortDebug("REMOVE1 rightAfter (" + ips.rightBeforeClass + ")=" + ips.className);
						rightAfterHash.remove(ips.rightBeforeClass);
					}

				}
			}

			//
			// Add .rightAfterClass to rightAfterHash
			//
			if(ips.rightAfterClass != null){

				// Verify that we won't violate a rightBeforeClass
				// specification.
				// If rightBeforeClass already exists for the target, ignore
				// this.
				sortDebug("ADD3 rightAfter (" + ips.className + ")=" + ips.rightAfterClass);
				rightAfterHash.put(ips.className, ips.rightAfterClass);
				if(!checkImmediateConflicts(ips, false, rightBeforeHash, rightAfterHash)
						|| !checkImmediateConflicts(ips, true, rightBeforeHash, rightAfterHash)){

					// Remove rightAfter
					sortDebug("REMOVE4 rightAfter (" + ips.className + ")=" + ips.rightAfterClass);
					rightAfterHash.remove(ips.className);

					continue;
				}

				// Add rightBefore (ips.rightAfterClass) for (ips.className)
				sortDebug("ADD4 rightBefore (" + ips.rightAfterClass + ")=" + ips.className);
				rightBeforeHash.put(ips.rightAfterClass, ips.className);
				if(!checkImmediateConflicts(ips, true, rightBeforeHash, rightAfterHash)
						|| !checkImmediateConflicts(ips, false, rightBeforeHash, rightAfterHash)){

					// Remove rightBefore
					sortDebug("REMOVE3 rightBefore (" + ips.rightAfterClass + ")=" + ips.className);
					rightBeforeHash.remove(ips.rightAfterClass);

					continue;
				}
			}
		}

		sortDebug("Done with creating rightAfter/rightBefore Hash", true);
		Enumeration e1 = rightBeforeHash.keys();
		while(e1.hasMoreElements()){
			String key = (String) e1.nextElement();

			sortDebug("PREFUSE1: B (" + key + ")=" + rightBeforeHash.get(key));
		}

		Enumeration e2 = rightAfterHash.keys();
		while(e2.hasMoreElements()){
			String key = (String) e2.nextElement();

			sortDebug("PREFUSE1: A (" + key + ")=" + rightAfterHash.get(key));
		}

		// Create reverse hash for before.
		Enumeration e3 = rightBeforeHash.keys();
		while(e3.hasMoreElements()){
			String key = (String) e3.nextElement();
			String val = (String) rightBeforeHash.get(key);

			// For val=key, add rightAfterHash.put(val, key)
			rightAfterHash.put(val, key);
		}

		// Create reverse hash for after.
		Enumeration e4 = rightAfterHash.keys();
		while(e4.hasMoreElements()){
			String key = (String) e4.nextElement();
			String val = (String) rightAfterHash.get(key);

			// For val=key, add rightBeforeHash.put(val, key)
			rightBeforeHash.put(val, key);
		}

		Enumeration e5 = rightBeforeHash.keys();
		while(e5.hasMoreElements()){
			String key = (String) e5.nextElement();

			sortDebug("PREFUSE: B (" + key + ")=" + rightBeforeHash.get(key));
		}

		Enumeration e6 = rightAfterHash.keys();
		while(e6.hasMoreElements()){
			String key = (String) e6.nextElement();

			sortDebug("PREFUSE: A (" + key + ")=" + rightAfterHash.get(key));
		}

		boolean foundImmediate = false;
		// Runs until no panel left in panelVec has a rightBefore or rightAfter property. Each pass
		// fuses the chain through the first panel still in panelVec and removes at least that
		// panel, so the loop ends. A panel whose property was rejected has no table entry and
		// forms a block of one.
		do{
			foundImmediate = false;
			int index = 0;

			// Quick check to see if there are any more fuses todo
			Enumeration e7 = panelVec.elements();
			while(e7.hasMoreElements()){

				InstallerPanelStore ips = (InstallerPanelStore) e7.nextElement();
				if(!((ips.rightBeforeClass == null) && (ips.rightAfterClass == null))){

					fuseSortNode(nodeVec, panelVec, index, rightBeforeHash, rightAfterHash);
					foundImmediate = true;
					sortDebug("Found right after/before, finished fusing");
					break;
				}
			}
		}while(foundImmediate);

		// Now move any remaining non-right{After / Before} referencing
		// panels into the SortNodeVec.
		for(int i = 0;i < panelVec.size();i++){

			InstallerPanelStore ips = (InstallerPanelStore) panelVec.elementAt(i);

			SortNode sN = new SortNode();
			sN.panelVec.add(ips);
			sN.rankBias = ips.rankBias;
			nodeVec.add(sN);
		}

		sortDebug("Fusing done, nodeVector is now:", true);
		int nodeIndex = 0;
		Enumeration e7 = nodeVec.elements();
		while(e7.hasMoreElements()){

			SortNode sN = (SortNode) e7.nextElement();
			sortDebug(nodeIndex + ") " + sN, true);
			nodeIndex++;
		}

		return nodeVec;
	}

	/**
	 *  Table of panel classNames to SortNode
	 */
	private Hashtable createClassToSortNodeTable(Vector sortNodeVec) {

		Hashtable nodeTable = new Hashtable();

		//
		// Create table mapping each panel to its SortNode.
		//
		Enumeration e = sortNodeVec.elements();
		while(e.hasMoreElements()){

			SortNode sN = (SortNode) e.nextElement();
			Enumeration e2 = sN.panelVec.elements();
			while(e2.hasMoreElements()){
				InstallerPanelStore ips = (InstallerPanelStore) e2.nextElement();

				// Every member of a fused block maps to that block, so a before/after naming any
				// member points at the whole node. A class name used twice keeps the later node.
				nodeTable.put(ips.className, sN);
			}
		}

		return nodeTable;
	}

	/**
	 *  Create edges between SortNodes based on their before and after
	 *  properties.
	 */
	private void createEdges(Vector sortNodeVec, Hashtable nodeTable) {

		//
		// Create edges between nodes based on the .beforeClass and
		// .afterClass relationships.
		//
		sortDebug("createEdges", false);

		Enumeration e = sortNodeVec.elements();
		while(e.hasMoreElements()){

			SortNode sN = (SortNode) e.nextElement();

			// Loop through each PanelStore in the SortNode.
			Enumeration e2 = sN.panelVec.elements();
			while(e2.hasMoreElements()){

				InstallerPanelStore ips = (InstallerPanelStore) e2.nextElement();
				String beforeClass = ips.beforeClass;

				// Loop through for each class in this PanelStore.beforeClass.
				if(beforeClass != null){
					String beforeClasses[] = DistManUtils.scalarToArray(beforeClass);
					for(int i = 0;i < beforeClasses.length;i++){
						// Class names with no panel in this sort are skipped without an error.
						SortNode targetNode = (SortNode) nodeTable.get(beforeClasses[i]);
						// The contains checks keep the same edge from being added twice, e.g. A
						// b=B together with B a=A.
						if((targetNode != null) && !targetNode.inEdges.contains(sN)){

							// SortNode "sN" is before
							// SortNode "targetNode", so add sN to
							// targetNode.inEdges.
							sortDebug("createEdges1: node " + targetNode + " add in edge pointing to " + sN, false);
							targetNode.inEdges.add(sN);
						}
						if((targetNode != null) && !sN.outEdges.contains(targetNode)){

							sortDebug("createEdges2: node " + sN + " add out edge pointing to " + targetNode, false);
							sN.outEdges.add(targetNode);
						}
					}
				}

				String afterClass = ips.afterClass;

				// Loop through for each class in this PanelStore.afterClass.
				if(afterClass != null){
					String afterClasses[] = DistManUtils.scalarToArray(afterClass);
					for(int i = 0;i < afterClasses.length;i++){

						SortNode targetNode = (SortNode) nodeTable.get(afterClasses[i]);
						if((targetNode != null) && !sN.inEdges.contains(targetNode)){

							sortDebug("createEdges3: node " + sN + " add in edge pointing to " + targetNode, true);
							sN.inEdges.add(targetNode);
						}
						if((targetNode != null) && !targetNode.outEdges.contains(sN)){

							sortDebug("createEdges4: node " + targetNode + " add out edge pointing to " + sN, true);
							targetNode.outEdges.add(sN);
						}
					}
				}
			}
		}
	}

	/**
	 *  Dependecy graphs can't have cycles so look for them and sever them if
	 *  they appear. Separate methods do the hard work.
	 */
	private void fixCycles(Vector sortNodeVec) {

		numCycles = 0;

		sortDebug("fixCycles: checking for cycles");

		Enumeration e = sortNodeVec.elements();
		while(e.hasMoreElements()){
			SortNode sN = (SortNode) e.nextElement();
			sN.inCycleMark = false;
		}

		Enumeration e1 = sortNodeVec.elements();
		while(e1.hasMoreElements()){

			SortNode sN = (SortNode) e1.nextElement();

			// Skip nodes that we've already verified have no cycles on
			// their inEdges.
			if(sN.inCycleMark){

				sortDebug("cycleCheck: already looked at " + sN + " skip");
				continue;
			}

			// Repeat from the same start node until no cycle is found. Each fix removes at least
			// one edge, so this ends.
			while(fixCycles(sortNodeVec, sN, true))
				;
		}
	}

	/**
	 *  Check for cycles starting at "startNode".
	 */
	private boolean fixCycles(Vector sortNodeVec, SortNode startNode, boolean inEdges) {

		Stack doneStack = new Stack(); // Stack of all processed nodes.
		sortDebug("fixCycles on " + startNode);

		// Stack of nodes that we follow edges through trying to find
		// cycles.
		// Contains all nodes we are going to check.
		// We use this stack with the below set.
		HashSet cycleCheckSet = new HashSet();
		Stack cycleCheckStack = new Stack();

		// Find a cycle by DFS. If a cycle is found, it runs from
		// cycleNode up to the top of cycleCheckStack.

		SortNode cycleNode = null;
		boolean isCycle = false;
		cycleCheckStack.push(startNode);
		sortDebug("fixCycles, start with " + startNode);
		while(!cycleCheckStack.empty()){

			int vectorIndex = 0;
			Enumeration e = cycleCheckStack.elements();
			while(e.hasMoreElements()){
				sortDebug("STACK " + vectorIndex + " :: " + e.nextElement());
				vectorIndex++;
			}

			// Visiting.
			SortNode sN = (SortNode) cycleCheckStack.peek();
			sortDebug("Cycle check: visit " + sN);

			boolean hasEdge = false; // True if sN has an in edge that
			// isn't circular.

			// Push the next edge to search.
			Vector edgesVec = null; // edges to search
			if(inEdges){
				edgesVec = sN.inEdges;
			}else{
				edgesVec = sN.outEdges;
			}

			sortDebug("NODE " + sN + " has " + edgesVec.size() + " IN EDGES");
			Enumeration e2 = edgesVec.elements();
			// Only the first edge not yet finished is followed per visit. sN stays on the stack
			// and is visited again once that branch is finished.
			while(e2.hasMoreElements()){

				SortNode sN2 = (SortNode) e2.nextElement();

				// If this node is a known good node, skip it
				if(cycleCheckSet.contains(sN2)){
					sortDebug("SKIP in edge " + sN2);

					continue;

				}

				// We've hit a node already on the stack, so we have a cycle.
				if(cycleCheckStack.contains(sN2)){
					sortDebug("Found startNode" + sN2 + " again, CYCLE");
					isCycle = true;
					cycleNode = sN2;
				}else{
					cycleCheckStack.push(sN2);
					hasEdge = true;
				}

				break;
			}

			if(isCycle){
				sortDebug("cycleCheckStack already contains " + cycleNode + " we have a possible cycle", true);
				vectorIndex = 0;
				Enumeration e3 = cycleCheckStack.elements();
				while(e3.hasMoreElements()){
					sortDebug("STACK_2 " + vectorIndex + " :: " + e3.nextElement(), true);
					vectorIndex++;
				}

				fixCycle(cycleCheckStack, cycleNode);
				numCycles++;

				return true;
			}

			// No unchecked edges left on sN, so it is done.
			if(!hasEdge){
				// A node is finished only when all its edges lead to finished nodes, and finished
				// nodes are never reported as part of a cycle.
				cycleCheckStack.pop();
				cycleCheckSet.add(sN);
				doneStack.push(sN);
			}
		}

		// Now we've checked all of the nodes in cycleCheckSet for cycles
		// so mark them so we don't check them again.
		Iterator i = cycleCheckSet.iterator();
		while(i.hasNext()){
			SortNode sN = (SortNode) i.next();
			sortDebug("Marking node " + sN + " as SAFE");
			sN.inCycleMark = true;
		}

		int doneIndex = 0;
		Enumeration e4 = doneStack.elements();
		while(e4.hasMoreElements()){
			SortNode sN = (SortNode) e4.nextElement();
			sortDebug("DONE STACK " + doneIndex + " >> " + sN);
			doneIndex++;
		}

		return false;
	}

	/**
	 *  Sever one edge of the cycle, at the node that is least important.
	 */
	private void fixCycle(Stack cycleCheckStack, SortNode triggerNode) {

		//
		// Gather the cycle from the stack backward and put it in a
		// vector, looking for the triggerNode to tell us when to stop.
		//
		Vector cycleVector = new Vector();
		SortNode sN = null;
		do{

			sN = (SortNode) cycleCheckStack.pop();
			cycleVector.add(sN);
		}while(!(sN.equals(triggerNode)));

		sortDebug("Found a cycle of size " + cycleVector.size(), true);

		if(cycleVector.size() == 0){
			sortDebug("Wasn't a cycle after all", true);
			return;
		}

		// A one-node cycle is an edge from a node to itself, for example a before or after naming
		// a panel in the same fused block. It is dropped and reported as information, not as an
		// error.
		if(cycleVector.size() == 1){
			SortNode errorNode = (SortNode) cycleVector.elementAt(0);
			if(severEdge(errorNode, errorNode)){
				StringBuffer errorBuf = new StringBuffer();
				errorBuf.append("Panel block ");
				errorBuf.append(errorNode.toString());
				errorBuf
						.append(" has a before or after property pointing to itself. Ignoring this relationship. Note: If these panels already use rightAfter or rightBefore to ensure they are adjacent in the panel ordering, there is no need to use before/after as well, it is redundant.");
				registerError(errorBuf, false);
			}
			return;
		}

		//
		// Now it is time to figure out what edge to sever. Do this by
		// finding the "node" with the least importance (highest rankBias,
		// then fewest inEdges), then severing its edge to whichever of
		// its neighbours in the cycle is less important.
		//
		SortNode lowestNode = null;
		SortNodeComparator snc = new SortNodeComparator();

		int vectorIndex = 0;
		int lowestIndex = 0;
		Enumeration e = cycleVector.elements();
		while(e.hasMoreElements()){

			SortNode checkNode = (SortNode) e.nextElement();
			if(lowestNode == null){

				lowestNode = checkNode;

			}else if(snc.compare(checkNode, lowestNode) == -1){
				lowestNode = checkNode;
				lowestIndex = vectorIndex;
			}

			vectorIndex++;
		}

		// Neighbours wrap around the ring: in a cycle of 3 with lowestIndex 0, next is 1 and prev
		// is 2.
		int nextIndex = lowestIndex + 1;
		if(nextIndex >= cycleVector.size()){
			nextIndex = 0;
		}

		int prevIndex = lowestIndex - 1;
		if(prevIndex < 0){
			prevIndex = cycleVector.size() - 1;
		}

		SortNode nextSortNode = (SortNode) cycleVector.elementAt(nextIndex);
		SortNode prevSortNode = (SortNode) cycleVector.elementAt(prevIndex);
		StringBuffer errorBuf = new StringBuffer();

		//
		// Build an error message giving details about what property we
		// ignored.
		//
		errorBuf.append("A dependency cycle has been discovered between the following panels: ");

		int vectorCount = 0;
		Enumeration e1 = cycleVector.elements();
		while(e1.hasMoreElements()){

			SortNode checkNode = (SortNode) e1.nextElement();
			if(vectorCount != 0){
				errorBuf.append(",");
			}

			errorBuf.append(checkNode.toString());
			vectorCount++;
		}

		// The first node is repeated to close the loop in the message, e.g. "<0> C,<0> B,<0> A,<0>
		// C".
		errorBuf.append(",");
		errorBuf.append(((SortNode) cycleVector.elementAt(0)).toString());

		//
		// Sever the edge...
		//
		SortNode severNode = null;
		// On a tie the edge to prevSortNode is cut.
		if(snc.compare(nextSortNode, prevSortNode) == -1){

			// The next node is less important. Break the connection with
			// nextSortNode.
			severEdge(lowestNode, nextSortNode);
			severNode = nextSortNode;

		}else{

			// Otherwise break the connection with prevSortNode.
			severEdge(lowestNode, prevSortNode);
			severNode = prevSortNode;
		}

		errorBuf.append(". The before/after connection between ");
		errorBuf.append(lowestNode.toString());
		errorBuf.append(" and ");
		errorBuf.append(severNode.toString());
		errorBuf.append(" has been severed.");
		registerError(errorBuf, true);
	}

	/**
	 *  Sever an edge between node1 and node2. Return false if there was no
	 *  edge.
	 */
	private boolean severEdge(SortNode sN1, SortNode sN2) {

		// Remove every edge between the two nodes, in either direction.
		int severedIndex = 0;
		sortDebug("SEVER " + sN1 + " and " + sN2);
		while(sN1.inEdges.removeElement(sN2)){
			severedIndex++;
		}

		while(sN1.outEdges.removeElement(sN2)){
			severedIndex++;
		}

		while(sN2.inEdges.removeElement(sN1)){
			severedIndex++;
		}

		while(sN2.outEdges.removeElement(sN1)){
			severedIndex++;
		}

		return(severedIndex != 0);
	}

	/**
	 *  Topnological sort the nodes.
	 */
	private Vector topoSort(Vector sortNodeVec) {

		// This empties sortNodeVec and strips the edges of each node it places. fixCycles must
		// have run first so every round finds a node with no in-edges. Example: C(20) and B(30)
		// both before A(10) give C, B, A, since A stays blocked until both are placed.
		Vector sortedVec = new Vector();

		//
		// - Each iteration of this loop removes the node with the lowest rank
		// bias and with an empty inEdges vector.
		//
		while(!sortNodeVec.isEmpty()){
			// The lowestNode == null test below admits the first free node whatever its bias, so
			// rankBias values of 101 or more are still picked.
			double lowestRankBias = 101.0;
			SortNode lowestNode = null;
			Enumeration e = sortNodeVec.elements();
			while(e.hasMoreElements()){
				SortNode sN = (SortNode) e.nextElement();

				// Debug only.
				StringBuffer sb = new StringBuffer();
				sb.append("Picking a node, looking at " + sN + " with ");
				for(int i = 0;i < 2;i++){
					Vector edgesVec = null;
					int tmpIndex = 0;
					if(i == 0){
						edgesVec = sN.inEdges;
						sb.append(Integer.toString(edgesVec.size()));
						sb.append(" IN EDGES ");
					}else{
						edgesVec = sN.outEdges;
						sb.append(Integer.toString(edgesVec.size()));
						sb.append(" OUT EDGES ");
					}

					Enumeration e2 = edgesVec.elements();
					while(e2.hasMoreElements()){
						if(tmpIndex == 0){
							sb.append("[");
						}else{
							sb.append(",");
						}

						sb.append(((SortNode) e2.nextElement()).toString());
						if(tmpIndex == (edgesVec.size() - 1)){
							sb.append("] ");
						}

						tmpIndex++;
					}
				}

				sortDebug(sb.toString());

				//
				// Locate the node without inEdges that has the lowest
				// rankBias; on a tie the first one seen wins.
				//
				if((sN.inEdges.size() == 0) && ((sN.rankBias < lowestRankBias) || (lowestNode == null))){

					sortDebug("LOWEST is now " + sN + " because " + sN.rankBias + " < " + lowestRankBias);
					lowestNode = sN;
					lowestRankBias = sN.rankBias;
				}
			}

			sortDebug("Grabbed lowest node, add to sortedVec " + lowestNode, true);
			sortedVec.add(lowestNode);
			sortNodeVec.remove(lowestNode);

			//
			// Simulate the removal of the edge by severing
			// the outEdge.
			//
			while(lowestNode.outEdges.size() > 0){

				SortNode targetNode = (SortNode) lowestNode.outEdges.elementAt(0);
				severEdge(lowestNode, targetNode);
			}
		}

		return sortedVec;
	}

	/**
	 *  Now that we have a sorted vector of SortNodes we have to convert back
	 *  to a Vector of InstallerPanelStores.
	 */
	private Vector sortNodeVecToPanelVec(Vector sortNodeVec) {

		Vector returnVec = new Vector();
		Enumeration e = sortNodeVec.elements();

		while(e.hasMoreElements()){
			SortNode sN = (SortNode) e.nextElement();
			Enumeration e2 = sN.panelVec.elements();
			while(e2.hasMoreElements()){
				returnVec.add(e2.nextElement());
			}
		}

		return returnVec;
	}

	//
	// Test bed code
	//

	public static void main(String argv[]) {

		int i;

		InstallerPanelSort ips = new InstallerPanelSort();

		int repeat = 1;
		// An optional first argument gives the number of test runs and must parse as an int.
		if(argv.length == 1){
			repeat = Integer.parseInt(argv[0]);
		}

		for(i = 0;i < repeat;i++){
			ips.test();
		}
	}

	private void test() {

		r = new Random();
		// Sends logging to the console and keeps registerError from reaching DistMan.
		testing = true;

		Vector resultsVec = new Vector();

		Vector test0Vec = new Vector();
		testSort("0: no panels at all", test0Vec, resultsVec);

		Vector test1Vec = addTestPanel(null, "A", 10);
		addTestPanel(test1Vec, "B", 20);
		addTestPanel(test1Vec, "C", 30);
		testSort("1: 3 panels with only rankBias", test1Vec, resultsVec);

		Vector test2Vec = addTestPanel(null, "A", 10);
		addTestPanel(test2Vec, "B", 20, "rb=C");
		addTestPanel(test2Vec, "C", 30);
		testSort("2: 3 panels with a rightBefore", test2Vec, resultsVec);

		Vector test3Vec = addTestPanel(null, "A", 10, "rb=B");
		addTestPanel(test3Vec, "B", 30, "rb=C");
		addTestPanel(test3Vec, "C", 20, "rb=A");
		testSort("3: 3 panels with a circular rightBefore/After", test3Vec, null);

		Vector test4Vec = addTestPanel(null, "A", 10, "rb=A,ra=A");
		addTestPanel(test4Vec, "B", 20, "rb=B,ra=B");
		addTestPanel(test4Vec, "C", 30, "ra=C,rb=C");
		testSort("4: 3 panels with rightBefore/After pointing to themselves", test4Vec, resultsVec);

		Vector test5Vec = addTestPanel(null, "A", 10, "rb=C");
		addTestPanel(test5Vec, "B", 20, "rb=C");
		addTestPanel(test5Vec, "C", 30);
		testSort("5: 3 panels with 2 panels with rightBefore pointing to the same panel", test5Vec, null);

		Vector test6Vec = addTestPanel(null, "A", 10, "rb=B,ra=B");
		addTestPanel(test6Vec, "B", 30, "rb=C,ra=A");
		addTestPanel(test6Vec, "C", 20, "rb=A,ra=B");
		testSort("6: 3 panels with completely ridiculous settings", test6Vec, null);

		Vector test7Vec = addTestPanel(null, "A", 10, "rb=X,ra=Y");
		addTestPanel(test7Vec, "B", 20, "rb=Z,ra=V");
		addTestPanel(test7Vec, "C", 30, "rb=M,ra=N");
		testSort("7: 3 panels with non-existant right before/after references", test7Vec, resultsVec);

		Vector test8Vec = addTestPanel(null, "C", 20, "b=A");
		addTestPanel(test8Vec, "B", 30, "b=A");
		addTestPanel(test8Vec, "A", 10);
		testSort("8: 3 panels two of which with before properties", test8Vec, resultsVec);

		Vector test9Vec = addTestPanel(null, "C", 20);
		addTestPanel(test9Vec, "B", 30);
		addTestPanel(test9Vec, "A", 10, "a=B,C");
		testSort("9: 3 panels, one of which after properties", test9Vec, resultsVec);

		Vector test10Vec = addTestPanel(null, "A", 10, "b=A,a=A");
		addTestPanel(test10Vec, "B", 20, "b=B,a=B");
		addTestPanel(test10Vec, "C", 30, "b=C,a=C");
		testSort("10: 3 panels, all point before/after to themselves", test10Vec, resultsVec, 3);

		Vector test11Vec = addTestPanel(null, "A", 10, "b=B");
		addTestPanel(test11Vec, "B", 20, "b=C");
		addTestPanel(test11Vec, "C", 30, "b=A");
		testSort("11: 3 panels, with a simple cycle", test11Vec, resultsVec, 1);

		Vector test12Vec = addTestPanel(null, "A", 10, "b=B,b=G,b=H");
		addTestPanel(test12Vec, "B", 20, "b=C");
		addTestPanel(test12Vec, "C", 20, "b=D");
		addTestPanel(test12Vec, "D", 20, "b=A");
		addTestPanel(test12Vec, "E", 20, "a=B");
		addTestPanel(test12Vec, "F", 20, "a=B");
		addTestPanel(test12Vec, "G", 20, "a=A");
		addTestPanel(test12Vec, "H", 20, "a=A");
		addTestPanel(test12Vec, "I", 20, "a=H");
		addTestPanel(test12Vec, "J", 20, "a=I,b=H");
		testSort("12: 11 panels with 2 cycles", test12Vec, resultsVec, 2);

		String panelString = "a=A,a=B,a=C,a=D,a=E,a=F,a=G,a=H,a=I,a=J," + "b=A,b=B,b=C,b=D,b=E,b=F,b=G,b=H,b=I,b=J";

		Vector test13Vec = addTestPanel(null, "A", 10, panelString + ",rb=I");
		addTestPanel(test13Vec, "B", 20, panelString + ",ra=F");
		addTestPanel(test13Vec, "C", 20, panelString);
		addTestPanel(test13Vec, "D", 20, panelString);
		addTestPanel(test13Vec, "E", 20, panelString);
		addTestPanel(test13Vec, "F", 20, panelString);
		addTestPanel(test13Vec, "G", 20, panelString);
		addTestPanel(test13Vec, "H", 20, panelString);
		addTestPanel(test13Vec, "I", 20, panelString);
		testSort("13: 10 panels with everything pointing to everything else", test13Vec, resultsVec, 28);

		Enumeration e = resultsVec.elements();
		while(e.hasMoreElements()){
			sortDebug((String) e.nextElement());
		}
	}

	private Vector addTestPanel(Vector existVec, String panelName, int rankBias) {
		return addTestPanel(existVec, panelName, (double) rankBias, (String) null);
	}

	private Vector addTestPanel(Vector existVec, String panelName, int rankBias, String ref) {
		return addTestPanel(existVec, panelName, (double) rankBias, ref);
	}

	private Vector addTestPanel(Vector existVec, String panelName, double rankBias, String ref) {

		if(existVec == null){
			existVec = new Vector();
		}

		InstallerPanelStore ips = new InstallerPanelStore();
		ips.className = panelName;
		ips.rankBias = rankBias;
		if(ref != null){

			sortDebug("REF FOR " + ips.className + " IS: " + ref);
			// ref is comma-separated tokens. b=X and a=X accumulate into beforeClass and
			// afterClass, while rb=X and ra=X set the single adjacent neighbour, with a later
			// token winning. Other tokens are ignored.
			String[] refs = ref.split(",");

			for(int i = 0;i < refs.length;i++){

				sortDebug("ADD " + refs[i] + " TO " + ips);
				if(refs[i].startsWith("b=")){
					if(ips.beforeClass == null){
						ips.beforeClass = refs[i].substring(2);
					}else{
						ips.beforeClass += "," + refs[i].substring(2);
					}
				}

				if(refs[i].startsWith("a=")){
					if(ips.afterClass == null){
						ips.afterClass = refs[i].substring(2);
					}else{
						ips.afterClass += "," + refs[i].substring(2);
					}
				}

				if(refs[i].startsWith("rb=")){
					ips.rightBeforeClass = refs[i].substring(3);
				}

				if(refs[i].startsWith("ra=")){
					ips.rightAfterClass = refs[i].substring(3);
				}
			}
		}

		existVec.add(ips);

		return existVec;
	}

	private void testSort(String testName, Vector panels, Vector resultsVec) {
		testSort(testName, panels, resultsVec, 0);
	}

	private void testSort(String testName, Vector panels, Vector resultsVec, int expectedNumCycles) {

		// Panels are given in the expected sorted order and shuffled before sorting. With
		// expectedNumCycles of 0 the test passes only if the result matches that order; otherwise
		// it passes when numCycles matches. A null resultsVec only prints the run.
		sortDebug("PANEL SORT TEST " + testName + " BEGIN (DEBUG OUTPUT)\n");

		Vector output = new Vector();
		output.add("PANEL SORT TEST " + testName + "\n");

		Vector indexVec = new Vector();
		Vector randomVec = new Vector();

		output.add("Panels in order:");

		for(int i = 0;i < panels.size();i++){
			output.add(i + ") " + (InstallerPanelStore) panels.elementAt(i));
			indexVec.add(Integer.valueOf(i));
		}

		// Draws a random remaining index each time, giving a random permutation of the input.
		while(indexVec.size() > 0){
			int randomIndex = r.nextInt(indexVec.size());
			Integer nextIndex = (Integer) indexVec.elementAt(randomIndex);
			randomVec.add(panels.elementAt(nextIndex.intValue()));
			indexVec.removeElementAt(randomIndex);
		}

		output.add("\nPanels randomized:");

		for(int i = 0;i < randomVec.size();i++){
			output.add(i + ") " + (InstallerPanelStore) randomVec.elementAt(i));
		}

		Vector sortedVec = sortPanels(randomVec);

		output.add("\nPanels sorted");

		for(int i = 0;i < sortedVec.size();i++){
			output.add(i + ") " + (InstallerPanelStore) sortedVec.elementAt(i));
		}

		Enumeration e = output.elements();
		while(e.hasMoreElements()){
			sortDebug((String) e.nextElement());
		}

		if(resultsVec != null){
			boolean failure = false;
			if(expectedNumCycles <= 0){
				int panelIndex = 0;
				Enumeration e2 = sortedVec.elements();
				while(e2.hasMoreElements()){

					InstallerPanelStore ips = (InstallerPanelStore) e2.nextElement();
					String class1 = ips.className;

					InstallerPanelStore ips2 = (InstallerPanelStore) panels.elementAt(panelIndex);
					String class2 = ips2.className;

					if(!class1.equals(class2)){
						failure = true;
						break;
					}
					panelIndex++;
				}
			}else if(numCycles != expectedNumCycles){
				failure = true;
			}
			if(failure){
				resultsVec.add(testName + " FAILED");
			}else{
				resultsVec.add(testName + " PASSED");
			}
		}

		if(numCycles > 0){
			sortDebug("PANEL SORT TEST " + testName + " detected " + numCycles + " cycle(s), expected " + expectedNumCycles + " cycles");
		}
		sortDebug("");
	}

	/**
	 *  Fuse the panel at panelIndex and the panels chained to it through
	 *  the rightBefore/rightAfter hashes into one SortNode, removing them
	 *  from panelVec. Panels that come right before are inserted at the
	 *  beginning of the node's Vector, panels that come right after at the
	 *  end.
	 */
	private void fuseSortNode(Vector nodeVec, Vector panelVec, int panelIndex, Hashtable beforeRefHash,
			Hashtable afterRefHash) {

		InstallerPanelStore currentIPS = (InstallerPanelStore) panelVec.elementAt(panelIndex);
		sortDebug("Fusing panel " + currentIPS);

		SortNode sN = new SortNode();
		sN.rankBias = currentIPS.rankBias;
		sN.panelVec.add(currentIPS);
		nodeVec.add(sN);

		// Removing the panel before searching means every lookup below only finds panels not yet
		// placed. So no panel can join two nodes, and a circular chain stops growing.
		panelVec.removeElementAt(panelIndex);

		boolean insertedNode = false;
		// Repeat until a pass adds nothing at either end. Every added panel leaves panelVec, so
		// there is at most one pass per remaining panel plus one.
		do{

			insertedNode = false;

			// Insert at end...
			currentIPS = (InstallerPanelStore) sN.panelVec.elementAt(sN.panelVec.size() - 1);

			// beforeRefHash maps a class to the panel right after it, so this extends the chain at
			// its tail. afterRefHash, below, gives the panel right before the current head.
			String beforeRefPanel = (String) beforeRefHash.get(currentIPS.className);
			if(beforeRefPanel != null){

				boolean foundIt = false;
				InstallerPanelStore refIPS = null;
				int refPanelIndex = 0;

				Enumeration e = panelVec.elements();
				while(e.hasMoreElements()){

					refIPS = (InstallerPanelStore) e.nextElement();
					if(refIPS.className.equals(beforeRefPanel)){
						foundIt = true;
						break;
					}

					refPanelIndex++;
				}

				if(foundIt){
					sortDebug("Inserting panel " + refIPS + " at end of SortNode " + sN);
					sN.panelVec.add(refIPS);
					// The block takes the smallest rankBias of its members, so a chain of A(10)
					// right before B(30) sorts as one node with bias 10.
					if(refIPS.rankBias < sN.rankBias){
						sN.rankBias = refIPS.rankBias;
					}
					panelVec.removeElementAt(refPanelIndex);
					insertedNode = true;
				}
			}

			// Insert at beginning...
			currentIPS = (InstallerPanelStore) sN.panelVec.elementAt(0);

			String afterRefPanel = (String) afterRefHash.get(currentIPS.className);
			if(afterRefPanel != null){

				boolean foundIt = false;
				InstallerPanelStore refIPS = null;
				int refPanelIndex = 0;

				Enumeration e = panelVec.elements();
				while(e.hasMoreElements()){

					refIPS = (InstallerPanelStore) e.nextElement();
					if(refIPS.className.equals(afterRefPanel)){
						foundIt = true;
						break;
					}

					refPanelIndex++;
				}

				if(foundIt){
					sortDebug("Inserting panel " + refIPS + " at position 0 in the SortNode " + sN);
					sN.panelVec.insertElementAt(refIPS, 0);
					if(refIPS.rankBias < sN.rankBias){
						sN.rankBias = refIPS.rankBias;
					}
					panelVec.removeElementAt(refPanelIndex);
					insertedNode = true;
				}
			}

		}while(insertedNode);
	}

	/**
	 *  Debug message, only shown when testing.
	 */
	private void sortDebug(String msg) {

		sortDebug(msg, false);
	}

	/**
	 *  Logging message. When testing it is printed to the console;
	 *  otherwise it goes to the client log only if "log" is true.
	 */
	private void sortDebug(String msg, boolean log) {

		if(testing){
			System.out.println(msg);
		}else if(log){
			ClientLog.println("IPS> " + msg);
		}
	}

	/**
	 * Checks one side of ips, its rightBefore target when before is true or its rightAfter target
	 * otherwise, against the current tables. Returns false and registers an error if the target is
	 * already bound to another panel, or if following the chain from the target leads back to ips.
	 * Returns true otherwise, including when that property is null.
	 */
	private boolean checkImmediateConflicts(InstallerPanelStore ips, boolean before, Hashtable beforeRefHash,
			Hashtable afterRefHash) {

		// We need to check:
		// - that the right{Before,After} target didn't already have an
		// entry.
		// - we need to walk the rightAfter or rightBefore target along
		// till we get back to ourselves or till there is no reference.

		sortDebug("checkImmediateConflicsts");

		Enumeration e = beforeRefHash.keys();
		while(e.hasMoreElements()){
			String key = (String) e.nextElement();

			sortDebug("CIC: B (" + key + ")=" + beforeRefHash.get(key));
		}

		Enumeration e2 = afterRefHash.keys();
		while(e2.hasMoreElements()){
			String key = (String) e2.nextElement();

			sortDebug("CIC: A (" + key + ")=" + afterRefHash.get(key));
		}

		StringBuffer errorBuf = null;
		String ipsTarget = null;
		String targetRef = null;

		if(before){

			// Fetching the .rightBeforeClass of the ips passed in.
			ipsTarget = ips.rightBeforeClass;

			sortDebug("check rightBefore target on " + ips.className + " which is " + ipsTarget);

			// We want to put ourself on the TARGET of our
			// rightBeforeClass
			// if we have one and see if we clobber an existing
			// rightAfterClass.
			if(ipsTarget != null){
				// afterRefHash gives the panel that must come right before the target; any panel
				// other than ips there is a conflict.
				targetRef = (String) afterRefHash.get(ipsTarget);
				sortDebug("target rightAfter points to " + targetRef);
			}

		}else{

			// Fetching the .rightAfterClass of the ips passed in.
			ipsTarget = ips.rightAfterClass;

			sortDebug("check rightAfter target on " + ips.className + " which is " + ipsTarget);

			// We want to put ourself on the TARGET of our
			// rightAfterClass
			// if we have one and see if we clobber an existing
			// rightBeforeClass.
			if(ipsTarget != null){
				// beforeRefHash gives the panel that must come right after the target.
				targetRef = (String) beforeRefHash.get(ipsTarget);
				sortDebug("target beforeAfter points to " + targetRef);
			}
		}

		//
		// Rule 0: Detect if there is an existing conflict in which the
		// panel we are planning to add is clobbering.
		//
		// Compare if ipsTarget was already in the Hashtable and it points
		// to something other than us.
		if((targetRef != null) && !targetRef.equals(ips.className)){

			errorBuf = new StringBuffer();
			errorBuf.append("Panel ").append(ips.className);

			if(before){
				errorBuf.append(" has a rightBefore property pointing to panel ");
			}else{
				errorBuf.append(" has a rightAfter property pointing to panel ");
			}

			errorBuf.append(ipsTarget);
			errorBuf.append(" but that panel already has a ");

			if(!before){
				errorBuf.append("rightBefore");
			}else{
				errorBuf.append("rightAfter");
			}

			errorBuf.append(" relationship with panel ");
			errorBuf.append(targetRef);
			errorBuf.append(", ignoring the property on panel " + ips.className);

			registerError(errorBuf, true);
			return false;
		}

		sortDebug("checking circular stuff on " + ips.className + ", before? " + before);

		// Now verify that we have no circular references by looking along
		// the right{Before}{After}
		// chain, if we are able to dereference back to our original class
		// then it means there
		// is a cycle and the property is rejected.
		String nextClass = ipsTarget;
		Vector classes = new Vector();
		// Walks successors for rightBefore and predecessors for rightAfter. Example: for A rb=B
		// with B=C and C=A already in the table, it walks B, C, A and rejects the link.
		while(nextClass != null){
			sortDebug("jump to " + nextClass);
			if(nextClass.equals(ips.className)){

				errorBuf = new StringBuffer();

				errorBuf.append("Panel ").append(ips.className);

				if(before){
					errorBuf.append(" has a rightBefore property pointing to panel ");
				}else{
					errorBuf.append(" has a rightAfter property pointing to panel ");
				}

				errorBuf.append(ipsTarget);
				errorBuf.append(" but by following ");

				if(before){
					errorBuf.append("rightAfter");
				}else{
					errorBuf.append("rightBefore");
				}

				errorBuf.append(" from panel ");

				errorBuf.append(ipsTarget);
				errorBuf.append(" to panel(s) ");

				int classesCount = 0;
				Enumeration e3 = classes.elements();
				while(e3.hasMoreElements()){
					if(classesCount != 0){
						errorBuf.append(",");
					}
					errorBuf.append(((String) e3.nextElement()));
					classesCount++;
				}

				errorBuf.append(" we hit the original panel, which means the order is cyclical. ");
				errorBuf.append("ignoring the ");

				if(before){
					errorBuf.append("rightBefore");
				}else{
					errorBuf.append("rightAfter");
				}

				errorBuf.append(" property.");

				registerError(errorBuf, true);
				return false;
			}

			if(before){
				nextClass = (String) beforeRefHash.get(nextClass);
			}else{
				nextClass = (String) afterRefHash.get(nextClass);
			}

			// classes records the panels passed after the target, only for the error message.
			if(nextClass != null){
				classes.add(nextClass);
			}

		}

		return true;
	}

	/**
	 * In test mode nothing reaches DistMan.installerAccess; the message is only printed.
	 */
	private void registerError(StringBuffer errorBuf, boolean error) {

		// Severity 0 for errors, 2 for information.
		InstallerError iE = new InstallerError("Installer", (error ? 0 : 2), errorBuf.toString());

		if(testing == false){
			DistMan.installerAccess.registerError(iE);
		}else{
			if(error){
				sortDebug("CONFLICT: " + errorBuf.toString());
			}else{
				sortDebug("INFORMATION: " + errorBuf.toString());
			}
		}
	}

	private void printEdges(Vector vec) {

		int inE = 0;
		int outE = 0;

		Enumeration e = vec.elements();
		while(e.hasMoreElements()){
			SortNode sN = (SortNode) e.nextElement();
			inE += sN.inEdges.size();
			outE += sN.outEdges.size();
		}

		sortDebug("IN: " + inE + " OUT: " + outE);
	}

	/**
	 * A block of one or more panels that must stay adjacent, in panelVec order. inEdges holds
	 * nodes that must come before this one and outEdges nodes that must come after; the two are
	 * kept in step. rankBias is the smallest of its panels'.
	 */
	private static class SortNode {

		public HashSet	classSet	= new HashSet();
		public Vector	panelVec	= new Vector();
		public double	rankBias;
		public Vector	inEdges		= new Vector();
		public Vector	outEdges	= new Vector();
		public boolean	inCycleMark	= false;
		public boolean	dfsMark		= false;

		public SortNode() {
		}

		/**
		 * Example: a block of A then B prints as "<0> A<1> B".
		 */
		public String toString() {

			StringBuffer sb = new StringBuffer();
			int count = 0;

			Enumeration e = panelVec.elements();
			while(e.hasMoreElements()){
				InstallerPanelStore ips = (InstallerPanelStore) e.nextElement();
				sb.append("<").append(Integer.toString(count));
				sb.append("> ");
				sb.append(ips.className);
				count++;
			}

			return sb.toString();
		}
	}

	/**
	 * Orders the less important node first: -1 when sn1 has the higher rankBias, or the same
	 * rankBias and fewer in-edges.
	 */
	private static class SortNodeComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			SortNode sn1 = (SortNode) o1;
			SortNode sn2 = (SortNode) o2;

			if(sn1.rankBias < sn2.rankBias){
				return 1;
			}else if(sn1.rankBias > sn2.rankBias){
				return -1;
			}else{
				int sn1EdgesCount = sn1.inEdges.size();
				int sn2EdgesCount = sn2.inEdges.size();
				if(sn1EdgesCount > sn2EdgesCount){
					return 1;
				}else if(sn1EdgesCount < sn2EdgesCount){
					return -1;
				}else{
					return 0;
				}
			}
		}
	}
}
