/*
 * Editor for a group notice. It loads the group's current notice from SQLite by the group_id
 * extra, limits input to NOTICE_MAX_LENGTH characters with a live count of characters left, and on
 * save returns the trimmed text as the result without sending it anywhere itself. Back leaves
 * without setting a result.
 */
package com.brinofen.rentarix.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CASActivity;

/**
 * 修改群公告：带回 com.brinofen.rentarix_declared，由群资料界面提交
 */
public class ModifyGroupNoticeUI extends CASActivity {

	/**
	 * Enforced by the LengthFilter and used for the remaining count; with 30 characters typed the
	 * counter shows 70.
	 */
	private static final int NOTICE_MAX_LENGTH = 100;

	private EditText mNoticeEt;
	private TextView mNoticeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.group_notice_modify_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return false;
			}
		});
		setActionMenuItem(0, R.string.app_save, R.drawable.abc_ic_cab_done_holo_dark,
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						hideSoftKeyboard();
						Intent intent = new Intent();
						// Trimmed, so leading and trailing spaces are not returned, and an
						// all-space notice comes back as an empty string.
						intent.putExtra("com.brinofen.rentarix_declared", mNoticeEt.getText().toString().trim());
						setResult(RESULT_OK, intent);
						finish();
						return true;
					}
				});

		mNoticeEt = (EditText) findViewById(R.id.group_notice);
		mNoticeCount = (TextView) findViewById(R.id.group_notice_count);
		// The filter also applies to setText, so a stored notice longer than 100 characters is cut
		// to 100 when it is loaded.
		mNoticeEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(NOTICE_MAX_LENGTH) });
		mNoticeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the whole text after the change, so the count is 100 minus its length.
				mNoticeCount.setText((NOTICE_MAX_LENGTH - s.length()) + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// A missing group id or an unknown group leaves the field empty rather than failing.
		String groupId = getIntent().getStringExtra("group_id");
		IMGroup group = groupId == null ? null : SQLiteManager.getInstance().queryGroupByGroupid(groupId);
		String declared = group == null ? null : group.getDeclared();
		mNoticeEt.setText(declared == null ? "" : declared);
		// The cursor is placed after the loaded text so that typing appends to it.
		mNoticeEt.setSelection(mNoticeEt.getText().length());
		mNoticeCount.setText((NOTICE_MAX_LENGTH - mNoticeEt.getText().length()) + "");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.modify_group_notice;
	}

	/**
	 * This screen makes no requests, so there is nothing to handle.
	 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
