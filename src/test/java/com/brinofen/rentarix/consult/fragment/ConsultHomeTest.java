/*
 * Drives the consult tab against a local RentarixServer started before each test. Each test signs
 * in a phone, changes that user on the server through post calls or through the screens, then
 * launches again and polls until the consult home is the expected PatientUI or DoctorUI. The
 * helpers find that home inside the tab pager, tap an action bar item by its label and read the
 * level-1 service from the server's XML, so effects are checked on the server as well as in the
 * views.
 */
package com.brinofen.rentarix.consult.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.brinofen.rentarix.ServerCalls.field;
import static com.brinofen.rentarix.ServerCalls.post;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.DoctorHSActivity;
import com.brinofen.rentarix.consult.activity.DoctorRegister;
import com.brinofen.rentarix.ui.LauncherUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultHomeTest {

	private static final String DOCTOR = "13900000021";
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
	public void theConsultTabShowsThePatientHomeToAUserAndTheDoctorHomeToAnAuthenticatedDoctor() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, DOCTOR);
		// Right after sign-in, before the server holds a doctor for this phone, the consult
		// content is the patient home.
		assertTrue(consultHome(tabs) instanceof PatientUI);

		post("icallpm/api/saveDoctor", "phone", DOCTOR, "name", "Dr Wang", "hosName", "City Hospital");
		server.authenticateDoctor(DOCTOR);
		// After the server saves and authenticates the doctor, the doctor home is read from a new
		// launch, waiting until it shows the saved name.
		Fragment home = doctorHome((LauncherUI) AppHost.launch(), "Dr Wang");
		assertEquals("City Hospital", text(home.getView(), R.id.doc_hospital));
		assertTrue(home.getView().findViewById(R.id.layoutMyPatient).isClickable());
		assertTrue(home.getView().findViewById(R.id.layoutMemberService).isClickable());
	}

	@Test
	public void aUserRegistersAsDoctorAndHisMenusStayShutUntilTheStaffAuthenticateHim() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, DOCTOR);
		consultHome(tabs).getView().findViewById(R.id.img_btn_identity).performClick();
		DoctorRegister reg = AppHost.next(tabs);
		// Waits until the hospital, department and duty spinners each have entries from the
		// server; count gives 0 while a spinner has no adapter.
		AppHost.waitFor("the dictionaries", () -> count(reg, R.id.register_hospital) > 0
				&& count(reg, R.id.register_depart) > 0 && count(reg, R.id.register_duty) > 0);
		((EditText) reg.findViewById(R.id.register_name)).setText("Dr Li");
		reg.findViewById(R.id.register_submit).performClick();
		// The form finishing marks the registration as sent; the server record must then show
		// identity doctor with agreed set to AuthenticationIng.
		AppHost.waitFor("the registration", () -> reg.isFinishing());
		String user = post("icallpm/api/queryUser", "phone", DOCTOR);
		assertTrue(user, user.contains("<identity>doctor</identity>") && user.contains("<agreed>AuthenticationIng</agreed>"));

		Fragment home = doctorHome((LauncherUI) AppHost.launch(), "Dr Li");
		assertFalse(home.getView().findViewById(R.id.layoutMyPatient).isClickable());
		assertFalse(home.getView().findViewById(R.id.layoutIncome).isClickable());

		server.authenticateDoctor(DOCTOR);
		Fragment authenticated = doctorHome((LauncherUI) AppHost.launch(), "Dr Li");
		AppHost.waitFor("the open menus", () -> authenticated.getView().findViewById(R.id.layoutMyPatient).isClickable());
		assertTrue(authenticated.getView().findViewById(R.id.layoutIncome).isClickable());
	}

	@Test
	public void aDoctorOpensAndClosesAHealthServiceAndItsPriceStaysWithin100And9999() throws Exception {
		AppHost.signIn(server, DOCTOR);
		post("icallpm/api/saveDoctor", "phone", DOCTOR, "name", "Dr Wang");
		server.authenticateDoctor(DOCTOR);
		LauncherUI tabs = (LauncherUI) AppHost.launch();
		doctorHome(tabs, "Dr Wang").getView().findViewById(R.id.layoutMemberService).performClick();
		DoctorHSActivity hs = AppHost.next(tabs);
		// The first service row turning visible is taken as the sign that the service list has
		// loaded.
		AppHost.waitFor("the services", () -> hs.findViewById(R.id.d_hs_zuan_relative_1).getVisibility() == View.VISIBLE);
		String voip = field(post("icallpm/api/queryUser", "phone", DOCTOR), "voipId");

		// The same open button toggles the level-1 service: the first tap sets isOpen to yes on
		// the server, the second sets it back to no.
		hs.findViewById(R.id.d_hs_zuan_open).performClick();
		AppHost.waitFor("the opening", () -> "yes".equals(service(voip, "isOpen")));
		hs.findViewById(R.id.d_hs_zuan_open).performClick();
		AppHost.waitFor("the closing", () -> "no".equals(service(voip, "isOpen")));

		hs.findViewById(R.id.d_hs_zuan_btn_setting).performClick();
		Activity price = AppHost.next(hs);
		EditText input = (EditText) price.findViewById(R.id.set_price);
		AppHost.waitFor("the service", () -> input.getText().length() > 0);
		// Each value is refused with the price_extent toast: 99 is below 100, 10000 is above 9999,
		// and a lone dot is no number; the server price stays 0.00 after all three.
		for (String wrong : new String[] {"99", "10000", "."}) {
			input.setText(wrong);
			save(price);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.price_extent), ShadowToast.getTextOfLatestToast());
		}
		assertEquals("0.00", service(voip, "vipPrice"));
		input.setText("9999");
		// The first entry of the project list is tapped, and after saving, the server's answer for
		// this service must list that entry's name with isChecked yes.
		TextView first = (TextView) ((ViewGroup) ((ViewGroup) price.findViewById(R.id.set_project_list_linear)).getChildAt(0))
				.findViewById(R.id.textview);
		first.performClick();
		save(price);
		AppHost.waitFor("the saving", () -> price.isFinishing());
		assertEquals("9999.00", service(voip, "vipPrice"));
		String chosen = post("icallpm/vipApi/queryHealthService1_7", "vipPriceId", service(voip, "vipPriceId"));
		assertTrue(chosen, chosen.contains("<serviceName>" + first.getText() + "</serviceName><isChecked>yes</isChecked>"));
	}

	/** The consult tab's home fragment. */
	private static Fragment consultHome(LauncherUI tabs) {
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(3);
		AppHost.idle();
		// The fourth fragment of the activity's manager is taken as the consult tab, and the home
		// is its child in consult_content.
		Fragment consult = tabs.getSupportFragmentManager().getFragments().get(3);
		AppHost.waitFor("the consult home", () -> consult.getChildFragmentManager().findFragmentById(R.id.consult_content) != null
				&& consult.getChildFragmentManager().findFragmentById(R.id.consult_content).getView() != null);
		// Looked up again on each call, so callers get whichever home the consult content holds
		// now, patient or doctor.
		return consult.getChildFragmentManager().findFragmentById(R.id.consult_content);
	}

	private static Fragment doctorHome(LauncherUI tabs, String name) {
		// Each poll calls consultHome, which reselects the tab and re-reads the child, until the
		// home is a DoctorUI whose txtName equals name.
		AppHost.waitFor("the doctor home", () -> consultHome(tabs) instanceof DoctorUI
				&& name.equals(text(consultHome(tabs).getView(), R.id.txtName)));
		return consultHome(tabs);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int count(Activity a, int spinner) {
		Spinner s = (Spinner) a.findViewById(spinner);
		return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
	}

	/** Taps the save action of the action bar. */
	private static void save(Activity a) {
		// The save action is found by its settings_save label anywhere under the window's decor
		// view, which holds the action bar as well as the content.
		View v = find(a.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.settings_save));
		assertTrue("no save action", v != null);
		v.performClick();
		AppHost.idle();
	}

	/**
	 * Depth-first, checking a node before its children: returns the first TextView whose text
	 * equals text exactly, or null when none matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** A field of the doctor's diamond (level 1) service as the server holds it. */
	private String service(String voip, String key) {
		try {
			String all = post("icallpm/vipApi/queryHealthServiceList1_7", "doctorVoip", voip, "sickVoip", "");
			// The lazy .*? stops at the first closing vip tag, so key is read only inside the
			// level-1 block; without DOTALL that block must sit on one line, and null comes back
			// when none is found.
			Matcher m = Pattern.compile("<vip><level>1</level>.*?</vip>").matcher(all);
			return m.find() ? field(m.group(), key) : null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
