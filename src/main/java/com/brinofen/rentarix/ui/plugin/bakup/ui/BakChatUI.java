/*
 * Shows a backup screen from the bakup_contact_book layout, titled with the upload string, and
 * wires its upload and recover buttons and its privacy and guide texts to click listeners, then
 * hides the guide text. The back arrow in the action bar and the hardware back key both finish the
 * activity. It takes part in the base activity's document flow only by overriding onUpdateUI.
 */
package com.brinofen.rentarix.ui.plugin.bakup.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;

/**
 * 聊天记录备份
 */
public class BakChatUI extends CASActivity {

	/** UI */
	private LinearLayout mBackBookUINormal;

	private Button mBakBookUoload;
	private Button mBakBookRecover;
	private TextView mBakBookPrivacy;
	private TextView mBakBookGuid;

	/** listener */
	private final OnClickListener mBakBookUoloadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	private final OnClickListener mBakBookRecoverClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	private final OnClickListener mBakBookPrivacyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	private final OnClickListener mBakBookGuidClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	@Override
	protected int getLayoutId() {
		// initResf looks up views by id in this layout, so it must contain every id used there; a
		// missing id gives null from findViewById and fails at the setOnClickListener call.
		return R.layout.bakup_contact_book;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI runs only after super.onCreate, so the title, back item and view lookups come
		// after the base activity's own setup.
		initUI();
	}

	private void initUI() {
		setActionBarTitle(R.string.settings_bakchat_ui_upload);
		setOnBackMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		initResf();
	}

	private void initResf() {
		mBackBookUINormal = (LinearLayout) findViewById(R.id.bak_cbook_ui_normal);

		mBakBookUoload = (Button) findViewById(R.id.bak_cbook_upload_btn);
		mBakBookRecover = (Button) findViewById(R.id.bak_cbook_recover_btn);
		mBakBookUoload.setOnClickListener(mBakBookUoloadClickListener);
		mBakBookRecover.setOnClickListener(mBakBookRecoverClickListener);

		mBakBookPrivacy = (TextView) findViewById(R.id.bak_cbook_privacy);
		mBakBookPrivacy.setOnClickListener(mBakBookPrivacyClickListener);

		mBakBookGuid = (TextView) findViewById(R.id.bak_cbook_pc_back_guid);
		mBakBookGuid.setOnClickListener(mBakBookGuidClickListener);

		// The guide view still gets its listener, but GONE hides it and also removes the space it
		// would take in the layout.
		mBakBookGuid.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Returning true for the back key stops the system's default back handling; every other
		// key goes to the superclass, whose result is returned unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {

	}
}
