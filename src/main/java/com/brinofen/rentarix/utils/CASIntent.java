/*
 * Holds the string constants that parts of the app share when sending and receiving intents:
 * action names for broadcasts and activity launches, extra keys, and a few extra values. An
 * IntentFilter matches an action against its full string, so the field name plays no part at
 * runtime and two components talk only when they use identical text. Most actions carry this
 * package and class path as a prefix, but several use another prefix or omit the class segment,
 * and a value need not repeat its field name.
 */
package com.brinofen.rentarix.utils;

import android.net.ConnectivityManager;

/**
 *
 * 本类用于维护各种手机模块(页面)之间传递intent时所使用的常量
 *
 */
public class CASIntent {

	/**
	 * Aliases the platform connectivity broadcast, so a receiver filtering on it hears the
	 * system's network-change notices rather than an app-defined action.
	 */
	public static final String ACTION_NET_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;
 
	/** 当前设备强制从服务器取消激活 */
	public static final String ACTION_FORCE_DEACTIVE = "com.brinofen.rentarix.intent.CASIntent.ACTION_FORCE_DEACTIVE";

	/**
	 * Uses a different prefix from most actions here; a receiver registered with a hand-written
	 * string must copy this exact text, not the usual CASIntent path.
	 */
	public static final String ACTION_ALARM_AT_TIME = "com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_AT_TIME";

	public static final String ACTION_SERVICE_DESTORY = "com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY";

	/** push服务是否注册成功的广播**/
	public static final String ACTION_USER_ACTIVED = "com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER";
	
	public static final String ACTION_ALARM_TRRIGER = "com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER";

    public static final String ACTION_REFREASH_RECHARGE = "com.brinofen.rentarix.intent.CASIntent.ACTION_REFREASH_RECHARGE";

	public static final String ACTION_COMMON_DIAL_CALL = "com.brinofen.rentarix.intent.CASIntent.ACTION_COMMON_DIAL_CALL";

	/** 专家意见advise表数据初始化成功发送该广播 */
	public static final String ACTION_EXPERT_MAIN = "com.brinofen.rentarix.intent.CASIntent.ACTION_EXPERT_MAIN";

	public static final String ACTION_EXPERT_LIST_VIEW = "com.brinofen.rentarix.intent.CASIntent.ACTION_EXPERT_LIST_VIEW";

	/** 跳转专家纯语音咨询界面 */
	public static final String ACTION_VOIP_OUTCALL = "com.brinofen.rentarix.intent.CASIntent.ACTION_VOIP_OUTCALL";
	/**
	 * Distinct from ACTION_VOIP_OUTCALL, so one receiver can register both and branch on
	 * getAction().
	 */
	public static final String ACTION_VOIP_INCALL = "com.brinofen.rentarix.intent.CASIntent.ACTION_VOIP_INCALL";
	
	/** 专家图文咨询 */
	public static final String ACTION_EXPERT_CONMUI = "com.brinofen.rentarix.intent.CASIntent.ACTION_EXPERT_CONMUI";
	
	/* 初始化数据时：关于平台数据初始化完成，更新相关Module状态 */
	/** 企业数据初始化完成的广播 */
	public static final String ACTION_ENTERPRISE_INIT = "com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT";

	/** 企业信息数据初始化完成的广播*/
	public static final String ACTION_ENTERPRISE_BOOK  =  "com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_BOOK";
    /**
     * Carries exactly the same value as ACTION_ENTERPRISE_BOOK, so a broadcast sent under either
     * name reaches receivers registered for either, and the action string alone cannot tell the
     * two apart.
     */
    public static final String ACTION_UPDATE_ENTERPRISE_BOOK  =  "com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_BOOK";
	
	

	/** 已登录，请求加载本地联系人数据 */
	public static final String ACTION_ACCOUT_INIT_CONTACTS = "com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS";

	/** 联系人电话为null时发广播删除号码为null的数据 */
	public static final String ACTION_NULL_CONTACTS_NUMBER = "com.brinofen.rentarix.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER";

	/** 通话记录数据初始化 */
	public static final String ACTION_CALL_LOG_INIT = "com.brinofen.rentarix.intent.CASIntent.ACTION_CALL_LOG_INIT";

	/** 从手机通讯录数据库中删除联系人及其电话 */
	public static final String ACTION_DELETE_CONATCT_FROM_PHONEBOOK = "com.brinofen.rentarix.intent.CASIntent.ACTION_DELETE_CONATCT_FROM_PHONEBOOK";

	/* 注销时：用户跳转到登录页面后，需要关闭相关Activity */
	/** 注销 */
	public static final String ACTION_ACCOUNT_LOGOUT = "com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT";

