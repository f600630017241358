/*
 * Maps server strings for system messages to local values: a processing status to a state code and
 * a member level to a display name. It also provides a name fallback and a random id.
 */
package com.brinofen.rentarix.consult.util;

import android.text.TextUtils;

import java.util.UUID;

/**
 * 系统消息（会员/助理通知）工具
 */
public class SysMsgUtil {

	/** 待处理 */
	public static final int STATE_NEW = 0;
	/** 已同意 */
	public static final int STATE_AGREED = 1;
	/** 已拒绝 */
	public static final int STATE_REFUSED = 2;
	/** 已支付 */
	public static final int STATE_SUCCESS = 3;
	/** 支付失败/超时 */
	public static final int STATE_FAILED = 4;

	/**
	 * 处理状态转为数字：new 0，agree(d) 1，refuse(d) 2，success 3，failed/overtime 4，其他 -1
	 */
	public static int transferMsgState(String processStatus) {
		if (TextUtils.isEmpty(processStatus)) {
			return -1;
		}
		// Prefix matching after lowercasing accepts variants. For example, "Agreed" becomes
		// "agreed", which starts with "agree" and gives 1, and "overtime" gives 4.
		String s = processStatus.toLowerCase();
		if (s.startsWith("new")) {
			return STATE_NEW;
		} else if (s.startsWith("agree")) {
			return STATE_AGREED;
		} else if (s.startsWith("refuse")) {
			return STATE_REFUSED;
		} else if (s.startsWith("success")) {
			return STATE_SUCCESS;
		} else if (s.startsWith("fail") || s.startsWith("overtime")) {
			return STATE_FAILED;
		}
		// Unknown or empty statuses give -1, which is outside every STATE constant.
		return -1;
	}

	/**
	 * 会员等级转为名称：1钻石 2金牌 3银牌 4医顾问 5锦旗
	 */
	public static String transferLevel(String level) {
		// Calling equals on the literal handles a null level, which falls through to "".
		if ("1".equals(level)) {
			return "钻石会员";
		} else if ("2".equals(level)) {
			return "金牌会员";
		} else if ("3".equals(level)) {
			return "银牌会员";
		} else if ("4".equals(level)) {
			return "医顾问";
		} else if ("5".equals(level)) {
			return "锦旗";
		}
		return "";
	}

	/**
	 * 显示的名称：没有名称时显示voip账号
	 */
	public static String getShowName(String voip, String name) {
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		// A null voip gives "", so the result is never null.
		return voip == null ? "" : voip;
	}

	/**
	 * 预处理id（邀请助理等）
	 */
	public static String getUUid() {
		// Removing the hyphens leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
