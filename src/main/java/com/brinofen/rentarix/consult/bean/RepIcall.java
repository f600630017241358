/*
 * Declares no fields, so an instance carries only its fixed serialization version.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * icall用户验证结果的一项（RepIcalls.result）
 */
public class RepIcall implements Serializable {

	private static final long serialVersionUID = 1L;

}
