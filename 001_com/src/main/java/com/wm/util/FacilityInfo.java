package com.wm.util;

/**
 * A journal facility: its four-digit code, name, product group and component.
 */
public class FacilityInfo {

	public String gCode;
	public String gName;
	public String gProdGroup;
	public String gProdComponent;

	public FacilityInfo(String code, String name, String prodGroup, String prodComponent) {
		gCode = code;
		gName = name;
		gProdGroup = prodGroup;
		gProdComponent = prodComponent;
	}
}
