/*
 * Reports bytes read against a total, then completion or cancellation.
 */
package com.brinofen.rentarix.core;

public interface ReadDataListener {

	public void notifyByteProgress(int length, int totalBytes);

	public void onComplete();

	public void onCancle();
}
