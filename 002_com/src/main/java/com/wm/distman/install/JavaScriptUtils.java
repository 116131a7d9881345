package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs proxy auto-config scripts in a javax.script engine. Script calls to the PAC helpers are
 * rewritten to call the SAG_DISTMAN_ methods on a new instance of this class, so the class needs a
 * public no-argument constructor.
 */
public class JavaScriptUtils {
	
	/**
	 * Null until createJavaScriptEngine runs. It stays null if neither engine is found, and then
	 * invokeJavaScriptFunction returns null.
	 */
	private ScriptEngine jsEngine;
	
	// PAC helper functions that the script engine does not provide; calls to them are redirected to the Java implementations below
	private static final String missingFunctions[] =  {
			"dateRange",
			"dnsDomainIs",
			"dnsDomainLevels",
			"dnsResolve",
			"isInNet", 
			"isPlainHostName",
			"isResolvable", 
			"localHostOrDomainIs",
			"myIpAddress",
			"shExpMatch",
			"timeRange",
			"weekdayRange"
	};

	/**
	 * The index equals the Calendar.MONTH value, with JAN at 0. Names are upper case and matched
	 * case-sensitively.
	 */
	private static final String months[] = {
			"JAN",
			"FEB",
			"MAR",
			"APR",
			"MAY",
			"JUN",
			"JUL",
			"AUG",
			"SEP",
			"OCT",
			"NOV",
			"DEC"
	};
	
	/**
	 * Ordered SUN to SAT. Calendar.SUNDAY is 1, so the switch below maps DAY_OF_WEEK to an index
	 * rather than using it directly.
	 */
	private static final String days[] = {
			"SUN",
			"MON",
			"TUE",
			"WED",
			"THU",
			"FRI",
			"SAT"		
	};
	
	/*
	 * Creates the script engine and evaluates the given script after redirecting
	 * the PAC helper function calls.
	 */
	public void createJavaScriptEngine (String script) {
		// Each call replaces the previous engine and everything it defined.
		jsEngine = initJavaScript ();
		if (jsEngine == null) {
			DebugLog.println ("J6M> no JavaScript engine available");
			return;
		}
		
		try {
        	// Script errors are only logged. Later invocations of functions the script did not
        	// define return null.
        	jsEngine.eval (processScript (script));
        } catch (ScriptException se) {
        	DebugLog.println ("J6M> engine eval scriptException " + se);
        } 
		
		return;
	}
	
	/* 
	 * Creates the script engine and evaluates the script read from the given reader as is.
	 */
	public void createJavaScriptEngine (Reader reader) {
		jsEngine = initJavaScript ();
		if (jsEngine == null) {
			DebugLog.println ("J6M> no JavaScript engine available");
			return;
		}
		
		try {
            // No rewriting is done here, so calls to the names in missingFunctions reach the
            // engine unchanged.
            jsEngine.eval (reader);
        } catch (ScriptException se) {
        	DebugLog.println ("J6M> engine eval scriptException " + se);
        } 
		
		return;
	}
	
	/* Calls / executes a JavaScript function */
	public Object invokeJavaScriptFunction (String function, Object[] args) {
		// Null is returned when there is no engine, on any failure, and when the script itself
		// returns null. Callers cannot tell these apart.
		if (jsEngine == null) {
			return null;
		}
		// The cast assumes the engine implements Invocable; otherwise a ClassCastException
		// escapes.
		Invocable inv = (Invocable) jsEngine;
				
		try {
			return inv.invokeFunction (function, args);
		} catch (ScriptException se) {
			DebugLog.println ("J6M> invokeFunction scriptException " + se);
		} catch (NoSuchMethodException nsme) {
			DebugLog.println ("J6M> invokeFunction NoSuchMethodException " + nsme);			
		}
		return null;
	}

	private ScriptEngine initJavaScript () {
		// create an execution context for use with JavaScript using the standard factory mechanism
		ScriptEngineManager factory = new ScriptEngineManager ();
		ScriptEngine engine = factory.getEngineByName ("rhino");
		if (engine != null) {
			return engine;
		}
		// fall back to nashorn when rhino is not available
		engine = factory.getEngineByName ("nashorn");
		// May be null; both createJavaScriptEngine methods check for that.
		return engine;
	}
	
