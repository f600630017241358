/*
 * Caches per-account enterprise settings: a menu list fetched in the background and a token
 * fetched on demand, each with its own expiry time. getInstance shares one object and replaces it
 * when the logged-in account changes, so a new account starts with empty caches. init refreshes
 * the menu at most every 30 minutes and broadcasts a change. getTokenInfo blocks while it renews
 * an expired token.
 */
package com.rentarix.enterprise;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.utils.Global;
import com.rentarix.common.CallBack;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseConfig {

	private String mVoipAccount;
	private JSONArray mMenu;

	private JSONObject mToken;
	private int initTimes=0;
	private long mConfigExpireTime = 0;
	private long mTokenExpireTime = 0;
	private static EnterpriseConfig instance;
	/**
	 * The instance is rebuilt only when it already remembers an account that differs, ignoring
	 * case, from the current client's; an instance created before login keeps an empty account
	 * until the first call after login fills it in.
	 */
	public synchronized static EnterpriseConfig getInstance() {
		if (instance == null || (Global.clientInfo()!=null && !TextUtils.isEmpty(instance.mVoipAccount) && !instance.mVoipAccount.equalsIgnoreCase(Global.clientInfo().getVoipAccount()) )) {
			synchronized (EnterpriseConfig.class) {
				if (instance == null || (Global.clientInfo()!=null && !TextUtils.isEmpty(instance.mVoipAccount) && !instance.mVoipAccount.equalsIgnoreCase(Global.clientInfo().getVoipAccount()) )) {
					instance = new EnterpriseConfig();
				}	
			}
		}
		if(TextUtils.isEmpty(instance.mVoipAccount) && Global.clientInfo()!=null){
			instance.mVoipAccount=Global.clientInfo().getVoipAccount();
		}
		return instance;
	}

	/**
	 * Set while a config fetch is outstanding so repeated init calls do not start parallel
	 * fetches.
	 */
	private boolean isLoading = false;

	public void init() {
		if(Global.clientInfo()!=null && !TextUtils.isEmpty(Global.clientInfo().getVoipAccount()) && !TextUtils.isEmpty(Global.clientInfo().getAppid())){
			if (System.currentTimeMillis() > mConfigExpireTime && !isLoading) {
				isLoading = true;
				EnterpriseApiClient.asynGet(EnterpriseConst.API_GetConfig+ Global.clientInfo().getAppid(), null, new CallBack<JSONObject>() {
					@Override
					public void onComplete(JSONObject result) {
						if (result != null && result.has("code")) {
							// 30 * 60 * 1000 = 1,800,000 ms, set for any reply carrying a code, so
							// a non-200 reply also suppresses refetching for half an hour; a reply
							// without code leaves the expiry unchanged and the next init fetches
							// again.
							mConfigExpireTime = System.currentTimeMillis() + 30 * 60 * 1000;
							try {
								if (result.getInt("code") == 200) {
									JSONObject data = result.getJSONObject("data");
									if(data!=null && data.has("menus")){
										mMenu = data.getJSONArray("menus");
									}
								} else {
									mMenu = new JSONArray();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							CASApplication.getInstance().sendBroadcast(EnterpriseConst.ACTION_ENTERPRISE_CONFIG_CHANGE);
							initTimes=0;
						}
						isLoading = false;
					}

					@Override
					public void onFail() {
						isLoading = false;
						// Runs on the request's worker thread, so the 5 s sleep blocks that
						// thread; initTimes goes from 0 to 4 before each retry, allowing at most
						// five retries, and only a reply carrying a code resets it.
						if(initTimes<5){
							try {
								Thread.sleep(5*1000);
								initTimes++;
								init();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}

	public JSONArray getMenuList() {
		return mMenu;
	}

	public JSONObject getTokenInfo() {
		if(Global.clientInfo()!=null && !TextUtils.isEmpty(Global.clientInfo().getVoipAccount())){
			// The token stays valid for 29 minutes (1,740,000 ms) after a successful fetch; a
			// failed fetch leaves the previous token, possibly expired or null, in place.
			if (mToken==null || System.currentTimeMillis() > mTokenExpireTime) {
				JSONObject result = EnterpriseApiClient.get(EnterpriseConst.API_GetTokenUrl,null);
				if (result != null && result.optInt("code") == 200) {
					try {
						mToken = result.getJSONObject("data");
						mTokenExpireTime = System.currentTimeMillis() + 29 * 60 *1000;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return mToken;
		}else{
			return null;
		}
	}
	
}
