package com.wm.distman.install;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from a key to the list of values added under it, keys in the order they were first added.
 */
public class HashArray
{
    private Map<Object,List> map = new LinkedHashMap<Object,List>();
    /** when false, a value already in the key's list is not added again */
    private boolean allowDuplicates;

    public HashArray()
    {
        this(true);
    }

    public HashArray(boolean allowDuplicates)
    {
        this.allowDuplicates = allowDuplicates;
    }

    public void add(Object key, Object value)
    {
        List values = map.get(key);
        if (values == null) {
            values = new ArrayList();
            map.put(key, values);
        }
        if (allowDuplicates || !values.contains(value))
            values.add(value);
    }

    /** the values of the key, null if none were added */
    public List get(Object key)
    {
        return map.get(key);
    }

    /** iterator over the keys */
    public Iterator iterator()
    {
        return map.keySet().iterator();
    }

    /** iterator over the values of the key, null if none were added */
    public Iterator iterator(Object key)
    {
        List values = map.get(key);
        return values == null ? null : values.iterator();
    }

    public Set keySet()
    {
        return map.keySet();
    }
}
