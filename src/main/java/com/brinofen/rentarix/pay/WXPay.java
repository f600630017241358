/*
 * Starts a WeChat Pay top-up. pay checks its arguments and turns away calls that come within three
 * seconds of the previous one. It then posts the order fields to the pay server on a background
 * thread and hands the reply to sendRequest. sendRequest either builds a PayReq from the reply's
 * data object and passes it to the WeChat API registered in the constructor, or sends a SERVER_ERR
 * message to the main-thread handler post. post turns message codes into onSuccess or onFail calls
 * on the stored callback.
 */
package com.brinofen.rentarix.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.pay.util.Key;
import com.brinofen.rentarix.pay.util.PayResult;
import com.brinofen.rentarix.pay.util.Util;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信充值
 */
public class WXPay
{
	
	private static final int SERVER_ERR = 0x9991;
	
	private static final int PAY_ERR = 0x9992;
	
	private static final int PAY_OK = 0x9993;
	
	private static final int WHAT_ACTIVITY_FINISH = 0x9994;
	
	private static WXPay instance = null;
	
	private final String TAG = "WXSDK";
	
	private Activity mActivity;
	
	private PayResult mCallBack;
	
	private CustomProgressDialog mProgressDislog;
	
	private IWXAPI api;
	
	private String timeStamp;
	
	private String nonceStr;
	
	private String packageValue;
	
	private WXPay(Activity activity)
	{
		mActivity = activity;
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		// The same app id string is used to create the API object and to register it.
		api.registerApp("YOUR_WX_APP_ID");
		
	}
	
	public static WXPay getInstance(Activity mAty)
	{
		// Each call builds a new object, and mLastTime lives in the object, so the three-second
		// guard only covers repeated pay calls on the same returned object.
		instance = new WXPay(mAty);
		
		return instance;
	}
	
	public void pay(final String phone, 
			final String productID,  final String month,
			final String preHandleId, PayResult cb)
	{
		
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(productID) || cb == null)
		{
			Log.e(TAG, " call pay method fail, params has exist null ");
			return;
		}
		long now = System.currentTimeMillis();
		// Rejected calls also move mLastTime, so rapid taps keep extending the wait: a call at 0
		// passes, one at 2000 is rejected, one at 4500 is still rejected (2500 after the last),
		// and one at 8000 passes.
		if (now - mLastTime <= 3000)
		{
			mLastTime = now;
			ToastUtil.showMessage("亲，订单正在获取中");
			return;
		}
		mLastTime = now;
		mCallBack = cb;
		
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				
				params.add(new BasicNameValuePair("phone", phone));
				params.add(new BasicNameValuePair("date", System.currentTimeMillis() + ""));
				params.add(new BasicNameValuePair("pay_platforms", "WEIXIN20150320"));
				params.add(new BasicNameValuePair("product_id", productID));
				params.add(new BasicNameValuePair("month", month));
				params.add(new BasicNameValuePair("preHandleOrderId", preHandleId));
				params.add(new BasicNameValuePair("app_version", Key.getAppVersion()));
				params.add(new BasicNameValuePair("os_platforms", "Android"));

				String data = Util.httpPost(SCRequest.SERVER_ADDRESS + SCRequest.SPECITAL_PATH_PAY + SCRequest.GET_PAY_ORDER, params);
				ToastUtil.showMessage("获取订单中...", 0);
				sendRequest(data);
			}
		}).start();
	}
	
	/**
	 * Time of the last pay attempt in milliseconds, updated by both accepted and rejected calls;
	 * it starts at 0, so the first call on an object always passes.
	 */
	private long mLastTime = 0;

	private void sendRequest(String datas)
	{
		if (TextUtils.isEmpty(datas))
		{
			Message message = new Message();
			message.what = SERVER_ERR;
			message.obj = "获取订单失败，请检查网络";
			post.sendMessage(message);
			return;
		}
		if (!TextUtils.isEmpty(datas))
		{
			try
			{
				JSONObject jo = new JSONObject(datas);
				String code = jo.optString("code");
				String msg = "服务器返回数据错误";
				// A plain substring test on the raw text; when it holds, the server's msg replaces
				// the default error text sent with SERVER_ERR.
				if (datas.contains("msg")) {
					msg = jo.getString("msg");
				}
				LogUtil.i(TAG, datas);
				if(mProgressDislog != null && mProgressDislog.isShowing()) {
					mProgressDislog.dismiss();
				}
				// Any code other than "0" is reported through SERVER_ERR with msg, including an
				// absent code, which optString returns as empty.
				if (!"0".equals(code))
				{
					Message message = new Message();
					message.what = SERVER_ERR;
					message.obj = msg;
					post.sendMessage(message);
					return;
				}

				JSONObject data = jo.getJSONObject("data");
				PayReq req = new PayReq();
				req.appId = data.getString("appid");
				req.partnerId = data.getString("partnerid");
				req.prepayId = data.getString("prepayid");
				req.nonceStr = data.getString("noncestr");
				req.timeStamp = data.getString("timestamp");
				req.packageValue = data.getString("package");
				req.sign = data.getString("sign");
				// sendReq hands the signed order to the WeChat client; the seven fields are copied
				// from data by their lowercase keys.
				api.sendReq(req);
			}
			catch (JSONException e)
			{
				// A JSONException, such as a missing field in data, is only printed, so no message
				// is sent and the callback is not called.
				e.printStackTrace();
			}
			
		}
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
					case PAY_OK:
						mCallBack.onSuccess("充值成功，3-5分钟到账");
						break;
					case SERVER_ERR:
						// A SERVER_ERR message whose obj is null reaches no callback.
						if (msg.obj != null)
							mCallBack.onFail(msg.obj.toString());
						break;
					case PAY_ERR:
						mCallBack.onFail("支付失败!");
						break;
				}
				
			}
		};
	};
	
}
