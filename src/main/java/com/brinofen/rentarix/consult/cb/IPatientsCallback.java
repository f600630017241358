/*
 * Callback for patient list updates, empty-view state by network availability, and errors.
 */
package com.brinofen.rentarix.consult.cb;

public interface IPatientsCallback {
	public void onUpdate(int type);

	public void onUpdateEmptyView(boolean isNetAvailable);

	public void onError(String error);
}
