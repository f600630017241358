/*
 * A pooled request task that collects request properties, list parameters, URL, parser and flags,
 * and when run hands itself to the resource handler. run reports completion to the thread pool in
 * finally, and forwards exceptions to the UI callback if one was given. Cancelling only sets a
 * volatile flag that other code reads through isCancelled. released drops the properties, params,
 * document, parser and URL, so the object should not be run again afterwards.
 */
package com.brinofen.rentarix.core;

import android.text.TextUtils;

import com.brinofen.rentarix.core.parser.Parser;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

public class Resource implements ResourceDelegate, ITask {

	private UICallback callbackUpdate;
	// Request-Body Key Name in requestProperties
	public final static String Request_Body = "Request-Body";
	public final static int MAX_TRY_TIMES = 3;

	/**
	 * Keyed lists, created on the first setParams.
	 */
	private HashMap<String, List<?>> params;
	/**
	 * Values are String or byte[]; the map is created on the first set.
	 */
	private HashMap<String, Object> requestProperties;
	private String requestKey = "";
	private Document document;
	private int resourceType = RESOURCE_NETWORK;
	/**
	 * Volatile so a cancel from another thread is seen by the thread running the request.
	 */
	private volatile boolean cancelled = false;
	private int progressStyle = 0;
	/**
	 * 0 matches none of ITask's PENDING, RUNNING or OVER until setState is called.
	 */
	private int resRunState = 0;
	private Parser parser;
	private int trytimes = 1;
	private boolean isForce = false;
	private boolean restRequest = false;
	private String url = "";
	private int contentLength = 0;

	public Resource() {
	}

	public Resource(UICallback callback) {
		this.callbackUpdate = callback;
	}

	public Resource(String requestKey) {
		this.requestKey = requestKey;
	}

	public void putDocument(Document doc) {
		this.document = doc;
	}

	public Document getDocument() {
		return document;
	}

	public HashMap<String, Object> getRequestProperties() {
		return requestProperties;
	}

	/**
	 * Casts to String, so a key holding byte[] throws ClassCastException; throws
	 * NullPointerException if no property was ever set.
	 */
	public String getRequestProperties(String key) {
		return (String) requestProperties.get(key);
	}

	public void setRequestProperties(String key, String value) {
		if (requestProperties == null) {
			requestProperties = new HashMap<String, Object>();
		}
		requestProperties.put(key, value);
	}

	public void setRequestProperties(String key, byte[] value) {
		if (requestProperties == null) {
			requestProperties = new HashMap<String, Object>();
		}
		requestProperties.put(key, value);
	}

	public void setRequestBody(String requestxml) {
		this.setRequestProperties(Request_Body, requestxml);
	}

	public void setParams(String key, List<?> value) {
		if (params == null) {
			params = new HashMap<String, List<?>>();
		}
		params.put(key, value);
	}

	public List<?> getParams(String key) {
		return params == null ? null : params.get(key);
	}

	/**
	 * Stamps the request key and content length on the document; non-network resources also get
	 * the fixed response code "000000". A null document is ignored.
	 */
	public void notifyHandlerFinish(Document document) {
		if (document != null) {
			document.setRequestKey(getRequestKey());
			document.setContentLength(getContentLength());
			if (getResourceType() != ResourceDelegate.RESOURCE_NETWORK) {
				document.setRespCode("000000");
			}
		}
	}

	public String getRequestKey() {
		return this.requestKey;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public int getProgressStyle() {
		return progressStyle;
	}

	public void setProgressStyle(int progressStyle) {
		this.progressStyle = progressStyle;
	}

	public void cancel() {
		cancelled = true;
		LogUtil.d("Resource [" + getRequestKey() + "] has cancelled:"
				+ cancelled);
	}

	@Override
	public String getName() {
		return "Task_" + getRequestKey();
	}

	@Override
	public void run() {
		try {
			// The handler does the work synchronously on this pool thread.
			ResourceHandler.getInstance().handleResource(this);
		} catch (Exception e) {
			e.printStackTrace();
			if (callbackUpdate != null) {
				callbackUpdate.onError(getRequestKey(), e);
			}
		} finally {
			// In finally so the pool is told the task finished even after an exception.
			ThreadPoolManager.getInstance().complete(this);
		}
	}

	@Override
	public int getState() {
		return resRunState;
	}

	/**
	 * The document's own released is called before the reference is dropped.
	 */
	public void released() {
		if (requestProperties != null) {
			requestProperties.clear();
			requestProperties = null;
		}

		if (params != null) {
			params.clear();
			params = null;
		}

		if (document != null) {
			document.released();
			document = null;
		}

		parser = null;
		url = null;
		LogUtil.d("[Resource - released] running finish.");
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setState(int state) {
		resRunState = state;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getRequestMethod() {
		// Always POST, whatever properties are set.
		return "POST";
	}

	@Override
	public int getRequestProtocol() {
		if (!TextUtils.isEmpty(getUrl())) {
			if (getUrl().startsWith("https")) {
				return 1;
			}
		}

		return 0;
	}

	public UICallback getUICallback() {
		return callbackUpdate;
	}

	public Parser getParser() {
		return parser;
	}

	public void setParser(Parser parser) {
		this.parser = parser;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public int getTrytimes() {
		return trytimes;
	}

	public void setTrytimes(int trytimes) {
		this.trytimes = trytimes;
	}

	public boolean isForce() {
		return isForce;
	}

	public boolean isRestRequest() {
		return restRequest;
	}

	public void setRestRequest(boolean restRequest) {
		this.restRequest = restRequest;
	}

	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}
}
