/*
 * A setting row with an optional badge text. setNewVisibility and setNewlyText store their state
 * and refresh the list, and onBindView applies that state to the badge view when the row has one.
 */
package com.brinofen.rentarix.ui.base.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rentarix.R;

/**
 * 带"新"提示的设置项 (如有新版本)
 */
public class IconPreference extends Preference {

	private int mNewVisibility = View.GONE;
	private String mNewlyText;
	private int mNewlyBackground = -1;

	public IconPreference(Context context) {
		super(context);
	}

	public IconPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示或隐藏"新"提示
	 */
	public void setNewVisibility(int visibility) {
		mNewVisibility = visibility;
		notifyChanged();
	}

	/**
	 * "新"提示的文字和背景, 背景 -1 不设置
	 */
	public void setNewlyText(String text, int background) {
		mNewlyText = text;
		mNewlyBackground = background;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView newlyView = (TextView) view.findViewById(R.id.preference_newly_tv);
		if (newlyView != null) {
			newlyView.setText(mNewlyText);
			// -1 leaves the layout's background in place; a real resource id replaces it.
			if (mNewlyBackground != -1) {
				newlyView.setBackgroundResource(mNewlyBackground);
			}
			// The badge stays hidden while its text is empty, whatever visibility was set. The
			// default GONE keeps it hidden until setNewVisibility is called.
			newlyView.setVisibility(TextUtils.isEmpty(mNewlyText) ? View.GONE
					: mNewVisibility);
		}
	}
}
