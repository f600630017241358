/*
 * Turns a phone number, optionally with a SIP account, into an outgoing call. doNetPhone looks up
 * the number's stored SIP account and picks a mode constant. showDialModeWindow then shows a push
 * dialog whose buttons depend on that mode and on isTel. The clicked button's string resource id
 * comes back through onListButtonDialogClick, which routes to a VoIP call, a direct call, a back
 * call or the system dialer. Each route checks SDK initialisation and connectivity, asks for
 * confirmation on 2G, and finally starts an Intent action for the app's call screen; direct and
 * back calls first pass a one-time explanation dialog gated by a stored preference flag.
 */
package com.brinofen.rentarix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.dialog.CCPPushDialog;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ProtocolUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.InvalidClassException;

public class CCPNetPhoneUtils {
	/**
	 * Context used to build dialogs, send broadcasts and start activities; onListButtonDialogClick
	 * also checks whether it is a LauncherUI.
	 */
	private Context mActivity ;
	public CCPNetPhoneUtils(Context activity) {
			mActivity = activity ;
	}
	
	/**
	 * Packs the two values into the varargs form, where doDialCtalk(String...) expects args[0] to
	 * be the number and args[1] the SIP account.
	 */
	public void doDialCtalkPhone(String phonenumber , String sip){
		doDialCtalk(new String[] { phonenumber, sip });
	}
	
	/**
	 * Passes a null SIP account, so the account can only come from the UserSipInfoStorage lookup.
	 */
	public void doNetPhone(String phonenumber, boolean isTel) {
		doNetPhone(phonenumber, null, isTel);
	}

