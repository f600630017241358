/*
 * Outgoing voice consult call screen. onCreate checks the extras, fills the views and builds
 * ConsultCallBilling with the callee's number and price. It then places the call through the
 * device helper. SDK callbacks filtered by mCurrentCallId move the status text from connecting to
 * waiting to answered. Answering starts the chronometer and billing. Release or failure goes
 * through finishCalling, which stops billing, logs the call and closes after three seconds.
 */
package com.brinofen.rentarix.consult.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.list.VoipCalls;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.voipcall.AudioVideoCallActivity;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 医患咨询呼出（SCCallManager.doCall）：
 * extras key_url 头像, phoneNumber, sip_account, sip_name, dial_mode=voip_talk, doctor_unit_price 每分钟价格
 */
public class ConsultCallOut extends AudioVideoCallActivity implements View.OnClickListener {

	private static final String TAG = LogUtil.getLogUtilsTag(ConsultCallOut.class);

	private String mPhoneNumber;
	private String mVoipAccount;
	private String mUnitPrice;
	private String mCurrentCallId;

	private TextView mCallStateTips;
	private Chronometer mChronometer;
	private ImageView mVHangUp;
	private ConsultCallBilling mBilling;

	final Runnable finish = new Runnable() {
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before validation, so the early finish paths also have a content view.
		setContentView(R.layout.layout_call_interface);
		isIncomingCall = false;
		mCallType = Device.CallType.VOICE;

		Bundle b = getIntent().getExtras();
		if (b == null || !"voip_talk".equals(b.getString("dial_mode"))
				|| TextUtils.isEmpty(b.getString("sip_account"))) {
			// 再次打开（FloatView）或参数不全
			finish();
			return;
		}
		mPhoneNumber = b.getString("phoneNumber");
		mVoipAccount = b.getString("sip_account");
		mNickName = b.getString("sip_name");
		mUnitPrice = b.getString("doctor_unit_price");
		// With no sip_name, the phone number is shown as the name.
		if (TextUtils.isEmpty(mNickName)) {
			mNickName = mPhoneNumber;
		}
		initResourceRefs(b.getString("key_url"));
		mBilling = new ConsultCallBilling(new Runnable() {
			public void run() {
				doHandUpReleaseCall();
			}
		}, mPhoneNumber, mUnitPrice);
		initCall();
	}

	private void initResourceRefs(String photoUrl) {
		mCallMute = (ImageView) findViewById(R.id.layout_callin_mute);
		mCallHandFree = (ImageView) findViewById(R.id.layout_callin_handfree);
		mVHangUp = (ImageView) findViewById(R.id.layout_call_reject);
		mCallStateTips = (TextView) findViewById(R.id.layout_callin_duration);
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		mVtalkName = (TextView) findViewById(R.id.layout_callin_name);
		mVtalkPhoto = (RoundAngleImageView) findViewById(R.id.layout_callin_photo);
		findViewById(R.id.layout_callin_diaerpad).setVisibility(View.GONE);

		mCallMute.setEnabled(false);
		mCallHandFree.setEnabled(false);
		mCallMute.setOnClickListener(this);
		mCallHandFree.setOnClickListener(this);
		mVHangUp.setOnClickListener(this);

		mVtalkName.setText(mNickName);
		TextView number = (TextView) findViewById(R.id.layout_callin_number);
		if (!TextUtils.isEmpty(mUnitPrice)) {
			number.setText(getString(R.string.consult_unit_price, mUnitPrice));
		} else {
			number.setText(mPhoneNumber);
		}
		CacheManager.inflateHead(photoUrl, mVtalkPhoto, R.drawable.consult_doctor);
	}

	private void initCall() {
		// The call is not placed when there is no device helper or another call is already in
		// progress.
		if (!checkeDeviceHelper() || !TextUtils.isEmpty(getDeviceHelper().getCurrentCall())) {
			LogUtil.e(TAG, "no device or already in a call");
			finish();
			return;
		}
		try {
			mCurrentCallId = getDeviceHelper().makeCall(Device.CallType.VOICE, mVoipAccount);
			LogUtil.d(TAG, "consult call " + mVoipAccount + " call id " + mCurrentCallId);
			// An empty call id means no call was started, so the screen closes.
			if (TextUtils.isEmpty(mCurrentCallId)) {
				finish();
				return;
			}
			mCallStateTips.setText(R.string.voip_call_connecting_server);
		} catch (Exception e) {
			LogUtil.e(TAG, "make call failed " + e);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_callin_handfree:
			sethandfreeUI();
			break;
		case R.id.layout_callin_mute:
			setMuteUI();
			break;
		case R.id.layout_call_reject:
			doHandUpReleaseCall();
			break;
		default:
			break;
		}
	}

