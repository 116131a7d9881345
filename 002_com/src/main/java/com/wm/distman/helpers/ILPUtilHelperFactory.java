package com.wm.distman.helpers;

/**
 * An interface of a factory to create helpers that holding Product specific backward
 * compatibility features for installation of optional language packs.
 */
public interface ILPUtilHelperFactory {
	/**
	 * Creates a backward compatibility helper object
	 * 
	 * @return created {@link ILPUtilHelper} object
	 */
	public ILPUtilHelper createLPUtilHelper();
}
