package com.brinofen.rentarix.pay.util;

/**
 * 支付结果回调（在主线程）
 */
public interface PayResult {

	/** 支付成功 */
	void onSuccess(String msg);

	/** 支付失败、取消或取订单失败 */
	void onFail(String msg);
}
