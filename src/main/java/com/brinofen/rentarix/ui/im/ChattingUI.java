/*
 * Chat screen for one contact or group, named by the recipients extra. Messages of the session are
 * read from SQLite, sorted, given time rows and handed to ChattingListAdapter. Outgoing text,
 * voice, file and image messages are sent through IMessageHelper or the device helper and stored,
 * then refreshMessages reloads the list. Reloads are also driven by the SDK handler, by broadcasts
 * and by onUpdateUI, which receives the results of background Resource tasks for image compression
 * and message deletion. The public statics iMessageVoiceList, mDoctorInfo and mPatient are
 * replaced each time a chat screen opens.
 */
package com.brinofen.rentarix.ui.im;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.core.ResourceDelegate;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.core.tools.IMessageHelper;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.IMessageDetailFactory;
import com.brinofen.rentarix.model.im.ImgInfo;
import com.brinofen.rentarix.sqlite.ImgInfoStorage;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.base.ViewPreviewHelper;
import com.brinofen.rentarix.ui.base.im.CCPChattingFooter2;
import com.brinofen.rentarix.ui.group.CurrentGroup;
import com.brinofen.rentarix.ui.im.utils.RetransmissionUtil;
import com.brinofen.rentarix.ui.plugin.chat.AppPanelControl;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.CASIntent;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.MediaPlayTools;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;
import com.brinofen.rentarix.utils.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 聊天界面：单聊、群聊的消息列表，发送文本、语音、图片、文件
 */
public class ChattingUI extends CASActivity implements RetransmissionUtil.OnSendListener {

	public static final String TAG = LogUtil.getLogUtilsTag(ChattingUI.class);

	/**
	 * Codes for startActivityForResult; onActivityResult handles REQUEST_CODE_CHAT_INFO whatever
	 * the result code, and the others only on RESULT_OK.
	 */
	public static final int REQUEST_CODE_FILE = 0x10;
	public static final int REQUEST_CODE_IMAGE = 0x11;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x12;
	public static final int REQUEST_CODE_CHAT_INFO = 0x13;
	public static final int REQUEST_CODE_CHATROOM = 0x14;
	public static final int REQUEST_CODE_TALKROOM = 0x15;

	/** 两条消息相隔多久显示时间 */
	private static final long TIME_DIVIDER_MILLS = 3 * 60 * 1000;
	/** 首次加载条数 */
	private static final int PAGE_SIZE = 40;

	/**
	 * 当前聊天的消息列表（与列表位置一一对应），播放完一条语音后从中找下一条未读语音
	 */
	public static List<IMessageDetail> iMessageVoiceList = new ArrayList<IMessageDetail>();
	/** 医患聊天时对方的资料 */
	public static Doctor mDoctorInfo;
	/**
	 * Filled instead of mDoctorInfo when isDoctor() is false; both are set to null in initIntent,
	 * so an earlier chat's profile is not shown here.
	 */
	public static Patient mPatient;

	/**
	 * Contact or group id of this chat; initIntent finishes the screen when it is empty, and
	 * TextUtil.isGroupContact decides from it whether this is a group chat.
	 */
	private String mRecipients;
	private String mUserMobile;
	private String mContactUser;
	private String mDoctorPatient;
	/**
	 * Session id in SQLite; any value <= 0 means no session yet, and then nothing is loaded or
	 * marked read. It is looked up again on each refresh.
	 */
	private long mThreadId = -1;
	private boolean isGroupChat = false;

	private ListView mListView;
	private ChattingListAdapter mAdapter;
	private CCPChattingFooter2 mChattingFooter;
	private EditText mContentEdit;
	private Button mSendBtn;
	private Button mVoiceBtn;
	private GridView mAppPanel;
	private ChattingFooterMoreBtnBar mFooterMoreBtnBar;
	private ChattingMoreBtnBarHelper mMoreBtnBarHelper;
	private ViewPreviewHelper mViewPreviewHelper;

	/**
	 * Non-null only while a recording runs; startVoiceRecording returns early when it is set, and
	 * stopVoiceRecording returns early when it is null.
	 */
	private MediaRecorder mRecorder;
	private String mVoicePath;
	/**
	 * Wall-clock start of the recording, used to work out the duration in whole seconds.
	 */
	private long mRecordStart;

	/** 聊天面板中各项的名称（字符串资源 ID） */
	private List<Integer> mPanelItems = new ArrayList<Integer>();

	private final OnChattingPanelClickListener mOnChattingPanelClickListener = new OnChattingPanelClickListener() {

		@Override
		public void OnVoIPCallRequest() {
			// Both call requests pass the recipients with "@chatroom" appended as the last
			// argument.
			CCPAppManager.getNetPhoneManager(ChattingUI.this).doDialCtalk(mUserMobile, mRecipients,
					mRecipients + "@chatroom");
		}

		@Override
		public void OnVideoCallReuqest() {
			CCPAppManager.getNetPhoneManager(ChattingUI.this).startVideoCall(ChattingUI.this,
					mUserMobile, mRecipients, mRecipients + "@chatroom");
		}
	};

