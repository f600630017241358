/*
 * Drives the app's conference and talk-room screens end to end in Robolectric against a local
 * RentarixServer. A second account is played by a Device created straight from the SDK. That
 * device's listeners are dynamic proxies that append incoming instant messages and chatroom
 * notices to received. The tests can therefore wait for the invitation the app sends, read the
 * conference number from its user data, join with the second device and watch for the creator's
 * exit notice. Each test signs in through AppHost and waits for the app's VoIP device; the After
 * hook stops the server and resets AppHost.
 */
package com.brinofen.rentarix.ui.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.listener.OnChatroomListener;
import com.brinofen.phone.core.voice.listener.OnIMListener;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomExitMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.CommunicationUI;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.ui.talkroom.TalkRoomUI;
import com.brinofen.rentarix.utils.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class ChatroomTest {

	private RentarixServer server;
	/** What the other member's device received: messages and chatroom notices. */
	private final List<Object> received = new Vector<Object>();

	@Before
	public void startServer() throws Exception {
		// Tears down the SDK before the server starts, so each test begins without a device left
		// from an earlier one.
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
	public void aConferenceInvitesItsMemberByMessageWhoJoinsAndHearsTheCreatorLeave() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000501");
		// The conference actions below go through the app's own VoIP device, so the test first
		// waits for RLVoiceHelper to hold one.
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		Device member = member("13900000502");

		// what CapabilityMembers does with the chosen members
		CCPAppManager.doCreateDefaultChatroomAction(tabs, "13900000502");
		ChatroomUI room = AppHost.next(tabs);
		// The invitation is the first IMTextMsg the member received; its user data carries the
		// conference number under the confNo key, which the member then joins.
		AppHost.waitFor("the invitation", () -> invitation() != null);
		String confNo = UserData.getInstance().getResultByKey(invitation().getUserData(),
				"com.ccp.phone.interphone.confNo");

		member.joinChatroom(confNo, null);
		// Either sign of the join is accepted, whichever the screen shows first: the member count
		// reading 2, or the notice tip naming the member.
		AppHost.waitFor("two in the room", () -> "2".equals(((TextView) room.findViewById(R.id.count_tv)).getText()
				.toString()) || ((TextView) room.findViewById(R.id.chatroom_notice_tips)).getText().toString()
				.equals(room.getString(R.string.str_chatroom_join, "13900000502")));

		// Back asks for confirmation; OK in the latest dialog makes the creator leave and the
		// screen finish.
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		assertTrue(room.isFinishing());
		AppHost.waitFor("the creator's exit", () -> received.stream().anyMatch(o -> o instanceof ChatroomExitMsg));
		// The exit notice the member got must name the same conference number the invitation
		// carried.
		assertEquals(confNo, ((ChatroomExitMsg) received.stream().filter(o -> o instanceof ChatroomExitMsg)
				.findFirst().get()).getRoomNo());
	}

	@Test
	public void aConferenceLeftIsRejoinedFromTheConferenceListOfTheConversationsTab() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000531");
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		Device member = member("13900000532");
		CCPAppManager.doCreateDefaultChatroomAction(tabs, "13900000532");
		ChatroomUI room = AppHost.next(tabs);
		AppHost.waitFor("the invitation", () -> invitation() != null);
		member.joinChatroom(UserData.getInstance().getResultByKey(invitation().getUserData(),
				"com.ccp.phone.interphone.confNo"), null);
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		AppHost.waitFor("the creator's exit", () -> received.stream().anyMatch(o -> o instanceof ChatroomExitMsg));

		// back in the app: the conversations tab's conference row, then the conference in its list
		LauncherUI again = (LauncherUI) AppHost.launch();
		ListView conversations = null;
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			if (f instanceof CommunicationUI) {
				conversations = ((CCPPullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
			}
		}
		// Copied to a local because conversations is reassigned in the loop and so cannot be
		// captured by the lambdas below.
		ListView list = conversations;
		AppHost.waitFor("the conference row", () -> conferenceRow(list) >= 0);
		list.performItemClick(null, conferenceRow(list), 0);
		ChatroomConversation rooms = AppHost.next(again);
		ListView roomList = (ListView) rooms.findViewById(R.id.address_contactlist);
		// Row 0 of the conference list is expected to be the conference just left; clicking it
		// rejoins and opens a new ChatroomUI.
		roomList.performItemClick(roomList.getAdapter().getView(0, null, roomList), 0, 0);
		ChatroomUI back = AppHost.next(rooms);
		AppHost.waitFor("both in the room again", () -> "2".equals(((TextView) back.findViewById(R.id.count_tv)).getText()
				.toString()));
	}

	@Test
	public void joiningAConferenceThatIsGoneClosesItsScreen() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000511");
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);

		// A conference number the server has no room for: the join fails and the screen must
		// finish by itself.
		CCPAppManager.doJoinChatroomAction(tabs, "4040404");
		ChatroomUI room = AppHost.next(tabs);
		AppHost.waitFor("the screen to close", () -> room.isFinishing());
	}

	@Test
	public void aTalkRoomBringsInItsMemberAndThePressedMikeSpeaks() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000521");
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		member("13900000522");

		CCPAppManager.doCreateTalkRoom(tabs, "13900000522");
		TalkRoomUI talk = AppHost.next(tabs);
		ListView members = (ListView) talk.findViewById(R.id.talkroom_member_lv);
		// The member list fills as both accounts enter; row 1 must show the invited account.
		AppHost.waitFor("both members", () -> members.getAdapter().getCount() == 2);
		assertTrue(AppHost.texts(members.getAdapter().getView(1, null, members)).contains("13900000522"));
		Device mine = RLVoiceHelper.getInstance().getDevice();
		// The mike is push-to-talk: the device starts muted, a press unmutes it and the release
		// mutes it again.
		assertTrue(mine.getMuteStatus());
		View mike = talk.findViewById(R.id.talkroom_mike);
		mike.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(!mine.getMuteStatus());
		mike.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(mine.getMuteStatus());
	}

	/**
	 * Returns the position of the first conversation whose contact id ends with the conference
	 * suffix, or -1 while none is listed, which the wait above polls on.
	 */
	private static int conferenceRow(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof IMConversation && ((IMConversation) item).getContactId().endsWith("@conference.com")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first text message received, or null before any has arrived, so waits on it keep
	 * polling.
	 */
	private IMTextMsg invitation() {
		for (Object o : received) {
			if (o instanceof IMTextMsg) {
				return (IMTextMsg) o;
			}
		}
		return null;
	}

	/**
	 * Creates the second account's device with its sid as the only parameter and hooks recording
	 * proxies in as its device, IM and chatroom listeners.
	 */
	private Device member(String account) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ccp_key_sid", account);
		Device d = CCPCall.createDevice((DeviceListener) record(DeviceListener.class), params);
		d.setOnIMListener((OnIMListener) record(OnIMListener.class));
		d.setOnChatroomListener((OnChatroomListener) record(OnChatroomListener.class));
		return d;
	}

	private Object record(Class<?> type) {
		// Each proxy answers every call with null and records only the first argument of
		// onReceiveInstanceMessage and onReceiveChatroomMsg; received is a synchronized Vector
		// because callbacks may come from SDK threads while the test reads it.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (args != null && (m.getName().equals("onReceiveInstanceMessage") || m.getName().equals("onReceiveChatroomMsg"))) {
				received.add(args[0]);
			}
			return null;
		});
	}
}
