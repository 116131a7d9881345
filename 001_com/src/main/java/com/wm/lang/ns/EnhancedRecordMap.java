package com.wm.lang.ns;

/**
 * The record's view for the XML (enhanced) mapping, made once per record.
 */
public class EnhancedRecordMap
{
	final NSRecord record;

	public EnhancedRecordMap(NSRecord record)
	{
		this.record= record;
	}
}
