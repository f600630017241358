/*
 * A progress dialog whose dismiss logs and swallows the IllegalArgumentException thrown when its
 * window is no longer attached, so closing it after its screen is gone does not crash.
 */
package com.brinofen.rentarix.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.brinofen.rentarix.utils.LogUtil;

/**
 * 进度对话框: 所属界面已销毁时关闭对话框不抛出异常
 */
public class CCPSafeProgressDialog extends ProgressDialog {

	public CCPSafeProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			LogUtil.w(LogUtil.getLogUtilsTag(CCPSafeProgressDialog.class), "dismiss: " + e.getMessage());
		}
	}
}
