/*
 * Static helper hub: it holds fixed values (request keys, URI paths, dial modes, preference keys,
 * user-facing error texts) and static lookups that hand off to the application object, the SQLite
 * managers, the contact caches and the shared preferences. Callers get the signed-in identity,
 * display names and photos, and build request URLs and the User-Agent header from here. Shared
 * mutable state is the static duty-price list, the public IsActive and C_TALK_CALL_BACK flags and
 * the photo cache. None of it is synchronized, so callers on different threads share it unguarded.
 */
package com.brinofen.rentarix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.ResDuty;
import com.brinofen.rentarix.consult.bean.ShowPhone;
import com.brinofen.rentarix.consult.util.PriceComparator;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.structure.SoftHashMap;
import com.brinofen.rentarix.core.tools.ContactPhotoLoader;
import com.brinofen.rentarix.core.tools.RestUrlUtils;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.preference.CCPPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Global {
    /**
     * Passed by getServerAddress to FileAccessor.getServerAddress, so it decides which server
     * address every URL built here uses.
     */
    public static final boolean ONLINE_ADDRESS = true;
    public static final boolean TEST_ADDRESS = false;
    public static final String WEB_GATE = "106";
    public static final String CONFERENCE_ID = "@conference.com";
    public static final String TALKROOM_ID = "@talkroom.com";
    public static final String PHONE_SEPARATOR = ",";
    public static final String CONTACTS_HAS_CUSTOM_PHOTO = "1";
    public static final String VENDOR_MOTO = "Motorola";
    public static final String VENDOR_XIAOMI = "Xiaomi";
    public static final String Init_Key = "YOUR_INIT_KEY";
    public static final String kEY_SELECT_PHONE_MODE = "phone_mode";
    public static final String ICON_TOUXIANG_PERSION_GRAY = "icon_touxiang_persion_gray";
    public static final String SYSTEM_CONFIG_PREFS = "system_config_prefs";
    public static final String LOCAL_NETWORK_ERROR = "无法连接到服务器，请检查你的网络或稍后重试";
    public static final String LOCAL_DISCONNECT_ERROR = "网络连接不可用，请稍后重试";
    public static final String LOCAL_UNKNOWN_ERROR = "无法连接服务器，请稍后重试!";
    public static final String FORCE_LOGOUT_TEXT = "该帐号已在其他手机激活，如需在本机使用，请重新激活！";
    /**
     * Holds the list last given to setDutyPrice. getDutyPrice sorts it in place and hands out this
     * same list, not a copy.
     */
    private static List<ResDuty> mDutyPrice = new ArrayList<ResDuty>();

    public static final String SERVICE_CONTACT_ENTRY = "service_contact_entry";
    public static final String SERVICE_RESEND_MOBILES = "service_resend_mobiles";
    public static final String SERVICE_RESEND_TYPE = "service_resend_type";
    public static final String SYSTEM_SENDER = "1800000000";
    /**
     * Update levels kept as strings, so callers compare them with equals rather than ==.
     */
    public static final String UPDATE_NONE = "0";
    public static final String UPDATE_HANDLE = "1";
    public static final String UPDATE_FORCE = "2";
    public static final String KEY_IS_ACTIVIE = "isActive";
    /**
     * Public, mutable and unsynchronized. KEY_IS_ACTIVIE is the key name that goes with it.
     */
    public static boolean IsActive = false;
    public static boolean C_TALK_CALL_BACK = false;
	/**拨打电话模式：单号码直播*/
	public static final int MODE_SINGLE_DIRECT_DIAL = 1;
	/**
	 * Dial modes run 1 to 5. Each value must stay distinct because callers pick the dialing path
	 * by it.
	 */
	public static final int MODE_DIRECT_BACK_DIAL = 2;
	/**拨打电话模式：免费直播*/
	public static final int MODE_FREE_DIRECT_DIAL = 3;
	/**拨打电话模式：免费回拨*/
	public static final int MODE_FREE_DIRECT_BACK_DIAL = 4;
    public static final int MODE_SINGLE_COMMON_DIAL = 5;

    /**
     * Package-visible bitmap cache keyed by string, created with an argument of 12.
     */
    static SoftHashMap<String,Bitmap> photoCache = new SoftHashMap<String,Bitmap>(12);


    /**
     * Every URL that getRequestUrl builds starts from this address.
     */
    public static String getServerAddress(){
    	return FileAccessor.getServerAddress(ONLINE_ADDRESS);
    }

	/**
	 * Distinct item ids 1 to 5 for the chat message context menu. A handler tells the chosen
	 * action apart only by these values.
	 */
	public static class ChattingContextMenuId {
		public static final int MENUID_COPY = 0x01;
		public static final int MENUID_RESEND = 0x02;
		public static final int MENUID_DELETE = 0x03;
		public static final int MENUID_MORE = 0x04;
		public static final int MENUID_RETRANS = 0x05;
	}

	/**
	 * String identifiers for request types. Callers match them as strings, so the text must stay
	 * the same, not just the number.
	 */
	public static class RequestKey{
		public static final String KEY_CLIENT_REG = "101010";
		public static final String KEY_CLIENT_REG_AUTH = "101011";
		public static final String KEY_UPDATE_CLIENT_VERSION = "101012";
		public static final String KEY_UPDATE_VERSION = "101014";
		public static final String KEY_LOAD_GROUPS = "201012";
		public static final String KEY_QUERY_PUBLIC_GROUPS = "201010";
		public static final String KEY_QUERY_GROUP_DETAIL_NET= "201013";
		public static final String KEY_QUERY_GROUP_MEMBERS_NET = "201014";
		public static final String KEY_QUERY_PRIVATE_GROUPS_NET = "201015";
		public static final String KEY_QUIT_GROUPS = "201016";
		public static final String KEY_DISMISS_GROUPS= "201017";
		public static final String KEY_MODIFY_GROUP_DECLARE= "201019";
		public static final String KEY_DELETE_GROUP_MESSAGE= "201018";
		public static final String KEY_ACCOUNT_LOGOUT = "101013";
		public static final String KEY_ACCOUNT_NET = "101015";
		public static final String KEY_USERVOIP_NET = "101016";
		public static final String KEY_ENTERPRISE_LIST_ACTION = "101017";
		public static final String KEY_LOAD_CALL_LOG = "101018";
		public static final String KEY_QUERY_CALL_LOG_ALL = "101019";
		public static final String KEY_DELETE_IMESSAGE_THREAD = "101021";
		public static final String KEY_LOAD_IMESSAGE_THREAD= "101022";
		public static final String KEY_LOAD_IM_SESSION = "101023";
		public static final String KEY_LOAD_COMPLETE_LOCAL_CONTACTS = "101030";
		public static final String KEY_QUERY_X_CONTACTS = "101026";
		public static final String KEY_QUERY_CONTACTS = "101025";
		public static final String KEY_LOAD_CAPABILITY_CONTACTS = "101024";
		public static final String KEY_INI_EMOJI = "101020";
		public static final String KEY_LOGOUT = "201026";
		public static final String KEY_LOAD_LOCAL_CONTACTS = "101029";
		public static final String KEY_QUERY_CONTACTS_BY_DIAL = "101027";
		public static final String KEY_QUREY_SINGLE_CONTACT = "101028";
		public static final String KEY_CREATE_GROUP = "2010211";
		public static final String KEY_INVITE_JOIN_GROUP = "201020";
		public static final String KEY_LOAD_ENTERPRISE_GROUPS = "201021";
		public static final String KEY_LOAD_ENTERPRISE_CONTACTS_ALL = "201022";
		public static final String KEY_SAY_HI_WITH_PERMISSON = "201023";
		public static final String KEY_VERIFY_JOIN_GROUP = "201024";
		public static final String KEY_ZIP_IMAGE = "201024";
		public static final String KEY_LOAD_ENTERPRISE_CONTACTS_BY_ID= "201025";
		public static final String KEY_ANSWER_INVITE_GROUP = "201025";
		public static final String KEY_CLEAR_IMESSAGE = "201027";
		public static final String KEY_COMPRESSE_IMAGE = "201028";
		public static final String KEY_GET_COMSTATUS = "201029";
		public static final String KEY_UPLOAD_CONTACTS_WITH_ALL = "201030";
		public static final String KEY_UPLOAD_CONTACTS_WITH_ALL_PREPARE = "201031";
		public static final String KEY_DOWNLOAD_CONTACTS_WITH_ALL = "201032";
		public static final String KEY_VALIDATE_CONTACTSYNC = "201033";
		public static final String KEY_DELETE_CHOICE_MESSAGE = "201034";
		public static final String KEY_FEEDBACK = "201035";
		public static final String KEY_IM_THREAD_TEXT_READ = "101032";
		public static final String KEY_UPDATEPWD = "201036";
		public static final String KEY_VERIFICATION_PHONE = "201037";
		public static final String KEY_DELETE_GROUP_MEMBER = "201038";
         public static final String KEY_DELETE_SYSTEM_MESSAGE = "201039";
		public static final String KEY_ALL_THREAD_UNREAD = "101033";
		public static final String KEY_REQUEST_ENTERPRISE_BOOK =  "101031";
		public static final String KEY_LOAD_NEW_IMESSAGE_THREAD = "101034";
		public static final String KEY_QUERY_CALL_DETAILS_LIST_BY_ID = "606060";
	}
	
	/**
	 * Path parts that getRequestUrl appends right after the server address. Each starts with "/",
	 * so no separator is added between host and path.
	 */
	public static class RequestUri{
		public static final String URI_CLIENT_AUTH = "/ClientAuth";
		public static final String URI_ACCOUNT_LOGOUT = "/UnReg";
		public static final String URI_CLIENT_AUTH_CODE = "/GetAuthSMS";
		public static final String URI_QUERY_PUBLIC_GROUPS= "/Group/GetPublicGroups";
		public static final String URI_QUERY_GROUP_INFO = "/Group/QueryGroupDetail";
		public static final String URI_QUERY_GROUP_MEMBERS = "/Member/QueryMember";
		public static final String URI_QUERY_PRIVAT_GROUPS = "/Member/QueryGroup";
		public static final String KEY_DEL_MEMBER_OF_GROUP = "/Group/DeleteGroupMember";

		public static final String URI_VERIFY_JOIN_GROUP = "/Member/AskJoin";
		public static final String URI_INVITE_JOIN_GROUP = "/Group/InviteJoinGroup";
		public static final String URI_ANSWER_INVITE_GROUP = "/Member/InviteGroup";
		
		public static final String URI_JOIN_GROUP = "/Group/JoinGroup";
		public static final String URI_QUIT_GROUPS = "/Group/LogoutGroup";
		public static final String URI_DISMISS_GROUPS= "/Group/DeleteGroup";
		public static final String URI_CREATE_GROUP = "/Group/CreateGroup";
		public static final String URI_MODIFY_GROUP = "/Group/ModifyGroup";
		
		
		public static final String URI_ENTERPRISE_LIST_ACTION = "/ConfirmInvit";
		public static final String URI_ENTERPRISE_BOOK_ACTION = "/DownloadCOMAddBook";
        public static final String URI_SMS_TEMPLATE =  "/SMS/TemplateSMS";
        
        public static final String URI_GET_VOIP_ACCOUNT = "/GetVoipAccount";
        public static final String URI_UPLOAD_USERINFO = "/SetUserInfo";
        public static final String URI_GET_VOIP_USER_INFO = "/GetVOIPUserInfo";
        
        public static final String URI_UPDATE_CLIENT_VERSION = "/GetVersion";
        public static final String URI_GET_NEWEST_VERSION = "/GetNewestVersion";
        public static final String URI_DOWNLOAD_NEWVERSION = "/download/client.apk";
        public static final String URI_GET_COMSTATUS = "/GetComStatus";
        public static final String URI_BACKUP_CONTACTS = "/BackupContacts";
    	public static final String URI_DOWNLOAD_CONTACTS = "/DownloadContacts";
    	public static final String URI_FEEDBACK = "/FeedBack";
    	
    	public static final String URI_UPDATEPWD = "/UpdatePwd";
	}

	
	/**
	 * Key names for request parameters and extras. The sender and the reader must use the same
	 * string.
	 */
	public static class RequestProperties{
		public static final String FORMAT_TIMESTAMP = "formatTimestamp";
        public static final String REQUEST_DATE = "date";
        public static final String COMPRESS_IMAGE_PATH = "compress_image_path";
        public static final String PARAMS_KEY_MESSAGES = "com.brinofen.rentarix.msgs";
        public static final String VALIDATE_CONTACTSYNC = "validate_contactsync";
        public static final String IDS = "ids";
        public final static String JOINED = "joined";
        public static final String MESSAGE_RECEIVE_TIME = "receive_time";
	}

	
	public static String getChannel(){
		return CASApplication.getInstance().getChannel();
	}
	
	public static String getVersion(){
		return CCPAppManager.getVersion();
	}
	
	public static int getVersionCode(){
		return CCPAppManager.getVersionCode();
	}
	
	/**
	 * Returns whatever the application object holds, which may be null before sign-in. The callers
	 * below check for that.
	 */
	public static ClientAuthInfo clientInfo(){
		return CASApplication.getInstance().getClientAuthInfo();
	}
	
	/**
	 * Never returns null. With no auth info or no user id it gives "", so callers test emptiness,
	 * not null.
	 */
	public static String getPhoneNum(){
		ClientAuthInfo cInfo = clientInfo();
		if(cInfo != null && cInfo.getUserid() != null){
			return cInfo.getUserid();
		}
		return "";
	}

	/**
	 * Goes through consultUserInfo, so each call runs a SQLite query. Gives "" when there is no
	 * record or no VoIP id.
	 */
	public static String getVoip(){
		ConsultInfo consultInfo = consultUserInfo();
		if(consultInfo != null && consultInfo.getVoipId() != null){
			return consultInfo.getVoipId();
		}
		return "";
	}

    /**
     * Copies two stored values, under the keys "selectedPhoneNum" and "selectedPhoneNumName", into
     * ShowPhone's static state. The first goes through a setter, the second is assigned to the
     * field directly.
     */
    public static void initNumDisplay() {
        ShowPhone.setSELECTED_NUM_V(ConsultSQLManager.getInstance().queryNumDisplay("selectedPhoneNum"));
        ShowPhone.SELECTED_NUMNAME_V = ConsultSQLManager.getInstance().queryNumDisplay("selectedPhoneNumName");
    }

	/**
	 * Sorts the shared list in place with PriceComparator on every call, then returns the live
	 * list. Changes the caller makes to it change the static state.
	 */
	public static List<ResDuty> getDutyPrice(){
        Collections.sort(mDutyPrice,new PriceComparator());
        return mDutyPrice;
    }

	/**
	 * When a different list comes in, the old one is emptied before it is replaced. Anyone still
	 * holding the list from an earlier getDutyPrice then sees it empty. Passing the current list
	 * again keeps its contents.
	 */
	public static void setDutyPrice(List<ResDuty> prices){
        if (mDutyPrice != prices) mDutyPrice.clear();
        mDutyPrice = prices;
    }

	/**
	 * No caching here: every call asks SQLiteManager again.
	 */
	public static ConsultInfo consultUserInfo(){
		return SQLiteManager.getInstance().queryConsultUserInfo();
	}

	public static String networkName(){
		return ProtocolUtil.getNetworkName();
	}
	
	public static String getString(int resId){
		return CASApplication.getInstance().getString(resId);
	}
	
	
	public static Bitmap getCacheBitmap(String imageName){
		return CASApplication.getInstance().getBitmapByCache(imageName);
	}

	/**
	 * With no auth info it returns the default avatar right away. Otherwise it looks up the photo
	 * for the signed-in user id.
	 */
	public static Bitmap getSelfPhoto(){
		ClientAuthInfo cInfo = clientInfo();
		if(cInfo == null){
			return ContactPhotoLoader.getInstance().getDefaultAvatar();
		}
		return getPhoto(cInfo.getUserid());
	}

	/**
	 * Lookup order: the in-memory ContactPhotoLoader cache first, then the photo bytes stored by
	 * UserSipInfoStorage. Stored bytes are decoded and put into the loader cache, so the next call
	 * is served from memory. When nothing is stored, the default avatar is returned but not
	 * cached, so the storage query repeats on every later call for that number.
	 */
	public static Bitmap getPhoto(String phoneNumber){
		Bitmap photoBitmap = ContactPhotoLoader.getInstance().getPhoto(phoneNumber);
		if(photoBitmap == null) {
			byte[] queryPhoto = UserSipInfoStorage.getInstance().queryPhoto(phoneNumber);
			if(queryPhoto == null){
				photoBitmap = ContactPhotoLoader.getInstance().getDefaultAvatar();
			}else{
				photoBitmap = ImageUtil.byteToBitmap(queryPhoto);
				ContactPhotoLoader.getInstance().putPhotot(phoneNumber, photoBitmap);
			}
		}else{
			photoBitmap = ContactPhotoLoader.getInstance().getPhoto(phoneNumber);
		}
		return photoBitmap;
	}

	/**
	 * Returns null for an empty or null number, and also when the contacts cache has not been
	 * loaded yet. Otherwise it returns the cache's match by phone, which may also be null.
	 */
	public static SimpleContact getCacheContact(String phoneNumber){
		if(TextUtils.isEmpty(phoneNumber) || ContactsCache.getInstance().getContacts() == null){
			return null;
		}
		return ContactsCache.getInstance().getContacts().getValueByPhone(phoneNumber);
	}

	/**
	 * Group ids take their name from the group table. Any other id is treated as a SIP account and
	 * resolved through getDisplayNameBySip.
	 */
	public static String getContactDisplayName(String sip){
		if(TextUtil.isGroupContact(sip)){
			return SQLiteManager.getInstance().queryGroupName(sip);
		}else {
			return getDisplayNameBySip(sip);
		}
	}

	/**
	 * The two lookups below call the same query. One passes the mobile with a null SIP account,
	 * the other the reverse, and both pass "" as the third argument.
	 */
	public static String getDisplayName(String mobile) {
		return ConsultSQLManager.getInstance().queryDisplayName(null, mobile, "");
	}
	public static String getDisplayNameBySip(String sipaccount) {
		return ConsultSQLManager.getInstance().queryDisplayName(sipaccount, null, "");
	}
	/**
	 * Falls back to the SIP account itself. For example, with no stored entry for "abc", or an
	 * entry whose mobile is empty, the result is "abc". The result is null only when the input is
	 * null and no entry is found.
	 */
	public static String getPhoneNumberBySip(String sipaccount) {
		String phonenumber = null;
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(sipaccount);
		if(entry!=null){
			phonenumber = entry.getMobile();
		}
		if(TextUtils.isEmpty(phonenumber)){
			phonenumber = sipaccount;
		}

		return phonenumber;
	}

	/**
	 * True only for the exact channel "003001001". A null channel gives false, not an exception.
	 */
	public static boolean filterChannel(){
		return getChannel() != null && getChannel().equals("003001001");
	}

	public static boolean forceLogout(){
		return CASApplication.getInstance().forceLogout();
	}

	public static void setforceLogout(boolean isforceLogout){
		CASApplication.getInstance().setforceLogout(isforceLogout);
	}
	
	public static String getUser_Agent(){
		String User_Agent = "Android;"+CASApplication.getInstance().getOSVersion()+";3.6.3.4;3.6.3.4;"+ CASApplication.getInstance().getVendor() + "-"+ CASApplication.getInstance().getDevice();
    	User_Agent += getDevicNO()+ ";"+ System.currentTimeMillis()+";";
    	LogUtil.d(LogUtil.getLogUtilsTag(Global.class),"User_Agent : "  + User_Agent);
    	
		return User_Agent;
	}

    /**
     * Prefers the telephony device id, then the Wi-Fi MAC, then a single space, so the result is
     * never empty. The chosen getter runs twice: once for the test and once for the value.
     */
    public static String getDevicNO(){
        return !TextUtils.isEmpty(getDeviceId()) ? getDeviceId() : !TextUtils.isEmpty(getMacAddress()) ? getMacAddress() : " ";
    }


	/**
	 * Returns null when the telephony service is missing. Reading the device id needs the
	 * phone-state permission.
	 */
	public static String getDeviceId() {
		Context context = CCPAppManager.getContext();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null){
			return tm.getDeviceId();
        }
		return null;
	}

	/**
	 * Returns null when there is no Wi-Fi service, no connection info or no MAC address.
	 */
	public static String getMacAddress(){
		WifiManager wifiMan = (WifiManager)CCPAppManager.getContext().getSystemService(
				Context.WIFI_SERVICE);
        if(wifiMan != null) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (wifiInf != null && wifiInf.getMacAddress() != null) {
				return wifiInf.getMacAddress();
			}
        }
        return null;
	}

	/**
	 * With notifications off it returns false and reads no more preferences. With notifications on
	 * and "active all the time" set, it returns true. Otherwise DateUtil.getActiveTimeFlag checks
	 * the stored window, which defaults to 8:00 to 23:00 when nothing is saved.
	 */
	public static boolean getNewMessageNotifyFlags() {
		boolean flag = CCPPreferences.getSharedPreferences().getBoolean("settings_new_msg_notification", true);

		if (flag) {
			boolean activeTimeFull = CCPPreferences.getSharedPreferences().getBoolean("settings_active_time_full", true);

			if (flag && activeTimeFull) {
				flag = true;
			} else {
				int beginTimeHour = CCPPreferences.getSharedPreferences().getInt("settings_active_begin_time_hour", 8);
				int beginTimeMin = CCPPreferences.getSharedPreferences().getInt("settings_active_begin_time_min", 0);
				int endTimeHour = CCPPreferences.getSharedPreferences().getInt("settings_active_end_time_hour", 23);
				int endTimeMin = CCPPreferences.getSharedPreferences().getInt("settings_active_end_time_min", 0);
				flag = DateUtil.getActiveTimeFlag(beginTimeHour, beginTimeMin, endTimeHour, endTimeMin);
			}

		}
		return flag;
	}

    /**
     * Passes a null user id, so no trailing segment is added.
     */
    public static String getRequestUrl(String URI){
        return  getRequestUrl(URI,null);
    }

	public static String getRequestUrl(String URI , String userid){
		String requestUrl = "https://" + getServerAddress() + URI;
		if(userid != null){
			requestUrl = requestUrl + "/" + userid;
		}
		return requestUrl;
	}

	/**
	 * Unlike getRequestUrl, this uses RestUrlUtils' default REST URL and passes the timestamp
	 * along with the URI.
	 */
	public static String getRestRequestUrl(String URI, String timeStamp) {
		return RestUrlUtils.getRestDefaultUrl(URI, timeStamp);
	}
}
