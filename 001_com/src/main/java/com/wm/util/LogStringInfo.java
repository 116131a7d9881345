package com.wm.util;

/**
 * The text and severity of one journal message.
 */
public class LogStringInfo {

	public String gLogString;
	public int gSeverity;
}
