/*
 * Forwards error logging for the consultation module to LogUtil.e.
 */
package com.brinofen.rentarix.consult.util;

import com.brinofen.rentarix.utils.LogUtil;

/**
 * 会诊模块日志
 */
public class SCLog {

	public static void e(String tag, String msg) {
		LogUtil.e(tag, msg);
	}
}
