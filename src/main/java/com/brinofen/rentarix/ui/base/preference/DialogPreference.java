/*
 * A single-choice setting. A click opens a dialog listing the android:entries texts, and the
 * chosen row becomes the android:entryValues string at the same index. The change listener must
 * accept that value before setValue stores it and shows its entry text as the summary.
 */
package com.brinofen.rentarix.ui.base.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.brinofen.rentarix.ui.base.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选设置项: 点击弹出 android:entries 的选项, 选中项的 android:entryValues 值交给
 * OnPreferenceChangeListener; 摘要显示当前值的选项文字
 */
public class DialogPreference extends Preference {

	private CharSequence[] mEntries;
	private CharSequence[] mEntryValues;
	private String mValue;

	public DialogPreference(Context context) {
		super(context);
	}

	public DialogPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			int entries = attrs.getAttributeResourceValue(ANDROID_NS, "entries", 0);
			if (entries != 0) {
				mEntries = context.getResources().getTextArray(entries);
			}
			int values = attrs.getAttributeResourceValue(ANDROID_NS, "entryValues", 0);
			if (values != 0) {
				mEntryValues = context.getResources().getTextArray(values);
			}
		}
		mValue = getDefaultValue();
	}

	/**
	 * 设置当前值, 摘要显示它的选项文字
	 */
	public void setValue(String value) {
		mValue = value;
		int index = findIndexOfValue(value);
		// Example: entries Small, Large with values 0, 1; setValue("1") finds index 1 and the
		// summary becomes Large. An unknown value keeps the old summary and only refreshes the
		// list.
		if (index >= 0 && mEntries != null && index < mEntries.length) {
			setSummary(mEntries[index]);
		} else {
			notifyChanged();
		}
	}

	private int findIndexOfValue(String value) {
		if (value == null || mEntryValues == null) {
			return -1;
		}
		for (int i = 0; i < mEntryValues.length; i++) {
			// Compares as strings and returns the first match; a null value or missing values
			// array gives -1.
			if (value.equals(mEntryValues[i].toString())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onClick() {
		// Without both arrays a click does nothing.
		if (mEntries == null || mEntryValues == null) {
			return;
		}
		List<CharSequence> items = new ArrayList<CharSequence>();
		for (CharSequence entry : mEntries) {
			items.add(entry);
		}
		// The current value's index marks the checked row, or none when it is -1.
		DialogManager.showDialog(getContext(), getTitle(), items,
				findIndexOfValue(mValue), null,
				new DialogManager.OnSingleClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < 0 || which >= mEntryValues.length) {
							return;
						}
						String value = mEntryValues[which].toString();
						if (callChangeListener(value)) {
							setValue(value);
						}
					}
				});
	}
}