	@Override
	protected void doHandUpReleaseCall() {
		super.doHandUpReleaseCall();
		if (mCurrentCallId != null && checkeDeviceHelper()) {
			getDeviceHelper().releaseCall(mCurrentCallId);
		}
		// One second after the release, the screen finishes unless isConnect is still set.
		// finishCalling clears it, so once the release callback has run this also finishes.
		getCallHandler().postDelayed(new Runnable() {
			public void run() {
				if (!isConnect) {
					finish();
				}
			}
		}, 1000);
	}

	@Override
	protected void onCallAlerting(String callid) {
		super.onCallAlerting(callid);
		if (callid != null && callid.equals(mCurrentCallId)) {
			mCallStateTips.setText(R.string.voip_calling_wait);
		}
	}

	@Override
	protected void onCallProceeding(String callid) {
		super.onCallProceeding(callid);
		if (callid != null && callid.equals(mCurrentCallId)) {
			mCallStateTips.setText(R.string.voip_call_connect);
		}
	}

	@Override
	protected void onCallAnswered(String callid) {
		super.onCallAnswered(callid);
		if (callid != null && callid.equals(mCurrentCallId)) {
			isConnect = true;
			initCallTools();
			mChronometer.setBase(SystemClock.elapsedRealtime());
			mChronometer.setVisibility(View.VISIBLE);
			mChronometer.start();
			mCallStateTips.setText("");
			// No-op unless the callee has a positive unit price and the user is a patient.
			mBilling.start();
		}
	}

	@Override
	protected void onCallReleased(String callid) {
		super.onCallReleased(callid);
		if (callid != null && callid.equals(mCurrentCallId)) {
			finishCalling(R.string.voip_calling_finish);
		}
	}

	@Override
	protected void onMakeCallFailed(String callid, DeviceListener.Reason reason) {
		super.onMakeCallFailed(callid, reason);
		if (callid != null && callid.equals(mCurrentCallId)) {
			int tip = R.string.voip_call_fail;
			// Declined or busy shows the refusal text, missed or timed out shows the timeout text,
			// and any other reason shows the generic failure.
			if (DeviceListener.Reason.DECLINED == reason || DeviceListener.Reason.BUSY == reason) {
				tip = R.string.voip_calling_refuse;
			} else if (DeviceListener.Reason.CALLMISSED == reason || DeviceListener.Reason.TIME_OUT == reason) {
				tip = R.string.voip_calling_timeout;
			}
			finishCalling(tip);
		}
	}

	@Override
	protected void handleNotifyMessage(android.os.Message msg) {
		super.handleNotifyMessage(msg);
		// 系统来电
		if (msg.what == 8212) {
			doHandUpReleaseCall();
		}
	}

	/**
	 * Shared end path for released and failed calls; billing stops first so no further charge goes
	 * out.
	 */
	private void finishCalling(int tip) {
		mBilling.stop();
		insertCallLog();
		isConnect = false;
		mChronometer.stop();
		mCallStateTips.setVisibility(View.VISIBLE);
		mCallStateTips.setText(tip);
		mCallHandFree.setEnabled(false);
		mCallMute.setEnabled(false);
		// Made unclickable so hang-up cannot be pressed after the call ended.
		mVHangUp.setClickable(false);
		getCallHandler().postDelayed(finish, 3 * 1000);
	}

	private void insertCallLog() {
		VoipCalls item = new VoipCalls();
		// The duration is the chronometer text. Type 2 is written for every outgoing row, against
		// 1 and 3 in ConsultCallIn.
		item.setDuration(mChronometer.getText().toString());
		item.setPhoneNum(mPhoneNumber);
		item.setCallDate(System.currentTimeMillis() + "");
		item.setCallType(2);
		item.setVoip_type(1);
		item.setSipaccount(mVoipAccount);
		SQLiteManager.getInstance().saveVoipCall(item);
		CCPAppManager.sendBroadcast(this, "com.brinofen.rentarix.intent.CASIntent.ACTION_CALL_LOG_INIT");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed so the call screen cannot be left by the back key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mBilling != null) {
			mBilling.stop();
		}
		if (checkeDeviceHelper()) {
			// The call is released only if it is still the device's current call.
			if (mCurrentCallId != null && mCurrentCallId.equals(getDeviceHelper().getCurrentCall())) {
				getDeviceHelper().releaseCall(mCurrentCallId);
			}
			// 还原当前用户名称
			getDeviceHelper().setSelfName(" ");
		}
		super.onDestroy();
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
