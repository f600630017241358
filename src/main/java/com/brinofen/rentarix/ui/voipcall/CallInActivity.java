/*
 * Incoming call screen. onCreate reads the call id, caller account, caller params and call type
 * from the intent, works out a phone number and display name, then builds either the voice or the
 * video layout. The user answers or rejects through onClick. The SDK's answered and released
 * events arrive through the base class hooks and switch the screen to the in-call or ended state.
 * insertCallLog writes a single call record, guarded by isLogged, from whichever of rejection,
 * release or destruction comes first.
 */
package com.brinofen.rentarix.ui.voipcall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CCP.phone.CameraInfo;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.list.VoipCalls;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;

import org.webrtc.videoengine.ViERenderer;

/**
 * 来电界面（语音、视频）：SDK 来电 intent 带 Device.CALLID / CALLER / CALLER_NAME / CALLTYPE；
 * 接听、拒接、通话中界面，结束时写通话记录
 */
public class CallInActivity extends AudioVideoCallActivity implements View.OnClickListener {

	private static final String TAG = LogUtil.getLogUtilsTag(CallInActivity.class);

	/**
	 * Id of the call this screen belongs to; answered and released events carrying another id are
	 * ignored.
	 */
	private String mCurrentCallId;
	/** 主叫的 VoIP 账号 */
	private String mVoipAccount;
	private String mPhoneNumber;
	/** 主叫带过来的昵称（呼叫参数） */
	private String mCallerParams;

	private TextView mCallStateTips;
	private Chronometer mChronometer;
	private View mAnswerBtn;
	private View mRejectBtn;

	// 视频
	private Button mVideoStop;
	private FrameLayout mVideoLayout;
	private TextView mVideoCallTips;
	private LinearLayout mVoIPSmallTalker;
	private View mCameraSwitch;
	private ImageView mVideoIcon;

	/**
	 * Set once the call record is written, so rejection, release and onDestroy never store the
	 * same call twice.
	 */
	private boolean isLogged = false;

	/**
	 * Posted on the call handler after a release to close the screen later. The base onDestroy
	 * removes it if the screen goes away first.
	 */
	final Runnable finish = new Runnable() {
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isIncomingCall = true;
		Intent intent = getIntent();
		mCurrentCallId = intent.getStringExtra(Device.CALLID);
		mVoipAccount = intent.getStringExtra(Device.CALLER);
		mCallerParams = intent.getStringExtra(Device.CALLER_NAME);
		// The type is replaced only when the extra really is a CallType; otherwise the base
		// default VOICE stays.
		if (intent.getSerializableExtra(Device.CALLTYPE) instanceof Device.CallType) {
			mCallType = (Device.CallType) intent.getSerializableExtra(Device.CALLTYPE);
		}
		// Without a call id or device helper there is nothing to answer, so the screen closes
		// before any layout is set.
		if (TextUtils.isEmpty(mCurrentCallId) || !checkeDeviceHelper()) {
			LogUtil.e(TAG, "incoming call without call id or device");
			finish();
			return;
		}
		LogUtil.d(TAG, "incoming call " + mCurrentCallId + " from " + mVoipAccount + " type " + mCallType);

		// If storage has no mobile for the account, the account itself serves as the number. The
		// name starts as the SIP display name, is replaced by the caller params when
		// TextUtil.isUserSet accepts them, and falls back to the number when still empty.
		mPhoneNumber = UserSipInfoStorage.getInstance().getMobilePhoneBySip(mVoipAccount);
		if (TextUtils.isEmpty(mPhoneNumber)) {
			mPhoneNumber = mVoipAccount;
		}
		mNickName = Global.getDisplayNameBySip(mVoipAccount);
		if (TextUtil.isUserSet(mCallerParams)) {
			mNickName = TextUtil.getUserSetData(mCallerParams);
		}
		if (TextUtils.isEmpty(mNickName)) {
			mNickName = mPhoneNumber;
		}

		if (mCallType == Device.CallType.VIDEO) {
			initVideoLayout();
		} else {
			initVoiceLayout();
		}
	}

	private void initVoiceLayout() {
		setContentView(R.layout.layout_call_interface);
		mCallMute = (ImageView) findViewById(R.id.layout_callin_mute);
		mCallHandFree = (ImageView) findViewById(R.id.layout_callin_handfree);
		mCallStateTips = (TextView) findViewById(R.id.layout_callin_duration);
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		mVtalkName = (TextView) findViewById(R.id.layout_callin_name);
		mVtalkPhoto = (RoundAngleImageView) findViewById(R.id.layout_callin_photo);
		mAnswerBtn = (ImageButton) findViewById(R.id.layout_call_accept);
		mRejectBtn = (ImageButton) findViewById(R.id.layout_call_reject);
		findViewById(R.id.layout_callin_diaerpad).setVisibility(View.GONE);

		// Mute and handsfree stay disabled until the call is answered, when initCallTools enables
		// them.
		mCallMute.setEnabled(false);
		mCallHandFree.setEnabled(false);
		mCallMute.setOnClickListener(this);
		mCallHandFree.setOnClickListener(this);
		mAnswerBtn.setOnClickListener(this);
		mRejectBtn.setOnClickListener(this);
		mAnswerBtn.setVisibility(View.VISIBLE);

		mVtalkName.setText(mNickName);
		((TextView) findViewById(R.id.layout_callin_number)).setText(mPhoneNumber);
		mCallStateTips.setText(R.string.voip_call_incoming);
		CacheManager.inflateHeadByPhone(mVtalkPhoto, mPhoneNumber, R.drawable.default_nor_avatar);
	}

