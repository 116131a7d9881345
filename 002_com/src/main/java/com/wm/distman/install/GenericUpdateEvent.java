package com.wm.distman.install;

/**
 * An update of some kind (type), with a current value out of a maximum
 * (e.g. the product being scanned out of all products; -1 when not used).
 */
public class GenericUpdateEvent {

	public String type;
	public int value;
	public int maximum;

	public GenericUpdateEvent(String type, int value, int maximum) {
		this.type = type;
		this.value = value;
		this.maximum = maximum;
	}
}