	private String processScript (String script) {
		StringBuffer sb = new StringBuffer ();
		
		// make the installer package available to the script
		sb.append ("if (typeof importPackage == 'undefined') { load (\"nashorn:mozilla_compat.js\"); }\n");
		sb.append ("importPackage (Packages.com.wm.distman.install);\n\n");		

		// Java object that the redirected function calls are delegated to
		sb.append ("var SAG_DISTMAN_object = new Packages.com.wm.distman.install.JavaScriptUtils ();\n");
		
		// Compiled once per script, one begin pattern and one middle pattern for each helper name.
		Pattern[] beginP = new Pattern[missingFunctions.length];
		Pattern[] middleP = new Pattern[missingFunctions.length];
		
		for (int i=0; i<missingFunctions.length; i++) {
			// for when function name is at the beginning of a row
			// group 1 is function name and opening paren
			// group 2 is the rest of the row
			String regEx = "^(" + missingFunctions[i] + "\\s*\\()(.*)";
			beginP[i] = Pattern.compile (regEx);
			
			// match for function name in middle of row (ie, variable assignment)
			// group 1 is everything up to function name, ending in a character that cannot be part of a name
			// group 2 is function name and opening paren
			// group 3 is the rest of the row
			regEx = "(.*[^_a-zA-Z])(" + missingFunctions[i] + "\\s*\\()(.*)";
			middleP[i] = Pattern.compile (regEx);
		}
		
		// read and process each line
		BufferedReader br = new BufferedReader (new StringReader (script));
		String line = null;
		try {
			// readLine drops line terminators, so each line gets "\n" back. A last line without a
			// terminator gains one.
			while ((line = br.readLine ()) != null) {
				for (int i=0; i<missingFunctions.length; i++) {
					// The begin pattern must run as well: the middle pattern needs a character
					// before the name, so a call in column zero only the begin pattern catches.
					line = replaceFunctions (line, missingFunctions[i], beginP[i], true);
					line = replaceFunctions (line, missingFunctions[i], middleP[i], false);
				}
				sb.append (line + "\n");
			}
		}
		catch (IOException e) {
			// do nothing
		}
	
		DebugLog.println ("J6M> script after processing: " + sb.toString ());
		return sb.toString ();
	}
	
	// repeats the replacement until no call of the function is left, in case of multiple calls on one line
	private String replaceFunctions (String line, String funct, Pattern p, boolean beginRegex) {
		boolean foundMatch = true;
		// The loop ends because a replaced call is then preceded by "_", or the line starts with
		// SAG_DISTMAN_object, so it never matches again. The greedy (.*) replaces the last call on
		// a line first. For example, "a = dnsResolve(x) + dnsResolve(y)" takes two passes.
		while (foundMatch) {
			Matcher m = p.matcher (line);
			foundMatch = false;
			if (m.matches ()) {
				foundMatch = true;
				if (beginRegex) {
					// Whitespace between the name and the paren is dropped. For example,
					// "isPlainHostName (h)" becomes
					// "SAG_DISTMAN_object.SAG_DISTMAN_isPlainHostName (h)".
					line = "SAG_DISTMAN_object."  + "SAG_DISTMAN_" + funct + " (" + m.group (2);
				}
				else {
					line = m.group (1) + "SAG_DISTMAN_object."  + "SAG_DISTMAN_" + funct + " (" + m.group (3);
				}
			}
		}

		return line;
	}
	
