/*
 * Checks the two bill screens against a local RentarixServer: consult calls are billed through
 * HttpsConnect.doCharge, then the patient's PatientSettings list and the doctor's BalanceActivity
 * income must show them. charge sends every billing call before waiting, and counts successes in a
 * counter shared with the wait; user registers a second phone and names it, so each bill names a
 * known person.
 */
package com.brinofen.rentarix.consult.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.brinofen.rentarix.ServerCalls.post;
import static com.brinofen.rentarix.ServerCalls.register;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.BalanceActivity;
import com.brinofen.rentarix.consult.activity.PatientSettings;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshListView;
import com.brinofen.rentarix.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultBillsTest {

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
	public void theConsultCallsBilledOnTheServerAreThePatientsBillList() throws Exception {
		AppHost.signIn(server, "13900000021");
		user("13900000022", "Dr Li");
		post("icallpm/api/saveDoctor", "phone", "13900000022", "duty", "Chief");
		// Two billed calls from the signed-in patient to Dr Li, whose duty Chief the detail screen
		// shows later.
		charge("13900000021", "13900000022", 2);

		// as the consult tab's love bottle opens it
		PatientSettings bills = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PatientSettings.class)
				.putExtra("goldNum", "0"));
		ListView list = (ListView) bills.findViewById(R.id.listView);
		// Waits for one row per billed call.
		AppHost.waitFor("the bills", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
		assertEquals(View.GONE, bills.findViewById(R.id.tv_no_record).getVisibility());
		assertTrue(AppHost.texts(list).contains("Dr Li"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A row tap opens the detail screen, which names the doctor with the name and duty saved
		// on the server.
		Activity detail = AppHost.next(bills);
		assertEquals("Dr Li", ((TextView) detail.findViewById(R.id.cost_detail_doctor)).getText().toString());
		assertEquals("Chief", ((TextView) detail.findViewById(R.id.cost_detail_duty)).getText().toString());
	}

	@Test
	public void theDoctorsIncomeListsTheMonthsBilledConsultCalls() throws Exception {
		AppHost.signIn(server, "13900000023");
		post("icallpm/api/saveDoctor", "phone", "13900000023", "name", "Dr Wu");
		server.authenticateDoctor("13900000023");
		// Loads the signed-in phone's consult data into Global; the wait holds until the server's
		// authentication shows as isDoctor.
		HttpsConnect.getInstance().updateConsultInfo(null, "13900000023");
		AppHost.waitFor("the doctor's data", () -> Global.consultUserInfo() != null && Global.consultUserInfo().isDoctor());
		user("13900000024", "Wang");
		charge("13900000024", "13900000023", 1);

		// as the doctor's home opens it from "income"
		BalanceActivity income = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
		ListView list = ((PullToRefreshListView) income.findViewById(R.id.refreshList)).getRefreshableView();
		// One row: the single call Wang billed to this doctor.
		AppHost.waitFor("the income", () -> list.getChildCount() == 1);
		assertEquals(View.GONE, income.findViewById(R.id.temporarilynodata).getVisibility());
		List<String> row = AppHost.texts(list);
		assertTrue(row.toString(), row.contains("Wang"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.income_total),
				((TextView) income.findViewById(R.id.txtLable)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The row's target is checked by class name on the started intent, without running that
		// screen.
		assertEquals("com.brinofen.rentarix.consult.activity.PayDetailActivity",
				Shadows.shadowOf(income).getNextStartedActivity().getComponent().getClassName());
	}

	/** Consult calls billed as the call screens bill them (updateUserBalance). */
	private static void charge(String sick, String doctor, int calls) {
		// Counted in an AtomicInteger that the success callbacks share with the wait below.
		AtomicInteger done = new AtomicInteger();
		for (int i = 0; i < calls; i++) {
			// The first call passes "1" and every later one "0"; all calls are sent before any
			// answer is awaited.
			HttpsConnect.getInstance().doCharge(sick, doctor, i == 0 ? "1" : "0", new HttpResponse() {
				@Override
				public void onSuccess(SCRequest response) {
					// A reply without a success code fails the test inside the callback.
					assertTrue(response.getContent(), response.getContent().contains("<code>success</code>"));
					done.incrementAndGet();
				}

				// Errors are not counted, so a failed charge keeps done below calls and the wait
				// does not end on its account.
				@Override
				public void onError(String error) {
				}
			});
		}
		AppHost.waitFor("the bills", () -> done.get() == calls);
	}

	/** A second user, registered on the server the way the app registers, with a name. */
	private void user(String phone, String name) throws Exception {
		// Registers the phone on the server, then sets its name through updateDoctor.
		register(server, phone);
		post("icallpm/api/updateDoctor", "phone", phone, "name", name);
	}
}
