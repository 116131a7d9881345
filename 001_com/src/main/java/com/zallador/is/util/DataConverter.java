/*
 * Coerces loosely typed values to a wanted type, with a fallback default. Every typed getter
 * funnels into getAsType, which returns the value itself when it already has the type. Otherwise
 * getAsType hands the value to an optional converting closure, and a null result from the closure
 * falls back to the default.
 */
package com.zallador.is.util;

import com.zallador.lang.Closure;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

public class DataConverter {
	
	/**
	 * Null input gives defVal. A value of a matching class is cast and returned. With no closure,
	 * a mismatch gives null. Otherwise the closure's result is returned, or defVal when that
	 * result is null. For example, getAsInteger(7L) parses "7" to 7.
	 */
	public static <Type> Type getAsType(Class cls, Object value, Type defVal, Closure<Object,Type> closure) {
		if (value == null)
		   return defVal;
		if (cls.isAssignableFrom(value.getClass())) {
	       return (Type)value;
		} else if (closure == null) {
		   return null;
		} else {
		   Type val = closure.invoke(value);
		   return val == null ? defVal : val;
		} 
	}
	
	public static <Type> Type getAsType(Class cls, Object value, Type defVal) {
		return getAsType(cls, value, defVal, null);
	}
	
	public static Boolean getAsBoolean(Object value) {
		return getAsBoolean(value, Boolean.FALSE);
	}
	
	public static Boolean getAsBoolean(Object value, final Boolean defVal) {
		return getAsType(Boolean.class, value, defVal, new Closure<Object,Boolean>() {
			public Boolean invoke(Object val) {
				// Only strings are parsed, and Boolean.valueOf is true only for "true" in any
				// case, so "yes" gives false. A non-string such as 1 gives defVal.
				return val instanceof String ? Boolean.valueOf(val.toString()) :  defVal;
		    }	
		});
	}
	
	public static IData getAsIData(Object value) {
		return getAsIData(value, null);
	}
	
	public static IData getAsIData(Object value, IData defVal) {
		return getAsType(IData.class, value, defVal);
	}
	
	public static IData[] getAsIDataArray(Object value) {
		return getAsIDataArray(value, null);
	}
	
	public static IData[] getAsIDataArray(Object value, IData[] defVal) {
		// No closure is passed, so a value of another type gives null even when defVal is set.
		return getAsType(IData[].class, value, defVal);
	}
	
	public static Integer getAsInteger(Object value) {
		return getAsInteger(value, null);
	}
	
	public static Integer getAsInteger(Object value, final Integer defVal) {
		return getAsType(Integer.class, value, defVal, new Closure<Object,Integer>() {
			public Integer invoke(Object val) {
				try {
				  // Parses the value's toString, so "7.0" or out-of-range text falls back to
				  // defVal.
				  return Integer.parseInt(val.toString());
				} catch (NumberFormatException e) {
				  return defVal; 
				}
			}	
		});
	}
	
	public static Long getAsLong(Object value) {
		return getAsLong(value, null);
	}
	
	public static Long getAsLong(Object value, final Long defVal) {
		return getAsType(Long.class, value, defVal, new Closure<Object,Long>() {
			public Long invoke(Object val) {
				try {
				  return Long.parseLong(val.toString());
				} catch (NumberFormatException e) {
				  return defVal; 
				}
			}	
		});
	}
	
	public static String getAsString(Object value) {
		return getAsString(value, null);
	}
	
	public static String getAsString(Object value, final String defVal) {
		return getAsType(String.class, value, defVal, new Closure<Object,String>() {
			public String invoke(Object val) {
			  return val.toString();
			}	
		});
	}
	
	public static String getAsNonEmptyString(Object value) {
		return getAsNonEmptyString(value, null);
	}
	
	public static String getAsNonEmptyString(Object value, String defVal) {
		// Converts without the default, so null and "" both end up as defVal.
		String str = getAsString(value);
		return str == null || str.length() == 0 ? defVal : str;
	}
	
	public static String[] getAsStringArray(Object value) {
		return getAsStringArray(value, null);
	}
	
	public static String[] getAsStringArray(Object value, String[] defVal) {
		return getAsType(String[].class, value, defVal);
	}
	
	public static IDataMap getAsIDataMap(Object value) {
		return getAsIDataMap(value, null);
	}
	
	public static IDataMap getAsIDataMap(Object value, final IDataMap defVal) {
		return getAsType(IDataMap.class, value, defVal, new Closure<Object,IDataMap>() {
			public IDataMap invoke(Object val) {
				// Wraps an IData in a new IDataMap; any other type gives defVal.
				return val instanceof IData  ? new IDataMap((IData)val) : defVal;
			}	
		});
	}

}
