/*
 * Each constant pairs a shared-preferences key with a default value, and the runtime class of the
 * default decides which value type may be stored under that key. CCPPreferences.savePreference
 * reads both through getId and getDefaultValue. It rejects a value whose class differs from the
 * default's, then picks the editor put method from the value's class. Boolean defaults cover flags
 * and switches, Long defaults of zero hold last-update times in milliseconds, the Integer default
 * holds a pixel height, and empty-string defaults hold text.
 */
package com.brinofen.rentarix.ui.preference;

/**
 * 应用设置项: 每项一个保存用的 key 和默认值(默认值的类型即保存的类型)
 */
public enum CCPPreferenceSettings {

	/** 是否显示过欢迎页 */
	SETTINGS_SPLASH_SHOW("com.brinofen.rentarix_splash_show", Boolean.FALSE),
	/** 首次使用(首次提示) */
	SETTINGS_FIRST_USE("com.brinofen.rentarix_first_use", Boolean.TRUE),
	/** 完全退出 */
	SETTINGS_FULLY_EXIT("com.brinofen.rentarix_fully_exit", Boolean.FALSE),
	/** 帐号是否已激活(登录) */
	SETTINGS_REGIST_ISACTIVE("com.brinofen.rentarix_regist_isactive", Boolean.FALSE),
	/** 登录用的手机号 */
	SETTINGS_REGIST_MOBILE("com.brinofen.rentarix_regist_mobile", ""),
	/** 桌面快捷方式已创建 */
	SETTINGS_MAIN_SHORT_CUT("com.brinofen.rentarix_main_short_cut", Boolean.FALSE),
	/** 欢迎消息已插入 */
	SETTINGS_MSG_SEND("com.brinofen.rentarix_msg_send", Boolean.FALSE),
	/** 直拨首次提示 */
	SETTINGS_DIRECT_CALL("com.brinofen.rentarix_direct_call", Boolean.TRUE),
	/** 回拨首次提示 */
	SETTINGS_BACK_CALL("com.brinofen.rentarix_back_call", Boolean.TRUE),
	/** 通讯录已变更, 需刷新企业通讯录 */
	ADDRESS_BOOK_REFERSH("com.brinofen.rentarix_address_book_refersh", Boolean.FALSE),
	/** 咨询引导已显示 */
	CONSULT_GUIDE("com.brinofen.rentarix_consult_guide", Boolean.FALSE),

	// 设置开关
	SETTINGS_NEWS_NOTICE("com.brinofen.rentarix_news_notice", Boolean.TRUE),
	/**
	 * These switches share the TRUE default, so savePreference accepts only Boolean values for
	 * them; a String such as "true" fails the type check and throws.
	 */
	SETTINGS_VOICE_NOTICE("com.brinofen.rentarix_voice_notice", Boolean.TRUE),
	SETTINGS_SHAKE_NOTICE("com.brinofen.rentarix_shake_notice", Boolean.TRUE),
	SETTINGS_MIC("com.brinofen.rentarix_mic", Boolean.TRUE),
	SETTINGS_AUTO("com.brinofen.rentarix_auto", Boolean.TRUE),
	SETTINGS_CLEAR("com.brinofen.rentarix_clear", Boolean.TRUE),
	SETTINGS_QQ("com.brinofen.rentarix_qq", Boolean.TRUE),
	SETTINGS_PHONE("com.brinofen.rentarix_phone", Boolean.TRUE),
	SETTINGS_EMAIL("com.brinofen.rentarix_email", Boolean.TRUE),

	// 上次更新时间(毫秒)
	SETTINGS_CONTACT_UPDATE("com.brinofen.rentarix_contact_update", Long.valueOf(0L)),
	/**
	 * A Long default of zero means savePreference accepts only Long values here, so an Integer 0
	 * fails Long.class.isInstance and throws InvalidClassException instead of being stored.
	 */
	SETTINGS_ENTERPRISE_BOOK_BAKUP("com.brinofen.rentarix_enterprise_book_bakup", Long.valueOf(0L)),
	SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST("com.brinofen.rentarix_enterprise_book_bakup_request", Long.valueOf(0L)),
	SETTINGS_PUBLIC_GROUPS("com.brinofen.rentarix_public_groups", Long.valueOf(0L)),
	SETTINGS_PRIVATE_GROUPS("com.brinofen.rentarix_private_groups", Long.valueOf(0L)),
	SETTINGS_REFERENCE_GROUP_MEMBERS("com.brinofen.rentarix_reference_group_members", Long.valueOf(0L)),
	SETTINGS_SYS_MSG_UPDATE("com.brinofen.rentarix_sys_msg_update", Long.valueOf(0L)),
	SETTINGS_CONSULTUI_REFRESH_TIMER("com.brinofen.rentarix_consultui_refresh_timer", Long.valueOf(0L)),
	SETTINGS_CONSULTUI_REFRESH_TIMER2("com.brinofen.rentarix_consultui_refresh_timer2", Long.valueOf(0L)),
	AGENT_DOCTOR_REFRESH_TIMER("com.brinofen.rentarix_agent_doctor_refresh_timer", Long.valueOf(0L)),
	MY_PATIENT_ON_HOSPITAL("com.brinofen.rentarix_my_patient_on_hospital", Long.valueOf(0L)),
	MY_PATIENT_OUT_HOSPITAL("com.brinofen.rentarix_my_patient_out_hospital", Long.valueOf(0L)),
	MY_PATIENT_IHU("com.brinofen.rentarix_my_patient_ihu", Long.valueOf(0L)),
	MY_PATIENT_MEMBER("com.brinofen.rentarix_my_patient_member", Long.valueOf(0L)),

	/** 键盘高度(px) */
	SETTINGS_KEYBORD_HEIGHT("com.brinofen.rentarix_keybord_height", Integer.valueOf(0)),

	/** 通讯录备份密码校验串 */
	SETTINGS_CONTACT_BACKUP_VALIDATE("com.brinofen.rentarix_contact_backup_validate", ""),
	/** 裁剪图片的原图路径 */
	SETTINGS_CROPIMAGE_OUTPUTPATH("com.brinofen.rentarix_cropimage_outputpath", ""),
	/** 当前聊天对象(不弹通知) */
	SETTING_CHATTING_CONTACTID("com.brinofen.rentarix_chatting_contactid", ""),
	/** 企业管理员帐号 */
	SETTINGS_ENTERPRISE_ADMIN("com.brinofen.rentarix_enterprise_admin", ""),
	/** 图片预览: 已选中(intent extra) */
	SETTINGS_PREVIEW_SELECTED("com.brinofen.rentarix_preview_selected", Boolean.FALSE);

	/**
	 * Key that the value is stored under and removed from.
	 */
	private final String mId;
	/**
	 * Default value that also acts as the type template; a null here would make savePreference
	 * skip its type check.
	 */
	private final Object mDefaultValue;

	/**
	 * Enum constructors are implicitly private, and both fields are final, so a constant's key and
	 * default never change once the enum is loaded.
	 */
	private CCPPreferenceSettings(String id, Object defaultValue) {
		this.mId = id;
		this.mDefaultValue = defaultValue;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Returns the shared default object itself; Boolean, Long, Integer and String are immutable,
	 * so callers cannot alter it through this reference.
	 */
	public Object getDefaultValue() {
		return mDefaultValue;
	}
}
