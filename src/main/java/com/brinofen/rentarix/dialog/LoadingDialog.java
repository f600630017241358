/*
 * Thin front for ProgressDialog2: every show overload funnels into the eight-argument one, which
 * builds a fresh ProgressDialog2, applies only the options that were given and shows it. hide(),
 * setText() and setProgress() act on the dialog from the last show and do nothing once hide() has
 * cleared it.
 */
package com.brinofen.rentarix.dialog;

import android.content.Context;

import com.brinofen.rentarix.R;

/**
 * 加载圈，封装进度对话框
 * 
 */
public class LoadingDialog {
	private Context context;
	private ProgressDialog2 mProgressDialog;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	public static final int STYLE_SPINNER = 0;
	public static final int STYLE_HORIZONTAL = 1;

	/**
	 * 展示加载圈
	 * 
	 * @param style
	 *            加载框样式
	 * @param title
	 *            加载框标题内容
	 * @param asynTaskName
	 *            异步任务名
	 */
	public void show(int style, CharSequence title, CharSequence asynTaskName) {
		show(style, title, asynTaskName, false);
	}

	public void show(int style, CharSequence title, CharSequence asynTaskName,
			boolean autoincrement) {
		// Only the horizontal style gets a cancel button, and its label comes from the
		// dialog_cancel_button resource.
		CharSequence cancelName = null;
		if (style == STYLE_HORIZONTAL) {
			cancelName = context.getResources().getText(
					R.string.dialog_cancel_button);
		}
		// An icon id of -1 means no icon, and false makes the dialog not cancelable through
		// setCancelable; the message text comes from the progress_text_2 resource.
		show(style, -1, title,
				context.getResources().getText(R.string.progress_text_2), cancelName, false, asynTaskName,autoincrement);
	}

	public void show(int style, int iconid, final CharSequence title,
			final CharSequence message, CharSequence cancelName,
			boolean isCancel, CharSequence asynTaskName,boolean autoincrement) {
		mProgressDialog = new ProgressDialog2(context);
		// Style 1 maps to horizontal and 2 maps to spinner. Style 0 (STYLE_SPINNER) and any other
		// value set nothing, which leaves ProgressDialog2's default of 0, its spinner style.
		if (style == LoadingDialog.STYLE_HORIZONTAL) {
			mProgressDialog.setProgressStyle(ProgressDialog2.STYLE_HORIZONTAL);
		} else if (style == 2) {
			mProgressDialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);
		}
		// Only a real id is passed on; -1 skips setIcon entirely.
		if (iconid != -1) {
			mProgressDialog.setIcon(iconid);
		}
		if (title != null) {
			mProgressDialog.setTitle(title);
		}
		if (message != null) {
			mProgressDialog.setMessage(message);
		}
		if (cancelName != null) {
			mProgressDialog.setCancelButton(cancelName);
		}
		if (asynTaskName != null) {
			mProgressDialog.setCurrentTaskName(asynTaskName);
		}
		mProgressDialog.setCancelable(isCancel);
		mProgressDialog.show(autoincrement);
	}

	/**
	 * 隐藏加载框
	 */
	public void hide() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the reference turns later setText and setProgress calls into no-ops until
			// the next show.
			mProgressDialog = null;
		}
	}

	/**
	 * 刷新加载框文本
	 * 
	 */
	public void setText(CharSequence text) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(text);
		}
	}

	/**
	 * 刷新加载框进度
	 * 
	 * @param p
	 *            进度值
	 */
	public void setProgress(int p) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(p);
		}
	}
}
