/*
 * Contract for a single fix in the tree: its id, version, state and message, plus links to other
 * entries grouped by RelationType, such as mutual exclusion.
 */
package com.zallador.installer.fixes.tree.nodes;

import com.zallador.installer.fixes.FixUnitState;
import com.zallador.installer.fixes.Version;

import java.util.Collection;
import java.util.Map;

public interface IFixEntryNode extends IFixNode {
    String getFixId();

    Version getFixVersion();

    FixUnitState getFixState();

    String getMessage();

    boolean getProvisionResult();

    Collection<IFixEntryNode> getRelatedNodes(RelationType relationType);

    enum RelationType {
        MUTUAL_EXCLUSION, DEPENDENCIES, DEPENDENT
    };

    Map<RelationType, Collection<IFixEntryNode>> getRelatedNodes();

    boolean isOverinstall();
    
    boolean isAvailable();
}
