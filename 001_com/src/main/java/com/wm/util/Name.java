package com.wm.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This Name class will optimize the memory occupancy
 * of Names used to identify objects in memory. 
 * Name uses a ConcurrentHashMap to store the names.
 */
public final class Name {  

    /**
     * Returns the single cached Name for a string, or null for null. putIfAbsent makes racing
     * callers end up with the same instance. Entries are never removed.
     */
    public static Name create(String s){
    	if (s == null)
    		return null;
    	Name n = names.get(s);
    	if (n == null) {
    		n = new Name(s);
    		Name alreadyCached = names.putIfAbsent(s, n);
    		if (alreadyCached != null)
    			n = alreadyCached;
    	}
    	return n;
    }

	private static final ConcurrentHashMap<String, Name> names = new ConcurrentHashMap<String, Name>(
			10000, 0.75f, 1);

	private String s; 
	private int hash; 

	Name(String s) 
	{
		this.s = s; 
		hash = s.hashCode(); 
	}

	public void internValue() 
	{
		// Only the string's identity changes; its content and the stored hash stay the same.
		s = s.intern();
	}

	public int hashCode()
	{
		return hash; 
	}

	public String toString() 
	{ 
		return s; 
	}

	public final boolean equals(Object that)
	{ 
		return equals(that, true);  
	}

	public final boolean equals(Object that, boolean useCase)
	{ 
		if (this == that) { 
			return true;
		}

		if (that == null || getClass() != that.getClass()) { 
			return false; 
		} 

		if (useCase) { 
			return s.equals(((Name) that).s);  
		} else{
			return s.equalsIgnoreCase(((Name) that).s); 
		}
	}
}
