/*
 * Builds a loading dialog from a fixed style and layout. The one-argument factory makes it
 * cancelable with Back, and both factories stop outside touches from dismissing it.
 */
package com.brinofen.rentarix.consult.view;

import android.app.Dialog;
import android.content.Context;

import com.brinofen.rentarix.R;

/**
 * 咨询模块的加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return createDialog(context, true);
	}

	/**
	 * @param cancelable 是否可以按返回键取消
	 */
	public static CustomProgressDialog createDialog(Context context, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.setCancelable(cancelable);
		// Outside taps are always ignored, so the only way to dismiss is Back (when cancelable) or
		// code.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
