/*
 * Receives the SDK's incoming-call broadcast and copies its intent. A chain of three handlers
 * inspects the caller-name parameter and may set the activity to open. When none sets a component,
 * CallInActivity opens.
 */
package com.brinofen.rentarix.ui.voipcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.rentarix.consult.util.handler_callrece.ACtalkHandler;
import com.brinofen.rentarix.consult.util.handler_callrece.HandlerCtalkConsult;
import com.brinofen.rentarix.consult.util.handler_callrece.HandlerCtalkConsultPre;
import com.brinofen.rentarix.consult.util.handler_callrece.HandlerCtalkOriginal;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * SDK 来电（RLVoiceHelper 设置的 PendingIntent，action com.brinofen.rentarix.action_receive_call_in）：
 * 按主叫昵称里的呼叫参数交给处理链选来电界面（普通来电 CallInActivity，咨询电话 ConsultCallIn）
 */
public class CallInReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String nickName = intent.getStringExtra(Device.CALLER_NAME);
		LogUtil.d(LogUtil.getLogUtilsTag(CallInReceiver.class), "incoming call, caller params " + nickName);

		ACtalkHandler original = new HandlerCtalkOriginal();
		ACtalkHandler consult = new HandlerCtalkConsult();
		original.setNextHandler(consult);
		// The chain runs from the original handler to consult, then to consult-pre.
		consult.setNextHandler(new HandlerCtalkConsultPre());

		Intent callIn = new Intent(intent);
		// The copy keeps every extra but drops the broadcast action, so the started activity is
		// chosen only by its component.
		callIn.setAction(null);
		original.handle(nickName, callIn);
		if (callIn.getComponent() == null) {
			// 处理链都不接的参数，按普通来电
			callIn.setClass(context, CallInActivity.class);
		}
		// Required because the activity is started from a receiver context rather than from an
		// activity.
		callIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(callIn);
	}
}
