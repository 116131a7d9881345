package com.wm.lang.schema.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CodableHashtable is a subclass of java.util.Hashtable offering ValuesCodable
 * methods for full serialization. <br>
 * The purpose of this class is to simplify the data recovery (and
 * serialization) for those Hashtables holding a reference to objects supporting
 * the ValuesCodable interface, hence providing the same setValues and
 * getValues() methods. <br>
 * The entries are stored as a Vector, and retrieved using addTo(Hashtable)in
 * the Entry interface.
 * 
 * <p>
 * <b><code>Hashtable</code> and <code>Values</code></b>
 * <p>
 * The Values class offers many convenient methods to handle generic and typed
 * fields; fortunately, the Hashtable methods (<code>put()</code> and
 * <code>get()</code>) accept anything except the <code>null</code> value as a
 * key/value pair. Therefore, no need to use Values as a Container within a
 * Table (e.g.:
 * <code>
 * table.get("foo");
 * table.get("bar");
 * </code> rather than <code>
 * table.get("foo",type1);
 * table.get("bar",type1); </code> )
 * </p>
 * <p>
 * No special method support is therefore provided.
 * </p>
 * <p>
 * <b>Serialization constraints</b>
 * </p>
 * <p>
 * Restored objects are only put back into the table if they implement Entry;
 * their addTo method is expected to provide the logic to store them.
 * </p>
 * <p>
 * All stored objects are expected to have a public, void constructor.
 * </p>
 * <p>
 * The stored objects are NOT allowed to point themselves to the instance
 * encapsulating this object (i.e.: the one being serialized). Therefore, no
 * circular reference.
 * </p>
 * 
 * <p>
 * The order of the entries is not guaranteed; however, if the entries are not
 * selected while the Hashtable suffers a structural change (e.g.: new entry, or
 * deletion, or so...), the previous order can be assumed to be consistent. As a
 * result, the instances of this class can be assumed to be consistent (e.g.:
 * human-readability), providing that the code insuring the consistency of the
 * Hashtable itself is properly implemented.
 * </p>
 * 
 * 
 **/

public class CodableHashtable extends Hashtable implements ValuesCodable, Showable, IDataPortable {

    /**
     * Constructor
     */
    public CodableHashtable() {
        super();
    }