	//***************************************************************************
	//dateRange(mday)                 //one day of month
	//dateRange(month)                //one month
	//dateRange(month, month)         //range of months                 
	//dateRange(mday, month)          //one day, by month
	//dateRange(day1, month1, day2, month2) //range of date values (days/months) 
	//dateRange(month1, yr1, month2, yr2)   //range of month and/or years 
	//dateRange(year)                 				  // single year
	//dateRange(day1, month1, year1, day2, month2, year2) //range of day.months.year 
	//dateRange(day1, month1, year1, day2, month2, year2, GMT)
	//***************************************************************************
	public boolean SAG_DISTMAN_dateRange (int dayYear) {
		// Local time zone. dateRange(15) tests the day of month; any value of 32 or more is
		// compared with the year.
		Calendar cal = getCal (false);
		
		// one argument
		// treat anything above 31 to be a year
		int calDayYear = cal.get (Calendar.DAY_OF_MONTH);
		if (dayYear > 31) {
			calDayYear = cal.get (Calendar.YEAR);
		}
		if (calDayYear == dayYear) {
			return true;
		}
		
		return false;
	}
	
	public boolean SAG_DISTMAN_dateRange (int dayYear1, int dayYear2) {
		Calendar cal = getCal (false);
		
		// treat anything above 31 to be a year
		int calDayYear = cal.get (Calendar.DAY_OF_MONTH);
		// Only the first argument decides between day and year. Both bounds are inclusive.
		if (dayYear1 > 31) {
			calDayYear = cal.get (Calendar.YEAR);
		}
		
		// years could be segments of day of month numbers or literal years
		// but whichever, the numbers will be sequential
		if (calDayYear >= dayYear1 && calDayYear <= dayYear2) {
			return true;
		}
		
		return false;
	}
	
	public boolean SAG_DISTMAN_dateRange (String mon) {		
		Calendar cal = getCal (false);
		
		int calMon = cal.get (Calendar.MONTH);
		String calMonString = calMonToString (calMon);
		// Case-sensitive, so "jan" never matches.
		if (calMonString.equals (mon)) {
			return true;
		}
	
		return false;
	}
	
	public boolean SAG_DISTMAN_dateRange (String mon1, String mon2) {
		Calendar cal = getCal (false);
		
		int calMon = cal.get (Calendar.MONTH);
		// Unknown names count as JAN. There is no wrap-around: if mon1 is later than mon2, nothing
		// matches.
		int calMon1 = stringToCalMon (mon1);
		int calMon2 = stringToCalMon (mon2);
		if (calMon >= calMon1 && calMon <= calMon2) {
			return true;
		}
	
		return false;
	}	

	public boolean SAG_DISTMAN_dateRange (int dayYear, String mon) {
		// Both must hold. A day above 31 turns the first test into a year test.
		return (SAG_DISTMAN_dateRange (dayYear) && SAG_DISTMAN_dateRange (mon));
	}
	
	public boolean SAG_DISTMAN_dateRange (int day1, String mon1, int day2, String mon2) {
		Calendar cal = getCal (false);
	
		int calMon = cal.get (Calendar.MONTH);
		int calDay = cal.get (Calendar.DAY_OF_MONTH);
		int calMon1 = stringToCalMon (mon1);
		int calMon2 = stringToCalMon (mon2);	
		// Days are checked only in the boundary months. For 10 MAR to 5 MAY: 9 March is false, any
		// day in April is true, and 6 May is false.
		if (calMon >= calMon1 && calMon <= calMon2) {
			if (calMon == calMon1) {
				if (calDay < day1) {
					return false;
				}
			}
			if (calMon == calMon2) {
				if (calDay > day2) {
					return false;
				}
			}
			return true;
		}
	
		return false;
	}	
	
	public boolean SAG_DISTMAN_dateRange (String mon1, int year1, String mon2, int year2) {
		Calendar cal = getCal (false);
		
		int calYear = cal.get (Calendar.YEAR);
		int calMon = cal.get (Calendar.MONTH);
		int calMon1 = stringToCalMon (mon1);
		int calMon2 = stringToCalMon (mon2);	
		// Months are checked only in the boundary years, the same way days are checked in the
		// four-argument form.
		if (calYear >= year1 && calYear <= year2) {
			if (calYear == year1) {
				if (calMon < calMon1) {
					return false;
				}
			}
			if (calYear == year2) {
				if (calMon > calMon2) {
					return false;
				}
			}
			return true;
		}
	
		return false;
	}
	
