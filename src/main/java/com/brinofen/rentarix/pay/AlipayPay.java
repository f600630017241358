/*
 * Runs an Alipay top-up. pay checks its arguments and keeps the callback, then on a background
 * thread posts the order fields to the pay server, turns the reply into an order string through
 * Parser and Key, and passes that string to the AliPay SDK. The SDK's result string (what 0) or an
 * error text (what 1) is then sent to the main-thread handler post. post reads the memo section of
 * the result and calls onSuccess or onFail on the stored callback. A second pay call on the same
 * object replaces the callback that any pending result will reach.
 */
package com.brinofen.rentarix.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;
import com.brinofen.rentarix.consult.bean.ErrorCode;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.pay.util.Key;
import com.brinofen.rentarix.pay.util.Parser;
import com.brinofen.rentarix.pay.util.PayResult;
import com.brinofen.rentarix.pay.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 支付宝支付详情
 */
public class AlipayPay
{
	
	private static AlipayPay instance = null;
	
	private final String TAG = "AliPay";
	
	private PayResult mCallBack;
	
	private Activity mActivity;
	
	private AliPay alipay = null;
	private AlipayPay(Activity activity)
	{
		mActivity = activity;
		// post is a field initializer, and Java runs all field initializers before the constructor
		// body, so the SDK receives the already built main-looper handler.
		alipay = new AliPay(activity, post);
		
	}
	
	public static AlipayPay getInstance(Activity mAty)
	{
		
		// Each call builds a new object bound to the given activity and overwrites instance, so
		// two calls never return the same object.
		instance = new AlipayPay(mAty);
		
		return instance;
	}
	
	public void pay(final String phone, 
			final String productID,  final String month,
			final String preHandleId, PayResult cb)
	{
		// month and preHandleId are not checked and are sent as given; a missing phone, product or
		// callback only logs and returns without calling cb.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(productID) || cb == null)
		{
			Log.e(TAG, " call pay method fail, params has exist null ");
			return;
		}
		
		mCallBack = cb;
		
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				
				params.add(new BasicNameValuePair("phone", phone));
				params.add(new BasicNameValuePair("date", System.currentTimeMillis() + ""));
				params.add(new BasicNameValuePair("pay_platforms", "ALIPAY"));
				params.add(new BasicNameValuePair("product_id", productID));
				params.add(new BasicNameValuePair("month", month));
				params.add(new BasicNameValuePair("preHandleOrderId",preHandleId));
				params.add(new BasicNameValuePair("app_version", Key.getAppVersion()));
				params.add(new BasicNameValuePair("os_platforms", "Android"));

				String data = Util.httpPost(SCRequest.SERVER_ADDRESS + SCRequest.SPECITAL_PATH_PAY + SCRequest.GET_PAY_ORDER, params);
				
                // Keeps the raw server reply because data is overwritten next and the error branch
                // needs the original text for SCParser.
                String dataWeb=data;
				  data = Key.getAsecString(Parser.parseAlipayContent(data));
				// 启动插件
				Message msg = new Message();
				if (!TextUtils.isEmpty(data))
				{
					// alipay.pay runs on this worker thread, and its returned string becomes the
					// what 0 message.
					String result = alipay.pay(data);
					
					msg.what = 0;
					msg.obj = result;
				}
				else
				{
					msg.what = 1;
					try{
						// If getErrorMsg throws, or its result cannot give a message, the fixed
						// fallback text is sent instead.
						ErrorCode mErrorCode=SCParser.getErrorMsg(dataWeb);
						msg.obj= mErrorCode.getMessage();
					} catch(Exception e){
						msg.obj= "服务器获取数据失败 ";
					}
					
				}
				
				post.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler post = new Handler(Looper.getMainLooper())
	{

		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if (mCallBack != null)
			{
				switch (msg.what)
				{
					case 0:
						String result = (String) msg.obj;
						// An empty SDK result ends here without calling either callback method.
						if (TextUtils.isEmpty(result))
						{
							break;
						}

						// 返回格式：{memo={...};result={...}}，memo 不为空时按失败处理
						int error_start_index = result.indexOf("memo={");
						// 6 is the length of memo={. For memo={};result={...} the remainder starts
						// with }; so e is empty and the flow goes on to success, while for
						// memo={x};... e is x and onFail receives it.
						String error = result.substring(error_start_index + 6);
						int error_end_index = error.indexOf("};");
						String e = error.substring(0, error_end_index);
						if (!TextUtils.isEmpty(e))
						{
							mCallBack.onFail(e);
							break;
						}
						
						int order_no_start_index = result.indexOf("out_trade_no=\"");
						// 14 is the length of out_trade_no=" and the end index is one before & to
						// drop the closing quote: for out_trade_no="123"&x the remainder is
						// 123"&x, & is at 4, so order_no becomes 123.
						String order_no = result.substring(order_no_start_index + 14);
						int order_no_end_index = order_no.indexOf("&") - 1;
						order_no = order_no.substring(0, order_no_end_index);
						
						mCallBack.onSuccess("充值成功，3-5分钟到账");
						break;
					case 1:
						mCallBack.onFail((String)msg.obj);
						
						break;
				}
				
			}
		}
	};
	

}
