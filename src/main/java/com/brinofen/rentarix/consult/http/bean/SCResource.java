/*
 * A request task that carries what one load needs (URL, form params, parser, UI callback and
 * result) and hands itself to SCServiceHandler when run. The handler does the work on whichever
 * thread executes run(). Any exception it throws is printed and passed to the callback together
 * with the request key. Whether or not it fails, SCThreadManager.complete is then called with this
 * task. released() drops params, result, URL and parser afterwards.
 */
package com.brinofen.rentarix.consult.http.bean;

import com.brinofen.rentarix.consult.cb.SCUICallback;
import com.brinofen.rentarix.consult.http.SCServiceHandler;
import com.brinofen.rentarix.consult.http.SCThreadManager;
import com.brinofen.rentarix.consult.http.parser.AbstractParser;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.HashMap;

public class SCResource implements Runnable {

	/**
	 * Run-state codes held in runState, which starts at IDEL; setRunState stores any int without
	 * checking it.
	 */
	public static final int IDEL = 160;
	public static final int RUNNING = 161;
	public static final int OVER = 162;
	/**
	 * Resource type codes; resourceType defaults to RESOURCE_NETWORK.
	 */
	public static final int RESOURCE_NETWORK = 0;
	public static final int RESOURCE_LOCAL = 1;
	public static final int RESOURCE_DB = 2;

	public static final int MAX_TRY_TIMES = 3;

	private int mContentLength;
	private AbstractParser mParser;

	private SCUICallback uiCallback;

	private SCResult result;

	/**
	 * volatile so a cancel set from another thread is seen by the worker; SCHttpProtocol checks it
	 * before connecting, before writing params and before parsing.
	 */
	private volatile boolean cancelled = false;
	private int resourceType = RESOURCE_NETWORK;
	private String requestKey = "";
	private int runState = IDEL;
	private HashMap<String, String> params;
	private String url;
	/** 当前请求的重试次数 */
	private int trytimes;

	public SCResource() {
		mContentLength = 0;
		params = new HashMap<String, String>();
		url = "";
		trytimes = 1;
	}

	@Override
	public void run() {
		try {
			// Runs synchronously, so an exception from any stage of handling lands in the catch
			// below.
			SCServiceHandler.getInstance().handleResource(this);
		} catch (Exception e) {
			e.printStackTrace();
			if (uiCallback != null) {
				// The request key tells the UI which request failed; with no callback the error is
				// only printed.
				uiCallback.onError(getRequestKey(), e);
			}
		} finally {
			// 执行完成移除任务
			SCThreadManager.getInstance().complete(SCResource.this);
		}

	}

	/**
	 * 资源异步加载任务名称
	 */
	public String getName() {
		return " Task " + requestKey;
	}

	public int getContentLength() {
		return mContentLength;
	}

	public void setContentLength(int mContentLength) {
		this.mContentLength = mContentLength;
	}

	public AbstractParser getParser() {
		return mParser;
	}

	public void setParser(AbstractParser mParser) {
		this.mParser = mParser;
	}

	public SCUICallback getUiCallback() {
		return uiCallback;
	}

	public void setUiCallback(SCUICallback uiCallback) {
		this.uiCallback = uiCallback;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public int getRunState() {
		return runState;
	}

	public void setRunState(int runState) {
		this.runState = runState;

	}

	public SCResult getResult() {
		return result;
	}

	public void setResult(SCResult result) {
		this.result = result;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		// A null argument is ignored, so params stays non-null until released(); the given map is
		// stored by reference, so later caller changes reach the request.
		if (params != null)
			this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTrytimes() {
		return trytimes;
	}

	public void setTrytimes(int trytimes) {
		this.trytimes = trytimes;
	}

	/**
	 * After this getParams() returns null, so buildPostRequestParams would reject the task; call
	 * it only once the request is done.
	 */
	public void released() {
		if (params != null) {
			params.clear();
			params = null;
		}
		if (result != null) {
			result.release();
			result = null;
		}
		url = null;
		mParser = null;
		LogUtil.d("[Resource - released] running finish.");
	}
}
