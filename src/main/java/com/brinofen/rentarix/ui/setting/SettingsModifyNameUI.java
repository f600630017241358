/*
 * Edits the current user's display name. onCreate fills the box from the local contact state. Save
 * rejects empty input; otherwise it writes the trimmed name into local storage and returns
 * RESULT_OK. Back returns RESULT_CANCELED without writing anything.
 */
package com.brinofen.rentarix.ui.setting;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 修改昵称，保存后返回RESULT_OK，由个人信息页面上传
 */
public class SettingsModifyNameUI extends CASActivity implements View.OnClickListener {

	private EditText mNameEt;

	@Override
	protected int getLayoutId() {
		return R.layout.settings_modify_name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_name);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
		});
		mNameEt = (EditText) findViewById(R.id.modify_name_et);
		// The lookup uses the current user id; a missing entry or a null name leaves the box
		// empty.
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(Global.clientInfo().getUserid());
		if (entry != null && entry.getDisplayName() != null) {
			mNameEt.setText(entry.getDisplayName());
		}
		Button saveBtn = (Button) findViewById(R.id.modify_name_save_btn);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = mNameEt.getText().toString().trim();
		// Whitespace-only input trims to empty, so the screen shows a toast, stays open and sets
		// no result.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showMessage(R.string.settings_name_empty);
			return;
		}
		ContentValues values = new ContentValues();
		// Only this one field goes into the values passed to the update.
		values.put("DISPLAY_NAME", name);
		UserSipInfoStorage.getInstance().updateSipConfigInfo(Global.clientInfo().getUserid(), values);
		hideSoftKeyboard();
		// The result is set before finish so the calling screen receives it.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
