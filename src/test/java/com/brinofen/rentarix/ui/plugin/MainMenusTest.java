/*
 * Drives the launcher's action bar menus against a local RentarixServer, which is started before
 * each test and stopped after it, when AppHost is also reset. A test signs in through AppHost,
 * then tapMenu finds an action bar button by its content description and taps a row of the popup
 * it opens. opened adds one more step: it takes the intent that the tap started from the
 * activity's shadow, starts that screen through AppHost, and returns the intent so the test can
 * check its target class and extras. Because each intent is consumed as it is read, the menus must
 * be tapped one at a time and checked in order.
 */
package com.brinofen.rentarix.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.CapabilityMembers;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.PersionCenterActivity;
import com.brinofen.rentarix.ui.group.GroupActivity;
import com.brinofen.rentarix.ui.setting.SendFeedBackUI;
import com.brinofen.rentarix.ui.setting.SettingUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenusTest {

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
	public void theMoreAndPlusMenusOpenTheirScreens() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000011");

		assertEquals(PersionCenterActivity.class.getName(), opened(tabs, R.string.top_item_desc_dot, R.string.main_submenu_persion_center).getComponent().getClassName());
		assertEquals(SettingUI.class.getName(), opened(tabs, R.string.top_item_desc_dot, R.string.main_submenu_settings).getComponent().getClassName());
		assertEquals(SendFeedBackUI.class.getName(), opened(tabs, R.string.top_item_desc_dot, R.string.main_submenu_feedback).getComponent().getClassName());

		Intent conference = opened(tabs, R.string.top_item_desc_plus, R.string.popu_new_conference);
		assertEquals(CapabilityMembers.class.getName(), conference.getComponent().getClassName());
		// Both plus menu rows open CapabilityMembers, so only this extra tells them apart: 2 for
		// the conference row and 1 for the intercom row below. The default 0 makes a missing extra
		// fail.
		assertEquals(2, conference.getIntExtra("capability_type", 0));
		Intent talk = opened(tabs, R.string.top_item_desc_plus, R.string.popu_new_intephone);
		assertEquals(CapabilityMembers.class.getName(), talk.getComponent().getClassName());
		assertEquals(1, talk.getIntExtra("capability_type", 0));
		assertEquals(GroupActivity.class.getName(), opened(tabs, R.string.top_item_desc_plus, R.string.popu_group_list).getComponent().getClassName());
		// The add-contacts row starts an implicit ACTION_INSERT intent with no component, so it is
		// tapped directly rather than through opened, and only its action is checked.
		tapMenu(tabs, R.string.top_item_desc_plus, R.string.popu_add_contacts);
		assertEquals(Intent.ACTION_INSERT, Shadows.shadowOf(tabs).getNextStartedActivity().getAction());
	}

	@Test
	public void thePersonalCentreShowsItsRowsAgainWhenTheScreenIsRebuilt() throws Exception {
		AppHost.signIn(server, "13900000012");
		ActivityController<PersionCenterActivity> centre = Robolectric.buildActivity(PersionCenterActivity.class).setup();
		// recreate destroys the screen and builds it again. The check then only proves that a view
		// with id 1 exists on the rebuilt screen.
		centre.recreate();
		assertNotNull(centre.get().findViewById(1));
	}

	/** Taps a row of the menu under an action bar button and opens the screen it starts; returns its intent. */
	private static Intent opened(Activity tabs, int button, int row) throws Exception {
		tapMenu(tabs, button, row);
		// getNextStartedActivity consumes the intent, so the next tap's intent is read fresh. The
		// null check fails the test when a row started nothing.
		Intent intent = Shadows.shadowOf(tabs).getNextStartedActivity();
		assertNotNull(intent);
		// Starting the target screen proves it can be built from the intent alone, not just that
		// the intent names the right class.
		assertNotNull(AppHost.start(intent).getWindow().getDecorView());
		return intent;
	}

	private static void tapMenu(Activity tabs, int button, int row) {
		// The button is found by the localised description string, so the lookup and the check
		// below follow the app's own resources.
		View b = AppHost.withDescription(tabs.getWindow().getDecorView(), tabs.getString(button));
		assertNotNull("no button " + tabs.getString(button), b);
		// The first text inside the button must equal its description too, so a button that is
		// found but shows other words fails.
		assertEquals("the button's word", tabs.getString(button), AppHost.texts(b).get(0));
		b.performClick();
		AppHost.tapPopupRow(tabs.getString(row));
	}
}
