/*
 * Shows one chat group's details as a preference screen: its member list, name, notice and this
 * user's per-room settings. onCreate reads the group id, name and joined flag from the intent,
 * loads the group from SQLite (finishing if none is stored), builds the screen and starts a member
 * sync that reports back through the listener callbacks. Name and notice edits are set on the
 * cached group, sent with ContactService.doModifyGroup, and completed in onUpdateUI, which
 * branches on the response's request key. mEditWhat records which edit is pending between those
 * two steps. Leaving returns a result to ChattingUI carrying a reload or quit flag.
 */
package com.brinofen.rentarix.ui.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.model.im.UserSetting;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSettingInfoStorage;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.base.preference.CCPPreference;
import com.brinofen.rentarix.ui.base.preference.CheckBoxPreference;
import com.brinofen.rentarix.ui.base.preference.IPreferenceScreen;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.base.preference.SignaturePreference;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.plugin.applet.ChatroomMemberSyncHelper;
import com.brinofen.rentarix.ui.plugin.applet.ContactListExpandPreference;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群详细页面
 */
public class GroupInfoUI extends CCPPreference implements ChatroomMemberSyncHelper.OnChatroomMemberRefreshListener {

	public static final String TAG  = LogUtil.getLogUtilsTag(GroupInfoUI.class);

	public static final String EXTRA_RELOAD = "com.brinofen.cas_reload";
	public static final String EXTRA_QUEIT = "com.brinofen.cas_quit";
	public static final int REQUEST_CODE_EDIT_DECLARED = 1;
	public static final int REQUEST_CODE_CAPABILITY_MEMBER = 2;
	private static final int REQUEST_CODE_INVITE_MEMBER = 3;
	
	private String mRoomName = "";
	private String mRoomId;
	/**
	 * Becomes true once the user confirms clearing history or the clear request returns; goBack
	 * passes it as EXTRA_RELOAD.
	 */
	private boolean mClearMsg = false;
	private boolean mJoined;
	private IPreferenceScreen iPreferenceScreen;
	private ContactListExpandPreference mConactArchListPref;
	private UserSetting mUserSetting;
	private IMGroup mImGroup;
	/**
	 * -1 means no edit is pending, 0 a name edit, REQUEST_CODE_EDIT_DECLARED a notice edit; only
	 * the 201019 branch of onUpdateUI resets it to -1.
	 */
	private int mEditWhat = -1;
	
