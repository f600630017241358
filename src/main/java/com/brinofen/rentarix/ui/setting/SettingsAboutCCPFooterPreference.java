package com.brinofen.rentarix.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.base.preference.Preference;

/**
 * 关于云通信版本信息页脚控件
 */
public class SettingsAboutCCPFooterPreference extends Preference {

	public SettingsAboutCCPFooterPreference(Context context) {
		super(context);
	}

	public SettingsAboutCCPFooterPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsAboutCCPFooterPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		TextView copyrightDescTv = (TextView) view
				.findViewById(R.id.copyright_desc_tv);
		Resources r = view.getResources();
		// app_copyright is formatted with one integer argument, so the string resource needs
		// exactly one matching integer placeholder.
		copyrightDescTv.setText(r
				.getString(R.string.app_copyright, Integer.valueOf(2014)));
		super.onBindView(view);
	}
	@Override
	protected View onCreateView(final ViewGroup parent) {
		// The click listener captures rootView, so it takes the resources and context from the
		// created view instead of from a stored field.
		final View rootView = super.onCreateView(parent);
		rootView.findViewById(R.id.terms_of_privacy_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("title", rootView.getResources().getString(R.string.privacy_tip));
				i.putExtra("rawUrl", rootView.getResources().getString(R.string.url_agreement));
				i.putExtra("showShare", false);
				CCPAppManager.startActivity(rootView.getContext(), ".webview"
						, ".ui.tools.WebViewUI", i);
			}
		});
		return rootView;
	}

}
