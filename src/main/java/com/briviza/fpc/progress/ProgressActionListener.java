package com.briviza.fpc.progress;

/**
 * This interface allow to check if an conversion action was canceled.
 */
public interface ProgressActionListener {

	/**
	 * Is the action canceled ?
	 * @return is the action cancel requested
	 */
	boolean isActionCancelRequested();
}