	@Override
	public void OnChatroomMemberRefresh(String groupId, List<IMMember> members) {
		// Refreshes for any other group id are ignored.
		if(mRoomId.equals(groupId)) {
			ArrayList<IMMember> sMembers = (ArrayList<IMMember>) members;
			if (mEditWhat == -1) {
				// 修改群资料的请求未返回时保留修改内容
				mImGroup = SQLiteManager.getInstance().queryGroupByGroupid(mRoomId);
			}
			// The member count may have changed, so the title and invite/remove rights are
			// recomputed along with the list.
			syncContactListPref(sMembers);
			setRoomBaseInfo();
			iPreferenceScreen.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void OnChatroomRemoveMember(String groupId, String... members) {
		// Rereads the whole member list for this room from SQLite instead of using the removed
		// accounts passed in.
		List<IMMember> _members = SQLiteManager.getInstance().queryGroupMembersByGroupId(mRoomId);
		syncContactListPref(new ArrayList<IMMember>(_members));
		mConactArchListPref.setChattingMembers(mRoomId, _members);
	}

	@Override
	protected void onUpdateUI(Document adapter) throws Exception {
		// Every response dismisses the progress dialog first, whichever branch follows.
		closeConnectionProgress();
		if ("201013".equals(adapter.getRequestKey())) {
			IMGroup groupInfo = (IMGroup) adapter;
			if (groupInfo != null) {
				// The room id and the intent's joined flag are stamped on the response before it
				// is stored.
				groupInfo.setGroupId(mRoomId);
				groupInfo.setJoined(mJoined ? 1 : 0);
				SQLiteManager.getInstance().updateGroupInfo(groupInfo);
				mImGroup = getGroup();
			}
		} else if ("201018".equals(adapter.getRequestKey())) {
			mClearMsg = true;
		} else if ("201016".equals(adapter.getRequestKey())
				|| "201017".equals(adapter.getRequestKey())) {
			// Both keys delete the stored messages and finish with EXTRA_QUEIT; 201016 keeps the
			// group row marked as not joined, while 201017 deletes the row.
			if("201016".equals(adapter.getRequestKey())) {
				SQLiteManager.getInstance().updateGroupJoined(mRoomId, 0);
			}else {
				SQLiteManager.getInstance().deleteGroupsByid(mRoomId);
			}
			SQLiteManager.getInstance().deleteIMessage(mRoomId);
			Intent intent = new Intent(this, ChattingUI.class);
			intent.putExtra(EXTRA_QUEIT, true);
			setResult(RESULT_OK, intent);
			finish();
		} else if("201019".equals(adapter.getRequestKey())) {
			String mRoomNameSave = mRoomName;
			// getGroup returns the cached group, which already holds the name or notice set before
			// doModifyGroup, so storing it persists the edit.
			IMGroup mUGroup = getGroup();
			SQLiteManager.getInstance().updateGroupInfo(mUGroup);
			setRoomBaseInfo();
			ToastUtil.showMessage(R.string.toast_modify_declared);
			// send tips to group
			if(mEditWhat == REQUEST_CODE_EDIT_DECLARED){
				CurrentGroup.getInstance().doSendGroupTips(this,R.string.group_tips_alter_group_declare,getGroup().getDeclared());
			}else if (mEditWhat == 0) {
				CurrentGroup.getInstance().doSendGroupTips(this,R.string.group_tips_alter_group_name,getGroup().getName());
			}
			// Clearing the marker lets later member refreshes reload the group from SQLite again.
			mEditWhat = -1;
		}else if("201038".equals(adapter.getRequestKey())){

		}
	}
	
	@Override
	public void onError(String requestKey, Exception e) {
		closeConnectionProgress();
		super.onError(requestKey, e);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through goBack so the result still carries the reload flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack(){
		Intent intent = new Intent(this, ChattingUI.class);
		intent.putExtra(EXTRA_RELOAD, mClearMsg);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.roominfo_pref;
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if ("room_clear_chatting_history".equals(key)) {
			CCPAlertBuilder builder = new CCPAlertBuilder(this);
			builder.setMessage(getString(R.string.fmt_delcontactmsg_confirm_group)).setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showConnectionProgress(0,getString(R.string.fmt_delcontactmsg_confirm,mRoomName));
					// Marked before the delete request returns, so backing out early still asks
					// ChattingUI to reload.
					mClearMsg = true;
					ContactService.getInstance().deleteIMessageByContactId(GroupInfoUI.this,mRoomId);
				}
			}).setNegativeButton(R.string.dialog_cancel_button, null);
			builder.create().show();
			return true;
		} else if ("room_del_quit".equals(key)) {
			// The owner sees a delete label, everyone else a quit label, over the same
			// confirmation message.
			int name = isGroupOwner() ? R.string.del_groups :R.string.quit_groups;
			String confirm = getString(R.string.del_room_mem_comfirm); 
			CCPAlertBuilder builder = new CCPAlertBuilder(this);
			builder.setMessage(confirm).setPositiveButton(name,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showConnectionProgress(0,getString(R.string.str_group_quit));
					// The last argument is true when the current account is not the owner.
					ContactService.getInstance().doQuitOrDelFromGroup(GroupInfoUI.this, mRoomId, !isGroupOwner());
				}
			}).setNegativeButton(R.string.dialog_cancel_button, null);
			builder.create().show();
			return true;
		} else if ("room_name".equals(key)) {
			// Only the owner may rename; returning false leaves the click unhandled.
			if (!isGroupOwner()) {
				return false;
			}
			IMGroup group = getGroup();
			if(group == null) {
				return false;
			}
			String roomName = group.getName();
			if(!TextUtils.isEmpty(roomName)) {
				// The prefilled text is capped at 25 characters, the same limit doEditRoomName
				// enforces; a 30-character name shows its first 25.
				if(roomName.length() > 25) {
					roomName = roomName.substring(0, 25);
				}
			}
			DialogManager.showDialog(GroupInfoUI.this, getString(R.string.room_name_modify), roomName, "", new DialogManager.OnEditDialogClickListener() {

				@Override
				public boolean onEditClick(CharSequence input) {
					return doEditRoomName(input);
				}
			});
			return true;
		} else if ("room_notice".equals(key)) {
			if (!isGroupOwner()) {
				return false;
			}
			// The edited notice comes back through onActivityResult under
			// REQUEST_CODE_EDIT_DECLARED; this branch then reaches the final return false.
			Intent intent = new Intent(this, ModifyGroupNoticeUI.class);
			intent.putExtra("group_id", getGroup().getGroupId());
			startActivityForResult(intent, REQUEST_CODE_EDIT_DECLARED);
		} else if ("room_notify_new_msg".equals(key)) {
			UserSetting userSetting = getUserSetting();
			// Reads the value kept in shared preferences under the preference's own key, which
			// initBaseChatEnableSetting seeded from the stored setting.
			userSetting.newMsgNotification = getSharedPreferences().getBoolean(
					"room_notify_new_msg", true);
			updateUserSetting(userSetting);
			return true;
		} else if ("room_placed_to_the_top".equals(key)) {
			UserSetting userSetting = getUserSetting();
			userSetting.stickyTop = getSharedPreferences().getBoolean(
					"room_placed_to_the_top", false);
			updateUserSetting(userSetting);
			return true;
		} else if("room_msg_show_username".equals(key)) {
			UserSetting userSetting = getUserSetting();
			userSetting.onScreenName = getSharedPreferences().getBoolean("room_msg_show_username", false);
			updateUserSetting(userSetting);
			return true;
		}
		return false;
	}

	private void updateUserSetting(UserSetting userSetting) { 
		// A null username marks a setting from getNewUserSetting with no stored row yet; it is
		// inserted under the room id, and because the same cached object now has a username, later
		// toggles update it.
		if (userSetting != null) {
			if (userSetting.username != null) {
				UserSettingInfoStorage.getInstance().updateUserSettingInfo(userSetting);
			} else {
				userSetting.username = mRoomId;
				UserSettingInfoStorage.getInstance().insertUserSettingInfo(userSetting);
			}
		}
	}
	
	private  IMGroup getGroup() {
		// Loads lazily and caches; once set, the group is not reread here, so
		// OnChatroomMemberRefresh assigns mImGroup directly to refresh it.
		if(mImGroup == null) {
			mImGroup = SQLiteManager.getInstance().queryGroupByGroupid(mRoomId);
		}
		return mImGroup;
	}

	private boolean doEditRoomName(CharSequence input) {
		String name;
		// Null input is treated as an empty name, which the length check below rejects.
		if (input == null) {
			name = "";
		} else {
			name = input.toString().trim();
		}
		// An unchanged name returns true without sending a request.
		if (name.equals(mRoomName)) {
			LogUtil.d(TAG, "same room name return");
			return true;
		}
		// The check runs on the trimmed text, so "  abc  " passes as "abc", while 26 characters
		// shows the max-length toast.
		if (name.length() > 25) {
			ToastUtil.showMessage(R.string.room_chartting_room_max_len_tip);
			return false;
		} else if (name.length() == 0) {
			ToastUtil.showMessage(R.string.room_chartting_room_null_len_tip);
			return false;
		}
		showConnectionProgress(0,getString(R.string.right_button_modify_group));
		IMGroup IMGroup = getGroup();
		// The name is set on the cached group before the request so the 201019 response can store
		// it; mEditWhat 0 marks it as a name edit.
		IMGroup.setName(name);
		mEditWhat = 0;
		ContactService.getInstance().doModifyGroup(GroupInfoUI.this, IMGroup);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRoomId = getIntent().getStringExtra("group_id");
		mRoomName = getIntent().getStringExtra("group_name");
		mJoined = getIntent().getBooleanExtra("group_joined", false);
		// A group id with no stored group ends the screen before any view is built.
		mImGroup = getGroup();
		if(mImGroup == null) {
			LogUtil.e(TAG," groupinfo don`t exist,please check");
			finish();
			return;
		}
		// The stored name replaces the one passed in the intent.
		mRoomName = mImGroup.getName();
		// Must run before initBaseChatEnableSetting, which uses the iPreferenceScreen assigned
		// there.
		initBaseChatRoomView();
		initBaseChatEnableSetting();
		// Starts with a member count of 0; syncContactListPref has already set the real count, so
		// this title overwrites it.
		String actionBarTitle = getString(R.string.fmt_chatting_title_group, getString(R.string.chatting_profile_desc), 0);
		setActionBarTitle(actionBarTitle);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				GroupInfoUI.this.hideSoftKeyboard();
				goBack();
				return true;
			}
		});
	}

	private void initBaseChatEnableSetting() {//init user setting
		UserSetting userSetting = getUserSetting();

		CheckBoxPreference mShowUsernameCB = (CheckBoxPreference) iPreferenceScreen
				.getBasePreference("room_msg_show_username");
		if (mShowUsernameCB != null) {
			// Seeding shared preferences keeps them in step with the stored setting, so
			// onPreferenceClick reads the right value after a toggle; commit writes synchronously.
			getSharedPreferences().edit().putBoolean("room_msg_show_username", userSetting.onScreenName).commit();
			mShowUsernameCB.setChecked(userSetting.onScreenName);
		}
		CheckBoxPreference mOnTop = (CheckBoxPreference) iPreferenceScreen
				.getBasePreference("room_placed_to_the_top");
		if (mOnTop != null) {
			getSharedPreferences().edit().putBoolean("room_placed_to_the_top", userSetting.stickyTop).commit();
			mOnTop.setChecked(userSetting.stickyTop);
		}
		CheckBoxPreference mNewMsgNotify = (CheckBoxPreference) iPreferenceScreen
				.getBasePreference("room_notify_new_msg");
		if (mNewMsgNotify != null) {
			getSharedPreferences().edit().putBoolean("room_notify_new_msg", userSetting.newMsgNotification).commit();
			mNewMsgNotify.setChecked(userSetting.newMsgNotification);
		}
		iPreferenceScreen.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setDisplayShowHomeEnalbed(false);
	}

	private boolean isGroupOwner() {
		if(mRoomId!=null){
			IMGroup group = getGroup();
			if(group != null) {
				// Owner means the current account equals the group's owner; with no room id or no
				// stored group the answer is false.
				return Global.clientInfo().getVoipAccount().equals(group.getOwner());
			}
		}
		return false;
	}

	private UserSetting getUserSetting() {
		// The setting is cached so every toggle edits and saves the same object.
		if (mUserSetting != null) {
			return mUserSetting;
		}
		UserSetting userSetting = UserSettingInfoStorage.getInstance().getUserSetting(mRoomId);
		// A null username means nothing is stored for this room; the fresh setting keeps a null
		// username until updateUserSetting inserts it.
		if (userSetting.username != null) {
			mUserSetting = userSetting;
		} else {
			mUserSetting = UserSettingInfoStorage.getInstance().getNewUserSetting();
		}
		return mUserSetting;
	}

	private void initBaseChatRoomView() {
		LogUtil.d(TAG,"initBaseChatRoomView");
		iPreferenceScreen = getIPreferenceScreen();
		// Every later step that touches the member list depends on this preference from the screen
		// resource.
		mConactArchListPref = (ContactListExpandPreference) iPreferenceScreen.getBasePreference("roominfo_contact_anchor");
		mConactArchListPref.setExpandArch(iPreferenceScreen,mConactArchListPref.getKey());
		// Also starts the background member sync, whose result arrives in OnChatroomMemberRefresh.
		ArrayList<IMMember> members = getChatroomMembers();
		syncContactListPref(members);
		setRoomBaseInfo();
		iPreferenceScreen.getBasePreference("room_upgrade_entry")
		.setSummary(R.string.room_upgrade_entry_maxcount_summary_normal);
	}

    private void syncContactListPref(ArrayList<IMMember> members) {
        // A non-owner can neither invite nor remove; an owner alone in the group can invite but
        // has no one to remove; an owner with, say, 3 members can do both.
        if (!isGroupOwner()) {
            mConactArchListPref.setCanInvite(false).setRemovable(false);
        } else if (members.size() == 1) {
            mConactArchListPref.setCanInvite(true).setRemovable(false);
        } else {
        	mConactArchListPref.setCanInvite(true).setRemovable(true);
        }
		String actionBarTitle = getString(R.string.fmt_chatting_title_group, getString(R.string.chatting_profile_desc), members.size());
		setActionBarTitle(actionBarTitle);
		mConactArchListPref.setChattingMembers(mRoomId, members);
	}
    
	private ArrayList<IMMember> getChatroomMembers() {
		ArrayList<IMMember> members = (ArrayList<IMMember>) SQLiteManager.getInstance().queryGroupMembersByGroupId(mRoomId);
		// With no stored members, a one-entry list holding the current account stands in, so the
		// screen shows a count of 1.
		if (members == null || members.isEmpty()) {
			members = new ArrayList<IMMember>();
			IMMember member = new IMMember();
			member.setBelong(mRoomId);
			member.setVoipAccount(Global.clientInfo().getVoipAccount());
			members.add(member);
		}
		// sync the member list
		ChatroomMemberSyncHelper.getIHelper().doSyncChatroomMember(mRoomId,this);
		return members;
	}
	//setRoomInfo
	private void setRoomBaseInfo() {
		// Nothing is shown when no group is stored for the room.
		IMGroup group = getGroup();
		if(group == null) {
			return;
		}
		SignaturePreference sPreference = (SignaturePreference) iPreferenceScreen.getBasePreference("room_name");
		sPreference.setSummary(getGroup().getName());
		Preference roomNotice = iPreferenceScreen.getBasePreference("room_notice");
		roomNotice.setSummary(group.getDeclared());
		iPreferenceScreen.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		// The notice editor's result is used whenever data is present, whatever its result code;
		// every other request requires RESULT_OK.
		if (requestCode == REQUEST_CODE_EDIT_DECLARED) {
			if (data == null) {
				return;
			}
		} else {
			if (resultCode != RESULT_OK) {
				LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
				return;
			}
		}
		switch (requestCode) {
		case REQUEST_CODE_EDIT_DECLARED:
			String declared = data.getStringExtra("com.brinofen.rentarix_declared");
			// An empty notice is ignored and sends no request.
			if(!TextUtils.isEmpty(declared)) {
				showConnectionProgress(0,getString(R.string.right_button_modify_group));
				IMGroup group = getGroup();
				group.setDeclared(declared);
				mEditWhat = REQUEST_CODE_EDIT_DECLARED;
				ContactService.getInstance().doModifyGroup(GroupInfoUI.this,  group);
			}
			break;
		case REQUEST_CODE_CAPABILITY_MEMBER:
			// The picked members are forwarded with all their extras, plus the group id, to
			// GroupInviteMembers.
			if (data.hasExtra("extra_members")) {
				Bundle bundle = data.getExtras();
				Intent intent = new Intent(this, GroupInviteMembers.class);
				intent.putExtras(bundle);
				intent.putExtra("group_id", mRoomId);
				startActivityForResult(intent, REQUEST_CODE_INVITE_MEMBER);
			}
			break;
		case REQUEST_CODE_INVITE_MEMBER:
			if(data.hasExtra("isNeedSure")) {
				boolean isNeedSure = data.getBooleanExtra("isNeedSure", false);
				// When no confirmation is needed, the member list is requeried from the server and
				// the sync helper; onUpdateUI or onError dismisses the progress dialog.
				if(!isNeedSure) {
					showConnectionProgress(0,mRoomName);
					ContactService.getInstance().doQueryGroupMembersWithGroupId(this, mRoomId);
					ChatroomMemberSyncHelper.getIHelper().doQueryChatroomMembers(mRoomId,this);
				}
			}
			break;
		default:
			break;
		}
	}

	public void doRemoveMember(String... voipAdds) {
		// The removal result comes back through OnChatroomRemoveMember, since this activity is
		// passed as the listener.
		ChatroomMemberSyncHelper.getIHelper().doDeleteChatroomMember(this,mRoomId,this,voipAdds);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the sync helper to cancel its work once the activity is gone.
		ChatroomMemberSyncHelper.getIHelper().cancle();
	}
}
