/*
 * Base for voice and video call screens. On creation it keeps the display on and shows above the
 * lock screen. It then registers a CallHandler with the RLVoiceHelper singleton, which turns each
 * incoming Message into one of the protected onCall* hooks that subclasses override. Mute and
 * speaker state lives both in the device helper and in isMute/isHandsfree, and the toggles re-read
 * the helper after each change. onDestroy drops pending messages and unregisters the handler.
 */
package com.brinofen.rentarix.ui.voipcall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CCP.phone.CameraInfo;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 语音、视频通话界面的基类：向 RLVoiceHelper 注册 handler，把 SDK 的通话回调转成 onCall* 方法；
 * 静音、免提、挂断
 */
public abstract class AudioVideoCallActivity extends CASActivity {

	private static final String TAG = LogUtil.getLogUtilsTag(AudioVideoCallActivity.class);

	/** 是否来电 */
	protected boolean isIncomingCall = false;
	/** 是否已接通 */
	protected boolean isConnect = false;
	/**
	 * Mirrors of the device's mute and speaker state. initCallTools and the toggle methods reload
	 * them from the device helper, and doHandUpReleaseCall resets both to false.
	 */
	protected boolean isMute = false;
	protected boolean isHandsfree = false;

	protected Device.CallType mCallType = Device.CallType.VOICE;
	/** 从聊天界面发起时为 xxx@chatroom */
	protected String mVoIPFrom;
	protected String mNickName;

	protected ImageView mCallMute;
	protected ImageView mCallHandFree;
	protected TextView mVtalkName;
	protected RoundAngleImageView mVtalkPhoto;

	/** 本地视频画面 */
	protected RelativeLayout mLoaclVideoView;
	/**
	 * defaultCameraId is the camera opened first and cameraCurrentlyLocked the one in use.
	 * mCameraCapbilityIndex is the capture mode comportCapbilityIndex picked for it, and all three
	 * feed selectCamera.
	 */
	protected int defaultCameraId;
	protected int cameraCurrentlyLocked;
	protected int mCameraCapbilityIndex;

