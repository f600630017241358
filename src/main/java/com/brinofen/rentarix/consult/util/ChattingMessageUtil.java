package com.brinofen.rentarix.consult.util;

import android.content.Context;

import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;

/**
 * 打开与某个用户（助理等）的聊天界面
 */
public class ChattingMessageUtil {

	/**
	 * @param voip 对方的 VoIP 账号
	 * @param phone 对方手机号
	 * @param name 对方名称
	 */
	public static void openChatroom(String voip, String phone, String name, Context context) {
		if (context == null) {
			return;
		}
		// The session id is looked up by the VoIP account; a null context returns before any
		// lookup.
		long threadId = SQLiteManager.getInstance().querySessionIdForByContactId(voip);
		CCPAppManager.startIMessageActivity(context, threadId, voip, phone, name, "", "");
	}
}
