package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

/**
 * A month value in the "--MM" form, optionally followed by "--" and either Z or an offset.
 */
public class VgMonth extends CalendarValue
{
      public VgMonth()
      {
      }
      
      public  int getType()
      {
       return 13;
      }  
      
      
      
      /*
       *  Returns an <code>Values</code> object
       *  that has the fragmented date content of the
       *  input string
       *
       *  The input string should be guaranteed to be 
       *  a valid one for this datatype
       */
      Values toFieldValues(String content)
        throws NSException
      {
        if (content == null)
          return null;
          
        Values values = new Values();
        // The 'Z' test comes first, and the ':' test tells an offset apart, since a '-' sign looks
        // like the leading dashes.
        int tzPos = content.indexOf('Z');
        int timeZonePos = content.indexOf(':');
        // The month digits follow the leading "--": "--05--+05:30" gives month "05", and indices 6
        // to 12 give the zone "+05:30".
        String temp = content.substring(2, 4);
        values.put("dateMonth", temp);
        if (tzPos!=-1)
        {
          values.put("dateIsUTC", "true");
        }
        else if (timeZonePos!=-1)
        {
          temp = content.substring(6, 12);
          values.put("dateTimeZone", temp);
        }
        return values;
      }
      
      
     /**
      * Offsets run from -12:00 to +12:00: hours 00 to 11 with any minutes, or exactly 12:00.
      */
     static final String[] strPatterns = 
     {
       "--((0[1-9])|(1[0-2]))(--)?", 
       "--((0[1-9])|(1[0-2]))--(Z)", 
      "--((0[1-9])|(1[0-2]))--((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))",
      "--((0[1-9])|(1[0-2]))--((\\+|-)(12:00))"
     };
     
     static final PlugableRegex _pattern = PlugableRegex.create(0, strPatterns);
      /*
       *  Return the pattern for this datatype
       */
     PlugableRegex getPattern()
     {
       return _pattern;
     }
}
