/*
 * Incoming voice consult call screen. onCreate reads the call id, caller VoIP account and unit
 * price, and sends video calls to CallInActivity. It resolves the caller's phone and name, and
 * builds a ConsultCallBilling whose hang-up callback releases the call. When the phone is not
 * stored locally, queryDoctor asks the server. Billing starts from whichever ends last, the answer
 * or that lookup. Reject, release and destroy stop billing and write one call-log row.
 */
package com.brinofen.rentarix.consult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.list.VoipCalls;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.voipcall.AudioVideoCallActivity;
import com.brinofen.rentarix.ui.voipcall.CallInActivity;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 医患咨询来电（handler_callrece）：SDK 来电 intent 加 UNIT_PRICE（主叫昵称“名字/单价”中的单价）
 */
public class ConsultCallIn extends AudioVideoCallActivity implements View.OnClickListener {

	private static final String TAG = LogUtil.getLogUtilsTag(ConsultCallIn.class);

	/**
	 * Cleared on video hand-off so onDestroy does not release a call another screen now owns.
	 */
	private String mCurrentCallId;
	private String mVoipAccount;
	private String mPhoneNumber;
	private String mUnitPrice;

	private TextView mCallStateTips;
	private Chronometer mChronometer;
	private View mAnswerBtn;
	private View mRejectBtn;
	private ConsultCallBilling mBilling;
	/**
	 * Ensures reject, release and destroy write at most one log row between them.
	 */
	private boolean isLogged = false;
	/** 正按 VoIP 账号查医生号码，查到前不计费 */
	private boolean isQuerying = false;

	/**
	 * Posted three seconds after release so the end state stays visible.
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
		mUnitPrice = intent.getStringExtra("UNIT_PRICE");
		if (TextUtils.isEmpty(mCurrentCallId) || !checkeDeviceHelper()) {
			// 再次打开（FloatView）或没有来电
			finish();
			return;
		}
		if (intent.getSerializableExtra(Device.CALLTYPE) == Device.CallType.VIDEO) {
			// 视频来电交给通用来电界面
			intent.setClass(this, CallInActivity.class);
			startActivity(intent);
			// Cleared so this instance's onDestroy leaves the handed-off call alone.
			mCurrentCallId = null;
			finish();
			return;
		}
		mPhoneNumber = UserSipInfoStorage.getInstance().getMobilePhoneBySip(mVoipAccount);
		if (TextUtils.isEmpty(mPhoneNumber)) {
			// Until queryDoctor answers, the VoIP account stands in as the number for display,
			// billing and the log.
			mPhoneNumber = mVoipAccount;
			isQuerying = true;
		}
		// 主叫昵称：名字/单价
		mNickName = intent.getStringExtra(Device.CALLER_NAME);
		if (!TextUtils.isEmpty(mNickName) && mNickName.contains("/")) {
			// A caller name "Doc/2" is shown as "Doc".
			mNickName = mNickName.substring(0, mNickName.indexOf('/'));
		}
		if (TextUtils.isEmpty(mNickName)) {
			mNickName = Global.getDisplayNameBySip(mVoipAccount);
		}
		if (TextUtils.isEmpty(mNickName)) {
			mNickName = mPhoneNumber;
		}
		// Billing gets the current number, which onDoctor may replace later through
		// setDoctorPhone.
		mBilling = new ConsultCallBilling(new Runnable() {
			public void run() {
				doHandUpReleaseCall();
			}
		}, mPhoneNumber, mUnitPrice);
		initLayout();
		if (isQuerying) {
			queryDoctor();
		}
	}

	/**
	 * 主叫不在通讯录：按 VoIP 账号向咨询服务器查医生（queryUserByVoip），计费和通话记录用医生的号码，
	 * 并存入联系人状态（同 IMessageHelper.checkSyncDataByVoip）。查不到时仍是 VoIP 账号，服务器不同意扣费即挂断
	 */
	private void queryDoctor() {
		// Both callbacks end in onDoctor, so isQuerying is cleared on success, parse failure and
		// error alike.
		HttpsConnect.getInstance().queryUserByVoip(mVoipAccount, Global.getPhoneNum(), new HttpResponse() {
			@Override
			public void onSuccess(SCRequest response) {
				Object user = null;
				try {
					user = SCParser.getUserByVoip(response.getContent());
				} catch (Exception e) {
					LogUtil.e(TAG, "query doctor " + e);
				}
				onDoctor(user instanceof Doctor ? (Doctor) user : null);
			}

			@Override
			public void onError(String reason) {
				LogUtil.e(TAG, "query doctor " + reason);
				onDoctor(null);
			}
		});
	}

	private void onDoctor(final Doctor doctor) {
		// Runs on the UI thread so mPhoneNumber, isQuerying and billing are touched on the same
		// thread as the call callbacks.
		runOnUiThread(new Runnable() {
			public void run() {
				// A null doctor or an empty phone keeps the VoIP account as the number.
				if (doctor != null && !TextUtils.isEmpty(doctor.getPhone())) {
					mPhoneNumber = doctor.getPhone();
					ContactState.Entry entry = new ContactState.Entry();
					entry.setSipaccount(mVoipAccount);
					entry.setMobile(mPhoneNumber);
					entry.setDisplayName(doctor.getName());
					entry.setPhotoUrl(doctor.getPhoto());
					// Stored so a later call from this account finds the phone locally and skips
					// the query.
					UserSipInfoStorage.getInstance().addContactState(entry);
					mBilling.setDoctorPhone(mPhoneNumber);
				}
				isQuerying = false;
				// If the call was answered during the lookup, onCallAnswered skipped billing, so
				// it starts here.
				if (isConnect) {
					mBilling.start();
				}
			}
		});
	}