	public boolean SAG_DISTMAN_dateRange (int day1, String mon1, int year1, int day2, String mon2, int year2) {
		return SAG_DISTMAN_dateRange (day1, mon1, year1, day2, mon2, year2, false);
	}

	public boolean SAG_DISTMAN_dateRange (int day1, String mon1, int year1, int day2, String mon2, int year2, boolean useGMT) {
		Calendar cal = getCal (useGMT);
		
		int calYear = cal.get (Calendar.YEAR);
		int calMon = cal.get (Calendar.MONTH);
		int calDay = cal.get (Calendar.DAY_OF_MONTH);
		int calMon1 = stringToCalMon (mon1);
		int calMon2 = stringToCalMon (mon2);	
		if (calYear >= year1 && calYear <= year2) {
			// Reuses the month and year check, then checks days only in the boundary month of the
			// boundary year.
			if (SAG_DISTMAN_dateRange (mon1, year1, mon2, year2) == false) {
				return false;
			}
			if (calYear == year1 && calMon == calMon1) {
				if (calDay < day1) {
					return false;
				}
			}
			if (calYear == year2 && calMon == calMon2) {
				if (calDay > day2) {
					return false;
				}
			}
			return true;
		}
	
		return false;
	}

	//***************************************************************************
	//
	// dnsDomainIs(host, domain)
	// host (String) - host name from URL
	//  domain (String) - domain name to test against
	//
	//***************************************************************************
	public boolean SAG_DISTMAN_dnsDomainIs (String host, String domain) {
		// A plain case-sensitive suffix test with no check for a dot boundary. A null host throws.
		if (host.endsWith (domain)) {
			return true;
		}
		
		return false;
	}
	
	//***************************************************************************
	//
	// dnsDomainLevels(host) 
	// host (String) - host from URL
	//
	// return int
	//
	//***************************************************************************
	public int SAG_DISTMAN_dnsDomainLevels (String host) {
		String[] splitString = host.split ("\\.");
		return splitString.length - 1;
	}
	
	//***************************************************************************
	//
	// dnsResolve(hostname) 
	// hostname (String) - hostname from URL
	// return the IP address, or the empty string if the host does not resolve
	//
	//***************************************************************************
	public String SAG_DISTMAN_dnsResolve (String host) {
		try {
			// An IP literal comes back as given, without a DNS lookup. Otherwise the first address
			// found is returned.
			return InetAddress.getByName (host).getHostAddress();
		} catch (UnknownHostException uhe) {
			DebugLog.println ("J6M> dnsResolve UnknownHostException for " + host + " : " + uhe);
			return "";
		}
	}
	
	//***************************************************************************
	//
	// isInNet(host, pattern, mask)
	// 
	// check to see if IP address host is in the pattern subnet
	// after we apply the mask
	// host (String)
	// pattern (String)
	// mask (String)
	//
	//***************************************************************************
	public boolean SAG_DISTMAN_isInNet(String host, String pattern, String mask) {
		DebugLog.println ("J6M> check to see if " + host + " matches pattern " + pattern + " after MASK " + mask);
		
		// if host is not an IP address, but a host name, 
		// resolve it to an IP address then do the mask calc
		Pattern p = Pattern.compile ("[0-9][0-9][0-9]\\.[0-9][0-9][0-9]\\.[0-9][0-9][0-9]\\.[0-9][0-9][0-9]");
	    if (!p.matcher(host).matches()) {
	    	try {
				host = InetAddress.getByName (host).getHostAddress();
			} catch (UnknownHostException uhe) {
				DebugLog.println ("J6M> unknown host name exception: " + uhe);
				return false;
			}
	    }

	    try {
	    	// calculate mask
	    	String [] hostStrings = host.split("\\.");
	    	String [] patternStrings = pattern.split("\\.");
	    	String [] maskStrings = mask.split("\\.");
			// The host's octet count drives the loop. Missing mask or pattern octets, non-numeric
			// parts, or an IPv6 result throw, and the catch below returns false.
			for (int i=0; i < hostStrings.length; i++) {
				String maskedBits = maskBits (hostStrings [i], maskStrings [i]);
				if (false == maskedBits.equals (patternStrings [i])) {
					DebugLog.println ("J6M> " + host + " NOT in " + pattern + " after MASK " + mask);
					return false;
				}
			}			
		} catch (Exception e) {
			DebugLog.println ("J6M> Exception in SAG_DISTMAN_isInNet: " + e);
			return false;
		}
		
		DebugLog.println ("J6M> " + host + " IN " + pattern + " after MASK " + mask);
		return true;
	}
	
