/*
 * Reads and edits a flag string that DistManUtils.scalarToArray splits into tokens, where each
 * name may be followed by a value token of true, false or empty. getVal walks the tokens, skipping
 * each name's value token, and setVal rebuilds the string to add, change or drop a name. The typed
 * helpers store true as the value true and handle false by removing the entry, so an absent name
 * reads as false.
 */
package com.wm.distman.install;

public class InstallerProductFlags 
{
  public static boolean isType(String s, String type)
  {
    // Only the exact value true counts; both null and false give false.
    String val = InstallerProductFlags.getVal(s, type);
    if (val == null)
      return false;
    else if (val.equals("true"))
      return true;
    
    return false;
  }
  
  public static boolean getType(String s, String type)
  {
    return isType(s, type);
  }
  
  public static String setType(String s, String type, boolean isType)
  {
    if (isType == true)
      return setVal(s, type, "true");
    else
      return setVal(s, type, null);
  }
  
  public static boolean isEnabled(String s)
  {
    return isType(s, "enabled");    
  }
  
  public static boolean getEnabled(String s)
  {
    return isEnabled(s);
  }
  
  public static String setEnabled(String s, boolean isEnabled)
  {    
    return setType(s, "enabled", isEnabled);
  }   
  
  /**
   * Example: with tokens a, true, enabled, false, a does not match, true is skipped as its value,
   * enabled matches, and false is returned. Any token after the matched name other than false,
   * even another name, gives true; a name at the end gives null.
   */
  public static String getVal(String s, String name)
  {  
    String[] varVals = DistManUtils.scalarToArray(s);
    if (varVals == null)
      return null;
    
    int i = 0;
    while (i < varVals.length)
    {  
      if(varVals[i].equals(name))
      {
        if (varVals.length <= i+1)
          return null;
        
        if (varVals[i+1].equals("false") )
          return "false";
        else
          return "true";                      
      }
      else
      {
        i++;
        // skip the value if there is one
        if (i < varVals.length)
        {
          if (varVals[i].equals("true") ||
              varVals[i].equals("false") ||
              varVals[i].equals(""))
          {
            i++;
          }
        }
      }
    }
    
    return null;
  } 
  
  public static String setVal(String s, String name, String value)
  {
    String[] varVals = DistManUtils.scalarToArray(s);
    String currentVal = getVal(s, name);
    String retVal = null;
    // When the string cannot be split or the name is absent, a non-null value is appended as the
    // name followed by the value, while a null value returns without adding anything.
    if ((varVals == null) || (currentVal == null))
    {      
      if (varVals == null)
        retVal = ""; 
      else
        retVal = s;
      
      if (value == null)
        return retVal;
      retVal = DistManUtils.addToScalar(retVal, name, false);
      retVal = DistManUtils.addToScalar(retVal, value, false);   
      return retVal;
    }
      
    if (value != null)
    {
      for(int i=0; i < varVals.length; i++)
      {
        if(varVals[i].equals(name))
        {
          if (varVals.length > i+1)
          {
            varVals[i+1] = value;
            s = DistManUtils.arrayToScalar(varVals);
            return s;
          }
          else
          {
            // A name at the end gets the value appended after it.
            retVal = DistManUtils.addToScalar(s, value);
          }
        }
      }
    }
    else
    {
      // Removal rebuilds the string token by token, dropping the name and its true, false or empty
      // value token while keeping every other token and its value.
      retVal = "";
      for(int i=0; i < varVals.length; i++)
      {
        boolean hasVal = (i+1 < varVals.length) &&
          (varVals[i+1].equals("true") || varVals[i+1].equals("false") || varVals[i+1].equals(""));
        if(!varVals[i].equals(name))
        {  
          retVal = DistManUtils.addToScalar(retVal, varVals[i], false);
          if (hasVal)
            retVal = DistManUtils.addToScalar(retVal, varVals[i+1], false);
        }
        if (hasVal)
          i++;
      }         
    }                            
    return retVal;      
  }
  
  public static String removeVal(String s, String name)
  {
    return setVal(s, name, null);
  }
  
}
