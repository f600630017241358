/*
 * Empty serializable base type with no fields of its own.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * Gson解析的返回实体基类
 */
public class EntityJson implements Serializable {

	private static final long serialVersionUID = 1L;

}
