/*
 * Screen showing the newer client version and its description, taken from the cached client auth
 * info. The update button hands the stored download address to whatever activity handles
 * ACTION_VIEW for it, then closes this screen.
 */
package com.brinofen.rentarix.ui.plugin.updater;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 新版本: 版本号、说明, 点"立即更新"下载安装包
 */
public class AppUpdaterUI extends CASActivity implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.app_updater;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.updater_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		ClientAuthInfo info = Global.clientInfo();
		TextView versionTv = (TextView) findViewById(R.id.updater_version_tv);
		TextView descTv = (TextView) findViewById(R.id.updater_desc_tv);
		if (info != null) {
			// Prefers the new version, which Updater writes, and falls back to the client version.
			// For example, an empty new version with client version "2.1" shows 2.1.
			String version = !TextUtils.isEmpty(info.getNewVersion()) ? info.getNewVersion() : info.getClientVersion();
			// A null version becomes an empty string, so the formatted text never shows null.
			versionTv.setText(getString(R.string.updater_new_version, version == null ? "" : version));
			descTv.setText(info.getClientVerdesc());
		}
		Button updateBtn = (Button) findViewById(R.id.updater_update_btn);
		updateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ClientAuthInfo info = Global.clientInfo();
		String url = info == null ? null : info.getDownloadAddr();
		// The info is read again at click time. With no address a toast is shown and the screen
		// stays open.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showMessage(R.string.updater_no_address);
			return;
		}
		// If no activity can handle the URI, startActivity throws ActivityNotFoundException and
		// finish() is not reached.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		finish();
	}

	/**
	 * No server document drives this screen.
	 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
