/*
 * Holds an attribute's local name and optional namespace; getFullName gives "name", or
 * "name#namespace" when one is set.
 */
package com.wm.data;

public class XmlDataAttributeTag {
	String ncName;
	String xmlNs;
	
	public XmlDataAttributeTag(String ncName) {
		this.ncName = ncName;
	}
	
	public XmlDataAttributeTag(String ncName, String xmlNs) {
		this.ncName = ncName;
		this.xmlNs = xmlNs;
	}

	public String getFullName() {
		String fullname = ncName + (xmlNs!=null ? "#"+xmlNs : "");
		return fullname;
	}
}
