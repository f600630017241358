/*
 * Header row that shows the app name followed by a version string supplied through setVersion.
 * onBindView joins the two as "name version" with a single space between them.
 */
package com.brinofen.rentarix.ui.setting;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.base.preference.Preference;

/**
 * 关于云通信版本信息页头控件
 */
public class SettingsAboutCCPHeaderPreference extends Preference {

	/**
	 * This field has no default value; it stays null until setVersion is called.
	 */
	private CharSequence mAppVersion;

	public SettingsAboutCCPHeaderPreference(Context context) {
		super(context);
	}

	public SettingsAboutCCPHeaderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsAboutCCPHeaderPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView aboutVersion = (TextView) view
				.findViewById(R.id.about_version_code);
		Resources r = view.getResources();
		String appName = r.getString(R.string.app_name);
		// Calling toString on mAppVersion requires setVersion to run before binding;
		// SettingsAboutCCPUI calls it in setDefaultSettings before notifyDataSetChanged.
		aboutVersion.setText(String.format("%s %s", appName,
				mAppVersion.toString()));
	}

	public void setVersion(CharSequence version) {
		mAppVersion = version;
	}

}
