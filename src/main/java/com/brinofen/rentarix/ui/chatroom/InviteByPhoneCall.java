/*
 * Screen that takes a phone number, checks it, shows a progress dialog and asks the device helper
 * to invite that number into the chat room whose number arrived in the launching intent.
 * handleIntent must set mConfigNo from the intent; without it the screen shows a toast and
 * finishes. Results come back two ways: the handler, which is registered with RLVoiceHelper on
 * each resume, and onReceiveBroadcast for the broadcast action registered in onCreate. Both paths
 * close the screen, and the progress dialog field is shared between the menu click and both result
 * paths.
 */
package com.brinofen.rentarix.ui.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.base.CCPClearEditText;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

public class InviteByPhoneCall extends CASActivity {

	private CCPClearEditText mSayHiEdit;
	private CCPProgressDialog showCCPProgressDialog;

	private String mConfigNo;

	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// reason stays 0 when msg.obj is not a Bundle, so such a message takes the success
			// branch.
			int reason = 0;
			if (msg.obj instanceof Bundle) {
				reason = ((Bundle) msg.obj)
						.getInt("com.ccp.phone.reason");
			}
			// Only message 8234 is acted on; any other what value is ignored.
			switch (msg.what) {
			// 邀请入会
			case 8234: {
				// 邀请成功
				if (reason == 0) {
					Toast.makeText(InviteByPhoneCall.this,
							R.string.toast_invite_join_room_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							InviteByPhoneCall.this,
							getString(R.string.toast_invite_join_room_failed,
									reason), Toast.LENGTH_SHORT).show();
				}
				// The dialog is closed and RESULT_OK returned after either toast, so the caller
				// gets the same result code for success and failure.
				closeConnectionProgress();
				setResult(RESULT_OK);
				finish();
			}
				break;
			}

		}
	};

	@Override
	protected void onUpdateUI(Document doc)
			throws Exception {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reinstalled on every resume so the voice helper's callbacks reach this screen; skipped
		// when checkeDeviceHelper fails.
		if (checkeDeviceHelper()) {
			RLVoiceHelper.getInstance().setHandler(handler);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.dialog_title_invite);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				setResult(RESULT_CANCELED);
				finish();
				return false;
			}
		});
		setActionMenuItem(0, getString(R.string.app_title_right_button), new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				boolean isInputValid = true;
				String mPhoneNumber = mSayHiEdit.getText().toString();
				// Valid only when the text is non-empty and also passes CheckUtil.checkMDN.
				isInputValid = !TextUtils.isEmpty(mPhoneNumber)
						&& CheckUtil.checkMDN(mPhoneNumber);
				if (isInputValid) {
					// The dialog text is formatted with the user's own VoIP account and the target
					// number.
					showCCPProgressDialog = CCPProgressDialog.showCCPProgressDialog(InviteByPhoneCall.this, getString(
                            R.string.str_invite_join_room,
                            Global.clientInfo().getVoipAccount(), mPhoneNumber), true, 0, null);
					// The invite goes out only when checkeDeviceHelper passes; mConfigNo comes
					// from handleIntent.
					if (checkeDeviceHelper()) {
						getDeviceHelper().inviteMembersJoinChatroom(
								new String[] { mPhoneNumber }, mConfigNo, Global.clientInfo().getAppid()
                        );
					}
				} else {
					ToastUtil.showMessage(R.string.regbymobile_reg_mobile_format_err_msg);
				}
				// Returns the validity flag, so false is returned when the number is rejected.
				return isInputValid;
			}
		}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);

		initResourceRefs();

		handleIntent(getIntent());

		registerReceiver(new String[] { "com.brinofen.rentarix.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS" });
	}

	private void initResourceRefs() {
		mSayHiEdit = (CCPClearEditText) findViewById(R.id.say_hi_content);
		// Input is capped at 20 characters and uses the phone keypad.
		InputFilter[] filters = { new InputFilter.LengthFilter(20) };
		mSayHiEdit.setFilters(filters);
		mSayHiEdit.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	private void handleIntent(Intent intent) {
		if (intent.hasExtra("com.ccp.phone.interphone.confNo")) {
			mConfigNo = intent.getStringExtra("com.ccp.phone.interphone.confNo");
		}
		// An absent or empty extra both end here; finish() does not stop onCreate, so the receiver
		// below is still registered.
		if (TextUtils.isEmpty(mConfigNo)) {
			ToastUtil.showMessage(R.string.toast_confno_Illegal);
			finish();
		}
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		if (intent != null && intent.getAction() != null) {
	    	if (intent.getAction().equals(
					"com.brinofen.rentarix.intent.CASIntent.INTENT_CHAT_ROOM_INVITE")) {
				// The dialog is dismissed only for the invite action; other actions fall through
				// to the code below.
				if (showCCPProgressDialog != null && showCCPProgressDialog.isShowing()) {
					showCCPProgressDialog.dismiss();
				}
			}
			// A missing reason reads as -1, which never sets RESULT_OK.
			int reason = intent.getIntExtra("com.ccp.phone.reason", -1);
			String confNo = intent.getStringExtra("com.ccp.phone.interphone.confNo");
			// RESULT_OK is set only when reason is 0 and the broadcast names this screen's room,
			// e.g. reason 0 with another room still finishes without it.
			if (reason == 0
					&& mConfigNo.equals(confNo)) {
				setResult(RESULT_OK);
			}
			// Any broadcast with a non-null action closes the screen, whatever its reason.
			finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.invite_by_phone_call;
	}

}
