package com.wm.lang.schema.util;

import com.wm.lang.schema.datatypev2.Datatype;

import java.util.Hashtable;

/** This interface is just to provide the addTo method to retrieve the entries
 */
public interface Entry {
   /**
    * Restored entries add themselves, choosing their own key, since no keys are stored.
    */
   public void addTo(Hashtable<String, Datatype> table);
}