	/**
	 * 发起电话
	 */
	public void doNetPhone(String phonenumber, String sipaccount , boolean isTel) {
		
		LogUtil.d("do net phone number -----" + phonenumber + " ----request net phone");
		if (TextUtil.isEmpty(phonenumber)) {
			ToastUtil.showMessage(R.string.input_filter);
			return;
		}
		// When Global.IsActive is false, a tel-capable request falls back to the single
		// common-dial option; otherwise the logout action runs and no dialog is shown.
		if (!Global.IsActive) {
			if (isTel) {
				showDialModeWindow(phonenumber, null, COMMON_DIAL, isTel);
			} else {
				CCPAppManager.doLoginOutAction(mActivity);
			}

			return;
		}

		try {
			boolean isRegisterNum = false;
			String sip = sipaccount ;
			ContactState.Entry entry = UserSipInfoStorage.getInstance()
					.queryContactState(phonenumber);

			// A stored entry with a non-empty SIP account marks the number as registered, but it
			// only fills sip when the caller gave none, so an explicit sipaccount wins over the
			// stored one.
			if (entry != null) {
				if (!TextUtils.isEmpty(entry.getSipaccount())) {
					isRegisterNum = true;
				}

				if (TextUtil.isEmpty(sip)) {
					 sip = entry.getSipaccount();
				}
			}

			// A non-empty caller-supplied sip also marks the number registered, even when no
			// stored entry exists.
			if (TextUtil.isEmpty(sip) == false) {
				isRegisterNum = true;
			}

			// Mode table: registered with C_TALK_CALL_BACK gives DIRECT_FREE_DIAL, registered
			// without it gives BACK_DIAL, unregistered with it gives DIRECT_DIAL, otherwise
			// FREE_DIAL. For example, a number stored with SIP account "8001" while the flag is
			// false ends in BACK_DIAL.
			int mode = -1;
			if (isRegisterNum) {
				if (Global.C_TALK_CALL_BACK) {
					mode = DIRECT_FREE_DIAL;
				} else {
					mode = BACK_DIAL;
				}
			} else {
				if (Global.C_TALK_CALL_BACK) {
					mode = DIRECT_DIAL;
				} else {
					mode = FREE_DIAL;
				}
			}
			showDialModeWindow(phonenumber, sip, mode, isTel);

		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
	}

	/**
	 * These mode values only select a button layout in showDialModeWindow; they are not passed any
	 * further.
	 */
	protected static final int FREE_DIAL = 0x01;

	protected static final int DIRECT_DIAL = 0x02;

	protected static final int BACK_DIAL = 0x03;

	protected static final int DIRECT_FREE_DIAL = 0x04;
	
	protected static final int COMMON_DIAL = 0x05 ;

	/**
	 * Each mode maps to a list of normal buttons, one special button and a cancel button, and
	 * isTel adds common_dial to the normal list. The special button is direct_dial_mode for
	 * FREE_DIAL and DIRECT_DIAL and free_dial_mode for BACK_DIAL and DIRECT_FREE_DIAL. For
	 * example, DIRECT_FREE_DIAL with isTel true shows direct, back and common plus the free
	 * special button. Any other mode, including -1, shows nothing.
	 */
	protected void showDialModeWindow(final String phonenumber, final String sip, int mode ,  boolean isTel) {
		switch (mode) {
		case FREE_DIAL:
			if (isTel) {
				showListButtonDialog("phone_mode", mActivity, R.string.c_talk_mode_select,
						new int[] { R.string.common_dial  }, R.string.direct_dial_mode, 
						R.string.cancle_dial_mode, phonenumber, sip);
			}else{
				// Non-tel FREE_DIAL uses the overload without a normal list, so only the special
				// button and cancel appear.
				showListButtonDialog("phone_mode", mActivity, R.string.c_talk_mode_select,
						 R.string.direct_dial_mode,
						R.string.cancle_dial_mode, phonenumber, sip);
			}
			
			break;
		case DIRECT_DIAL:
			if (isTel) {
				showListButtonDialog("phone_mode", mActivity, R.string.c_talk_mode_select,
						new int[] { R.string.back_dial_mode, R.string.common_dial  },
						R.string.direct_dial_mode, R.string.cancle_dial_mode, phonenumber, sip);
				break;
			}else{
				showListButtonDialog("phone_mode", mActivity, R.string.c_talk_mode_select,
						new int[] { R.string.back_dial_mode },
						R.string.direct_dial_mode, R.string.cancle_dial_mode, phonenumber, sip);
			}

			break;
		case BACK_DIAL:
			if(isTel){
				showListButtonDialog("phone_mode", mActivity, R.string.c_talk_mode_select,
						new int[] { R.string.direct_dial_mode  ,R.string.common_dial},
						R.string.free_dial_mode, R.string.cancle_dial_mode, phonenumber, sip);
			}else{
				showListButtonDialog("phone_mode", mActivity, R.string.c_talk_mode_select,
						new int[] { R.string.direct_dial_mode  },
						R.string.free_dial_mode, R.string.cancle_dial_mode, phonenumber, sip);
			}
			break;
		case DIRECT_FREE_DIAL:
			if (isTel) {
				showListButtonDialog("phone_mode", mActivity, R.string.c_talk_mode_select,
						new int[] { R.string.direct_dial_mode, R.string.back_dial_mode ,R.string.common_dial },
						R.string.free_dial_mode, R.string.cancle_dial_mode, phonenumber, sip);
			} else {
				showListButtonDialog("phone_mode", mActivity, R.string.c_talk_mode_select,
						new int[] { R.string.direct_dial_mode, R.string.back_dial_mode }, 
						R.string.free_dial_mode, R.string.cancle_dial_mode, phonenumber, sip);
			}
			
			break;
		case COMMON_DIAL:
			// COMMON_DIAL ignores isTel and always offers common_dial as the special button.
			showListButtonDialog("phone_mode", mActivity, R.string.c_talk_mode_select, R.string.common_dial,
					R.string.cancle_dial_mode, phonenumber, sip);
			break ;
		default:
			break;
		}

	}

	/**
	 * Passes 0 as the title resource.
	 */
	protected void showListButtonDialog(String requestKey, Context context, int[] normal, int special, int cancle, final String... args) {
		showListButtonDialog(requestKey, context, 0, normal, special, cancle, args);
	}

	protected void showListButtonDialog(String requestKey, Context context, int title, int special, int cancle, final String... args) {
		showListButtonDialog(requestKey, context, title, null, special, cancle, args);
	}

	/**
	 * requestKey and args are captured by the click listener so the tap can be routed later. args
	 * arrives from showDialModeWindow as phonenumber followed by sip, in that order.
	 */
	protected void showListButtonDialog(final String requestKey, Context context, int title, int[] normal, int special, int cancle, final String... args) {

		CCPPushDialog dialog = new CCPPushDialog(context, title, normal, special, cancle);
		dialog.setOnPushItemClickListener(new CCPPushDialog.OnPushItemClickListener() {

			public void onItemClick(ListView listView, View itemView, int itemPosition, int resourceId) {
				onListButtonDialogClick(requestKey, listView, itemView, itemPosition, resourceId, args);

			}
		});
		dialog.create();
		dialog.show();
	}

	/**
	 * Dispatch goes by the clicked item's resourceId, not its position, so reordering buttons in
	 * showDialModeWindow does not change behaviour. args[0] is the number and args[1] the SIP
	 * account, which may be null.
	 */
	protected void onListButtonDialogClick(String requestKey, ListView listView, View itemView, int itemPosition, int resourceId, String... args) {
		
		
		// The broadcast goes out before dispatch, on every click including cancel, whenever the
		// context is a LauncherUI.
		if(mActivity instanceof LauncherUI){
			mActivity.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_COMMON_DIAL_CALL")) ;
		}
		
		if ("phone_mode".equals(requestKey)) {
			switch (resourceId) {
			case R.string.free_dial_mode:
				// Free dial passes the whole args array, so the SIP account travels on as args[1];
				// the other branches use only the number.
				doDialCtalk(args);
				break;
			case R.string.direct_dial_mode:
				doDirectCallDial(args[0]);
				break;
			case R.string.back_dial_mode:
				// When the network is not connected, a back-dial click does nothing and shows no
				// message.
				if(ProtocolUtil.isNetConnected()){
					doBackCallDial(args[0]);
				}
				break;
			case R.string.common_dial:
				startCalling(args[0]) ;
				break ;
			default:
				break;
			}
		}
	}
	
	protected final void startCalling(String phoneNum){
		try{
			// ACTION_CALL with a tel URI asks the system to place the call directly, and
			// FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. Any failure,
			// such as a missing call permission, is only printed.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + phoneNum));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		}catch(Exception e){
				e.printStackTrace();
		}
		
		
	}
	

	

	/**
	 * Back-call checks, in order: the extracted dialable number is non-empty, the raw number
	 * starts with 0 or 1, and the SDK is initialised. The prefix check reads the raw phonenumber
	 * while the extracted newnumber is what goes on, so a raw "+8613..." is rejected whatever
	 * extraction returns.
	 */
	public void doBackCallDial(String phonenumber) {
		
		final String newnumber = TextUtil.extractsDiableNumber(phonenumber);
		if (TextUtil.isEmpty(newnumber)) {
			ToastUtil.showMessage(R.string.input_filter);
			return;
		}
		if (!phonenumber.startsWith("0") && !phonenumber.startsWith("1")) {
			ToastUtil.showMessage(R.string.network_dial_number_format);
			return;
		}

		if (!CASApplication.getInstance().isSdkInited()) {
			ToastUtil.showMessage(R.string.sdk_init_title);
			return;
		}
		showBackCallByFirst(newnumber);
	}
	

	/**
	 * Runs the same checks as doBackCallDial plus a connectivity check. On 2G the user must
	 * confirm before dialing, and the negative button has no listener, so choosing it starts no
	 * call.
	 */
	public void doDirectCallDial(String phonenumber) {
		
		final String newnumber = TextUtil.extractsDiableNumber(phonenumber);
		if (TextUtil.isEmpty(newnumber)) {
			ToastUtil.showMessage(R.string.input_filter);
			return;
		}
		if (!phonenumber.startsWith("0") && !phonenumber.startsWith("1")) {
			ToastUtil.showMessage(R.string.network_dial_number_format);
			return;
		}

		
		if (!CASApplication.getInstance().isSdkInited()) {
			ToastUtil.showMessage(R.string.sdk_init_title);
			return;
		}
			
		if (!ProtocolUtil.isConnected()) {
			ToastUtil.showMessage(R.string.current_network_unreachable);
			return;
		}
		LogUtil.i("current: apn" + ProtocolUtil.getApn());
		if ("2G".equals(ProtocolUtil.getNetworkName())) {
			CCPAlertBuilder alertBuilder = new CCPAlertBuilder(mActivity);
			alertBuilder.setTitle(R.string.app_tip);
			alertBuilder
			        .setMessage(R.string.net_warning)
			        .setPositiveButton(R.string.dial_continue_title,
					        new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog, int which) {
							      showDirectDialByFirst(newnumber);
						        }
					        }).setNegativeButton(R.string.reselect_dial, null);
			CCPAlertDialog create = alertBuilder.create();
			create.show();
		} else {
			showDirectDialByFirst(newnumber);
		}
	}

	/**
	 * Java picks the (String, String) overload over the varargs one, so the SIP account starts as
	 * null and is looked up from storage.
	 */
	public void doDialCtalk(String phonenumber) {
		doDialCtalk(phonenumber, null);
	}
	/**
	 * Requires at least two args (number and SIP account) and then checks SDK and connectivity. On
	 * 2G the VoIP intent starts only after the user confirms.
	 */
	public void doDialCTalk(final Device.CallType callType , final  String... args){
	    if (args == null || args.length < 2) {
			ToastUtil.showMessage(R.string.input_filter);
			return;
		}

		if (!CASApplication.getInstance().isSdkInited()) {
			ToastUtil.showMessage(R.string.sdk_init_title);
			return;
		}
			
		if (!ProtocolUtil.isConnected()) {
			ToastUtil.showMessage(R.string.current_network_unreachable);
			return;
		}
		if ( "2G".equals(ProtocolUtil.getNetworkName())) {
			CCPAlertBuilder alertBuilder = new CCPAlertBuilder(mActivity);
			alertBuilder.setTitle(R.string.app_tip);
			alertBuilder
			        .setMessage(R.string.net_warning)
			        .setPositiveButton(R.string.dial_continue_title,
					        new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog, int which) {
							        doVoipCallIntent(args);
						        }
					        }).setNegativeButton(R.string.reselect_dial, null);
			CCPAlertDialog create = alertBuilder.create();
			create.show();
		} else {
			doVoipCallIntent(args);
		}
	
	}
	
	public void startVideoCall(final Context context ,   final String phoneNumber ,final String sip){
		startVideoCall(  context , phoneNumber , sip , new StringBuilder(String.valueOf(sip)).append("@detail.com").toString()) ;
	}
	/**
	 * An UNKNOWN APN shows the network-unavailable notice, any other non-WiFi APN hands every
	 * value to the WiFi warning, and only WiFi starts the call directly.
	 */
	public void startVideoCall(final Context context ,   final String phoneNumber ,final String sip , final String displayname){
		try {
			
			
		    if(VoiceUtil.checkNetworkAPNType(context)== DeviceListener.APN.UNKNOWN){
		    	CCPAppManager.showNetworkNotAvailable(context) ;
		    } else if(VoiceUtil.checkNetworkAPNType(context)!= DeviceListener.APN.WIFI ){
		    	CCPAppManager.showVoIPWifiWarnning(context ,phoneNumber, sip, displayname) ;
		    }else{
		    	startVoIPCallAction(context, phoneNumber, sip, displayname) ;
			}
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		
	}
	
	/**
	 * Static so it can be called without an instance. args[0] is the number, and args[1] must be a
	 * non-empty SIP account or only a toast appears. An optional args[2] becomes voip_chatting,
	 * and fewer than two args throws ArrayIndexOutOfBoundsException.
	 */
	public static void startVoIPCallAction(final Context context, String ... args) {
		if (TextUtil.isEmpty(args[1]) == false) {
			Intent newintent = new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_VIDEO_OUTCALL");
			newintent.putExtra("phoneNumber", args[0]);
			newintent.putExtra("sip_account", args[1]);
			if (args.length >= 3) {
				newintent.putExtra("voip_chatting", args[2]);
			}
			context.startActivity(newintent);
		} else {
			ToastUtil.showMessage(R.string.no_support_sip);
		}
	}
	
	/**
	 * Same extras as startVoIPCallAction, plus dial_mode "voip_talk", and it starts the activity
	 * from mActivity instead of a passed context.
	 */
	private void doVoipCallIntent(String... args) {
		if (TextUtil.isEmpty(args[1]) == false) {
			Intent newintent = new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_VOIP_OUTCALL");
			newintent.putExtra("phoneNumber", args[0]);
			newintent.putExtra("sip_account", args[1]);
			if (args.length >= 3) {
				newintent.putExtra("voip_chatting", args[2]);
			}
			newintent.putExtra("dial_mode", "voip_talk");
			mActivity.startActivity(newintent);
		} else {
			ToastUtil.showMessage(R.string.no_support_sip);
		}
	}

	/**
	 * VoIP 呼叫
	 */
	public void doDialCtalk(final String... args) {
		// Fixes the call type to VOICE before the shared checks.
		doDialCTalk(Device.CallType.VOICE, args) ;
	}

	/**
	 * One-time gate: while the stored flag is true (falling back to the setting's default), an
	 * explanation dialog appears. Tapping its button saves false before dialing, so later calls go
	 * straight to doDirectDialAction.
	 */
	public void showDirectDialByFirst(final String number) {
		boolean firstDirect = CCPPreferences.getSharedPreferences().getBoolean(
		        CCPPreferenceSettings.SETTINGS_DIRECT_CALL.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_DIRECT_CALL.getDefaultValue());
		if (firstDirect) {
			CCPAlertBuilder alertBuilder = new CCPAlertBuilder(mActivity);
			alertBuilder.setMessage(R.string.direct_dial_dialog_body).setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_DIRECT_CALL, false, true);
					} catch (InvalidClassException e) {
						e.printStackTrace();
					}
					doDirectDialAction(number);
				}
			});
			CCPAlertDialog create = alertBuilder.create();
			create.show();
		} else {
			doDirectDialAction(number);
		}
	}

	/**
	 * sip_account is added only when a stored entry has a non-empty account, and local_phone
	 * carries the current user's id.
	 */
	private void doDirectDialAction(String number) {
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(number);

		Intent newintent = new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_VOIP_OUTCALL");
		newintent.putExtra("phoneNumber", number);
		if (null != entry && !TextUtils.isEmpty(entry.getSipaccount())) {
			newintent.putExtra("sip_account", entry.getSipaccount());
		}
		newintent.putExtra("dial_mode", "direct_talk");
		newintent.putExtra("local_phone", Global.clientInfo().getUserid());

		mActivity.startActivity(newintent);
	}

	/**
	 * Same one-time explanation pattern as showDirectDialByFirst, keyed on SETTINGS_BACK_CALL.
	 */
	public void showBackCallByFirst(final String number) {
		boolean firstBack = CCPPreferences.getSharedPreferences().getBoolean(
		        CCPPreferenceSettings.SETTINGS_BACK_CALL.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_BACK_CALL.getDefaultValue());
		if (firstBack) {
			CCPAlertBuilder alertBuilder = new CCPAlertBuilder(mActivity);
			alertBuilder.setMessage(R.string.back_dial_dialog_body).setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_BACK_CALL, false, true);
					} catch (InvalidClassException e) {
						e.printStackTrace();
					}
					doBackCalAction(number);
				}
			});
			CCPAlertDialog create = alertBuilder.create();
			create.show();
		} else {
			doBackCalAction(number);
		}
	}

	/**
	 * Sends no sip_account, only the number, dial_mode "back_talk" and the local user id.
	 */
	private void doBackCalAction(String number) {
		Intent newintent = new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_VOIP_OUTCALL");
		newintent.putExtra("phoneNumber", number);
		newintent.putExtra("dial_mode", "back_talk");
		newintent.putExtra("local_phone", Global.clientInfo().getUserid());
		mActivity.startActivity(newintent);
	}


	/**
	 * VoIP 呼叫 (有sip账号)
	 */
	public void doDialCtalk(String phonenumber, String sipaccount) {

		
		LogUtil.d("send phone number -----" + phonenumber + " ----request voip");

		// Checks run in order: non-empty number, Global.IsActive (a silent return otherwise), SDK
		// initialised, a device present and not OFFLINE.
		if (TextUtil.isEmpty(phonenumber)) {
			ToastUtil.showMessage(R.string.no_support_sip);
			return;
		}
		if (Global.IsActive == false) {
			return;
		}
		if (!CASApplication.getInstance().isSdkInited()) {
			ToastUtil.showMessage(R.string.sdk_init_title);
			return;
		}
		
		boolean isXfriend = false;
		boolean lastVersion = false;
		String sipnumber = sipaccount;
		LogUtil.d("get device" + RLVoiceHelper.getInstance().getDevice());
		try {
			if (RLVoiceHelper.getInstance().getDevice() == null) {
				ToastUtil.showMessage(R.string.sdk_init_title);
				return;
			} else {
				Device.State state = RLVoiceHelper.getInstance().getDevice().isOnline();
				if (state == Device.State.OFFLINE) {
					ToastUtil.showMessage(R.string.sip_offline);
					return;
				}
			}
			// Only a null account triggers the lookup. An empty string skips it and later ends in
			// the no_support_sip toast.
			if (sipnumber == null) {
				ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(phonenumber);

				if (entry == null) {
					ToastUtil.showMessage(R.string.no_support_sip);
					return;
				}

				LogUtil.d("get current sipaccount is " + entry.getSipaccount());
				if (TextUtil.isEmpty(entry.getSipaccount()) == false) {
					isXfriend = true;
				}

				// lastVersion is false throughout, so this returns silently exactly when the
				// stored entry has no SIP account.
				if (!isXfriend || lastVersion) {
					return;
				}
				sipnumber = entry.getSipaccount();
			}

			if (!ProtocolUtil.isConnected()) {
				ToastUtil.showMessage(R.string.current_network_unreachable);
				return;
			}
			// On 2G this overload offers no way to continue the call; its button only opens
			// settings, with ACTION_SETTINGS when the OS version starts with "4." and
			// ACTION_WIRELESS_SETTINGS otherwise, and the method then returns.
			if ("2G".equals(ProtocolUtil.getNetworkName())) {
				CCPAlertBuilder alertBuilder = new CCPAlertBuilder(mActivity);
				alertBuilder.setTitle(R.string.app_tip);
				alertBuilder
				        .setMessage(R.string.voip_change_network)
				        .setPositiveButton(R.string.circle_info_setting, new DialogInterface.OnClickListener() {

					        @Override
					        public void onClick(DialogInterface dialog, int which) {
						        if (CASApplication.getInstance().getOSVersion().startsWith("4.")) {
							        mActivity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						        } else {
							        mActivity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						        }
					        }
				        }).setNegativeButton(R.string.cancle_dial_mode, null);
				CCPAlertDialog create = alertBuilder.create();
				create.show();
				return;
			} else {
				if (TextUtil.isEmpty(sipnumber) == false) {
					Intent newintent = new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_VOIP_OUTCALL");
					newintent.putExtra("phoneNumber", phonenumber);
					newintent.putExtra("sip_account", sipnumber);
					mActivity.startActivity(newintent);
				} else {
					ToastUtil.showMessage(R.string.no_support_sip);
				}
			}
		} catch (Exception e) {
			LogUtil.e("device  initialize error");
		}
	}

}
