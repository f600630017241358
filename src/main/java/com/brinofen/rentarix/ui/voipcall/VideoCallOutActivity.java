/*
 * Runs the caller's side of an outgoing video call. On creation it reads the callee from the
 * intent extras, binds the remote and local video surfaces, chooses a starting camera and asks the
 * device helper to place the call; if no call id comes back, it closes at once. Call-state
 * callbacks from the base class then update the screen, and only events whose call id matches
 * mCurrentCallId change the layout. Alerting and proceeding change the tip texts, and answered
 * switches to the in-call layout and starts the timer. Released or failed writes a call log and
 * shows an end message. The shared isConnect flag chooses which teardown branch runs, and the
 * finish runnable is posted on the call handler so the end message stays visible for three
 * seconds.
 */
package com.brinofen.rentarix.ui.voipcall;

import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CCP.phone.CameraInfo;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.list.VoipCalls;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.im.utils.VoIPChattingHelper;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

import org.webrtc.videoengine.ViERenderer;

/**
 * 视频呼叫 用户直接呼叫时界面
 */
public class VideoCallOutActivity extends AudioVideoCallActivity 
implements  View.OnClickListener
{

	// 切换摄像头
	private	View	mCameraSwitch;
	// 视频界面容
	private FrameLayout	mVideoLayout;
	// 背景LY
	private RelativeLayout mVideoTipsLy;
	//icon
	private ImageView mVideoIcon;
	// 背景-提示信息
	private TextView	mVideoCallTips;
	// 挂断按钮
	private Button	mVideoCancle	;
	// 接听按钮
	private Button	mVideoBegin	;
	// 挂断按钮
	private Button	mVideoStop	;
	
	private ImageView	mVoIPAvatarSmall;
	private TextView	mVoIPAvatarSmallName;
	private TextView	mVoIPAvatarSmallTips;
	private LinearLayout	mVoIPSmallTalker;
	
	private	SurfaceView   mVideoView;
	
	private Chronometer		mChronometer; 
	
	private String	mCurrentCallId;
	
	private String mPhoneNumber;
	private String mVoipAccount;
	
	int numberOfCameras;
	CameraInfo[] cameraInfos;
	
    /**
     * Posted with a 3000 ms delay by both finishCalling variants. The failure variant removes it
     * again for declined or busy calls, so the rejection text stays on screen.
     */
    final Runnable finish = new Runnable() {
        @Override
        public void run() {
        	
        	VideoCallOutActivity.this.finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.video_in_activity);
        
        // Set before anything reads them: mCallType is later passed to the chatting-message helper
        // when the call log is written.
        isIncomingCall	= false;
        mCallType		= Device.CallType.VIDEO;
        
        // Must run before initialize(), which writes the callee name and tips into the
        // small-talker views looked up here.
        initResourceRefs();
		initialize();
		
		// 画面相关
		if(checkeDeviceHelper())
			cameraInfos = getDeviceHelper().getCameraInfo();
		if (cameraInfos != null) {
			numberOfCameras = cameraInfos.length;
		}
		// Picks the entry whose index field equals 1 and loads its capabilities. If several match,
		// the last one wins; if none match, defaultCameraId keeps its earlier value.
		for ( int i = 0; i < numberOfCameras; i++ )
		{
			if ( cameraInfos[i].index == 1 ) {
				defaultCameraId = i;
	    		comportCapbilityIndex(cameraInfos[i].caps);
			}
		}
		
		DisplayLocalSurfaceView();

		if (checkeDeviceHelper()) {
			mCurrentCallId = getDeviceHelper().makeCall(Device.CallType.VIDEO, mVoipAccount);
		}
		// An empty id covers both a missing device helper and a rejected makeCall. The activity
		// then ends and no broadcast receiver is registered.
		if(TextUtils.isEmpty(mCurrentCallId)) {
			
			LogUtil.d(LogUtil.getLogUtilsTag(VideoCallOutActivity.class), "[VideoCallOutActivity] Sorry, "+ getString(R.string.no_support_voip) +" , Call failed. " );
			finish();
		} else{
			// The P2P-enabled broadcast is only listened for once a call id exists.
			registerReceiver(new String[]{"com.brinofen.rentarix.intent.CASIntent.INTENT_P2P_ENABLED"});
		} 
    }
    
	private void initResourceRefs() {
		
		mVideoTipsLy	= (RelativeLayout)findViewById(R.id.video_call_in_ly);
		mVideoIcon		= (ImageView)findViewById(R.id.video_icon);
		mVideoCallTips	= (TextView)findViewById(R.id.video_call_tips);
		mVideoCancle	= (Button)findViewById(R.id.video_botton_cancle);
		mVideoBegin		= (Button)findViewById(R.id.video_botton_begin);
		mVideoStop		= (Button)findViewById(R.id.video_stop);
		// Stays disabled until the call is answered; initResVideoSuccess enables it and both
		// finishCalling variants disable it again.
		mVideoStop.setEnabled(false);
		mVideoCancle	.setOnClickListener(this);
		mVideoBegin		.setOnClickListener(this);
		mVideoStop		.setOnClickListener(this);
		
		mVideoView		= (SurfaceView)findViewById(R.id.video_view);
		// Initial size 240x320 until onCallVideoRatioChanged reports the negotiated size.
		mVideoView		.getHolder().setFixedSize(240,320);
		mLoaclVideoView = (RelativeLayout)findViewById(R.id.localvideo_view);
		
		mVideoLayout	= (FrameLayout)findViewById(R.id.Video_layout);
		mCameraSwitch	= findViewById(R.id.camera_switch);
		mCameraSwitch.setOnClickListener(this);
		
		initVoipSmallTalker();

		// Only the remote surface goes to the device helper. The local preview renderer is added
		// into mLoaclVideoView, and both finishCalling variants remove it.
		if(checkeDeviceHelper())
			getDeviceHelper().setVideoView(mVideoView, null);
		
		SurfaceView local_video_view = ViERenderer.CreateLocalRenderer(this);
		mLoaclVideoView.addView(local_video_view);
	}
    
    private void initVoipSmallTalker(){
    	
		mVoIPSmallTalker = (LinearLayout)findViewById(R.id.voip_small_talker);
		mVoIPAvatarSmall = (ImageView)findViewById(R.id.voip_avatar_small);
		mVoIPAvatarSmallName = (TextView)findViewById(R.id.voip_avatar_small_name);
		mVoIPAvatarSmallTips = (TextView)findViewById(R.id.voip_avatar_small_tips);
    }
	
	/**
	 * Ends the activity when the extras bundle or the sip_account extra is missing. mNickName is
	 * filled only if still empty, using the display name for the number and falling back to the
	 * raw number.
	 */
	private void initialize() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				finish();
				return;
			}else {
				mPhoneNumber = bundle.getString("phoneNumber");
				mVoipAccount = bundle.getString("sip_account");
				mVoIPFrom = bundle.getString("voip_chatting");
				if (mVoipAccount == null) {
					finish();
					return;
				}
				if(TextUtils.isEmpty(mNickName))
				{
					String display = Global.getDisplayName(mPhoneNumber);
					if(!TextUtils.isEmpty(display))
					{
						mNickName = display;
					}else {
						mNickName = mPhoneNumber;
					}
				}
				mVoIPAvatarSmallName.setText(mNickName);
				// 连接网络
				mVoIPAvatarSmallTips.setText(R.string.voip_connect_server);
				// 头像设置
				setUserPhoto();
				LogUtil.d(LogUtil.getLogUtilsTag(VideoCallOutActivity.class), "Voip call number is : " + mPhoneNumber + " sip account : " + mVoipAccount);
			}
		}

	}
	
	/**
	 * Loads the avatar for mPhoneNumber into the small avatar view, with default_nor_avatar as the
	 * fallback image.
	 */
	public void setUserPhoto() {
		CacheManager.inflateHeadByPhone(mVoIPAvatarSmall, mPhoneNumber, R.drawable.default_nor_avatar);
	}
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
 	@Override
	protected void doHandUpReleaseCall() {

 		super.doHandUpReleaseCall();
 		
		LogUtil.d(LogUtil.getLogUtilsTag(VideoCallOutActivity.class), "[VideoActivity] onClick: Voip talk hand up, CurrentCallId " 
				+ mCurrentCallId);
		try {
			if (mCurrentCallId != null) {
				if (checkeDeviceHelper()) {
					getDeviceHelper().releaseCall(mCurrentCallId);
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!isConnect) {
			finish();
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	/* 进行屏蔽 */
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.video_botton_cancle :
		// Cancel (visible before answer) and stop (visible after) both hang up the same call.
		case R.id.video_stop : {
			doHandUpReleaseCall();
            break;
        }
		case R.id.camera_switch:
			// With a single camera there is nothing to switch to, so only an explanatory dialog is
			// shown.
			if(numberOfCameras == 1){
				
				DialogManager.showDialog(VideoCallOutActivity.this,getString(R.string.app_tip),getString(R.string.camera_alert), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, 
						null);
				
				return;
			}
			// Disabled during the switch so repeated taps don't issue overlapping selectCamera
			// calls; re-enabled after.
			mCameraSwitch.setEnabled(false);
			// Cycles through the cameras: with two, 0 becomes 1 and 1 becomes 0.
			// comportCapbilityIndex then recomputes mCameraCapbilityIndex for the newly chosen
			// camera.
			cameraCurrentlyLocked = (cameraCurrentlyLocked+1)%numberOfCameras;
			comportCapbilityIndex(cameraInfos[cameraCurrentlyLocked].caps);
			if(checkeDeviceHelper()) {
				// 帧率 15
				getDeviceHelper().selectCamera(cameraCurrentlyLocked, mCameraCapbilityIndex, 15, Device.Rotate.Rotate_Auto, false);
				// Index 1 is reported as the front camera and any other index as the back one;
				// with three cameras, index 2 also shows the back-camera toast.
				if(cameraCurrentlyLocked == 1){
					defaultCameraId = 1;
					Toast.makeText(this, R.string.camera_switch_front, Toast.LENGTH_SHORT).show();
				}else {
					defaultCameraId = 0;
					Toast.makeText(this, R.string.camera_switch_back, Toast.LENGTH_SHORT).show();
				}
			}
        	mCameraSwitch.setEnabled(true);
			break;
		}
	}

	@Override
	protected void onCallAlerting(String callid) {
		super.onCallAlerting(callid);
		LogUtil.d(LogUtil.getLogUtilsTag(VideoCallOutActivity.class), "[VideoCallOutActivity] handleMessage: voip alerting!!");
		// Events carrying another call id only reach the base class.
		if ((callid != null) && callid.equals(mCurrentCallId)) {
			// 请等待对方回落
			mVideoCallTips.setText(getString(R.string.str_tips_wait_invited));
			// 正在等待对方接受邀请...
			mVoIPAvatarSmallTips.setText(R.string.voip_invite_waiting_tip);
		}
	}

	@Override
	protected void onCallVideoRatioChanged(String callid, String ratio) {
		super.onCallVideoRatioChanged(callid, ratio);
		// A ratio such as "640x480" splits into 640 and 480 and resizes the remote surface.
		// Non-numeric parts or a missing second part throw, and the catch keeps the previous size.
		if(TextUtils.isEmpty(ratio)) return;
		if(ratio.contains("x")) { 
			String [] arrs = ratio.split("x");
			
			try {
				if(mVideoView != null )
				{
					mVideoView.getHolder().setFixedSize(Integer.parseInt(arrs[0]), Integer.parseInt(arrs[1]));
				}
			}catch (Exception e) {
			}
		}
		
	}

	@Override
	protected void onCallProceeding(String callid) {
		super.onCallProceeding(callid);
		
		LogUtil.d(LogUtil.getLogUtilsTag(VideoCallOutActivity.class), "[VideoCallOutActivity] handleMessage: voip on call proceeding!!");
		if ((callid != null) && callid.equals(mCurrentCallId)) {
			// 呼叫用户，请等待 
			mVideoCallTips.setText(getString(R.string.voip_call_connect));
			// 通话连接中…
			mVoIPAvatarSmallTips.setText(R.string.voip_outcalling);
		}
	}

	@Override
	protected void onCallAnswered(String callid) {
		super.onCallAnswered(callid);
		
		LogUtil.d(LogUtil.getLogUtilsTag(VideoCallOutActivity.class), "[VideoCallOutActivity] handleMessage: voip on call answered!!");
		// The !isConnect guard keeps a repeated answered event from resetting the layout and
		// restarting the chronometer.
		if ((callid != null) && callid.equals(mCurrentCallId) && !isConnect) {
			// 界面变换 
			initResVideoSuccess();
		}
		
		if(getCallHandler() != null) {
			
			getCallHandler().sendMessage(getCallHandler().obtainMessage(11));
		}
		
		// The loudspeaker is switched on when answered and off on release, whatever the call id.
		getDeviceHelper().enableLoudsSpeaker(true);
	}

	@Override
	protected void onCallReleased(String callid) {
		super.onCallReleased(callid);
		
		LogUtil.d(LogUtil.getLogUtilsTag(VideoCallOutActivity.class), "[VideoCallOutActivity] handleMessage: voip on call released!!");
		if ((callid != null) && callid.equals(mCurrentCallId)) {
			// 释放呼叫
			finishCalling();
		}
		
		getDeviceHelper().enableLoudsSpeaker(false);
		
	}

	@Override
	protected void onMakeCallFailed(String callid, DeviceListener.Reason reason) {
		super.onMakeCallFailed(callid, reason);
		LogUtil.d(LogUtil.getLogUtilsTag(VideoCallOutActivity.class), "[VideoCallOutActivity] handleMessage: voip on call makecall failed!!");
		if ((callid != null ) && callid.equals(mCurrentCallId)) {
			finishCalling(reason);
		}
	}
	
	@Override
	protected void handleNotifyMessage(Message msg) {
		super.handleNotifyMessage(msg);
		switch(msg.what) {
		// 挂断
		case 8212 : {
			doHandUpReleaseCall();
			break;
		}
		}
	}
	
	/**
	 * Sets isConnect first, then swaps the pre-call controls for the in-call ones. The chronometer
	 * base is now, so it counts from the answer, and its text later becomes the logged duration.
	 */
	private void initResVideoSuccess() {
		
		isConnect	= true;

		mVideoLayout.setVisibility(View.VISIBLE);
		mVideoIcon.setVisibility(View.GONE);
		mCameraSwitch.setVisibility(View.VISIBLE);
		mVideoTipsLy.setVisibility(View.VISIBLE);
		mVideoCancle.setVisibility(View.GONE);
		mVideoCallTips.setVisibility(View.VISIBLE);
		mVideoCallTips.setText(getString(R.string.str_video_bottom_time,mNickName));
		mVideoStop.setVisibility(View.VISIBLE);
		mVideoStop.setEnabled(true);
		
		mChronometer = (Chronometer)findViewById(R.id.chronometer);
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.setVisibility(View.VISIBLE);
		mChronometer.start();
		// 隐藏通话背景
		mVoIPSmallTalker.setVisibility(View.GONE);
		
	}

	/**
	 * The log is written first, while isConnect and the chronometer still describe the call. The
	 * finally block clears isConnect even if a view update throws. The connected branch tears down
	 * the video; the unconnected one re-enables cancel.
	 */
	private void finishCalling() {
		
		try {
			
			insertCallLog();
        	mVoIPSmallTalker.setVisibility(View.VISIBLE);
			mCameraSwitch.setVisibility(View.GONE);
        	//通话结束
			mVoIPAvatarSmallTips.setText(R.string.voip_calling_finish);
			if(isConnect ) {
				
				mChronometer.stop();
				
				mVideoLayout.setVisibility(View.GONE);
				mVideoIcon.setVisibility(View.VISIBLE);
				
				mLoaclVideoView.removeAllViews();
				mLoaclVideoView.setVisibility(View.GONE);
				
            	mVideoStop.setEnabled(false);
			}else {
				mVideoCancle.setEnabled(true);
			}
			getCallHandler().postDelayed(finish, 3000);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			isConnect = false;
		}
	}

	/**
	 * Unlike the other variant, this one removes the local preview in both branches. Reasons
	 * without their own text here are passed to ThirdSquareError.
	 */
	private void finishCalling(DeviceListener.Reason reason) {

		try {
			insertCallLog();
        	mVoIPSmallTalker.setVisibility(View.VISIBLE);
			mCameraSwitch.setVisibility(View.GONE);
			mLoaclVideoView.removeAllViews();
			mLoaclVideoView.setVisibility(View.GONE);
			if(isConnect ) {
				mChronometer.stop();
				
				mVideoLayout.setVisibility(View.GONE);
				mVideoIcon.setVisibility(View.VISIBLE);
				isConnect = false;
            	mVideoStop.setEnabled(false);
			}else {
				mVideoCancle.setEnabled(true);
			}
			isConnect = false;
			getCallHandler().postDelayed(finish, 3000);
			// Removing the just-posted finish leaves the screen open with the rejection message
			// for declined or busy calls.
			if (reason == DeviceListener.Reason.DECLINED || reason == DeviceListener.Reason.BUSY) {
				getCallHandler().removeCallbacks(finish);
				mVoIPAvatarSmallTips.setText(R.string.voip_call_rejected);
			} else if (reason == DeviceListener.Reason.CALLMISSED || reason == DeviceListener.Reason.TIME_OUT) {
				mVoIPAvatarSmallTips.setText(R.string.voip_calling_timeout);
			} else if (reason == DeviceListener.Reason.MAINACCOUNTPAYMENT) {
				mVoIPAvatarSmallTips.setText(R.string.voip_call_fail_no_cash);
			} else if (reason == DeviceListener.Reason.UNKNOWN) {
				mVoIPAvatarSmallTips.setText(R.string.voip_calling_finish);
			}else if (reason == DeviceListener.Reason.NOTRESPONSE) {
				mVoIPAvatarSmallTips.setText(R.string.voip_call_fail);
			}else if(reason == DeviceListener.Reason.VERSIONNOTSUPPORT){
				mVoIPAvatarSmallTips.setText(R.string.str_video_not_support);
			} else if(reason == DeviceListener.Reason.OTHERVERSIONNOTSUPPORT) {
				// 对方不支持视频聊天
				mVoIPAvatarSmallTips.setText(R.string.str_other_voip_not_support);
			} else {
				ThirdSquareError(reason);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the remaining failure reasons to tip texts; any reason not listed shows the
	 * network-instability message.
	 */
	private void ThirdSquareError(DeviceListener.Reason reason){
		
    	if(reason == DeviceListener.Reason.AUTHADDRESSFAILED) {
    		
    		mVoIPAvatarSmallTips.setText(R.string.voip_call_fail_connection_failed_auth);
    	}
		else if(reason == DeviceListener.Reason.MAINACCOUNTPAYMENT){
			
			mVoIPAvatarSmallTips.setText(R.string.voip_call_fail_no_pay_account);
		}
		else if(reason == DeviceListener.Reason.MAINACCOUNTINVALID){
			
			mVoIPAvatarSmallTips.setText(R.string.voip_call_fail_not_find_appid);
		}
		else if(reason == DeviceListener.Reason.CALLERSAMECALLED){
			
			mVoIPAvatarSmallTips.setText(R.string.voip_call_fail_not_online_only_call);
		}
		else if(reason == DeviceListener.Reason.SUBACCOUNTPAYMENT){
			
			mVoIPAvatarSmallTips.setText(R.string.voip_call_auth_failed);
		}else {
			
			mVoIPAvatarSmallTips.setText(R.string.voipvideo_calling_network_instability);
		}
	
	}
	
	private void insertCallLog() {
        
        if(!TextUtils.isEmpty(mVoIPFrom) && mVoIPFrom.endsWith("@chatroom")) {
        	
        	// mVoIPFrom 可能是一个group的id
        	String duration = mChronometer == null ? "00:00" : mChronometer.getText().toString();
        	
        	String msgId = VoIPChattingHelper.insertVoIPChattingMessage(mPhoneNumber, mVoipAccount, mCallType,
					isConnect, false, duration);
			Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTETN_CHATTING_CALL");
			intent.putExtra("com.ccp.phone.msgid", msgId);
			sendBroadcast(intent);
        }else {
        	
            VoipCalls callLog = new VoipCalls();
            callLog.setDuration(new StringBuilder().append(mChronometer == null ? "00:00" : mChronometer.getText().toString()).toString());
            callLog.setPhoneNum(mPhoneNumber);
            // Stores the call time as epoch milliseconds in string form.
            callLog.setCallDate(new StringBuilder().append(System.currentTimeMillis()).toString());
            callLog.setCallType(2);
            callLog.setVoip_type(2);
            callLog.setSipaccount(mVoipAccount);
            SQLiteManager.getInstance().saveVoipCall(callLog);
        	CCPAppManager.sendBroadcast(this, "com.brinofen.rentarix.intent.CASIntent.ACTION_CALL_LOG_INIT");
        }
	}

	/**
	 * Left empty, so document updates delivered to this screen change nothing.
	 */
	@Override
	protected void onUpdateUI(Document informationMessage) throws Exception {
		
	}
	

}
