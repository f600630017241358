/*
 * An on/off setting that toggles on click and saves its state as a boolean under its key. The
 * initial state comes from android:defaultValue, and then from the saved value once the item is
 * attached. The row's checkbox shows the state.
 */
package com.brinofen.rentarix.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

/**
 * 开关设置项: 点击切换, 状态以 key 保存 (boolean)
 */
public class CheckBoxPreference extends Preference {

	private boolean mChecked;

	public CheckBoxPreference(Context context) {
		super(context);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// parseBoolean gives true only for "true", ignoring case, so a missing default means off.
		mChecked = Boolean.parseBoolean(getDefaultValue());
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * 设置开关状态并保存
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		persistBoolean(checked);
		notifyChanged();
	}

	@Override
	protected void onSetInitialValue() {
		if (shouldPersist()) {
			// The current state is the fallback when nothing is saved under the key.
			mChecked = getSharedPreferences().getBoolean(getKey(), mChecked);
		}
	}

	@Override
	protected void onClick() {
		boolean newValue = !mChecked;
		// Toggles only if the change listener accepts; setChecked then saves the value and
		// refreshes the list.
		if (callChangeListener(newValue)) {
			setChecked(newValue);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		CheckBox checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
		if (checkBox != null) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(mChecked);
		}
	}
}
