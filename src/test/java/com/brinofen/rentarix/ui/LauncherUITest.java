/*
 * Launches the app against a local server started before each test and stopped after it, together
 * with AppHost.reset(). With no saved login the launcher shows the welcome view and no tab pager.
 * After signIn it shows a four-page pager, and a VoIP device appears. onLowMemory must not recycle
 * a cached avatar bitmap.
 */
package com.brinofen.rentarix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.ui.account.WelcomeSelectView;
import com.brinofen.rentarix.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherUITest {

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
	public void withoutLoginTheStartShowsTheWelcomeView() throws Exception {
		Activity launcher = AppHost.launch();
		assertTrue(launcher instanceof LauncherUI);
		assertNotNull(findWelcome(launcher));
		// No pager means the tabs were not built for a signed-out user.
		assertEquals(null, launcher.findViewById(R.id.pager));
	}

	@Test
	public void withASavedLoginTheStartShowsFourTabsAndRegistersTheVoipAccount() throws Exception {
		AppHost.signIn(server, "13900000001");

		LauncherUI launcher = (LauncherUI) AppHost.launch();
		// Services are started by hand after launch, before the test waits for the VoIP device.
		AppHost.startServices();
		ViewPager pager = (ViewPager) launcher.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(null, findWelcome(launcher));
		// The device is not asserted at once; waitFor polls until getDevice() returns non-null.
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
	}

	@Test
	public void lowMemoryLeavesTheCachedAvatarsTheListsShowDrawable() {
		// The bitmap is taken from the cache before onLowMemory, so the check shows whether the
		// cache recycles a bitmap the lists may still be drawing.
		Bitmap avatar = Global.getCacheBitmap("icon_touxiang_persion_gray");
		CASApplication.getInstance().onLowMemory();
		assertFalse(avatar.isRecycled());
	}

	/**
	 * Walks up from the register button through its parents until it reaches a WelcomeSelectView.
	 * It returns null if the button is missing or no ancestor matches, which is how the signed-in
	 * case asserts that the view is gone.
	 */
	private static WelcomeSelectView findWelcome(Activity a) {
		View v = a.findViewById(R.id.select_register_btn);
		while (v != null && !(v instanceof WelcomeSelectView)) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return (WelcomeSelectView) v;
	}
}
