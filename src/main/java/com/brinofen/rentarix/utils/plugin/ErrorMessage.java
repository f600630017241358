/*
 * Maps result codes to local prompt texts. An unknown code gives "", which tells the caller to
 * show the server's own description. The CloopenReason overload just looks up its code.
 */
package com.brinofen.rentarix.utils.plugin;

import com.brinofen.phone.core.voice.model.CloopenReason;

import java.util.HashMap;

/**
 * <p>
 * Description: 错误码对应的本地提示, 没有本地提示的返回 ""(用服务器返回的描述)
 * </p>
 */
public class ErrorMessage {

	private static final HashMap<Integer, String> mMessages = new HashMap<Integer, String>();

	static {
		mMessages.put(-1, "无法连接服务器，请稍后重试!");
		mMessages.put(170005, "无法连接到服务器，请检查你的网络或稍后重试");
		mMessages.put(230007, "语音发送被取消");
		mMessages.put(108032, "当前有用户正在讲话");
		mMessages.put(108037, "当前有用户正在讲话");
	}

	public static String getErrorMessage(int code) {
		String message = mMessages.get(code);
		return message == null ? "" : message;
	}

	public static String getErrorMessage(CloopenReason reason) {
		// A null reason is treated like an unknown code.
		if (reason == null) {
			return "";
		}
		return getErrorMessage(reason.getReasonCode());
	}
}
