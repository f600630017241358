/*
 * Shows a help page in an embedded WebView. The page is the address passed as the "url" extra, or,
 * when that extra is missing or empty, the instructions address from resources resolved through
 * Global.getRequestUrl. The back menu item just finishes the activity.
 */
package com.brinofen.rentarix.consult.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.utils.Global;

/**
 * 版本使用说明页面：显示传入的地址(url)，未传入时显示主业务服务器上的说明页
 */
public class VersionWebviewActivity extends CASActivity {

	public static final String EXTRA_URL = "url";

	@Override
	protected int getLayoutId() {
		return R.layout.version_webview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_instructions);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (TextUtils.isEmpty(url)) {
			url = Global.getRequestUrl(getString(R.string.url_version_instructions));
		}
		WebView webView = (WebView) findViewById(R.id.version_webview);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
