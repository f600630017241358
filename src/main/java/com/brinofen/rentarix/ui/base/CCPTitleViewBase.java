/*
 * Binds to the title bar views found under a root view and offers null-checked setters for the
 * title, right text, mute icon and two image buttons. Each view is looked up once in the
 * constructor and may be absent. When a view is missing, its setter does nothing and the button
 * setters return null.
 */
package com.brinofen.rentarix.ui.base;

import android.view.View;
import android.widget.TextView;

import com.brinofen.rentarix.R;

/**
 * Fragment的标题栏：返回按钮、标题、静音图标、右侧文字和按钮
 */
public class CCPTitleViewBase {

	private final View mTitleLayout;
	private final TextView mTitleText;
	private final TextView mRightTitleText;
	private final View mMuteIcon;
	private final CCPImageButton mBackButton;
	private final CCPImageButton mActionButton;

	public CCPTitleViewBase(View rootView) {
		View title = rootView.findViewById(R.id.ccp_title_ll);
		// 没有标题布局时使用一个空的View，保证调用安全
		mTitleLayout = title != null ? title : new View(rootView.getContext());
		mTitleText = (TextView) rootView.findViewById(R.id.ccp_title_text);
		mRightTitleText = (TextView) rootView.findViewById(R.id.ccp_title_right_text);
		mMuteIcon = rootView.findViewById(R.id.ccp_title_mute);
		// These casts require the ids to be CCPImageButton instances in the layout; otherwise
		// construction throws ClassCastException.
		mBackButton = (CCPImageButton) rootView.findViewById(R.id.ccp_title_back);
		mActionButton = (CCPImageButton) rootView.findViewById(R.id.ccp_title_action);
	}

	public void setCCPTitleViewText(CharSequence text) {
		if (mTitleText != null) {
			mTitleText.setText(text);
		}
	}

	public void setCCPRightTitleViewText(CharSequence text) {
		if (mRightTitleText != null) {
			mRightTitleText.setText(text);
		}
	}

	public CCPImageButton setCCPActionImageButton(int resId, View.OnClickListener l) {
		return setImageButton(mActionButton, resId, l);
	}

	public CCPImageButton setCCPBackImageButton(int resId, View.OnClickListener l) {
		return setImageButton(mBackButton, resId, l);
	}

	private CCPImageButton setImageButton(CCPImageButton button, int resId, View.OnClickListener l) {
		if (button == null) {
			return null;
		}
		button.setImageResource(resId);
		button.setOnClickListener(l);
		// A button hidden in the layout becomes visible once an image and a listener are set.
		button.setVisibility(View.VISIBLE);
		return button;
	}

	public void setTitleMuteVisiable(int visibility) {
		if (mMuteIcon != null) {
			mMuteIcon.setVisibility(visibility);
		}
	}

	public View getCCPTitleLinearLayout() {
		return mTitleLayout;
	}
}
