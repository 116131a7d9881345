/*
 * Holds an attribute's local name and optional namespace, which getFullName joins as "name" or
 * "name#namespace".
 */
package com.wm.data;

public class XmlDataAttrTag {
	String ncName;
	String xmlNs;
	
	public XmlDataAttrTag(String ncName) {
		this.ncName = ncName;
	}
	
	public XmlDataAttrTag(String ncName, String xmlNs) {
		this.ncName = ncName;
		this.xmlNs = xmlNs;
	}

	public String getFullName() {
		String fullname = ncName + (xmlNs!=null ? "#"+xmlNs : "");
		return fullname;
	}
}
