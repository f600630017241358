/*
 * Walks mobile registration end to end against a local server that is started and stopped around
 * the test. The user enters the number and requests a code, and the send screen's result is passed
 * to the registration screen by hand. On the verify screen a wrong code is tried first and then
 * the code the server recorded. Afterwards the saved auth info must carry the mobile number as
 * user id, and the launcher must open with four tabs.
 */
package com.brinofen.rentarix.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.account.mobile.MobileVerifyUI;
import com.brinofen.rentarix.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
	public void registeringByMobileChecksTheCodeTheServerSentAndOpensTheTabs() throws Exception {
		Activity launcher = AppHost.launch();
		launcher.findViewById(R.id.select_register_btn).performClick();
		Activity reg = AppHost.next(launcher);
		((EditText) reg.findViewById(R.id.regbymobilereg_mobile_et)).setText("13912345678");
		reg.findViewById(R.id.regbymobilereg_next_btn).performClick();

		Activity send = AppHost.next(reg);
		send.findViewById(R.id.register_send_btn).performClick();
		AppHost.waitFor("the code", () -> send.isFinishing());
		// Robolectric does not deliver activity results, so the send screen's result is passed to
		// reg, which then starts MobileVerifyUI.
		Shadows.shadowOf(reg).receiveResult(send.getIntent(), Shadows.shadowOf(send).getResultCode(), null);
		MobileVerifyUI verify = AppHost.next(reg);
		String code = server.codeSentTo("13912345678");
		assertNotNull(code);

		// a wrong code is refused
		AppHost.enterCode(verify, code.equals("000000") ? "111111" : "000000", "abc12345");
		AppHost.waitFor("the refusal", () -> RuntimeEnvironment.getApplication().getString(R.string.verify_error)
				.equals(ShadowToast.getTextOfLatestToast()));
		// A refused code must leave the account inactive.
		assertTrue(!Global.IsActive);

		AppHost.enterCode(verify, code, "abc12345");
		AppHost.waitFor("the sign-in", () -> verify.isFinishing());
		// The auth info is read back from SQLite, so the test checks that the sign-in was stored
		// and not only shown.
		ClientAuthInfo saved = SQLiteManager.getInstance().queryClientAuthInfo();
		assertEquals("13912345678", saved.getUserid());
		assertTrue(Global.IsActive);
		LauncherUI tabs = AppHost.next(verify);
		assertEquals(4, ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.pager)).getAdapter().getCount());
	}
}