	//***************************************************************************
	//
	// isPlainHostName(hostname) 
	// hostname (String) - hostname from URL
	//
	//***************************************************************************
	public boolean SAG_DISTMAN_isPlainHostName (String host) {
		// Only the presence of a dot counts.
		if (host.indexOf (".") == -1) {
			return true;
		}
		return false;
	}
	
	//***************************************************************************
	//
	// isResolvable(hostname) 
	// hostname (String) - host from URL
	// return true or false
	//
	//***************************************************************************
	public boolean SAG_DISTMAN_isResolvable (String host) {
		try {
			// The address is discarded; only whether resolution succeeds matters.
			InetAddress.getByName(host).getHostAddress();
			return true;
		} catch (UnknownHostException uhe) {
			DebugLog.println ("J6M> dnsResolve UnknownHostException for " + host + " : " + uhe);
			return false;
		}
	}
	
	//***************************************************************************
	//
	// localHostOrDomainIs(host, domain) 
	// host, domain (String) - host and domain from URL
	// return true or false
	//
	//***************************************************************************
	public boolean SAG_DISTMAN_localHostOrDomainIs (String host, String domain) {
		if (host.equals (domain)) {
			return true;
		}
		
		// otherwise the host may equal the first part of the domain
		String[] splitString = domain.split ("\\.");
		if (splitString [0].equals (host)) {
			return true;
		}
		
		return false;
	}
	
	//***************************************************************************
	//
	// myIpAddress() 
	// Return localhosts IP address, as an addition to the JavaScript function calls used in PAC files.
	//
	//***************************************************************************
	public String SAG_DISTMAN_myIpAddress () {
		try {
			// An empty string is returned if the local host does not resolve.
			String ipAddress = InetAddress.getLocalHost().getHostAddress();
			DebugLog.println ("J6M> JavaScript myIpAddress returns: " + ipAddress);
			return ipAddress;
		} catch (java.net.UnknownHostException e) {
			DebugLog.println ("J6M> JavaScript myIpAddress called but lcoal address does not resolve: " + e);
			return "";
		}
	}
	
	//***************************************************************************
	//
	// shExpMatch(str, shexp) 
	// str, shexp (String) - str from URL & shexp from PAC file match to return true or false
	// return true or false
	//
	//***************************************************************************
	public boolean SAG_DISTMAN_shExpMatch(String string, String expr) {
		
		// convert the shell expression into a Java regular expression
		DebugLog.println ("J6M> expr in: " + expr);
		// Dots are escaped before "*" becomes ".*", so the inserted dots stay wildcards. For
		// example, "*.example.com" becomes ".*\.example\.com".
		expr = expr.replaceAll("\\.", "\\\\.");
		expr = expr.replaceAll("\\*", "\\.\\*");
		expr = expr.replaceAll("\\?", "\\.\\?");
		DebugLog.println ("J6M> regular expression out: " + expr);
		
		// Other regular-expression characters keep their regex meaning. An invalid result throws
		// PatternSyntaxException out of this method.
		final Pattern p = Pattern.compile (expr);

		// The whole string must match, not just a part of it.
		if (p.matcher(string).matches()) {
			DebugLog.println ("J6M> " + string + " match rule " + expr + " ? yes");
			return true;
		}
		DebugLog.println ("J6M> " + string + " match rule " + expr + " ? no");
		return false;
	}
	
