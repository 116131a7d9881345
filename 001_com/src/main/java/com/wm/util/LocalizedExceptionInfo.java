package com.wm.util;

/**
 * The bundle, key and arguments of a localized error, formatted on demand.
 */
public class LocalizedExceptionInfo {

	LocalizedMessage msg;

	public LocalizedExceptionInfo(Class bundle, String key, Object[] args) {
		msg = new LocalizedMessage(bundle.getName(), key, args, bundle.getClassLoader());
	}

	public LocalizedExceptionInfo(String bundleName, String key, Object[] args) {
		msg = new LocalizedMessage(bundleName, key, args, LocalizedExceptionInfo.class.getClassLoader());
	}

	/**
	 * Returns the message text without source or error code decorations.
	 */
	public String formatMsgOnly() {
		return msg.getLocalizedMessage();
	}
}
