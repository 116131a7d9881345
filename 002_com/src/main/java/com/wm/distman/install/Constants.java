/*
 * Shared string constants for platform codes, encryption categories and a comment-block marker.
 */
package com.wm.distman.install;

/**
 * Interface for constants used during the installer.
 */

public interface Constants {
	
	/**
	 * Platform identifiers; UNIX and ALL sit in the same set as the specific platform codes.
	 */
	static final String PLATFORM_AIX = "AIX";
	static final String PLATFORM_AS400 = "AS400";
	static final String PLATFORM_HP11 = "HP11";
	static final String PLATFORM_HP11IT = "HP11IT";
	static final String PLATFORM_LNX = "LNX";
	static final String PLATFORM_LNXAMD64 = "LNXAMD64";
	static final String PLATFORM_LNXS390 = "LNXS390";
	static final String PLATFORM_LNXS390X = "LNXS390X";
	static final String PLATFORM_OSX = "OSX"; 
	static final String PLATFORM_SOL = "SOL";
	// solaris amd
	static final String PLATFORM_SOLAMD64 = "SOLAMD64";
	static final String PLATFORM_W32 = "W32";
	static final String PLATFORM_W64 = "W64";
	static final String PLATFORM_WNT = "WNT";
	static final String PLATFORM_UNIX = "UNIX";
	static final String PLATFORM_ALL = "ALL";

	/**
	 * Encryption categories, spelled in mixed case unlike the upper-case platform codes.
	 */
	static final String ENCRYPTION_ANY = "Any";
	static final String ENCRYPTION_DOMESTIC = "Domestic";
	static final String ENCRYPTION_EXPORT = "Export";
	
	static final String COMMENT_BLOCK = "___comment_block";

}
