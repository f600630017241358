/*
 * Shows a text in which one character range is clickable. The text and both range ends are stored
 * in fields, and each of the three setters rebuilds the shown text from all of them, so they can
 * be set in any order and the span appears once all three values are valid.
 */
package com.brinofen.rentarix.consult.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 文字中一段可点击（如电话号码）的TextView
 */
public class FieldClickTextView extends TextView {

	private Context mContext;
	private CharSequence mOriginal;
	/**
	 * -1 marks an end as unset, which fails the range check in updateText, so the text shows
	 * without a span until both ends are given.
	 */
	private int mTextStart = -1;
	private int mTextEnd = -1;
	private OnFieldClickableSpanListener mListener;

	public FieldClickTextView(Context context) {
		super(context);
		mContext = context;
	}

	public FieldClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public FieldClickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setOriginal(CharSequence original) {
		mOriginal = original;
		updateText();
	}

	public void setTextStart(int start) {
		mTextStart = start;
		updateText();
	}

	public void setTextEnd(int end) {
		mTextEnd = end;
		updateText();
	}

	public void setOnFieldClickableSpanListener(OnFieldClickableSpanListener l) {
		mListener = l;
	}

	private void updateText() {
		if (mOriginal == null) {
			return;
		}
		SpannableString text = new SpannableString(mOriginal);
		// Span only when 0 <= start < end <= length. For "Call 12345" (length 10), start 5 and end
		// 10 make "12345" clickable; end 11 shows plain text.
		if (mTextStart >= 0 && mTextEnd > mTextStart && mTextEnd <= text.length()) {
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The listener is read when the click happens, so it can be set or replaced
					// after the text was built; with none set, the click does nothing.
					if (mListener != null) {
						mListener.onFieldClick();
					}
				}
			}, mTextStart, mTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without LinkMovementMethod a ClickableSpan gets no clicks. It is set only when a
			// span is added and is not removed on later rebuilds.
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		setText(text);
	}

	public interface OnFieldClickableSpanListener {
		void onFieldClick();
	}
}
