/*
 * Sends authenticated requests to JSON endpoints under one fixed HTTPS base URL and turns the
 * response text into a JSONObject. Every method enables auth on a RequestUtil.RequestParams, so
 * RequestUtil adds the signed headers. The asyn variants run the request on a new thread and wrap
 * the caller's JSON callback in a string callback. get and post block the caller and return the
 * parsed object or null.
 */
package com.rentarix.enterprise;

import com.brinofen.rentarix.utils.Global;
import com.rentarix.common.CallBack;
import com.rentarix.util.RequestUtil;
import com.rentarix.util.RequestUtil.RequestParams;

import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseApiClient {
	
	/**
	 * Evaluated once when the class is initialized, so every later call uses the server address in
	 * effect at that moment; api paths are appended directly, e.g. "config/" plus an app id.
	 */
	private final static String Host="https://" + Global.getServerAddress() + "/api/"; 
	
	public static void asynGet(String api,Map<String,String> params,final CallBack<JSONObject> callBack){
		RequestParams request=new RequestParams();
		request.setAuth(true);
		request.setUrl(Host+api);
		request.setParams(params);
		// With a null callback the request is still sent and its response is discarded.
		if(callBack!=null){
			request.setCallBack(new CallBack<String>(){
				@Override
				public void onComplete(String result) {
					JSONObject json=null;
					try {
						// RequestUtil calls onComplete only with non-empty text from a 200
						// response; text that is not a JSON object makes the constructor throw,
						// leaves json null and routes to onFail.
						json = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(json!=null){
						callBack.onComplete(json);
					}else{
						callBack.onFail();
					}
				}
				@Override
				public void onFail() {
					callBack.onFail();
				}
			});
		}
		RequestUtil.asynHttpRequest(request);
	}
	
	public static void asynPost(String api,Map<String,String> params,String postdata,final CallBack<JSONObject> callBack){
		RequestParams request=new RequestParams();
		request.setAuth(true);
		request.setMethod("POST");
		request.setUrl(Host+api);
		request.setParams(params);
		request.setPostData(postdata);
		if(callBack!=null){
			request.setCallBack(new CallBack<String>(){
				@Override
				public void onComplete(String result) {
					JSONObject json=null;
					try {
						json = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(json!=null){
						callBack.onComplete(json);
					}else{
						callBack.onFail();
					}
				}
				@Override
				public void onFail() {
					callBack.onFail();
				}
			});
		}
		RequestUtil.asynHttpRequest(request);
	}
	
	public static JSONObject get(String api,Map<String,String> params){
		RequestParams request=new RequestParams();
		request.setAuth(true);
		request.setUrl(Host+api);
		request.setParams(params);
		String result=RequestUtil.httpRequest(request);
		JSONObject json=null;
		// Null covers a failed request, a non-200 status and an unparseable body alike; callers
		// cannot tell these apart.
		if(!TextUtils.isEmpty(result)){
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	public static JSONObject post(String api,Map<String,String> params,String postdata){
		RequestParams request=new RequestParams();
		request.setAuth(true);
		request.setMethod("POST");
		request.setUrl(Host+api);
		request.setParams(params);
		request.setPostData(postdata);
		String result=RequestUtil.httpRequest(request);
		JSONObject json=null;
		if(!TextUtils.isEmpty(result)){
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	
}
