/*
 * Checked exception that CustomPanelProcessor raises for invalid targets or a failed class lookup.
 */
package com.wm.distman.install.props;

public class PropFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public PropFileException(Exception e) {
		super(e);
	}
	
	public PropFileException(String message) {
		super(message);
	}
	
}
