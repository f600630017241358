package com.brinofen.rentarix.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Alert Builder. 简单工厂模式创建CCPAlertDialog
 * 
 */
public class CCPAlertBuilder {
	/**
	 * Alert对话框编辑容器
	 */
	private CCPAlertDialog.CustomView mCustomView;

	/**
	 * 上下文对象
	 */
	private Context mContext;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public CCPAlertBuilder(Context context) {
		mContext = context;
		// create() passes this same description to every dialog it builds. A View can have only
		// one parent, so when custom or bottom views are set, call create() only once.
		mCustomView = new CCPAlertDialog.CustomView();
		// A size of -1 means no override, because the dialog applies the message size only when it
		// is above 0. The layout's own text size is kept.
		mCustomView.setMessageSize(-1);
	}

	/**
	 * 设置个性化自定义容器布局对象
	 * 
	 * @param view
	 * @return
	 */
	public CCPAlertBuilder setCustomView(View view) {
		mCustomView.setCustomView(view);
		return this;
	}

	/**
	 * 设置底部自定义布局对象
	 * 
	 * @param view
	 * @return
	 */
	public CCPAlertBuilder setBottomView(View view) {
		// The dialog uses the bottom view only when a custom view is also set. Without one, this
		// view is ignored.
		mCustomView.setButtomView(view);
		return this;
	}

	/**
	 * 设置是否根据正面按钮执行关闭对话动作
	 * 
	 * @param okDismiss
	 * @return
	 */
	public CCPAlertBuilder setOkClickDismiss(boolean okDismiss) {
		// With false, the positive button runs its listener and leaves the dialog open. The
		// negative button always cancels.
		mCustomView.setOkDismiss(okDismiss);
		return this;
	}

	/**
	 * 设置其他按钮或者视图添加到对话框底部(确认和取消按钮)
	 * 
	 * @param view
	 * @param layoutParams
	 * @return
	 */
	public CCPAlertBuilder setBottomViewWhthLayoutParams(View view,
			ViewGroup.LayoutParams layoutParams) {
		setBottomView(view);
		mCustomView.setButtomLayoutParams(layoutParams);
		return this;
	}

	/**
	 * 创建CCPAlertDialog实例
	 * 
	 * @return
	 */
	public CCPAlertDialog create() {
		CCPAlertDialog dialog = new CCPAlertDialog(mContext);
		dialog.setCustomView(mCustomView);
		return dialog;
	}

	/**
	 * 设置在对话框不可取消时仍允许通过返回键取消此对话框
	 * 
	 * @return
	 */
	public CCPAlertBuilder setSuperCancle() {
		// This matters only when setCancleble(false) is used. The back key can then cancel the
		// dialog, but a touch outside still cannot.
		mCustomView.setSuperCancleable(true);
		return this;
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param resid
	 * @param l
	 * @return
	 */
	public CCPAlertBuilder setPositiveButton(int resid,
			DialogInterface.OnClickListener l) {
		setPositiveButton(mContext.getString(resid), l);
		return this;
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param text
	 * @param l
	 * @return
	 */
	public CCPAlertBuilder setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener l) {
		// If the text is empty, the dialog never makes this button visible and the listener is
		// never attached.
		mCustomView.setPositive(text);
		mCustomView.setOnPositiveListener(l);
		return this;
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param resid
	 * @param l
	 * @return
	 */
	public CCPAlertBuilder setNegativeButton(int resid,
			DialogInterface.OnClickListener l) {
		return setNegativeButton(mContext.getString(resid), l);
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param text
	 * @param l
	 * @return
	 */
	public CCPAlertBuilder setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener l) {
		mCustomView.setNegative(text);
		mCustomView.setOnNegativeListener(l);
		return this;
	}

	/**
	 * 设置Alert Message 图标
	 * 
	 * @param drawable
	 * @return
	 */
	public CCPAlertBuilder setMessageDrawable(Drawable drawable) {
		// This has no effect when a custom view is set. Otherwise it also left-aligns the title
		// and message texts.
		mCustomView.setMessageIcon(drawable);
		return this;
	}

	/**
	 * 设置Alert对话框是否可以取消
	 * 
	 * @param flag
	 * @return
	 */
	public CCPAlertBuilder setCancleble(boolean flag) {
		// false also stops a touch outside the dialog from cancelling it.
		mCustomView.setCancleble(flag);
		return this;
	}

	/**
	 * 设置标题
	 * 
	 * @param resId
	 * @return
	 */
	public CCPAlertBuilder setTitle(int resId) {
		return setTitle(mContext.getString(resId));
	}

	/**
	 * 设置标题
	 * 
	 * @param text
	 * @return
	 */
	public CCPAlertBuilder setTitle(CharSequence text) {
		mCustomView.setTitle(text);
		return this;
	}

	/**
	 * 设置Message 内容
	 * 
	 * @param resId
	 * @return
	 */
	public CCPAlertBuilder setMessage(int resId) {
		return setMessage(mContext.getString(resId));
	}

	/**
	 * 设置Message 内容
	 * 
	 * @param text
	 * @return
	 */
	public CCPAlertBuilder setMessage(CharSequence text) {
		// Message, sub-message and icon are all skipped once a custom view is set.
		mCustomView.setMessage(text);
		return this;
	}

	/**
	 * 设置Message二级子内容
	 * 
	 * @param resId
	 * @return
	 */
	public CCPAlertBuilder setSubMessage(int resId) {
		return setSubMessage(mContext.getString(resId));
	}

	/**
	 * 设置Message二级子内容
	 * 
	 * @param text
	 * @return
	 */
	public CCPAlertBuilder setSubMessage(CharSequence text) {
		mCustomView.setSubMessage(text);
		return this;
	}

	/**
	 * 添加对话框取消事件监听实例
	 * 
	 * @param l
	 * @return
	 */
	public CCPAlertBuilder setOnCancelListener(DialogInterface.OnCancelListener l) {
		mCustomView.setOnCancelListener(l);
		return this;
	}

	/**
	 * 添加对话框关闭事件监听实例
	 * 
	 * @param l
	 * @return
	 */
	public CCPAlertBuilder setOnDismissListener(DialogInterface.OnDismissListener l) {
		mCustomView.setOnDismissListener(l);
		return this;
	}
}
