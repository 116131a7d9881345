/*
 * Two fix operations, each carrying a readable action label that getAction returns unchanged.
 */
package com.zallador.installer.updatemanager;

public enum FixOperation {
	INSTALL_FIXES("Install fixes from Empower"), CREATE_IMAGE("Create or add fixes to fix image");

	private String action;

	FixOperation(String actionParam) {
		action = actionParam;
	}

	public String getAction() {
		return action;
	}
}
