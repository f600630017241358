/*
 * Runs the app under Robolectric against a local RentarixServer that is created and started before
 * each test, then stopped after it with the app host reset. The tests check consult figures end to
 * end: what an answered call costs the patient and earns the doctor, and how that bill shows in
 * the spending list and its detail. They also check that the doctor's bank-card button leaves the
 * income page open after its load failed, and that the server refuses a patient's agreement to his
 * own VIP application. Server state is set through HTTP posts and server hooks, while the app is
 * driven by tapping views reached through home.
 */
package com.brinofen.rentarix.consult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.brinofen.rentarix.ServerCalls.device;
import static com.brinofen.rentarix.ServerCalls.field;
import static com.brinofen.rentarix.ServerCalls.post;
import static com.brinofen.rentarix.ServerCalls.register;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshListView;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.ui.LauncherUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultFiguresTest {

	/**
	 * The patient signs in through the app in the first and third tests, with the doctor created
	 * on the server by newDoctor; the second test signs in as the doctor himself.
	 */
	private static final String PATIENT = "13600002001";
	private static final String DOCTOR = "13600002002";
	private RentarixServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a new server instance on the default port, stopped in the after-hook so
		// the next test can start one again.
		server = new RentarixServer(RentarixServer.DEFAULT_PORT);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		AppHost.reset();
	}

	@Test
	public void aConsultCallIsThePatientsSpendingAndTheDoctorsLove() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, PATIENT);
		// The call button needs the VoIP device, so the test waits until sign-in has created it.
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		String doctor = newDoctor();
		// With a unit price of 2 and 5 love credited below, one answered minute leaves the patient
		// 5 - 2 = 3, the figure the charge wait looks for, and gives the doctor 2.
		post("icallpm/api/updatUserPrice", "phone", DOCTOR, "price", "2");
		// Makes the signed-in user the doctor's patient, so the doctor appears in his followed
		// list.
		post("icallpm/vipApi/saveSick", "doctorPhone", DOCTOR, "sickPhone", PATIENT, "name", "me");
		server.creditLove(PATIENT, 5);
		// A second VoIP device logged in as the doctor, used to see the ring and answer it; the
		// finally block releases it even when a wait fails.
		Device doctorPhone = device(doctor, null);
		try {
			// the patient calls his doctor from the doctor's page; the doctor answers, the first minute is charged
			home(tabs).findViewById(R.id.layoutFollowDoctor).performClick();
			MyDoctorList doctors = AppHost.next(tabs);
			ListView list = (ListView) doctors.findViewById(R.id.my_doctor_list);
			AppHost.waitFor("the doctor", () -> list.getAdapter().getCount() == 1);
			list.performItemClick(null, 0, 0);
			MyDoctorDetail detail = AppHost.next(doctors);
			detail.findViewById(R.id.doctor_detail_call).performClick();
			// The call screen is taken from the application's started-activity queue rather than
			// through AppHost.next.
			ConsultCallOut call = AppHost.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			AppHost.waitFor("the ringing", () -> doctorPhone.getCurrentCall() != null);
			doctorPhone.acceptCall(doctorPhone.getCurrentCall());
			// The test waits on the server's balance rather than the screen, so the hang-up comes
			// only after the first minute was billed.
			AppHost.waitFor("the charge", () -> "3".equals(field(post("icallpm/api/queryUser", "phone", PATIENT), "goldCount")));
			call.findViewById(R.id.layout_call_reject).performClick();
			TextView state = (TextView) call.findViewById(R.id.layout_callin_duration);
			// The call counts as ended once the duration label shows the finished text.
			AppHost.waitFor("the hang-up", () -> call.getString(R.string.voip_calling_finish).equals(state.getText().toString()));
		} finally {
			doctorPhone.release();
		}
		// The doctor is credited the full unit price of the one billed minute.
		assertEquals("2", field(post("icallpm/api/queryUser", "phone", DOCTOR), "goldCount"));

		Thread.sleep(1000); // the home takes one tap a second
		home(tabs).findViewById(R.id.layoutConsume).performClick();
		BalanceActivity spending = AppHost.next(tabs);
		// The pull-to-refresh wrapper holds the real ListView; rows are counted as child views, so
		// the wait is for a laid-out row, not just adapter data.
		ListView bills = ((PullToRefreshListView) spending.findViewById(R.id.refreshList)).getRefreshableView();
		AppHost.waitFor("the bill", () -> bills.getChildCount() == 1);
		View row = bills.getChildAt(0);
		assertEquals("Dr Wang", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.txtSum)).getText().toString());
		// the call's time to the minute
		String start = field(post("icallpm/api/queryScCallBillList", "sickPhone", PATIENT), "startTime");
		// The row shows the call's start time to the minute, so only the first 16 characters of
		// the server's startTime are compared with the trimmed row text.
		assertEquals(start.substring(0, 16), ((TextView) row.findViewById(R.id.txtDate)).getText().toString().trim());
		bills.performItemClick(row, 0, 0);
		PayDetailActivity bill = AppHost.next(spending);
		// a consult call, not a membership
		assertEquals(bill.getString(R.string.mem_level_advisory),
				((TextView) bill.findViewById(R.id.txtMemLevel)).getText().toString());
	}

	@Test
	public void theDoctorsBankCardButtonWaitsForTheIncomeThatCouldNotBeLoaded() throws Exception {
		// The sign-in happens before the doctor profile and authentication exist, so the app is
		// launched again afterwards to load the doctor home.
		AppHost.signIn(server, DOCTOR);
		post("icallpm/api/saveDoctor", "phone", DOCTOR, "name", "Dr Wang");
		server.authenticateDoctor(DOCTOR);
		LauncherUI tabs = (LauncherUI) AppHost.launch();
		// The income entry must be clickable before the server goes away; otherwise the tap would
		// test nothing about the failed load.
		AppHost.waitFor("the open menus", () -> home(tabs).findViewById(R.id.layoutIncome).isClickable());
		// With the server stopped, the income load fails, and the bank-card tap must then leave
		// the page open rather than finish it.
		server.stop();
		home(tabs).findViewById(R.id.layoutIncome).performClick();
		BalanceActivity income = AppHost.next(tabs);
		income.findViewById(R.id.imgBankCard).performClick();
		assertFalse(income.isFinishing());
	}

	@Test
	public void onlyTheDoctorAnswersAVipApplication() throws Exception {
		AppHost.signIn(server, PATIENT);
		String doctor = newDoctor();
		String patient = field(post("icallpm/api/queryUser", "phone", PATIENT), "voipId");
		// Reads the price id of the doctor's level-1 service from the service list, queried with
		// an empty patient account.
		Matcher level1 = Pattern.compile("<vip><level>1</level><vipPriceId>(\\d+)</vipPriceId>").matcher(
				post("icallpm/vipApi/queryHealthServiceList1_7", "doctorVoip", doctor, "sickVoip", ""));
		assertTrue(level1.find());
		// Opens that service so the application posted next is accepted.
		post("icallpm/vipApi/openOrCloseVip1_7", "vipPriceId", level1.group(1));
		post("icallpm/vipApi/applyVip1_6", "doctorVoip", doctor, "sickVoip", patient, "vipPriceId", level1.group(1), "month", "1");
		// The application raises a notification for the patient, carrying the order id that the
		// agreement call needs.
		Matcher notice = Pattern.compile("\"preHandleOrderId\":\"([^\"]+)\"").matcher(
				post("icallpm/vipApi/getSystemNotifications1_6", "timeStamp", "", "voip", patient));
		assertTrue(notice.find());

		// the patient's app agrees to his own application
		AtomicReference<String> answer = new AtomicReference<String>();
		// Uses the app's own client, signed in as the patient, to agree to the order named in his
		// notification.
		HttpsConnect.getInstance().agreeOrRefuseVip(SysMessageDetailActivity.B_AGREED, notice.group(1), new HttpResponse() {
			@Override
			public void onSuccess(SCRequest response) {
				answer.set(response.getContent());
			}

			@Override
			public void onError(String reason) {
				answer.set(reason);
			}
		});
		AppHost.waitFor("the answer", () -> answer.get() != null);
		// The server must answer with a fail code; on failure the assertion message shows the
		// whole answer.
		assertTrue(answer.get(), answer.get().contains("\"code\":\"fail\""));
		// The refused agreement leaves the notification unprocessed.
		assertTrue(post("icallpm/vipApi/getSystemNotifications1_6", "timeStamp", "", "voip", patient)
				.contains("\"processStatus\":\"new\""));
	}

	/** The view of the consult tab's home. */
	private static View home(LauncherUI tabs) {
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(3);
		// Selecting pager page 3 and idling lets the consult fragment attach before it is looked
		// up.
		AppHost.idle();
		// Pops every queued started activity off the tabs, so a guide opened on the first visit is
		// discarded and a later AppHost.next sees only what the next tap starts.
		while (Shadows.shadowOf(tabs).getNextStartedActivity() != null) {
			// the consult guide of the first visit
		}
		// Fragment index 3 is taken to be the one shown on pager page 3.
		Fragment consult = tabs.getSupportFragmentManager().getFragments().get(3);
		// The consult fragment fills its content slot with a child fragment whose view can come
		// later, so both the child and its view are waited for.
		AppHost.waitFor("the consult home", () -> consult.getChildFragmentManager().findFragmentById(R.id.consult_content) != null
				&& consult.getChildFragmentManager().findFragmentById(R.id.consult_content).getView() != null);
		return consult.getChildFragmentManager().findFragmentById(R.id.consult_content).getView();
	}

	/** A second user registered on the server through its HTTP API as a doctor, authenticated and online. */
	private String newDoctor() throws Exception {
		// Registers the doctor's phone, saves him as Dr Wang, authenticates him and sets him
		// online with "Diagnosis", then returns his VoIP account.
		register(server, DOCTOR);
		post("icallpm/api/saveDoctor", "phone", DOCTOR, "name", "Dr Wang");
		server.authenticateDoctor(DOCTOR);
		post("icallpm/api/updateDoctorOnLine", "phone", DOCTOR, "online", "Diagnosis");
		return field(post("icallpm/api/queryUser", "phone", DOCTOR), "voipId");
	}
}
