/*
 * Runs the screen for an outgoing voice call. It reads the dial mode, number and SIP account from
 * the launching intent, shows the callee's name and photo, and then dials through the device
 * helper in one of three modes. Progress arrives through the base-class callbacks, and each one
 * acts only when its call id equals mCurrentCallId. Release and failure both go to finishCalling,
 * which logs the call, saves the chronometer text in the "time" preferences under "timeStr" and
 * schedules the close. A missing photo is looked up on a worker thread, and the image comes back
 * to mHandler as message 1. onCreate must look up the views before initialize and initCall,
 * because both of those write to them.
 */
package com.brinofen.rentarix.ui.voipcall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.ShowPhone;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.cb.IImageDown;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.consult.util.ConsultImageUtil;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.model.list.VoipCalls;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.im.utils.VoIPChattingHelper;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ImageUtil;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * Implements HttpResponse so that the activity itself receives the callee-photo lookup result in
 * onSuccess and onError.
 */
public class CallOutActivity extends AudioVideoCallActivity implements View.OnClickListener, HttpResponse {

	/**
	 * LOG TAG
	 */
	private static final String TAG = "CallOutActivity";

	/**
	 * Call Mode
	 */
	private String mType = "";

	/**
	 * Call Number
	 */
	private String mPhoneNumber;
	/**
	 * Call Voip Account
	 */
	private String mVoipAccount;

	private TextView mVtalkNumber;

	private TextView mCallStateTips;
	private Chronometer mChronometer;
	private LinearLayout mCallAudio;

	/**
	 * Stays disabled until onCallAnswered enables it, so the keypad and DTMF tones cannot be used
	 * while the call is still connecting.
	 */
	private ImageView mDiaerpadBtn;

	private ImageView mVHangUp;

	/**
	 * Shown only when the failure reason is NOTNETWORK or NOTFOUND; it holds ibtnTransferCall,
	 * which hands mPhoneNumber to the system dialer.
	 */
	private View mLayoutTCall;
	private ImageButton mIbCall;

	/**
	 * Current call id
	 */
	private String mCurrentCallId;
	/**
	 * Visible only while the keypad layer replaces the audio controls.
	 */
	private ImageButton mBtnHide;

	/**
	 * Keypad presses are fed into this field as key events, and its last character is the digit
	 * sent as DTMF.
	 */
	private EditText mDmfInput;
	private boolean isDialerShow = false;
	/**
	 * Set once the outgoing call is answered; onDestroy then opens CallOutTimeActivity.
	 */
	private boolean isAnswer = false;
	private View mLayerKeyboard;
	boolean isCallPause = false;
	private Button mPause;

	/**
	 * Chronometer text captured when the call ends and persisted for other screens to read.
	 */
	private String timeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isIncomingCall and mCallType are base-class fields, set here before any call event can
		// reach the handlers.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_call_interface);
		isIncomingCall = false;
		mCallType = Device.CallType.VOICE;
		initResourceRefs();

