/*
 * Constants for settings: preference key strings under System and int codes for settings-menu
 * entries.
 */
package com.brinofen.rentarix.model.setting;

public class Setting {

	/**
	 * Inside Setting, unqualified System means this nested class, so java.lang.System must be
	 * written in full.
	 */
	public static class System {
		// 震动回拨电话
		public static final String HAPTIC_CALL_ACTIVE = "haptic_call_active";

		// VOIP呼出震动
		public static final String HAPTIC_DIAL_OUT = "haptic_dial_out";

		// VOIP呼叫断开震动
		public static final String HAPTIC_CALL_DISC = "haptic_call_disc";

		// 联系人数量异常
		public static final String CONTACTS_NUM_NULL = "contacts_num_null";
	}

	// 通讯录设置
	public final static int CONCTACT_BOOK_SETTING = 1;

	// 联系人加入重复项
	public final static int CONTACT_JOIN_DUP = 2;

	// 导入sim卡
	public final static int CONTACT_IMPORT_SIM = 3;

	// 关于互易通
	public final static int CONTACT_ABOUT_HYT = 4;

	// 注销
	public final static int LOGOUT = 5;

}
