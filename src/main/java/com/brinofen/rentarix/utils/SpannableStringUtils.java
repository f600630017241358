package com.brinofen.rentarix.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * <p>
 * Description: 带字号的标题文字
 * </p>
 */
public class SpannableStringUtils {

	/**
	 * @param textSize 字号(像素)
	 */
	public static SpannableString getTextFormat(Context context, String text, int textSize) {
		SpannableString spannableString = new SpannableString(text == null ? "" : text);
		spannableString.setSpan(new AbsoluteSizeSpan(textSize), 0, spannableString.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return spannableString;
	}
}
