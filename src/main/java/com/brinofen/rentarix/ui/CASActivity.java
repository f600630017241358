/*
 * Base activity for the app's screens, passing the results of background work to the main thread.
 * It uses one Handler that turns those results into progress-dialog changes, toasts or a call to
 * the subclass's onUpdateUI. Most action bar, menu, keyboard and dialog work is forwarded to a
 * CCPActivityImpl helper owned by each instance. onCreate initialises that helper, gets system
 * services and registers a receiver for two fixed broadcasts. onResume and onPause set or clear
 * this activity as the application's core service listener, then start HSCoreService with
 * "bind_listener". The class also has helpers for screen wake, keyguard, vibration and tones.
 */
package com.brinofen.rentarix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.CoreServiceListener;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.core.contact.ContactsException;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.net.HandlerException;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.core.tools.ServerException;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.nat.SysPacket;
import com.brinofen.rentarix.service.HSCoreService;
import com.brinofen.rentarix.ui.account.mobile.MobileVerifyUI;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem;
import com.brinofen.rentarix.ui.tools.ActivityTaskUtils;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.plugin.ErrorMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getLayoutId and onUpdateUI; onUpdateUI is reached only through the handler, on
 * the handler's thread, and only for documents carrying the success code.
 */
@SuppressLint("NewApi")
public abstract class CASActivity extends ActionBarActivity implements
		UICallback, CoreServiceListener, DialogInterface.OnCancelListener {

	/**
	 * Resource ids for the transition, passed as int extras in the launching intent and read back
	 * in finish(); a missing extra reads as -1.
	 */
	public static final String ENTER_ANIMATION = "CCPActivity.OverrideEnterAnimation";
	public static final String EXIT_ANIMATION = "CCPActivity.OverrideExitAnimation";

	/**
	 * One helper per activity, initialised in onCreate; most of the UI methods below simply
	 * forward to it.
	 */
	private CCPActivityBase mBaseActivity = new CCPActivityImpl(this);

	private static final String TAG = LogUtil
			.getLogUtilsTag(CASActivity.class);
	private CCPProgressDialog mProgressDialog;
	/**
	 * Runs handleMessage on the thread that built the activity. Codes: 4123 show dialog, 259
	 * dismiss, 4124 update, 256 document result, 4171 to 4175 error texts. Any exception in a
	 * branch is caught at the bottom and logged, so a bad message is dropped, not thrown.
	 */
	private final Handler handler = new Handler() {
		@SuppressWarnings("static-access")
		public void handleMessage(Message msg) {
			try {
				String error = "";
				if (msg.what == 4123) {
					// show progress dialog
					int dialogType = msg.arg1;
					String message = (String) msg.obj;
					// The field is replaced with the dialog the call returns, so later 259 and
					// 4124 messages act on the dialog shown here.
					mProgressDialog = mProgressDialog
							.showCCPProgressDialog(
									CASActivity.this,
									getString(R.string.progress_text_2),
									true, dialogType, CASActivity.this);
				} else if (msg.what == 259) {
					// If no 4123 message came first, mProgressDialog is null here; the exception
					// is caught by the outer catch and only logged.
					mProgressDialog.dismiss(); // release
												// ConnectionProgress
				} else if (msg.what == 4124) {
					// update progress dialog
					String message = (String) msg.obj;
					int progress = msg.arg1;
					// A null message or a progress of -1 leaves that part unchanged, so
					// notifyProgress(null, 50) only moves the bar to 50.
					if (message != null) {
						mProgressDialog.setMessage(message);
					}
					if (progress != -1) {
						mProgressDialog.setProgress(progress);
					}
				} else if (msg.what == 256) {
					// request result
					Document doc = null;
					try {
						doc = (Document) msg.obj;
						if (doc == null) {
							return;
						}
						// "000000" is treated as success; any other code produces a toast and
						// skips onUpdateUI. A null code throws here, which the inner catch turns
						// into the generic error text, toasted at the end.
						if (!doc.getRespCode().equals("000000")) {
							// The server's own description is preferred; an empty or missing one
							// falls back to a fixed connection-failure text.
							if (doc.getRespDesc() != null
									&& doc.getRespDesc().length() != 0) {
								error = doc.getRespDesc();
							} else {
								error = "无法连接服务器，请稍后重试!";
							}

							// A numeric code is looked up in ErrorMessage, and a non-empty result
							// overrides the description; a code that does not parse as an int
							// keeps the earlier text.
							try {
								String message = ErrorMessage
										.getErrorMessage(Integer.parseInt(doc
												.getRespCode()));
								if (!TextUtils.isEmpty(message)) {
									error = message;
								}
							} catch (NumberFormatException e) {
							}

							// The toast shows the text followed by the code in brackets, e.g. a
							// code "100001" gives "...[100001]". The return then skips the shared
							// toast below, while the finally block still releases the document.
							Toast.makeText(
									CASActivity.this,
									new StringBuilder(String.valueOf(error))
											.append("[").append(doc.getRespCode()).append("]")
											.toString(), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// Any exception thrown by the subclass here becomes the generic error text
						// and is shown by the shared toast further down.
						onUpdateUI(doc);
					} catch (Exception e) {
						e.printStackTrace();
						error = "无法连接服务器，请稍后重试!";
					} finally {
						// Runs on every path, including both early returns, so each delivered
						// document is released once handling ends.
						releaseUIUpdated(doc);
					}
				} else if (msg.what == 4171) {
					// Codes 4171, 4172 and 4173 are set by onError from the exception's type; only
					// 4175 reads anything from the message.
					error = "无法连接到服务器，请检查你的网络或稍后重试";
				} else if (msg.what == 4172) {
					error = "无法连接服务器，请稍后重试!";
				} else if (msg.what == 4173) {
					error = "无法连接服务器，请稍后重试!";
				} else if (msg.what == 4174) {
					// Text from onShowToast, already replaced by a default when it was empty.
					error = (String) msg.obj;
				} else if (msg.what == 4175) {
					// server error
					if (msg.obj instanceof ServerException) {
						ServerException ex = (ServerException) msg.obj;
						error = ex.getMessage();
					}

					String message = ErrorMessage.getErrorMessage(msg.arg1);
					if (!TextUtils.isEmpty(message)) {
						error = message;
					}
					if (CASActivity.this instanceof MobileVerifyUI
							&& msg.arg1 == 111701) {
						error = getString(R.string.verify_error);
					}
				}

				// One shared toast for the error branches; an empty error (for example after 4123,
				// 259 or 4124) shows nothing.
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(CASActivity.this, error,
							Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				LogUtil.e(e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The helper is initialised before anything else in the activity uses it.
		mBaseActivity.init(getBaseContext(), this);

		LogUtil.d(
				TAG,
				"checktask onCreate:" + super.getClass().getSimpleName()
						+ "#0x" + super.hashCode() + ", taskid:" + getTaskId()
						+ ", task:" + new ActivityTaskUtils(this));
		// Gets the system services and creates the wake lock that lockScreen later acquires.
		initScreenStates();
		// Called with no arguments, varargs gives an empty but non-null array, so the filter holds
		// just the two fixed actions.
		registerReceiver();
	}

	public void onBaseContentViewAttach(View contentView) {
		setContentView(contentView);
	}

	public void onActivityInit() {
	}

	public ActionBarActivity getActionBarActivityContext() {
		return mBaseActivity.getActionBarActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The helper gets the first chance; only when it returns false is the default menu
		// creation used.
		return mBaseActivity.onCreateOptionsMenu(menu) ? true : super
				.onCreateOptionsMenu(menu);
	}

	@Override
	public void finish() {
		// The transition is applied after finish(); it is skipped when no enter animation was
		// passed, and the exit id is -1 when only the enter one was given.
		super.finish();

		// apply the transition only when the intent specifies one
		int enterAnimation = getIntent().getIntExtra(ENTER_ANIMATION, -1);
		int exitAnimation = getIntent().getIntExtra(EXIT_ANIMATION, -1);
		if (enterAnimation != -1) {
			overridePendingTransition(enterAnimation, exitAnimation);
		}
	}

	@Override
	protected void onPause() {
		// Clears the application-wide listener so callbacks stop reaching a paused screen;
		// onResume sets it again. Each change is followed by a "bind_listener" start of the
		// service.
		CASApplication.getInstance().setCoreServiceListener(null);
		startService("bind_listener");
		super.onPause();
		mBaseActivity.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		// Any media still playing is stopped whenever a screen built on this class comes to the
		// front.
		FileAccessor.stopMedia();

		CASApplication.getInstance().setCoreServiceListener(this);
		startService("bind_listener");
		super.onResume();
		mBaseActivity.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A null or empty action starts the service with a bare intent; onReceiveBroadcast uses this
	 * with "".
	 */
	protected final void startService(String action) {
		Intent service = new Intent(this, HSCoreService.class);
		if (action != null && !action.equals("")) {
			service.setAction(action);
		}
		startService(service);
	}

	protected void startCCPActivity(Class<? extends Activity> claz,
			Intent intent) {
		// The caller's intent is reused as is, keeping its extras and flags, with only its target
		// class set.
		intent.setClass(this, claz);
		startActivity(intent);
	}

	protected void onProgressDialogCancle() {
	}

	@Override
	public void showConnectionProgress(int type, String message) {
		Message m = Message.obtain();
		m.arg1 = type;
		m.obj = message;

		m.what = 4123;
		handler.sendMessage(m);
	}

	@Override
	public void closeConnectionProgress() {
		handler.sendEmptyMessage(259);
	}

	@Override
	public void notifyProgress(String message, int progress) {
		Message m = Message.obtain();
		m.arg1 = progress;
		m.obj = message;
		m.what = 4124;
		handler.sendMessage(m);
	}

	@Override
	public void onError(String key, Exception error) {
		// The exception's type picks the code. For a ServerException its server code is parsed
		// into arg1, so a non-numeric code throws NumberFormatException here, on the caller's
		// thread, and no message is sent.
		Message message = Message.obtain();
		message.obj = error;
		if (error instanceof HandlerException) {
			message.what = 4171;
		} else if (error instanceof ContactsException) {
			message.what = 4173;
		} else if (error instanceof ServerException) {
			message.arg1 = Integer
					.parseInt(((ServerException) error).getServerCode());
			message.what = 4175;
		} else {
			message.what = 4172;
		}
		handler.sendMessage(message);
	}

	@Override
	public final void onProcess(Document doc) {
		Message m = Message.obtain();
		m.obj = doc;
		m.what = 256;
		handler.sendMessage(m);
	}

	@Override
	public void onTriggerAction(int action) {
	}

	public final void onUpdateCount(String response) {
		Global.clientInfo();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public final void onShowToast(CharSequence text) {
		// A null or empty text is replaced by a fixed network-error message; the message is posted
		// with no delay.
		sendToTarget(getHandler(),
				4174,
				(text == null || text.length() == 0) ? "无法连接到服务器，请检查你的网络或稍后重试"
						: text.toString(), 0);
	}

	@Override
	public final void onUpdateVersion(SysPacket packet) {
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(
				TAG,
				"checktask onCreate:" + super.getClass().getSimpleName()
						+ "#0x" + super.hashCode() + ", taskid:" + getTaskId()
						+ ", task:" + new ActivityTaskUtils(this));
		super.onDestroy();
		mBaseActivity.onDestroy();
		// Unregistering a receiver that is not registered throws; the exception is swallowed so
		// onDestroy always completes.
		try {
			unregisterReceiver(internalReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "on prepare option menu");
		mBaseActivity.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item handling is left entirely to the helper; the superclass is not consulted.
		return mBaseActivity.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected abstract int getLayoutId();

	protected abstract void onUpdateUI(Document doc) throws Exception;

	/**
	 * Time in milliseconds of the last contacts reload; 0 means the first change always reloads.
	 */
	long lastContactsUpdateTime = 0;

	@Override
	public void onContactsStateChanged(ArrayList<ContactState.Entry> states) {
		// Reloads at most once per 2500 ms. For example, with a reload at t=10000, a change at
		// t=11000 is ignored and its list is not cleared, while one at t=12600 reloads. The
		// timestamp and the clearing sit in finally, so a failed load also starts the quiet
		// period.
		if ((System.currentTimeMillis() - this.lastContactsUpdateTime) > 2500) {
			try {
				ContactsCache.getInstance().loadContactsState();
			} finally {
				if (states != null) {
					states.clear();
				}
				this.lastContactsUpdateTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void onRequestError(int type, String message) {
	}

	protected final void cancelTask(String name) {
		ThreadPoolManager.getInstance().cancelTask(name);
	}

	/**
	 * Delivers the code to this activity's own handler with no payload after delay milliseconds.
	 */
	protected final void sendToTarget(int what, long delay) {
		sendToTarget(handler, what, null, delay);
	}

	protected final void sendToTarget(final Handler handler, int what,
			Object obj, long delay) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		// The delay is in milliseconds; 0 queues the message right away.
		handler.sendMessageDelayed(msg, delay);
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Called from the handler's finally block for every document result; an override that skips
	 * the release leaves documents unreleased.
	 */
	protected void releaseUIUpdated(Document doc) {
		if (doc != null) {
			doc.released();
		}
	}

	public void showSoftKeyboard() {
		mBaseActivity.displaySoftKeyboard();
	}

	public void hideSoftKeyboard() {
		mBaseActivity.hideSoftKeyboard();
	}

	// **** 统一title布局开始
	public void initLayoutTitleBar() {
	}

	public int getTitleLayoutId() {
		return R.layout.ccp_title;
	}

	// **** 统一title布局结束

	protected String getLogUtilsTag(Class<? extends Activity> clazz) {
		// The tag is the fixed prefix plus the simple class name, e.g. "CASTelephone.MainUI".
		return "CASTelephone." + clazz.getSimpleName();
	}

	protected final void releaseStringArray(String[] strsArray) {
		TextUtil.releaseStringArray(strsArray);
	}

	protected final void releaseDocumentList(List<? extends Document> documents) {
		TextUtil.releaseDocumentList(documents);
	}

	protected Device getDeviceHelper() {
		return RLVoiceHelper.getInstance().getDevice();
	}

	// Check deviceHelper
	protected boolean checkeDeviceHelper() {
		// False when the voice helper has no device yet.
		return getDeviceHelper() != null;
	}

	protected void onReceiveBroadcast(Context context, Intent intent) {
		if (intent != null) {
			// On the service-destroyed broadcast the core service is started again with no action;
			// subclasses that override this should call super to keep that restart.
			if ("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY".equals(intent.getAction())) {
				startService("");
			}
		}
	}

	private class InternalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The force-deactivate broadcast closes this screen; every other action, including any
			// extra ones a subclass registered, goes to onReceiveBroadcast.
			if ((intent != null)
					&& intent.getAction().equals(
							"com.brinofen.rentarix.intent.CASIntent.ACTION_FORCE_DEACTIVE")) {
				finish();
			} else {
				onReceiveBroadcast(context, intent);
			}
		}
	}

	private InternalReceiver internalReceiver;

	protected void handleNotifyMessage(Message msg) {
	}

	/**
	 * Each call registers a filter built from the given actions plus the two fixed ones; a null
	 * array registers nothing.
	 */
	protected final void registerReceiver(String ... actions) {
		if (actions != null) {
			IntentFilter it = new IntentFilter();
			for (String action : actions) {
				it.addAction(action);
			}
			it.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
			it.addAction("com.brinofen.rentarix.intent.CASIntent.ACTION_FORCE_DEACTIVE");

			// One receiver instance is reused so onDestroy can unregister it with the same
			// reference.
			if (internalReceiver == null) {
				internalReceiver = new InternalReceiver();
			}
			registerReceiver(internalReceiver, it);
		}
	}

	private KeyguardManager.KeyguardLock keyguardLock = null;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private Vibrator mVibrator;

	private AudioManager mAudioManager = null;
	private WindowManager mWindowManager;

	/**
	 * Audio, window and power services are fetched once. A new wake lock is made on every call;
	 * its flags keep the screen fully on and wake it when acquired.
	 */
	private void initScreenStates() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		}
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "CASTelephone");

	}

	/**
	 * Lock into the screen.
	 */
	public void lockScreen() {
		KeyguardManager km = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		// The keyguard is disabled only while it is showing; otherwise keyguardLock keeps any
		// earlier value.
		if (km.inKeyguardRestrictedInputMode()) {
			keyguardLock = km.newKeyguardLock("CASTelephone");
			keyguardLock.disableKeyguard();
		}
		// Acquired on every call; releaseLockScreen is its counterpart.
		mWakeLock.acquire();
	}

	/**
	 * Release the screen.
	 */
	public void releaseLockScreen() {

		// The keyguard is re-enabled only if lockScreen disabled it at some point.
		if (keyguardLock != null)
			keyguardLock.reenableKeyguard();

		if (mWakeLock != null) {
			// Releasing a lock that is not held throws; the exception is caught and only printed.
			try {
				mWakeLock.release();
			} catch (Exception e) {
				System.out.println("mWakeLock may already release");
			}
		}
	}

	/**
	 * Vibrate.
	 * 
	 * @param milliseconds
	 *            The milliseconds time to vibrate.
	 */
	public synchronized void vibrate(long milliseconds) {
		// Lazily fetched; the method is synchronized so concurrent callers share one instance.
		if (mVibrator == null) {
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		mVibrator.vibrate(milliseconds);
	}

	public void playTone(int toneType, int durationMs) {
		// No tone in silent or vibrate ringer mode.
		int ringerMode = mAudioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}

		// The lock guards the tone generator; when it is null the call only logs and returns.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Log4Util.d("playTone: mToneGenerator == null, tone: "
						+ toneType);
				return;
			}
			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(toneType, durationMs);
		}
	}

	private Object mToneGeneratorLock = new Object();
	private ToneGenerator mToneGenerator;
	/**
	 * Public default tone duration in milliseconds for callers of playTone.
	 */
	public static final int TONE_LENGTH_MS = 200;
	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private int mMusicMaxVolume;
	private static final float TONE_RELATIVE_VOLUME = 100.0f;

	public void stopTone() {
		// Does nothing when no tone generator exists.
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
		}
	}

	public void addDialog(Dialog dialog) {
		mBaseActivity.addDialog(dialog);
	}

	public Activity getActivitContext() {
		return getParent() != null ? getParent() : null;
	}

	public void setActionBarIcon(int resid) {
		mBaseActivity.setActionBarIcon(resid);
	}

	public void setActionBarTitle(int resid) {
		mBaseActivity.setActionBarTitle(getString(resid));
	}

	public void setActionBarTitle(CharSequence text) {
		mBaseActivity.setActionBarTitle(text);
	}

	public final void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mBaseActivity.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public final void setDisplayShowHomeEnalbed(boolean showHomeEnalbed) {
		mBaseActivity.setDisplayShowHomeEnalbed(showHomeEnalbed);
	}

	protected void setActionbarArrow(int resId) {
		// Looks up the platform's own "up" view id; if it is not found, the lookup gives 0,
		// findViewById returns null and nothing changes.
		int upid = Resources.getSystem().getIdentifier("up", "id", "android");
		ImageView androidArrow = (ImageView) findViewById(upid);
		if (androidArrow != null) {
			androidArrow.setImageResource(resId);
		}
	}

	public static void setActionBarTitlePadding(Activity activity, int left,
			int top, int right, int bottom) {
		// Static, so any activity can use it; looks up the platform's action bar title view the
		// same way and skips padding if it is absent.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView androidTitleTV = (TextView) activity.findViewById(titleId);
		if (androidTitleTV != null) androidTitleTV.setPadding(left, top, right, bottom);
	}

	public final CharSequence getActionBarTitle() {
		return mBaseActivity.getActionBarTitle();
	}

	public final void setNewMessageMute(boolean mute) {
		mBaseActivity.setMute(mute);
	}

	public final void setVoiceEarpiece(boolean on) {
		mBaseActivity.setVoiceEarpiece(on);
	}

	public void setOnBackMenuItemClickListener(
			MenuItem.OnMenuItemClickListener listener) {
		mBaseActivity.setOnBackMenuItemClickListener(listener);
	}

	public final void setActionMenuItem(int menuId, int title, int icon,
			MenuItem.OnMenuItemClickListener listener) {
		mBaseActivity.setActionMenuItem(menuId, title, icon, listener);
	}

	public final void setActionMenuItem(int title, int icon,
			MenuItem.OnMenuItemClickListener listener) {
		mBaseActivity.setActionMenuItem(title, icon, listener);
	}
	
	public final void setActionMenuItem( int title, int icon,MenuItem.OnMenuItemClickListener clickListener, View.OnLongClickListener longListener) {
		mBaseActivity.setActionMenuItem(title, icon, clickListener, longListener);
	}

	public final void setActionMenuItem(int title, String menuname,
			MenuItem.OnMenuItemClickListener listener) {
		mBaseActivity.setActionMenuItem(title, menuname, listener);
	}

	public final void setActionMenuItem(int title, String menuname,
			MenuItem.OnMenuItemClickListener listener, ActionMenuItem.ActionType type) {
		mBaseActivity.setActionMenuItem(title, menuname, listener, type);
	}

	/**
	 * These setters forward to the helper, which owns the menu items that setActionMenuItem
	 * created.
	 */
	public void setSingleActionMenuItemEnabled(int menuid, boolean enabled) {
		mBaseActivity.setSingleActionMenuItemEnabled(menuid, enabled);
	}

	public void setDisplayHomeActionMenuEnabled(boolean enabled) {
		mBaseActivity.setDisplayHomeActionMenuEnabled(enabled);
	}
	
	public void setAllActionBarMenuItemEnabled(boolean enabled) {
		mBaseActivity.setAllActionBarMenuItemEnabled(enabled);
	}
	public void setSingleActionMenuItemVisibility(int menuid, boolean enabled) {
		mBaseActivity.setSingleActionMenuItemVisibility(menuid, enabled);
	}
	
	public void setAllActionBarMenuItemVisibility(boolean enabled) {
		mBaseActivity.setAllActionBarMenuItemVisibility(enabled);
	}
	
	public View getActivityLayoutView() {
		return mBaseActivity.getActivityLayoutView();
	}
	
	public final void showTitleView() {
		mBaseActivity.showTitleView();
	}
	
	public final void hideTitleView() {
		mBaseActivity.hideTitleView();
	}
}
