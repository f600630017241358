/*
 * A confirm-style dialog that inflates one fixed layout in its constructor, caches the sub-views,
 * and fills them from a CustomView description handed to setCustomView. CustomView holds texts,
 * icons, views, listeners and flags, and setCustomView reads it once, switching on the title,
 * message, custom and bottom areas and the two buttons as their values are present. Button clicks
 * pass through WhichClickListener, which runs the caller's listener and then dismisses (positive,
 * when allowed) or cancels (negative). After a custom view is installed, setMessage,
 * setMessageTextSize and setMessageDefaultTextColor do nothing, because each checks mCustomView.
 * The root view is built early but only becomes the content view in onCreate, so all setters can
 * run before show().
 */
package com.brinofen.rentarix.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 自定义样式的确认对话框
 */
public class CCPAlertDialog extends Dialog implements DialogInterface {

	/** 确定, 取消按钮 */
	private Button mPositive, mNegative;

	/** 按钮之间的分隔线 */
	private View mBottomDivider;

	/** 标题 */
	private TextView mTitle;

	/** 对话框警示内容标题, 消息内容 */
	private TextView mMessageTitle, mMessageContent;

	/** 标题图标, 警示信息图标 */
	private ImageView mTitleIcon, mMessageIcon;

	/** 标题区域, 警示信息区域 */
	private View mTitleLayout;
	/**
	 * Typed as LinearLayout because setCustomView changes its gravity when a message icon is
	 * shown.
	 */
	private LinearLayout mMessageLayout;

	/** 底部视图根布局 */
	private ViewGroup mBottomViewGroup;

	/** 底部按钮视图 */
	private View mBottomContainer;

	/** 定制布局根视图 */
	private ViewGroup mCustomViewGroup;
	/** 定制布局视图 */
	private View mCustomView;

	/** 是否可以取消对话框 */
	private boolean mCancelable;
	/**  对话框根视图 */
	private View mRootView;
	public Context mContext;

	/**
	 * 构造对话框并加载布局
	 * 
	 * @param context
	 */
	public CCPAlertDialog(Context context) {
		super(context, R.style.ccpalertdialog);
		mContext = context;
		// Inflated with no parent; every findViewById below reads from this tree, which onCreate
		// later sets as the content view.
		mRootView = View.inflate(context, R.layout.ccp_alert_comfirm, null);// 加载comfirm布局

		mPositive = (Button) mRootView.findViewById(R.id.ccp_alert_ok_btn);// 确定按钮
		mNegative = (Button) mRootView.findViewById(R.id.ccp_alert_cancel_btn);// 取消按钮
		mBottomDivider = (View) mRootView
				.findViewById(R.id.ccp_alert_btn_divider);// 按钮分割条

		mTitle = (TextView) mRootView.findViewById(R.id.ccp_alert_title);// Title
		mMessageTitle = (TextView) mRootView
				.findViewById(R.id.ccp_alert_msg_title);// 提示消息的标题
		mMessageContent = (TextView) mRootView
				.findViewById(R.id.ccp_alert_msg_content);// 提示消息的内容

		mTitleIcon = (ImageView) mRootView.findViewById(R.id.ccp_alert_title_icon);// title前面的图标
		mMessageIcon = (ImageView) mRootView.findViewById(R.id.ccp_alert_msg_icon);// 提示消息的图标

		mTitleLayout = (View) mRootView.findViewById(R.id.ccp_alert_title_area);// title上布局
		mMessageLayout = (LinearLayout) mRootView
				.findViewById(R.id.ccp_alert_msg_area);// 提醒icon和信息（title+内容）

		mBottomViewGroup = (ViewGroup) mRootView
				.findViewById(R.id.ccp_alert_bottom_view);// 整个底部布局
		mBottomContainer = (View) mRootView
				.findViewById(R.id.ccp_alert_button_view);// 底部按钮布局

		mCustomViewGroup = (ViewGroup) mRootView
				.findViewById(R.id.ccp_alert_custom_area);// 自定义布局
		// Default only: setCustomView ends with setCancelable, which overwrites this with the
		// cancelable flag.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mRootView);
		// Widens the window to full width with wrapped height; onWindowAttributesChanged pushes
		// the edited attributes to the window.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		onWindowAttributesChanged(layoutParams);
	}