	//***************************************************************************
	//
	// BEGIN timeRange() calls
	//
	// timeRange(hour)                  //one hour of day
	// timeRange(hour, hour)            //range of hours
	// timeRange(hour, min, hour, min)  //range of hours:mins
	// timeRange(hour, min, sec, hour, min, sec) //range of hours:mins:secs
	//***************************************************************************
	public boolean SAG_DISTMAN_timeRange (int hour) {
		Calendar cal = getCal (false);
		
		// HOUR_OF_DAY runs 0 to 23 in local time. An exact match is required.
		int calHour = cal.get (Calendar.HOUR_OF_DAY);
		if (calHour == hour) {
			return true;
		}
		
		return false;
	}
	
	public boolean SAG_DISTMAN_timeRange (int hour1, int hour2) {
		Calendar cal = getCal (false);
		
		int calHour = cal.get (Calendar.HOUR_OF_DAY);
		// Inclusive, with no wrap past midnight.
		if (calHour >= hour1 && calHour <= hour2) {
			return true;
		}
		
		return false;
	}
	
	public boolean SAG_DISTMAN_timeRange (int hour1, int min1, int hour2, int min2) {
		Calendar cal = getCal (false);
		
		int calHour = cal.get (Calendar.HOUR_OF_DAY);
		int calMin = cal.get (Calendar.MINUTE);
		
		if (calHour >= hour1 && calHour <= hour2) {
			// within the range of hours, but in the first or last hour
			// check the range of minutes to be sure
			if (calHour == hour1) {
				if (calMin < min1) {
					return false;
				}
			}
			if (calHour == hour2) {
				if (calMin > min2) {
					return false;
				}
			}
			return true;
		}
		
		return false;
	}
	
	public boolean SAG_DISTMAN_timeRange (int hour1, int min1, int sec1, int hour2, int min2, int sec2) {
		Calendar cal = getCal (false);
		
		int calHour = cal.get (Calendar.HOUR_OF_DAY);
		int calMin = cal.get (Calendar.MINUTE);		
		int calSec = cal.get (Calendar.SECOND);
		
		// Seconds matter only at the first and last minute of the range.
		if (SAG_DISTMAN_timeRange (hour1, min1, hour2, min2) == false) {
			return false;
		}
		// still here - check the seconds at the bounds of the range
		if (calHour == hour1 && calMin == min1) {
			if (calSec < sec1) {
				return false;
			}
		}
		if (calHour == hour2 && calMin == min2) {
			if (calSec > sec2) {
				return false;
			}
		}
		
		return true;
	}
	//***************************************************************************
	//
	// END timeRange() calls
	//
	//***************************************************************************
	
	//***************************************************************************
	//
	// BEGIN weekdayRange() 
	//
	// weekdayRange(wd)                 // current day based on local time zone
	// weekdayRange("SUN", "SAT")       // SUN thru SAT based on local time zone
	// weekdayRange("SUN", "SAT", GMT)  // GMT day range
	//
	//***************************************************************************
	public boolean SAG_DISTMAN_weekdayRange (String weekDay) {
		Calendar cal = getCal (false);
		
		int calWeek = cal.get (Calendar.DAY_OF_WEEK);
		String strCalWeek = calWeekToString (calWeek);
		if (weekDay.equals (strCalWeek)) {
			return true;
		}
		
		return false;
	}

	public boolean SAG_DISTMAN_weekdayRange (String weekDay1, String weekDay2) {
		// "FALSE" is not "GMT", so local time is used.
		return SAG_DISTMAN_weekdayRange(weekDay1, weekDay2, "FALSE");
	}
	