	/** 发送结果（RLVoiceHelper 回调） */
	private final Handler mSdkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message from RLVoiceHelper triggers a full reload, and its fields are not read.
			// The Handler is created with the activity, so this runs on the main thread.
			refreshMessages();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.chatting_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initIntent finishes the screen when recipients is missing; the check below then skips
		// all view setup.
		initIntent(getIntent());
		if (isFinishing()) {
			return;
		}

		setActionBarTitle(getTitleName());
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return false;
			}
		});
		setActionMenuItem(0, R.string.chatting_info, R.drawable.chatting_info_icon,
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						doViewChattingInfo();
						return true;
					}
				});

		// The views must exist before loadMessages, which writes to mContentEdit, mAdapter and
		// mListView.
		initViews();
		if (isGroupChat) {
			// 当前正在聊天的群：群资料的修改、成员的邀请与移除由此发出提示
			CurrentGroup.getInstance().set(mRecipients, mContactUser, this);
		}
		// Incoming messages and call events both arrive in onReceiveBroadcast.
		registerReceiver(CASIntent.INTENT_IM_RECIVE, CASIntent.INTETN_CHATTING_CALL);
		loadMessages();
		// The other party's profile is fetched only for doctor-patient chats that also carry a
		// mobile number.
		if (!TextUtils.isEmpty(mDoctorPatient) && !TextUtils.isEmpty(mUserMobile)) {
			doQueryOtherUser();
		}
	}

	/**
	 * 医患聊天：取对方（医生或患者）的资料，点头像时查看
	 */
	private void doQueryOtherUser() {
		// Sends the user's own phone number and the other party's mobile. On success the content
		// is parsed into mDoctorInfo or mPatient according to isDoctor; a parse failure is only
		// logged and leaves the field null.
		HttpsConnect.getInstance().reqOtherUser(Global.getPhoneNum(), mUserMobile, new HttpResponse() {

			@Override
			public void onSuccess(SCRequest obj) {
				try {
					if (isDoctor()) {
						mDoctorInfo = SCParser.getDoctor(obj.getContent());
					} else {
						mPatient = SCParser.getPatient(obj.getContent());
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "doQueryOtherUser " + e);
				}
			}

			@Override
			public void onError(String error) {
				LogUtil.e(TAG, "doQueryOtherUser " + error);
			}
		});
	}

	private void initIntent(Intent intent) {
		mRecipients = intent.getStringExtra("recipients");
		mUserMobile = intent.getStringExtra("user_mobile");
		mContactUser = intent.getStringExtra("contact_user");
		mDoctorPatient = intent.getStringExtra("is_doctor_paitent");
		mThreadId = intent.getLongExtra("thread_id", -1);
		if (TextUtils.isEmpty(mRecipients)) {
			finish();
			return;
		}
		isGroupChat = TextUtil.isGroupContact(mRecipients);
		// When the caller gave no thread id, the session is found from the contact id.
		if (mThreadId <= 0) {
			mThreadId = SQLiteManager.getInstance().querySessionIdForByContactId(mRecipients);
		}
		mDoctorInfo = null;
		mPatient = null;
	}

	private String getTitleName() {
		// Title order: the contact_user extra, then for single chats the contact's display name,
		// then the raw recipients id, so a group without contact_user shows its id.
		if (!TextUtils.isEmpty(mContactUser)) {
			return mContactUser;
		}
		String name = isGroupChat ? null : Global.getDisplayNameBySip(mRecipients);
		return TextUtils.isEmpty(name) ? mRecipients : name;
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.chatting_history_lv);
		mAdapter = new ChattingListAdapter(this, mRecipients);
		mListView.setAdapter(mAdapter);
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard and the app panel; returning false lets the
				// list still scroll and handle clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftKeyboard();
					mAppPanel.setVisibility(View.GONE);
				}
				return false;
			}
		});

		mChattingFooter = (CCPChattingFooter2) findViewById(R.id.chatting_footer);
		mContentEdit = (EditText) findViewById(R.id.chatting_content_et);
		mSendBtn = (Button) findViewById(R.id.chatting_send_btn);
		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSendText();
			}
		});
		mVoiceBtn = (Button) findViewById(R.id.chatting_voice_btn);
		mVoiceBtn.setOnTouchListener(mVoiceTouchListener);
		findViewById(R.id.chatting_attach_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				mAppPanel.setVisibility(mAppPanel.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
		});
		initAppPanel();

		mFooterMoreBtnBar = (ChattingFooterMoreBtnBar) findViewById(R.id.chatting_footer_more_btn_bar);
		mMoreBtnBarHelper = new ChattingMoreBtnBarHelper(this, mFooterMoreBtnBar, mAdapter,
				mChattingFooter);
		mFooterMoreBtnBar.setChattingFooterMoreListener(ChattingFooterMoreBtnBar.BUTTON_DELETE,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doDeleteChoiceMessages();
					}
				});
		mViewPreviewHelper = new ViewPreviewHelper(this);
	}

	/**
	 * 聊天面板："+"中的功能项
	 */
	private void initAppPanel() {
		mAppPanel = (GridView) findViewById(R.id.chatting_app_panel);
		AppPanelControl control = new AppPanelControl();
		// The talk plugin is enabled only outside group chats.
		control.setTalkPluginEnable(!isGroupChat);
		List<String> names = new ArrayList<String>();
		// Each kept resource id goes into mPanelItems and its text into names in the same order,
		// so a grid position maps straight back to the id. Follow-up is never shown, and voice and
		// video calls are left out of group chats.
		for (int resid : control.cap) {
			if (resid == R.string.app_panel_followup) {
				continue;
			}
			if (isGroupChat && (resid == R.string.voip_btn_voip_text || resid == R.string.app_panel_video)) {
				continue;
			}
			if (control.checkPlugEnabled(resid)) {
				mPanelItems.add(resid);
				names.add(getString(resid));
			}
		}
		mAppPanel.setAdapter(new ArrayAdapter<String>(this, R.layout.chatting_app_panel_item,
				R.id.app_panel_item_tv, names));
		mAppPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAppPanel.setVisibility(View.GONE);
				onAppPanelItemClick(mPanelItems.get(position));
			}
		});
	}

	private void onAppPanelItemClick(int resid) {
		if (resid == R.string.app_panel_pic) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_IMAGE);
		} else if (resid == R.string.app_panel_tackpic) {
			// The camera writes to the fixed path from FileAccessor, and onActivityResult reads
			// the picture back from that same path.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(FileAccessor.getTackPicFilePath())));
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} else if (resid == R.string.app_panel_file) {
			CCPAppManager.doStartFileSelectAction(this, REQUEST_CODE_FILE);
		} else if (resid == R.string.voip_btn_voip_text) {
			mOnChattingPanelClickListener.OnVoIPCallRequest();
		} else if (resid == R.string.app_panel_video) {
			mOnChattingPanelClickListener.OnVideoCallReuqest();
		} else if (resid == R.string.app_panel_interphone) {
			CCPAppManager.doCreateTalkRoomFromChattingUI(this, mRecipients, mRecipients,
					mContactUser, REQUEST_CODE_TALKROOM);
		} else if (resid == R.string.app_panel_chatroom) {
			CCPAppManager.doCreateChatroomFromChatting(this, mRecipients, mRecipients,
					mContactUser, REQUEST_CODE_CHATROOM);
		}
	}

	/**
	 * Single and group info screens both answer under REQUEST_CODE_CHAT_INFO, whose quit and
	 * reload flags onActivityResult acts on.
	 */
	private void doViewChattingInfo() {
		hideSoftKeyboard();
		if (isGroupChat) {
			CCPAppManager.doViewGroupDetailForResult(this, mRecipients, mContactUser,
					REQUEST_CODE_CHAT_INFO);
		} else {
			CCPAppManager.doViewSingleChatInfo(this, mRecipients, REQUEST_CODE_CHAT_INFO);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}
		// Set on every resume so that send results from RLVoiceHelper reload this screen.
		RLVoiceHelper.getInstance().setHandler(mSdkHandler);
		savePreference(mRecipients);
		// 进入聊天即已读
		doSetThreadRead();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An empty id means no chat is open, so notifications for this contact show again.
		savePreference("");
		// mAdapter is null when onCreate ended early, and then there is nothing else to stop.
		if (mAdapter == null) {
			return;
		}
		// A draft is kept only when the screen is closing, not when another activity just covers
		// it.
		if (isFinishing()) {
			saveDraft();
		}
		if (MediaPlayTools.getInstance().isPlaying()) {
			MediaPlayTools.getInstance().stop();
		}
		// Clears the adapter's playing-voice marker after playback is stopped.
		mAdapter.setVoicePosition(-1);
		// A recording in progress is discarded, not sent.
		stopVoiceRecording(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isGroupChat) {
			CurrentGroup.getInstance().release();
		}
		// Identity check: the static list is replaced only while it is still the list this adapter
		// returns, so a list set by another chat screen stays.
		if (mAdapter != null && iMessageVoiceList == mAdapter.getMessages()) {
			iMessageVoiceList = new ArrayList<IMessageDetail>();
		}
	}

	/**
	 * 当前聊天的联系人，收到其消息时不再通知
	 */
	private void savePreference(String contactId) {
		try {
			// Failures are printed and ignored, so the screen keeps working even if the preference
			// cannot be written.
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTING_CHATTING_CONTACTID,
					contactId, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 离开时输入框中未发出的文字存为草稿
	 */
	private void saveDraft() {
		String text = mContentEdit.getText().toString();
		// Whitespace-only text is not saved.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		// The new UUID id lets loadMessages delete the draft row once it has put the text back.
		IMessageDetail draft = IMessageDetailFactory.newInstanceIMDraft(0, mThreadId, 1, mUserMobile,
				text, System.currentTimeMillis(), null);
		draft.setMessageId(UUID.randomUUID().toString());
		draft.setContactId(mRecipients);
		draft.setContactUser(mContactUser);
		SQLiteManager.getInstance().insertIMessage(draft, 3);
	}

	private void doSetThreadRead() {
		// Looked up again because the session may only now exist, for example after the first
		// message was sent or received.
		mThreadId = SQLiteManager.getInstance().querySessionIdForByContactId(mRecipients);
		if (mThreadId > 0) {
			ContactService.getInstance().doSetIMessageTextThreadRead(this, mThreadId, mRecipients);
		}
	}

	// ---- 消息列表 ----

	/**
	 * 加载会话中最近的消息
	 */
	private void loadMessages() {
		ArrayList<IMessageDetail> messages = null;
		if (mThreadId > 0) {
			// At most PAGE_SIZE rows are read, with the current time passed as a string to the
			// query.
			messages = SQLiteManager.getInstance().queryIMessageList(mThreadId, PAGE_SIZE,
					String.valueOf(System.currentTimeMillis()));
			// 上次未发出的草稿放回输入框
			for (IMessageDetail detail : messages) {
				// Direction 3 rows are drafts: each one's text goes into the input box and its row
				// is deleted, so with several drafts the last one in the list wins.
				if (detail.getDirection() == 3) {
					mContentEdit.setText(detail.getMessageBody());
					SQLiteManager.getInstance().deleteIMessage(detail.getMessageId());
				}
			}
		}
		// With no session, messages is null and the list is emptied.
		setMessages(messages);
		// Scrolls to the newest row.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	/**
	 * 重新加载（新消息、发送状态变化后）
	 */
	private void refreshMessages() {
		// 清空记录后会话可能已重建
		mThreadId = SQLiteManager.getInstance().querySessionIdForByContactId(mRecipients);
		// Rows of type 5 are not counted. The reload asks for one more than the counted rows, but
		// never fewer than PAGE_SIZE: 52 counted gives 53, and 10 counted gives 40. The time bound
		// is one second past now.
		int count = 0;
		for (IMessageDetail detail : mAdapter.getMessages()) {
			if (detail.getMessageType() != 5) {
				count++;
			}
		}
		ArrayList<IMessageDetail> messages = null;
		if (mThreadId > 0) {
			messages = SQLiteManager.getInstance().queryIMessageList(mThreadId,
					Math.max(PAGE_SIZE, count + 1), String.valueOf(System.currentTimeMillis() + 1000));
		}
		setMessages(messages);
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	/**
	 * 按时间排好，相隔较久的消息前加时间行
	 */
	private void setMessages(List<IMessageDetail> messages) {
		ArrayList<IMessageDetail> list = new ArrayList<IMessageDetail>();
		if (messages != null) {
			// Sorted copy, oldest first by creation time; rows with equal times keep their query
			// order because the sort is stable.
			ArrayList<IMessageDetail> sorted = new ArrayList<IMessageDetail>(messages);
			java.util.Collections.sort(sorted, new java.util.Comparator<IMessageDetail>() {
				@Override
				public int compare(IMessageDetail lhs, IMessageDetail rhs) {
					return lhs.getCreateDate() < rhs.getCreateDate() ? -1
							: (lhs.getCreateDate() == rhs.getCreateDate() ? 0 : 1);
				}
			});
			// last starts at 0, so the first message gets a time row for any creation time above
			// 180000 ms. After that a row is added when the gap exceeds TIME_DIVIDER_MILLS:
			// messages at 10:00, 10:02 and 10:06 get time rows before the first and the third
			// only.
			long last = 0;
			for (IMessageDetail detail : sorted) {
				if (detail.getDirection() == 3) {
					continue;// 草稿
				}
				if (detail.getCreateDate() - last > TIME_DIVIDER_MILLS) {
					list.add(IMessageDetailFactory.getTimeIMessage(detail));
				}
				last = detail.getCreateDate();
				list.add(detail);
			}
		}
		// The static list and the adapter get the same list object, so their positions match.
		iMessageVoiceList = list;
		mAdapter.setMessages(list);
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		if (intent == null) {
			return;
		}
		if (CASIntent.INTENT_IM_RECIVE.equals(intent.getAction())) {
			String recipients = intent.getStringExtra("recipients");
			// Messages for other chats are ignored here; for this chat the list reloads and the
			// thread is marked read at once, since it is on screen.
			if (mRecipients.equals(recipients)) {
				refreshMessages();
				doSetThreadRead();
			}
		} else if (CASIntent.INTETN_CHATTING_CALL.equals(intent.getAction())) {
			// Call events reload the list whatever the contact.
			refreshMessages();
		}
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		if (doc == null) {
			return;
		}
		if (Global.RequestKey.KEY_COMPRESSE_IMAGE.equals(doc.getRequestKey())) {
			closeConnectionProgress();
			// The compressed image comes back as the Document's object and is sent from here.
			doSendImage((ImgInfo) doc.getObject());
		} else if (Global.RequestKey.KEY_DELETE_CHOICE_MESSAGE.equals(doc.getRequestKey())) {
			closeConnectionProgress();
			refreshMessages();
		}
	}

	@Override
	protected void releaseUIUpdated(Document doc) {
		// 列表里还在用消息，不释放
	}

	// ---- 发送 ----

	/**
	 * 消息附带的发送人信息
	 */
	private String createUserData() {
		UserData userData = UserData.getInstance();
		// Clears the shared singleton first so that fields from an earlier message do not carry
		// over.
		userData.release();
		ConsultInfo user = Global.consultUserInfo();
		String voip = Global.clientInfo() == null ? null : Global.clientInfo().getVoipAccount();
		// The consult profile's VoIP id wins when it is set; otherwise the client's VoIP account
		// is used, which is null when there is no client info. contact_user falls back to that
		// same account.
		userData.appendUserData("sip_account", user != null && !TextUtils.isEmpty(user.getVoipId())
				? user.getVoipId() : voip);
		userData.appendUserData("contact_user", user != null ? user.getName() : voip);
		userData.appendUserData("user_mobile", Global.getPhoneNum());
		// The doctor-patient tag is added only for chats opened with that extra.
		if (!TextUtils.isEmpty(mDoctorPatient)) {
			userData.appendUserData("is_doctor_paitent", "医患");
		}
		return userData.create();
	}

	private void doSendText() {
		String text = mContentEdit.getText().toString();
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		// When checkeDeviceHelper fails, a toast is shown and the text stays in the box.
		if (!checkeDeviceHelper()) {
			ToastUtil.showMessage(R.string.toast_send_group_message_failed);
			return;
		}
		String userData = createUserData();
		UserData.getInstance().release();
		IMessageHelper.doSendText(text, mRecipients, mUserMobile, mContactUser, userData, this);
		// The box is cleared only after the text is handed to IMessageHelper.
		mContentEdit.setText("");
	}

	private void doSendFile(String filePath, String fileName) {
		File file = new File(filePath);
		// A missing file, for example one deleted after it was chosen, only shows a toast.
		if (!file.exists()) {
			ToastUtil.showMessage(R.string.chatting_file_not_exist);
			return;
		}
		UserData userData = UserData.getInstance();
		// Called for its effect on the shared UserData instance; its returned string is not used,
		// and the file name is appended to the same instance before create() is called again.
		createUserData();
		userData.appendUserData("com.brinofen.rentarix.file_name", fileName);
		String data = userData.create();
		userData.release();
		// Oversized user data, such as from a very long file name, stops the send with a toast.
		if (!UserData.checkUserDataLen(data)) {
			ToastUtil.showMessage(R.string.filename_toolong);
			return;
		}
		IMessageHelper.doSendFile(filePath, mRecipients, mUserMobile, mContactUser, data, fileName,
				String.valueOf(file.length()), this);
	}

	/**
	 * 压缩后的图片：发出并存入数据库
	 */
	private void doSendImage(ImgInfo imgInfo) {
		// A null ImgInfo or a failed device check only shows a toast.
		if (imgInfo == null || !checkeDeviceHelper()) {
			ToastUtil.showMessage(R.string.toast_send_group_message_failed);
			return;
		}
		String filePath = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE,
				imgInfo.getBigImgPath());
		String fileName = new File(filePath).getName();
		UserData userData = UserData.getInstance();
		createUserData();
		userData.appendUserData("com.brinofen.rentarix.file_name", fileName + ".jpg");
		String data = userData.create();
		userData.release();

		String msgId = getDeviceHelper().sendInstanceMessage(mRecipients, null, filePath, data);
		IMessageDetail msg = IMessageDetailFactory.newOutBoxFileIMessage(msgId, mUserMobile,
				mRecipients, mContactUser, fileName, filePath, data, "jpg");
		msg.setMessageType(4);
		// When no id comes back, a random id is used and sendStatus is set to 0, the state for
		// which the context menu offers Resend on outgoing rows.
		if (TextUtils.isEmpty(msgId)) {
			msgId = UUID.randomUUID().toString();
			msg.setMessageId(msgId);
			msg.setSendStatus(0);
		}
		// Set after the id may have been replaced, so the local path and the stored ImgInfo use
		// the same final id.
		msg.setFileLocalPath("THUMBNAIL://" + msgId);
		BitmapFactory.Options options = BitmapUtil.getBitmapOptions(FileOperation
				.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, imgInfo.getThumbImgPath()));
		// Width and height come from the thumbnail file's bounds.
		msg.setImageOptions(new IMessageDetail.ImageOptions(options.outWidth, options.outHeight));
		SQLiteManager.getInstance().insertIMessage(msg, 4);
		// Keyed by the message id so that doResendMessage can find the image again with
		// getImgInfo.
		imgInfo.setMsglocalid(msgId);
		ImgInfoStorage.getInstance().insertImageInfo(imgInfo);
		refreshMessages();
	}

	/**
	 * 选中的图片交给后台压缩（ResourceHandler 201028），完成后在 onUpdateUI 中发送
	 */
	private void doCompressImage(String path) {
		// Missing paths, including the null from a failed copy, are dropped silently.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return;
		}
		Resource res = new Resource(this);
		res.setRequestKey(Global.RequestKey.KEY_COMPRESSE_IMAGE);
		res.setResourceType(ResourceDelegate.RESOURCE_LOCAL);
		res.setRequestProperties("compress_image_path", path);
		// Runs on the thread pool; the result comes back through onUpdateUI under
		// KEY_COMPRESSE_IMAGE.
		ThreadPoolManager.getInstance().addTask(res);
	}

	// ---- 语音 ----

	private final View.OnTouchListener mVoiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Press starts recording. Release sends only if the finger is not above the button,
			// because getY is relative to the view and y < 0 means it slid off the top. Cancel
			// always discards. Returning true keeps the following touch events coming to this
			// listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startVoiceRecording();
				mVoiceBtn.setText(R.string.chatting_voice_release_send);
				break;
			case MotionEvent.ACTION_UP:
				mVoiceBtn.setText(R.string.chatting_voice_press_talk);
				stopVoiceRecording(event.getY() >= 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				mVoiceBtn.setText(R.string.chatting_voice_press_talk);
				stopVoiceRecording(false);
				break;
			default:
				break;
			}
			return true;
		}
	};

	private void startVoiceRecording() {
		// Ignores a second press while a recording is running.
		if (mRecorder != null) {
			return;
		}
		// Any voice playback is stopped before recording starts.
		MediaPlayTools.getInstance().stop();
		File dir = new File(FileAccessor.IMESSAGE_VOICE);
		dir.mkdirs();
		// Each recording gets a new AMR file named by a UUID.
		mVoicePath = new File(dir, UUID.randomUUID().toString() + ".amr").getAbsolutePath();
		try {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mVoicePath);
			mRecorder.prepare();
			mRecorder.start();
			mRecordStart = System.currentTimeMillis();
		} catch (Exception e) {
			LogUtil.e(TAG, "startVoiceRecording " + e);
			// On failure the recorder is released and cleared, so stopVoiceRecording later does
			// nothing.
			if (mRecorder != null) {
				mRecorder.release();
			}
			mRecorder = null;
		}
	}

	/**
	 * @param send 是否发出（松开手指时）
	 */
	private void stopVoiceRecording(boolean send) {
		if (mRecorder == null) {
			return;
		}
		try {
			// stop can throw, for example when it is called right after start with no data
			// recorded; the recorder is still released below.
			mRecorder.stop();
		} catch (Exception e) {
			LogUtil.e(TAG, "stopVoiceRecording " + e);
		}
		mRecorder.release();
		mRecorder = null;
		// Whole seconds, truncated: 1.9 s gives 1 and is sent, 0.8 s gives 0 and counts as too
		// short.
		int duration = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
		File file = new File(mVoicePath);
		// The file of an unsent or too-short recording is deleted; the too-short toast appears
		// only when sending was requested.
		if (!send || duration < 1 || !file.exists()) {
			if (send) {
				ToastUtil.showMessage(R.string.chatting_voice_too_short);
			}
			file.delete();
			return;
		}
		doSendVoice(mVoicePath, duration);
	}

	private void doSendVoice(String path, int duration) {
		if (!checkeDeviceHelper()) {
			ToastUtil.showMessage(R.string.toast_send_group_message_failed);
			return;
		}
		String userData = createUserData();
		UserData.getInstance().release();
		// As with images, the file path is sent as the attachment, and an empty returned id is
		// replaced by a random one with sendStatus 0.
		String msgId = getDeviceHelper().sendInstanceMessage(mRecipients, null, path, userData);
		IMessageDetail msg = IMessageDetailFactory.newOutBoxVoiceIMessage(msgId, mUserMobile,
				mRecipients, mContactUser, path, userData);
		msg.setDuration(duration);
		if (TextUtils.isEmpty(msgId)) {
			msg.setMessageId(UUID.randomUUID().toString());
			msg.setSendStatus(0);
		}
		SQLiteManager.getInstance().insertIMessage(msg, 4);
		refreshMessages();
	}

	// ---- 重发、长按菜单、多选 ----

	/**
	 * 发送失败的消息：确认后重发
	 */
	public void doResendMsgRetryTips(final IMessageDetail detail, final int position) {
		CCPAlertBuilder builder = new CCPAlertBuilder(this);
		builder.setMessage(R.string.chatting_resend_content)
				.setPositiveButton(R.string.chatting_resend_title,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(android.content.DialogInterface dialog, int which) {
								doResendMessage(detail);
							}
						}).setNegativeButton(R.string.dialog_cancel_button, null);
		builder.create().show();
	}

	/**
	 * 重发：删掉原来失败的一条，重新发送
	 */
	private void doResendMessage(IMessageDetail detail) {
		// Each branch deletes the old row before sending, and the send path writes a new row;
		// types 1, 2, 3 and 4 go to the text, file, voice and image senders.
		if (detail == null || !checkeDeviceHelper()) {
			return;
		}
		String path = detail.getFileLocalPath();
		switch (detail.getMessageType()) {
		case 1:
			SQLiteManager.getInstance().deleteIMessage(detail.getMessageId());
			// Text reuses the stored user data of the failed message.
			IMessageHelper.doSendText(detail.getMessageBody(), mRecipients, mUserMobile,
					mContactUser, detail.getUserData(), this);
			break;
		case 2:
			SQLiteManager.getInstance().deleteIMessage(detail.getMessageId());
			// For files, the message body holds the file name.
			doSendFile(path, detail.getMessageBody());
			break;
		case 3:
			SQLiteManager.getInstance().deleteIMessage(detail.getMessageId());
			doSendVoice(path, detail.getDuration());
			break;
		case 4:
			// An image is resent only when its ImgInfo is found; otherwise the failed row stays.
			ImgInfo imgInfo = ImgInfoStorage.getInstance().getImgInfo(detail.getMessageId());
			if (imgInfo != null) {
				SQLiteManager.getInstance().deleteIMessage(detail.getMessageId());
				doSendImage(imgInfo);
			}
			break;
		default:
			break;
		}
		// Reloads after every branch, including unknown types.
		refreshMessages();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only message rows carry a ViewHolderTag; other views get the default menu.
		if (!(v.getTag() instanceof ViewHolderTag)) {
			super.onCreateContextMenu(menu, v, menuInfo);
			return;
		}
		ViewHolderTag tag = (ViewHolderTag) v.getTag();
		IMessageDetail detail = tag.detail;
		if (detail == null) {
			return;
		}
		int type = detail.getMessageType();
		if (type == 1) {
			// Every item's group id holds the row position, which onContextItemSelected uses to
			// find the message. Copy is offered for type 1 only, forward for types 1, 2 and 4.
			menu.add(tag.position, Global.ChattingContextMenuId.MENUID_COPY, 0, R.string.chatting_copy);
		}
		if (type == 1 || type == 2 || type == 4) {
			menu.add(tag.position, Global.ChattingContextMenuId.MENUID_RETRANS, 0,
					R.string.chatting_retrans);
		}
		// Resend appears only for outgoing rows (direction 4) with sendStatus 0.
		if (detail.getDirection() == 4 && detail.getSendStatus() == 0) {
			menu.add(tag.position, Global.ChattingContextMenuId.MENUID_RESEND, 0,
					R.string.chatting_resend_title);
		}
		menu.add(tag.position, Global.ChattingContextMenuId.MENUID_DELETE, 0, R.string.chatting_delete);
		menu.add(tag.position, Global.ChattingContextMenuId.MENUID_MORE, 0, R.string.chatting_more);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// item.getGroupId() is the row position set in onCreateContextMenu.
		IMessageDetail detail = mAdapter.getItem(item.getGroupId());
		if (detail == null) {
			return super.onContextItemSelected(item);
		}
		switch (item.getItemId()) {
		case Global.ChattingContextMenuId.MENUID_COPY:
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the body as plain text through the framework clipboard.
			cm.setText(detail.getMessageBody());
			return true;
		case Global.ChattingContextMenuId.MENUID_RETRANS:
			// This activity is the listener, so OnBeforeSend and OnSendFinishedListener below
			// report the forward.
			RetransmissionUtil.getInstance().startChoice(this, detail, this);
			return true;
		case Global.ChattingContextMenuId.MENUID_RESEND:
			doResendMessage(detail);
			return true;
		case Global.ChattingContextMenuId.MENUID_DELETE:
			// A single delete uses the same background delete path as multi-select.
			List<IMessageDetail> one = new ArrayList<IMessageDetail>();
			one.add(detail);
			doDeleteMessages(one);
			return true;
		case Global.ChattingContextMenuId.MENUID_MORE:
			// Enters multi-select with this message already chosen.
			mAdapter.setChoiceMode(detail);
			mMoreBtnBarHelper.setChoiceChattingMessage(detail);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * 多选时选中条数变化
	 */
	void onChoiceChanged(int size) {
		// Delete is enabled only when at least one message is chosen.
		mFooterMoreBtnBar.setChattingFooterMoreEnabled(size);
	}

	private void doDeleteChoiceMessages() {
		// The chosen messages are read before multi-select mode is left.
		List<IMessageDetail> msgs = mAdapter.getChoiceMessages();
		mMoreBtnBarHelper.exitChattingMoreMode();
		doDeleteMessages(msgs);
	}

	/**
	 * 删除消息及其文件（ResourceHandler 201034），完成后在 onUpdateUI 中刷新
	 */
	private void doDeleteMessages(List<IMessageDetail> msgs) {
		// An empty selection does nothing.
		if (msgs == null || msgs.isEmpty()) {
			return;
		}
		Resource res = new Resource(this);
		res.setRequestKey(Global.RequestKey.KEY_DELETE_CHOICE_MESSAGE);
		res.setResourceType(ResourceDelegate.RESOURCE_LOCAL);
		res.setParams("com.brinofen.rentarix.msgs", msgs);
		// The delete runs on the thread pool; onUpdateUI reloads the list when
		// KEY_DELETE_CHOICE_MESSAGE completes.
		ThreadPoolManager.getInstance().addTask(res);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back first leaves multi-select; only a later press gets the default handling.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && mMoreBtnBarHelper.isChattingMoreMode()) {
			mMoreBtnBarHelper.exitChattingMoreMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The info screen is handled whatever its result code: quit closes the chat, and reload
		// refreshes it.
		if (requestCode == REQUEST_CODE_CHAT_INFO) {
			if (data != null && data.getBooleanExtra("com.brinofen.cas_quit", false)) {
				finish();
				return;
			}
			if (data != null && data.getBooleanExtra("com.brinofen.cas_reload", false)) {
				refreshMessages();
			}
			return;
		}
		// Other results are acted on only when the user confirmed.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_FILE && data != null) {
			doSendFile(data.getStringExtra("file_uri"), data.getStringExtra("file_name"));
		} else if (requestCode == REQUEST_CODE_IMAGE && data != null && data.getData() != null) {
			// copyToImageDir may return null, which doCompressImage ignores.
			doCompressImage(copyToImageDir(data.getData()));
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
			doCompressImage(FileAccessor.getTackPicFilePath());
		}
	}

	/**
	 * 选中的图片：有路径直接用，否则复制到图片目录
	 */
	private String copyToImageDir(Uri uri) {
		// file: URIs already name a path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, projection, null, null, null);
			// For content URIs, the MediaStore DATA column is used when it names a file that
			// exists.
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					return path;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "copyToImageDir " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Otherwise the stream is copied into the image folder under a UUID name, 8 KB at a time,
		// and null is returned on failure.
		File dest = new File(FileAccessor.IMESSAGE_IMAGE, UUID.randomUUID().toString() + ".jpg");
		dest.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return dest.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.e(TAG, "copyToImageDir " + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// ---- RetransmissionUtil.OnSendListener ----

	@Override
	public void OnBeforeSend(boolean flag) {
		if (!flag) {
			// false from the forward step shows the send-failed toast.
			ToastUtil.showMessage(R.string.toast_send_group_message_failed);
		}
	}

	@Override
	public void OnSendFinishedListener(String rid) {
		// Only a forward into this same chat needs a reload.
		if (mRecipients.equals(rid)) {
			refreshMessages();
		}
	}

	// ---- 供行、点击监听使用 ----

	public ChattingListAdapter getAdapterForce(boolean force) {
		// force always builds a new adapter and stores it in mAdapter; this method does not set it
		// on mListView.
		if (mAdapter == null || force) {
			mAdapter = new ChattingListAdapter(this, mRecipients);
		}
		return mAdapter;
	}

	public OnChattingPanelClickListener getOnChattingPanelClickListener() {
		return mOnChattingPanelClickListener;
	}

	public ViewPreviewHelper getViewPreviewHelper() {
		return mViewPreviewHelper;
	}

	/**
	 * 对方是否医生（医患聊天查看资料时用）
	 */
	public static boolean isDoctor() {
		// True when a consult user exists and is not a doctor, in which case the other party is
		// treated as the doctor; with no consult user it returns false and the patient branch is
		// taken.
		ConsultInfo user = Global.consultUserInfo();
		return user != null && !user.isDoctor();
	}

	/**
	 * 聊天中发起语音、视频通话
	 */
	public interface OnChattingPanelClickListener {
		void OnVoIPCallRequest();

		void OnVideoCallReuqest();
	}
}