	/** 服务器通知被踢，强制销毁主Activity */
	public static final String INTETN_KICKOFF = "com.brinofen.rentarix.intent.CASIntent.INTETN_INTETN_KICKOFF";

	/**
	 * The three video actions differ only in their last word; each one a component wants must be
	 * added to its filter separately.
	 */
	public static final String ACTION_VIDEO_OUTCALL = "com.brinofen.rentarix.intent.CASIntent.ACTION_VIDEO_OUTCALL";

	public static final String ACTION_VIDEO_INCALL = "com.brinofen.rentarix.intent.CASIntent.ACTION_VIDEO_INCALL";

	public static final String ACTION_VIDEO_INTCALL = "com.brinofen.rentarix.intent.CASIntent.ACTION_VIDEO_INTCALL";

	/** 更新室外咨询列表 */
	public static final String ACTION_UPDATE_CONSULT_INFO = "com.brinofen.rentarix.intent.ACTION_UPDATE_CONSULT_INFO";
	
	// 查询专家详情界面 
	public static final String ACTION_EXPERT_DETAIL_VIEW = "com.brinofen.rentarix.intent.CASIntent.ACTION_EXPERT_DETAIL_VIEW";
	
	// 根据患者id,医生id,获取信息,发起通话 界面
	public static final String ACTION_EXPERT_ORDER = "com.brinofen.rentarix.intent.CASIntent.ACTION_EXPERT_ORDER";

	/*******************************************************************************************
	 ********************* 以下是IM 页面之间intent动作等常量 ********************************** 
	 *******************************************************************************************
	 */
	//数据传递
	/** IM中的实体类Contact的传递的键名称 */
	public static final String KEY_RAW_CONTACT_ID = "rawContactId";
	/** 对讲呼叫来源为来电并未打开软键盘其Intent中号码*/
	public static final String VALUE_DIAL_VOIP_INPUT = "VoIPInput";
	/**
	 * Extra key, not an action: it names a value inside the intent's extras, and the reading side
	 * must pass this same key to getStringExtra or the lookup returns null.
	 */
	public static final String KEY_PHONE_NUMBER = "phoneNumber";
	
	/**
	 * Keys here are short unprefixed names, so putting two extras with the same key into one
	 * intent keeps only the last value.
	 */
	public static final String KEY_LOCAL_PHONE_NUMBER = "local_phone";
	
	/** 网络拨打的模式 */
	public static final String KEY_NET_DIAL_MODE = "dial_mode";
	
	/** sip帐号 */
	public static final String KEY_SIP_ACCOUNT = "sip_account";
	
	/** sip号码名称 */
	public static final String KEY_SIP_NAME = "sip_name";
	
	
	/** 普通网络电话  */
	public static final String VALUE_DIAL_MODE_FREE = "voip_talk";
	
	/** 可视电话  */
	public static final String VALUE_DIAL_MODE_VEDIO = "vedio_talk";
	

	 /** 仅在网络接通后拨打 */
     public static final String VALUE_DIAL_MODE_DIRECT = "direct_talk";	
	
     /** 减速之后出呼 */
     public static final String VALUE_DIAL_MODE_BACK = "back_talk";
	
	
	/** 显示呼叫来源来自手机方式的intent */
	public final static String VALUE_DIAL_SOURCE_PHONE = "srcPhone";
	
	public static final String KEY_VOIP_CHATTING  =  "voip_chatting";
	
	/** 专家医生每通话一分钟的收费标准 */
	public static final String KEY_DOCTOR_UNIT_PRICE  =  "doctor_unit_price";
	
	

	/**接收本地数据库中添加好友消息*/
	public static String INTENT_NOTIFYDOCTOR = "com.brinofen.rentarix.intent.CASIntent.notify.doctor";
	
	public static final String INTENT_VOICE_PALY_COMPLETE = "com.brinofen.rentarix.intent.CASIntent.INTENT_VOICE_PALY_COMPLETE";
	
	
	// 接收系统消息
	public static final String INTENT_RECEIVE_SYSTEM_MESSAGE = "com.brinofen.rentarix.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE";
	
	// 接收图文消息
	public static final String INTENT_IM_RECIVE = "com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE";

	// 接收小助手消息
	public static final String INTENT_IM_HELPER_RECIVE = "com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE";

	// 接收VIP消息
	public static final String INTENT_IM_VIP_RECIVE = "com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE";
	
	/** 我要咨询-接收消息推送广播 */
	public static final String INTENT_IM_RECIVE_REQUIRY = "com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE_REQUIRY";
	
	
	/**
	 * Paired with INTENT_DISCONNECT_CCP; their distinct values let one receiver handle both by
	 * comparing getAction() with each constant.
	 */
	public final static String INTENT_CONNECT_CCP = "com.brinofen.rentarix.intent.CASIntent.INTENT_CONNECT_CCP";

