/*
 * Runs the app's group features end to end in Robolectric against a local RentarixServer. It
 * covers creating a group, editing its notice, inviting, dismissing, joining and quitting, group
 * chat, renaming, and applications and invitations answered from system messages. Other users are
 * registered with newUser, which returns their VoIP and sub accounts. Their side is played either
 * by devices from ServerCalls.device, which collect the instant messages they receive, or by raw
 * XML requests to the server's REST group API through rest. Screens are reached through
 * AppHost.next and start, and results between activities are passed back by hand with
 * receiveResult.
 */
package com.brinofen.rentarix.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.model.im.IMJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMProposerMsg;
import com.brinofen.phone.core.voice.model.im.IMReplyJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.ServerCalls;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.preference.CCPPreference;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.SystemMsgActivity;
import com.brinofen.rentarix.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	private RentarixServer server;

	@Before
	public void startServer() throws Exception {
		// Destroys the SDK before each server start, so no device from a previous test remains.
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
	public void aGroupIsCreatedItsNoticeChangedAMemberInvitedAndItIsDismissedThroughTheServer() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000401");
		// The launcher's group entry opens the group list, whose first menu item opens
		// CreateGroupActivity.
		tabs.findViewById(R.id.chatroom_contact_entrance).performClick();
		Activity groups = AppHost.next(tabs);
		Shadows.shadowOf(groups).clickMenuItem(0);
		CreateGroupActivity create = AppHost.next(groups);
		((EditText) create.findViewById(R.id.group_name)).setText("Ward 3");
		((EditText) create.findViewById(R.id.group_notice)).setText("Visits 9-11");
		create.findViewById(R.id.create).performClick();
		AppHost.waitFor("the new group", () -> create.isFinishing());
		// The created group's id is the recipients extra of the activity started as create
		// finishes.
		String groupId = Shadows.shadowOf(create).getNextStartedActivity().getStringExtra("recipients");
		assertEquals("Ward 3", SQLiteManager.getInstance().queryGroupByGroupid(groupId).getName());

		// the owner edits the notice from the group's settings
		Intent settings = new Intent(create, GroupInfoUI.class).putExtra("group_id", groupId)
				.putExtra("group_name", "Ward 3").putExtra("group_joined", true);
		// GroupInfoUI is started directly with the id, name and joined flag it reads from its
		// intent.
		GroupInfoUI info = AppHost.start(settings);
		clickPreference(info, "room_notice");
		ModifyGroupNoticeUI notice = AppHost.next(info);
		EditText noticeText = (EditText) notice.findViewById(R.id.group_notice);
		assertEquals("Visits 9-11", noticeText.getText().toString());
		noticeText.setText("Visits 10-12");
		// The first menu item saves; its result is handed to info by hand, after which the
		// saved-notice toast must appear.
		Shadows.shadowOf(notice).clickMenuItem(0);
		Shadows.shadowOf(info).receiveResult(notice.getIntent(), Shadows.shadowOf(notice).getResultCode(),
				Shadows.shadowOf(notice).getResultIntent());
		AppHost.waitFor("the saved notice", () -> info.getString(R.string.toast_modify_declared)
				.equals(ShadowToast.getTextOfLatestToast()));

		// the group's page shows the new notice
		Intent page = new Intent(create, GroupDetailActivity.class).putExtra("group_id", groupId)
				.putExtra("group_name", "Ward 3").putExtra("group_joined", true);
		GroupDetailActivity detail = AppHost.start(page);
		// The notice field is filled from the server's copy, and the local database must hold the
		// same text.
		AppHost.waitFor("the server's notice", () -> "Visits 10-12"
				.equals(((EditText) detail.findViewById(R.id.group_notice_input)).getText().toString()));
		assertEquals("Visits 10-12", SQLiteManager.getInstance().queryGroupByGroupid(groupId).getDeclared());

		// the owner invites a second user: the last cell of the member grid, the picker's choice, the invitation
		String other = newUser("13900000402").get(0);
		GridView grid = (GridView) detail.findViewById(R.id.member_list_gd);
		AppHost.waitFor("the member grid", () -> grid.getAdapter() != null);
		// The last cell of the member grid starts the member picker, whose intent must carry
		// capability_type 3.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent picker = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(3, picker.getIntExtra("capability_type", 0));
		// The picker's answer is faked with the new user's VoIP account in extra_members, which
		// opens GroupInviteMembers.
		Shadows.shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_members", other));
		GroupInviteMembers invite = AppHost.next(detail);
		invite.findViewById(R.id.invite_btn).performClick();
		AppHost.waitFor("the invitation", () -> invite.isFinishing());
		Shadows.shadowOf(detail).receiveResult(invite.getIntent(), Shadows.shadowOf(invite).getResultCode(),
				Shadows.shadowOf(invite).getResultIntent());
		// Two members in the local database: the owner and the invited user.
		AppHost.waitFor("the new member", () -> SQLiteManager.getInstance().queryGroupMembersByGroupId(groupId).size() == 2);

		// the owner dismisses the group; the server no longer knows it
		detail.findViewById(R.id.quit_group_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		AppHost.waitFor("the dismissal", () -> detail.isFinishing());
		// Dismissing removes the group from the database, and a fresh detail page then cannot load
		// the old notice from the server.
		assertNull(SQLiteManager.getInstance().queryGroupByGroupid(groupId));
		GroupDetailActivity gone = AppHost.start(page);
		AppHost.idle();
		assertTrue(!"Visits 10-12".equals(((EditText) gone.findViewById(R.id.group_notice_input)).getText().toString()));
	}

	@Test
	public void aGroupNeedsANameAndANoticeAndAnotherUsersOpenGroupIsJoinedThenQuit() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000411");
		CCPAppManager.doStartNewGroup(tabs);
		CreateGroupActivity create = AppHost.next(tabs);
		((EditText) create.findViewById(R.id.group_name)).setText("Ward 4");
		// With no notice the group is refused with a toast and the screen stays open.
		create.findViewById(R.id.create).performClick();
		AppHost.idle();
		assertEquals(create.getString(R.string.create_public_group_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(!create.isFinishing());

		// an open group another user made: not joined, the user asks to join and is in, then quits
		String sub = newUser("13900000412").get(1);
		// Another user creates the group through REST; permission 0 here and 1 in groupOf are what
		// the tests use for an open and a closed group. The id is read from the reply.
		Matcher made = Pattern.compile("<groupId>(\\w+)</groupId>").matcher(rest("2013-12-26/SubAccounts/" + sub
				+ "/Group/CreateGroup", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Request><name>Ward 5</name>"
				+ "<type>0</type><permission>0</permission><declared>open</declared></Request>"));
		assertTrue(made.find());
		String groupId = made.group(1);
		GroupDetailActivity detail = AppHost.start(new Intent(tabs, GroupDetailActivity.class).putExtra("group_id", groupId)
				.putExtra("group_name", "Ward 5").putExtra("group_joined", false));
		// Waits for the join button, which shows once the page has loaded the group as one the
		// user is not in.
		AppHost.waitFor("the group", () -> detail.findViewById(R.id.apply_join).isShown());
		detail.findViewById(R.id.apply_join).performClick();
		ApplyWithGroupPermission apply = AppHost.next(detail);
		Shadows.shadowOf(apply).clickMenuItem(0);
		AppHost.waitFor("the joining", () -> apply.isFinishing());
		// For an open group the join goes through at once: the local record is marked joined, and
		// once the result is handed back the button shows the quit text.
		assertEquals(1, SQLiteManager.getInstance().queryGroupByGroupid(groupId).getJoined());
		Shadows.shadowOf(detail).receiveResult(apply.getIntent(), Shadows.shadowOf(apply).getResultCode(), null);
		assertEquals(detail.getString(R.string.str_group_quit), ((TextView) detail.findViewById(R.id.quit_group_btn)).getText());
		detail.findViewById(R.id.quit_group_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		AppHost.waitFor("the quitting", () -> detail.isFinishing());
		// Quitting keeps the group's row but sets joined back to 0.
		assertEquals(0, SQLiteManager.getInstance().queryGroupByGroupid(groupId).getJoined());
	}

	@Test
	public void aGroupTextReachesTheOtherMembersBothWays() throws Exception {
		LauncherUI tabs = signIn("13900000421");
		String bob = newUser("13900000422").get(0);
		String carol = newUser("13900000423").get(0);
		List<InstanceMsg> atBob = new CopyOnWriteArrayList<InstanceMsg>();
		List<InstanceMsg> atCarol = new CopyOnWriteArrayList<InstanceMsg>();
		// Each device records what it receives into its own list, which the test thread reads
		// meanwhile, hence the copy-on-write lists.
		Device bobPhone = ServerCalls.device(bob, atBob);
		ServerCalls.device(carol, atCarol);
		ChattingUI chat = newGroupChat(tabs, bob + "," + carol);
		String groupId = chat.getIntent().getStringExtra("recipients");

		// bob sends with the group id as receiver; the chat's last line must become his text, and
		// carol must get it too.
		bobPhone.sendInstanceMessage(groupId, "rounds at 8", null, "{\"contact_user\":\"Bob\"}");
		AppHost.waitFor("Bob's text in the chat", () -> "rounds at 8".equals(last(chat).getMessageBody()));
		AppHost.waitFor("Bob's text at Carol", () -> atCarol.size() == 1);
		((EditText) chat.findViewById(R.id.chatting_content_et)).setText("on my way");
		chat.findViewById(R.id.chatting_send_btn).performClick();
		// The owner's reply is bob's first received message and carol's second.
		AppHost.waitFor("the reply at Bob and Carol", () -> atBob.size() == 1 && atCarol.size() == 2);
		for (InstanceMsg m : Arrays.asList(atBob.get(0), atCarol.get(1))) {
			assertEquals("on my way", ((IMTextMsg) m).getMessage());
			assertEquals(groupId, ((IMTextMsg) m).getReceiver());
		}
	}

	@Test
	public void aNewGroupNameIsToldInTheGroupChat() throws Exception {
		LauncherUI tabs = signIn("13900000431");
		List<InstanceMsg> atBob = new CopyOnWriteArrayList<InstanceMsg>();
		String bob = newUser("13900000432").get(0);
		ServerCalls.device(bob, atBob);
		ChattingUI chat = newGroupChat(tabs, bob);
		GroupInfoUI info = AppHost.start(new Intent(chat, GroupInfoUI.class)
				.putExtra("group_id", chat.getIntent().getStringExtra("recipients")).putExtra("group_joined", true));
		clickPreference(info, "room_name");
		// The room name preference opens a rename dialog, and its positive button sends the new
		// name.
		CCPAlertDialog rename = (CCPAlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edittext)).setText("Ward 7");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The tip is the app's rename string filled with the new name; bob receives it as an
		// IMTextMsg, and the chat must list it last with message type 6.
		String tip = chat.getString(R.string.group_tips_alter_group_name, "Ward 7");
		AppHost.waitFor("the tip at Bob", () -> atBob.size() == 1);
		assertEquals(tip, ((IMTextMsg) atBob.get(0)).getMessage());
		AppHost.waitFor("the tip in the chat", () -> tip.equals(last(chat).getMessageBody()));
		assertEquals(6, last(chat).getMessageType());
	}

	@Test
	public void anApplicationToAClosedGroupIsAcceptedFromTheOwnersSystemMessages() throws Exception {
		LauncherUI tabs = signIn("13900000441");
		List<String> amy = newUser("13900000442");
		List<InstanceMsg> atAmy = new CopyOnWriteArrayList<InstanceMsg>();
		ServerCalls.device(amy.get(0), atAmy);
		// The owner's new group with an empty members string, so no one else is invited into it.
		String groupId = newGroupChat(tabs, "").getIntent().getStringExtra("recipients");
		// amy applies through REST; the owner's system messages show her text, and accepting sends
		// amy a reply with confirm 0 and adds her on the server.
		rest("2013-12-26/SubAccounts/" + amy.get(1) + "/Group/JoinGroup", "<Request><groupId>" + groupId
				+ "</groupId><declared>may I join?</declared></Request>");

		assertTrue(acceptTheNotice(tabs).contains("may I join?"));
		AppHost.waitFor("the answer at Amy", () -> !atAmy.isEmpty());
		assertEquals("0", ((IMReplyJoinGroupMsg) atAmy.get(0)).getConfirm());
		assertTrue(server.members(groupId).contains(amy.get(0)));
	}

	@Test
	public void theAppsApplicationToAClosedGroupIsJoinedWhenTheOwnerAccepts() throws Exception {
		LauncherUI tabs = signIn("13900000451");
		List<String> olga = newUser("13900000452");
		List<InstanceMsg> atOlga = new CopyOnWriteArrayList<InstanceMsg>();
		ServerCalls.device(olga.get(0), atOlga);
		// olga's closed group, made through REST, which the app's user then applies to join.
		String groupId = groupOf(olga.get(1));
		GroupDetailActivity detail = AppHost.start(new Intent(tabs, GroupDetailActivity.class).putExtra("group_id", groupId)
				.putExtra("group_name", "Ward 8").putExtra("group_joined", false));
		AppHost.waitFor("the group", () -> detail.findViewById(R.id.apply_join).isShown());
		detail.findViewById(R.id.apply_join).performClick();
		ApplyWithGroupPermission apply = AppHost.next(detail);
		Shadows.shadowOf(apply).clickMenuItem(0);
		AppHost.waitFor("the application at Olga", () -> !atOlga.isEmpty());
		// Closed: the application alone leaves the group unjoined, and olga's device gets an
		// IMProposerMsg naming the app's account.
		assertEquals(0, SQLiteManager.getInstance().queryGroupByGroupid(groupId).getJoined());

		String me = Global.clientInfo().getVoipAccount();
		assertEquals(me, ((IMProposerMsg) atOlga.get(0)).getProposer());
		// olga answers the application through REST with confirm 0, after which the app must mark
		// the group joined.
		rest("2013-12-26/SubAccounts/" + olga.get(1) + "/Member/AskJoin", "<Request><groupId>" + groupId
				+ "</groupId><asker>" + me + "</asker><confirm>0</confirm></Request>");
		AppHost.waitFor("the joining", () -> SQLiteManager.getInstance().queryGroupByGroupid(groupId).getJoined() == 1);
	}

	@Test
	public void anInvitationIsAcceptedFromTheInviteesSystemMessages() throws Exception {
		LauncherUI tabs = signIn("13900000461");
		List<String> olga = newUser("13900000462");
		List<InstanceMsg> atOlga = new CopyOnWriteArrayList<InstanceMsg>();
		ServerCalls.device(olga.get(0), atOlga);
		String groupId = groupOf(olga.get(1));
		String me = Global.clientInfo().getVoipAccount();
		// olga invites the app's account through REST with confirm 0; the invitation reaches the
		// app as a system message to accept.
		rest("2013-12-26/SubAccounts/" + olga.get(1) + "/Group/InviteJoinGroup", "<Request><groupId>" + groupId
				+ "</groupId><members>" + me + "</members><confirm>0</confirm></Request>");
		acceptTheNotice(tabs);
		// Accepting makes the app a member, and olga then gets an IMJoinGroupMsg naming the app's
		// account.
		AppHost.waitFor("the joining", () -> SQLiteManager.getInstance().isJoinGroup(groupId));
		AppHost.waitFor("the join notice at Olga", () -> !atOlga.isEmpty());
		assertEquals(me, ((IMJoinGroupMsg) atOlga.get(0)).getProposer());
	}

	private LauncherUI signIn(String mobile) throws Exception {
		// Signs in and waits until RLVoiceHelper holds the app's VoIP device.
		LauncherUI tabs = AppHost.signIn(server, mobile);
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		return tabs;
	}

	/** The user makes a group in the app, which opens its chat; the members given are put in it at once. */
	private static ChattingUI newGroupChat(LauncherUI tabs, String members) throws Exception {
		// The chat of the created group opens as create finishes; the other members are then put
		// in by the owner's own REST invite with confirm 1, not through the app's invite screen.
		CCPAppManager.doStartNewGroup(tabs);
		CreateGroupActivity create = AppHost.next(tabs);
		((EditText) create.findViewById(R.id.group_name)).setText("Ward 6");
		((EditText) create.findViewById(R.id.group_notice)).setText("Rounds at 8");
		create.findViewById(R.id.create).performClick();
		AppHost.waitFor("the new group", () -> create.isFinishing());
		ChattingUI chat = AppHost.next(create);
		rest("2013-12-26/SubAccounts/" + Global.clientInfo().getSubAccount() + "/Group/InviteJoinGroup", "<Request><groupId>"
				+ chat.getIntent().getStringExtra("recipients") + "</groupId><members>" + members
				+ "</members><confirm>1</confirm></Request>");
		return chat;
	}

	/** A closed group another user made on the server: its id. */
	private static String groupOf(String sub) throws Exception {
		// Permission 1 with the closed notice; the id is the first groupId element of the REST
		// reply, and a reply without one fails the test.
		Matcher made = Pattern.compile("<groupId>(\\w+)</groupId>").matcher(rest("2013-12-26/SubAccounts/" + sub
				+ "/Group/CreateGroup", "<Request><name>Ward 8</name><type>0</type><permission>1</permission>"
				+ "<declared>closed</declared></Request>"));
		assertTrue(made.find());
		return made.group(1);
	}

	/** Opens the system messages from the conversations tab and accepts the first; the texts of its row. */
	private static List<String> acceptTheNotice(LauncherUI tabs) throws Exception {
		// The system messages conversation is found by its contact id, and its row opens
		// SystemMsgActivity.
		ListView list = AppHost.conversations(tabs);
		AppHost.waitFor("the system messages row", () -> AppHost.rowOf(list, "system_cas@yuntongxun.com") >= 0);
		int row = AppHost.rowOf(list, "system_cas@yuntongxun.com");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		SystemMsgActivity notices = AppHost.next(tabs);
		ListView items = (ListView) notices.findViewById(R.id.systemmsg_list_content);
		// The first notice is the first row after the headers; its accept button is clicked on a
		// view the adapter builds, and that view's texts are returned.
		View item = items.getAdapter().getView(items.getHeaderViewsCount(), null, items);
		item.findViewById(R.id.accept_btn).performClick();
		return AppHost.texts(item);
	}

	private static IMessageDetail last(ChattingUI chat) {
		List<IMessageDetail> m = chat.getAdapterForce(false).getMessages();
		// With no messages yet a new empty IMessageDetail is returned, so waits that compare its
		// body keep polling.
		return m.isEmpty() ? new IMessageDetail() : m.get(m.size() - 1);
	}	/** A second user registered on the server the way the app registers; returns his VoIP account. */
	private List<String> newUser(String phone) throws Exception {
		// Registers the phone and pulls voipaccount and subaccount out of the JSON reply with
		// regexes; element 0 is the VoIP account, element 1 the sub account used in REST paths.
		String auth = ServerCalls.register(server, phone);
		Matcher voip = Pattern.compile("\"voipaccount\":\"(\\w+)\"").matcher(auth);
		Matcher sub = Pattern.compile("\"subaccount\":\"(\\w+)\"").matcher(auth);
		assertTrue(voip.find() && sub.find());
		return Arrays.asList(voip.group(1), sub.group(1));
	}

	/** A request of the REST group API, as another user's app sends it. */
	private static String rest(String path, String xml) {
		// Sends the XML body as application/xml and returns the server's reply text for callers to
		// parse.
		return ServerCalls.send(path, "application/xml", xml);
	}

	private static void clickPreference(CCPPreference screen, String key) {
		// Finds the first preference whose key matches in the screen's standard list and clicks it
		// at its adapter index plus the header count.
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object p = list.getAdapter().getItem(i);
			if (p instanceof com.brinofen.rentarix.ui.base.preference.Preference && key.equals(((com.brinofen.rentarix.ui.base.preference.Preference) p).getKey())) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
				return;
			}
		}
		// No preference with the key fails the test.
		throw new AssertionError("no " + key);
	}
}
