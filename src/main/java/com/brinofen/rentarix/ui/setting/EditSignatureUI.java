/*
 * Edits the current user's signature. onCreate fills the text box from the locally stored contact
 * state. The save button writes the trimmed text into local storage and closes the screen with
 * RESULT_OK. Back closes it with RESULT_CANCELED and writes nothing.
 */
package com.brinofen.rentarix.ui.setting;

import android.content.ContentValues;
import android.os.Bundle;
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

/**
 * 修改个性签名，保存后返回RESULT_OK，由个人信息页面上传
 */
public class EditSignatureUI extends CASActivity implements View.OnClickListener {

	private EditText mSignatureEt;

	@Override
	protected int getLayoutId() {
		return R.layout.edit_signature;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_signature);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
		});
		// The box is filled only when a stored entry with a non-null signature exists; otherwise
		// it keeps its layout default.
		mSignatureEt = (EditText) findViewById(R.id.edit_signature_et);
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(Global.clientInfo().getUserid());
		if (entry != null && entry.getSignature() != null) {
			mSignatureEt.setText(entry.getSignature());
		}
		Button saveBtn = (Button) findViewById(R.id.edit_signature_save_btn);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Unlike the name screen, empty input is allowed here, so whitespace-only text trims to an
		// empty string and is saved as the signature.
		ContentValues values = new ContentValues();
		values.put("SIGNATURE", mSignatureEt.getText().toString().trim());
		UserSipInfoStorage.getInstance().updateSipConfigInfo(Global.clientInfo().getUserid(), values);
		// The keyboard is hidden before finish so it does not stay open over the calling screen.
		hideSoftKeyboard();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