	private Handler mCallHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These window flags let an incoming call wake the device, appear above the keyguard and
		// keep the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setCallHandler(new CallHandler());
	}

	@Override
	protected int getLayoutId() {
		// 子类自己 setContentView
		return -1;
	}

	public Handler getCallHandler() {
		return mCallHandler;
	}

	/**
	 * 设置通话回调的 handler（null 时注销）
	 */
	public void setCallHandler(Handler handler) {
		mCallHandler = handler;
		// The same handler is handed to RLVoiceHelper so call events reach it; null detaches this
		// screen, as onDestroy does.
		RLVoiceHelper.getInstance().setHandler(handler);
	}

	/**
	 * 通话 handler：按 RLVoiceHelper 的消息码分发
	 */
	private class CallHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The payload is either the call id as a String, or a Bundle carrying it under
			// com.ccp.phone.callid. Any other obj leaves callid and b null, and the hooks receive
			// null.
			String callid = null;
			Bundle b = null;
			if (msg.obj instanceof String) {
				callid = (String) msg.obj;
			} else if (msg.obj instanceof Bundle) {
				b = (Bundle) msg.obj;
				callid = b.getString("com.ccp.phone.callid");
			}
			switch (msg.what) {
			case RLVoiceHelper.WHAT_ON_CALL_ALERTING:
				onCallAlerting(callid);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_PROCEEDING:
				onCallProceeding(callid);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_ANSWERED:
				onCallAnswered(callid);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_RELEASED:
				onCallReleased(callid);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_MAKECALL_FAILED:
				// Without a Bundle the failure reason falls back to UNKNOWN.
				DeviceListener.Reason reason = b == null ? DeviceListener.Reason.UNKNOWN
						: (DeviceListener.Reason) b.getSerializable("com.ccp.phone.reason");
				onMakeCallFailed(callid, reason);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_BACKING:
				// 回拨结果: Bundle com.ccp.phone.reason(int), com.ccp.phone.src, com.ccp.phone.dest
				if (b != null) {
					onCallback(b.getInt("com.ccp.phone.reason"), b.getString("com.ccp.phone.src"),
							b.getString("com.ccp.phone.dest"));
				}
				break;
			case RLVoiceHelper.WHAT_ON_CALLVIDEO_RATIO_CHANGED:
				onCallVideoRatioChanged(callid, b == null ? null : b.getString("resolution"));
				break;
			default:
				// Codes not handled here go to handleNotifyMessage, which CallInActivity overrides
				// to hang up on one particular code.
				handleNotifyMessage(msg);
				break;
			}
		}
	}

	/**
	 * The onCall* hooks only log here; subclasses override them and compare callid with their own
	 * call before acting.
	 */
	protected void onCallAlerting(String callid) {
		LogUtil.d(TAG, "onCallAlerting " + callid);
	}

	protected void onCallProceeding(String callid) {
		LogUtil.d(TAG, "onCallProceeding " + callid);
	}

	protected void onCallAnswered(String callid) {
		LogUtil.d(TAG, "onCallAnswered " + callid);
	}

	protected void onCallReleased(String callid) {
		LogUtil.d(TAG, "onCallReleased " + callid);
	}

	protected void onMakeCallFailed(String callid, DeviceListener.Reason reason) {
		LogUtil.d(TAG, "onMakeCallFailed " + callid + " reason " + reason);
	}

	protected void onCallback(int status, String self, String dest) {
		LogUtil.d(TAG, "onCallback " + status);
	}

	protected void onCallVideoRatioChanged(String callid, String resolution) {
		LogUtil.d(TAG, "onCallVideoRatioChanged " + callid + " " + resolution);
	}

	/**
	 * 挂断：子类释放呼叫，这里恢复静音和免提
	 */
	protected void doHandUpReleaseCall() {
		// Both settings are switched off on hang-up so neither stays on after the call. Nothing
		// happens when the device helper is unavailable.
		if (checkeDeviceHelper()) {
			if (isMute) {
				getDeviceHelper().setMute(false);
				isMute = false;
			}
			if (isHandsfree) {
				getDeviceHelper().enableLoudsSpeaker(false);
				isHandsfree = false;
			}
		}
	}

	/**
	 * 接通后可用静音、免提，并显示当前状态
	 */
	protected void initCallTools() {
		if (checkeDeviceHelper()) {
			// The fields are reloaded from the device before the buttons show them, so the
			// selected state matches what the device reports.
			isMute = getDeviceHelper().getMuteStatus();
			isHandsfree = getDeviceHelper().getLoudsSpeakerStatus();
		}
		if (mCallMute != null) {
			mCallMute.setEnabled(true);
			mCallMute.setSelected(isMute);
		}
		if (mCallHandFree != null) {
			mCallHandFree.setEnabled(true);
			mCallHandFree.setSelected(isHandsfree);
		}
	}

	/**
	 * 免提切换
	 */
	protected void sethandfreeUI() {
		if (!checkeDeviceHelper()) {
			return;
		}
		// Toggles from the device's reported status rather than isHandsfree, then reads it back,
		// so the field and button follow the device.
		getDeviceHelper().enableLoudsSpeaker(!getDeviceHelper().getLoudsSpeakerStatus());
		isHandsfree = getDeviceHelper().getLoudsSpeakerStatus();
		if (mCallHandFree != null) {
			mCallHandFree.setSelected(isHandsfree);
		}
	}

	/**
	 * 静音切换
	 */
	protected void setMuteUI() {
		if (!checkeDeviceHelper()) {
			return;
		}
		getDeviceHelper().setMute(!getDeviceHelper().getMuteStatus());
		isMute = getDeviceHelper().getMuteStatus();
		if (mCallMute != null) {
			mCallMute.setSelected(isMute);
		}
	}

	/**
	 * 选摄像头的采集能力：像素数最接近 320x240 的一项
	 */
	protected void comportCapbilityIndex(CameraInfo.CameraCapability[] caps) {
		// A null or empty capability list selects index 0.
		if (caps == null || caps.length == 0) {
			mCameraCapbilityIndex = 0;
			return;
		}
		int best = 0;
		long bestDiff = Long.MAX_VALUE;
		for (int i = 0; i < caps.length; i++) {
			if (caps[i] == null) {
				continue;
			}
			// The product is computed as a long so large sizes cannot overflow int; the target
			// 320*240 is 76800. Example: with 640x480 (diff 230400) and 352x288 (diff 24576),
			// 352x288 wins. Ties keep the earlier index because the comparison is strict, and null
			// entries are skipped, so an all-null array gives 0.
			long diff = Math.abs((long) caps[i].width * caps[i].height - 320 * 240);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = i;
			}
		}
		mCameraCapbilityIndex = best;
	}

	/**
	 * 打开默认摄像头，显示本地画面
	 */
	protected void DisplayLocalSurfaceView() {
		// Only video calls open a camera. comportCapbilityIndex must have chosen the capability
		// index beforehand, as CallInActivity does while building its video layout.
		if (mCallType != Device.CallType.VIDEO || !checkeDeviceHelper()) {
			return;
		}
		cameraCurrentlyLocked = defaultCameraId;
		getDeviceHelper().selectCamera(cameraCurrentlyLocked, mCameraCapbilityIndex, 15,
				Device.Rotate.Rotate_Auto, true);
	}

	@Override
	protected void onDestroy() {
		if (mCallHandler != null) {
			// Clearing the queue also cancels runnables a subclass posted on this handler, such as
			// CallInActivity's delayed finish, before the handler is unregistered.
			mCallHandler.removeCallbacksAndMessages(null);
			setCallHandler(null);
		}
		super.onDestroy();
	}
}
