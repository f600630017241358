/*
 * Exercises the contacts tab and the contact backup against a local RentarixServer, with the
 * phone's address book filled through AppHost. The tab lists only contacts whose numbers are
 * registered on the server. The tests therefore register numbers through ServerCalls before or
 * after sign-in, then poll the tab's list through names until it shows the expected app users.
 * Other tests pick a row with the letter bar, delete from a contact's detail, back up and restore
 * through ContactSync behind a password dialog, and pull the list to pick up a friend registered
 * later.
 */
package com.brinofen.rentarix.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.ServerCalls;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.ui.ContactUI;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.PersionCenterActivity;
import com.brinofen.rentarix.ui.base.AlphabetScrollBar;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.ui.plugin.bakup.ui.ContactSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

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
	public void theContactsTabListsThePhonesAppUsersAndDropsAContactDeletedFromItsDetail() throws Exception {
		ServerCalls.register(server, "13900000052");
		ServerCalls.register(server, "13900000051");
		AppHost.addressBook();
		AppHost.addContact("Bai Lu", "13900000052");
		AppHost.addContact("Chen Mo", "13900000053");
		AppHost.addContact("An Qi", "13900000051");
		LauncherUI tabs = AppHost.signIn(server, "13900000050");
		ListView list = contactList(tabs);
		// The third contact's number was never registered, so only the two registered contacts
		// appear, in name order.
		AppHost.waitFor("the app users", () -> names(list).equals(List.of("An Qi", "Bai Lu")));

		// B on the letter bar selects Bai Lu's row (once the list is bound for good)
		AlphabetScrollBar letters = (AlphabetScrollBar) contactUI(tabs).getView().findViewById(R.id.address_scrollbar);
		// The bar is drawn once onto an offscreen bitmap of its own size before any touch is sent
		// to it.
		letters.draw(new Canvas(Bitmap.createBitmap(letters.getWidth(), letters.getHeight(), Bitmap.Config.ARGB_8888)));
		// The touch lands at 2.5/28 of the bar's height, the middle of the third of 28 equal
		// bands; on a 560-pixel bar that is y 50, inside the band from 40 to 60.
		MotionEvent b = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 2.5f / 28, 0);
		// Each poll resends the touch and runs the main looper, so queued main-thread work is done
		// before the selection is read.
		AppHost.waitFor("the letter B", () -> {
			letters.dispatchTouchEvent(b);
			ShadowLooper.idleMainLooper();
			Object row = list.getSelectedItem();
			return row instanceof SimpleContact && "Bai Lu".equals(((SimpleContact) row).getName());
		});

		// Header rows come first in the ListView's positions, so the second contact sits at the
		// header count plus one.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Activity detail = AppHost.next(tabs);
		// The detail's first menu item opens a popup whose delete row asks for confirmation; OK
		// deletes and finishes the screen.
		Shadows.shadowOf(detail).clickMenuItem(0);
		AppHost.tapPopupRow(detail.getString(R.string.contact_del));
		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		assertTrue(detail.isFinishing());
		// Advances the main looper by a second so delayed work after the deletion runs before the
		// tab is polled.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppHost.waitFor("the deletion in the tab", () -> names(list).equals(List.of("An Qi")));
	}

	@Test
	public void aTapOnTheContactsTabOpensTheContactOfThatRowWhateverTheListsOrder() throws Exception {
		ServerCalls.register(server, "13900000057");
		ServerCalls.register(server, "13900000056");
		AppHost.addressBook();
		AppHost.addContact("Zhu Li", "13900000057");
		AppHost.addContact("张三", "13900000056");
		LauncherUI tabs = AppHost.signIn(server, "13900000055");
		ListView list = contactList(tabs);
		AppHost.waitFor("the app users", () -> names(list).size() == 2);
		EditText search = (EditText) contactUI(tabs).getView().findViewById(R.id.search_name1);
		// The list is filtered and then cleared before the tap; the detail must still receive the
		// raw contact id of whichever contact is now shown first.
		search.setText("zhu");
		search.setText("");
		SimpleContact first = (SimpleContact) list.getItemAtPosition(list.getHeaderViewsCount());

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity detail = AppHost.next(tabs);
		// The -1 default makes a missing extra fail the comparison, since real ids are not -1.
		assertEquals(first.getId(), detail.getIntent().getLongExtra("rawContactId", -1));
	}

	@Test
	public void aBackupFromContactSyncBringsBackAContactDeletedOnThePhone() throws Exception {
		AppHost.addressBook();
		AppHost.addContact("Du Fei", "13900000064");
		// addContact returns the raw contact id, kept so this contact can be deleted from the
		// phone later.
		long gone = AppHost.addContact("E Lan", "13900000065");
		LauncherUI tabs = AppHost.signIn(server, "13900000060");
		tabs.mTopMoreActionView.performClick();
		AppHost.tapPopupRow(tabs.getString(R.string.main_submenu_persion_center));
		PersionCenterActivity centre = AppHost.next(tabs);
		// The person centre's view with id 1 is the entry that opens ContactSync.
		centre.findViewById(1).performClick();
		ContactSync sync = AppHost.next(centre);

		// Clearing earlier toasts means the wait below can only match the refusal of this wrong
		// password.
		ShadowToast.reset();
		backUp(sync, R.id.c_sync_upload, "wrong123");
		AppHost.waitFor("the refusal", () -> sync.getString(R.string.c_sync_pim_pwd_failed).equals(ShadowToast.getTextOfLatestToast()));
		backUp(sync, R.id.c_sync_upload, "abc12345");
		AppHost.waitFor("the backup", () -> shows(sync.getString(R.string.c_sync_last_upload_result)));

		// Deletes the raw contact straight through the content resolver, as the phone's contacts
		// app would, so only the restore can bring it back.
		resolver().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, gone), null, null);
		assertEquals(List.of("Du Fei"), phoneNames());
		backUp(sync, R.id.c_sync_download, "abc12345");
		AppHost.waitFor("the restore", () -> shows(sync.getString(R.string.c_sync_last_download_result)));
		assertEquals(List.of("Du Fei", "E Lan"), phoneNames());
	}

	@Test
	public void aPullOnTheContactsTabShowsAFriendWhoBecameAnAppUserAfterSignIn() throws Exception {
		AppHost.addressBook();
		AppHost.addContact("Fan Yu", "13900000071");
		LauncherUI tabs = AppHost.signIn(server, "13900000070");
		ListView list = contactList(tabs);
		CCPPullToRefreshListView pull = (CCPPullToRefreshListView) contactUI(tabs).getView().findViewById(R.id.pull_refresh_list);
		// the tab's own ask for the app users and the core service's are answered (some 2 s)
		for (int i = 0; i < 20; i++) {
			AppHost.idle();
		}
		assertEquals(View.VISIBLE, pull.findViewById(R.id.pull_to_refresh_updated_at).getVisibility());

		// Registered only after sign-in, so the list still shows no one until the pull asks the
		// server again.
		ServerCalls.register(server, "13900000071");
		AppHost.idle();
		assertEquals(List.of(), names(list));
		// Unlike the pull-to-refresh test, these go through dispatchTouchEvent: down at y 10,
		// moves to 60 and 400, lift at 400, a pull well past the header.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 400, 0));
		AppHost.waitFor("the new app user", () -> names(list).equals(List.of("Fan Yu")));
	}

	/** Taps a backup button of ContactSync and gives the password it asks for. */
	private static void backUp(ContactSync sync, int button, String password) {
		// Each button is expected to open a password dialog at once, which is then taken as the
		// latest dialog.
		sync.findViewById(button).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sendrequest_content)).setText(password);
		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
	}

	/**
	 * True only while the latest dialog is up and some text in its view tree equals the given
	 * text.
	 */
	private static boolean shows(String text) {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
	}

	// ---- the phone's contacts app

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Reads the display name of every phone-number row, sorted by name; a contact with two numbers
	 * would appear twice, since that table has one row per number.
	 */
	private static List<String> phoneNames() {
		List<String> names = new ArrayList<String>();
		try (Cursor c = resolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME }, null,
				null, Phone.DISPLAY_NAME)) {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		}
		return names;
	}

	// ---- the contacts tab

	private static ListView contactList(LauncherUI tabs) {
		// Waits until the launcher has the contacts fragment and that fragment has its view.
		AppHost.waitFor("the contacts tab", () -> contactUI(tabs) != null && contactUI(tabs).getView() != null);
		return ((CCPPullToRefreshListView) contactUI(tabs).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static Fragment contactUI(LauncherUI tabs) {
		// Returns the first ContactUI among the launcher's fragments, or null before it is added.
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f instanceof ContactUI) {
				return f;
			}
		}
		return null;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Skips header rows and reads every remaining item as a SimpleContact name, in list order.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			names.add(((SimpleContact) list.getItemAtPosition(i)).getName());
		}
		return names;
	}
}