	/**
	 * 设置模式对话框类型
	 * 
	 * @param customView
	 */
	@SuppressLint("InlinedApi")
	public void setCustomView(CustomView customView) {
		// A null description leaves every area as the layout inflated it.
		if (customView != null) {

			// 设置标题
			if (!TextUtils.isEmpty(customView.getTitle())) {
				// Goes through the final setTitle override, which also reveals the title area.
				setTitle(customView.getTitle());
			}

			// 设置标题的图标
			if (customView.getTitleIcon() != null) {
				mTitleLayout.setVisibility(View.VISIBLE);
				mTitleIcon.setVisibility(View.VISIBLE);
				// The icon is drawn as the view background rather than as its image source.
				mTitleIcon.setBackgroundDrawable(customView.getTitleIcon());
			}

			// 自定义的布局
			if (customView.getCustomView() != null) {
				// Storing the view here also makes later setMessage, setMessageTextSize and
				// setMessageDefaultTextColor calls no-ops.
				mCustomView = customView.getCustomView();
				if (mCustomView != null) {
					// The custom view takes the place of the message area, and removeAllViews
					// keeps repeated calls from stacking views.
					mMessageLayout.setVisibility(View.GONE);
					mCustomViewGroup.setVisibility(View.VISIBLE);
					mCustomViewGroup.removeAllViews();
					mCustomViewGroup.addView(mCustomView,
							new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
				}
                 // 底部视图
				if (customView.getButtomView() != null) {
					// A bottom view is only read inside the custom-view branch; without a custom
					// view, the buttom view and its layout params are not used.
					final View v = customView.getButtomView();
					// Hides the default button row; the caller's view is appended to the bottom
					// group, with its layout params when they are given.
					mBottomContainer.setVisibility(View.GONE);
					if (customView.getButtomLayoutParams() != null) {
						// 按钮等的自定义布局
						mBottomViewGroup.addView(v,
								customView.getButtomLayoutParams());
					} else {
						// 按钮等的自定义布局
						mBottomViewGroup.addView(v);
					}
				}
			}
			// 自定义的布局为空
			else {

				// 设置提醒Message的图标
				if (customView.getMessageIcon() != null
						&& customView.getCustomView() == null) {
					// With a message icon, the title, message and sub-message are left-aligned
					// beside the icon.
					mMessageLayout.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					mMessageLayout.setVisibility(View.VISIBLE);
					mTitle.setGravity(Gravity.LEFT);
					mMessageTitle.setGravity(Gravity.LEFT);
					mMessageContent.setGravity(Gravity.LEFT);
					mMessageIcon.setVisibility(View.VISIBLE);
					mMessageIcon
							.setBackgroundDrawable(customView.getMessageIcon());
				}

				// 设置Message 子内容
				if (customView.getSubMessage() != null) {
					// The sub-message goes into mMessageContent, while the main message goes into
					// mMessageTitle through setMessage.
					mMessageLayout.setVisibility(View.VISIBLE);
					mMessageContent.setVisibility(View.VISIBLE);
					mMessageContent.setText(customView.getSubMessage());
				}

				// 设置Message 内容
				if (customView.getMessage() != null) {
					setMessage(customView.getMessage());
				}
			}

			// 设置确定按钮
			if (!TextUtils.isEmpty(customView.getPositive())) {
				// TextUtils.isEmpty treats null and "" alike, so a missing label leaves the button
				// untouched.
				CharSequence positive = customView.getPositive();
				OnClickListener onPositiveListener = customView
						.getOnPositiveListener();
				// okDismiss defaults to true, so a positive click dismisses unless
				// setOkClickDismiss(false) was used.
				setPositiveButton(positive, onPositiveListener,
						customView.isOkDismiss());
			}

			// 设置取消按钮
			if (!TextUtils.isEmpty(customView.getNegative())) {
				CharSequence negative = customView.getNegative();
				OnClickListener onNegativeListener = customView
						.getOnNegativeListener();
				// Negative clicks always cancel the dialog; there is no flag for them.
				setNegativeButton(negative, onNegativeListener);
			}

			// 根据是否有 确定和取消按钮 给出按钮之间Icon的分割线
			if (!TextUtils.isEmpty(customView.getPositive())
					&& !TextUtils.isEmpty(customView.getNegative())) {
				// The divider shows only when both labels are non-empty, e.g. "OK" and "Cancel";
				// with only "OK" it is gone.
				mBottomDivider.setVisibility(View.VISIBLE);
			} else {
				mBottomDivider.setVisibility(View.GONE);
			}

			if (customView.getOnCancelListener() != null) {
				setOnCancelListener(customView.getOnCancelListener());
			}

			// 设置对话框关闭监听
			if (customView.getOnDismissListener() != null) {
				setOnDismissListener(customView.getOnDismissListener());
			}

			// 提醒或警Message文字大小
			if (customView.getMessageSize() > 0) {
				// Applied only for sizes above zero (TextView.setTextSize units, i.e. sp); the
				// builder stores -1 and the field default is 0, so both keep the layout size.
				setMessageTextSize(customView.getMessageSize());
			}

			// 设置对话框是否可以取消
			mCancelable = customView.isCancleble();
			// The override also sets cancel-on-touch-outside to the same flag.
			setCancelable(mCancelable);
			if (!mCancelable) {
				// Calls Dialog.setCancelable directly, bypassing the override, so the back key can
				// cancel while touch-outside stays off; e.g. cancleble=false with
				// superCancleable=true gives back-key cancel only.
				super.setCancelable(customView.isSuperCancleable());
			}
		}

	}

	/**
	 * 进行 确认 按钮可见并设置文字，并给监听
	 * 
	 * @param positive
	 *            文字
	 * @param onPositiveListener
	 *            监听
	 * @param flag
	 *            点击后是否关闭对话框
	 */
	private void setPositiveButton(CharSequence positive,
			DialogInterface.OnClickListener onPositiveListener, boolean flag) {
		// Null check guards against a layout without this button id.
		if (mPositive != null) {
			mPositive.setVisibility(View.VISIBLE);
			mPositive.setText(positive);
			mPositive.setOnClickListener(new WhichClickListener(this,
					BUTTON_POSITIVE, onPositiveListener, flag));
		}
	}

	/**
	 * 进行 取消 按钮可见并设置文字，并给监听[已经给了可取消]
	 * 
	 * @param negative
	 *            文字
	 * @param onNegativeListener
	 *            监听
	 */
	private void setNegativeButton(CharSequence negative,
			DialogInterface.OnClickListener onNegativeListener) {
		if (mNegative != null) {
			mNegative.setVisibility(View.VISIBLE);
			mNegative.setText(negative);
			// WhichClickListener ignores the dismiss flag for the negative button and always calls
			// cancel().
			mNegative.setOnClickListener(new WhichClickListener(this,
					BUTTON_NEGATIVE, onNegativeListener, true));
		}
	}

	/**
	 * 设置对话框是否可以取消，同时设置点击外部是否取消
	 */
	@Override
	public void setCancelable(boolean flag) {
		// Keeps mCancelable and touch-outside cancelling in step with the base flag.
		super.setCancelable(flag);
		mCancelable = flag;
		setCanceledOnTouchOutside(mCancelable);
	}

	/*--------------------------------------------------基础标题，按钮， 内容设置--------------------------------*/

	/**
	 * 进行 标题设置
	 * 
	 * @param resId
	 */
	@Override
	public final void setTitle(int resId) {
		// Shows the title area too, since the layout may hide it when no title is set.
		mTitleLayout.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(resId);
	}

	/**
	 * 进行 标题设置
	 * 
	 * @param title
	 */
	@Override
	public final void setTitle(CharSequence title) {
		mTitleLayout.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	/**
	 * 进行 内容设置
	 * 
	 * @param message
	 */
	public final void setMessage(CharSequence message) {
		// Writes into mMessageTitle, not mMessageContent, and only while no custom view is
		// installed.
		if (mCustomView == null) {
			mMessageLayout.setVisibility(View.VISIBLE);
			mMessageTitle.setVisibility(View.VISIBLE);
			mMessageTitle.setText(message);
		}
	}

	/**
	 * 进行 消息内容字体大小设置
	 * 
	 * @param size
	 */
	public final void setMessageTextSize(float size) {
		// Skipped when a custom view replaced the message area.
		if (mCustomView == null && mMessageTitle != null) {
			mMessageTitle.setTextSize(size);
		}
	}

	/**
	 * 进行 消息内容颜色, 默认颜色
	 */
	public final void setMessageDefaultTextColor() {
		if (mCustomView == null && mMessageTitle != null) {
			// Opaque black as an ARGB int.
			mMessageTitle.setTextColor(0xff000000);
		}
	}

	/**
	 * 进行 对话框注销
	 */
	@Override
	public void dismiss() {
		try {
			// Any exception from the base dismiss is logged and not rethrown, so callers never see
			// it.
			super.dismiss();
		} catch (Exception e) {
			LogUtil.e("CASTelephone.CCPAlertDialog", "dismiss exception, e = "
					+ e.getMessage());
		}
	}

	/**
	 * 获取确定或取消按钮
	 * 
	 * @param which
	 * @return
	 */
	public final Button getButton(int which) {
		// Any value other than the two button constants, such as BUTTON_NEUTRAL, yields null.
		switch (which) {
		case BUTTON_POSITIVE:
			return mPositive;
		case BUTTON_NEGATIVE:
			return mNegative;
		default:
			return null;
		}
	}

	/**
	 * 显示或隐藏确定/取消按钮，并同步按钮之间的分割线
	 * 
	 * @param which
	 * @param enabled
	 */
	public final void showButton(int which, boolean enabled) {
		// Keeps the divider visible only while both buttons are visible; hiding either button
		// always hides it.
		switch (which) {
		case BUTTON_NEGATIVE:
			if (enabled) {
				mNegative.setVisibility(View.VISIBLE);
				if (mPositive.getVisibility() == View.VISIBLE) {
					mBottomDivider.setVisibility(View.VISIBLE);
				} else {
					mBottomDivider.setVisibility(View.GONE);
				}
			} else {
				mNegative.setVisibility(View.GONE);
				mBottomDivider.setVisibility(View.GONE);
			}
			break;
		case BUTTON_POSITIVE:
			if (enabled) {
				mPositive.setVisibility(View.VISIBLE);
				if (mNegative.getVisibility() == View.VISIBLE) {
					mBottomDivider.setVisibility(View.VISIBLE);
				} else {
					mBottomDivider.setVisibility(View.GONE);
				}
			} else {
				mPositive.setVisibility(View.GONE);
				mBottomDivider.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/*--------------------------------------------------对话框按钮监听事件--------------------------------*/

	/**
	 * 
	 * 对话框按钮点击事件
	 * 
	 */
	public static class WhichClickListener implements View.OnClickListener {

		/**
		 * Package-visible fields set once by the constructor.
		 */
		Dialog dialog;
		int which;
		DialogInterface.OnClickListener listener;
		boolean dismiss;

		public WhichClickListener(Dialog dialog, int which,
				DialogInterface.OnClickListener l, boolean dismiss) {
			this.dialog = dialog;
			this.which = which;
			this.listener = l;
			this.dismiss = dismiss;
		}

		@Override
		public void onClick(View v) {
			// The caller's listener runs first, while the dialog is still showing.
			if (listener != null) {
				listener.onClick((DialogInterface) dialog, which);
			}

			// The positive button dismisses only when dismiss is true; the negative button always
			// cancels, which also fires the OnCancelListener before dismissing.
			if (which == BUTTON_POSITIVE) {
				if (dismiss) {
					dialog.dismiss();
				}
			} else if (which == BUTTON_NEGATIVE) {
				dialog.cancel();
			}
		}
	}

	/*------------------------------------自定义对话框选择容器-----------------------------------------*/
	/**
	 * CCP Alert 对话框构建详细描述类
	 * 
	 */
	public static class CustomView {

		private View customView;

		private Drawable titleIcon;
		private Drawable messageIcon;
		/**
		 * Defaults: cancelable, positive click dismisses, and no back-key override when not
		 * cancelable.
		 */
		private boolean cancleble = true;

		private boolean okDismiss = true;

		private boolean superCancleable = false;

		/**
		 * Honored only together with a non-null customView in setCustomView.
		 */
		private View buttomView;

		private CharSequence title;
		private CharSequence message;
		private CharSequence subMessage;
		private CharSequence positive;
		private CharSequence negative;

		/**
		 * Zero or less means the layout's text size is kept.
		 */
		private int messageSize;

		private ViewGroup.LayoutParams buttomLayoutParams;

		private OnClickListener onPositiveListener;
		private OnClickListener onNegativeListener;
		private OnCancelListener onCancelListener;
		private OnDismissListener onDismissListener;

		public View getCustomView() {
			return customView;
		}

		public void setCustomView(View customView) {
			this.customView = customView;
		}

		public View getButtomView() {
			return buttomView;
		}

		public void setButtomView(View buttomView) {
			this.buttomView = buttomView;
		}

		public Drawable getTitleIcon() {
			return titleIcon;
		}

		public void setTitleIcon(Drawable titleIcon) {
			this.titleIcon = titleIcon;
		}

		public Drawable getMessageIcon() {
			return messageIcon;
		}

		public void setMessageIcon(Drawable messageIcon) {
			this.messageIcon = messageIcon;
		}

		public CharSequence getTitle() {
			return title;
		}

		public void setTitle(CharSequence title) {
			this.title = title;
		}

		public CharSequence getMessage() {
			return message;
		}

		public void setMessage(CharSequence message) {
			this.message = message;
		}

		public CharSequence getSubMessage() {
			return subMessage;
		}

		public void setSubMessage(CharSequence subMessage) {
			this.subMessage = subMessage;
		}

		public CharSequence getPositive() {
			return positive;
		}

		public void setPositive(CharSequence positive) {
			this.positive = positive;
		}

		public CharSequence getNegative() {
			return negative;
		}

		public void setNegative(CharSequence negative) {
			this.negative = negative;
		}

		public int getMessageSize() {
			return messageSize;
		}

		public void setMessageSize(int messageSize) {
			this.messageSize = messageSize;
		}

		public boolean isCancleble() {
			return cancleble;
		}

		public void setCancleble(boolean cancleble) {
			this.cancleble = cancleble;
		}

		public OnClickListener getOnPositiveListener() {
			return onPositiveListener;
		}

		public void setOnPositiveListener(OnClickListener onPositiveListener) {
			this.onPositiveListener = onPositiveListener;
		}

		public OnClickListener getOnNegativeListener() {
			return onNegativeListener;
		}

		public void setOnNegativeListener(OnClickListener onNegativeListener) {
			this.onNegativeListener = onNegativeListener;
		}

		public OnCancelListener getOnCancelListener() {
			return onCancelListener;
		}

		public void setOnCancelListener(OnCancelListener onCancelListener) {
			this.onCancelListener = onCancelListener;
		}

		public OnDismissListener getOnDismissListener() {
			return onDismissListener;
		}

		public void setOnDismissListener(OnDismissListener onDismissListener) {
			this.onDismissListener = onDismissListener;
		}

		public LayoutParams getButtomLayoutParams() {
			return buttomLayoutParams;
		}

		public void setButtomLayoutParams(LayoutParams buttomLayoutParams) {
			this.buttomLayoutParams = buttomLayoutParams;
		}

		public boolean isOkDismiss() {
			return okDismiss;
		}

		public void setOkDismiss(boolean okDismiss) {
			this.okDismiss = okDismiss;
		}

		public boolean isSuperCancleable() {
			return superCancleable;
		}

		public void setSuperCancleable(boolean superCancleable) {
			this.superCancleable = superCancleable;
		}

	}

}