	private void initVideoLayout() {
		setContentView(R.layout.video_in_activity);
		mVideoLayout = (FrameLayout) findViewById(R.id.Video_layout);
		mVideoIcon = (ImageView) findViewById(R.id.video_icon);
		mVideoCallTips = (TextView) findViewById(R.id.video_call_tips);
		mVoIPSmallTalker = (LinearLayout) findViewById(R.id.voip_small_talker);
		mCallStateTips = (TextView) findViewById(R.id.voip_avatar_small_tips);
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		mCameraSwitch = findViewById(R.id.camera_switch);
		mAnswerBtn = findViewById(R.id.video_botton_begin);
		mRejectBtn = findViewById(R.id.video_botton_cancle);
		mVideoStop = (Button) findViewById(R.id.video_stop);
		mLoaclVideoView = (RelativeLayout) findViewById(R.id.localvideo_view);

		mAnswerBtn.setVisibility(View.VISIBLE);
		mAnswerBtn.setOnClickListener(this);
		mRejectBtn.setOnClickListener(this);
		mVideoStop.setOnClickListener(this);
		mCameraSwitch.setOnClickListener(this);

		((TextView) findViewById(R.id.voip_avatar_small_name)).setText(mNickName);
		mCallStateTips.setText(R.string.voip_video_call_incoming);
		mVideoCallTips.setText(R.string.voip_video_call_incoming);
		CacheManager.inflateHeadByPhone((ImageView) findViewById(R.id.voip_avatar_small), mPhoneNumber,
				R.drawable.default_nor_avatar);

		// The remote picture goes to video_view, and a local renderer is added to mLoaclVideoView
		// before any camera is opened.
		getDeviceHelper().setVideoView((SurfaceView) findViewById(R.id.video_view), null);
		mLoaclVideoView.addView(ViERenderer.CreateLocalRenderer(this));
		CameraInfo[] cameraInfos = getDeviceHelper().getCameraInfo();
		if (cameraInfos != null) {
			// The camera whose info index equals 1 becomes the default. If several match, the last
			// wins; if none match, defaultCameraId and the capability index stay 0.
			for (int i = 0; i < cameraInfos.length; i++) {
				if (cameraInfos[i].index == 1) {
					defaultCameraId = i;
					comportCapbilityIndex(cameraInfos[i].caps);
				}
			}
		}
		// Opens the chosen camera so the local preview shows while the call is still ringing.
		DisplayLocalSurfaceView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_call_accept:
		case R.id.video_botton_begin:
			doAcceptCall();
			break;
		case R.id.layout_call_reject:
		case R.id.video_botton_cancle:
		// Reject, cancel and stop share one path; doHandUpReleaseCall uses isConnect to decide
		// whether to close now or wait for the release event.
		case R.id.video_stop:
			doHandUpReleaseCall();
			break;
		case R.id.layout_callin_mute:
			setMuteUI();
			break;
		case R.id.layout_callin_handfree:
			sethandfreeUI();
			break;
		case R.id.camera_switch:
			CameraInfo[] infos = getDeviceHelper().getCameraInfo();
			if (infos != null && infos.length > 1) {
				// Cycles through the cameras: with two cameras, 0 becomes 1 and 1 becomes 0. The
				// capability index is recomputed for the new camera before it is selected.
				cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % infos.length;
				comportCapbilityIndex(infos[cameraCurrentlyLocked].caps);
				getDeviceHelper().selectCamera(cameraCurrentlyLocked, mCameraCapbilityIndex, 15,
						Device.Rotate.Rotate_Auto, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 接听
	 */
	private void doAcceptCall() {
		if (checkeDeviceHelper() && mCurrentCallId != null) {
			// The answer button is disabled first so a second tap cannot send another accept.
			mAnswerBtn.setEnabled(false);
			getDeviceHelper().acceptCall(mCurrentCallId);
			mCallStateTips.setText(R.string.voip_call_connect);
		}
	}

	@Override
	protected void doHandUpReleaseCall() {
		// The base resets mute and speaker before the call is released.
		super.doHandUpReleaseCall();
		LogUtil.d(TAG, "hand up, call id " + mCurrentCallId);
		if (checkeDeviceHelper() && mCurrentCallId != null) {
			getDeviceHelper().releaseCall(mCurrentCallId);
		}
		mAnswerBtn.setEnabled(false);
		mRejectBtn.setEnabled(false);
		// An unanswered call is recorded here as missed and the screen closes at once. A connected
		// call is logged and closed by onCallReleased instead.
		if (!isConnect) {
			// 拒接
			insertCallLog();
			finish();
		}
	}

	@Override
	protected void onCallAnswered(String callid) {
		super.onCallAnswered(callid);
		// Events without an id or for another call are ignored.
		if (callid == null || !callid.equals(mCurrentCallId)) {
			return;
		}
		isConnect = true;
		mAnswerBtn.setVisibility(View.GONE);
		mCallStateTips.setText("");
		// The chronometer starts from now, so its text later gives the duration stored by
		// insertCallLog.
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.setVisibility(View.VISIBLE);
		mChronometer.start();
		if (mCallType == Device.CallType.VIDEO) {
			mVideoLayout.setVisibility(View.VISIBLE);
			mVideoIcon.setVisibility(View.GONE);
			mVoIPSmallTalker.setVisibility(View.GONE);
			mCameraSwitch.setVisibility(View.VISIBLE);
			mRejectBtn.setVisibility(View.GONE);
			mVideoStop.setVisibility(View.VISIBLE);
			mVideoCallTips.setText(getString(R.string.str_video_bottom_time, mNickName));
			// Video calls switch the speaker on, and onCallReleased switches it off again.
			getDeviceHelper().enableLoudsSpeaker(true);
		} else {
			initCallTools();
		}
	}

	@Override
	protected void onCallReleased(String callid) {
		super.onCallReleased(callid);
		if (callid == null || !callid.equals(mCurrentCallId)) {
			return;
		}
		// Logging must happen before isConnect is cleared below, since it picks type and duration
		// from it. It also reads the chronometer text, which is stopped right after.
		insertCallLog();
		mChronometer.stop();
		mAnswerBtn.setEnabled(false);
		mRejectBtn.setEnabled(false);
		if (mVideoStop != null) {
			mVideoStop.setEnabled(false);
		}
		if (mCallMute != null) {
			mCallMute.setEnabled(false);
			mCallHandFree.setEnabled(false);
		}
		mCallStateTips.setVisibility(View.VISIBLE);
		// isConnect still tells whether the call was answered, choosing finished or missed text.
		mCallStateTips.setText(isConnect ? R.string.voip_calling_finish : R.string.voip_call_missed);
		if (mVoIPSmallTalker != null) {
			mVoIPSmallTalker.setVisibility(View.VISIBLE);
		}
		if (mCallType == Device.CallType.VIDEO && checkeDeviceHelper()) {
			getDeviceHelper().enableLoudsSpeaker(false);
		}
		isConnect = false;
		// The end state stays visible for 3000 ms, then the posted runnable finishes the screen.
		getCallHandler().postDelayed(finish, 3 * 1000);
	}

	@Override
	protected void handleNotifyMessage(Message msg) {
		super.handleNotifyMessage(msg);
		// 系统来电
		if (msg.what == 8212) {
			// Hanging up here releases the call and, when it was never answered, logs it and
			// closes the screen.
			doHandUpReleaseCall();
		}
	}

	/**
	 * 通话记录：接通为呼入，否则为未接
	 */
	private void insertCallLog() {
		if (isLogged) {
			return;
		}
		isLogged = true;
		VoipCalls item = new VoipCalls();
		// Answered calls store the chronometer text, such as "01:23", and unanswered ones store
		// "00:00". Call type is 1 when answered and 3 otherwise; voip type is 2 for video and 1
		// for voice.
		item.setDuration(isConnect ? mChronometer.getText().toString() : "00:00");
		item.setPhoneNum(mPhoneNumber);
		item.setCallDate(System.currentTimeMillis() + "");
		item.setCallType(isConnect ? 1 : 3);
		item.setVoip_type(mCallType == Device.CallType.VIDEO ? 2 : 1);
		item.setSipaccount(mVoipAccount);
		item.setCallParams(mCallerParams);
		SQLiteManager.getInstance().saveVoipCall(item);
		// The broadcast announces the new record to the rest of the app.
		CCPAppManager.sendBroadcast(this, "com.brinofen.rentarix.intent.CASIntent.ACTION_CALL_LOG_INIT");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the screen is left only through the call buttons or the end of the
		// call.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Covers the screen closing while its call is unlogged and still the device's current
		// call; the call is released and logged here.
		if (!isLogged && mCurrentCallId != null && checkeDeviceHelper()
				&& mCurrentCallId.equals(getDeviceHelper().getCurrentCall())) {
			// 界面退出时结束通话
			getDeviceHelper().releaseCall(mCurrentCallId);
			insertCallLog();
		}
		super.onDestroy();
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
