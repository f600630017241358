/*
 * Shows a progress view of a chosen style for a request key, pushes percent updates and closes it;
 * also defines cancel flags.
 */
package com.brinofen.rentarix.core;

public interface ProgressListener {

	public final static int CUSTOM_PERCENT_PROGRESS = 0;
	public final static int CUSTOM_PERCENT_PROGRESS_CANCELABLE = 1;
	public final static int CUSTOM_LOADING_PROGRESS = 2;
	public final static int LIST_PROGRESS = 4;

	public final static int CAN_CANCEL = 2314;
	public final static int CANNOT_CANCEL = 2315;

	void notifyProgress(String requestKey, int progress);

	void closeConnectionProgress();

	void showConnectionProgress(int showType, String requestKey);

}
