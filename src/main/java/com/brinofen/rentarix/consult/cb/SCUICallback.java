/*
 * UI callback receiving an SCResult to process, or an error with a tag and exception.
 */
package com.brinofen.rentarix.consult.cb;

import com.brinofen.rentarix.consult.http.bean.SCResult;

public interface SCUICallback {
	public void onProcess(SCResult reuslt);

	public void onError(String tag, Exception e);
}