	private void initLayout() {
		setContentView(R.layout.layout_call_interface);
		mCallMute = (ImageView) findViewById(R.id.layout_callin_mute);
		mCallHandFree = (ImageView) findViewById(R.id.layout_callin_handfree);
		mCallStateTips = (TextView) findViewById(R.id.layout_callin_duration);
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		mVtalkName = (TextView) findViewById(R.id.layout_callin_name);
		mVtalkPhoto = (RoundAngleImageView) findViewById(R.id.layout_callin_photo);
		mAnswerBtn = findViewById(R.id.layout_call_accept);
		mRejectBtn = findViewById(R.id.layout_call_reject);
		findViewById(R.id.layout_callin_diaerpad).setVisibility(View.GONE);

		// Mute and hands-free stay disabled while ringing.
		mCallMute.setEnabled(false);
		mCallHandFree.setEnabled(false);
		mCallMute.setOnClickListener(this);
		mCallHandFree.setOnClickListener(this);
		mAnswerBtn.setOnClickListener(this);
		mRejectBtn.setOnClickListener(this);
		mAnswerBtn.setVisibility(View.VISIBLE);

		mVtalkName.setText(mNickName);
		TextView number = (TextView) findViewById(R.id.layout_callin_number);
		// A price, when present, replaces the number line, as in ConsultCallOut.
		if (!TextUtils.isEmpty(mUnitPrice)) {
			number.setText(getString(R.string.consult_unit_price, mUnitPrice));
		} else {
			number.setText(mPhoneNumber);
		}
		mCallStateTips.setText(R.string.voip_call_incoming);
		// The head image is looked up by number, which may still be the VoIP account at this
		// point.
		CacheManager.inflateHeadByPhone(mVtalkPhoto, mPhoneNumber, R.drawable.consult_doctor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_call_accept:
			if (checkeDeviceHelper() && mCurrentCallId != null) {
				// Disabled at once so a second tap cannot accept twice; the state text changes
				// again in onCallAnswered.
				mAnswerBtn.setEnabled(false);
				getDeviceHelper().acceptCall(mCurrentCallId);
				mCallStateTips.setText(R.string.voip_call_connect);
			}
			break;
		case R.id.layout_call_reject:
			doHandUpReleaseCall();
			break;
		case R.id.layout_callin_mute:
			setMuteUI();
			break;
		case R.id.layout_callin_handfree:
			sethandfreeUI();
			break;
		default:
			break;
		}
	}

	@Override
	protected void doHandUpReleaseCall() {
		super.doHandUpReleaseCall();
		// Billing stops before the release, so no further minute is charged.
		mBilling.stop();
		if (checkeDeviceHelper() && mCurrentCallId != null) {
			getDeviceHelper().releaseCall(mCurrentCallId);
		}
		mAnswerBtn.setEnabled(false);
		mRejectBtn.setEnabled(false);
		// Before the call connects this is a reject: it is logged and the screen closes now. A
		// connected call is closed by onCallReleased instead.
		if (!isConnect) {
			// 拒接
			insertCallLog();
			finish();
		}
	}

	@Override
	protected void onCallAnswered(String callid) {
		super.onCallAnswered(callid);
		// Events for any other call id are ignored.
		if (callid == null || !callid.equals(mCurrentCallId)) {
			return;
		}
		isConnect = true;
		mAnswerBtn.setVisibility(View.GONE);
		mCallStateTips.setText("");
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.setVisibility(View.VISIBLE);
		mChronometer.start();
		initCallTools();
		// While the lookup is still running, onDoctor starts billing when it returns.
		if (!isQuerying) {
			mBilling.start();
		}
	}

	@Override
	protected void onCallReleased(String callid) {
		super.onCallReleased(callid);
		if (callid == null || !callid.equals(mCurrentCallId)) {
			return;
		}
		mBilling.stop();
		// isConnect is still set here, so the log gets the real duration and answered type; it is
		// cleared only after the text is chosen.
		insertCallLog();
		mChronometer.stop();
		mAnswerBtn.setEnabled(false);
		mRejectBtn.setEnabled(false);
		mCallMute.setEnabled(false);
		mCallHandFree.setEnabled(false);
		mCallStateTips.setVisibility(View.VISIBLE);
		mCallStateTips.setText(isConnect ? R.string.voip_calling_finish : R.string.voip_call_missed);
		isConnect = false;
		// finish is the field runnable, run three seconds later on the call handler.
		getCallHandler().postDelayed(finish, 3 * 1000);
	}

	@Override
	protected void handleNotifyMessage(Message msg) {
		super.handleNotifyMessage(msg);
		// 系统来电
		if (msg.what == 8212) {
			doHandUpReleaseCall();
		}
	}

	private void insertCallLog() {
		if (isLogged) {
			return;
		}
		isLogged = true;
		VoipCalls item = new VoipCalls();
		// An answered call gets the chronometer text and type 1; an unanswered one gets "00:00"
		// and type 3.
		item.setDuration(isConnect ? mChronometer.getText().toString() : "00:00");
		item.setPhoneNum(mPhoneNumber);
		item.setCallDate(System.currentTimeMillis() + "");
		item.setCallType(isConnect ? 1 : 3);
		item.setVoip_type(1);
		item.setSipaccount(mVoipAccount);
		SQLiteManager.getInstance().saveVoipCall(item);
		// Broadcast so call-log screens reload.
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
		// mBilling is null when onCreate finished early.
		if (mBilling != null) {
			mBilling.stop();
		}
		// Runs only if nothing was logged yet and this call is still the device's current call.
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
