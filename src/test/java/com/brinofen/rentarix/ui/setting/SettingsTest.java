/*
 * Drives the settings screens end to end against a local RentarixServer, which is started before
 * each test and stopped after it, when AppHost is also reset. Screens are reached from the
 * launcher's more menu through AppHost. On each screen, preference rows are found by key in the
 * screen's android.R.id.list and clicked through tap, which also follows any activity the click
 * started. Results are checked in three places: toasts and visible rows, values kept in
 * CCPPreferences or SystemConfigPrefs, and the user record the server returns to serverUser. After
 * a child screen saves, returnTo must hand its result back to the caller before the caller is used
 * again.
 */
package com.brinofen.rentarix.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.ui.preference.SystemConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private RentarixServer server;

	@Before
	public void startServer() throws Exception {
		server = new RentarixServer(RentarixServer.DEFAULT_PORT);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		AppHost.reset();
	}

	@Test
	public void theNewMessageSwitchTappedOffIsKeptAndHidesTheSoundAndShakeRows() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000021");
		Activity settings = AppHost.fromMoreMenu(tabs, R.string.main_submenu_settings);
		Activity notification = tap(settings, "settings_notification_preference");
		assertNotNull(row(notification, "settings_sound"));

		tap(notification, "settings_new_msg_notification");
		// The default true means this passes only if false was actually stored, not when the key
		// is simply absent.
		assertFalse(CCPPreferences.getSharedPreferences().getBoolean("settings_new_msg_notification", true));
		assertNull(row(notification, "settings_sound"));
		assertNull(row(notification, "settings_shake"));

		// opened again, the screen shows what was kept
		Activity again = AppHost.start(new Intent(settings, SettingsNotificationUI.class));
		assertNull(row(again, "settings_sound"));
		tap(again, "settings_new_msg_notification");
		// This time the default is false, so only a stored true passes.
		assertTrue(CCPPreferences.getSharedPreferences().getBoolean("settings_new_msg_notification", false));
		assertNotNull(row(again, "settings_sound"));
	}

	@Test
	public void feedbackIsSentToTheServerAndAnEmptyOneIsRefused() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000022");
		Activity feedback = AppHost.fromMoreMenu(tabs, R.string.main_submenu_feedback);
		// Sending with the field still empty must show the feedback_empty toast and keep the
		// screen open.
		feedback.findViewById(R.id.feedback_send_btn).performClick();
		assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("the call dropped twice");
		feedback.findViewById(R.id.feedback_send_btn).performClick();
		// The send is asynchronous, so waitFor polls until the screen finishes before the success
		// toast is checked.
		AppHost.waitFor("the feedback sent", () -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAccountInfoRowsNameSignatureAndPhotoAreStoredAndSentToTheServer() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000023");
		Activity info = tap(AppHost.fromMoreMenu(tabs, R.string.main_submenu_settings), "settings_account_info");
		assertTrue(info instanceof SettingsPersonalInfoUI);

		Activity name = tap(info, "settings_name");
		((EditText) name.findViewById(R.id.modify_name_et)).setText("  ");
		name.findViewById(R.id.modify_name_save_btn).performClick();
		assertEquals(name.getString(R.string.settings_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());
		((EditText) name.findViewById(R.id.modify_name_et)).setText("Dr Wu");
		name.findViewById(R.id.modify_name_save_btn).performClick();
		// The name screen returns a result, and info only acts on it once returnTo delivers it.
		// The server check below depends on that step.
		returnTo(info, name);
		// The exact JSON pair is matched, so the nickname must arrive unchanged in the server's
		// user record.
		AppHost.waitFor("the name on the server", () -> serverUser("13900000023").contains("\"nickname\":\"Dr Wu\""));

		Activity signature = tap(info, "settings_signature");
		((EditText) signature.findViewById(R.id.edit_signature_et)).setText("on call at weekends");
		signature.findViewById(R.id.edit_signature_save_btn).performClick();
		returnTo(info, signature);
		AppHost.waitFor("the signature on the server", () -> serverUser("13900000023").contains("on call at weekends"));

		// Besides the server, the local contact storage must now hold the new display name.
		assertEquals("Dr Wu", UserSipInfoStorage.getInstance().queryContactState("13900000023").getDisplayName());
		// A freshly started SettingsPersonalInfoUI must show the signature it reads back, not the
		// one the edited screen still holds.
		Activity shown = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SettingsPersonalInfoUI.class));
		assertTrue(AppHost.texts(shown.getWindow().getDecorView()).contains("on call at weekends"));

		// a photo chosen from the gallery, then another: the row shows the one stored last, also when opened again
		pickPhoto(shown, Color.RED);
		// The picked picture is one solid colour, so any pixel inside the row's bitmap, here
		// 48,48, must be that colour.
		assertEquals(Color.RED, photoRow(shown).getPixel(48, 48));
		// The whole server answer after the first upload is kept, so the comparison after the
		// second upload shows that the server record changed.
		String firstUrl = serverUser("13900000023");
		pickPhoto(shown, Color.BLUE);
		assertFalse(firstUrl.equals(serverUser("13900000023")));
		assertEquals(Color.BLUE, photoRow(shown).getPixel(48, 48));
		Activity reopened = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SettingsPersonalInfoUI.class));
		// The reopened screen must show the blue photo, which proves the last upload was stored
		// and not only shown in memory.
		assertEquals(Color.BLUE, photoRow(reopened).getPixel(48, 48));
	}

	@Test
	public void theVersionCheckShowsANewerVersionOfTheServer() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000024");
		Activity about = tap(AppHost.fromMoreMenu(tabs, R.string.main_submenu_settings), "settings_about_ccp");
		// At the same version as the server, the check must toast updater_newest and add no
		// funtion_update row.
		tap(about, "funtion_check_update");
		AppHost.waitFor("the answer", () -> about.getString(R.string.updater_newest).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(row(about, "funtion_update"));

		// an older app than the server's 1.0
		PackageInfo pkg = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(about.getPackageName(), 0);
		pkg.versionName = "0.9";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
		tap(about, "funtion_check_update");
		AppHost.waitFor("the new version", () -> row(about, "funtion_update") != null);
		// The finding is kept in SystemConfigPrefs, and the update row replaces the check row on
		// the about screen.
		assertTrue(SystemConfigPrefs.getSystemConfigPrefs().getBoolean("version_update", false));
		assertNull(row(about, "funtion_check_update"));
	}

	@Test
	public void savePreferenceRefusesAValueOfTheWrongType() throws Exception {
		// A String value for a String setting is stored. It is the baseline the refused saves
		// below must leave untouched.
		CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE, "13900000025", true);
		try {
			// A String for a boolean setting must throw InvalidClassException. Reaching fail means
			// it was accepted.
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, "true", true);
			fail("a String kept as a boolean setting");
		} catch (InvalidClassException expected) {
		}
		try {
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE, 13900000026L, true);
			fail("a Long kept as a String setting");
		} catch (InvalidClassException expected) {
		}
		// The refused Long did not overwrite the String stored first.
		assertEquals("13900000025", CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), ""));
		// The refused boolean save left no key behind.
		assertFalse(CCPPreferences.getSharedPreferences().contains(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId()));
	}

	/** Taps a preference row; returns the screen it started, or the same one. */
	private static Activity tap(Activity screen, String key) throws Exception {
		// Preference screens list their rows in the standard android.R.id.list, which both tap and
		// row rely on.
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		Integer position = row(screen, key);
		assertNotNull("no row " + key, position);
		// performItemClick needs a row view, so one is built from the adapter at that position.
		// The position is also passed as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Runs pending work, so any activity the click starts is recorded before it is checked.
		AppHost.idle();
		// peekNextStartedActivity leaves the intent in place, so AppHost.next can still use it.
		// When nothing was started, the same screen is returned, as for switches.
		return Shadows.shadowOf(screen).peekNextStartedActivity() == null ? screen : AppHost.next(screen);
	}

	/**
	 * Returns the index of the first Preference item whose key matches, skipping other items, or
	 * null when none does. Callers use that null to assert a row is hidden.
	 */
	private static Integer row(Activity screen, String key) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				return i;
			}
		}
		return null;
	}

	/** Photo row → "Choose from gallery", the gallery hands back a picture of one colour; waits for the upload. */
	private static void pickPhoto(Activity info, int color) throws Exception {
		// Each colour gets its own file name, so a second pick does not overwrite the picture of
		// the first.
		File picture = new File(info.getCacheDir(), "gallery-" + Integer.toHexString(color) + ".png");
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Clears earlier started intents, so the gallery intent read below is the one this tap
		// produced.
		Shadows.shadowOf(info).clearNextStartedActivities();
		tap(info, "settings_change_avatar");
		ViewGroup modes = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.switcher_container);
		// Every child of the switcher is read as a TextView, and each one whose text is
		// app_panel_pic is clicked.
		for (int i = 0; i < modes.getChildCount(); i++) {
			if (info.getString(R.string.app_panel_pic).equals(((TextView) modes.getChildAt(i)).getText().toString())) {
				modes.getChildAt(i).performClick();
			}
		}
		ShadowActivity.IntentForResult gallery = Shadows.shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Clearing toasts first means the wait below can only end on a toast from this upload.
		// Otherwise a second pick would match the first pick's success toast at once.
		ShadowToast.reset();
		// The gallery answer is simulated by handing the file's Uri back as the picked content.
		Shadows.shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AppHost.waitFor("the photo uploaded", () -> info.getString(R.string.settings_upload_hd_avatar_success)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Bitmap photoRow(Activity info) {
		ListView list = (ListView) info.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(row(info, "settings_change_avatar"), null, list);
		// The row's avatar drawable must be a BitmapDrawable, otherwise the casts fail the test.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.head_img_iv)).getDrawable()).getBitmap();
	}

	/**
	 * Delivers the finished screen's result code and data to the caller, as the framework would on
	 * returning, then runs pending work so the caller handles it.
	 */
	private static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
		AppHost.idle();
	}

	/** What the server tells about a user, asked as the app asks it (GetVOIPUserInfo). */
	private static String serverUser(String mobile) {
		try {
			// The request goes over HTTPS to the loopback address on the server's default port,
			// with the mobile number both in the path and in the JSON body.
			HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + RentarixServer.DEFAULT_PORT
					+ "/GetVOIPUserInfo/" + mobile).openConnection();
			// With output enabled, HttpURLConnection sends the body as a POST.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("{\"Request\":{\"body\":{\"mobilenum\":\"" + mobile + "\"}}}").getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Any network or read failure fails the test with its cause attached.
			throw new AssertionError(e);
		}
	}
}
