/*
 * Runs a long-lived Android background service that listens for connectivity, screen, account,
 * alarm and app-specific broadcasts and turns them into work on a single background thread.
 * InnerCoreReceiver gets the broadcasts and either posts Runnables or queues "what" messages to
 * `handler`. Start commands from onStartCommand are queued to ServiceHandler. Both handlers share
 * one HandlerThread looper, so their work runs one item at a time in arrival order. Shared state
 * includes the cached ClientAuthInfo, the listener fetched from CASApplication, and the last seen
 * network type and Wi-Fi SSID. Requests are built as Resource objects, run through handleNetwork,
 * and their Documents are routed back through sendToTarget to the message handler.
 */
package com.brinofen.rentarix.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.CoreServiceListener;
import com.brinofen.rentarix.core.HSContentObservers;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.net.Connection;
import com.brinofen.rentarix.core.net.HandlerException;
import com.brinofen.rentarix.core.net.ProtocolHandler;
import com.brinofen.rentarix.core.parser.ParserManager;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.contact.Contact;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.plugin.updater.CheckVersionUpdate;
import com.brinofen.rentarix.ui.plugin.updater.Updater;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ProtocolUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.plugin.ErrorMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台核心服务：网络状态监听、消息分发
 */
public class HSCoreService extends Service {
	
	/**
	 * Start-command actions read by ServiceHandler. ACTION_CHECK_VERSION starts a silent version
	 * check, and ACTION_RESEND_MOBILES re-uploads phone numbers and then refreshes the private
	 * group list.
	 */
	public static final String ACTION_CHECK_VERSION = "check_version";
	public static final String ACTION_RESEND_MOBILES = "resend_mobiles";
	
	/**
	 * On ACTION_BIND_LISTENER, ServiceHandler fetches the listener from CASApplication again,
	 * replacing mCoreServiceListener, which may become null.
	 */
	public static final String ACTION_BIND_LISTENER = "bind_listener";
	public static final String ACTION_UNBIND_LISTENER = "unbind_listener";

	/**
	 * Selectors for getMobiles: TYPE_ALL collects numbers from the contact list and TYPE_ADD uses
	 * the caller's array. Other values return null, so onUploadUserPhoneNumber then sends only the
	 * numbers already stored.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DEL = 2;
	public static final int TYPE_DYNAMIC = 3;
	
	/**
	 * Message codes for `handler`. doSomeWorkAfterActive sends its result with resourceType as the
	 * what, so WHAT_ENTERPRISE_BOOK and WHAT_QUERY_PRIVATE_GROUPS also act as selectors in
	 * getResource.
	 */
	public static final int WHAT_ENTERPRISE_BOOK = 0x18; //24
	public static final int WHAT_USER_ACTIVED = 0x19;      //25
	public static final int WHAT_QUERY_PRIVATE_GROUPS = 0x20;
	public static final int WHAT_UPLOAD_MOBILES = 0x21;
	public static final int WHAT_UPDATE_STATUS = 0x25;    //37
	public static final int WHAT_ACCOUNT_LOGOUT = 0x26;    //38
	public static final int WHAT_SYS_UPDATED = 0x27;   //39
	public static final int WHAT_ALARM_TRRIGER = 0x28; //40
	
	/**
	 * Its message object must be a CharSequence; it is passed to the listener as a toast text.
	 */
	public static final int WHAT_SERVER_ERROR = 0x34;

	/**
	 * Queued by InnerCoreReceiver for the screen broadcasts; only screen-off does work beyond
	 * logging.
	 */
	public static final int WHAT_SCREEN_ON = 0x35;
	public static final int WHAT_SCREEN_OFF = 0x36;

	/**
	 * ACTION_STOP makes ServiceHandler call stopSelfResult with the start id carried in the
	 * message's arg1.
	 */
	public static final String ACTION_STOP = "stop_service";
	public static final String ACTION_RESTART_TIMER = "restart_timer";
	public static final String ACTION_GET_PHOTO = "get_photos";
	

	
	/**
	 * Intervals in milliseconds: 1000*60*10 = 600000, 1000*60*60*24 = 86400000, which still fits
	 * in an int, and 1000*60*4 = 240000. NEXT_OF_DAY is the repeat interval of the alarm set in
	 * onCreate.
	 */
	public static final int NEXT_OF_TEN_MINUTES = 1000*60*10; 
	public static final int NEXT_OF_DAY = 1000*60*60*24;
    public static final int NEXT_OF_HOLD = 1000*60*4; 
    
    
    /**
     * Built when the class is initialized, so CASApplication.getInstance() must already return an
     * instance by then.
     */
    public static final String TEST_CONTENT = CASApplication.getInstance().getVendor() + "-" + CASApplication.getInstance().getDevice();
    public static int K = 1;
    
