/*
 * Serializable base holding a single result code string.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * 实体基类（随Intent传递）
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 返回码 */
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
