/*
 * Fills a contact row's index letter, name and number text views from the contact given to the
 * base class.
 */
package com.brinofen.rentarix.consult.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rentarix.consult.bean.PhoneContact;

/**
 * 手机联系人列表项：字母索引、姓名、号码
 */
public class PhoneContactCtl extends LogicCtl<PhoneContact> {

	public PhoneContactCtl(PhoneContact t) {
		super(t);
	}

	/**
	 * 与上一项首字母不同时显示字母索引
	 * @param prev 上一项，第一项为null
	 */
	public void inflateIndex(TextView tv, View divider, PhoneContact prev) {
		String letter = m.getLetter();
		// Shown for the first row or a change of letter: prev "A" and current "A" hides it, prev
		// "A" and current "B" shows it. TextUtils.equals treats two nulls as equal.
		boolean show = prev == null || !TextUtils.equals(letter, prev.getLetter());
		if (show) {
			setTxt(tv, letter);
		}
		// Visibility is set in both branches so a header shown earlier is hidden again when show
		// is false.
		tv.setVisibility(show ? View.VISIBLE : View.GONE);
		if (divider != null) {
			divider.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void inflateName(TextView tv) {
		setTxt(tv, m.getName());
	}

	public void inflateNum(TextView tv) {
		setTxt(tv, m.getNum());
	}
}
