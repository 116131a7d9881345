/*
 * Exception type for the password manager package. Every constructor passes its arguments
 * unchanged to the matching BasisException constructor. Together they cover a message id with an
 * i18n area, optional parameters and default text, and a wrapped throwable.
 */
package com.wm.passman;

import com.wm.util.BasisException;

public class PasswordManagerException extends BasisException {
	
	private static final String WRAPPED_THROWABLE_MSG_ID = "0.1";
	
	public PasswordManagerException(){
		super();
	}
	
	public PasswordManagerException(String msgId, String i18nArea) {
		super(msgId, i18nArea);
	}
	
	public PasswordManagerException(String msgId, String i18nArea, String[] parms) {
		super(msgId, i18nArea, parms);
	}
	
	public PasswordManagerException(String msgId, String i18nArea, String dflt) {
		super(msgId, i18nArea, dflt);
	}
	
	public PasswordManagerException(String msgId, String i18nArea, String[] parms, String dflt) {
		super(msgId, i18nArea, parms, dflt);
	}
	
	/**
	 * Wraps another throwable; any message text comes from BasisException.
	 */
	public PasswordManagerException(Throwable thr) {
		super(thr);
	}

	public PasswordManagerException(String dfltMsg, Throwable thr) {
		super(dfltMsg, thr);
	}
	
	public PasswordManagerException(String msgId, String i18nArea, Throwable thr) {
		super(msgId, i18nArea, thr);
	}
	
	public PasswordManagerException(String msgId, String i18nArea, String[] parms, Throwable thr) {
		super(msgId, i18nArea, parms, thr);
	}

}
