package com.wm.distman.install;

/**
 * Shows the progress of an InstallImageValidator.
 */
public interface InstallImageValidatorListener {

	/**
	 * @param text the progress text, null when the validation has ended
	 *   (the validator's final text then holds the result)
	 * @param progress the progress in percent
	 */
	public void setValidateText(String text, int progress);
}
