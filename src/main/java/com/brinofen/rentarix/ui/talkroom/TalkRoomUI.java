/*
 * Runs a push-to-talk voice room through the SDK chatroom calls. With no room number in the intent
 * it creates a room and invites members; otherwise it joins the given room. SDK callbacks arrive
 * on mTalkRoomHandler, which is registered with RLVoiceHelper before the create or join call and
 * cleared in onDestroy. A successful state callback marks the screen joined, mutes the microphone,
 * turns on the speaker, records the room locally and queries members. Dismissal, removal or a
 * failed create or join closes the screen.
 */
package com.brinofen.rentarix.ui.talkroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomDismissMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomRemoveMemberMsg;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.conference.Interphone;
import com.brinofen.rentarix.model.im.IMessageDetailFactory;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 实时对讲：用 SDK 的聊天室接口创建（talkroom_members 为成员）或加入（com.ccp.phone.interphone.confNo）对讲房间，
 * 按住话筒说话，松开静音
 */
public class TalkRoomUI extends CASActivity {

	private static final String TAG = LogUtil.getLogUtilsTag(TalkRoomUI.class);

	/**
	 * Null until the intent supplies a room number or a create succeeds; afterwards it holds the
	 * number from the state callback.
	 */
	private String mRoomNo;
	/**
	 * Ids split from talkroom_members, invited only after this screen creates a room.
	 */
	private String[] mMembers;
	private String mTalkRoomFrom;
	/**
	 * True when this screen created the room; only then is a local record inserted and invitations
	 * sent.
	 */
	private boolean isCreator;
	/**
	 * Set only after a successful state callback; it gates the mike button and the exitChatroom
	 * call in onDestroy.
	 */
	private boolean isJoined;

	private TextView mTips;
	private ArrayAdapter<String> mMemberAdapter;