	public boolean SAG_DISTMAN_weekdayRange (String weekDay1, String weekDay2, String gmt) {
		Calendar cal = getCal (false);
		
		// Only the exact string "GMT" switches zones. A null value throws.
		if (gmt.equals ("GMT")) {
			cal = getCal (true);
		}
		int calWeekDay = cal.get (Calendar.DAY_OF_WEEK);
		String strCalWeekDay = calWeekToString (calWeekDay);
		
		// NB - the range may wrap around the end of the week, like SAT to TUE
		int dayCount = stringToCalWeek (weekDay1);
		
		// Walks forward from weekDay1. Reaching today before passing weekDay2 returns true. Seven
		// steps cover every day, so the loop always returns before its bound. For SAT to TUE the
		// walk is SAT, SUN, MON, TUE, and on a Wednesday it stops at TUE with false.
		for (int daysCounted=0; daysCounted < 8; daysCounted++) {
			// check to see if cal day is one of the days we are looking for
			String strDayCount = calWeekToString (dayCount);
			if (strDayCount.equals (strCalWeekDay)) {
				return true;
			}
			if (strDayCount.equals (weekDay2)) {
				return false;
			}
			dayCount = nextWeekDay (dayCount);
		}
		return false;
	}
	//***************************************************************************
	//
	// END weekdayRange() 
	//
	//***************************************************************************
	
	private Calendar getCal (boolean useGMT) {
		Calendar cal = null;
		if (useGMT == false) {
			cal = Calendar.getInstance();
		} else {
			cal = Calendar.getInstance (TimeZone.getTimeZone ("GMT"));
		}		
		return cal;
	}
	
	private String calMonToString (int mon) {
		// Values above 11 are clamped to DEC. A negative value throws.
		if (mon > 11) {
			mon = 11;
		}
		return months [mon];
	}
	
	private int stringToCalMon (String monString) {
		// Unknown or null names fall through to 0.
		for (int i=0; i<months.length; i++) {
			if (months[i].equals (monString)) {
				return i;
			}
		}	
		// default is JAN
		return 0;
	}
	
	private String calWeekToString (int week) {
		switch (week) {
		case Calendar.SUNDAY:
			return days [0];
		case Calendar.MONDAY:
			return days [1];
		case Calendar.TUESDAY:
			return days [2];
		case Calendar.WEDNESDAY:
			return days [3];
		case Calendar.THURSDAY:
			return days [4];
		case Calendar.FRIDAY:
			return days [5];
		case Calendar.SATURDAY:
			return days [6];
		// Any value outside SUNDAY to SATURDAY maps to SAT.
		default:
			return days [6];
		}
	}
	
	private int stringToCalWeek (String week) {
		if (week.equals (days [0])) {
			return Calendar.SUNDAY;
		}
		if (week.equals (days [1])) {
			return Calendar.MONDAY;
		}
		if (week.equals (days [2])) {
			return Calendar.TUESDAY;
		}
		if (week.equals (days [3])) {
			return Calendar.WEDNESDAY;
		}
		if (week.equals (days [4])) {
			return Calendar.THURSDAY;
		}
		if (week.equals (days [5])) {
			return Calendar.FRIDAY;
		}
		if (week.equals (days [6])) {
			return Calendar.SATURDAY;
		}
		// Unknown names map to SATURDAY.
		return Calendar.SATURDAY;
	}
	
	private int nextWeekDay (int dayWeek) {
		switch (dayWeek) {
		case Calendar.SUNDAY:
			return Calendar.MONDAY;
		case Calendar.MONDAY:
			return Calendar.TUESDAY;
		case Calendar.TUESDAY:
			return Calendar.WEDNESDAY;
		case Calendar.WEDNESDAY:
			return Calendar.THURSDAY;
		case Calendar.THURSDAY:
			return Calendar.FRIDAY;
		case Calendar.FRIDAY:
			return Calendar.SATURDAY;
		case Calendar.SATURDAY:
			return Calendar.SUNDAY;
		// Any unknown value moves on to SUNDAY.
		default:
			return Calendar.SUNDAY;
		}
	}
	
	// applies the mask to one octet of an address and returns the result as a decimal string
	private String maskBits (String numStr, String maskStr) {
	    // For octets 0 to 255 this is num & mask. For example, 192 with 255 gives "192", and 168
	    // with 0 gives "0". Non-numeric input throws NumberFormatException.
	    int num = Integer.parseInt (numStr);
	    int mask = Integer.parseInt (maskStr);
	    num <<= 8;
	    mask <<= 8;
	    int result = num & mask;
	    return Integer.toString (result >> 8);
	}
	
}
