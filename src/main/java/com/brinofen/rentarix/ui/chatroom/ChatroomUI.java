/*
 * Runs a voice chatroom screen. It creates or joins a room through the device helper, then reacts
 * to results and room events that RLVoiceHelper delivers to mChatRoomHandler as numbered messages.
 * A successful join starts two background loops that post animation messages back to the handler
 * every 500 ms while isJion is true; the mike loop parks on the handler's monitor while
 * isMikeEnable is true and is woken by notify calls. Member events rebuild a two-per-row member
 * list, and room state is written to DeptEmploSQlManager capability records: 1 on join, 2 on exit,
 * deleted when the room is gone.
 */
package com.brinofen.rentarix.ui.chatroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.model.chatroom.Chatroom;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomDismissMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomExitMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomJoinMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMemberForbidOpt;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomRemoveMemberMsg;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.conference.Interphone;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.IMessageDetailFactory;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.plugin.OverflowSubMenuHelper;
import com.brinofen.rentarix.ui.plugin.menu.ActionMenu;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ProtocolUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;
import com.brinofen.rentarix.utils.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/***
 * 聊天室入口。
 */
public class ChatroomUI extends CASActivity implements View.OnClickListener {
	/**
	 * Intent extra holding either a group id, which is resolved to the group's VoIP accounts, or a
	 * comma-separated list of accounts to invite.
	 */
	public static final String CHATROOM_MEMBERS = "com.ccp.phone.chatroom.members";

	public static final String CHATROOM_NAME = "chatroom_name";

	public static final String CHATROOM_CREATOR = "chatroom_creator";

	public static final String CHATROOM_PWD = "chatroom_pwd";

	public static final String IS_AUTO_CLOSE = "is_auto_close";

	/**
	 * 电话邀请请求码
	 */
	public static final int REQUEST_CODE_INVITE_BY_PHONECALL = 2;

	private static final int REQUEST_CODE_KICK_MEMBER = 1;

	/**
	 * Room number from the launching intent, overwritten by any handler bundle that carries a
	 * confNo, so it is set once the create result arrives.
	 */
	private String mCurrentRoomNum;

	/**
	 * Holds the value of getMuteStatus after a join or toggle; while true the mike loop blocks on
	 * the handler monitor and the bars stay empty.
	 */
	private boolean isMikeEnable = true;

	/**
	 * Loop condition for both animation threads; setting it false ends them after their current
	 * 500 ms sleep.
	 */
	private boolean isJion = false;

	private LinearLayout mChatMmber;
	private TextView mNoticeTips;
	private ImageButton mChatRoomMike;
	private TextView mPersonCount;
	private ArrayList<ChatroomMember> mCRoomMembers;
	private LinearLayout mCRoomStatusL;
	private LinearLayout mCRoomStatusR;
	private LinearLayout mCRoomCenterIcn;
	private TextView mMikeToast;

	/**
	 * True when the creator extra equals the local VoIP account; it gates the creator-only menu
	 * items and the dismiss path.
	 */
	private boolean isChatroomCreate = false;
	/**
	 * Set once this creator has requested dismissal, so the server's own dismiss notice is not
	 * shown back to the creator.
	 */
	private boolean isChatroomDismiss = false;
	private boolean isValidate = false;
	/**
	 * True when a new room must be created (no confNo extra, or an empty one); false means an
	 * existing room is joined.
	 */
	private boolean mChatroomInit;

	private String mTalkRoomFrom;
	private ArrayList<String> memberArrays;

	private final ActionMenu.OnActionMenuItemSelectedListener mActionMenuItemSelectedListener = new ActionMenu.OnActionMenuItemSelectedListener() {

		@Override
		public void OnActionMenuSelected(MenuItem menu, int position) {
			doOverflowActionMenuClick(menu.getItemId());
		}
	};

	/**
	 * Item ids passed to menu.add are the ones doOverflowActionMenuClick switches on. Ids 1, 4 and
	 * 5 appear only for the creator, and either 2 or 3 appears, depending on whether the
	 * loudspeaker is currently on.
	 */
	private final ActionMenu.OnCreateActionMenuListener mCreateActionMenuListener = new ActionMenu.OnCreateActionMenuListener() {

		@Override
		public void OnCreateActionMenu(ActionMenu menu) {
			if (isChatroomCreate) {
				menu.add(1, R.string.pull_invited_phone_member);
			}
			if(checkeDeviceHelper()) {
				if (getDeviceHelper().getLoudsSpeakerStatus()) {
					menu.add(2, R.string.pull_mode_earpiece);
				} else {
					menu.add(3, R.string.pull_mode_speaker);
				}
			}
			if (isChatroomCreate) {
				menu.add(4, R.string.pull_manager_member);
				menu.add(5, R.string.pull_dissolution_room);
			}
		}
	};

