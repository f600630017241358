/*
 * Callback that receives a request's result as an untyped Object.
 */
package com.brinofen.rentarix.consult.cb;

/**
 * @description 处理请求返回结果
 */
public interface DeliverResult {
	public void onDeliver(Object response);
}
