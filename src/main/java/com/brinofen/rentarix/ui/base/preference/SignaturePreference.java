/*
 * A Preference whose summary is shown in a separate view to the right of the title. After the base
 * binding fills the row, onBindView copies the summary into R.id.preference_right_summary, hides
 * that view when the summary is empty, and hides the standard summary. Rows whose layout lacks the
 * right-hand view keep the base binding unchanged.
 */
package com.brinofen.rentarix.ui.base.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rentarix.R;

/**
 * 文字设置项 (如群名称): 摘要显示在标题右侧
 */
public class SignaturePreference extends Preference {

	public SignaturePreference(Context context) {
		super(context);
	}

	public SignaturePreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SignaturePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		CharSequence summary = getSummary();
		TextView rightSummary = (TextView) view.findViewById(R.id.preference_right_summary);
		if (rightSummary != null) {
			rightSummary.setText(summary);
			rightSummary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE
					: View.VISIBLE);
			View summaryView = view.findViewById(android.R.id.summary);
			if (summaryView != null) {
				summaryView.setVisibility(View.GONE);
			}
		}
	}
}