		initialize();
		initCall();
	}

	/**
	 * mCallMute, mCallHandFree, mVtalkName and mVtalkPhoto are inherited fields, filled here so
	 * the base class can drive them too.
	 */
	private void initResourceRefs() {
		mCallAudio = (LinearLayout) findViewById(R.id.layout_call_audio);

		mCallMute = (ImageView) findViewById(R.id.layout_callin_mute);
		mCallHandFree = (ImageView) findViewById(R.id.layout_callin_handfree);
		mVHangUp = (ImageButton) findViewById(R.id.layout_call_reject);
		mCallStateTips = (TextView) findViewById(R.id.layout_callin_duration);
		mLayerKeyboard = (View) findViewById(R.id.layout_keybard);
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		mVtalkNumber = (TextView) findViewById(R.id.layout_callin_number);

		mLayoutTCall = findViewById(R.id.layoutTCall);
		mIbCall = (ImageButton) findViewById(R.id.ibtnTransferCall);
		mIbCall.setOnClickListener(this);

		mDiaerpadBtn = (ImageView) findViewById(R.id.layout_callin_diaerpad);
		mDiaerpadBtn.setEnabled(false);

		mVtalkName = (TextView) findViewById(R.id.layout_callin_name);
		mVtalkPhoto = (RoundAngleImageView) findViewById(R.id.layout_callin_photo);
		mDiaerpadBtn.setOnClickListener(this);
		mCallMute.setOnClickListener(this);
		mCallHandFree.setOnClickListener(this);
		mVHangUp.setOnClickListener(this);

		mDmfInput = (EditText) findViewById(R.id.dial_input_numer_TXT);
		// TYPE_NULL keeps the soft keyboard from opening; digits only enter through the on-screen
		// keypad.
		mDmfInput.setInputType(InputType.TYPE_NULL);

		mBtnHide = (ImageButton) findViewById(R.id.btn_hide);
		mBtnHide.setOnClickListener(this);

		initKeyboard();
	}

	private void initialize() {
		Intent intent = getIntent();
		// Without a "phoneNumber" extra nothing is read, mType stays empty, and initCall then
		// matches no mode and finishes.
		if (intent != null && intent.hasExtra("phoneNumber")) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				finish();
				return;
			}
			mType = bundle.getString("dial_mode");
			mPhoneNumber = bundle.getString("phoneNumber");
			mVoipAccount = bundle.getString("sip_account");
			mVoIPFrom = bundle.getString("voip_chatting");

			// VoIP mode is meaningless without a SIP account, so the screen closes before any
			// lookup or dialing.
			if ("voip_talk".equals(mType)) {
				if (TextUtils.isEmpty(mVoipAccount)) {
					finish();
					return;
				}
			}
			LogUtil.d(getLogUtilsTag(), "Voip call number is : " + mPhoneNumber + " sip account : " + mVoipAccount);
			// When only the account was passed, the number is recovered from stored SIP info, so
			// later photo and log lookups have a key.
			if (mPhoneNumber == null) {
				mPhoneNumber = UserSipInfoStorage.getInstance().getMobilePhoneBySip(mVoipAccount);
			}

			if (mPhoneNumber != null) {
				// Name precedence: the contact name for the SIP account, then the account itself,
				// then the number. For example, with no name and a null account the number is
				// shown. A non-empty ShowPhone.PARAMS overrides all of them.
				String displayname = Global.getDisplayNameBySip(mVoipAccount);
				if (TextUtils.isEmpty(displayname)) {
					displayname = mVoipAccount;
				}
				if (TextUtils.isEmpty(displayname)) {
					displayname = mPhoneNumber;
				}
				if (!TextUtils.isEmpty(ShowPhone.PARAMS)) {
					displayname = TextUtil.getUserSetData(ShowPhone.PARAMS);
				}
				mVtalkName.setText(displayname);
				mVtalkName.setVisibility(View.VISIBLE);
				// Photo precedence: the stored contact-state photo, then the cached contact's
				// photo rule, and otherwise the network lookup.
				Bitmap bmp = UserSipInfoStorage.getInstance().loadContactStatePhoto(mPhoneNumber);
				if (bmp != null) {
					Bitmap bitmap = null;
					bitmap = ImageUtil.bitmapSwitchRound(bmp, 4);
					mVtalkPhoto.setImageDrawable(new BitmapDrawable(bitmap));
				} else {

					SimpleContact contact = Global.getCacheContact(mPhoneNumber);
					if (contact != null) {
						try {
							Bitmap bmptemp = ImageUtil.voipPhotoDisplayRule(contact.getPhotoId(), mPhoneNumber);
							if (bmptemp != null) {
								bmp = bmptemp;
								Bitmap bitmap = ImageUtil.bitmapSwitchRound(bmp, 4);
								mVtalkPhoto.setImageDrawable(new BitmapDrawable(bitmap));
							} else {
								requestPhotoUrl();
							}
						} catch (Exception e) {
							// If the photo rule throws, the default photo stays and no network
							// lookup is made.
							e.printStackTrace();
						}
					} else {
						requestPhotoUrl();
					}

				}
			}
		}
	}

	/**
	 * Runs the HTTPS lookup off the UI thread; the result comes back through this activity's
	 * onSuccess or onError.
	 */
	private void requestPhotoUrl() {
		new Thread() {
			public void run() {
		HttpsConnect.getInstance().queryUserByVoip(mVoipAccount, mPhoneNumber, CallOutActivity.this);
			};
		}.start();
	}

	/**
	 * All twelve keypad buttons share onClick, which maps each id to a key code.
	 */
	private void initKeyboard() {
		this.findViewById(R.id.ib_1).setOnClickListener(this);
		this.findViewById(R.id.ib_2).setOnClickListener(this);
		this.findViewById(R.id.ib_3).setOnClickListener(this);
		this.findViewById(R.id.ib_4).setOnClickListener(this);
		this.findViewById(R.id.ib_5).setOnClickListener(this);
		this.findViewById(R.id.ib_6).setOnClickListener(this);
		this.findViewById(R.id.ib_7).setOnClickListener(this);
		this.findViewById(R.id.ib_8).setOnClickListener(this);
		this.findViewById(R.id.ib_9).setOnClickListener(this);
		this.findViewById(R.id.ib_0).setOnClickListener(this);
		this.findViewById(R.id.ib_star).setOnClickListener(this);
		this.findViewById(R.id.ib_well).setOnClickListener(this);
	}

	private void initCall() {
		if (!checkeDeviceHelper()) {
			LogUtil.e(TAG, "checkeDeviceHelper device is null");
			finish();
			return;
		}
		// A non-empty current call in the helper means another call is active, so this screen
		// closes instead of placing a second call.
		if (!TextUtils.isEmpty(getDeviceHelper().getCurrentCall())) {
			LogUtil.e(TAG, "getDeviceHelper().getCurrentCall() is null");
			finish();
		} else {
			try {
				boolean isFailed = true;
				// If "dial_mode" was missing, mType is null, and this throws into the catch below,
				// which finishes the activity.
				if (mType.equals("voip_talk")) {
					// An empty account leaves mCurrentCallId null, and the id check after the
					// branches then finishes the activity.
					if (!TextUtils.isEmpty(mVoipAccount)) {
						TextUtil.autoConfigForPass(false, "");
						mCurrentCallId = getDeviceHelper().makeCall(Device.CallType.VOICE, mVoipAccount);
						Log4Util.d(getLogUtilsTag(), "VoIP calll, mVoipAccount " + mVoipAccount + " currentCallId "
								+ mCurrentCallId);
					}
					isFailed = false;
				} else if (mType.equals("direct_talk")) {

					// Only numbers starting with 0 or 1 are accepted; for example, "8612..." shows
					// the format toast and closes. A null number throws into the catch and closes
					// too.
					if (!mPhoneNumber.startsWith("0") && !mPhoneNumber.startsWith("1")) {
						ToastUtil.showMessage(getString(R.string.network_dial_number_format));
						finish();
						return;
					}
					mCurrentCallId = getDeviceHelper().makeCall(Device.CallType.VOICE, VoiceUtil.getStandardMDN(mPhoneNumber));
					Log4Util.d(getLogUtilsTag(), "Direct dial, mPhoneNumber " + mPhoneNumber + " currentCallId "
							+ mCurrentCallId);
					isFailed = false;
				} else if (mType.equals("back_talk")) {
					if (!mPhoneNumber.startsWith("0") && !mPhoneNumber.startsWith("1")) {
						ToastUtil.showMessage(getString(R.string.network_dial_number_format));
						finish();
						return;
					}
					getDeviceHelper().makeCallback(Global.clientInfo().getUserid(), mPhoneNumber, mPhoneNumber,
					        Global.clientInfo().getUserid());
					// The in-call audio controls are hidden because a callback has no media
					// session on this screen.
					mCallAudio.setVisibility(View.GONE);
					Log4Util.d(getLogUtilsTag(), " call back, mPhoneNumber " + mPhoneNumber);
					// a callback has no call id; its progress arrives through onCallback
					return;
				}

				// isFailed stays true only when mType matched none of the three modes.
				if (isFailed) {
					finish();
					return;
				}
				mCallStateTips.setText(R.string.voip_call_connecting_server);
				// An empty or null id means the helper did not start the call, so no state
				// callback will ever arrive for it.
				if (mCurrentCallId == null || mCurrentCallId.length() < 1) {
					Log4Util.d(getLogUtilsTag(), "[CallOutActivity] Sorry, " + getString(R.string.no_support_voip)
							+ " , Call failed. ");
					finish();
				}
			} catch (Exception e) {
				finish();
				Log4Util.d(getLogUtilsTag(),
				        "[CallOutActivity] Sorry, call failure leads to an unknown exception, please try again. ");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_callin_handfree:
			sethandfreeUI();
			break;

		case R.id.layout_callin_diaerpad:
			setDialerpadUI();
			break;

		case R.id.layout_callin_mute:
			setMuteUI();
			break;

		case R.id.ib_1:
			keyPressed(KeyEvent.KEYCODE_1);
			break;
		case R.id.ib_2:
			keyPressed(KeyEvent.KEYCODE_2);
			break;
		case R.id.ib_3:
			keyPressed(KeyEvent.KEYCODE_3);
			break;
		case R.id.ib_4:
			keyPressed(KeyEvent.KEYCODE_4);
			break;
		case R.id.ib_5:
			keyPressed(KeyEvent.KEYCODE_5);
			break;
		case R.id.ib_6:
			keyPressed(KeyEvent.KEYCODE_6);
			break;
		case R.id.ib_7:
			keyPressed(KeyEvent.KEYCODE_7);
			break;
		case R.id.ib_8:
			keyPressed(KeyEvent.KEYCODE_8);
			break;
		case R.id.ib_9:
			keyPressed(KeyEvent.KEYCODE_9);
			break;
		// The "well" key sends the pound tone.
		case R.id.ib_well:
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;
		case R.id.ib_0:
			keyPressed(KeyEvent.KEYCODE_0);
			break;
		case R.id.ib_star:
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;
		case R.id.layout_call_reject:
			doHandUpReleaseCall();
			break;
		case R.id.ibtnTransferCall:
			// Falls back to a regular phone call of the same number through the system's
			// ACTION_CALL handler.
			Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNumber));
			this.startActivity(intentCall);
			break;
		case R.id.btn_hide:
			mLayerKeyboard.setVisibility(View.GONE);
			mCallAudio.setVisibility(View.VISIBLE);
			mBtnHide.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the reject button and notify message 8212. It releases the call if an id exists;
	 * the delayed check then closes an unconnected screen after one second, while a connected call
	 * closes through onCallReleased and finishCalling.
	 */
	@Override
	protected void doHandUpReleaseCall() {

		super.doHandUpReleaseCall();
		Log4Util.d(getLogUtilsTag(), "[CallOutActivity] Voip talk hand up, CurrentCallId " + mCurrentCallId);
		try {
			if (mCurrentCallId != null && checkeDeviceHelper()) {
				getDeviceHelper().releaseCall(mCurrentCallId);
			}
			getHandler().postDelayed(new Runnable() {

				public void run() {
					if (!isConnect) {
						finish();
					}
				}
			}, 1000);
			mBtnHide.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a call log entry, or a chatting message for calls started from a chat room.
	 */
	private void insertCallLog() {
		// Calls started from a chat room are recorded as a chat message carrying the chronometer
		// text and connect state; all other calls go to the call-log table.
		if (!TextUtils.isEmpty(mVoIPFrom) && mVoIPFrom.endsWith("@chatroom")) {
			String msgid = VoIPChattingHelper.insertVoIPChattingMessage(mPhoneNumber, mVoipAccount, mCallType,
			        isConnect, false, mChronometer.getText().toString());
			Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTETN_CHATTING_CALL");
			intent.putExtra("com.ccp.phone.msgid", msgid);
			sendBroadcast(intent);

		} else {
			VoipCalls item = new VoipCalls();
			item.setDuration(mChronometer.getText().toString());
			item.setPhoneNum(mPhoneNumber);
			// The call date is stored as epoch milliseconds in string form.
			item.setCallDate(System.currentTimeMillis() + "");
			item.setCallType(2);
			item.setVoip_type(1);
			item.setSipaccount(mVoipAccount);
			item.setCallParams(ShowPhone.PARAMS);
			SQLiteManager.getInstance().saveVoipCall(item);
			// Tells the call-log screens to reload after the new row is saved.
			CCPAppManager.sendBroadcast(this, "com.brinofen.rentarix.intent.CASIntent.ACTION_CALL_LOG_INIT");
		}
	}

	/**
	 * Toggles between the audio controls and the keypad, keeping isDialerShow in step with which
	 * one is visible.
	 */
	void setDialerpadUI() {
		if (isDialerShow) {
			isDialerShow = false;
			mCallAudio.setVisibility(View.VISIBLE);
			mLayerKeyboard.setVisibility(View.GONE);
		} else {
			isDialerShow = true;
			mCallAudio.setVisibility(View.GONE);
			mLayerKeyboard.setVisibility(View.VISIBLE);
			mBtnHide.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
        // Only an answered call leads on to CallOutTimeActivity, which can read the saved timeStr.
        if (isAnswer) {
			Intent intent = new Intent(this, CallOutTimeActivity.class);
			startActivity(intent);
		}
		if (checkeDeviceHelper()) {
			// 退出时设置为非静音状态
			if (isMute) {
				getDeviceHelper().setMute(!isMute);
			}
			if (isHandsfree) {
				// isHandsfree is true here, so this passes false and turns the loudspeaker off.
				getDeviceHelper().enableLoudsSpeaker(!isHandsfree);
			}
		}

		if (mVHangUp != null) {
			mVHangUp = null;
		}

		if (mCallAudio != null) {
			mCallAudio = null;
		}

		if (mCallStateTips != null) {
			mCallStateTips = null;
		}

		if (mVtalkNumber != null) {
			mVtalkNumber = null;
		}

		if (mCallMute != null) {
			mCallMute = null;
		}

		if (mCallHandFree != null) {
			mCallHandFree = null;
		}

		if (mDiaerpadBtn != null) {
			mDiaerpadBtn = null;
		}
		mPhoneNumber = null;
		mVoipAccount = null;
		mCurrentCallId = null;
		// Clearing the call handler drops the base class's link to this screen.
		if (getCallHandler() != null) {
			setCallHandler(null);
		}
		// 还原当前用户名称
		if (getDeviceHelper() != null) {
			getDeviceHelper().setSelfName(" ");
		}
		// ShowPhone.PARAMS is static, so it is cleared to keep the next call from inheriting this
		// call's display-name override.
		ShowPhone.PARAMS = null;

		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so the call can only be left through hang-up or the call's own end.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCallAlerting(String callid) {
		super.onCallAlerting(callid);
		Log4Util.d(getLogUtilsTag(), "[CallOutActivity] voip alerting!!");
		// Events for other call ids are ignored, so only the call this screen placed changes the
		// status text.
		if (callid != null && callid.equals(mCurrentCallId)) {
			mCallStateTips.setText(getString(R.string.voip_calling_wait));
		}
	}

	@Override
	protected void onCallProceeding(String callid) {
		super.onCallProceeding(callid);
		Log4Util.d(getLogUtilsTag(), "[CallOutActivity] voip on call proceeding!!");
		if (callid != null && callid.equals(mCurrentCallId)) {
			mCallStateTips.setText(getString(R.string.voip_call_connect));
		}
	}

	@Override
	protected void onCallAnswered(String callid) {
		super.onCallAnswered(callid);
		Log4Util.d(getLogUtilsTag(), "[CallOutActivity] voip on call answered!!");
		// This runs before the id check, so any answered call enables the keypad.
		mDiaerpadBtn.setEnabled(true);
		if (callid != null && callid.equals(mCurrentCallId)) {
			isConnect = true;
			isAnswer = true;
			mCallMute.setEnabled(true);
			initCallTools();
			// Setting the base to now makes the chronometer count from zero at the moment of
			// answer.
			mChronometer.setBase(SystemClock.elapsedRealtime());
			mChronometer.setVisibility(View.VISIBLE);
			mChronometer.start();
			mCallStateTips.setText("");
		}
	}

	@Override
	protected void onCallReleased(String callid) {
		super.onCallReleased(callid);
		Log4Util.d(getLogUtilsTag(), "[CallOutActivity] voip on call released!!");
		// A release moves to the close path without a reason: immediately if never connected,
		// after three seconds if connected.
		if (callid != null && callid.equals(mCurrentCallId)) {
			finishCalling();
		}
	}

	@Override
	protected void onMakeCallFailed(String callid, DeviceListener.Reason reason) {
		super.onMakeCallFailed(callid, reason);
		Log4Util.d(getLogUtilsTag(), "[CallOutActivity] voip on call makecall failed!!");
		if (callid != null && callid.equals(mCurrentCallId)) {
			finishCalling(reason);
		}
	}

	/**
	 * Callback events carry no call id, so none is checked. This is the only progress path for
	 * "back_talk" mode.
	 */
	@Override
	protected void onCallback(int statusCode, String from, String to) {
		super.onCallback(statusCode, from, to);
		Log4Util.d(getLogUtilsTag(), "[CallOutActivity] voip on callback status : " + statusCode);
		// Code 170010 only updates the tip and keeps the screen open. Every other code schedules
		// the close after five seconds and disables hang-up, so the user cannot end the call a
		// second time.
		if (statusCode == 170010) {
			mCallStateTips.setText(getString(R.string.voip_call_back_connect));
		} else {
			getCallHandler().postDelayed(finish, 5000);
			if (statusCode == 0) {
				mCallStateTips.setText(getString(R.string.voip_call_back_success));
			} else if (statusCode == 121002) {
				mCallStateTips.setText(getString(R.string.voip_call_fail_no_cash));
			} else {
				mCallStateTips.setText(getString(R.string.voip_call_fail));
			}
			mVHangUp.setClickable(false);
		}
	}

	/**
	 * A single shared instance, so that removeCallbacks(finish) can cancel a close that was
	 * already scheduled.
	 */
	final Runnable finish = new Runnable() {

		public void run() {
			finish();
		}

	};

	@Override
	protected void handleNotifyMessage(Message msg) {
		super.handleNotifyMessage(msg);
		switch (msg.what) {
		// hang-up notification
		case 8212:
			doHandUpReleaseCall();
			break;
		default:
			break;
		}
	}

	/**
	 * Failure path. It always logs the call, stops the chronometer, stores its text and schedules
	 * the close in three seconds, then picks the message from the reason.
	 */
	private void finishCalling(DeviceListener.Reason reason) {
		try {
			insertCallLog();
			isConnect = false;
			mChronometer.stop();
			mChronometer.setVisibility(View.GONE);
			mCallStateTips.setVisibility(View.VISIBLE);

					timeStr = mChronometer.getText().toString();
					SharedPreferences sp = getSharedPreferences("time", MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					// commit writes synchronously, so the time is on disk before the activity can
					// close.
					edit.putString("timeStr", timeStr).commit();
			
			mCallHandFree.setClickable(false);
			mCallMute.setClickable(false);
			mDiaerpadBtn.setClickable(false);
			getCallHandler().postDelayed(finish, 3 * 1000);
			if (DeviceListener.Reason.DECLINED == reason || DeviceListener.Reason.BUSY == reason) {
				mCallStateTips.setText(getString(R.string.voip_calling_refuse));
				// Declined or busy cancels the auto-close. The screen stays up with the refusal
				// text until hang-up, which then finishes after one second because isConnect is
				// false.
				getCallHandler().removeCallbacks(finish);
			} else if (DeviceListener.Reason.CALLMISSED == reason || DeviceListener.Reason.TIME_OUT == reason) {
				mCallStateTips.setText(getString(R.string.voip_calling_timeout));
			} else if (DeviceListener.Reason.MAINACCOUNTPAYMENT == reason) {
				mCallStateTips.setText(getString(R.string.voip_call_fail_no_cash));
			} else if (DeviceListener.Reason.UNKNOWN == reason) {
				mCallStateTips.setText(getString(R.string.voip_calling_finish));
			} else if (DeviceListener.Reason.NOTRESPONSE == reason) {
				mCallStateTips.setText(getString(R.string.voip_call_fail));
			} else if (DeviceListener.Reason.VERSIONNOTSUPPORT == reason) {
				mCallStateTips.setText(getString(R.string.str_voip_not_support));
			} else if (DeviceListener.Reason.OTHERVERSIONNOTSUPPORT == reason) {
				mCallStateTips.setText(getString(R.string.str_other_voip_not_support));
			} else {
				ThirdSquareError(reason);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the reasons finishCalling did not match. NOTNETWORK and NOTFOUND both show
	 * NOTFOUND's text and reveal the fallback-call button; any other reason gets the
	 * network-instability message.
	 */
	private void ThirdSquareError(DeviceListener.Reason reason) {
		if (DeviceListener.Reason.AUTHADDRESSFAILED == reason) {
			mCallStateTips.setText(getString(R.string.voip_call_fail_connection_failed_auth));
		} else if (DeviceListener.Reason.MAINACCOUNTPAYMENT == reason) {
			mCallStateTips.setText(getString(R.string.voip_call_fail_no_pay_account));
		} else if (DeviceListener.Reason.MAINACCOUNTINVALID == reason) {
			mCallStateTips.setText(getString(R.string.voip_call_fail_not_find_appid));
		} else if (DeviceListener.Reason.CALLERSAMECALLED == reason) {
			mCallStateTips.setText(getString(R.string.voip_call_fail_not_online_only_call));
		} else if (DeviceListener.Reason.SUBACCOUNTPAYMENT == reason) {
			mCallStateTips.setText(getString(R.string.voip_call_auth_failed));
		} else if (DeviceListener.Reason.NOTNETWORK == reason) {
			mCallStateTips.setText(DeviceListener.Reason.NOTFOUND.getValue());
			mLayoutTCall.setVisibility(View.VISIBLE);
		} else if (DeviceListener.Reason.NOTFOUND == reason) {
			mCallStateTips.setText(DeviceListener.Reason.NOTFOUND.getValue());
			mLayoutTCall.setVisibility(View.VISIBLE);
		} else {
			mCallStateTips.setText(getString(R.string.voip_calling_network_instability));
		}
	}

	/**
	 * Normal release path. A connected call stores its time, shows the finished text and closes
	 * after three seconds; an unconnected one closes at once, with no time saved.
	 */
	private void finishCalling() {
		try {
			insertCallLog();
			if (isConnect) {
				isConnect = false;
				mChronometer.stop();
				mChronometer.setVisibility(View.GONE);
						timeStr = mChronometer.getText().toString();
						SharedPreferences sp = getSharedPreferences("time", MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("timeStr", timeStr).commit();
				mCallStateTips.setVisibility(View.VISIBLE);
				mCallStateTips.setText(R.string.voip_calling_finish);
				getCallHandler().postDelayed(finish, 3 * 1000);
			} else {
				finish();
			}
			// Every control is made unclickable so nothing acts on a released call during the
			// three-second delay.
			mCallHandFree.setClickable(false);
			mCallMute.setClickable(false);
			mVHangUp.setClickable(false);
			mDiaerpadBtn.setClickable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void keyPressed(int keyCode) {
		if (checkeDeviceHelper()) {
			// The synthetic key-down appends the digit to mDmfInput, which is why the last
			// character is read back below.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			mDmfInput.onKeyDown(keyCode, event);
			// send the digit just typed, which is the last one in the input
			String digits = mDmfInput.getText().toString();
			getDeviceHelper().sendDTMF(mCurrentCallId, digits.charAt(digits.length() - 1));
		}
	}

	/**
	 * This screen takes no Document-driven updates; call state comes only through the call
	 * callbacks.
	 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {

	}

	protected String getLogUtilsTag() {
		return super.getLogUtilsTag(CallOutActivity.class);
	}


	    /**
	     * Written in onSuccess and read by the runnable posted to mHandler, which starts the
	     * download.
	     */
	    private String url;
	/**
	 * Created with the activity on the main thread, so handleMessage can touch mVtalkPhoto.
	 * Message 1 carries the downloaded Bitmap in obj.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				BitmapDrawable bitmap = new BitmapDrawable((Bitmap) msg.obj);
				mVtalkPhoto.setImageBitmap((Bitmap) msg.obj);
			}
		};
	};
	/**
	 * Empty content is ignored. A parsed Doctor gives its photo URL, and any other result is cast
	 * to Patient; a failed cast or parse is caught and the default photo stays.
	 */
	@Override
	public void onSuccess(SCRequest response) {
		String content = response.getContent();
		 if(TextUtils.isEmpty(content)){
		    	return;
		    }
		try {
			Object obj = SCParser.getUserByVoip(content);
			
			if(obj instanceof Doctor){
				 url = ((Doctor) obj).getPhoto();
				}else{
					url = ((Patient) obj).getPhoto();
				}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					ConsultImageUtil.downLoad(url, new IImageDown() {

						@Override
						public void onDownload(String url, Bitmap img) {
							if (img != null) {
								// The download callback only hands the image over as message 1,
								// leaving the view update to handleMessage.
								Message msg = mHandler.obtainMessage(1, img);
								mHandler.sendMessage(msg);
							}
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed lookup leaves the default photo in place.
	 */
	@Override
	public void onError(String reason) {
		
	}

}
