/*
 * Settings screen for a one-to-one chat. It shows the talker as the only member, offers
 * new-message and sticky-top checkboxes, and can clear the chat history. initView loads the stored
 * UserSetting and copies its flags into shared preferences and the checkboxes. A later checkbox
 * click reads the toggled value back from preferences and writes it to UserSettingInfoStorage.
 * Leaving through the back key or the back menu item returns RESULT_OK with a flag telling the
 * caller whether history was cleared.
 */
package com.brinofen.rentarix.ui.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.model.im.UserSetting;
import com.brinofen.rentarix.sqlite.UserSettingInfoStorage;
import com.brinofen.rentarix.ui.base.preference.CCPPreference;
import com.brinofen.rentarix.ui.base.preference.CheckBoxPreference;
import com.brinofen.rentarix.ui.base.preference.IPreferenceScreen;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.plugin.applet.ContactListExpandPreference;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.LinkedList;

public class SingleChatInfoUI extends CCPPreference {

	public static final String EXTRA_SINGLE_CHAT_TALKER = "Single_Chat_Talker";

	public final static String PREF_SUFFIX = "_preferences";

	public static final String TAG = LogUtil
			.getLogUtilsTag(SingleChatInfoUI.class);

	private String mChatSettingPref;

	private IPreferenceScreen mIPreferenceScreen;

	private ContactListExpandPreference mListExpandPreference;

	private CheckBoxPreference mNotifyNewMsg;

	private CheckBoxPreference mStickyTop;

	private String mSingleChatTalker;

	/**
	 * Set once the user confirms clearing history, and returned to the caller in goBack as the
	 * reload flag.
	 */
	private boolean mClearMsg = false;

	/**
	 * Cached by getUserSetting so every click edits the same object.
	 */
	private UserSetting mUserSetting;

	private SharedPreferences mSharedPreferences;

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.roominfo_single_pref;
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen screen,
			Preference preference) {
		// Handled keys return true. Any other key returns false.
		final String prefKey = preference.getKey();
		boolean isClick = true;
		if ("room_clear_chatting_history".equals(prefKey)) {
			CCPAlertBuilder builder = new CCPAlertBuilder(this);
			builder.setMessage(
					getString(R.string.fmt_delcontactmsg_confirm_group))
					.setPositiveButton(R.string.dialog_ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int w) {
									showConnectionProgress(0, getString(
											R.string.fmt_delcontactmsg_confirm,
											mSingleChatTalker));
									// Set before the delete call, so the caller is told to reload
									// once the user has confirmed.
									mClearMsg = true;
									ContactService.getInstance()
											.deleteIMessageByContactId(
													SingleChatInfoUI.this,
													mSingleChatTalker);
								}
							})
					.setNegativeButton(R.string.dialog_cancel_button, null);
			builder.create().show();
		} else if ("room_notify_new_msg".equals(prefKey)) {
			UserSetting us = getUserSetting();
			// Reads the checkbox value just stored in preferences. A missing value defaults to
			// true for notifications and to false for sticky top.
			us.newMsgNotification = getSharedPreferences().getBoolean(
					"room_notify_new_msg", true);
			updateUserSetting(us);
		} else if ("room_placed_to_the_top".equals(prefKey)) {
			UserSetting us = getUserSetting();
			us.stickyTop = getSharedPreferences().getBoolean(
					"room_placed_to_the_top", false);
			updateUserSetting(us);
		} else {
			isClick = false;
		}
		return isClick;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both back paths end here, so the caller always gets RESULT_OK with the
	 * "com.brinofen.cas_reload" boolean.
	 */
	private void goBack() {
		Intent intent = new Intent(this, ChattingUI.class);
		intent.putExtra("com.brinofen.cas_reload", mClearMsg);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * A stored record counts as existing when its username is non-null. Otherwise a new blank
	 * setting is used. The result is cached, so storage is queried only once per screen.
	 */
	private UserSetting getUserSetting() {

		if (mUserSetting != null) {
			return mUserSetting;
		}

		UserSetting currentSetting = UserSettingInfoStorage.getInstance()
				.getUserSetting(mSingleChatTalker);

		if (currentSetting.username != null) {
			mUserSetting = currentSetting;
		} else {
			mUserSetting = UserSettingInfoStorage.getInstance()
					.getNewUserSetting();
		}

		return mUserSetting;
	}

	/**
	 * A blank setting gets the talker's name and is inserted. Because this is the cached object,
	 * the name stays set, so the first toggle inserts and later toggles update.
	 */
	private void updateUserSetting(UserSetting us) {
		if (us == null) {
			return;
		}

		if (us.username != null) {
			UserSettingInfoStorage.getInstance().updateUserSettingInfo(us);
		} else {
			us.username = mSingleChatTalker;
			UserSettingInfoStorage.getInstance().insertUserSettingInfo(us);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The talker id must be read before initView, which builds the member list from it.
		this.mSingleChatTalker = getIntent().getStringExtra(
				"Single_Chat_Talker");
		this.mChatSettingPref = getPackageName() + "_preferences";
		initView();
	}

	private void initView() {
		mIPreferenceScreen = getIPreferenceScreen();
		setActionBarTitle(R.string.roominfo_name);
		mListExpandPreference = (ContactListExpandPreference) mIPreferenceScreen
				.getBasePreference("roominfo_contact_anchor");
		mListExpandPreference.setExpandArch(mIPreferenceScreen,
				mListExpandPreference.getKey());
		// Only the talker is shown: no invite and no removal.
		mListExpandPreference.setCanInvite(false).setRemovable(false);
		mNotifyNewMsg = (CheckBoxPreference) mIPreferenceScreen
				.getBasePreference("room_notify_new_msg");
		mStickyTop = (CheckBoxPreference) mIPreferenceScreen
				.getBasePreference("room_placed_to_the_top");
		// Opened once, under the package name plus PREF_SUFFIX, in private mode.
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences(getPackageName()
					+ PREF_SUFFIX, MODE_PRIVATE);
		}
		initBaseChatEnableSetting();
		LinkedList<IMMember> chattingMembers = new LinkedList<IMMember>();
		IMMember member = new IMMember();
		member.setVoipAccount(mSingleChatTalker);
		chattingMembers.add(member);
		mListExpandPreference.setChattingMembers(mSingleChatTalker,
				chattingMembers);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				goBack();
				return true;
			}
		});
		setDisplayShowHomeEnalbed(false);
	}

	/**
	 * Writes the stored flags into preferences with a synchronous commit before checking the
	 * boxes. This way a later click in onPreferenceClick reads values that match the checkbox
	 * state. Each checkbox is skipped if its key is not on the screen.
	 */
	private void initBaseChatEnableSetting() {
		UserSetting setting = getUserSetting();
		CheckBoxPreference onTopPreference = (CheckBoxPreference) mIPreferenceScreen
				.getBasePreference("room_placed_to_the_top");
		if (onTopPreference != null) {
			getSharedPreferences()
					.edit()
					.putBoolean("room_placed_to_the_top", setting.stickyTop)
					.commit();
			onTopPreference.setChecked(setting.stickyTop);
		}
		CheckBoxPreference notifyNewMsgPreference = (CheckBoxPreference) mIPreferenceScreen
				.getBasePreference("room_notify_new_msg");
		if (notifyNewMsgPreference != null) {
			getSharedPreferences()
					.edit()
					.putBoolean("room_notify_new_msg",
							setting.newMsgNotification).commit();
			notifyNewMsgPreference.setChecked(setting.newMsgNotification);
		}
		// Refreshes the screen so the new checked states are drawn.
		mIPreferenceScreen.notifyDataSetChanged();
	}
}
