/*
 * Holds process-wide state for the app and sets it up once when the process starts. onCreate
 * stores the static instance first, then runs the init steps in a fixed order: SQLCipher native
 * libraries, crash handler and logging, the icon name-to-id map, the stored login record (which
 * sets Global.IsActive), the MIME table, HTTP and push. Later callers depend on that state:
 * initVoipHelper only registers VoIP when a user is active, and clientAccountLogout clears the
 * login state, reloads contacts and announces the logout by broadcast. The static media map and
 * interphone id list are shared through class fields rather than the instance.
 */
package com.brinofen.rentarix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.util.SCConfig;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.CoreServiceListener;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.net.HandlerException;
import com.brinofen.rentarix.core.structure.ArrayLists;
import com.brinofen.rentarix.core.tools.CrashHandler;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ProtocolUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * CAS应用上下文
 */
public final class CASApplication extends Application {

    /**
     * Auth info of the signed-in user, or null when nobody is signed in; setClientAuthInfo and
     * clientAccountLogout call released() on the old value before dropping it.
     */
    private ClientAuthInfo clientAuthInfo;
    private ConsultInfo mConsultUser;
    private CoreServiceListener mCoreServiceListener;
    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static CASApplication instance;
    /**
     * Icon name to soft reference of the decoded bitmap; the garbage collector may clear a
     * referent at any time, so readers must expect an empty reference.
     */
    private final HashMap<String, SoftReference<Bitmap>> iconsCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Filled once by initIcons with every R.drawable field whose name starts with "icon_", and
     * never cleared; it is the lookup getBitmapByCache decodes from.
     */
    private final HashMap<String, Integer> iconKeyValue = new HashMap<String, Integer>();
    private TelephonyManager mTelephonyManager;
    private RLVoiceHelper rlVoiceHelper;
    private Properties properties;
    private boolean forceLogout = false;
    /**
     * Static map keyed by call id, shared by the whole process; putMediaData ignores a null key or
     * value.
     */
    public static HashMap<String,Document> rMediaMsgList = new HashMap<String,Document>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the init steps below, and anything they call, can already use
        // getInstance().
        instance = this;

        // The database is queried a few lines below by initClientAuthInfo, so the native libraries
        // have to be loaded before that.
        SQLiteDatabase.loadLibs(instance);//初始化sqlcipher
        CCPAppManager.setContext(instance);

        // Installed before the other steps so the crash handler and the logging switch from
        // manifest meta-data are in place while they run.
        initBugReport();
        initIcons();
        // Must run before initVoipHelper or isSdkInited are used, since both read Global.IsActive,
        // which is set here.
        initClientAuthInfo();
        initProperties();
        initNetwork();
        initJPush();

        // The field is static, so an existing list is kept and only a missing one is created.
        if(interphoneIds == null){
            interphoneIds = new ArrayList<String>();
        }

