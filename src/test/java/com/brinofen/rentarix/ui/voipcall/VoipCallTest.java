/*
 * Plays both ends of calls in one process. One end is the signed-in app account. The other is a
 * second Device created straight from the CCPCall SDK, whose listener callbacks are recorded into
 * heard by dynamic proxies. Calls start from the dial pad or the net phone manager, and the ring
 * arrives as an activity started on the application, which ringing opens through AppHost.
 * bothPhones then reroutes RLVoiceHelper's single handler so both call screens receive call
 * messages, and it must be called before the call is answered. Results are read from heard, from
 * views on the call screens, and from the call log in SQLiteManager, counted against its size
 * before the call.
 */
package com.brinofen.rentarix.ui.voipcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.listener.OnVoIPListener;
import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.model.list.CallsListItem;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.DialTabUI;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class VoipCallTest {

	private RentarixServer server;
	/** What the other account's device heard: method name, then its reason if any. */
	private final List<String> heard = new Vector<String>();

	@Before
	public void startServer() throws Exception {
		CCPAppManager.destroySDK();
		server = new RentarixServer(RentarixServer.DEFAULT_PORT);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		AppHost.reset();
	}

	@Test
	public void aCallFromTheDialPadRingsTheOtherAccountAndEndsInBothCallLogs() throws Exception {
		LauncherUI tabs = signedIn("13900000301");
		Device other = otherAccount("13900000302");

		// Earlier entries stay in the log, so each test counts only the entries added after this
		// size.
		int before = log().size();
		CallOutActivity callOut = dial(tabs, "13900000302");
		CallInActivity callIn = ringing();
		// The incoming screen must name this app's own VoIP account as the caller.
		assertEquals(Global.clientInfo().getVoipAccount(), callIn.getIntent().getStringExtra(Device.CALLER));
		assertTrue(AppHost.texts(callIn.getWindow().getDecorView())
				.contains(callIn.getString(R.string.voip_call_incoming)));
		bothPhones(callOut, callIn);

		// The second device answers with the call id taken from the ring's intent, so the answer
		// matches the right call.
		other.acceptCall(callIn.getIntent().getStringExtra(Device.CALLID));
		AppHost.waitFor("the answer", () -> heard.contains("onCallAnswered"));
		// Runs the main looper, so the forwarded answer message has reached the call screen before
		// the chronometer check.
		AppHost.idle();
		assertEquals(View.VISIBLE, callOut.findViewById(R.id.chronometer).getVisibility());
		callOut.findViewById(R.id.layout_call_reject).performClick();
		AppHost.waitFor("the hang-up", () -> heard.contains("onCallReleased"));
		// Both ends write to the same database in this process, so one call adds two entries.
		AppHost.waitFor("both call logs", () -> log().size() == before + 2);

		// the caller's outgoing entry and the callee's incoming one, both answered
		List<CallsListItem> log = log();
		// The two newest entries differ in type and their types add up to 3, so for example 1 and
		// 2 pass but two equal types do not.
		assertEquals(3, log.get(0).getCallType() + log.get(1).getCallType());
		assertTrue(log.get(0).getCallType() != log.get(1).getCallType());
		// the dial tab lists the call
		AppHost.waitFor("the call log tab", () -> callLogTab(tabs).contains("13900000302"));
	}

	@Test
	public void aVideoCallIsAnsweredAndBothSidesLogItAsVideoInTheDialTab() throws Exception {
		LauncherUI tabs = signedIn("13900000331");
		Device other = otherAccount("13900000332");
		int before = log().size();

		// The video call is started through the net phone manager rather than the dial pad. A
		// confirm dialog, when one is showing, is accepted.
		CCPAppManager.getNetPhoneManager(tabs).startVideoCall(tabs, "13900000332", "13900000332");
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		}
		// The started intent is implicit, so it is resolved to a concrete activity before AppHost
		// starts it.
		VideoCallOutActivity videoOut = AppHost.start(resolved(Shadows.shadowOf(tabs).getNextStartedActivity()));
		CallInActivity callIn = ringing();
		bothPhones(videoOut, callIn);
		other.acceptCall(callIn.getIntent().getStringExtra(Device.CALLID));
		AppHost.waitFor("the answer", () -> heard.contains("onCallAnswered"));
		AppHost.idle();
		videoOut.findViewById(R.id.video_stop).performClick();
		AppHost.waitFor("both call logs", () -> log().size() == before + 2);

		// Both new entries, the caller's and the callee's, must carry voip_type 2.
		assertEquals(2, log().get(0).getVoip_type());
		assertEquals(2, log().get(1).getVoip_type());
		AppHost.waitFor("the call log tab", () -> callLogTab(tabs).contains("13900000332"));
	}

	@Test
	public void anIncomingCallDeclinedIsLoggedAsMissedAndTheCallerHearsDeclined() throws Exception {
		signedIn("13900000311");
		Device other = otherAccount("13900000312");

		int before = log().size();
		// The direction is reversed here: the second device calls this app's account.
		other.makeCall(Device.CallType.VOICE, Global.clientInfo().getVoipAccount());
		CallInActivity callIn = ringing();
		callIn.findViewById(R.id.layout_call_reject).performClick();
		// The record proxy appends the Reason argument, so this string means onMakeCallFailed
		// arrived with DECLINED.
		AppHost.waitFor("the refusal", () -> heard.contains("onMakeCallFailed DECLINED"));
		assertTrue(callIn.isFinishing());
		List<CallsListItem> log = log();
		assertEquals(before + 1, log.size());
		// A declined incoming call adds exactly one entry, with type 3 and the caller's account.
		assertEquals(3, log.get(0).getCallType());
		assertEquals("13900000312", log.get(0).getSipaccount());
	}

	@Test
	public void aCallToAnAccountNobodyHasEndsAsNotFoundWithTheGsmOffer() throws Exception {
		LauncherUI tabs = signedIn("13900000321");
		int before = log().size();

		// No device has signed in as 13900000329 in this test, so the server cannot route the
		// call.
		CallOutActivity callOut = dial(tabs, "13900000329");
		// The screen must show the NOTFOUND reason's text, and layoutTCall must become visible,
		// with one log entry of type 2.
		AppHost.waitFor("the failure", () -> AppHost.texts(callOut.getWindow().getDecorView())
				.contains(DeviceListener.Reason.NOTFOUND.getValue()));
		assertEquals(View.VISIBLE, callOut.findViewById(R.id.layoutTCall).getVisibility());
		assertEquals(before + 1, log().size());
		assertEquals(2, log().get(0).getCallType());
	}

	private LauncherUI signedIn(String mobile) throws Exception {
		LauncherUI tabs = AppHost.signIn(server, mobile);
		// Calls need the VoIP device, which appears asynchronously after sign-in.
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		return tabs;
	}

	/** A second account: a device of its own whose incoming calls open this app's incoming-call screen. */
	private Device otherAccount(String account) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The account is passed to the SDK under the ccp_key_sid key.
		params.put("ccp_key_sid", account);
		Device d = CCPCall.createDevice((DeviceListener) record(DeviceListener.class), params);
		d.setOnVoIPListener((OnVoIPListener) record(OnVoIPListener.class));
		// Rings on this device go out as a broadcast with the app's receive-call action, so the
		// app's own incoming-call screen opens for them.
		d.setIncomingIntent(PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 1,
				new Intent("com.brinofen.rentarix.action_receive_call_in"), PendingIntent.FLAG_UPDATE_CURRENT));
		return d;
	}

	private Object record(Class<?> type) {
		// Every interface method records its name and returns null. When the second argument is a
		// DeviceListener.Reason, that reason is appended: onMakeCallFailed(id, DECLINED) is stored
		// as "onMakeCallFailed DECLINED".
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			heard.add(m.getName() + (args != null && args.length > 1 && args[1] instanceof DeviceListener.Reason
					? " " + args[1] : ""));
			return null;
		});
	}

	/** The texts of every row of the dial tab's call log. */
	private static List<String> callLogTab(LauncherUI tabs) {
		// The call log list sits inside the pull-to-refresh wrapper, and its inner ListView is
		// what holds the adapter.
		ListView calls = (ListView) ((CCPPullToRefreshListView) dialTab(tabs).findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
		List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < calls.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter, so rows count even when the list has
			// not laid them out.
			out.addAll(AppHost.texts(calls.getAdapter().getView(i, null, calls)));
		}
		return out;
	}

	private static View dialTab(LauncherUI tabs) {
		// Returns the view of the first DialTabUI fragment, or throws when the launcher has none.
		for (android.support.v4.app.Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialTabUI) {
				return f.getView();
			}
		}
		throw new AssertionError("no dial tab");
	}

	/** Types the number on the dial pad, presses call and picks the direct call. */
	private static CallOutActivity dial(LauncherUI tabs, String number) throws Exception {
		View pad = dialTab(tabs).findViewById(R.id.dialpad_view);
		((EditText) pad.findViewById(R.id.dial_input_numer_TXT)).setText(number);
		pad.findViewById(R.id.dialButton).performClick();
		// Pressing call opens a dialog of dial modes. The direct mode is chosen by its localised
		// text.
		choose(tabs.getString(R.string.direct_dial_mode));
		// A confirm dialog may follow. It is accepted only when one is showing.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		}
		return AppHost.start(resolved(Shadows.shadowOf(tabs).getNextStartedActivity()));
	}

	/** The activity an implicit intent (an action the manifest declares) reaches. */
	private static Intent resolved(Intent intent) {
		android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0);
		// setClassName changes and returns the same intent, now aimed at the activity the package
		// manager resolved.
		return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	}

	private static void choose(String text) {
		// The dialog's ListView is found by walking its view tree, since no id is used.
		ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.texts(row).contains(text)) {
				// The first row whose texts contain the given string is clicked, with the
				// adapter's item id. A missing row throws below.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no " + text + " in the dialog");
	}

	/**
	 * Searches depth first, in child order, and returns the first ListView found, or null when
	 * there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** The incoming-call screen the SDK's incoming-call intent opened. */
	private static CallInActivity ringing() throws Exception {
		// The ring starts its activity on the application, not on the launcher, so the
		// application's shadow is polled until an intent appears.
		AppHost.waitFor("the ring", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null);
		// Consuming the intent keeps it from being picked up again by a later ringing call.
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return AppHost.start(intent);
	}

	/**
	 * Two phones in one process: the SDK's call callbacks go to the one handler RLVoiceHelper holds; hand each
	 * of them to both call screens, as each phone's own SDK would.
	 */
	private static void bothPhones(final Activity... screens) {
		// The handler runs on the main looper, so forwarded messages are handled when AppHost runs
		// pending work.
		RLVoiceHelper.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				for (Activity s : screens) {
					Handler h = ((AudioVideoCallActivity) s).getCallHandler();
					if (h != null) {
						// A fresh message is obtained for each screen, because one Message cannot
						// be queued to two handlers. Only what and obj are copied, and screens
						// without a call handler are skipped.
						Message.obtain(h, m.what, m.obj).sendToTarget();
					}
				}
			}
		});
	}

	private static List<CallsListItem> log() {
		// The tests read index 0 as the latest call.
		return SQLiteManager.getInstance().getVoipCallDetailsList(0, true);
	}
}
