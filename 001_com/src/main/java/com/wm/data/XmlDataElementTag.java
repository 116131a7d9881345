/*
 * Holds an element's local name, optional namespace and particle id, which getFullName renders as
 * "{id}name#namespace"; the id defaults to 1.
 */
package com.wm.data;

public class XmlDataElementTag {
	String ncName;
	String xmlNs;
	int particleId;
	
	public XmlDataElementTag(String ncName) {
		this.ncName = ncName;
		particleId = 1;
	}
	
	public XmlDataElementTag(String ncName, String xmlNs) {
		this.ncName = ncName;
		this.xmlNs = xmlNs;
		particleId = 1;
	}

	public XmlDataElementTag(String ncName, String xmlNs, int particleId) {
		this.ncName = ncName;
		this.xmlNs = xmlNs;
		this.particleId = particleId;
		// Negative ids fall back to 1, but zero is kept and gives "{0}name".
		if (this.particleId < 0) this.particleId = 1;
	}

	public String getFullName() {
		String fullname = "{" + String.valueOf(particleId) + "}" + ncName + (xmlNs!=null ? "#"+xmlNs : "");
		return fullname;
	}
}
