package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;

/**
 * Client-side facts about document types.
 */
public class ClientRecord
{
	/** True for a publishable document type, read in full or as a stub. */
	public static boolean isPublishableRecord(NSNode node)
	{
		if(node instanceof NSRecord) return ((NSRecord)node).isPublishable();
		return (node instanceof NSRecordStub) && ((NSRecordStub)node).isPublishableRecord();
	}
}
