/*
 * Performs HTTP requests over HttpURLConnection, each described by a RequestParams object, and
 * returns the body of a 200 response as a string or null. httpRequest does the whole exchange. It
 * adds optional token parameters from EnterpriseConfig, builds the query string and sets headers,
 * including optional signed auth headers. It then writes an optional UTF-8 body and reads the
 * response, and its finally block reports the outcome to the request's callback. httpGet and
 * httpPost run it on the caller's thread, while each asyn helper starts a new thread for it, so
 * callbacks fire on that thread.
 */
package com.rentarix.util;

import com.brinofen.phone.core.voice.token.Base64;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.core.AccountType;
import com.brinofen.rentarix.core.tools.RestUrlUtils;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.rentarix.common.CallBack;
import com.rentarix.enterprise.EnterpriseConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class RequestUtil {
	
	/**
	 * Base64 of the sub-account, a colon and the formatted request time. getSig and the Date
	 * header must use the same time so that the three headers agree, and httpRequest ensures this
	 * by reading getRequestTime once. getBytes uses the platform default charset.
	 */
	public static String getAuthorization(long requestTime) {
		StringBuilder authorization = new StringBuilder();
		authorization.append(Global.clientInfo().getSubAccount()).append(":").append(VoiceUtil.formatTimestamp(requestTime));
		return Base64.encode(authorization.toString().getBytes());
	}

	public static String getSig(long requestTime) {
		return RestUrlUtils.getRequestUrlSig(AccountType.Sub_Account, VoiceUtil.formatTimestamp(requestTime));
	}
	
	/**
	 * Appends ? or, when the URL already contains a ? after its first character, &, then
	 * name=value pairs in list order with UTF-8 URL-encoded values. Pairs with a null or empty
	 * name or value are skipped. For example, "x/y?a=1" with (k,"v w") gives "x/y?a=1&k=v+w". The
	 * separator is written before filtering, so if every pair is skipped the URL ends with ? or &.
	 */
	public static String buildQueryUrlAndParams(String url, List<NameValuePair> params) {
		StringBuilder queryUrlBuilder = new StringBuilder(url);
		if (params != null && params.size() > 0) {
			if (url.indexOf("?") > 0) {
				queryUrlBuilder.append("&");
			} else {
				queryUrlBuilder.append("?");
			}
			boolean isFirst = true;
			for (NameValuePair nameValuePair : params) {
				try {
					if (nameValuePair.getName() != null && nameValuePair.getName().length() > 0) {
						if (nameValuePair.getValue() != null && nameValuePair.getValue().length() > 0) {
							if (isFirst) {
								isFirst = false;
								queryUrlBuilder.append(nameValuePair.getName()).append("=").append(URLEncoder.encode(nameValuePair.getValue(), "utf-8"));
							} else {
								queryUrlBuilder.append("&" + nameValuePair.getName() + "=" + URLEncoder.encode(nameValuePair.getValue(), "utf-8"));
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return queryUrlBuilder.toString();
	}
	
	private static final int CLIENT_TIME_OUT = 30 * 1000;
	
	public static String httpRequest(RequestParams requestParams) {
		String str = null;
		try {
			// Token parameters are added only to requests marked as token requests that lack a
			// user or token entry; getTokenInfo may itself make a blocking request when its cached
			// token has expired.
			if(requestParams.isToken() && (!requestParams.getParams().containsKey("user") || !requestParams.getParams().containsKey("token"))){
				JSONObject jtoken=EnterpriseConfig.getInstance().getTokenInfo();
				if(jtoken!=null ){
					if(jtoken.has("user")){
						requestParams.setParams("user", jtoken.getString("user"));
					}
					if(jtoken.has("word")){
						requestParams.setParams("word", jtoken.getString("word"));
					}
				}
			}
			String queryUrl = buildQueryUrlAndParams(requestParams.getUrl(), requestParams.getAllParams());
			URL url = new URL(queryUrl);
			HttpURLConnection connection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
			connection.setRequestMethod(requestParams.getMethod());
			connection.setConnectTimeout(CLIENT_TIME_OUT);
			connection.setReadTimeout(CLIENT_TIME_OUT);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			Map<String, String> headers = requestParams.getHeaders();
			// Caller-supplied headers replace the JSON Accept and Content-Type defaults entirely;
			// the defaults are set only when no header was given.
			if (headers != null && headers.size() != 0) {
				for (String key : headers.keySet()) {
					connection.setRequestProperty(key, headers.get(key));
				}
			} else {
				connection.setRequestProperty("Accept", "application/json");
				connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			}
			if(requestParams.isAuth()){
				// getRequestTime stamps the time on its first call, so a reused RequestParams
				// keeps signing with that same time.
				long requestTime=requestParams.getRequestTime();
				connection.setRequestProperty("Authorization", RequestUtil.getAuthorization(requestTime));
				connection.setRequestProperty("Sig", RequestUtil.getSig(requestTime));
				connection.setRequestProperty("Date",DateUtil.toGMTString(requestTime));
			}
			if ("POST".equalsIgnoreCase(requestParams.getMethod())&& !TextUtils.isEmpty(requestParams.getPostData())) {
				connection.setDoOutput(true);
				byte[] sByte = requestParams.getPostData().getBytes("UTF-8");
				// The length is the UTF-8 byte count, not the character count: "é" is one
				// character but two bytes.
				connection.setRequestProperty("Content-Length", "" + sByte.length);
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(sByte);
				outputStream.close();
			}
			connection.connect();
			int responeCode = connection.getResponseCode();
			// For error statuses getInputStream throws; the exception is caught below and leaves
			// str null. A 2xx status other than 200 is read but discarded.
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String temp = null;
			while ((temp = in.readLine()) != null) {
				sb.append(temp);
			}
			in.close();
			if(responeCode==HttpURLConnection.HTTP_OK){
				str=sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs whether or not an exception occurred, so a request with a callback gets exactly
			// one of onComplete with the non-empty body or onFail, on the thread that ran
			// httpRequest.
			CallBack<String> callBack=requestParams.getCallBack();
			if(callBack!=null){
				if(!TextUtil.isEmpty(str)){
					callBack.onComplete(str);
				}else{
					callBack.onFail();
				}
			}
		}
		return str;
	}
	
	/**
	 * Plain request without auth or token handling; it blocks the caller.
	 */
	public static String httpPost(String url,String postData,Map<String,String> addheaders){
		RequestParams requestParams = new RequestParams();
		requestParams.setUrl(url);
		requestParams.setPostData(postData);
		requestParams.setHeaderMap(addheaders);
		requestParams.setMethod("POST");
		return httpRequest(requestParams);
	}
	
	public static String httpGet(String url,Map<String,String> addheaders){
		RequestParams requestParams = new RequestParams();
		requestParams.setUrl(url);
		requestParams.setHeaderMap(addheaders);
		requestParams.setMethod("GET");
		return httpRequest(requestParams);
	}
	
	/**
	 * Each call starts a new unpooled thread; the callback runs on that thread, not on the
	 * caller's.
	 */
	public static void asynHttpGet(final String url,final Map<String,String> addheaders,final CallBack<String> callBack){
		final RequestParams requestParams = new RequestParams();
		requestParams.setUrl(url);
		requestParams.setHeaderMap(addheaders);
		requestParams.setMethod("GET");
		requestParams.setCallBack(callBack);
		new Thread(new Runnable() {
			public void run() {
				httpRequest(requestParams);
			}
		}).start();
	}
	public static void asynHttpPost(final String url,final String postData,final Map<String,String> addheaders,final CallBack<String> callBack){
		final RequestParams requestParams = new RequestParams();
		requestParams.setUrl(url);
		requestParams.setPostData(postData);
		requestParams.setHeaderMap(addheaders);
		requestParams.setMethod("POST");
		requestParams.setCallBack(callBack);
		new Thread(new Runnable() {
			public void run() {
				httpRequest(requestParams);
			}
		}).start();
	}
	public static void asynHttpRequest(final RequestParams requestParams){
		new Thread(new Runnable() {
			public void run() {
				httpRequest(requestParams);
			}
		}).start();
	}
	
	/**
	 * Mutable description of one request. Parameters are held twice: allParams keeps insertion
	 * order and builds the query string, while params groups them by name for removal by name.
	 * setParams and removeParams keep both collections in step.
	 */
	public static class RequestParams {
		private int id;
		/**
		 * Zero means the request has not been stamped yet; see getRequestTime.
		 */
		private long requestTime=0;
		private boolean isAuth=false;
		private boolean isToken=false;
		private String url;
		private List<NameValuePair> allParams = new ArrayList<NameValuePair>();
		private Map<String,List<NameValuePair>> params = new HashMap<String,List<NameValuePair>>();
		private Map<String, String> headers = new HashMap<String, String>();
		private String postData;
		private String method = "GET";
		private CallBack<String> callBack;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public long getRequestTime() {
			if(requestTime<=0){
				requestTime=System.currentTimeMillis();
			}
			return requestTime;
		}
		public void setRequestTime(long requestTime) {
			this.requestTime = requestTime;
		}
		public boolean isAuth() {
			return isAuth;
		}
		public void setAuth(boolean isAuth) {
			this.isAuth = isAuth;
		}
		public boolean isToken() {
			return isToken;
		}
		public void setToken(boolean isToken) {
			this.isToken = isToken;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public Map<String, List<NameValuePair>> getParams() {
			return params;
		}
		public List<NameValuePair> getAllParams() {
			return allParams;
		}
		/**
		 * Appends rather than replaces: setParams("a","1") followed by setParams("a","2") yields
		 * a=1&a=2 in the query.
		 */
		public void setParams(String name,String value) {
			List<NameValuePair> list;
			if(params.containsKey(name)){
				list=params.get(name);
			}else{
				list=new ArrayList<NameValuePair>();
			}
			NameValuePair pair=new BasicNameValuePair(name, value);
			allParams.add(pair);
			list.add(pair);
			params.put(name, list);
		}
		public void setParams(Map<String,String> prams) {
			if(prams!=null && prams.size()>0){
				for(String key:prams.keySet()){
					setParams(key,prams.get(key));
				}
			}
		}
		/**
		 * Removes every pair with this name from both collections.
		 */
		public void removeParams(String name) {
			if(params.containsKey(name)){
				List<NameValuePair> list=params.get(name);
				allParams.removeAll(list);
				params.remove(name);
			}
		}
		public Map<String, String> getHeaders() {
			return headers;
		}
		public void setHeader(String name,String value) {
			headers.put(name, value);
		}
		/**
		 * Merges into the existing headers; a null or empty map leaves them unchanged.
		 */
		public void setHeaderMap(Map<String,String> headers) {
			if(headers!=null && headers.size()>0){
				this.headers.putAll(headers);
			}
		}
		public void removeHeader(String name) {
			headers.remove(name);
		}
		public String getPostData() {
			return postData;
		}
		public void setPostData(String postData) {
			this.postData = postData;
		}
		public String getMethod() {
			return method;
		}
		public void setMethod(String method) {
			this.method = method;
		}
		public CallBack<String> getCallBack() {
			return callBack;
		}
		public void setCallBack(CallBack<String> callBack) {
			this.callBack = callBack;
		}
	}
}