    /**
     * Constructor
     */
    public CodableHashtable(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Constructor
     */
    public CodableHashtable(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * Constructor
     */
    public CodableHashtable(IData codable) {
        // A null argument gives an empty table, because setFromData would call getCursor on it.
        this();
        if (codable != null)
            setFromData(codable);
    }

    /**
     * Table keys are not written, only the values plus each value's class name. Elements that are
     * not ValuesCodable are silently left out, so they do not survive a round trip.
     */
    public Values getValues() {
        Vector v = new Vector();
        Enumeration it = this.elements();
        while (it.hasMoreElements()) {
            Object o = it.nextElement();
            if (o instanceof ValuesCodable) {
                Values item = ((ValuesCodable) o).getValues();
                item.put(KEY_JAVA_CLASS, o.getClass().getName());
                v.addElement(item);
            }
        }
        // This literal is the same string as KEY_TABLE, which is what setValues reads back.
        Object[][] fields = { { "table", v } };
        return new Values(fields);
    }

    public void setValues(Values values) {
        // The table is cleared first, so a missing or non-Vector "table" field leaves it empty
        // rather than keeping old entries.
        this.clear();
        Object o = values.get(KEY_TABLE);
        if (o == null)
            return;
        if (o instanceof Vector) {
            Vector v = (Vector) o;
            int ss = v.size();
            for (int i = 0; i < ss; i++) {
                Object oo = v.elementAt(i);
                if (oo == null)
                    continue;
                if (!(oo instanceof Values))
                    continue;
                Values vv = (Values) oo;
                String cn = vv.getString(KEY_JAVA_CLASS);
                if (cn == null)
                    continue;
                // Each entry needs a public no-argument constructor. Any exception, such as an
                // unknown class, drops only that entry, and the loop goes on.
                try {
                    Class cls = Class.forName(cn);
                    Object newOne = cls.newInstance();
                    // The hook runs on the fresh instance before its state is loaded. addTo runs
                    // last, so the entry is keyed using its restored state.
                    customize(newOne);
                    if (newOne instanceof ValuesCodable)
                        ((ValuesCodable) newOne).setValues(vv);
                    // Objects that do not implement Entry are built and then discarded.
                    if (newOne instanceof com.wm.lang.schema.util.Entry)
                        ((com.wm.lang.schema.util.Entry) newOne).addTo(this);

                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Same layout as getValues, but only IDataPortable elements are written. The class name goes
     * into each element's own IData.
     */
    public IData getAsData() {
        Vector v = new Vector();
        Enumeration it = this.elements();
        while (it.hasMoreElements()) {
            Object o = it.nextElement();
            if (o instanceof IDataPortable) {
                IData item = ((IDataPortable) o).getAsData();
                IDataCursor crs = item.getCursor();
                IDataUtil.put(crs, KEY_JAVA_CLASS, o.getClass().getName());
                crs.destroy();
                v.addElement(item);
            }
        }
        Object[][] fields = { { KEY_TABLE, v } };
        return IDataFactory.create(fields);
    }

    /**
     * The caller must pass a non-null IData.
     */
    public void setFromData(IData codable) {
        this.clear();
        IDataCursor crs = codable.getCursor();
        Object o = IDataUtil.get(crs, KEY_TABLE);
        crs.destroy();
        if (o == null)
            return;
        if (o instanceof Vector) {
            Vector v = (Vector) o;
            int ss = v.size();
            for (int i = 0; i < ss; i++) {
                Object oo = v.elementAt(i);
                if (oo == null)
                    continue;
                if (!(oo instanceof IData))
                    continue;
                IData vv = (IData) oo;
                IDataCursor crs1 = vv.getCursor();
                String cn = (String) IDataUtil.get(crs1, KEY_JAVA_CLASS);
                crs1.destroy();
                if (cn == null)
                    continue;
                try {
                    Class cls = Class.forName(cn);
                    Object newOne = cls.newInstance();
                    customize(newOne);
                    // IDataPortable takes precedence. A class implementing both interfaces is
                    // restored through setFromData only.
                    if (newOne instanceof IDataPortable) {
                        ((IDataPortable) newOne).setFromData(vv);
                    } else if (newOne instanceof ValuesCodable) {
                        ((ValuesCodable) newOne).setValues(Values.use(vv));
                    }
                    if (newOne instanceof com.wm.lang.schema.util.Entry)
                        ((com.wm.lang.schema.util.Entry) newOne).addTo(this);

                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * View implementation
     */
    public synchronized Values getView() {
        int size = size();
        // An empty table returns null, not an empty view.
        if (size < 1)
            return null;
        Values[] values = new Values[size];
        Enumeration elements = elements();
        for (int i = 0; elements.hasMoreElements(); i++)
            values[i] = ((Showable) elements.nextElement()).getView();

        Object[][] fields = { { KEY_TABLE, values } };
        return new Values(fields);
    }

    /**
     * Retrieve the value array stored in a Values container
     */
    public static Values[] retrieveValuesArray(Values values) {
        if (values == null)
            return null;
        return values.getValuesArray(KEY_TABLE);
    }

    /**
     * Retrieve the value array stored in an IData container
     */
    public static IData[] retrieveIDataArray(IData values) {
        if (values == null)
            return null;
        IDataCursor crs = values.getCursor();
        IData[] result = (IData[]) IDataUtil.get(crs, KEY_TABLE);
        crs.destroy();
        return result;
    }

    /**
     * Both keys are part of the stored form, so renaming them stops earlier output from being read
     * back.
     */
    public static final String KEY_TABLE = "table";

    public static final String KEY_JAVA_CLASS = "classname";

    /**
     * Subclasses override this to prepare each restored object. The default does nothing.
     */
    public void customize(Object subject) {
    };

}