        Global.initNumDisplay();
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        LogUtil.e("=====Application====", JPushInterface.getRegistrationID(this));
    }

    private void initBugReport() {
        CrashHandler.getInstance().init(getApplicationContext());

        LogUtil.d("Application started.");
        Log4Util.init(getLoggingSwitch());
    }

    private void initProperties() {
        // An existing Properties object is reused, and load adds its entries to it.
        if (properties == null) {
            properties = new Properties();
        }
        try {
            // A failed load is only printed, so getProperties then returns null for every key that
            // was not read.
            properties.load(getResources().openRawResource(R.raw.mimetype));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化当前注册信息
     */
    public void initClientAuthInfo() {
        // The database record goes through setClientAuthInfo, which releases any info already held
        // before storing the new one.
        setClientAuthInfo(SQLiteManager.getInstance().queryClientAuthInfo());
        // A user counts as active only if a record exists and has a userid; a stored record with a
        // null userid leaves IsActive false.
        if (getClientAuthInfo() != null && getClientAuthInfo().getUserid() !=null) {
            Global.IsActive = true;
            LogUtil.w("[CASApplication] userid: " + clientAuthInfo.getUserid());
        }else{
            Global.IsActive = false;
            LogUtil.w("[CASApplication] user is not register yet.");
        }

    }

    /**
     * 初始化ICON图标资源
     */
    private void initIcons() {
        Class<R.drawable> drawable = null;
        drawable = R.drawable.class;

        // Each declared field of R.drawable is a static int resource id, so all of them can be
        // read without an instance.
        Field[] fields = drawable.getDeclaredFields();
        if (fields != null) {
            LogUtil.d("[CASApplication] get all icons by reflect: " + fields.length);
            for (Field field : fields) {
                try {
                    String name = field.getName();
                    if (name.startsWith("icon_")) {
                        // The field is static, so the object argument to getInt is ignored.
                        int resId = field.getInt(drawable);
                        iconKeyValue.put(name, resId);
                        LogUtil.v("[CASApplication] get a icon by name: " + name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化网络HTTP库
     */
    private void initNetwork() {
        ProtocolUtil.initNetwork(getApplicationContext());
    }

    /**
     * 初始化云通讯Helper
     */
    public void initVoipHelper() {

        // Does nothing unless initClientAuthInfo found an active user and the auth info is still
        // loaded.
        if (Global.IsActive && clientAuthInfo != null) {

            if (rlVoiceHelper == null) {
                rlVoiceHelper = RLVoiceHelper.getInstance();
            }else{
                LogUtil.w("[CASApplication] rlVoiceHelper exist.");
            }

            // 执行云通讯的注册
            if (rlVoiceHelper.getDevice() == null) {
                CCPCall.shutdown(); // 先尝试清空
                // Registers only when a VoIP account is stored for the current userid.
                if (UserSipInfoStorage.getInstance().isExistVoipAccount(clientAuthInfo.getUserid())) {
                    rlVoiceHelper.registerCCP();
                } else {
                    LogUtil.w("[CASApplication] voip account db is null.");
                }
            }

        }

    }

    /**
     * True once initVoipHelper has created the helper while a user is active; it does not look at
     * whether registration succeeded.
     */
    public boolean isSdkInited() {
        return Global.IsActive && rlVoiceHelper != null;
    }

    /**
     * imgName should be one of the "icon_" names collected by initIcons; a live cached bitmap is
     * returned as is, otherwise the bitmap is decoded from the resource id and cached under a new
     * soft reference.
     */
    public Bitmap getBitmapByCache(String imgName) {
        if (TextUtils.isEmpty(imgName)) {
            return null;
        }
        SoftReference<Bitmap> BitmapSoftRef = iconsCache.get(imgName);
        Bitmap bmp = null;
        // Both the never-cached case and the cached-but-cleared case decode again.
        if (BitmapSoftRef == null || BitmapSoftRef.get() == null) {
            bmp = BitmapFactory.decodeResource(getResources(), iconKeyValue.get(imgName));
            iconsCache.put(imgName, new SoftReference<Bitmap>(bmp));
        }else{
            if(null != BitmapSoftRef){
                bmp = BitmapSoftRef.get();
            }
        }

        return bmp;
    }

    public String getProperties(String key) {
        return properties.getProperty(key);
    }

    /**
     * Counts every entry, including those whose bitmap has already been reclaimed.
     */
    public int getCacheBitmapSize() {
        return iconsCache.size();
    }

    public boolean isIconCache(String imgName) {
        // True whenever the name has an entry, even when its bitmap has been cleared, because the
        // SoftReference object itself stays in the map.
        return iconsCache.containsKey(imgName) && iconsCache.get(imgName) != null;
    }

    public static CASApplication getInstance() {
        return instance;
    }

    public void sendBroadcast(String name) {
        // The broadcast carries only the action name, with no extras.
        Intent i = new Intent(name);
        this.sendBroadcast(i);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // handle Bitmap cache
        if (iconsCache != null) {
            // Each live reference is cleared and then the map is emptied; iconKeyValue is kept, so
            // getBitmapByCache still finds every name and simply decodes it again.
            Iterator<SoftReference<Bitmap>> iter = iconsCache.values().iterator();
            while (iter.hasNext()) {
                SoftReference<Bitmap> sr = iter.next();
                if (sr != null && sr.get() != null) {
                    sr.clear();
                }
            }
            iconsCache.clear();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * A non-null argument releases the held info and stores a clone of the argument; a null
     * argument just drops the reference without calling released(). If clone throws, the field
     * stays null, because the old value was already released and cleared.
     */
    public void setClientAuthInfo(ClientAuthInfo clientAuthInfo) {
        try {
            if (clientAuthInfo != null) {
                if (this.clientAuthInfo != null) {
                    this.clientAuthInfo.released();
                    this.clientAuthInfo = null;
                }
                this.clientAuthInfo = (ClientAuthInfo) clientAuthInfo.clone();
            } else {
                this.clientAuthInfo = clientAuthInfo;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: release the auth info, drop the consult user, mark the user inactive, reload
     * contacts, then broadcast, so receivers see the logged-out state; any exception is rethrown
     * wrapped in HandlerException.
     */
    public void clientAccountLogout() throws HandlerException, SQLException {
        try {
            if (clientAuthInfo != null) {
                clientAuthInfo.released();
                clientAuthInfo = null;
            }

            if (mConsultUser != null) {
                mConsultUser = null;
            }


            Global.IsActive = false;
            // reload Contacts
            CASApplication.getInstance().reloadContacts();
            sendBroadcast("com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT");

        } catch (Exception e) {
            e.printStackTrace();
            throw new HandlerException(e);
        }
    }

    /**
     * Like the other SIM and line getters below, this reads from the TelephonyManager that
     * getTelephonyManager creates on first use.
     */
    public String getIMEI() {
        return getTelephonyManager().getDeviceId();
    }

    public String getCountyCode() {
        return "+86";
    }

    public String getIMSI() {
        return getTelephonyManager().getSubscriberId();
    }

    public String getMDN() {
        return getTelephonyManager().getLine1Number();
    }

    public int getSIMState() {
        return getTelephonyManager().getSimState();
    }

    public String getDevice() {
        return Build.MODEL;
    }

    public String getVendor() {
        return Build.BRAND;
    }

    public int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the boolean meta-data key LOGGING; it stays false when the key is absent or the
     * package lookup fails.
     */
    public boolean getLoggingSwitch() {

        boolean logging = false;
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            logging = appInfo.metaData.getBoolean("LOGGING");
            LogUtil.w("[CASApplication - getLogging] logging is: " + logging);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return logging;
    }

    /**
     * Reads the int meta-data key CHANNEL and left-pads 7- or 8-digit values to nine digits, e.g.
     * 1234567 becomes "001234567". The default is kept only when the package lookup throws; a
     * missing key reads as 0 and gives "0".
     */
    public String getChannel() {
        String channel = "999001001";
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getInt("CHANNEL") + "";
            LogUtil.w("[CASApplication - getChannel] channel is: " + channel);
            if (channel.length() == 8) {
                channel = "0" + channel;
            } else if (channel.length() == 7) {
                channel = "00" + channel;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * 获取缓存的联系人列表
     */
    public ArrayLists<SimpleContact> getContacts() {
        return ContactsCache.getInstance().getContacts();
    }

    public void reloadContacts() {
        ContactsCache.getInstance().reload();
    }

    public void setCoreServiceListener(CoreServiceListener mCoreServiceListener) {
        this.mCoreServiceListener = mCoreServiceListener;
    }

    public CoreServiceListener fetchCoreServiceListener() {
        return mCoreServiceListener;
    }

    public TelephonyManager getTelephonyManager() {
        // Created on first use and reused for later calls.
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }

    public String getPhoneNumber() {
        return getTelephonyManager().getLine1Number();
    }

    /**
     * True only when the SIM state is READY; any exception while reading it gives false.
     */
    public boolean isCanUseSim() {
        boolean isCanUseSim = false;
        try {
            if (TelephonyManager.SIM_STATE_READY == getTelephonyManager().getSimState()) {
                isCanUseSim = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCanUseSim;
    }

    public ClientAuthInfo getClientAuthInfo() {
        return clientAuthInfo;
    }

    /**
     * Decides from the IMSI: null or a value of one character or less means no SIM.
     */
    public boolean isHaveSim() {
        String mIccid = getIMSI();
        return mIccid != null && mIccid.length() > 1;
    }

    public String getMacAddr() {
        String mStrMac = "111111111111";
        return mStrMac;
    }

    public RLVoiceHelper getRlVoiceHelper() {
        return rlVoiceHelper;
    }

    public void setRlVoiceHelper(RLVoiceHelper rlVoiceHelper) {
        this.rlVoiceHelper = rlVoiceHelper;
    }

    public boolean forceLogout() {
        return forceLogout;
    }

    public void setforceLogout(boolean isForce) {
        this.forceLogout = isForce;
    }

    public Document getMediaData(String callId) {
        // A null callId returns null without touching the map.
        return null != callId ? rMediaMsgList.get(callId) : null;
    }

    public void putMediaData(String callId, Document obj) {
        if (null != callId && null != obj) {
            rMediaMsgList.put(callId, obj);
        }
    }

    public void removeMediaData(String callId) {
        if (null != callId) {
            rMediaMsgList.remove(callId);
        }

    }

    public HashMap<String, Document> getMediaMsgList() {
        return rMediaMsgList;
    }

    /**
     * 根据给定资源ID获取字符串信息
     *
     * @param resid 资源ID
     */
    public String getResourcesString(int resid) {
        return getApplicationContext().getResources().getString(resid);
    }

    /**
     * Logs the maximum and current volume of the voice call, system, ring, music and alarm
     * streams; nothing is returned or changed.
     */
    public void getVolume() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        LogUtil.e("111_VIOCE_CALL", "max : " + max + " current : " + current);

        max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        current = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        LogUtil.e("222_SYSTEM", "max : " + max + " current : " + current);

        max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        current = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        LogUtil.e("333_RING", "max : " + max + " current : " + current);

        max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtil.e("444_MUSIC", "max : " + max + " current : " + current);

        max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        current = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        LogUtil.e("555_ALARM", "max : " + max + " current : " + current);

    }

    /**
     * 获取本地安装的android软件版本号
     */
    public int getAppVersionCode() {
        // Stays 0 when the package info cannot be read.
        int versioncode = 0;
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (Exception e) {
            Log.e("CASApplication", "getAppVersionCode:Exception", e);
        }
        return versioncode;
    }

    public int getScrenHeight() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Height in pixels of the default display.
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    /**
     * This and the three server getters below read a key from SCConfig and fall back to a string
     * resource when the stored value is null or empty.
     */
    public String getPrivateCloud() {
        String result = SCConfig.getString("private_cloud");
        if (TextUtils.isEmpty(result)) {
            result = getString(R.string.icall_private_cloud_default);
        }
        return result;
    }

    public String getIcallServer() {
        String result = SCConfig.getString("icall_server");
        if (TextUtils.isEmpty(result)) {
            result = getString(R.string.icall_server_address_default);
        }
        return result;
    }

    public String getWebServer() {
        String result = SCConfig.getString("consult_server");
        if (TextUtils.isEmpty(result)) {
            result = getString(R.string.web_server_address_default);
        }
        return result;
    }

    public String getFileServer() {
        String result = SCConfig.getString("file_server");
        if (TextUtils.isEmpty(result)) {
            result = getString(R.string.file_server_address_default);
        }
        return result;
    }

    /**
     * Created in onCreate when still null and shared process-wide through the class.
     */
    public static ArrayList<String> interphoneIds = null;

}
