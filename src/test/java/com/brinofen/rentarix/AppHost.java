package com.brinofen.rentarix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.rentarix.consult.util.SCCallManager;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.HSContentObservers;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.ResourceHandler;
import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.core.tools.ContactPhotoLoader;
import com.brinofen.rentarix.core.tools.GroupMessageHelper;
import com.brinofen.rentarix.core.tools.IMessageHelper;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.sqlite.AbstractSQLManager;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.ContactBackupStorage;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.ImgInfoStorage;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSettingInfoStorage;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CommunicationUI;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.account.mobile.MobileVerifyUI;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.ui.plugin.whatsnew.WhatsNewUI;
import com.brinofen.rentarix.utils.Global;

import net.sqlcipher.database.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.RentarixServer;

/**
 * The host's part in the tests: starts the app's activities and services as Android would, and lets the app's
 * threads and main-thread messages run.
 */
public final class AppHost {

	private AppHost() {
	}

	/** The MAIN/LAUNCHER activity from the manifest, then the screens it goes on to; WhatsNewUI is skipped. */
	public static Activity launch() throws Exception {
		// The provider must be registered before the app starts, because startup reads the address
		// book.
		addressBook();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first LAUNCHER match. get(0) throws if the manifest declares none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity activity = start(main);
		// Follows each activity that finishes after starting another. Stops at the first one that
		// stays open or starts nothing.
		while (activity.isFinishing() && Shadows.shadowOf(activity).peekNextStartedActivity() != null) {
			activity = next(activity);
		}
		if (activity instanceof WhatsNewUI) {
			activity.findViewById(R.id.guidance_skip_btn).performClick();
			activity = next(activity);
		}
		return activity;
	}