    public static final String[] TEST_ADDR = new String[]{
   	 	"13800000001","13800000002","13800000003","13800000004","13800000005", "13800000006", "13800000007"
    };
	/**
	 * The looper comes from the HandlerThread made in initServiceHandler; onDestroy quits it,
	 * which stops both handlers.
	 */
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	
	
	/**
	 * curNetworkType is -1 while no network is active. lastConnectedNetworkType keeps the last
	 * real type across disconnects, and lastWifiSSID lets a switch between access points count as
	 * a change.
	 */
	private int curNetworkType = -1;
	private int lastConnectedNetworkType = -1;
	private String lastWifiSSID;
	private long	lastDisconnectTime = 0;
	
	/**
	 * Loaded lazily by isClientAuth, and dropped on logout and in onDestroy so that the next check
	 * reads the database again.
	 */
	private ClientAuthInfo clientAuth;
	
	/**
	 * Handles the WHAT_* messages; it runs on the same looper as mServiceHandler.
	 */
	private Handler handler;
	private NotificationManager mNotificationManager;
	
	private InnerCoreReceiver receiver;
	
	/**
	 * Start id of the previous command; -1 until the first command arrives and again after
	 * onDestroy.
	 */
	private int lastStartId = -1;
	private CoreServiceListener mCoreServiceListener;//notify apps
	private AlarmManager alarmManager;//timer
	private PowerManager.WakeLock wakeLock;
	
	@Override
	public void onCreate() {
		// Below API level 18 the service is put in the foreground with a bare Notification, which
		// raises its process priority.
		if(Build.VERSION.SDK_INT < 18) {
			startForeground(-1213, new Notification());
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER");
		filter.addAction("com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT");
		filter.addAction("com.brinofen.rentarix.intent.CASIntent.ACTION_FORCE_DEACTIVE");
		filter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER");
		
		filter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_AT_TIME");
        
        filter.addAction("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_BOOK");
        	filter.addAction("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_BOOK");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON); 
        filter.addAction("com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST");
        
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        
        //提升优先级
        filter.setPriority(Integer.MAX_VALUE);
        receiver = new InnerCoreReceiver();
        // Only broadcasters holding LauncherUI.CCP_PERMISSION are delivered. The constructor of
        // InnerCoreReceiver already reads the current network state.
        registerReceiver(receiver, filter, LauncherUI.CCP_PERMISSION, null);
		
		// The handlers are created after registration. This is only safe because onReceive also
		// runs on the main thread, so no broadcast can reach `handler` before onCreate returns.
		initServiceHandler();
		HSContentObservers.getInstance(this).initContentObserver();
		LogUtil.w("[HSCService] onCreate");
		
		ProtocolUtil.initNetwork(getApplicationContext());
		
		
		//fetch listener from CASApplication
		mCoreServiceListener = CASApplication.getInstance().fetchCoreServiceListener();
		LogUtil.i("[HSCService] fetch listener from CASApplication.");	
		
		
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);	
		
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Partial wake lock keeps the CPU running with the screen off; onDestroy releases it if it
		// is held.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HSCoreService.class.getName());
		
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// First alarm fires 20000 ms (20 s) after creation and then repeats every NEXT_OF_DAY. The
		// broadcast comes back through InnerCoreReceiver as WHAT_ALARM_TRRIGER.
		setAlarmTime(System.currentTimeMillis() + 20000, NEXT_OF_DAY ,"com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER");
		