	private final Handler mTalkRoomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A missing bundle becomes an empty one, so reason reads as 0 and strings read as
			// null.
			Bundle b = msg.obj instanceof Bundle ? (Bundle) msg.obj : new Bundle();
			int reason = b.getInt("com.ccp.phone.reason");
			switch (msg.what) {
			case RLVoiceHelper.WHAT_ON_CHATROOM:
				onTalkRoomState(reason, b.getString("com.ccp.phone.interphone.confNo"));
				break;
			case RLVoiceHelper.WHAT_ON_CHATROOM_MEMBERS:
				// The member list is shown only when reason is 0.
				if (reason == 0) {
					@SuppressWarnings("unchecked")
					ArrayList<ChatroomMember> members = (ArrayList<ChatroomMember>) b
							.getSerializable("com.ccp.phone.chatroom.members");
					showMembers(members);
				}
				break;
			case RLVoiceHelper.WHAT_ON_CHATROOM_SIP_MESSAGE:
				ChatroomMsg crmsg = (ChatroomMsg) b.getSerializable("com.ccp.phone.chatroom.chatroomMsg");
				// Messages for other rooms are ignored; while mRoomNo is still null, every message
				// fails this check.
				if (crmsg == null || !crmsg.getRoomNo().equals(mRoomNo)) {
					break;
				}
				if (crmsg instanceof ChatroomDismissMsg || (crmsg instanceof ChatroomRemoveMemberMsg
						&& Global.clientInfo().getVoipAccount().equals(((ChatroomRemoveMemberMsg) crmsg).getWho()))) {
					// 房间解散或自己被移出
					ToastUtil.showMessage(R.string.talkroom_over);
					// Cleared before finish so onDestroy skips exitChatroom for a room that has
					// already ended.
					isJoined = false;
					// Marks the local record with state 2, whereas a successful create or join
					// sets state 1.
					DeptEmploSQlManager.getInstance().updatetCapability(mRoomNo, 2);
					finish();
				} else if (checkeDeviceHelper()) {
					// 成员进出，刷新成员
					getDeviceHelper().queryMembersWithChatroom(mRoomNo);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.talkroom_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		mTips = (TextView) findViewById(R.id.talkroom_tips_tv);
		mMemberAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.talkroom_member_lv)).setAdapter(mMemberAdapter);
		findViewById(R.id.talkroom_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.talkroom_mike).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Until the screen has joined, the touch is not consumed and the button handles it
				// normally.
				if (!isJoined || !checkeDeviceHelper()) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					getDeviceHelper().setMute(false);
					v.setPressed(true);
					mTips.setText(R.string.talkroom_speaking);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					getDeviceHelper().setMute(true);
					v.setPressed(false);
					mTips.setText(R.string.talkroom_press_to_speak);
				}
				// Once joined, every touch event is consumed, so the pressed state is managed
				// here.
				return true;
			}
		});

		Intent intent = getIntent();
		mRoomNo = intent.getStringExtra("com.ccp.phone.interphone.confNo");
		mTalkRoomFrom = intent.getStringExtra("talkroom_from");
		String members = intent.getStringExtra("talkroom_members");
		if (!TextUtils.isEmpty(members)) {
			// For example, "a,b" gives two invitees; a missing or empty extra leaves mMembers
			// null.
			mMembers = members.split(",");
		}
		// Without a device helper the screen closes before registering the handler or starting any
		// create or join.
		if (!checkeDeviceHelper()) {
			ToastUtil.showMessage(R.string.talkroom_no_device);
			finish();
			return;
		}

		// Registered before the create or join call so the result callback reaches this screen.
		RLVoiceHelper.getInstance().setHandler(mTalkRoomHandler);
		mTips.setText(R.string.top_tips_connecting_wait);
		if (TextUtils.isEmpty(mRoomNo)) {
			isCreator = true;
			// Creates a room for this app and user with the fixed arguments shown; the state
			// callback carries the new room number.
			getDeviceHelper().startChatroom(Global.clientInfo().getAppid(), Global.clientInfo().getUserid(), 30,
					null, null, true, 1, true);
		} else {
			getDeviceHelper().joinChatroom(mRoomNo, null);
		}
	}

	private void onTalkRoomState(int reason, String roomNo) {
		// Any nonzero reason is a failure. If the room no longer exists, its local record is
		// deleted before the screen closes.
		if (reason != 0) {
			LogUtil.e(TAG, "create or join talk room failed " + reason);
			if (reason == DeviceListener.Reason.CONFERENCE_NOT_EXIST.getStatus() && mRoomNo != null) {
				DeptEmploSQlManager.getInstance().deleteCapability(mRoomNo);
			}
			ToastUtil.showMessage(R.string.talkroom_join_failed);
			finish();
			return;
		}
		isJoined = true;
		// Taken from the callback, so a newly created room gets its number here.
		mRoomNo = roomNo;
		// 默认静音，按住话筒说话
		getDeviceHelper().setMute(true);
		getDeviceHelper().enableLoudsSpeaker(true);
		mTips.setText(R.string.talkroom_press_to_speak);
		if (isCreator) {
			// 对讲记录（类型 0），会话列表里可再进入
			String from = TextUtils.isEmpty(mTalkRoomFrom) ? Global.clientInfo().getUserid() + "@conference.com"
					: mTalkRoomFrom;
			Interphone interphone = IMessageDetailFactory.newInterphone(mRoomNo, 0, from);
			DeptEmploSQlManager.getInstance().insertCapability(interphone);
			String[] invite = mMembers;
			// Without a member list, the talkroom_from contact alone is invited; with neither,
			// nobody is invited.
			if (invite == null && !TextUtils.isEmpty(mTalkRoomFrom)) {
				invite = new String[] { mTalkRoomFrom };
			}
			if (invite != null) {
				getDeviceHelper().inviteMembersJoinChatroom(invite, mRoomNo, Global.clientInfo().getAppid());
			}
		}
		// Runs for both the creator and a joiner, setting state 1 on the local record.
		DeptEmploSQlManager.getInstance().updatetCapability(mRoomNo, 1);
		getDeviceHelper().queryMembersWithChatroom(mRoomNo);
	}

	/**
	 * Rebuilds the list, showing each member's display name, or the member's number when no name
	 * is found; a null list leaves it empty.
	 */
	private void showMembers(ArrayList<ChatroomMember> members) {
		mMemberAdapter.clear();
		if (members == null) {
			return;
		}
		for (ChatroomMember m : members) {
			String name = Global.getDisplayNameBySip(m.getNumber());
			mMemberAdapter.add(TextUtils.isEmpty(name) ? m.getNumber() : name);
		}
		mMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Mute and speaker are reset even when the room was never joined.
		if (checkeDeviceHelper()) {
			if (isJoined) {
				getDeviceHelper().exitChatroom();
			}
			getDeviceHelper().setMute(false);
			getDeviceHelper().enableLoudsSpeaker(false);
		}
		// Cleared so that later SDK callbacks are not delivered to this destroyed screen.
		RLVoiceHelper.getInstance().setHandler(null);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.talk_room;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
