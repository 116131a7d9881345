/*
 * Tracks which namespace nodes refer to which others, and answers dependency queries over that
 * graph. Registered nodes are kept in one map from node to the references a subclass extracts from
 * them, guarded by a read-write lock: queries take the read lock, while registration and clearing
 * take the write lock. getUnResolved and getReferenced walk forward from a node through resolve.
 * getDependent and getDependentWithInvalidPaths walk backward through dependent. Results are built
 * as ReferenceData or DependentData trees that turn into nested IData. Subclasses supply every
 * lookup: mapping nodes to references, names, types, flags, invalid-path checks and rewriting
 * references.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.List;
import com.wm.util.synch.ReadWriteLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The graph logic and locking here are final, and all lookups are abstract. _instance is never
 * assigned in this class, so current() returns whatever a subclass or same-package code stores
 * there, or null.
 */
public abstract class DependencyManager {
    protected static DependencyManager _instance;
    /**
     * Keys are registered node objects and values are their NSReference arrays. A value is never
     * null because register refuses a null array, though it can be empty.
     */
    private java.util.Map<Object, Object> nodes = new HashMap<>();
    /**
     * Every read and write of nodes goes through this lock, except the per-node rewriting in
     * changeReference, which runs after the lock is released.
     */
    private ReadWriteLock lock = new ReadWriteLock();
    /**
     * When false, register and unregister do nothing and return false, but the query methods still
     * run against whatever the map holds.
     */
    private boolean enabled = true;

    /**
     * filter maps a node to the object to use, or to null to skip it. securityFilter is consulted
     * only by search, before filter.
     */
    public interface Filter {
        Object filter(Object obj);

        Object securityFilter(Object obj);
    }

    protected DependencyManager() {
    }

