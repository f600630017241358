/*
 * Covers logout and password sign-in, a forced logout, and the two registration screens that check
 * the mobile number and the password. Each test runs against a local RentarixServer started before
 * it and stopped after it, together with AppHost.reset(). The flows move from screen to screen by
 * clicking views and pick up each launched activity with AppHost.next or start. waitFor polls
 * until a condition holds, and tapRow reaches settings rows by their preference key.
 */
package com.brinofen.rentarix.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.DialogActivity;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.RegisterCASActivity;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.Global;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.DeviceListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
	public void afterLogoutTheUserSignsInAgainByPasswordAndAWrongOneIsRefused() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000031");
		Activity settings = AppHost.fromMoreMenu(tabs, R.string.main_submenu_settings);
		tapRow(settings, "settings_logout");
		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		// Logout counts as done once the stored active flag reads false. The default of true makes
		// a missing key count as still active.
		AppHost.waitFor("the logout", () -> !CCPPreferences.getSharedPreferences()
				.getBoolean(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), true));

		Activity login = AppHost.launch();
		assertTrue(login instanceof LoginHistoryUI);
		// A relaunch after logout must land on LoginHistoryUI with the last mobile number already
		// filled in.
		assertEquals("13900000031", ((EditText) login.findViewById(R.id.login_mobile_et)).getText().toString());

		login.findViewById(R.id.login_btn).performClick();
		// The empty-password toast is checked right after the click, with no waitFor.
		assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
		// Reset so the next waitFor cannot be satisfied by the empty-password toast.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.login_pass_et)).setText("abc12346");
		login.findViewById(R.id.login_btn).performClick();
		AppHost.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		// Any toast ends the wait. This check then tells a wrong-password reply apart from a
		// failed connection.
		assertFalse(ShadowToast.getTextOfLatestToast().startsWith("无法连接"));
		assertFalse(login.isFinishing());
		assertFalse(Global.IsActive);

		((EditText) login.findViewById(R.id.login_pass_et)).setText("abc12345");
		login.findViewById(R.id.login_btn).performClick();
		AppHost.waitFor("the sign-in", () -> login.isFinishing());
		assertTrue(Global.IsActive);
		// next(login) takes the activity the login screen started; it must be a LauncherUI with
		// four tabs again.
		LauncherUI again = AppHost.next(login);
		assertEquals(4, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void aForcedLogoutTellsTheUserAndLeadsToTheSignIn() throws Exception {
		AppHost.signIn(server, "13900000032");
		// The device below registers the same account, so the app's own device is awaited first.
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);

		// the account signs in on another phone: its SDK device registers the same VoIP account
		Map<String, String> params = new HashMap<String, String>();
		// ccp_key_sid carries the signed-in VoIP account, so the new device claims that same
		// account.
		params.put("ccp_key_sid", Global.clientInfo().getVoipAccount());
		// The listener is a proxy whose methods all return null; only the app's own reaction is
		// checked.
		CCPCall.createDevice((DeviceListener) Proxy.newProxyInstance(DeviceListener.class.getClassLoader(),
				new Class<?>[] { DeviceListener.class }, (p, m, a) -> null), params);
		// peek leaves the intent queued, so getNextStartedActivity below can still take it.
		AppHost.waitFor("the kick-off", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null);
		assertFalse(Global.IsActive);
		Intent shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), shown.getComponent().getClassName());
		Activity dialog = AppHost.start(shown);
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(dialog.getString(R.string.kickoff_message)));

		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		Activity start = AppHost.next(dialog);
		// Follows screens that finish while starting another one, and stops at the first that
		// stays open or starts nothing; that screen must be LoginHistoryUI.
		while (start.isFinishing() && Shadows.shadowOf(start).peekNextStartedActivity() != null) {
			start = AppHost.next(start);
		}
		assertTrue(start instanceof LoginHistoryUI);
		assertEquals("13900000032", ((EditText) start.findViewById(R.id.login_mobile_et)).getText().toString());
	}

	@Test
	public void registrationTakesOnlyAMobileNumber() throws Exception {
		Activity launcher = AppHost.launch();
		launcher.findViewById(R.id.select_register_btn).performClick();
		Activity reg = AppHost.next(launcher);
		EditText mobile = (EditText) reg.findViewById(R.id.regbymobilereg_mobile_et);
		// Inputs: ten digits, eleven digits starting with 12, twelve digits, and empty. Each must
		// show the invalid toast and start nothing, and the input itself is passed as the assert
		// message.
		for (String wrong : new String[] { "1391234567", "12912345678", "139123456789", "" }) {
			mobile.setText(wrong);
			reg.findViewById(R.id.regbymobilereg_next_btn).performClick();
			assertEquals(wrong, reg.getString(R.string.regbymobile_reg_mobile_invalid), ShadowToast.getTextOfLatestToast());
			assertNull(wrong, Shadows.shadowOf(reg).getNextStartedActivity());
		}
		// written the way phones show it: the country code and separators are dropped
		mobile.setText("+86 139-1234-5678");
		reg.findViewById(R.id.regbymobilereg_next_btn).performClick();
		Intent send = Shadows.shadowOf(reg).getNextStartedActivity();
		assertEquals(RegisterCASActivity.class.getName(), send.getComponent().getClassName());
		// Worked example: "+86 139-1234-5678" arrives as "13912345678" in the
		// SETTINGS_REGIST_MOBILE extra.
		assertEquals("13912345678", send.getStringExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId()));
	}

	@Test
	public void thePasswordSetWithTheCodeMustBeTypedTwiceWithSixToSixteenPlainCharacters() throws Exception {
		Activity launcher = AppHost.launch();
		launcher.findViewById(R.id.select_register_btn).performClick();
		Activity reg = AppHost.next(launcher);
		((EditText) reg.findViewById(R.id.regbymobilereg_mobile_et)).setText("13900000033");
		reg.findViewById(R.id.regbymobilereg_next_btn).performClick();
		Activity send = AppHost.next(reg);
		send.findViewById(R.id.register_send_btn).performClick();
		AppHost.waitFor("the code", () -> send.isFinishing());
		// Robolectric does not deliver activity results, so the send screen's result is handed to
		// reg by hand, and reg then starts the verify screen.
		Shadows.shadowOf(reg).receiveResult(send.getIntent(), Shadows.shadowOf(send).getResultCode(), null);
		Activity verify = AppHost.next(reg);
		((EditText) verify.findViewById(R.id.mobile_verify_code_et)).setText(server.codeSentTo("13900000033"));
		verify.findViewById(R.id.mobile_verify_next_btn).performClick();
		Activity pwd = AppHost.next(verify);

		// Each row holds a password, its second entry (null repeats the first) and the resource
		// name of the expected alert. The cases are a mismatch, 17 characters, Chinese characters,
		// and 5 characters.
		String[][] refused = { { "abc12345", "abc12346", "regbymobile_reg_setpwd_alert_diff" },
				{ "abcdefgh123456789", null, "regbymobile_reg_setpwd_alert_more_byte" },
				{ "abc密码12345", null, "verify_password_using_chinese" }, { "abc12", null, "verify_password_tip" } };
		for (String[] c : refused) {
			((EditText) pwd.findViewById(R.id.regbymobilereg_pass_et)).setText(c[0]);
			((EditText) pwd.findViewById(R.id.regbymobilereg_pass_again_et)).setText(c[1] == null ? c[0] : c[1]);
			// Menu item 0 submits the form.
			Shadows.shadowOf(pwd).clickMenuItem(0);
			// The message id is looked up from the row's name, so each case checks for its own
			// alert.
			int message = pwd.getResources().getIdentifier(c[2], "string", pwd.getPackageName());
			assertTrue(c[0], AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
					.contains(pwd.getString(message)));
			// Dismissing the dialog lets the next case find its own dialog as the latest.
			ShadowDialog.getLatestDialog().dismiss();
			assertFalse(c[0], pwd.isFinishing());
		}
		((EditText) pwd.findViewById(R.id.regbymobilereg_pass_et)).setText("abc123");
		((EditText) pwd.findViewById(R.id.regbymobilereg_pass_again_et)).setText("abc123");
		Shadows.shadowOf(pwd).clickMenuItem(0);
		assertTrue(pwd.isFinishing());
		assertEquals("abc123", Shadows.shadowOf(pwd).getResultIntent().getStringExtra("kintent_password"));
	}

	/**
	 * Scans the adapter for a Preference with the given key, clicks that row's view and idles
	 * through AppHost. If no row matches, it throws an AssertionError naming the key.
	 */
	private static void tapRow(Activity screen, String key) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				AppHost.idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}
}
