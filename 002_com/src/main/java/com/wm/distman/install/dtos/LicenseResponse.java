package com.wm.distman.install.dtos;

/**
 * Answer of the licence agreement service: where it comes from and its status.
 */
public class LicenseResponse {

	private String source;
	private LicenseResponseStatus status;

	public void setSource(String source) {
		this.source = source;
	}

	public LicenseResponseStatus getStatus() {
		return status;
	}

	public void setStatus(LicenseResponseStatus status) {
		this.status = status;
	}
}