		if(isClientAuth()) {
			CASApplication.getInstance().initVoipHelper();
		}
	}
	
	
	/**
	 * Queries SQLite only while the cache is empty, so a missing record is looked up again on
	 * every call. The result is true only when a record exists, it has a non-null user id, and
	 * Global.IsActive is set.
	 */
	private boolean isClientAuth() {
		if(clientAuth == null) {
			clientAuth= SQLiteManager.getInstance().queryClientAuthInfo();
		}
		boolean isReg = clientAuth != null && clientAuth.getUserid() != null && Global.IsActive;
    	LogUtil.w(new StringBuilder("[ClientAuth] user ").append(isReg ? " has been register." : " has not been register.").toString());
		return isReg;
	}
	
	/**
	 * Set by the force-deactivate broadcast; while true, notifyActivity sends no destroy
	 * broadcast.
	 */
	private boolean mFoceDeactive;
	private void notifyActivity() {
		if(!mFoceDeactive) {
            int pid = android.os.Process.myPid();
            // The broadcast carries this process id under "HSCSERVICE_ID" so receivers can tell
            // which process went away.
            Intent intent = new Intent("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
            intent.putExtra("HSCSERVICE_ID", pid);	
            sendBroadcast(intent);
            LogUtil.e(LogUtil.getLogUtilsTag(this.getClass()), "notifyActivity HSCoreService OnDestory ");
		}
	}
	
	private void initServiceHandler() {
		// Start up the thread running the service.  Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.  We also make it
		// background priority so CPU-intensive work will not disrupt our UI.
		HandlerThread thread = new HandlerThread("BrinofenServiceArguments", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		
		// Get the HandlerThread's Looper and use it for our Handler 
		mServiceLooper = thread.getLooper();
		// Both handlers use this looper, so commands and messages never run at the same time as
		// each other.
		mServiceHandler = new ServiceHandler(mServiceLooper);
	
		
		handler = new Handler(mServiceLooper){
			public void handleMessage(Message msg) {
				
				if(msg.what == WHAT_USER_ACTIVED) {
					
					// Arrives 3000 ms after the activation broadcast. The user's own id is added
					// as TYPE_ADD, merged with the stored numbers, and then the VoIP helper is set
					// up.
					if(isClientAuth()) {						
						onUploadUserPhoneNumber(TYPE_ADD, new String[]{clientAuth.getUserid()});
						CASApplication.getInstance().initVoipHelper();

					}
				} else if(msg.what == WHAT_QUERY_PRIVATE_GROUPS) {
					
					Document doc = (Document)msg.obj;
					// doSomeWorkAfterActive sends its Document even after a failed request, so
					// null here means the query failed.
					if(doc == null) {
						return;
					}
					List<IMGroup> groups = (List<IMGroup>)doc.getDataList();
					SQLiteManager.getInstance().updateJoinIMGroupInfos(groups);
					
				} else if(msg.what == WHAT_ENTERPRISE_BOOK){
					
				} else if(msg.what == WHAT_UPDATE_STATUS) {
					String[] obj = (String[])msg.obj;
				} else if(msg.what == WHAT_ACCOUNT_LOGOUT) {
					// Clearing the cache makes the next isClientAuth call read the database again.
					if(clientAuth != null) {
						clientAuth.released();
						clientAuth = null;
					}
					
				} else if(msg.what == WHAT_SYS_UPDATED) {
					// The new auth info is saved first, then handed either to the listener or to a
					// notification built here.
					ClientAuthInfo obj = (ClientAuthInfo)msg.obj;
					
					if(obj == null) {
						return;
					}
					//保存到本地存储即可
					SQLiteManager.getInstance().updateClientAuthInfo(obj);
						
						if(mCoreServiceListener != null) {//通知委托给APP
							// With a listener present, the update goes to the app unless
							// Global.filterChannel() is true, and no notification is posted.
							if(!filterChannel()) {
								mCoreServiceListener.onUpdateVersion(obj);
							}
							
						} else {
						
						// Continues only when CheckUtil.versionCompare accepts the current version
						// against the new one.
						if(!CheckUtil.versionCompare(Global.getVersion(), obj.getNewVersion())) {
							return;
						}
						int tag = 0;
						
						try{
							// A tag of " 2 " trims and parses to 2 and posts a notification. A
							// non-numeric tag leaves 0, and any tag of 0 or less posts nothing.
							tag = Integer.parseInt(obj.getClientUpdateTag().trim());
						}catch(NumberFormatException e){
						
						}
						//发送notification
						if(tag > 0) {
						
							String topic = getString(R.string.personal_setting_update_version_dialog_title);
							String text = obj.getClientVerdesc().trim();
							showNotification(topic,text,obj.getDownloadAddr(),obj.getNewVersion());
						
						}
						}
				} else if(msg.what == WHAT_ALARM_TRRIGER) {
					
				} else if(msg.what == WHAT_SERVER_ERROR){
				
					if(mCoreServiceListener != null) {
						mCoreServiceListener.onShowToast((CharSequence)msg.obj);
					}
					
				} else if(msg.what == WHAT_SCREEN_ON) {//亮屏
					LogUtil.w("------------Screen On.------------");
					
					
				} else if(msg.what == WHAT_SCREEN_OFF) {
					//灭屏
					LogUtil.w("------------Screen Off.------------");		
					// Media playback through FileAccessor is stopped whenever the screen goes off.
					FileAccessor.stopMedia();
				}
				super.handleMessage(msg);
			}
			
		};
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by start intents
		// and broadcasts.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null) {
			// A START_STICKY service can be restarted with a null intent, which carries no action,
			// so nothing is queued for it.
			return  super.onStartCommand(intent, flags, startId);
		}else {
			// The intent and its start id are handed to the worker looper, so onStartCommand
			// returns at once on the main thread.
			Message msg = mServiceHandler.obtainMessage();
			msg.obj = intent;
			msg.arg1 = startId;
			mServiceHandler.sendMessage(msg);
			
			if (lastStartId != -1) {
				stopSelfResult(lastStartId);
			}
			// Remembered so the next command can pass it to stopSelfResult.
			lastStartId = startId;
		}
		// START_STICKY asks the system to recreate the service after it is killed, which leads to
		// the null-intent branch above.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		
		if (mNotificationManager != null) {
			// Same notification id that showNotification uses, so any pending update notification
			// is removed.
			mNotificationManager.cancel(R.string.app_name);
		}
		if(wakeLock.isHeld()) {
			LogUtil.v("release partial WakeLock");
			wakeLock.release();
		}
		if(clientAuth != null) {
			clientAuth.released();
			clientAuth = null;
		}
		lastStartId = -1;
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, so failures here are ignored.
			unregisterReceiver(receiver);
		} catch (Exception e) {}
		if(mServiceLooper != null){
			// Quitting drops messages still queued for either handler.
			mServiceLooper.quit();
		}
		
		if(mServiceHandler != null) {
			// Nulling it makes postCommand ignore later network broadcasts.
			mServiceHandler = null;
		}
		
		// cancelAlarmTime builds a PendingIntent that matches the one made in onCreate, so the
		// daily alarm is removed.
		cancelAlarmTime("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER");
		notifyActivity();
		CCPCall.shutdown();
		super.onDestroy();
	}
	
	
	

	/**
	 * Delayed form: the message goes to `handler` after sendDelayed milliseconds.
	 */
	void sendToTarget(int what,Object obj,long sendDelayed) {

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessageDelayed(msg, sendDelayed);
	}

	/**
	 * Immediate form, also delivered to `handler`; doSomeWorkAfterActive uses it to pass a result
	 * Document under its resource type.
	 */
	synchronized void sendToTarget(int what,Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.setTarget(handler);
		msg.obj = obj;
		msg.sendToTarget();
	}
	
	/**
	 * Wraps the action in a bare Intent for ServiceHandler, so it follows the start-command path
	 * but carries no start id.
	 */
	void sendToTarget(String action) {
		Message msg = mServiceHandler.obtainMessage();
		msg.obj = new Intent(action);
		mServiceHandler.sendMessage(msg);
	}
	/**
	 * 定向版本
	 */
	private boolean filterChannel() {
		return Global.filterChannel();
	}
	
	/**
	 * Returns early while offline. Own or contact numbers are merged into the stored list without
	 * duplicates: stored [A,B] plus new [B,C] becomes [A,B,C]. An empty merge result, or a missing
	 * user id, sends nothing; otherwise ContactService verifies the numbers and reports through
	 * the listener.
	 */
	private synchronized void onUploadUserPhoneNumber(int type,String[] mobile_array) {
		if(!ProtocolUtil.isConnected()) {
			LogUtil.w("[UploadPhoneNumber] network disconnect.");
			return;
		}
		String[] _mobiles = getMobiles(type, mobile_array);
		ArrayList<String> mobilesDB = UserSipInfoStorage.getInstance().getMobiles();
		if(mobilesDB == null) {
			mobilesDB = new ArrayList<String>();
		}
		if(_mobiles != null) {
			for(String mobile : _mobiles) {
				if(!mobilesDB.contains(mobile)) {
					mobilesDB.add(mobile);
				}
			}	
		}
		 // toArray gives an empty array for an empty list, so the length check below is the one
		 // that stops the upload.
		 _mobiles = mobilesDB.toArray(new String[0]);
		
		if(_mobiles == null || _mobiles.length <= 0) {
			LogUtil.w("[UploadPhoneNumber] no phone number in user contacts.");
			return ;
		}
		if(isClientAuth()) {
			String userid = null;
			if(clientAuth != null){
				userid = clientAuth.getUserid();
			}
			if(userid == null) {
				LogUtil.w("[UploadPhoneNumber] user is not register.");
				return;
			}
			ContactService.getInstance().getVerifyIcalls(null, mCoreServiceListener,_mobiles);
		}
	}
	
	/**
	 * Builds a request with key "101016" and a URL carrying the user id. Its body holds agent,
	 * network name and time, with the numbers under "mobilenum". The parser is chosen from the
	 * resource's type.
	 */
	private Resource getResourceForUploadMobiles(String userid,String[] mobiles,int type) {
		Resource res = new Resource();
		res.setRequestKey("101016");
		res.setUrl(Global.getRequestUrl("/GetVOIPUserInfo", userid));
		String requestJSON = ProtocolUtil.buildJSONPacketBody(
				new String[]{"useragent","network","reqtime"}, 
				new Object[]{Global.getUser_Agent(),ProtocolUtil.getNetworkName() + "",DateUtil.getDefaultFormat()},
				
				new String[]{"mobilenum"}, 
				new Object[]{mobiles});
		res.setRequestBody(requestJSON);
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return res;
	}
	
	/**
	 * TYPE_ALL formats each contact number, keeps those that pass checkMDN, and skips any that the
	 * current user id ends with, treated as the user's own number. A null contact list gives an
	 * empty array, while an exception falls through and returns null.
	 */
	private String[] getMobiles(int type,String[] mobile_array) {
		String[] r = null;
		if(type == TYPE_ALL) {
			ArrayList<String> phoneArrays = new ArrayList<String>();
			List<Contact> contactList = null;
			//1 get phone arrays from contact db
			try {
				contactList = ContactsManager.getInstance().getContactsList(false);
				if(contactList == null) {
					return new String[0];
				}
				for(Contact c : contactList) {
					List<Phone> phoneList = c.getPhoneList();
					if(phoneList == null) {
						continue;
					}
					for(int i=0,size=phoneList.size(); i< size ;++i) {
						Phone phone = phoneList.get(i);
						if(phone == null) {
							continue;
						}
						String phoneNumber = TextUtil.formatPhone(phone.getPhoneNum());
						if(CheckUtil.checkMDN(phoneNumber)) {
							if(!Global.clientInfo().getUserid().endsWith(phoneNumber)) {//self
								phoneArrays.add(phoneNumber);
							}
						}
					}
				}
				
				return phoneArrays.toArray(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(contactList != null) {
					contactList.clear();
				}
			}
		} else if(type == TYPE_ADD) {
			return mobile_array;
		}
		return r;
	}
	
	/**
	 * Runs the request synchronously on the caller's thread. A HandlerException reports error
	 * 170005 to the listener. The finally block releases the resource and sends the Document,
	 * possibly null, to `handler` with resourceType as the what.
	 */
	public void doSomeWorkAfterActive(int resourceType) {
		
		Resource res = getResource(resourceType);
		Document doc = null;
		try {
			
			
			doc = handleNetwork(res);
			
			if(doc != null) {			
				res.notifyHandlerFinish(doc);
			}
			
		} catch (HandlerException e) {
			if(mCoreServiceListener != null) {
				mCoreServiceListener.onRequestError(170005,ErrorMessage.getErrorMessage(170005));
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(res != null) {
				res.released();
			}
			sendToTarget(resourceType, doc);
			System.gc();
		}
	}
	
	/**
	 * Unknown types get an empty Resource instead of null.
	 */
	public Resource getResource(int resourceType) {
		Resource res = null;
		switch (resourceType) {
		case WHAT_ENTERPRISE_BOOK:
			res = getEnterpriseBook();
			break;
		
		case WHAT_QUERY_PRIVATE_GROUPS:
			res = getQueryPrivateGroups();
			break;
		default:
			res = new Resource();
			break;
		}
		return res;
	}
	
	
	/**
	 * Sends the time saved under the enterprise-book backup preference as "lastreqtime" so the
	 * server can answer relative to the last download. Needs CASApplication to hold non-null auth
	 * info.
	 */
	private Resource getEnterpriseBook() {
		
		String lastRequest = null;
		
		long lastreqTime = CCPPreferences.getSharedPreferences().getLong(
				CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP.getId(), 
				(Long)CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP.getDefaultValue());
		lastRequest = String.valueOf(lastreqTime);
		
		Resource res = new Resource();
		ClientAuthInfo user = CASApplication.getInstance().getClientAuthInfo();
		String userid = user.getUserid();
		res.setRequestKey("101031");
		res.setUrl(Global.getRequestUrl("/DownloadCOMAddBook", userid));
		String requestJson = ProtocolUtil.buildJSONPacketBody(
				new String[]{"useragent","network","reqtime"}, 
				new Object[]{Global.getUser_Agent(),ProtocolUtil.getNetworkName() + "",DateUtil.getDefaultFormat()},
				
				new String[]{"lastreqtime"}, 
				new Object[]{lastRequest});
		res.setRequestBody(requestJson);
		
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return res;
	}
	
	
	private Resource getQueryPrivateGroups() {
		Resource res = new Resource();
		
		long currentTimeMillis = System.currentTimeMillis();
		// The same time is used for the URL's signature part and, in milliseconds, for the "date"
		// request property.
		String sig = VoiceUtil.formatTimestamp(currentTimeMillis);
		
		res.setRequestKey("201015");
		res.setUrl(Global.getRestRequestUrl("/Member/QueryGroup", sig));
		res.setRequestProperties("date",currentTimeMillis+"");
		
		String requestXml = ProtocolUtil.buildRestPacketBody(
				new String[]{"asker"}, 
				new String[]{Global.clientInfo().getVoipAccount()});
		res.setRequestBody(requestXml);
		// The type must be set before the parser lookup below, which picks the parser by resource
		// type.
		res.setResourceType(7);
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return res;
	}
	
	
	 private void onCheckClientVersion() {
		 // The callback reads the version info back from the database, and falls back to the
		 // formatted body text when the description is empty.
		 Updater updater = Updater.updaterSilence(this);
         updater.setCallBack(new CheckVersionUpdate() {
        	 public void onUpdateVersoin() {
        		 ClientAuthInfo info = SQLiteManager.getInstance().queryClientAuthInfo();
        		 //发送notification
        		 String topic = getString(R.string.personal_setting_update_version_dialog_title);
        		 String url = info.getDownloadAddr();
        		 String newversion = info.getNewVersion();
        		 String text = info.getClientVerdesc();
        		 if(text == null || text .length() == 0) {
        			 text = String.format(getString(R.string.personal_setting_update_version_dialog_body),newversion);
        		 }
        		 showNotification(topic,text,url,newversion);
        	 }
         });
         updater.beginUpdate(1);
	 }
	
	 /**
	  * Tapping the notification opens the download url with ACTION_VIEW. FLAG_AUTO_CANCEL removes
	  * it on tap, and the fixed id R.string.app_name means a newer notification replaces an older
	  * one. The bundled sound is used when it exists, otherwise the default sound.
	  */
	 private void showNotification(String topic,String text,String url,String newVersion) { 
		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		 PendingIntent contentIntent = PendingIntent.getActivity(this,
				 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		 Notification n = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_ihu_tag).setTicker(text).setWhen(System.currentTimeMillis())
				 .setContentTitle(topic).setContentText(text).setContentIntent(contentIntent).build();
		 n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

		 if(FileAccessor.isAudioExist(this)){
			 n.sound = Uri.parse(FileAccessor.getOGGFilePath());
		 } else {
			 n.defaults = Notification.DEFAULT_SOUND;
		 }

		 mNotificationManager.notify(R.string.app_name, n);
	 }
	 
	 
	private Document handleNetwork(Resource res) throws HandlerException {
		
		// The protocol handler is chosen by the resource's request protocol.
		ProtocolHandler protocolHandler = Connection.getProtocolHandler(res.getRequestProtocol());
		Document document = protocolHandler.handle(res);
		// A null response becomes a HandlerException, which doSomeWorkAfterActive turns into error
		// 170005.
		if(document == null) {// error
			throw new HandlerException("无法连接到服务器，请检查你的网络或稍后重试");
		} else {
			String respCode = document.getRespCode();
			
			// Response codes other than "000000" are only logged; the Document is still returned,
			// so callers must check its respCode.
			if(!respCode.equals("000000")) {//业务错误， 返回当前的respCode  不做处理
				LogUtil.e(LogUtil.getLogUtilsTag(this.getClass()), "Server return error code ["+ respCode+"], don't retry it.");
			}
		}
		// The request key is copied onto the Document so callbacks can tell which request it
		// answers.
		document.setRequestKey(res.getRequestKey());
		return document;
	}


	
	class InnerCoreReceiver extends BroadcastReceiver {	
		/**
		 * Takes a snapshot of the network state at creation; with no active network, the
		 * disconnect time starts now.
		 */
		public InnerCoreReceiver() {
			updateNetworkState();
			
			if (curNetworkType == -1) {
				lastDisconnectTime = System.currentTimeMillis();
			}
		}
		
		/**
		 * Runs on the main thread and only hands work to the worker looper or the thread pool.
		 */
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络连接改变
				LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()), "onReceive action "+intent.getAction());
				handleNetChanged(intent);
			}  else if (intent.getAction().equals("com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER")) {
				handler.sendEmptyMessageDelayed(WHAT_USER_ACTIVED,3000);
			} else if(intent.getAction().equals("com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT")) {
				handler.sendEmptyMessage(WHAT_ACCOUNT_LOGOUT);
			} else if(intent.getAction().equals("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER")) {
				handler.sendEmptyMessage(WHAT_ALARM_TRRIGER);
			} else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){//屏幕灭屏

				handler.sendEmptyMessage(WHAT_SCREEN_OFF);
			} else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){//屏幕亮屏

				handler.sendEmptyMessage(WHAT_SCREEN_ON);
			} 
			//监听电量
			else if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				
				int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
			} else if(intent.getAction().equals("com.brinofen.rentarix.intent.CASIntent.ACTION_FORCE_DEACTIVE")) {
				mFoceDeactive = true;
			} else if("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_BOOK".equals(intent.getAction())) {
				sendToTarget("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_BOOK");
			} else if("com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST".equals(intent.getAction())) {
				// The group query runs on the shared thread pool, not the service looper. Only
				// onProcess does any work.
				ThreadPoolManager.getInstance().executeTask(new Runnable() {

					@Override
					public void run() {
						ContactService.getInstance().doQueryPrivateGroups(new UICallback() {
							
							@Override
							public void showConnectionProgress(int resID, String title) {
								
							}
							
							@Override
							public void notifyProgress(String message, int arg1) {
								
							}
							@Override
							public void closeConnectionProgress() {
								
							}
							
							@Override
							public void onProcess(Document doc) {
								//处理QueryPrivategroup
								if("201015".equals(doc.getRequestKey())) {
									List<IMGroup> mGroups = (List<IMGroup>)doc.getDataList();
									int isInVoipGroup = "201010".equals(doc.getRequestKey()) ? 0 : 1;
									SQLiteManager.getInstance().
										updateIMGroupAllInfos(mGroups, isInVoipGroup);
									// Listeners refresh their group views after the database
									// write.
									context.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST_VIEW"));
								}
							}
							
							@Override
							public void onError(String requestKey, Exception e) {
								
							}
						});
						
					}
				});
				
			}
		}
	}
	
	/**
	 * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action and request code 0.
	 * RTC_WAKEUP fires by wall-clock time and wakes the device.
	 */
	private void setAlarmTime(long triggerAtTime,long interval,String action) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(action),PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval,pendingIntent);
	}
	
	
	private void cancelAlarmTime(String action) {
		// Builds an intent equal to the one in setAlarmTime, same action and request code, so
		// AlarmManager.cancel matches the scheduled alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(action),PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
	}
	
	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// The main handling of service command is deferred to
			// a worker thread.  This is so our service can continue to handle
			// incoming messages quickly without getting blocked.
			try {
				// Each command waits 100 ms before running, which holds back every later message
				// on this looper.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			
			
			Intent intent = (Intent) msg.obj;
			String action = null;
			// A missing action becomes "", so the equals checks below cannot throw.
			if(intent.getAction() == null) {
				action = "";
			}else {
				action = intent.getAction();
			}
			
			LogUtil.d("[HSCService] onStart action: "+action);	
			int startId = msg.arg1;
			
			if (action.equals(ACTION_STOP)) {//stop service
				stopSelfResult(startId);
				
			} else if (action.equals(ACTION_BIND_LISTENER)) {
				// The old listener is kept only to log the switch between foreground and
				// background.
				CoreServiceListener lastCoreServiceListener = mCoreServiceListener;
				mCoreServiceListener = CASApplication.getInstance().fetchCoreServiceListener();
				if(mCoreServiceListener != null) {
					if(lastCoreServiceListener == null) {
						LogUtil.w("Bind Listener foreground, adjust heart half minutes.");
					
					}
					
				} else {
					if(lastCoreServiceListener != null) {
						LogUtil.w("Bind Listener background, adjust heart 4 minutes.");
					}
					
				}
			} else if (action.equals(ACTION_UNBIND_LISTENER)) {
			} else if(action.equals(ACTION_RESEND_MOBILES)) {
				LogUtil.w("[HSCService] resend mobiles.");
				// A missing type extra defaults to 0, which is TYPE_ALL, so the whole contact list
				// is read.
				int type = intent.getIntExtra("service_resend_type", 0);
				String[] numbers = intent.getStringArrayExtra("service_resend_mobiles");
				onUploadUserPhoneNumber(type,numbers);
				// Its result reaches `handler` as WHAT_QUERY_PRIVATE_GROUPS, where the groups are
				// saved.
				doSomeWorkAfterActive(WHAT_QUERY_PRIVATE_GROUPS);
				long lastDownloadTime = CCPPreferences.getSharedPreferences().getLong(
						CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST.getId(), 
						(Long)CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST.getDefaultValue());
			} else if(action.equals(ACTION_CHECK_VERSION)) {
				onCheckClientVersion();		
			} else if("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_BOOK".equals(action)) {
				HttpsConnect.getInstance().reqContactsWithUpdate();
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Does nothing once onDestroy has cleared mServiceHandler.
	 */
	private void postCommand(Runnable r) {
		if(mServiceHandler != null){
			mServiceHandler.post(r);
		}
	}
	
	
	/**
	 * Returns true when a network is active and its type differs from the last connected type, or
	 * when Wi-Fi stays Wi-Fi but the SSID changes. For example, mobile to Wi-Fi gives true, and
	 * losing every network gives false. Reconnecting to the same type after a drop also gives
	 * false, since lastConnectedNetworkType survives the drop.
	 */
	private boolean updateNetworkState() {
		boolean isEffectiveChanged = false;
		try {
			int lastState = lastConnectedNetworkType;
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo info = cm.getActiveNetworkInfo(); 
			if (info != null) {
				lastConnectedNetworkType = curNetworkType = info.getType();
				if ((info.getState() == NetworkInfo.State.CONNECTING) || (info.getState() == NetworkInfo.State.CONNECTED)) {
					ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.CONNECTED);
				} else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
					ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.DISCONNECTED);
				}else {
					ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.UNKNOWN);
				}
				if(info.getType() == ConnectivityManager.TYPE_WIFI) {
					ProtocolUtil.setApn(ProtocolUtil.APN.WIFI);
				} else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
					String subType = info.getSubtypeName();
					// On 2G subtypes the APN comes from the extra info name. A name that is not an
					// APN constant throws in valueOf, and the outer catch then leaves the APN as
					// it was.
					if("EDGE".equalsIgnoreCase(subType) || "GPRS".equalsIgnoreCase(subType) || "2G".equalsIgnoreCase(subType)) {
						String extraName = info.getExtraInfo();
						if(extraName != null) {
							if("3GNET".equalsIgnoreCase(extraName))
								ProtocolUtil.setApn(ProtocolUtil.APN.WONET);
							else {
								ProtocolUtil.APN mAPN = ProtocolUtil.APN.valueOf(extraName.toUpperCase());
								if(mAPN == ProtocolUtil.APN.CMWAP || mAPN == ProtocolUtil.APN.UNIWAP || mAPN == ProtocolUtil.APN.CTWAP) {
									ProtocolUtil.setApn(mAPN);
								} else if(mAPN == ProtocolUtil.APN.CMNET || mAPN == ProtocolUtil.APN.UNINET || mAPN == ProtocolUtil.APN.CTNET) {
									ProtocolUtil.setApn(mAPN);
								} else if(mAPN == ProtocolUtil.APN.INTERNET){
									ProtocolUtil.setApn(mAPN);
								}
							}
						}
					} else {
						ProtocolUtil.setApn(ProtocolUtil.APN.WONET);
					}
				}
			} else {
				curNetworkType = -1;
				ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.UNKNOWN);
				ProtocolUtil.setApn(ProtocolUtil.APN.UNKNOWN);
			}
			
			
			// Computed before the SSID check, which can only turn it true.
			isEffectiveChanged = (curNetworkType != -1) && (lastConnectedNetworkType != lastState);
			
			if ((curNetworkType == ConnectivityManager.TYPE_WIFI) && (lastState == ConnectivityManager.TYPE_WIFI)) {
				WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo =wm.getConnectionInfo();
				if (wifiInfo != null){
					String lastSSID = lastWifiSSID;
					lastWifiSSID = wifiInfo.getSSID();
					// A null SSID also counts as a change.
					if((lastWifiSSID == null) || !lastWifiSSID.equals(lastSSID)) {
						isEffectiveChanged = true;
					}
				}else {
					lastWifiSSID = null;
				}
			} else {
				lastWifiSSID = null;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return isEffectiveChanged;
	}
	
	
	//this method posts its work to the service thread
	private void handleNetChanged(Intent intent) {
		
		// Runs on the service looper. The connectivity flag and change result are only logged; the
		// VoIP helper is set up again once a network is up, no device exists, and the user is
		// registered.
		postCommand(new Runnable() {
			public void run() {
				boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
				boolean networkChanged =  updateNetworkState();
				
				LogUtil.w("[NeedReconnected] type: "+ curNetworkType + ", network state: "+ isConnected +", connect type changed: "+networkChanged);

				if(ProtocolUtil.isConnected() && RLVoiceHelper.getInstance().getDevice() == null) {
					if(isClientAuth()) {
						CASApplication.getInstance().initVoipHelper();
					}
					
				}
			}
		});
	}
}
