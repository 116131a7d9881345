/*
 * Static logging front end. Each severity method, from critical down to debug, forwards to msg
 * with a fixed level from 10 to 16, an optional prefix source and a newline flag. msg joins the
 * strings, can suppress repeats, registers product errors with the installer and hands the text to
 * DebugLog.debug. Class prefixes are short tags that getClassPrefixString builds from a class's
 * capital letters and caches in two static maps, so a class keeps its tag once it has one. All
 * state is static and shared by every caller.
 */
package com.wm.distman.install;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DMLog
{
  /**
   * Every distinct finished message text already logged while preventRepeat was on; created on
   * first use.
   */
  private static Set<String> doneSet;
  /**
   * Tag to class and class to tag; together they keep tags distinct and let later messages reuse a
   * class's tag. Both are created lazily by getClassPrefixString.
   */
  private static Map<String,Class> prefixClassMap;
  private static Map<Class,String> classPrefixMap;
  /**
   * When true, a message whose full text, prefix included, matches an earlier one is dropped
   * entirely.
   */
  public static boolean preventRepeat = false;


  /**
   * Levels run from 10 for critical to 16 for debug; overloads without a newline argument pass
   * true, so the next message starts a fresh line and gets its prefix.
   */
  public static void critical( String ... messages ) { msg(null,10,null,null,true ,messages); }
  public static void critical( Object prefixObject, String ... messages ) { msg(null,10,prefixObject,null,true ,messages); }
  public static void critical( Class   prefixClass,  String ... messages ) { msg(null,10,null,prefixClass,true ,messages); }
  public static void critical( boolean newline, String ... messages ) { msg(null,10,null,null,newline,messages); }
  public static void critical( Object prefixObject, boolean newline, String ... messages ) { msg(null,10,prefixObject,null,newline ,messages); }
  public static void critical( Class   prefixClass,  boolean newline, String ... messages ) { msg(null,10,null,prefixClass,newline ,messages); }

  public static void alert( String ... messages ) { msg(null,11,null,null,true ,messages); }
  public static void alert( Object prefixObject, String ... messages ) { msg(null,11,prefixObject,null,true ,messages); }
  public static void alert( Class   prefixClass,  String ... messages ) { msg(null,11,null,prefixClass,true ,messages); }
  public static void alert( boolean newline, String ... messages ) { msg(null,11,null,null,newline,messages); }
  public static void alert( Object prefixObject, boolean newline, String ... messages ) { msg(null,11,prefixObject,null,newline ,messages); }
  public static void alert( Class   prefixClass,  boolean newline, String ... messages ) { msg(null,11,null,prefixClass,newline ,messages); }

  public static void error( String ... messages ) { msg(null,12,null,null,true ,messages); }
  public static void error( Object prefixObject, String ... messages ) { msg(null,12,prefixObject,null,true ,messages); }
  public static void error( Class   prefixClass,  String ... messages ) { msg(null,12,null,prefixClass,true ,messages); }
  public static void error( boolean newline, String ... messages ) { msg(null,12,null,null,newline,messages); }
  public static void error( Object prefixObject, boolean newline, String ... messages ) { msg(null,12,prefixObject,null,newline ,messages); }
  public static void error( Class   prefixClass,  boolean newline, String ... messages ) { msg(null,12,null,prefixClass,newline ,messages); }

  /**
   * Only these overloads pass an errorProduct, which msg uses to register an InstallerError as
   * well as logging.
   */
  public static void error( String errorProduct, Object prefixObject, String ... messages ) { msg(errorProduct,12,prefixObject,null,true ,messages); }
  public static void error( String errorProduct, Class   prefixClass,  String ... messages ) { msg(errorProduct,12,null,prefixClass,true ,messages); }
  public static void error( String errorProduct, boolean newline, String ... messages ) { msg(errorProduct,12,null,null,newline,messages); }
  public static void error( String errorProduct, Object prefixObject, boolean newline, String ... messages ) { msg(errorProduct,12,prefixObject,null,newline ,messages); }
  public static void error( String errorProduct, Class   prefixClass,  boolean newline, String ... messages ) { msg(errorProduct,12,null,prefixClass,newline ,messages); }

  public static void warning( String ... messages ) { msg(null,13,null,null,true ,messages); }
  public static void warning( Object prefixObject, String ... messages ) { msg(null,13,prefixObject,null,true ,messages); }
  public static void warning( Class   prefixClass,  String ... messages ) { msg(null,13,null,prefixClass,true ,messages); }
  public static void warning( boolean newline, String ... messages ) { msg(null,13,null,null,newline,messages); }
  public static void warning( Object prefixObject, boolean newline, String ... messages ) { msg(null,13,prefixObject,null,newline ,messages); }
  public static void warning( Class   prefixClass,  boolean newline, String ... messages ) { msg(null,13,null,prefixClass,newline ,messages); }

  public static void notice( String ... messages ) { msg(null,14,null,null,true ,messages); }
  public static void notice( Object prefixObject, String ... messages ) { msg(null,14,prefixObject,null,true ,messages); }
  public static void notice( Class   prefixClass,  String ... messages ) { msg(null,14,null,prefixClass,true ,messages); }
  public static void notice( boolean newline, String ... messages ) { msg(null,14,null,null,newline,messages); }
  public static void notice( Object prefixObject, boolean newline, String ... messages ) { msg(null,14,prefixObject,null,newline ,messages); }
  public static void notice( Class   prefixClass,  boolean newline, String ... messages ) { msg(null,14,null,prefixClass,newline ,messages); }

  public static void info( String ... messages ) { msg(null,15,null,null,true ,messages); }
  public static void info( Object prefixObject, String ... messages ) { msg(null,15,prefixObject,null,true ,messages); }
  public static void info( Class   prefixClass,  String ... messages ) { msg(null,15,null,prefixClass,true ,messages); }
  public static void info( boolean newline, String ... messages ) { msg(null,15,null,null,newline,messages); }
  public static void info( Object prefixObject, boolean newline, String ... messages ) { msg(null,15,prefixObject,null,newline ,messages); }
  public static void info( Class   prefixClass,  boolean newline, String ... messages ) { msg(null,15,null,prefixClass,newline ,messages); }
  
  public static void debug( String ... messages ) { msg(null,16,null,null,true ,messages); }
  public static void debug( Object prefixObject, String ... messages ) { msg(null,16,prefixObject,null,true ,messages); }
  public static void debug( Class   prefixClass,  String ... messages ) { msg(null,16,null,prefixClass,true ,messages); }
  public static void debug( boolean newline, String ... messages ) { msg(null,16,null,null,newline,messages); }
  public static void debug( Object prefixObject, boolean newline, String ... messages ) { msg(null,16,prefixObject,null,newline ,messages); }
  public static void debug( Class   prefixClass,  boolean newline, String ... messages ) { msg(null,16,null,prefixClass,newline ,messages); }
  
  /**
   * Whether the last emitted message ended its line; it starts true so the very first message can
   * be prefixed.
   */
  private static boolean lastNL = true;
  private static void msg( String errorProduct, int severity, Object prefixObject, Class prefixClass, boolean newline, String ... messages )
  {
    // An object argument takes the place of any class argument; the public overloads never pass
    // both.
    if( prefixObject != null )
      prefixClass = prefixObject.getClass();
    
    StringBuilder sb = new StringBuilder();
    // A message that continues an unfinished line (the previous call passed newline false) gets no
    // prefix, so the tag appears once per output line.
    if( lastNL && prefixClass != null )
      sb.append(getClassPrefixString(prefixClass));
    
    // Parts are joined with no separator: info("a", "b") logs "ab".
    for( int i=0; i<messages.length; i++ )
    {
      sb.append(messages[i]);
    }

    String msg = sb.toString();
    if( preventRepeat )
    {
      if( doneSet == null )
        doneSet = new HashSet();
      
      // The comparison uses the whole built text, so the same words from two classes with
      // different tags are both logged; a skipped message also leaves lastNL unchanged.
      if( doneSet.contains(msg) )
        return;
      
      doneSet.add(msg);
    }

    // Only error-level calls that named a product, and only once DistMan.installerAccess exists,
    // reach the installer's error list.
    if( errorProduct != null && severity == 12 && DistMan.installerAccess != null )
    {
      InstallerError ie = new InstallerError(errorProduct,0,sb.toString());
      DistMan.installerAccess.registerError(ie);
    }

    // Reached only for messages actually emitted; it decides whether the next call gets a prefix.
    lastNL = newline; // save the previous newline setting
    
    DebugLog.debug(severity, sb.toString(), newline);
  }
  
  /**
   * Returns the tag for a class. The first call for a class returns the tag plus the simple class
   * name in parentheses, for example "DL> (DebugLog) ", while later calls return only the cached
   * "DL> ".
   */
  private static String getClassPrefixString( Class prefixClass )
  {
    if( prefixClassMap == null )
    {
      prefixClassMap = new HashMap();
      classPrefixMap = new HashMap();
    }
    
    String prefix = classPrefixMap.get(prefixClass);
    if( prefix != null )
      return prefix;
    
    int lcCount = 0;
    
    // The package is stripped, leaving the simple name; a nested class keeps its "$" part.
    String className = prefixClass.getName();
    int lastPeriodIndex = className.lastIndexOf('.');
    if( lastPeriodIndex != -1 )
    {
      className = className.substring(lastPeriodIndex+1);
    }
    
    StringBuilder sb = null;
    
    // Each pass keeps every capital letter plus the first lcCount non-capital characters, in
    // order. For DebugLog, pass 0 gives "DL> "; if that is taken, pass 1 gives "DeL> " and pass 2
    // gives "DebL> ".
    do
    {
      int lcIndex = lcCount;
      
      sb = new StringBuilder();
      for( int i=0; i<className.length(); i++ )
      {
        char ch = className.charAt(i);
        if( Character.isUpperCase(ch) )
        {
          sb.append(ch);
        }
        else
        {
          if( lcIndex > 0 )
          {
            sb.append(ch);
            lcIndex--;
          }
        }
      }
      sb.append("> ");
      prefix = sb.toString();
      
      // the whole class name is already used (plus the "> " suffix)
      if( prefix.length() >= className.length() + 2 )
        break;
      
      // see if there's a potential conflict, check the map
      Class existClass = prefixClassMap.get(prefix);
      // A free tag ends the search; a tag held by another class forces one more non-capital
      // character on the next pass.
      if( existClass == null )
        break;
      
      lcCount++;
      // Clearing prefix keeps the loop running; both break paths leave it set.
      prefix = null;
    }
    while( prefix == null );
    
    
    // The tag is taken before the parenthesised name is appended, so only the bare tag is stored
    // in both maps.
    prefix = sb.toString();
    
    sb.append("(").append(className).append(") ");
    prefixClassMap.put(prefix,prefixClass);
    classPrefixMap.put(prefixClass,prefix);
    
    return sb.toString();
  }

}
