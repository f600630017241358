/*
 * Runs a UnionPay top-up in two hops through the main-thread handler mPost. pay posts the order
 * fields to the pay server on a background thread, and generateKey turns a successful JSON reply
 * into the plugin's LanchPay.Req XML. That XML reaches mPost as what 1, which launches the plugin
 * and gives it this same handler, while a reply without usable data reaches mPost as what 2 with
 * an error text. Any other message is read as the plugin's byte result and settled through
 * onSuccess or onFail on the stored callback.
 */
package com.brinofen.rentarix.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.ErrorCode;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.pay.bean.Result;
import com.brinofen.rentarix.pay.util.Key;
import com.brinofen.rentarix.pay.util.Parser;
import com.brinofen.rentarix.pay.util.PayResult;
import com.brinofen.rentarix.pay.util.Util;
import com.unionpay.upomp.lthj.util.PluginHelper;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**金联充值
 */
public class UnionPay
{
	private final String TAG = "UnionPay";
	
	private PayResult mCallBack;
	
	private Activity mActivity;
	
	private static UnionPay instance = null;
	
	private UnionPay(Activity activity)
	{
		mActivity = activity;
	}
	
	public static UnionPay getInstance(Activity mAty)
	{
		// Each call replaces instance with a new object, so the returned object carries its own
		// callback and is never shared with an earlier caller.
		instance = new UnionPay(mAty);
		
		return instance;
	}
	
	
	/**
	 * Unlike the other pay classes here, productID comes before phone, so callers must pass the
	 * arguments in this order.
	 */
	public void pay(final String productID, final String phone, final String month, final String preHandleOrderId, PayResult cb)
	{
		// month and preHandleOrderId are not checked; a missing phone, product or callback only
		// logs and returns without calling cb.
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
				params.add(new BasicNameValuePair("pay_platforms", "UPOMP"));
				params.add(new BasicNameValuePair("product_id", productID));
				params.add(new BasicNameValuePair("month", month));
				params.add(new BasicNameValuePair("preHandleOrderId", preHandleOrderId));
				params.add(new BasicNameValuePair("app_version", Key.getAppVersion()));
				params.add(new BasicNameValuePair("os_platforms", "Android"));

				String data = Util.httpPost(SCRequest.SERVER_ADDRESS + SCRequest.SPECITAL_PATH_PAY + SCRequest.GET_PAY_ORDER, params);

				 // Keeps the raw reply because data is replaced by the XML key next, and the error
				 // branch needs the original text for SCParser.
				 String dataWeb=data;
				data = generateKey(data);
				
				if (!TextUtils.isEmpty(data))
				{
					// obtainMessage(1) sets what to 1, the code the handler reads as launching the
					// plugin.
					Message msg = mPost.obtainMessage(1);
					msg.obj = data;
					mPost.sendMessage(msg);

				}
				else
				{
					Message msg = mPost.obtainMessage(2);
					try{
						ErrorCode mErrorCode=SCParser.getErrorMsg(dataWeb);
						// If getErrorMsg throws, or its result cannot give a message, the fixed
						// fallback text is sent with what 2 instead.
						msg.obj= mErrorCode.getMessage();
					} catch(Exception e){
						msg.obj= "服务器获取数据失败 ";
					}
					
					mPost.sendMessage(msg);
					
				}
			
			}
		}).start();
	}
	
	
	
	/**
	 * Returns an empty string unless the reply's code is "0" and its data object holds all four
	 * string fields; otherwise the four values are inserted as they are between the tags of the
	 * request XML.
	 */
	private String generateKey(String row)
    {
        String keyString = "";

        String code = "";
        try
        {
            // optString gives an empty string when code is absent, and a parse failure leaves code
            // empty, so both cases return the empty key below.
            code = new JSONObject(row).optString("code");
        }
        catch (JSONException e2)
        {
            e2.printStackTrace();
        }

        if (!"0".equals(code))
        {
            return keyString;
        }
        String merchantId = "";
        String merchantOrderId = "";
        String merchantOrderTime = "";
        String sign = "";

        JSONObject data;
        try
        {
            // getString throws if any of the four fields is missing, which returns the empty key
            // and sends pay down the what 2 error path.
            data = new JSONObject(row).getJSONObject("data");

            merchantId = data.getString("merchantId");
            merchantOrderId = data.getString("merchantOrderId");
            merchantOrderTime = data.getString("merchantOrderTime");
            sign = data.getString("sign");
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return keyString;
        }

        keyString = "<?xml version='1.0' encoding='UTF-8' ?><upomp  application='LanchPay.Req' version='1.0.0' ><merchantId>"
                + merchantId + "</merchantId><merchantOrderId>"
                + merchantOrderId + "</merchantOrderId><merchantOrderTime>"
                + merchantOrderTime + "</merchantOrderTime><sign>" + sign
                + "</sign></upomp>";

        return keyString;
    }
	
	
	private Handler mPost = new Handler(Looper.getMainLooper())
	{
		
		public void handleMessage(Message msg)
		{
			
			if (mCallBack != null)
			{
				switch (msg.what)
				{
					case 1:
						// 启动插件(生成key之后)
						
						Bundle mbundle;
						byte[] to_upomp;
						String LanchPay = (String) msg.obj;
						// getBytes encodes with the platform default charset, which is UTF-8 on
						// Android.
						to_upomp = LanchPay.getBytes();
						
						mbundle = new Bundle();
						mbundle.putByteArray("xml", to_upomp);
						mbundle.putString("action_cmd", "cmd_pay_plugin");// 固定
						mbundle.putBoolean("test", false);
						
						// mPost is the handler given to the plugin, so a message carrying the
						// plugin's result arrives in this same switch and falls into default.
						PluginHelper.LaunchPlugin(mActivity, mPost, mbundle);
						break;
					case 2:
						mCallBack.onFail((String)msg.obj);
						break;

					default:
						// 插件返回的支付结果
						byte[] data = (byte[]) msg.obj;
						if (data != null)
						{
							try
							{
								String Sxml = new String(data, "utf-8");
								Result result = Parser.parseUnionResult(Sxml);
								// Success covers code 0000 and also an empty code, and only a
								// non-empty code other than 0000 reports result.getDes(): code
								// 0001 fails, while code "" succeeds.
								if (!"0000".equals(result.getCode()) && !TextUtils.isEmpty(result.getCode()))
								{
									mCallBack.onFail(result.getDes());
								}
								else
								{
									mCallBack.onSuccess("充值成功，3-5分钟到账");
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
								// A decoding or parsing failure is reported with the pay_fail
								// resource string, so the caller still gets an answer.
								mCallBack.onFail(mActivity.getString(R.string.pay_fail));
							}
						}
						else
						{
							mCallBack.onFail(mActivity.getString(R.string.pay_fail));
						}
						
						break;
				}
			}
		};
	};


}