	public final static String INTENT_P2P_ENABLED = "com.brinofen.rentarix.intent.CASIntent.INTENT_P2P_ENABLED";

	/** 更新联系人界面的提示数据 */
	public final static String INTENT_UPDATE_CONTACT_NOTICE = "com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_CONTACT_NOTICE";
	
	/** 拉取管家助手通知界面数据 */
	public final static String INTENT_UPDATE_MANAGE_NOTICE= "com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_MANAGE_NOTICE";
	
	
	public final static String INTENT_INVALIDPROXY = "com.brinofen.rentarix.intent.CASIntent.INTENT_INVALIDPROXY";

	public final static String INTENT_DISCONNECT_CCP = "com.brinofen.rentarix.intent.CASIntent.INTENT_DISCONNECT_CCP";
	
	/***[退出页面]**/
	public final static String INTENT_OVER_INTER_PHONE = "com.brinofen.rentarix.intent.CASIntent.INTENT_OVER_INTER_PHONE";
	
	
	/** 网络语音通话呼入 Intent */
	public final static String INTENT_RECIVE_INTER_PHONE = "com.brinofen.rentarix.intent.CASIntent.INTENT_RECIVE_INTER_PHONE";
	
	/** 跳转到会话页面 */
	public final static String INTETN_CHATTING_CALL = "com.brinofen.rentarix.intent.CASIntent.INTETN_CHATTING_CALL";
	
	
	
	public final static String INTENT_RECIVE_CHAT_ROOM = "com.brinofen.rentarix.intent.CASIntent.INTENT_RECIVE_CHAT_ROOM";
	
	public final static String INTENT_DISMISS_GROUP  = "com.brinofen.rentarix.intent.CASIntent.INTENT_DISMISS_GROUP";
	
	/**
	 * This value and the next differ only by the _VIEW suffix; since matching is exact, a filter
	 * registered for one does not catch the other.
	 */
	public final static String ACTION_UPDATE_GROUPLIST  = "com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST";
	public final static String ACTION_UPDATE_GROUPLIST_VIEW  = "com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST_VIEW";
	/** 刷新群组列表界面数据的广播 */
	public final static String INTENT_INIT_PRIVATE_GROUP_LIST = "com.brinofen.rentarix.intent.CASIntent.INTENT_INIT_PRIVATE_GROUP_LIST";
	
	/** 接收被移除的群 */
	public final static String INTENT_REMOVE_FROM_GROUP = "com.brinofen.rentarix.intent.CASIntent.INTENT_REMOVE_FROM_GROUP";

	public static final String INTENT_CHAT_ROOM_INVITE = "com.brinofen.rentarix.intent.CASIntent.INTENT_CHAT_ROOM_INVITE";
	
	public static final String INTENT_VIDEO_CONFERENCE_DISMISS = "com.brinofen.rentarix.intent.CASIntent.INTENT_VIDEO_CONFERENCE_DISMISS";
	
	public static final String INTENT_CHAT_ROOM_DISMISS = "com.brinofen.rentarix.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS";
	
	public static final String INTENT_JOIN_GROUP_SUCCESS = "com.brinofen.rentarix.intent.CASIntent.INTENT_JOIN_GROUP_SUCCESS";
	
	/** 发送消息成功返回之后，通过intent广播对Sender表进行初始化 */
	public final static String INTENT_UPDATE_SENDER_DATA = "com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_SENDER_DATA";
	
	/**
	 * GROUP_ID and MESSAGE_ID are extra keys, not action names, so they belong in putExtra and
	 * getExtra calls and never in an IntentFilter.
	 */
	public final static String GROUP_ID = "group_id";

	public final static String MESSAGE_ID = "msg_id";

	public static final String INTENT_INVITE_STATE = "com.brinofen.rentarix.intent.CASIntent.INTENT_INVITE_STATE";
	
	public static final String INTENT_ENTERPRISE_INVITE = "com.brinofen.rentarix.intent.CASIntent.INTENT_ENTERPRISE_INVITE";
	
	public static final String INTENT_KICKEDOFF = "com.brinofen.rentarix.intent.CASIntent.INTENT_KICKEDOFF";
	
	public static final String INTENT_DELETE_GROUP_MESSAGE = "com.brinofen.rentarix.intent.CASIntent.INTENT_DELETE_GROUP_MESSAGE";
	
	/**
	 * Another extra key; matching is case-sensitive, so a reader must use this constant rather
	 * than retyping the text with different capitals.
	 */
	public static final String MOBILE_IN_PHONE =  "mobileInPhone";
}
