/*
 * Drives the app under Robolectric against a local RentarixServer created for each test, covering
 * consult jobs from both sides. On the doctor's side it covers moving patients between in and out
 * of hospital, VIP applications and invitations, and assistants; on the patient's side, following,
 * calling and messaging a doctor and taking his consult calls. Anything the second user would do
 * is posted straight to the server's HTTP API through newUser, newDoctor and openService. The
 * signed-in user is driven by tapping views reached through home, openDoctor, patients and choose.
 * Waits use AppHost.waitFor, or later where the main looper's clock must also advance for delayed
 * loads and the one-tap-a-second rule.
 */
package com.brinofen.rentarix.consult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brinofen.rentarix.ServerCalls.device;
import static com.brinofen.rentarix.ServerCalls.field;
import static com.brinofen.rentarix.ServerCalls.post;
import static com.brinofen.rentarix.ServerCalls.register;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.fragment.InHospitalFragment;
import com.brinofen.rentarix.consult.fragment.OutHospitalFragment;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.voipcall.CallInActivity;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultJobsTest {

	/**
	 * ME is always the signed-in user, a doctor or a patient depending on the test; OTHER is the
	 * second user, created only on the server.
	 */
	private static final String ME = "13900000031";
	private static final String OTHER = "13900000032";
	private RentarixServer server;

	@Before
	public void startServer() throws Exception {
		server = new RentarixServer(RentarixServer.DEFAULT_PORT);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// Runs after the server stops, so the next test's sign-in starts from the host's reset
		// state.
		AppHost.reset();
	}

	@Test
	public void aDoctorMovesHisPatientOutOfHospitalAndDeletesHim() throws Exception {
		LauncherUI tabs = signInAsDoctor();
		newUser(OTHER, "Zhang San");
		// Makes OTHER the doctor's patient on the server; the relaunch that follows makes the home
		// load again after this change.
		post("icallpm/vipApi/saveSick", "doctorPhone", ME, "sickPhone", OTHER, "name", "Zhang San");
		tabs = (LauncherUI) AppHost.launch();
		home(tabs).findViewById(R.id.layoutMyPatient).performClick();
		PatientListsActivity lists = AppHost.next(tabs);
		ListView in = patients(lists, 0);
		// Uses later rather than waitFor so the app's delayed list loading gets main-looper time.
		later("the patient in hospital", () -> in.getAdapter().getCount() == 1);
		EditText search = (EditText) lists.findViewById(R.id.patient_search);
		// The search box filters the in-hospital list at once: no patient matches Wang, while the
		// one patient, Zhang San, matches Zhang.
		search.setText("Wang");
		assertEquals(0, in.getAdapter().getCount());
		search.setText("Zhang");
		assertEquals(1, in.getAdapter().getCount());

		// Moves the first row out of hospital through its more menu; the server's sick list must
		// then report status out.
		choose(lists, in, R.string.to_out_hospital);
		later("the move", () -> "out".equals(field(post("icallpm/vipApi/querySickList", "doctorPhone", ME), "status")));
		// Gets the out-of-hospital list; after the tab tap the patient must show there and no
		// longer in the in-hospital list.
		ListView out = patients(lists, 1);
		lists.findViewById(R.id.patient_tab_out).performClick();
		later("the patient out of hospital", () -> out.getAdapter().getCount() == 1 && in.getAdapter().getCount() == 0);

		choose(lists, out, R.string.delete);
		// Deleting from the out list removes the relation on the server, leaving no user element
		// in the doctor's sick list.
		AppHost.waitFor("the deletion", () -> !post("icallpm/vipApi/querySickList", "doctorPhone", ME).contains("<user>"));
	}

	@Test
	public void aPatientsVipApplicationShowsInTheNoticesAndAgreeingUnlocksNothingWithoutPayment() throws Exception {
		signInAsDoctor();
		String patient = newUser(OTHER, "Zhang San");
		String doctor = field(post("icallpm/api/queryUser", "phone", ME), "voipId");
		// Opens the doctor's level-1 service so that the patient's application, posted straight to
		// the server, is accepted.
		String priceId = openService(doctor);
		assertTrue(post("icallpm/vipApi/applyVip1_6", "doctorVoip", doctor, "sickVoip", patient, "vipPriceId", priceId,
				"month", "1").contains("success"));

		AppHost.launch();
		// The notices screen is started with an explicit intent instead of being reached through
		// the home.
		Activity notices = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SysMessageVipListActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.lv_sys_mes);
		// Each poll resends the app's VIP-notice broadcast, so the screen keeps reloading until
		// the server's notice reaches its list.
		AppHost.waitFor("the notice", () -> {
			notices.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE"));
			return list.getAdapter().getCount() == 1;
		});
		// The row is built fresh from the adapter rather than taken from the list's laid-out
		// children.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(AppHost.texts(row).contains("Zhang San"));
		// Tapping the agree icon must turn the patient's notification to agreed on the server.
		row.findViewById(R.id.iv_stating).performClick();
		AppHost.waitFor("the agreement", () -> post("icallpm/vipApi/getSystemNotifications1_6", "timeStamp", "", "voip", patient)
				.contains("\"processStatus\":\"agreed\""));

		// The rebuilt row must then show the waiting-for-payment text.
		AppHost.waitFor("the row", () -> AppHost.texts(list.getAdapter().getView(0, null, list))
				.contains(notices.getString(R.string.waiting_pay)));
		// Agreeing alone does not make the patient a member: the service list still reports isVip
		// no.
		assertTrue(post("icallpm/vipApi/queryHealthServiceList1_7", "doctorVoip", doctor, "sickVoip", patient)
				.contains("<isVip>no</isVip>"));
	}

	@Test
	public void aDoctorInvitesAnAssistantWhoAgreesIsListedAndIsDeleted() throws Exception {
		LauncherUI tabs = signInAsDoctor();
		String helper = newUser(OTHER, "Li Si");
		home(tabs).findViewById(R.id.doc_my_assistant).performClick();
		MyAssistantActivity add = AppHost.next(tabs);
		// Waits with later until the add form's phone field exists.
		later("the add page", () -> add.findViewById(R.id.add_assistant_et) != null);
		((EditText) add.findViewById(R.id.add_assistant_et)).setText(OTHER);
		add.findViewById(R.id.add_assistant_sumit).performClick();
		// Pattern for the invitation id in the helper's notifications; it is polled until the
		// invitation arrives and then matched once more to read the id.
		String notice = "\"preHandleId\":\"([^\"]+)\"";
		AppHost.waitFor("the invitation", () -> Pattern.compile(notice).matcher(
				post("icallpm/vipApi/getSystemNotifications1_6", "timeStamp", "", "voip", helper)).find());
		Matcher m = Pattern.compile(notice).matcher(post("icallpm/vipApi/getSystemNotifications1_6", "timeStamp", "", "voip", helper));
		assertTrue(m.find());
		// The helper agrees through the server API, as his own app would.
		assertTrue(post("icallpm/helperApi/agreeOrRefuseHelper1_6", "preHandleId", m.group(1), "behavior", "agree").contains("success"));

		Thread.sleep(1000); // the home takes one tap a second
		home(tabs).findViewById(R.id.doc_my_assistant).performClick();
		MyAssistantActivity mine = AppHost.next(tabs);
		// Opened again, the assistant page must now list Li Si.
		later("the assistant", () -> AppHost.texts(mine.getWindow().getDecorView()).contains("Li Si"));
		// listIn digs the ListView out of the pull-to-refresh container.
		ListView rows = listIn(mine.findViewById(R.id.agent_doc_pull_listview));
		// Calls the long-click listener directly for position 0 with a null view; the dialog it
		// opens is confirmed to delete the assistant.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_choose_submit).performClick();
		// The deletion shows as an empty helper array in the doctor's helper list, queried by his
		// VoIP account.
		AppHost.waitFor("the deletion", () -> post("icallpm/helperApi/queryMyHelperList1_6", "myVoip",
				field(post("icallpm/api/queryUser", "phone", ME), "voipId")).contains("\"helper\":[]"));
	}

	@Test
	public void aSearchInMyAssistantsThenATapOpensTheAssistantShown() throws Exception {
		LauncherUI tabs = signInAsDoctor();
		String doctor = field(post("icallpm/api/queryUser", "phone", ME), "voipId");
		// Li Si and Wang Wu are each invited and agree through the server; each phone number
		// doubles as the pre-handle id, so the agreement can name the invitation without reading
		// notifications.
		for (String[] h : new String[][] {{OTHER, "Li Si"}, {"13900000033", "Wang Wu"}}) {
			newUser(h[0], h[1]);
			post("icallpm/helperApi/inviteHelper1_6", "doctorVoip", doctor, "helperPhone", h[0], "preHandleId", h[0]);
			post("icallpm/helperApi/agreeOrRefuseHelper1_6", "preHandleId", h[0], "behavior", "agree");
		}
		home(tabs).findViewById(R.id.doc_my_assistant).performClick();
		MyAssistantActivity mine = AppHost.next(tabs);
		ListView rows = listIn(mine.findViewById(R.id.agent_doc_pull_listview));
		later("the assistants", () -> rows.getAdapter().getCount() == 2);
		((EditText) mine.findViewById(R.id.agent_doc_et_search)).setText("Wang");
		// Searching Wang leaves one row, so position 0 is Wang Wu; the tap must open him and not
		// Li Si.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		later("the detail", () -> AppHost.texts(mine.getWindow().getDecorView()).contains("Wang Wu"));
		assertFalse(AppHost.texts(mine.getWindow().getDecorView()).contains("Li Si"));
	}

	@Test
	public void theAssistantPickerShowsThePhoneContactSearchedAndHandsBackHisNumber() throws Exception {
		// Sets up the phone's address book with two contacts before the app signs in.
		AppHost.addressBook();
		AppHost.addContact("Li Si", OTHER);
		AppHost.addContact("Wang Wu", "13900000033");
		LauncherUI tabs = signInAsDoctor();
		home(tabs).findViewById(R.id.doc_my_assistant).performClick();
		MyAssistantActivity add = AppHost.next(tabs);
		later("the add page", () -> add.findViewById(R.id.add_assistant_et) != null);
		EditText phone = (EditText) add.findViewById(R.id.add_assistant_et);
		// A touch at the right edge of the phone field, x = width - 1, opens the contact picker.
		phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, phone.getWidth() - 1, 1, 0));
		SelectFromPhoneContacts picker = AppHost.next(add);
		ListView rows = (ListView) picker.findViewById(R.id.lv_datas);
		later("the phone's contacts", () -> rows.getAdapter().getCount() == 2);
		((EditText) picker.findViewById(R.id.et_search)).setText("Wang");
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).contains("Wang Wu"));
		rows.performItemClick(null, 0, 0);
		// Confirms the chosen contact in the dialog; the picker's result code and intent are then
		// delivered to the add page with receiveResult.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Shadows.shadowOf(add).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
				Shadows.shadowOf(picker).getResultIntent());
		// The add page must fill the phone field with Wang Wu's number.
		later("the number", () -> "13900000033".equals(phone.getText().toString()));
	}

	@Test
	public void aPatientUnfollowsAndFollowsHisDoctor() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, ME);
		// Here OTHER is the doctor and ME his patient.
		newDoctor(OTHER, "Dr Wang");
		post("icallpm/vipApi/saveSick", "doctorPhone", OTHER, "sickPhone", ME, "name", "me");
		MyDoctorDetail detail = openDoctor(tabs);
		View attention = detail.findViewById(R.id.doctor_detail_attention);
		attention.performClick();
		AppHost.idle();
		// the button is enabled again once the screen has taken the server's answer
		AppHost.waitFor("the unfollowing", () -> attention.isEnabled()
				&& "no".equals(field(post("icallpm/vipApi/queryDoctorList", "sickPhone", ME), "connection")));
		// A second tap on the same button must follow him again.
		attention.performClick();
		AppHost.waitFor("the following", () -> "yes".equals(field(post("icallpm/vipApi/queryDoctorList", "sickPhone", ME), "connection")));
	}

	@Test
	public void aConsultCallToADoctorIsPlacedOnlyForAnInHospitalPatientOrAMember() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, ME);
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		String doctor = newDoctor(OTHER, "Dr Wang");
		post("icallpm/vipApi/saveSick", "doctorPhone", OTHER, "sickPhone", ME, "name", "me");
		// Moves the patient out of hospital on the server; he is no member either, so he may not
		// call.
		post("icallpm/vipApi/updateSickOut", "jsonParam", "{\"userForOut\":[{\"doctorPhone\":\"" + OTHER + "\",\"sickPhone\":\"" + ME + "\"}]}");
		MyDoctorDetail detail = openDoctor(tabs);
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Empties the queue so the null checks below see only what the two taps start.
		app.clearNextStartedActivities();
		detail.findViewById(R.id.doctor_detail_call).performClick();
		detail.findViewById(R.id.doctor_detail_video).performClick();
		AppHost.idle();
		// Neither the voice nor the video button starts anything, at the application or the
		// activity level, and the no-permission toast shows.
		assertNull(app.getNextStartedActivity());
		assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
		assertEquals(detail.getString(R.string.consult_no_author), ShadowToast.getTextOfLatestToast());

		// Puts the patient back in hospital; the page is then opened anew so it loads his new
		// status.
		post("icallpm/vipApi/updateSickIn", "jsonParam", "{\"userForIn\":[{\"doctorPhone\":\"" + OTHER + "\",\"sickPhone\":\"" + ME + "\"}]}");
		Thread.sleep(1000); // the home takes one tap a second
		detail = openDoctor(tabs);
		detail.findViewById(R.id.doctor_detail_call).performClick();
		Intent call = app.getNextStartedActivity();
		assertEquals(ConsultCallOut.class.getName(), call.getComponent().getClassName());
		// The call screen gets the doctor's VoIP account as the sip_account extra.
		assertEquals(doctor, call.getStringExtra("sip_account"));
	}

	@Test
	public void aRefusedApplicationIsShownRefusedAndTheDoctorsInvitationReachesThePatient() throws Exception {
		signInAsDoctor();
		String patient = newUser(OTHER, "Zhang San");
		String doctor = field(post("icallpm/api/queryUser", "phone", ME), "voipId");
		post("icallpm/vipApi/saveSick", "doctorPhone", ME, "sickPhone", OTHER, "name", "Zhang San");
		// The application uses the id that openService returns, so the service is opened just
		// before the application is posted.
		post("icallpm/vipApi/applyVip1_6", "doctorVoip", doctor, "sickVoip", patient, "vipPriceId", openService(doctor), "month", "1");
		LauncherUI tabs = (LauncherUI) AppHost.launch();
		Activity notices = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SysMessageVipListActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.lv_sys_mes);
		AppHost.waitFor("the notice", () -> {
			notices.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE"));
			return list.getAdapter().getCount() == 1;
		});
		// Tapping the disagree icon of the rebuilt first row refuses the application.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_disagree).performClick();
		AppHost.waitFor("the refusal", () -> post("icallpm/vipApi/getSystemNotifications1_6", "timeStamp", "", "voip", patient)
				.contains("\"processStatus\":\"refused\""));
		AppHost.waitFor("the row", () -> AppHost.texts(list.getAdapter().getView(0, null, list))
				.contains(notices.getString(R.string.refused)));

		Thread.sleep(1000); // the home takes one tap a second
		home(tabs).findViewById(R.id.layoutMyPatient).performClick();
		PatientListsActivity lists = AppHost.next(tabs);
		ListView in = patients(lists, 0);
		later("the patient", () -> in.getAdapter().getCount() == 1);
		// The doctor then invites the same patient to membership from his in-hospital row.
		choose(lists, in, R.string.invite_to_member);
		AppHost.waitFor("the invitation", () -> post("icallpm/vipApi/getSystemNotifications1_6", "timeStamp", "", "voip", patient)
				.contains("\"relationShip\":\"invite\""));
		// The invitation arrives as a second notice in the notices screen, which is still open.
		AppHost.waitFor("the invitation in the notices", () -> {
			notices.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE"));
			return list.getAdapter().getCount() == 2;
		});
		// Neither the refusal nor the invitation makes him a member.
		assertTrue(post("icallpm/vipApi/queryHealthServiceList1_7", "doctorVoip", doctor, "sickVoip", patient)
				.contains("<isVip>no</isVip>"));
	}

	@Test
	public void anAssistantInvitationRefusesABadNumberTheDoctorsOwnAndAStranger() throws Exception {
		LauncherUI tabs = signInAsDoctor();
		home(tabs).findViewById(R.id.doc_my_assistant).performClick();
		MyAssistantActivity add = AppHost.next(tabs);
		later("the add page", () -> add.findViewById(R.id.add_assistant_et) != null);
		EditText phone = (EditText) add.findViewById(R.id.add_assistant_et);
		// Each case pairs a number with the name of the toast it must raise: a seven-digit number,
		// the doctor's own number, and a number no user registered.
		String[][] cases = {{"1390000", "add_assistant_phone_error"}, {ME, "add_assistant_apply_my_error"},
				{"13900000099", "add_assistant_result_error"}};
		for (String[] c : cases) {
			phone.setText(c[0]);
			add.findViewById(R.id.add_assistant_sumit).performClick();
			// Looks up each case's string resource by its name.
			String tip = add.getString(add.getResources().getIdentifier(c[1], "string", add.getPackageName()));
			AppHost.waitFor(c[1], () -> tip.equals(ShadowToast.getTextOfLatestToast()));
		}
		// None of the three cases created an invitation: the doctor's helper notices stay empty.
		assertTrue(post("icallpm/vipApi/getSystemNotifications1_6", "timeStamp", "", "voip",
				field(post("icallpm/api/queryUser", "phone", ME), "voipId")).contains("\"helpersNotices\":[]"));
	}

	@Test
	public void aConsultCallToAnOfflineDoctorIsNotPlacedEvenForAnInHospitalPatient() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, ME);
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		newDoctor(OTHER, "Dr Wang");
		// Switches the doctor offline after newDoctor had set him online.
		post("icallpm/api/updateDoctorOnLine", "phone", OTHER, "online", "StopDiagnosis");
		post("icallpm/vipApi/saveSick", "doctorPhone", OTHER, "sickPhone", ME, "name", "me");
		MyDoctorDetail detail = openDoctor(tabs);
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		app.clearNextStartedActivities();
		detail.findViewById(R.id.doctor_detail_call).performClick();
		AppHost.idle();
		// The voice tap raises the offline toast; the video tap must then start nothing either.
		assertEquals(detail.getString(R.string.doctor_online_state_offline), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.doctor_detail_video).performClick();
		AppHost.idle();
		assertNull(app.getNextStartedActivity());
		assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void anAnsweredConsultCallIsChargedAndHungUpWhenThePatientHasNoLoveLeft() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, ME);
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		String doctor = newDoctor(OTHER, "Dr Wang");
		// With a price of 2 and no love credited, the answered call cannot be paid.
		post("icallpm/api/updatUserPrice", "phone", OTHER, "price", "2");
		post("icallpm/vipApi/saveSick", "doctorPhone", OTHER, "sickPhone", ME, "name", "me");
		Device doctorPhone = device(doctor, null);
		try {
			MyDoctorDetail detail = openDoctor(tabs);
			detail.findViewById(R.id.doctor_detail_call).performClick();
			Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The unit price reaches the call screen as the doctor_unit_price extra.
			assertEquals("2", intent.getStringExtra("doctor_unit_price"));
			ConsultCallOut call = AppHost.start(intent);
			AppHost.waitFor("the ringing", () -> doctorPhone.getCurrentCall() != null);
			doctorPhone.acceptCall(doctorPhone.getCurrentCall());
			// Waits until either the app finishes the screen or the doctor's side no longer has a
			// call.
			AppHost.waitFor("the hang-up", () -> call.isFinishing() || doctorPhone.getCurrentCall() == null);
			assertEquals(call.getString(R.string.consult_balance_not_enough), ShadowToast.getTextOfLatestToast());
			AppHost.waitFor("the release", () -> doctorPhone.getCurrentCall() == null);
			// The cut call leaves no bill on the server.
			assertFalse(post("icallpm/api/queryScCallBillList", "sickPhone", ME).contains("<callbill>"));
		} finally {
			doctorPhone.release();
		}
	}

	@Test
	public void aMessageSentFromTheDoctorsPageShowsInThePatientsConsultMessagesAndTheReplyFromThereIsAConsultToo() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, ME);
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		// The doctor's device adds each message it receives to this copy-on-write list, whose size
		// the waits read.
		List<InstanceMsg> atDoctor = new CopyOnWriteArrayList<InstanceMsg>();
		Device doctorPhone = device(newDoctor(OTHER, "Dr Wang"), atDoctor);
		try {
			post("icallpm/vipApi/saveSick", "doctorPhone", OTHER, "sickPhone", ME, "name", "me");
			MyDoctorDetail detail = openDoctor(tabs);
			detail.findViewById(R.id.doctor_detail_msg).performClick();
			ChattingUI chat = AppHost.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			((EditText) chat.findViewById(R.id.chatting_content_et)).setText("is the dose right?");
			chat.findViewById(R.id.chatting_send_btn).performClick();

			// back in the app: the conversations tab's consult row opens the consult messages
			LauncherUI again = (LauncherUI) AppHost.launch();
			// Fragment 0 of the relaunched tabs holds the conversation list.
			ListView conversations = listIn(again.getSupportFragmentManager().getFragments().get(0).getView());
			// consultRow returns -1 until a conversation carrying the consult mark shows.
			AppHost.waitFor("the consult row", () -> consultRow(conversations) >= 0);
			conversations.performItemClick(null, consultRow(conversations), 0);
			ConsultMesListActivity consult = AppHost.next(again);
			ListView rows = (ListView) consult.findViewById(R.id.consult_mes_list);
			assertEquals(1, rows.getAdapter().getCount());
			assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).containsAll(Arrays.asList("Dr Wang", "is the dose right?")));

			// a reply from there carries the consult mark the doctor's app files it by (CommunicationUI: "医患")
			rows.performItemClick(null, 0, 0);
			ChattingUI reply = AppHost.next(consult);
			((EditText) reply.findViewById(R.id.chatting_content_et)).setText("and after meals?");
			reply.findViewById(R.id.chatting_send_btn).performClick();
			// Two messages must reach the doctor, the first from his page and the reply second.
			AppHost.waitFor("the reply at the doctor", () -> atDoctor.size() == 2);
			IMTextMsg got = (IMTextMsg) atDoctor.get(1);
			assertEquals("and after meals?", got.getMessage());
			assertTrue(got.getUserData(), got.getUserData().contains("医患"));
		} finally {
			doctorPhone.release();
		}
	}

	@Test
	public void aDoctorsVideoConsultCallGoesOnToTheVideoCallScreenStillRingingAndUnlogged() throws Exception {
		AppHost.signIn(server, ME);
		// The incoming call is placed only once both the VoIP device and the consult user info
		// exist.
		AppHost.waitFor("the VoIP account and the consult data", () -> RLVoiceHelper.getInstance().getDevice() != null
				&& Global.consultUserInfo() != null);
		Device doctorPhone = device(newDoctor(OTHER, "Dr Wang"), null);
		try {
			// The caller name carries the doctor's name and unit price as name/price.
			doctorPhone.setSelfName("Dr Wang/2");
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			doctorPhone.makeCall(Device.CallType.VIDEO, Global.clientInfo().getVoipAccount());
			AppHost.waitFor("the ring", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			// Records the call-log size and the current call id before the incoming screen hands
			// over.
			int calls = SQLiteManager.getInstance().getVoipCallDetailsList(0, true).size();
			String call = RLVoiceHelper.getInstance().getDevice().getCurrentCall();

			// Building, showing and destroying ConsultCallIn for a video call must start
			// CallInActivity, keep the same call current and add no call-log entry.
			Robolectric.buildActivity(ConsultCallIn.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
					.setup().destroy();
			assertEquals(CallInActivity.class.getName(),
					Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			assertEquals(call, RLVoiceHelper.getInstance().getDevice().getCurrentCall());
			assertEquals(calls, SQLiteManager.getInstance().getVoipCallDetailsList(0, true).size());
		} finally {
			doctorPhone.release();
		}
	}

	@Test
	public void aDoctorsConsultCallToAPatientWithLoveIsBilledEachMinuteAndLoggedUnderTheDoctorsPhone() throws Exception {
		AppHost.signIn(server, ME);
		AppHost.waitFor("the VoIP account and the consult data", () -> RLVoiceHelper.getInstance().getDevice() != null
				&& Global.consultUserInfo() != null);
		String doctor = newDoctor(OTHER, "Dr Wang");
		post("icallpm/api/updatUserPrice", "phone", OTHER, "price", "2");
		// the love the patient bought (the pay stand-ins never pay)
		server.creditLove(ME, 10);
		Device doctorPhone = device(doctor, null);
		try {
			// as SCCallManager.makePatientCall names the doctor: name/unit price
			doctorPhone.setSelfName("Dr Wang/2");
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			doctorPhone.makeCall(Device.CallType.VOICE, Global.clientInfo().getVoipAccount());
			AppHost.waitFor("the ring", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			ConsultCallIn call = AppHost.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			call.findViewById(R.id.layout_call_accept).performClick();

			// the billing's minute timer runs on the app's clock
			long end = System.nanoTime() + 10_000_000_000L;
			// With 10 love and a price of 2, two billed minutes leave 10 - 2 - 2 = 6. Each pass
			// advances the main looper by one second, and the test fails after 10 real seconds or
			// once the call screen finishes.
			while (!"6".equals(field(post("icallpm/api/queryUser", "phone", ME), "goldCount"))) {
				assertTrue("timed out waiting for the second minute's bill", System.nanoTime() < end && !call.isFinishing());
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				AppHost.idle();
			}
			// Two callbill elements, one per minute: splitting on the tag yields one more part
			// than there are elements.
			assertEquals(2, post("icallpm/api/queryScCallBillList", "sickPhone", ME).split("<callbill>").length - 1);

			int calls = SQLiteManager.getInstance().getVoipCallDetailsList(0, true).size();
			call.findViewById(R.id.layout_call_reject).performClick();
			// Hanging up must add exactly one call-log entry, and entry 0 is filed under the
			// doctor's phone OTHER.
			AppHost.waitFor("the call log", () -> SQLiteManager.getInstance().getVoipCallDetailsList(0, true).size() == calls + 1);
			assertEquals(OTHER, SQLiteManager.getInstance().getVoipCallDetailsList(0, true).get(0).getPhoneNum());
		} finally {
			doctorPhone.release();
		}
	}

	/** The conversations tab's row of the doctor-patient chats. */
	private static int consultRow(ListView list) {
		// Returns the first adapter position whose conversation user data contains the consult
		// mark, or -1; String.valueOf turns null user data into the text "null" rather than
		// throwing.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof IMConversation && String.valueOf(((IMConversation) item).getUserdata()).contains("医患")) {
				return i;
			}
		}
		return -1;
	}

	/** Waits as AppHost.waitFor does, the app's clock going on too (delayed loads, the one-tap-a-second rule). */
	private static void later(String what, java.util.function.BooleanSupplier condition) {
		// Allows ten real seconds. It first advances the main looper by one second so delayed
		// posts and the one-tap-a-second limit can pass, then polls every 100 ms of looper time,
		// idling the host on each pass.
		long end = System.nanoTime() + 10_000_000_000L;
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.nanoTime() < end);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			AppHost.idle();
		}
	}

	// ---- the app's way there

	private LauncherUI signInAsDoctor() throws Exception {
		// Signs ME in through the app, makes him doctor Dr Chen on the server, then relaunches so
		// the home loads as a doctor's.
		AppHost.signIn(server, ME);
		post("icallpm/api/saveDoctor", "phone", ME, "name", "Dr Chen");
		server.authenticateDoctor(ME);
		LauncherUI tabs = (LauncherUI) AppHost.launch();
		// Waits until the home shows Dr Chen and its patient entry is clickable; home runs on each
		// pass, which also discards any guide activity.
		AppHost.waitFor("the doctor home", () -> home(tabs).findViewById(R.id.txtName) != null
				&& "Dr Chen".equals(((TextView) home(tabs).findViewById(R.id.txtName)).getText().toString())
				&& home(tabs).findViewById(R.id.layoutMyPatient).isClickable());
		return tabs;
	}

	/** The view of the consult tab's home. */
	private static View home(LauncherUI tabs) {
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(3);
		AppHost.idle();
		// Pops every queued started activity, so a first-visit guide is discarded and AppHost.next
		// later sees only what a tap starts.
		while (Shadows.shadowOf(tabs).getNextStartedActivity() != null) {
			// the consult guide of the first visit
		}
		// Fragment index 3 is taken to be the one on pager page 3; its child fragment's view is
		// waited for, since it can come later.
		Fragment consult = tabs.getSupportFragmentManager().getFragments().get(3);
		AppHost.waitFor("the consult home", () -> consult.getChildFragmentManager().findFragmentById(R.id.consult_content) != null
				&& consult.getChildFragmentManager().findFragmentById(R.id.consult_content).getView() != null);
		return consult.getChildFragmentManager().findFragmentById(R.id.consult_content).getView();
	}

	/** The patient's followed doctors, then the first one's page. */
	private static MyDoctorDetail openDoctor(LauncherUI tabs) throws Exception {
		// Assumes the patient follows exactly one doctor and waits for that single row.
		home(tabs).findViewById(R.id.layoutFollowDoctor).performClick();
		MyDoctorList doctors = AppHost.next(tabs);
		ListView list = (ListView) doctors.findViewById(R.id.my_doctor_list);
		AppHost.waitFor("the doctor", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		return AppHost.next(doctors);
	}

	/** The list of a tab of PatientListsActivity (0 in hospital, 1 out). */
	private static ListView patients(PatientListsActivity lists, int tab) {
		// Tab 0 maps to the in-hospital fragment, and any other value maps to the out-of-hospital
		// one.
		Class<?> type = tab == 0 ? InHospitalFragment.class : OutHospitalFragment.class;
		AppHost.waitFor("the tab", () -> find(lists, type) != null);
		return listIn(find(lists, type).getView());
	}

	private static Fragment find(PatientListsActivity lists, Class<?> type) {
		for (Fragment f : lists.getSupportFragmentManager().getFragments()) {
			// Only a fragment whose view has been created counts, so patients can take its list at
			// once.
			if (type.isInstance(f) && f.getView() != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first ListView in the view tree, or null when there is
	 * none or v is null.
	 */
	private static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** The "more" button of the first patient row, then an entry of its menu. */
	private static void choose(Activity a, ListView list, int entry) {
		// Builds the first row fresh from the adapter and taps its more button; the menu is the
		// latest popup window the application shadow recorded.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.imgMore).performClick();
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) pop.getContentView().findViewById(R.id.winListView);
		ListAdapter items = menu.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Menu items are matched by equality with the entry's text; when nothing matches, an
			// AssertionError names the missing entry.
			if (a.getString(entry).equals(items.getItem(i))) {
				menu.performItemClick(items.getView(i, null, menu), i, i);
				AppHost.idle();
				return;
			}
		}
		throw new AssertionError("no entry " + a.getString(entry));
	}

	// ---- the other side: a second user registered on the server through its HTTP API

	/** Registers a user with the code the server sent, gives him a name, returns his VoIP account. */
	private String newUser(String phone, String name) throws Exception {
		// After registration the profile is saved with a fixed sex of 0 and age of 30, and the
		// VoIP id is read back from queryUser.
		register(server, phone);
		post("icallpm/api/saveSick", "phone", phone, "name", name, "sex", "0", "age", "30");
		return field(post("icallpm/api/queryUser", "phone", phone), "voipId");
	}

	/** A user who registered as doctor, was authenticated and is online. */
	private String newDoctor(String phone, String name) throws Exception {
		// Builds on newUser, so the doctor also has the patient profile, then saves him as doctor,
		// authenticates him and sets him online.
		String voip = newUser(phone, name);
		post("icallpm/api/saveDoctor", "phone", phone, "name", name);
		server.authenticateDoctor(phone);
		post("icallpm/api/updateDoctorOnLine", "phone", phone, "online", "Diagnosis");
		return voip;
	}

	/** Opens the doctor's diamond service and returns its id. */
	private String openService(String doctorVoip) throws Exception {
		// Takes the price id of the first level-1 entry in the service list queried with an empty
		// patient account, fails the test if there is none, and opens that service.
		Matcher m = Pattern.compile("<vip><level>1</level><vipPriceId>(\\d+)</vipPriceId>").matcher(
				post("icallpm/vipApi/queryHealthServiceList1_7", "doctorVoip", doctorVoip, "sickVoip", ""));
		assertTrue(m.find());
		post("icallpm/vipApi/openOrCloseVip1_7", "vipPriceId", m.group(1));
		return m.group(1);
	}
}
