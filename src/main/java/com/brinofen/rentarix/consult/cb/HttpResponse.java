/*
 * Callback for a server exchange: onSuccess gets the request object, onError an error message.
 */
package com.brinofen.rentarix.consult.cb;

import com.brinofen.rentarix.consult.bean.SCRequest;

/**
 * @description 同服务器交互结果
 */
public interface HttpResponse {
	public void onSuccess(SCRequest response) throws Exception;

	public void onError(String error);
}
