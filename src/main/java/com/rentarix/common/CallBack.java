/*
 * Receives an asynchronous request's outcome; onFail carries no reason.
 */
package com.rentarix.common;

/**
 * 异步请求结果回调
 */
public interface CallBack<T> {

	void onComplete(T result);

	void onFail();
}
