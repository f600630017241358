/*
 * A setting row with an optional badge and an option to show the summary on the right instead of
 * below the title. Both features stay off until their setters are called, and neither setter turns
 * them off again. Each setter refreshes the list, and onBindView applies the flags after the base
 * binding.
 */
package com.brinofen.rentarix.ui.base.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rentarix.R;

/**
 * 带"新"提示、摘要可显示在右侧的设置项 (如新版本号)
 */
public class IconSummaryPreference extends Preference {

	private boolean mNewlyVisible;
	private String mNewlyText;
	private int mNewlyBackground = -1;
	private boolean mRightSummaryVisible;

	public IconSummaryPreference(Context context) {
		super(context);
	}

	public IconSummaryPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconSummaryPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNewlyVisible() {
		mNewlyVisible = true;
		notifyChanged();
	}

	/**
	 * "新"提示的文字和背景, 背景 -1 不设置
	 */
	public void setNewly(String text, int background) {
		mNewlyText = text;
		mNewlyBackground = background;
		notifyChanged();
	}

	/**
	 * 摘要显示在右侧
	 */
	public void setRightSummaryVisible() {
		mRightSummaryVisible = true;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView newlyView = (TextView) view.findViewById(R.id.preference_newly_tv);
		if (newlyView != null) {
			newlyView.setText(mNewlyText);
			if (mNewlyBackground != -1) {
				newlyView.setBackgroundResource(mNewlyBackground);
			}
			// The badge shows only when setNewlyVisible was called and the text is non-empty.
			newlyView.setVisibility(mNewlyVisible && !TextUtils.isEmpty(mNewlyText)
					? View.VISIBLE : View.GONE);
		}
		CharSequence summary = getSummary();
		TextView rightSummary = (TextView) view.findViewById(R.id.preference_right_summary);
		if (rightSummary != null && mRightSummaryVisible) {
			rightSummary.setText(summary);
			rightSummary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE
					: View.VISIBLE);
			// The base binding has already filled the standard summary, so hiding it here keeps
			// the text from showing twice. Without a right-summary view in the layout, the
			// standard summary stays.
			View summaryView = view.findViewById(android.R.id.summary);
			if (summaryView != null) {
				summaryView.setVisibility(View.GONE);
			}
		}
	}
}
