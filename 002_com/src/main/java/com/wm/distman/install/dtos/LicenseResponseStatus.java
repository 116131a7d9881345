/*
 * Three possible outcomes of a license response.
 */
package com.wm.distman.install.dtos;

public enum LicenseResponseStatus {
	SUCCESS,
	FAIL,
	WRONG_USERNAME;
}
