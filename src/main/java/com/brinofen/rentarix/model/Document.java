/*
 * Base type for parsed request results. It carries the request key, response code and description,
 * plus a generic data list and a free-form object that parsers or subclasses fill. Subclasses
 * override released and call this version first, as ContactState and VoipAccountInfo do.
 */
package com.brinofen.rentarix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 请求结果的基类：请求标识、返回码、返回描述，以及解析得到的数据
 */
public class Document implements Serializable, Cloneable {

	private static final long serialVersionUID = -2387624312096358734L;

	private String requestKey;
	private String respCode;
	private String respDesc;
	private List<?> dataList;
	private Object object;
	private int contentLength;

	public Document() {
	}

	/**
	 * Stores the given list by reference, so later changes to it show through getDataList.
	 */
	public Document(List<? extends Document> children) {
		this.dataList = children;
	}

	public String getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public List<?> getDataList() {
		return dataList;
	}

	public void setDataList(List<?> dataList) {
		this.dataList = dataList;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	public void released() {
		// contentLength is an int and keeps its value; only the references are dropped.
		requestKey = null;
		respCode = null;
		respDesc = null;
		dataList = null;
		object = null;
	}

}