	/** The phone's address book (AddressBookProvider), once a test; the app's start finds it there. */
	public static void addressBook() {
		// Registered only when no provider serves the authority yet, so repeated calls within a
		// test keep one database.
		if (ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) == null) {
			Robolectric.setupContentProvider(AddressBookProvider.class, ContactsContract.AUTHORITY);
		}
	}

	/** Saves a contact with a name and a mobile number in the phone's address book; returns its raw contact id. */
	public static long addContact(String name, String number) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Sends no values. The provider's null-column hack still inserts a row and makes it its
		// own contact.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
		// Back-reference 0 fills raw_contact_id with the id from the first operation's result URI.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		// Result 0 belongs to the raw contact insert.
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume. idle() then lets the work
		// it queued run.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return (T) activity;
	}

	/** The activity the given one started. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// Fails the test instead of returning null.
		assertTrue("no activity started by " + from.getClass().getSimpleName(), intent != null);
		return start(intent);
	}

	/**
	 * Registers a new user through the app's screens (welcome, mobile number, the code the server sent, a password)
	 * and returns the LauncherUI it opens on, with the services it started running.
	 */
	public static LauncherUI signIn(RentarixServer server, String mobile) throws Exception {
		Activity launcher = launch();
		launcher.findViewById(R.id.select_register_btn).performClick();
		Activity reg = next(launcher);
		((EditText) reg.findViewById(R.id.regbymobilereg_mobile_et)).setText(mobile);
		reg.findViewById(R.id.regbymobilereg_next_btn).performClick();
		Activity send = next(reg);
		send.findViewById(R.id.register_send_btn).performClick();
		// The send screen finishes once the code request is done. Its result is then delivered to
		// reg by hand.
		waitFor("the code", () -> send.isFinishing());
		Shadows.shadowOf(reg).receiveResult(send.getIntent(), Shadows.shadowOf(send).getResultCode(), null);
		MobileVerifyUI verify = next(reg);
		// Uses the code the test server recorded for this number.
		enterCode(verify, server.codeSentTo(mobile), "abc12345");
		waitFor("the sign-in", () -> verify.isFinishing());
		LauncherUI tabs = next(verify);
		startServices();
		return tabs;
	}

	/** Types the code, then the password on the screen it opens, and hands the password back. */
	public static void enterCode(MobileVerifyUI verify, String code, String password) throws Exception {
		((EditText) verify.findViewById(R.id.mobile_verify_code_et)).setText(code);
		verify.findViewById(R.id.mobile_verify_next_btn).performClick();
		Activity pwd = next(verify);
		((EditText) pwd.findViewById(R.id.regbymobilereg_pass_et)).setText(password);
		((EditText) pwd.findViewById(R.id.regbymobilereg_pass_again_et)).setText(password);
		Shadows.shadowOf(pwd).clickMenuItem(0);
		// Delivers the password screen's result code and intent to verify, the way finishing
		// would.
		Shadows.shadowOf(verify).receiveResult(pwd.getIntent(), Shadows.shadowOf(pwd).getResultCode(),
				Shadows.shadowOf(pwd).getResultIntent());
	}

	/**
	 * What the end of the app's process does, for the next test in this JVM: the SDK's devices are released, what
	 * the SDK's thread and the app's pool still had to do is done (on this application, not the next one), the
	 * address book is closed, and the app's singletons (the open database among them) are forgotten, so the next
	 * application starts afresh.
	 */
	public static void reset() throws Exception {
		CCPCall.shutdown();
		Field sdk = Device.class.getDeclaredField("sThread");
		sdk.setAccessible(true);
		((ScheduledExecutorService) sdk.get(null)).schedule(() -> { }, 200, TimeUnit.MILLISECONDS).get();
		Field executor = ThreadPoolManager.class.getDeclaredField("executor");
		executor.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(ThreadPoolManager.getInstance());
		// Waits at most 5 s for the pool to go idle, then carries on without failing.
		long end = System.currentTimeMillis() + 5000;
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			sleep(20);
		}
		Field db = AbstractSQLManager.class.getDeclaredField("sqliteDB");
		Field helper = AbstractSQLManager.class.getDeclaredField("databaseHelper");
		db.setAccessible(true);
		helper.setAccessible(true);
		// The database is closed before the fields are cleared, because afterwards no reference to
		// it remains.
		if (db.get(null) != null) {
			((SQLiteDatabase) db.get(null)).close();
		}
		db.set(null, null);
		helper.set(null, null);
		if (ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) != null) {
			ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI).shutdown();
		}
		// Only the listed classes lose their instance. Any singleton left off this list carries
		// the previous application's state into the next test.
		forget(SQLiteManager.class, UserSipInfoStorage.class, DeptEmploSQlManager.class,
				ConsultSQLManager.class, ImgInfoStorage.class, UserSettingInfoStorage.class, ContactBackupStorage.class,
				RLVoiceHelper.class, ContactService.class, ResourceHandler.class, ContactsManager.class, ContactsCache.class,
				IMessageHelper.class, GroupMessageHelper.class, ContactPhotoLoader.class, HSContentObservers.class,
				SCCallManager.class);
		Global.IsActive = false;
	}

	/** Drops each class's singleton instance. */
	private static void forget(Class<?>... types) throws Exception {
		for (Class<?> type : types) {
			for (Field f : type.getDeclaredFields()) {
				// Clears only static fields whose declared type is exactly the class itself. Other
				// statics keep their values.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Runs the services the app asked to start, as Android would. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws Exception {
		Intent intent;
		// Repeats until nothing is queued, so services started by these services also run.
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Flags 0 and start id 1.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
			idle();
		}
	}

	/** Lets the app's worker threads and its main-thread messages run a little. */
	public static void idle() {
		// Five rounds of about 20 ms each give worker threads time to post back. The final idle
		// runs whatever the last sleep let in.
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper();
			sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits (at most 10 s) until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Fails with the given name after 10 s. A condition that already holds returns after a
		// single idle.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Taps the ⋮ button of the tabs, then the menu's row, and opens the screen it starts. */
	public static Activity fromMoreMenu(Activity tabs, int row) throws Exception {
		// The ⋮ button is found by its content description rather than by an id.
		View button = withDescription(tabs.getWindow().getDecorView(), tabs.getString(R.string.top_item_desc_dot));
		assertTrue("no menu button", button != null);
		button.performClick();
		tapPopupRow(tabs.getString(row));
		return next(tabs);
	}

	/** Taps the row with the text in the popup menu shown last. */
	public static void tapPopupRow(String text) {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no popup menu", popup != null);
		ViewGroup rows = (ViewGroup) popup.getContentView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Expects every popup row to be a TextView.
			if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
				rows.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(rows));
	}

	/** The view below v with the content description, or null. */
	public static View withDescription(View v, String description) {
		// Depth-first search: the first match in child order wins.
		if (description.equals(String.valueOf(v.getContentDescription()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withDescription(((ViewGroup) v).getChildAt(i), description);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The conversations tab's list. */
	public static ListView conversations(LauncherUI tabs) {
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f instanceof CommunicationUI) {
				// Returns null if no CommunicationUI fragment is attached.
				return ((CCPPullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
			}
		}
		return null;
	}

	/** The row of the conversation with a contact in that list, or -1. */
	public static int rowOf(ListView list, String contact) {
		// The index counts every adapter position, including items that are not conversations.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof IMConversation && contact.equals(((IMConversation) item).getContactId())) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of the visible TextViews below a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible or gone view is skipped together with all its children. Empty texts are
		// skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, so the wait simply ends early.
			Thread.currentThread().interrupt();
		}
	}
}