    public static DependencyManager current() {
        return _instance;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            try {
                // The map is cleared under the write lock, so a concurrent query never sees it
                // half emptied.
                this.lock.getForWrite();
                this.nodes.clear();
            } finally {
                this.lock.release();
            }
        }
    }

    public final boolean register(Object node) {
        if (!this.enabled || node == null) {
            return false;
        }
        // A null result means the subclass does not track this node, and it is not stored. An
        // empty array is stored and later counts as a resolved leaf.
        NSReference[] refs = getReferenceInfo(node);
        if (refs == null) {
            return false;
        }
        // Interfaces are rejected only after getReferenceInfo has been called on them.
        if (node instanceof NSInterface) {
            return false;
        }
        try {
            this.lock.getForWrite();
            // Registering the same key again replaces its earlier reference array.
            this.nodes.put(node, refs);
            return true;
        } finally {
            this.lock.release();
        }
    }

    /**
     * Returns true whenever enabled and node is non-null, even if the node was not registered.
     */
    public final boolean unregister(Object node) {
        if (!this.enabled || node == null) {
            return false;
        }
        try {
            this.lock.getForWrite();
            this.nodes.remove(node);
            return true;
        } finally {
            this.lock.release();
        }
    }

    /**
     * Unlike register, this check ignores the enabled flag.
     */
    public final boolean hasNode(Object node) {
        try {
            this.lock.getForRead();
            return this.nodes.containsKey(node);
        } finally {
            this.lock.release();
        }
    }

    /**
     * Its result becomes the stored value in nodes. null means the node is not tracked, and an
     * empty array means the node refers to nothing.
     */
    protected abstract NSReference[] getReferenceInfo(Object obj);

    /**
     * Maps a reference to its node object. null makes resolve report the reference as unresolved,
     * and makes getInvalidPaths treat its path as invalid.
     */
    protected abstract Object getNode(Object obj);

    /**
     * Maps a node to its reference. getUnResolved and getReferenced cast the result to NSName, and
     * the string form is used as the node's ref in DependentData.
     */
    protected abstract Object getReference(Object obj);

    protected abstract String getName(Object obj);

    protected abstract NSType getType(Object obj);

    protected abstract boolean isPublishable(String name, NSType type);

    protected abstract boolean isXmlRecord(String name, NSType type);

    protected abstract boolean isNotification(String name, NSType type);

    /**
     * Public and not called anywhere in this class.
     */
    public abstract Object[] getPathNodes(Object obj, String path);

    public final IData getUnResolved(Object node, Filter filter) {
        try {
            this.lock.getForRead();
            // The root reference carries a null path, so the root entry has no path of its own.
            NSReference refInfo = new NSReference((NSName) getReference(node), null);
            List parent = new List();
            List stack = new List();
            resolve(refInfo, parent, false, filter, stack);
            // a fully resolved node adds nothing to the list
            if (parent.isEmpty()) {
                return null;
            }
            // Each resolve call adds at most one entry to the list it is given, so index 0 is the
            // root's entry.
            ReferenceData result = (ReferenceData) parent.elementAt(0);
            // An unregistered root produces an entry with no children, and that case is also
            // reported as null.
            if (!result.hasReferences()) {
                return null;
            }
            return result.getIData();
        } finally {
            this.lock.release();
        }
    }

    public final IData getReferenced(Object node, Filter filter) {
        try {
            this.lock.getForRead();
            NSReference refInfo = new NSReference((NSName) getReference(node), null);
            List parent = new List();
            List stack = new List();
            resolve(refInfo, parent, true, filter, stack);
            // With reportAll true, resolve always adds exactly one entry, so index 0 always exists
            // here.
            ReferenceData result = (ReferenceData) parent.elementAt(0);
            // A root that is unregistered or has an empty reference array has no children, so the
            // result is null.
            if (!result.hasReferences()) {
                return null;
            }
            return result.getIData();
        } finally {
            this.lock.release();
        }
    }

    public final IData getDependent(Object node, Filter filter) {
        return getDependent(node, filter, null);
    }

    /**
     * excluded entries are matched by identity against the node after filtering, and a matching
     * node is skipped entirely.
     */
    public final IData getDependent(Object node, Filter filter, Object[] excluded) {
        if (node == null) {
            return null;
        }
        try {
            this.lock.getForRead();
            List parent = new List();
            List stack = new List();
            // The root is placed on the stack first, so a chain of dependents that leads back to
            // it is listed but not expanded again.
            stack.addElement(node);
            boolean find = dependent(node, parent, filter, stack, excluded);
            if (!find) {
                return null;
            }
            Object ref = getReference(node);
            String name = getName(ref);
            NSType type = getType(ref);
            // The root entry has null paths because it is the target, not a referrer.
            DependentData result = new DependentData(ref.toString(), name, type, null, isPublishable(name, type), isNotification(name, type), isXmlRecord(name, type));
            result.setReferencedBy(parent);
            return result.getIData();
        } finally {
            this.lock.release();
        }
    }

    public final IData getDependentWithInvalidPaths(Object node, Filter filter) {
        try {
            this.lock.getForRead();
            List parent = new List();
            List stack = new List();
            stack.addElement(node);
            boolean find = dependent(node, parent, filter, stack, null);
            if (!find) {
                return null;
            }
            Object ref = getReference(node);
            String name = getName(ref);
            NSType type = getType(ref);
            DependentData result = new DependentData(ref.toString(), name, type, null, isPublishable(name, type), isNotification(name, type), isXmlRecord(name, type));
            result.setReferencedBy(parent);
            // result.refs was just filled from parent, and find being true guarantees it is
            // non-null. Only direct dependents are checked here, and their nested referencedBy
            // entries are left unchanged.
            for (int i = 0; i < result.refs.length; i++) {
                DependentData data = result.refs[i];
                // The subclass receives the dependent's name, the paths through which it refers to
                // node, and node as the record.
                data.invalid = getInvalidPaths(data.ref.toString(), data.paths, node);
                if (data.invalid == null) {
                    // Removing from parent is harmless during this loop because the loop walks the
                    // array copy made by setReferencedBy.
                    parent.removeElement(data);
                } else {
                    // Keeps only the paths with a non-null invalid entry. For example, paths
                    // [a,b,c] with invalid [null,x,null] gives num 1, then paths [b] and invalid
                    // [x].
                    int num = 0;
                    for (int j = 0; j < data.invalid.length; j++) {
                        if (data.invalid[j] != null) {
                            num++;
                        }
                    }
                    String[] paths = new String[num];
                    String[] invalid = new String[num];
                    num = 0;
                    for (int j = 0; j < data.invalid.length; j++) {
                        if (data.invalid[j] != null) {
                            paths[num] = data.paths[j];
                            invalid[num] = data.invalid[j];
                            num++;
                        }
                    }
                    data.paths = paths;
                    data.invalid = invalid;
                }
            }
            // If every direct dependent had only valid paths, there is nothing to report.
            if (parent.isEmpty()) {
                return null;
            }
            // Rebuilds result.refs from the trimmed list so that removed dependents disappear from
            // the output.
            result.setReferencedBy(parent);
            return result.getIData();
        } finally {
            this.lock.release();
        }
    }

    /**
     * Looks only at the node's own direct references, and the node must be registered, otherwise
     * the result is null.
     */
    public IData getInvalidPaths(Object node) {
        try {
            this.lock.getForRead();
            NSReference[] refs = (NSReference[]) this.nodes.get(node);
            if (refs == null) {
                return null;
            }
            List invalids = new List();
            Object ref = getReference(node);
            String nsname = ref.toString();
            for (int i = 0; i < refs.length; i++) {
                Object record = getNode(refs[i].getReference());
                // Each reference is checked alone with a one-element path array, so only
                // invalid[0] is read later.
                String[] paths = new String[1];
                paths[0] = refs[i].getPath();
                String[] invalid = null;
                // A reference whose target node cannot be found makes its whole path invalid,
                // without asking the subclass.
                if (record == null) {
                    invalid = new String[1];
                    invalid[0] = refs[i].getPath();
                } else {
                    invalid = getInvalidPaths(nsname, paths, record);
                }
                if (invalid != null) {
                    String name = getName(refs[i].getReference());
                    NSType type = getType(refs[i].getReference());
                    Object aNode = getNode(refs[i].getReference());
                    boolean isPublishable = isPublishable(name, type);
                    boolean isNotification = isNotification(name, type);
                    boolean isXmlRecord = isXmlRecord(name, type);
                    String resolved = "unresolved";
                    // Marked resolved when the target node is itself registered.
                    if (aNode != null && this.nodes.get(aNode) != null) {
                        resolved = "resolved";
                    }
                    ReferenceData refData = new ReferenceData(name, type, paths[0], resolved, isPublishable, isNotification, false, isXmlRecord);
                    refData.invalid = invalid[0];
                    invalids.addElement(refData);
                }
            }
            if (invalids.isEmpty()) {
                return null;
            }
            String name2 = getName(ref);
            NSType type2 = getType(ref);
            // Starts with status resolved, but setReference replaces it with reference because
            // invalids is non-empty here.
            ReferenceData result = new ReferenceData(name2, type2, null, "resolved", isPublishable(name2, type2), isNotification(name2, type2), false, isXmlRecord(name2, type2));
            result.setReference(invalids);
            return result.getIData();
        } finally {
            this.lock.release();
        }
    }

    /**
     * Returns null when nothing is invalid. Otherwise the array lines up with paths, and a
     * non-null entry marks that path as invalid.
     */
    protected abstract String[] getInvalidPaths(String nsname, String[] paths, Object record);

    public final void changeReference(Object oldRef, Object newRef, Filter filter, boolean excludeDSP) throws Exception {
        Object[] keys = null;
        Object[] values = null;
        try {
            // Copies keys and values under the read lock, then releases it. The rewriting loop
            // below works on this fixed snapshot and runs without the lock held.
            this.lock.getForRead();
            keys = new Object[this.nodes.size()];
            values = new Object[this.nodes.size()];
            int i = 0;
            for (java.util.Map.Entry<Object, Object> entry : this.nodes.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                i++;
            }
        } finally {
            this.lock.release();
        }
        for (int i = 0; i < keys.length; i++) {
            Object node = keys[i];
            if (filter != null) {
                // The filter may swap in a different node or return null to skip it. The reference
                // array used is still the one stored for the original key.
                node = filter.filter(node);
            }
            if (node != null) {
                NSReference[] refs = (NSReference[]) values[i];
                if (refs != null && refs.length > 0) {
                    changeReference(node, refs, oldRef, newRef, excludeDSP);
                }
            }
        }
    }

    public final void changeReference(Object oldRef, Object newRef, Filter filter) throws Exception {
        changeReference(oldRef, newRef, filter, false);
    }

    /**
     * Only the overload with excludeDSP is called from this class.
     */
    protected abstract void changeReference(Object node, NSReference[] refs, Object oldRef, Object newRef) throws Exception;

    protected abstract void changeReference(Object node, NSReference[] refs, Object oldRef, Object newRef, boolean excludeDSP) throws Exception;

    public final String[] search(Filter filter) {
        try {
            this.lock.getForRead();
            java.util.List<String> list = new ArrayList<>();
            for (Object node : this.nodes.keySet()) {
                if (filter != null) {
                    // A node reaches filter only if securityFilter lets it through, and both must
                    // return non-null for its name to be listed.
                    node = filter.securityFilter(node);
                    if (node != null) {
                        node = filter.filter(node);
                    }
                }
                if (node != null) {
                    list.add(getName(getReference(node)));
                }
            }
            // An empty match gives null rather than an empty array.
            if (list.isEmpty()) {
                return null;
            }
            return list.toArray(new String[list.size()]);
        } finally {
            this.lock.release();
        }
    }

    /**
     * Returns true when the whole subtree under refInfo resolves. It adds at most one
     * ReferenceData to parent: always one when reportAll is true, and otherwise one only for an
     * unresolved leaf or a subtree that contains one.
     */
    private final boolean resolve(NSReference refInfo, List parent, boolean reportAll, Filter filter, List stack) {
        NSReference[] refs = null;
        Object node = getNode(refInfo.getReference());
        if (node != null && filter != null) {
            node = filter.filter(node);
        }
        if (node != null) {
            refs = (NSReference[]) this.nodes.get(node);
        }
        // Either the target is not registered or the filter dropped it. It becomes an unresolved
        // leaf and makes every ancestor report false.
        if (refs == null) {
            String name = getName(refInfo.getReference());
            NSType type = getType(refInfo.getReference());
            boolean isPublishable = isPublishable(name, type);
            boolean isNotification = isNotification(name, type);
            boolean isXmlRecord = isXmlRecord(name, type);
            boolean isFlowServiceDisabled = isFlowServiceDisabled(refInfo, stack);
            String path = refInfo.getPath();
            String status = "unresolved";
            parent.addElement(new ReferenceData(name, type, path, status, isPublishable, isNotification, isFlowServiceDisabled, isXmlRecord));
            return false;
        } else if (refs.length == 0) {
            if (!reportAll) {
                return true;
            }
            String name2 = getName(refInfo.getReference());
            NSType type2 = getType(refInfo.getReference());
            boolean isPublishable2 = isPublishable(name2, type2);
            boolean isNotification2 = isNotification(name2, type2);
            boolean isXmlRecord2 = isXmlRecord(name2, type2);
            boolean isFlowServiceDisabled2 = isFlowServiceDisabled(refInfo, stack);
            String path2 = refInfo.getPath();
            String status2 = "resolved";
            parent.addElement(new ReferenceData(name2, type2, path2, status2, isPublishable2, isNotification2, isFlowServiceDisabled2, isXmlRecord2));
            return true;
        } else {
            boolean resolved = true;
            // The stack is never popped, so a node with references that was already expanded
            // anywhere earlier in the walk is reported as recursive and not expanded again. For
            // example, with A to B, A to C, B to D and C to D, D is expanded under B and marked
            // recursive under C. A recursive entry counts as resolved.
            boolean isRecursive = stack.contains(node);
            String name3 = getName(refInfo.getReference());
            NSType type3 = getType(refInfo.getReference());
            boolean isPublishable3 = isPublishable(name3, type3);
            boolean isNotification3 = isNotification(name3, type3);
            boolean isXmlRecord3 = isXmlRecord(name3, type3);
            boolean isFlowServiceDisabled3 = isFlowServiceDisabled(refInfo, stack);
            String path3 = refInfo.getPath();
            String status3 = isRecursive ? ReferenceData.STATUS_RECURSIVE : "reference";
            ReferenceData item = new ReferenceData(name3, type3, path3, status3, isPublishable3, isNotification3, isFlowServiceDisabled3, isXmlRecord3);
            if (isRecursive) {
                parent.addElement(item);
            } else {
                stack.addElement(node);
                List newParent = new List();
                for (int i = 0; i < refs.length; i++) {
                    boolean find = resolve(refs[i], newParent, reportAll, filter, stack);
                    if (!find) {
                        resolved = false;
                    }
                }
                // When reportAll is false, fully resolved subtrees are dropped, so only branches
                // leading to an unresolved leaf remain in the result.
                if (!resolved || reportAll) {
                    item.setReference(newParent);
                    parent.addElement(item);
                }
            }
            return resolved;
        }
    }

    /**
     * Receives the traversal stack of nodes already entered above this reference.
     */
    protected abstract boolean isFlowServiceDisabled(NSReference reference, List stack);

    /**
     * Each call scans every registered node for ones whose references point at dependent, compared
     * by identity. Each match adds one DependentData to parent, and the call returns true if any
     * match was found.
     */
    private final boolean dependent(Object dependent, List parent, Filter filter, List stack, Object[] excluded) {
        Object node;
        boolean find = false;
        for (Object node2 : this.nodes.keySet()) {
            if (filter != null) {
                node = filter.filter(node2);
            } else {
                node = node2;
            }
            if (excluded != null) {
                int i = 0;
                while (true) {
                    if (i >= excluded.length) {
                        break;
                    } else if (node == excluded[i]) {
                        node = null;
                        break;
                    } else {
                        i++;
                    }
                }
            }
            if (node != null) {
                NSReference[] refs = (NSReference[]) this.nodes.get(node);
                List paths = new List();
                for (int i = 0; i < refs.length; i++) {
                    // Identity comparison, so the subclass's getNode must return the same object
                    // that was registered.
                    if (dependent == getNode(refs[i].getReference())) {
                        paths.addElement(refs[i].getPath());
                    }
                }
                if (!paths.isEmpty()) {
                    String[] o = new String[paths.size()];
                    paths.copyInto(o);
                    Object ref = getReference(node);
                    String name = getName(ref);
                    NSType type = getType(ref);
                    DependentData item = new DependentData(ref.toString(), name, type, o, isPublishable(name, type), isNotification(name, type), isXmlRecord(name, type));
                    parent.addElement(item);
                    // The stack is never popped: a node already visited anywhere is still listed,
                    // but its own dependents are not searched again.
                    if (!stack.contains(node)) {
                        stack.addElement(node);
                        List newParent = new List();
                        boolean find2 = dependent(node, newParent, filter, stack, excluded);
                        if (find2) {
                            item.setReferencedBy(newParent);
                        }
                    }
                    if (!find) {
                        find = true;
                    }
                }
            }
        }
        return find;
    }

    /**
     * Reverse-direction result node. It holds the paths through which this node refers to its
     * parent entry, the optional invalid paths, and the nodes that in turn refer to it.
     */
    private static class DependentData {
        public static final String REF_NAME = "name";
        public static final String REF_TYPE = "type";
        public static final String REF_PATHS = "paths";
        public static final String REF_INVALID = "invalidPaths";
        public static final String REF_REFERENCEDBY = "referencedBy";
        public static final String REF_ISPUBLISHABLE = "isPub";
        public static final String REF_ISNOTIFICATION = "isNotification";
        public static final String REF_ISXMLRECORD = "isXmlRecord";
        public static final String STATUS_DEPENDENT = "referencedBy";
        String ref;
        String name;
        NSType type;
        boolean isPublishable;
        boolean isNotification;
        boolean isXmlRecord;
        String[] paths;
        String[] invalid;
        DependentData[] refs;

        public DependentData(String ref, String name, NSType type, String[] paths, boolean isPublishable, boolean isNotification, boolean isXmlRecord) {
            this.ref = ref;
            this.name = name;
            this.type = type;
            this.paths = paths;
            this.isPublishable = isPublishable;
            this.isNotification = isNotification;
            this.isXmlRecord = isXmlRecord;
        }

        /**
         * An empty list leaves refs null, which getIData reads as having no referrers.
         */
        public void setReferencedBy(List list) {
            if (!list.isEmpty()) {
                this.refs = new DependentData[list.size()];
                list.copyInto(this.refs);
            }
        }

        /**
         * The nested referencedBy array lists children with no referrers of their own first, then
         * children that have referrers, keeping their original order inside each group. The type
         * key holds the NSType object itself, and paths is null for the root.
         */
        public IData getIData() {
            IData data = IDataFactory.create();
            IDataCursor c = data.getCursor();
            c.first();
            c.insertAfter("name", this.name);
            c.insertAfter("type", this.type);
            c.insertAfter("paths", this.paths);
            c.insertAfter("isPub", String.valueOf(this.isPublishable));
            c.insertAfter("isNotification", String.valueOf(this.isNotification));
            c.insertAfter("isXmlRecord", String.valueOf(this.isXmlRecord));
            if (this.invalid != null) {
                c.insertAfter("invalidPaths", this.invalid);
            }
            if (this.refs != null) {
                int num_res = 0;
                int num_ref = 0;
                for (int i = 0; i < this.refs.length; i++) {
                    DependentData ref = this.refs[i];
                    if (ref.refs == null) {
                        num_res++;
                    } else {
                        num_ref++;
                    }
                }
                DependentData[] res = new DependentData[num_res];
                DependentData[] reference = new DependentData[num_ref];
                num_res = 0;
                num_ref = 0;
                for (int i = 0; i < this.refs.length; i++) {
                    DependentData ref = this.refs[i];
                    if (ref.refs == null) {
                        res[num_res] = ref;
                        num_res++;
                    } else {
                        reference[num_ref] = ref;
                        num_ref++;
                    }
                }
                IData[] o = new IData[num_res + num_ref];
                int kk = 0;
                if (num_res > 0) {
                    for (int i = 0; i < res.length; i++) {
                        o[kk] = res[i].getIData();
                        kk++;
                    }
                }
                if (num_ref > 0) {
                    for (int i = 0; i < reference.length; i++) {
                        o[kk] = reference[i].getIData();
                        kk++;
                    }
                }
                c.insertAfter("referencedBy", o);
            }
            c.destroy();
            return data;
        }
    }

    /**
     * Forward-direction result node. status is unresolved, resolved, reference or recursive. refs
     * are the children, and paths and invalids are filled by sortPaths when it merges duplicate
     * children.
     */
    private static class ReferenceData {
        public static final String REF_NAME = "name";
        public static final String REF_TYPE = "type";
        public static final String REF_PATH = "path";
        public static final String REF_STATUS = "status";
        public static final String REF_REFERENCE = "reference";
        public static final String REF_INVALID = "invalidPath";
        public static final String REF_ISPUBLISHABLE = "isPub";
        public static final String REF_ISXMLRECORD = "isXmlRecord";
        public static final String REF_ISNOTIFICATION = "isNotification";
        public static final String REF_ISFLOWSERVICEDISABLED = "isFlowServiceDisabled";
        public static final String STATUS_UNRESOLVED = "unresolved";
        public static final String STATUS_RESOLVED = "resolved";
        public static final String STATUS_REFERENCE = "reference";
        public static final String STATUS_RECURSIVE = "recursive";
        String name;
        NSType type;
        String path;
        String invalid;
        boolean isPublishable;
        boolean isNotification;
        boolean isXmlRecord;
        boolean isFlowServiceDisabled;
        String status;
        ReferenceData[] refs;
        String[] paths;
        String[] invalids;

        public ReferenceData(String name, NSType type, String path, String status, boolean isPublishable, boolean isNotification, boolean isFlowServiceDisabled, boolean isXmlRecord) {
            this.name = name;
            this.type = type;
            this.path = path;
            this.status = status;
            this.isPublishable = isPublishable;
            this.isNotification = isNotification;
            this.isXmlRecord = isXmlRecord;
            this.isFlowServiceDisabled = isFlowServiceDisabled;
        }

        /**
         * Having children always forces status to reference, overriding whatever the constructor
         * was given. An empty list changes nothing.
         */
        public void setReference(List list) {
            if (!list.isEmpty()) {
                this.refs = new ReferenceData[list.size()];
                list.copyInto(this.refs);
                this.status = "reference";
            }
        }

        /**
         * sortPaths runs first and edits this object and its refs array in place. The path key
         * then carries the paths array, not the single path.
         */
        public IData getIData() {
            ReferenceData[] sortedRefs = sortPaths();
            IData data = IDataFactory.create();
            IDataCursor c = data.getCursor();
            c.first();
            c.insertAfter("name", this.name);
            c.insertAfter("type", this.type);
            c.insertAfter("path", this.paths);
            c.insertAfter("isPub", String.valueOf(this.isPublishable));
            c.insertAfter("isNotification", String.valueOf(this.isNotification));
            c.insertAfter("isFlowServiceDisabled", String.valueOf(this.isFlowServiceDisabled));
            c.insertAfter("isXmlRecord", String.valueOf(this.isXmlRecord));
            if (this.invalids != null) {
                c.insertAfter("invalidPath", this.invalids);
            }
            c.insertAfter("status", this.status);
            if (sortedRefs != null) {
                c.insertAfter("reference", sortStatus(sortedRefs));
            }
            c.destroy();
            return data;
        }

        /**
         * Merges children that isSameAs treats as equal into the first such child, collecting
         * their paths in order. For example, children A at p1, B at p2 and A at p3 become A with
         * paths [p1,p3] and B with paths [p2]. The first occurrence's status and children are
         * kept.
         */
        private ReferenceData[] sortPaths() {
            if (this.paths == null) {
                this.paths = new String[1];
                this.paths[0] = this.path;
            }
            if (this.invalids == null && this.invalid != null) {
                this.invalids = new String[1];
                this.invalids[0] = this.invalid;
            }
            if (this.refs == null) {
                return null;
            }
            int num = 0;
            for (int i = 0; i < this.refs.length; i++) {
                ReferenceData refi = this.refs[i];
                if (refi != null) {
                    List pathList = new List();
                    // An invalid list is started only if the first child of a group has an invalid
                    // path. After that, later duplicates add their invalid value even when it is
                    // null.
                    List invalidList = refi.invalid == null ? null : new List();
                    pathList.addElement(refi.path);
                    if (invalidList != null) {
                        invalidList.addElement(refi.invalid);
                    }
                    num++;
                    for (int j = i + 1; j < this.refs.length; j++) {
                        ReferenceData refj = this.refs[j];
                        if (refj != null && refi.isSameAs(refj)) {
                            pathList.addElement(refj.path);
                            if (invalidList != null) {
                                invalidList.addElement(refj.invalid);
                            }
                            // Merged duplicates are nulled in this.refs, so the later outer
                            // iterations skip them and the compaction below leaves them out.
                            this.refs[j] = null;
                        }
                    }
                    refi.paths = new String[pathList.size()];
                    pathList.copyInto(refi.paths);
                    if (invalidList != null) {
                        refi.invalids = new String[invalidList.size()];
                        invalidList.copyInto(refi.invalids);
                    }
                }
            }
            ReferenceData[] sortedRefs = new ReferenceData[num];
            int num2 = 0;
            for (int i = 0; i < this.refs.length; i++) {
                if (this.refs[i] != null) {
                    sortedRefs[num2++] = this.refs[i];
                }
            }
            return sortedRefs;
        }

        /**
         * Orders children as unresolved first, then resolved, then all other statuses such as
         * reference and recursive, and converts each child recursively.
         */
        private IData[] sortStatus(ReferenceData[] sortedRefs) {
            if (sortedRefs == null) {
                return null;
            }
            int num_unres = 0;
            int num_res = 0;
            int num_ref = 0;
            for (int i = 0; i < sortedRefs.length; i++) {
                ReferenceData ref = sortedRefs[i];
                if ("resolved".equals(ref.status)) {
                    num_res++;
                } else if ("unresolved".equals(ref.status)) {
                    num_unres++;
                } else {
                    num_ref++;
                }
            }
            ReferenceData[] unres = new ReferenceData[num_unres];
            ReferenceData[] res = new ReferenceData[num_res];
            ReferenceData[] reference = new ReferenceData[num_ref];
            int num_res2 = 0;
            int num_unres2 = 0;
            int num_ref2 = 0;
            for (int i = 0; i < sortedRefs.length; i++) {
                ReferenceData ref = sortedRefs[i];
                if ("resolved".equals(ref.status)) {
                    res[num_res2++] = ref;
                } else if ("unresolved".equals(ref.status)) {
                    unres[num_unres2++] = ref;
                } else {
                    reference[num_ref2++] = ref;
                }
            }
            IData[] o = new IData[num_res2 + num_unres2 + num_ref2];
            int kk = 0;
            if (num_unres2 > 0) {
                for (int i = 0; i < unres.length; i++) {
                    o[kk] = unres[i].getIData();
                    kk++;
                }
            }
            if (num_res2 > 0) {
                for (int i = 0; i < res.length; i++) {
                    o[kk] = res[i].getIData();
                    kk++;
                }
            }
            if (num_ref2 > 0) {
                for (int i = 0; i < reference.length; i++) {
                    o[kk] = reference[i].getIData();
                    kk++;
                }
            }
            return o;
        }

        /**
         * refs is set only through setReference with a non-empty list, so this means the entry has
         * at least one child.
         */
        boolean hasReferences() {
            return this.refs != null;
        }

        /**
         * Only the name and the disabled flag are compared. Type, status and path are ignored, so
         * entries that differ only in path merge into one.
         */
        boolean isSameAs(ReferenceData refData) {
            boolean retval = false;
            if (refData != null && this.name.equals(refData.name) && this.isFlowServiceDisabled == refData.isFlowServiceDisabled) {
                retval = true;
            }
            return retval;
        }
    }
}