	/**
	 * Opening the overflow menu sets isJion false, which stops both loops, so closing it must set
	 * the flag again and start fresh threads.
	 */
	private final PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			isJion = true;
			new Thread(mikeAnimRunnable).start();
			new Thread(CenterAnimRunnable).start();
		}
	};

	boolean isSpeakerphoneOn = true;

	/**
	 * Receives all voice events for this screen. The Bundle in msg.obj is unpacked before the
	 * switch, so every case sees the reason code, the notice message and the member list, each
	 * left at 0 or null when absent.
	 */
	private Handler mChatRoomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int reason = 0;
			ChatroomMsg crmsg = null;
			ArrayList<ChatroomMember> members = null;

			if (msg.obj instanceof Bundle) {
				Bundle b = (Bundle) msg.obj;
				reason = b.getInt("com.ccp.phone.reason");
				if (b.getString("com.ccp.phone.interphone.confNo") != null) {
					mCurrentRoomNum = b.getString("com.ccp.phone.interphone.confNo");
				}
				if (b.getSerializable("com.ccp.phone.chatroom.chatroomMsg") != null) {
					crmsg = ((ChatroomMsg) b.getSerializable("com.ccp.phone.chatroom.chatroomMsg"));
				}
				if (b.getSerializable("com.ccp.phone.chatroom.members") != null) {
					members = (ArrayList<ChatroomMember>) b
							.getSerializable("com.ccp.phone.chatroom.members");
				}
			}

			switch (msg.what) {
			case 8230: // 聊天室通知消息
				if (crmsg != null) {
					try {
						if (crmsg instanceof ChatroomJoinMsg)
							doChatroomJoinMsg(crmsg);
						else if (crmsg instanceof ChatroomExitMsg)
							doChatroomExitMsg(crmsg);
						else if (crmsg instanceof ChatroomDismissMsg) {
							// The dismiss notice is skipped only for a creator that has already
							// asked to dismiss; onReceiveBroadcast closes that creator's screen
							// instead.
							if (!isChatroomCreate || !isChatroomDismiss) {
								doChatroomDismissMsg(crmsg);
							}
						} else if (crmsg instanceof ChatroomRemoveMemberMsg) {
							doRemoveMember((ChatroomRemoveMemberMsg) crmsg);
						} else if (crmsg instanceof ChatroomMemberForbidOpt) {
							doChatroomMemberForbidOpt((ChatroomMemberForbidOpt) crmsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 8231: // 聊天室成员列表

				// This reason code means the room can no longer be used, so the capability record
				// is removed and the room is left before finishing.
				if (reason == 111703) {
					if(checkeDeviceHelper()) {						
						DeptEmploSQlManager.getInstance().deleteCapability(mCurrentRoomNum);
						getDeviceHelper().exitChatroom();
					}
					finish();
					break;
				}

				if (members != null) {
					if (mCRoomMembers == null) {
						mCRoomMembers = new ArrayList<ChatroomMember>();
					}

					mCRoomMembers.clear();

					// The local account is inserted at index 0, so it always fills the first slot
					// of the first row in initChatRoomListView.
					for (ChatroomMember i : members) {
						if (i.getNumber().equals(Global.clientInfo().getVoipAccount())) {
							mCRoomMembers.add(0, i);
						} else {
							mCRoomMembers.add(i);
						}
					}

					mPersonCount.setText(members.size() + "");
					initChatRoomListView(mCRoomMembers);
					// --UPDATE CHATROOM STATUS BAR --
					new Thread(mikeAnimRunnable).start();
					new Thread(CenterAnimRunnable).start();
				}

				break;
			case 8233: // 创建或加入聊天室结果
				// Reason 0 means the create or join succeeded. Speaker mode is turned on and a
				// member query is sent, and its answer comes back as message 8231.
				if (reason == 0) {
					showActionOverflowMenu();
					notifyChatroomUserByIMessage();
					if(checkeDeviceHelper()) {
						getDeviceHelper().enableLoudsSpeaker(true);
						getDeviceHelper().queryMembersWithChatroom(
								mCurrentRoomNum);
					}
					
					String slfeName = getDisplayName(Global.clientInfo()
							.getVoipAccount());
					mNoticeTips.setText(slfeName + getString(R.string.str_join_chatroom_success));
					
					isJion = true;
					
					if(isChatroomCreate){
						Chatroom chatRoomInfo = new Chatroom();
						chatRoomInfo.setCreator(Global.clientInfo().getVoipAccount());
						chatRoomInfo.setJoined("1");
						chatRoomInfo.setRoomNo(mCurrentRoomNum);
						// The title is used as the room name when present; otherwise the name is
						// the room number followed by "@chatroom.com".
						chatRoomInfo.setRoomName(getActionBarTitle()!=null?getActionBarTitle().toString():mCurrentRoomNum+"@chatroom.com");
						chatRoomInfo.setSquare("8");
						chatRoomInfo.setValidate(isValidate?"1":"0");
						Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_RECIVE_CHAT_ROOM");
						intent.putExtra("ChatRoomInfo", chatRoomInfo);
						sendBroadcast(intent);
						
					}
					
					// Re-reads the mute state, then wakes any mike loop parked in wait so it
					// checks the state again.
					isMikeEnable = getDeviceHelper().getMuteStatus();

					synchronized (mChatRoomHandler) {
						mChatRoomHandler.notifyAll();
					}
					DeptEmploSQlManager.getInstance().updatetCapability(mCurrentRoomNum, 1);
					
				} else {
					isJion = false;
					// When the network is down, a dialog handles exiting, so the early return
					// skips the immediate exit and finish below.
					if (fetchTalkRoomErrorReason(reason)) {
						return;
					}
					LogUtil.d(LogUtil.getLogUtilsTag(ChatroomUI.class),
							"[InterPhoneRoomActivity] handleMessage: Sorry ,invite member inter phone failed ...");
					if(checkeDeviceHelper()) {						
						getDeviceHelper().exitChatroom();
					}
					if(reason == DeviceListener.Reason.CONFERENCE_NOT_EXIST.getStatus()) {
						DeptEmploSQlManager.getInstance().deleteCapability(mCurrentRoomNum);
					}
					finish();
				}

				break;
			case 8234: // 邀请结果
				if (reason == 0) {
					Toast.makeText(ChatroomUI.this,
							R.string.toast_invite_join_room_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChatroomUI.this,
							getString(R.string.toast_invite_join_room_failed, reason),
							Toast.LENGTH_SHORT).show();
					
				}

				// After the invite toast, message 8238 is posted with a 2000 ms delay to put the
				// top tip back to its in-chat text.
				Message obtainMessage = mChatRoomHandler
						.obtainMessage(8238);
				mChatRoomHandler.sendMessageDelayed(obtainMessage, 2000);
				break;
			case 8238: // 恢复顶部提示
				mNoticeTips.setText(R.string.top_tips_chatroom_ing);
				break;

			case 8235: // 麦克风音量条
				// randomNum(6) gives a level from 0 to 5, so the volume bars flicker at random
				// every time the mike loop posts.
				int num = randomNum(6);
				initBottomStatus(num);
				break;
			case 8236: // 中间动画
				initCenterStatus(15);
				if(!checkeDeviceHelper()) {
					return;
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 扬声器动画线程
	 */
	Runnable mikeAnimRunnable = new Runnable() {

		@Override
		public void run() {
			// Each pass posts 8235 and sleeps 500 ms. When the mike is muted, the pass first
			// blocks in wait until notify or notifyAll is called on the handler.
			while (isJion) {
				LogUtil.d(LogUtil.getLogUtilsTag(ChatroomUI.class),
						"1mikeAnimRunnable isJion : " + isJion+ " , isMikeEnable :"+isMikeEnable);
				
				if (isMikeEnable) {
					synchronized (mChatRoomHandler) {
						try {
							mChatRoomHandler.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (mChatRoomHandler != null) {
					mChatRoomHandler
							.sendEmptyMessage(8235);
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			LogUtil.d(LogUtil.getLogUtilsTag(ChatroomUI.class),
					"2mikeAnimRunnable isJion : " + isJion+ " , isMikeEnable :"+isMikeEnable);
		}

	};

	Runnable CenterAnimRunnable = new Runnable() {

		@Override
		public void run() {
			// Posts 8236 every 500 ms to redraw the centre animation, with no mute check, for as
			// long as isJion stays true.
			while (isJion) {

				if (mChatRoomHandler != null) {
					mChatRoomHandler
							.sendEmptyMessage(8236);
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initResourceRefs();
		// The handler is registered before initialize so that the start or join result, which
		// arrives as 8233, reaches this screen.
		RLVoiceHelper.getInstance().setHandler(mChatRoomHandler);
		if(checkeDeviceHelper()) {
			initialize(savedInstanceState);
			registerReceiver(new String[] { "com.brinofen.rentarix.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS" });
		}
	}

	@Override
	protected void onResume() {
		// Re-registers the handler on each resume, because other screens opened from the menu may
		// register their own. If the helper or handler is gone, the screen closes.
		if(RLVoiceHelper.getInstance()!=null&&mChatRoomHandler!=null) {			
			RLVoiceHelper.getInstance().setHandler(mChatRoomHandler);
			lockScreen();
		}else{
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseLockScreen();
	}

	private void initialize(Bundle savedInstanceState) {

		Intent intent = getIntent();

		String roomName = null;
		String roomPwd = null;
		boolean isAutoClose = true;

		Bundle extras = intent.getExtras();
		// An empty room name calls finish but does not return, so the rest of initialize still
		// runs and still issues the start or join.
		if (intent.hasExtra(CHATROOM_NAME) && extras != null) {
			roomName = extras.getString(CHATROOM_NAME);
			if (TextUtils.isEmpty(roomName)) {
				finish();
			} else {
				String creator = extras.getString(CHATROOM_CREATOR);
				if (Global.clientInfo().getVoipAccount().equals(creator)) {
					isChatroomCreate = true;
				}
				if (extras.containsKey(CHATROOM_PWD)) {
					roomPwd = extras.getString(CHATROOM_PWD);
					// A non-empty password both marks the room as validated for the broadcast in
					// 8233 and is passed on to the start or join call.
					if (!TextUtils.isEmpty(roomPwd)) {
						isValidate = true;
					}
				}
				if (extras.containsKey(IS_AUTO_CLOSE)) {
					isAutoClose = extras.getBoolean(IS_AUTO_CLOSE);
				}
			}

			setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					doTitleLeftAction();
					return false;
				}
			});
			setActionBarTitle(R.string.app_panel_chatroom);
		}

		// 创建并加入聊天室，true ; 加入已有聊天室，false
		mChatroomInit = true;
		if (intent.hasExtra("com.ccp.phone.interphone.confNo") && extras != null) {
			mCurrentRoomNum = extras.getString("com.ccp.phone.interphone.confNo");
			mChatroomInit = TextUtils.isEmpty(mCurrentRoomNum);

		}

		if (intent.hasExtra(CHATROOM_MEMBERS)) {
			String membersByspit = intent.getStringExtra(CHATROOM_MEMBERS);
			memberArrays = new ArrayList<String>();

			// For a group id, members without a VoIP account are skipped. For a plain list, "a,b"
			// gives ["a","b"] with no trimming or empty-entry check.
			if (TextUtil.isGroupContact(membersByspit)) {
				List<IMMember> _members = SQLiteManager.getInstance()
						.queryGroupMembersByGroupId(membersByspit);
				for (IMMember m : _members) {
					if (!TextUtils.isEmpty(m.getVoipAccount())) {
						memberArrays.add(m.getVoipAccount());
					}
				}

			} else {
				String[] split = membersByspit.split(",");
				List<String> list = Arrays.asList(split);
				memberArrays.addAll(list);
			}
		}

		mNoticeTips.setText(R.string.top_tips_connecting_wait);

		LogUtil.d(LogUtil.getLogUtilsTag(ChatroomUI.class), "mute: "
				+ getDeviceHelper().getMuteStatus());

		if (intent.hasExtra("talkroom_from") && extras != null) {
			mTalkRoomFrom = extras.getString("talkroom_from");
		}

		// Creating passes the app id, room name, password and auto-close flag, with the literal
		// arguments 30, null, 1 and true forwarded as given. Joining needs only the room number
		// and password. Either result arrives as message 8233.
		if (mChatroomInit) {
			getDeviceHelper().startChatroom(Global.clientInfo().getAppid(),
					roomName, 30, null, roomPwd, isAutoClose, 1, true);

		} else {
			getDeviceHelper().joinChatroom(mCurrentRoomNum, roomPwd);

		}

	}

	/**
	 * A new helper is built each time the menu opens, with the create, select and dismiss
	 * listeners wired in before tryShow.
	 */
	private void doOverflowSubMenuAction() {
		OverflowSubMenuHelper mOverflowHelper = new OverflowSubMenuHelper(this);
		mOverflowHelper
				.setOnActionMenuItemSelectedListener(mActionMenuItemSelectedListener);
		mOverflowHelper.setOnCreateActionMenuListener(mCreateActionMenuListener);
		mOverflowHelper.setOnDismissListener(mOnDismissListener);
		mOverflowHelper.tryShow();
	}

	/**
	 * Confirming this dialog always leaves the room (exit false), even for the creator; dismissing
	 * the room is done only from menu item 5.
	 */
	private void doTitleLeftAction() {
		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
		alertBuilder.setTitle(R.string.chatroom_room_exit_room);
		alertBuilder
				.setMessage(R.string.chatroom_room_exit_room_tip)
				.setPositiveButton(R.string.dialog_n_exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exitOrDismissChatroom(false);
							}
						})
				.setNegativeButton(R.string.dialog_cancel_button, null);
		CCPAlertDialog create = alertBuilder.create();
		create.show();
	}

	// 初始化界面控件
	private void initResourceRefs() {
		mChatMmber = (LinearLayout) findViewById(R.id.member_list);
		mNoticeTips = (TextView) findViewById(R.id.chatroom_notice_tips);
		mChatRoomMike = (ImageButton) findViewById(R.id.chatroom_mike);
		mPersonCount = (TextView) findViewById(R.id.count_tv);
		mMikeToast = (TextView) findViewById(R.id.mute_tips);
		mChatRoomMike.setOnClickListener(this);

		mCRoomStatusL = (LinearLayout) findViewById(R.id.chatroom_l_status);
		mCRoomStatusR = (LinearLayout) findViewById(R.id.chatroom_r_status);
		mCRoomCenterIcn = (LinearLayout) findViewById(R.id.chatroom_center_status);
		// Starts the volume bars with every icon unlit (level 0) before any audio activity.
		initBottomStatus(0);
	}

	/**
	 * 退出或解散聊天室
	 */
	public void exitOrDismissChatroom(boolean exit) {
		// 修改数据库中聊天室状态
		DeptEmploSQlManager.getInstance().updatetCapability(mCurrentRoomNum, 2);
		// Exit false leaves the room at once and closes the screen. Exit true asks the server to
		// dismiss the room and shows a progress dialog that onReceiveBroadcast closes.
		if (!exit) {
			if(checkeDeviceHelper()) {				
				getDeviceHelper().exitChatroom();
			}
			finish();
		} else {
			showConnectionProgress(0,getString(R.string.str_dialog_message_default));
			if(checkeDeviceHelper()) {				
				getDeviceHelper().dismissChatroom(Global.clientInfo().getAppid(),
						mCurrentRoomNum);
				isChatroomDismiss = true;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean back = false;

		// Only the first back key event of a press is caught and consumed, showing the exit
		// confirmation instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doTitleLeftAction();
			back = true;
		}

		if (!back) {
			back = super.onKeyDown(keyCode, event);
		}

		return back;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatroom_mike:
			if(!checkeDeviceHelper()) {
				return;
			}
			try {
				// The button is disabled during the toggle. The new state is read back from the
				// helper rather than trusted from the requested value.
				mChatRoomMike.setEnabled(false);
				getDeviceHelper().setMute(!isMikeEnable);
				isMikeEnable = getDeviceHelper().getMuteStatus();

				// Muting resets the bars to level 0. Unmuting wakes one thread waiting on the
				// handler, so the mike loop starts posting levels again.
				if (isMikeEnable) {
					initBottomStatus(0);
					// 开启闭麦，则取消动画
				} else {
					synchronized (mChatRoomHandler) {
						mChatRoomHandler.notify();
					}
				}
				mMikeToast.setText(isMikeEnable ? R.string.str_chatroom_mike_disenable
						: R.string.str_chatroom_mike_enable);
				mChatRoomMike.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	private void notifyChatroomUserByIMessage() {
		// Runs only for a newly created room. Invitations go either to the single talkroom_from
		// contact or, when that is absent, to each account in memberArrays.
		if (mChatroomInit) {
			// 创建者给所属邀请聊天室成员发消息
			String contact_user = Global.consultUserInfo().getName();
			if (TextUtils.isEmpty(contact_user)) {
				contact_user = Global.clientInfo().getUserid();
			}
			UserData userData = UserData.getInstance()
					.appendUserData("contact_user", contact_user)
					.appendUserData("com.brinofen.rentarix.message_type",
							String.valueOf(1))
					.appendUserData("user_mobile",
							Global.clientInfo().getUserid())
					.appendUserData("com.ccp.phone.interphone.confNo", mCurrentRoomNum);

			String create = userData.create();
			if (!TextUtils.isEmpty(mTalkRoomFrom)) {
				String uniqueID = getDeviceHelper().sendInstanceMessage(mTalkRoomFrom,
						getString(R.string.email_send_chatroom_prompt), null, create);
				// An empty unique id skips saving the outbox copy and the Interphone record for
				// this single recipient.
				if (!TextUtils.isEmpty(uniqueID)) {
					// Looks up the local contact entry so the saved outbox message carries the
					// local mobile number and display name.
					ContactState.Entry entry = UserSipInfoStorage.getInstance()
							.queryContactStateBySipaccount(
									Global.clientInfo().getVoipAccount());
					String whoName = Global.getDisplayName(entry.getMobile());
					IMessageDetail message = IMessageDetailFactory
							.newOutBoxTextIMessage(
									uniqueID,
									entry.getMobile(),
									mTalkRoomFrom,
									whoName,
									getString(R.string.email_send_chatroom_prompt),
									create);
					SQLiteManager.getInstance()
							.insertIMessage(message,
									4);

					Interphone newInterphone = IMessageDetailFactory
							.newInterphone(mCurrentRoomNum,
									1,
									mTalkRoomFrom);
					DeptEmploSQlManager.getInstance().insertCapability(
							newInterphone);
				}
			} else if (memberArrays != null && !memberArrays.isEmpty()) {
				// Builds a display list that starts with the local name. With members "b","c" it
				// becomes "Me,B,C", appending a comma before each name since the builder is never
				// empty.
				StringBuilder entry = new StringBuilder(
						getDisplayName(Global.clientInfo().getVoipAccount()));
				for (String recipient : memberArrays) {

					if (entry.length() > 0) {
						entry.append(",");
					}
					entry.append(getDisplayName(recipient));
					getDeviceHelper().sendInstanceMessage(recipient,getString(R.string.email_send_chatroom_prompt), null, create);

				}

				String contectUser = entry.toString();
				// The stored message id is the MD5 of the joined names plus the current time, so
				// sending twice to the same list gives different ids.
				String msgId = FileAccessor
						.getFileNameMD5((entry.toString() + System
								.currentTimeMillis()).getBytes());

				userData.appendUserData("contact_user", contectUser);
				
				IMessageDetail message = IMessageDetailFactory.newOutBoxTextIMessage(msgId,
						null, Global.clientInfo().getUserid()+"@conference.com",
						contectUser, getString(R.string.email_send_chatroom_prompt),
						create);
				message.setSendStatus(1);
				SQLiteManager.getInstance().insertIMessage(message,
						4);

				Interphone newInterphone = IMessageDetailFactory
						.newInterphone(mCurrentRoomNum,
								1,
								Global.clientInfo().getUserid()+"@conference.com");
				newInterphone.setUserData(contectUser);
				DeptEmploSQlManager.getInstance().insertCapability(
						newInterphone);
			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops both animation loops once the activity is closing through the back handling.
		isJion = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Leaves the room, turns the loudspeaker off and clears mute, so the next call does not
		// start muted or on speaker.
		if(checkeDeviceHelper()) {			
			getDeviceHelper().exitChatroom();
			getDeviceHelper().enableLoudsSpeaker(false);
			if (getDeviceHelper().getMuteStatus()) {
				getDeviceHelper().setMute(false);
			}
			
		}
		// Nulling the handler makes the loops' null checks skip posting if they outlive the
		// activity.
		if (mChatRoomHandler != null) {
			mChatRoomHandler = null;
		}
		if (mCRoomMembers != null) {

			mCRoomMembers.clear();
			mCRoomMembers = null;
		}

		isMikeEnable = true;
		isJion = false;
		mCurrentRoomNum = null;
		UserData.getInstance().release();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chatroom;
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {

	}

	/**
	 * Falls back to the raw account when no display name is found for it.
	 */
	private String getDisplayName(String form) {
		String whoName = Global.getDisplayNameBySip(form);
		if (TextUtils.isEmpty(whoName)) {
			whoName = form;
		}
		return whoName;
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		if (intent != null && intent.getAction() != null) {
			// Any broadcast with an action closes the progress dialog. The screen finishes only on
			// a dismiss broadcast for this room number.
			closeConnectionProgress();		
			if (intent.getAction().equals(
					"com.brinofen.rentarix.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS")
					&& intent.hasExtra("roomNo")) {
				String roomNo = intent.getStringExtra("roomNo");
				if (!TextUtils.isEmpty(roomNo)
						&& roomNo.equals(mCurrentRoomNum)) {
					DeptEmploSQlManager.getInstance().deleteCapability(mCurrentRoomNum);
					finish();
				}
			}
		}
	}

	private void doChatroomDismissMsg(ChatroomMsg crmsg) {
		ChatroomDismissMsg dismissMsg = (ChatroomDismissMsg) crmsg;
		// Notices for other rooms are ignored. The dialog cannot be cancelled, so the user must
		// confirm before leaving.
		if (dismissMsg.getRoomNo().equals(mCurrentRoomNum)) {
			CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
			alertBuilder
					.setMessage(R.string.dialog_message_be_dissmiss_chatroom)
					.setCancleble(false)
					.setPositiveButton(R.string.dialog_n_exit,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DeptEmploSQlManager.getInstance()
											.deleteCapability(mCurrentRoomNum);
									doExitChatroomIntent();

								}
							});
			CCPAlertDialog create = alertBuilder.create();
			create.show();
			// Setting the muted flag makes the mike loop block instead of animating while the
			// dialog is shown.
			isMikeEnable = true;
		}
		
	}

	/**
	 * Returns true when the network is down and a dialog was shown whose OK button exits and
	 * finishes. Returns false so the caller handles the failure itself.
	 */
	protected boolean fetchTalkRoomErrorReason(int reason) {
		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				getDeviceHelper().exitChatroom();
				finish();
			}

		};
		if (!ProtocolUtil.isConnected()) {
			DialogManager.showDialog(this, null,
					getString(R.string.chat_room_network_not_conn),
					getString(R.string.app_ok), ok);
			return true;
		} else {
			return false;
		}
	}

	private void doChatroomJoinMsg(ChatroomMsg crmsg) {
		ChatroomJoinMsg crj = (ChatroomJoinMsg) crmsg;
		// Join notices before the first member list are ignored, since the list does not exist
		// yet.
		if (mCRoomMembers != null) {
			StringBuilder builder = new StringBuilder();
			String[] whos = crj.getWhos();
			for (int i = 0; i < whos.length; i++) {
				String nameBySip = getDisplayName(whos[i]);
				builder.append(nameBySip).append(",");
				boolean isHas = false;
				// Accounts already in the list are not added again; new ones are added with status
				// "0" at the end.
				for (ChatroomMember cm : mCRoomMembers) {
					if (cm.getNumber().equals(whos[i])) {
						isHas = true;
						break;
					}
				}
				if (!isHas) {
					mCRoomMembers.add(new ChatroomMember(whos[i], "0"));
				}
			}

			String joinV = builder.toString();
			// Strips the trailing comma. Joiners "a","b" build "A,B," and show "A,B".
			if (joinV != null && joinV.length() > 0) {
				joinV = joinV.substring(0, joinV.length() - 1);
			}

			mNoticeTips.setText(getString(R.string.str_chatroom_join, joinV));
			initChatRoomListView(mCRoomMembers);
		}
	}

	private void doChatroomExitMsg(ChatroomMsg crmsg) {
		ChatroomExitMsg cre = (ChatroomExitMsg) crmsg;
		if (mCRoomMembers != null) {
			StringBuilder builder = new StringBuilder();
			ArrayList<ChatroomMember> mExitMember = new ArrayList<ChatroomMember>();
			String[] whos = cre.getWhos();
			for (int i = 0; i < whos.length; i++) {
				String nameBySip = getDisplayName(whos[i]);
				builder.append(nameBySip).append(",");
				// Only the first list entry matching each leaving account is collected and then
				// removed with removeAll.
				for (ChatroomMember eMember : mCRoomMembers) {
					if (eMember.getNumber().equals(whos[i])) {
						mExitMember.add(eMember);
						break;
					}
				}
			}

			mCRoomMembers.removeAll(mExitMember);
			initChatRoomListView(mCRoomMembers);

			String joinV = builder.toString();
			if (joinV != null && joinV.length() > 0) {
				joinV = joinV.substring(0, joinV.length() - 1);
			}
			mNoticeTips.setText(getString(R.string.str_chatroom_exit, joinV));
		}
	}

	@SuppressWarnings("deprecation")
	private void doRemoveMember(ChatroomRemoveMemberMsg crRemoveMemberMsg) {
		// A removal of the local account in this room shows a dialog that closes the screen. Any
		// other removal updates the tip and re-queries members, which arrives as 8231.
		if (Global.clientInfo().getVoipAccount()
				.equals(crRemoveMemberMsg.getWho())
				&& mCurrentRoomNum.equals(crRemoveMemberMsg.getRoomNo())) {

			CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
			alertBuilder
					.setMessage(R.string.dialog_message_be_kick_chatroom)
					.setPositiveButton(R.string.dialog_n_exit,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isMikeEnable = true;
									finish();

								}
							});
			CCPAlertDialog create = alertBuilder.create();
			create.show();
		} else {
			mNoticeTips.setText(getString(R.string.str_chatroom_kick,
					crRemoveMemberMsg.getWho()));
			if(checkeDeviceHelper()) {				
				getDeviceHelper().queryMembersWithChatroom(mCurrentRoomNum);
			}
		}

	}

	private void doChatroomMemberForbidOpt(ChatroomMemberForbidOpt forbidOpt) {
		ChatroomMsg.ForbidOptions options = forbidOpt.getOptions();
		// inSpeak 0 for the local account blocks speaking and shows a dialog. Every other case,
		// including inSpeak 0 for someone else, shows the "disforbid" tip.
		if (options.inSpeak == 0
				&& Global.clientInfo().getVoipAccount()
						.equals(forbidOpt.getMember())) {
			DialogManager.showDialog(this, this.getString(R.string.app_tip),
					this.getString(R.string.chatroom_forbid_speak_message), false);
			mNoticeTips.setText(getString(R.string.top_tips_chatroom_forbid,getDisplayName(forbidOpt
					.getMember())));
		} else {
			mNoticeTips.setText(getString(R.string.top_tips_chatroom_disforbid,getDisplayName(forbidOpt
					.getMember())));
		}

	}

	private void showActionOverflowMenu() {
		setActionMenuItem(0, R.string.top_item_desc_more,
				R.drawable.ccp_title_btn_menu, new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Clearing isJion stops both animation loops while the popup is open;
						// mOnDismissListener restarts them.
						isJion = false;
						doOverflowSubMenuAction();
						return true;
					}
				});
	}

	private int randomNum(int num) {
		Random rand = new Random();
		// The remainder has magnitude below num, so the result is 0 to num-1. For example, nextInt
		// -13 with num 6 gives -1, and then 1.
		return Math.abs(rand.nextInt() % num);

	}

	private void initChatRoomListView(ArrayList<ChatroomMember> mCRoomMembers) {
		if (mCRoomMembers != null) {
			// Members are paired two per row: an even index gets a comma unless it is last, and an
			// odd index closes the row. Five members give "m0,m1", "m2,m3" and "m4".
			mChatMmber.removeAllViews();
			ArrayList<String> list = new ArrayList<String>();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < mCRoomMembers.size(); i++) {
				if (isOddCorrect(i)) {
					builder.append(mCRoomMembers.get(i).getNumber());
					list.add(builder.toString());
					builder = new StringBuilder();
				} else {
					if (i == mCRoomMembers.size() - 1) {
						builder.append(mCRoomMembers.get(i).getNumber());
						list.add(builder.toString());
						builder = new StringBuilder();
					} else {
						builder.append(mCRoomMembers.get(i).getNumber())
								.append(",");
					}
				}

			}

			for (String s : list) {
				View view = getLayoutInflater().inflate(
						R.layout.list_chatroom_item, null);

				ImageView mCRoomStatusL = (ImageView) view
						.findViewById(R.id.chatroom_join_statu_l);
				TextView cRoomNameL = (TextView) view
						.findViewById(R.id.chatroom_name_l);
				ImageView mCRoomStatusR = (ImageView) view
						.findViewById(R.id.chatroom_join_statu_r);
				TextView cRoomNameR = (TextView) view
						.findViewById(R.id.chatroom_name_r);

				String[] split = s.split(",");
				String voipAccount = Global.clientInfo().getVoipAccount();
				// A slot shows the profile icon for the local account and the other icon for
				// everyone else. A row with only one entry leaves its right slot unset.
				if (split.length > 0 && !TextUtils.isEmpty(split[0])) {
					if (voipAccount.equals(split[0])) {
						mCRoomStatusL.setImageResource(R.drawable.touxiang);
					} else {
						mCRoomStatusL
								.setImageResource(R.drawable.status_uncreateor);
					}
					String nameBySip = getDisplayName(split[0]);
					cRoomNameL.setText(nameBySip);
				}
				if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
					if (voipAccount.equals(split[1])) {
						mCRoomStatusR.setImageResource(R.drawable.touxiang);
					} else {
						mCRoomStatusR
								.setImageResource(R.drawable.status_uncreateor);
					}
					String nameBySip = getDisplayName(split[1]);

					cRoomNameR.setText(nameBySip);
				}

				mChatMmber.addView(view);
			}

			mPersonCount.setText(mCRoomMembers.size() + "");
			mNumberPeople = mCRoomMembers.size();

			// A warning toast is shown on each rebuild while more than 100 members are in the
			// list.
			if (mNumberPeople > 100) {// 会议超过100提示的消息
				ToastUtil.showMessage(getString(R.string.chatroom_meeting_auto_alarm), 0);
			}
		}
	}

	boolean isOddCorrect(int i) {
		return i % 2 != 0;
	}

	/**
	 * 创建者解散聊天室，其他成员退出聊天室
	 */
	private void doExitChatroomIntent() {

		isMikeEnable = true;
		// The creator dismisses the room for everyone. Others close the screen and broadcast the
		// dismiss action with this room number.
		if (isChatroomCreate) {
			
			exitOrDismissChatroom(true);
			
		} else {
			finish();
			Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS");
			intent.putExtra("roomNo", mCurrentRoomNum);
			sendBroadcast(intent);
		}

	}

	

	private int mNumberPeople;// 会议成员人数

	synchronized void initBottomStatus(int num) {
		mCRoomStatusL.removeAllViews();
		mCRoomStatusR.removeAllViews();
		for (int i = 0; i < 6; i++) {
			ImageView imageViewl_i = new ImageView(this);
			ImageView imageViewR_i = new ImageView(this);
			// The left bar lights its last num icons and the right bar its first num, mirroring
			// outward from the centre. Level 2 lights left 4 and 5 and right 0 and 1; level 0
			// lights none.
			if (i > 6 - num - 1)
				imageViewl_i.setImageResource(R.drawable.chatroom_speaker);
			else
				imageViewl_i.setImageResource(R.drawable.chatroom_unspeaker);

			if (i >= num)
				imageViewR_i.setImageResource(R.drawable.chatroom_unspeaker);
			else
				imageViewR_i.setImageResource(R.drawable.chatroom_speaker);

			mCRoomStatusL.addView(imageViewl_i, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mCRoomStatusR.addView(imageViewR_i, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

	}

	/**
	 * Four animation frames. initCenterStatus picks one at random for each icon.
	 */
	private static int[] STATUS_ICON = { R.drawable.animation_box01,
			R.drawable.animation_box02, R.drawable.animation_box03,
			R.drawable.animation_box04 };

	synchronized void initCenterStatus(int num) {
		mCRoomCenterIcn.removeAllViews();
		// Redraws num icons in the centre, each with a random frame, so repeated 8236 messages
		// make the pattern flicker.
		for (int i = 0; i < num; i++) {
			ImageView imageView = new ImageView(this);
			if (STATUS_ICON != null) {
				imageView.setImageResource(STATUS_ICON[randomNum(4)]);
				mCRoomCenterIcn.addView(imageView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
						1));
			}
		}

	}

	/**
	 * 选择事件操作
	 * 
	 * @param index 菜单项编号
	 */
	private void doOverflowActionMenuClick(int index) {
		// The handler is re-registered first, since the screens opened below may have replaced it.
		RLVoiceHelper.getInstance().setHandler(mChatRoomHandler);
		switch (index) {

		case 1:

			Intent callByPhone = new Intent(this, InviteByPhoneCall.class);

			callByPhone.putExtra("com.ccp.phone.interphone.confNo", mCurrentRoomNum);

			startActivityForResult(callByPhone, REQUEST_CODE_INVITE_BY_PHONECALL);
			break;
		case 2:
		// Ids 2 and 3 both toggle the loudspeaker from its current state, whichever label was
		// shown.
		case 3:
			if(checkeDeviceHelper()) {					
				boolean loudsSpeakerStatus = getDeviceHelper().getLoudsSpeakerStatus();
				getDeviceHelper().enableLoudsSpeaker(!loudsSpeakerStatus);
			}
			break;
		case 4:

			Intent intent = new Intent(this, ChatroomMemberManager.class);

			intent.putExtra("com.ccp.phone.interphone.confNo", mCurrentRoomNum);

			startActivityForResult(intent, REQUEST_CODE_KICK_MEMBER);

			break;
		// Dismissing needs a second confirmation; doExitChatroomIntent then takes the creator or
		// member path.
		case 5:
		{
			CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
	
			alertBuilder
					.setMessage(R.string.dialog_message_dissmiss_chatroom)
					.setPositiveButton(R.string.dailog_button_dissmiss_chatroom,
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									doExitChatroomIntent();
								}
							}).setNegativeButton(R.string.dialog_cancel_button, null);
			CCPAlertDialog create = alertBuilder.create();
			create.show();
	
	
			break;
		
		}

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the member manager with isKicked true triggers a new member
		// query, whose answer rebuilds the list through 8231.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_KICK_MEMBER:
				if(!checkeDeviceHelper()) {
					return;
				}
				if (data.hasExtra("isKicked")) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						boolean isKicked = extras.getBoolean("isKicked");
						if (isKicked) {
							RLVoiceHelper.getInstance().setHandler(
									mChatRoomHandler);
							getDeviceHelper().queryMembersWithChatroom(mCurrentRoomNum);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}
}
