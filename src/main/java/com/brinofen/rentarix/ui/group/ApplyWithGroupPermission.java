/*
 * A screen where the user writes a request to join a group and sends it. onCreate wires the back
 * and send menu items, reads the group id and permission from the launching intent, and prefills
 * the text field with a greeting built from the user id. Sending shows a progress dialog and
 * passes the text to ContactService. The reply comes back through onUpdateUI, which closes the
 * dialog, may mark the group as joined in SQLite, and returns RESULT_OK. onError only closes the
 * dialog.
 */
package com.brinofen.rentarix.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.RegisterCASActivity;
import com.brinofen.rentarix.ui.base.CCPClearEditText;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 申请入群申请   认证群
 * 
 */
public class ApplyWithGroupPermission extends CASActivity {
	
	
	
	
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		closeProgress();
		
		// Only the reply with this request key finishes the screen; any other reply just closes
		// the progress dialog.
		if("201023".equals(doc.getRequestKey())){
			// Only permission 0 records the group as joined locally right away; other values leave
			// the database as it is.
			if (mPermission == 0) {
				SQLiteManager.getInstance().updateGroupJoined(mGroupId, 1); // 更新数据库状态
			}
			
			setResult(Activity.RESULT_OK);
			finish();
		}
		
	}
	
	/**
	 * The null and isShowing checks mean this does nothing when no request was sent or the dialog
	 * is already gone.
	 */
	private void closeProgress() {
		if ( mSayHiProgress  != null && mSayHiProgress.isShowing()) {
			mSayHiProgress.dismiss();
		}
	}
	
	@Override
	public void onError(String errorKey, Exception exception) {
		super.onError(errorKey, exception);
		
		closeProgress();
	}
	
	/**
	 * 打招呼进度条
	 */
	private CCPProgressDialog mSayHiProgress;
	
	private CCPClearEditText mApplyContent;
	/**
	 * 群组id
	 */
	private String mGroupId;
	
	/**
	 * 群认证定义
	 */
	private int mPermission;
	
	@Override
	protected int getLayoutId() {
		return R.layout.apply_with_group_permission;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBarTitle(R.string.apptitle_apply);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				setResult(Activity.RESULT_CANCELED);
				finish();
				return false;
			}
		});
		setActionMenuItem(0,getString(R.string.str_im_send),  new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				final String greeting = mApplyContent.getText().toString();
				
				mSayHiProgress = CCPProgressDialog.showCCPProgressDialog(ApplyWithGroupPermission.this, 
						getString(R.string.apptitle_apply), true, 0, null);
				ContactService.getInstance().doSayHiWithGroupPermission(ApplyWithGroupPermission.this, mGroupId, greeting);
				
				return true;
			}
		}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
		// Order matters: setDefaultHiReason appends to mApplyContent, so the view must be bound
		// first. handleIntent may call finish, but onCreate still runs to the end.
		initResourceRefs();
		handleIntent(getIntent());
		setDefaultHiReason();
	}
	
	
	private void initResourceRefs() {
		
		mApplyContent = (CCPClearEditText) findViewById(R.id.apply_content);
		// The filter also applies to text appended by code, so the default greeting is cut to 20
		// characters.
		InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(20)};
		
		
		mApplyContent.setFilters(filters);
	}
	
	private void handleIntent(Intent intent) {

		mGroupId = intent.getStringExtra("group_id");
		// A missing extra reads as 0, which later triggers the local joined update.
		mPermission = intent.getIntExtra("group_permission", 0);
		
		if (TextUtils.isEmpty(mGroupId)) {
			ToastUtil.showMessage(R.string.toast_group_Illegal);
			finish();
		}
	}
	
	/**
	 * 拼接默认问候语
	 */
	private String mGreetingContent;
	

	
	/**
	 * Formats the greeting resource with the user id and puts the id portion in the field,
	 * selected. The template length (including "%s") plus the id is capped at 50. Example: a
	 * 12-character template and a 45-character id give 57, so the id is cut to its first 38
	 * characters.
	 */
	private void setDefaultHiReason() {
		String displayName = Global.clientInfo().getUserid();
		if (TextUtils.isEmpty(displayName)) {
			displayName = "";
		}
		String greeting = getString(R.string.sendgreeting_content);
		int length = greeting.length() + displayName.length();
		
		if (length > 50) {
			displayName = displayName.substring(0, 50 - greeting.length());
		}
		
	
		
		// The name starts where "%s" stood, so this index also marks the name in the formatted
		// text.
		int index = greeting.indexOf("%s");
		mGreetingContent = String.format(greeting, displayName);
		mApplyContent.append(mGreetingContent);
		
		int textLength = mApplyContent.getEditableText().length();
		// The length filter can truncate the text, so the selection end is clamped. Example: index
		// 5, name 30, text 20 gives a selection of 5..20. With no "%s", or a name past the kept
		// text, nothing is selected.
		if ( index != -1 && index < textLength ){
			Selection.setSelection(mApplyContent.getEditableText(), index ,Math.min(index + displayName.length(), textLength));
		}
		
		mApplyContent.requestFocus();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isSuc = false;
		// Checking for repeat count 0 makes a held key finish only once. It cancels the same way
		// as the back menu item.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			Log4Util.d("CASTelephone." + RegisterCASActivity.class.getSimpleName(), 
					"keycode back , keyCode: " + keyCode);
			setResult(Activity.RESULT_CANCELED);
			finish();
			isSuc = true;
		} else {
			isSuc	 = super.onKeyDown(keyCode, event);
		}
		
		return isSuc;
	}
	

	
}
