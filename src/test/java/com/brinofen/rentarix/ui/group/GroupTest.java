package com.brinofen.rentarix.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.preference.CCPPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	private RentarixServer server;

	@Before
	public void startServer() throws Exception {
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
		tabs.findViewById(R.id.chatroom_contact_entrance).performClick();
		Activity groups = AppHost.next(tabs);
		Shadows.shadowOf(groups).clickMenuItem(0);
		CreateGroupActivity create = AppHost.next(groups);
		((EditText) create.findViewById(R.id.group_name)).setText("Ward 3");
		((EditText) create.findViewById(R.id.group_notice)).setText("Visits 9-11");
		create.findViewById(R.id.create).performClick();
		AppHost.waitFor("the new group", () -> create.isFinishing());
		String groupId = Shadows.shadowOf(create).getNextStartedActivity().getStringExtra("recipients");
		assertEquals("Ward 3", SQLiteManager.getInstance().queryGroupByGroupid(groupId).getName());

		// the owner edits the notice from the group's settings
		Intent settings = new Intent(create, GroupInfoUI.class).putExtra("group_id", groupId)
				.putExtra("group_name", "Ward 3").putExtra("group_joined", true);
		GroupInfoUI info = AppHost.start(settings);
		clickPreference(info, "room_notice");
		ModifyGroupNoticeUI notice = AppHost.next(info);
		EditText noticeText = (EditText) notice.findViewById(R.id.group_notice);
		assertEquals("Visits 9-11", noticeText.getText().toString());
		noticeText.setText("Visits 10-12");
		Shadows.shadowOf(notice).clickMenuItem(0);
		Shadows.shadowOf(info).receiveResult(notice.getIntent(), Shadows.shadowOf(notice).getResultCode(),
				Shadows.shadowOf(notice).getResultIntent());
		AppHost.waitFor("the saved notice", () -> info.getString(R.string.toast_modify_declared)
				.equals(ShadowToast.getTextOfLatestToast()));

		// the group's page shows the new notice
		Intent page = new Intent(create, GroupDetailActivity.class).putExtra("group_id", groupId)
				.putExtra("group_name", "Ward 3").putExtra("group_joined", true);
		GroupDetailActivity detail = AppHost.start(page);
		AppHost.waitFor("the server's notice", () -> "Visits 10-12"
				.equals(((EditText) detail.findViewById(R.id.group_notice_input)).getText().toString()));
		assertEquals("Visits 10-12", SQLiteManager.getInstance().queryGroupByGroupid(groupId).getDeclared());

		// the owner invites a second user: the last cell of the member grid, the picker's choice, the invitation
		String other = newUser("13900000402").get(0);
		GridView grid = (GridView) detail.findViewById(R.id.member_list_gd);
		AppHost.waitFor("the member grid", () -> grid.getAdapter() != null);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent picker = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(3, picker.getIntExtra("capability_type", 0));
		Shadows.shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_members", other));
		GroupInviteMembers invite = AppHost.next(detail);
		invite.findViewById(R.id.invite_btn).performClick();
		AppHost.waitFor("the invitation", () -> invite.isFinishing());
		Shadows.shadowOf(detail).receiveResult(invite.getIntent(), Shadows.shadowOf(invite).getResultCode(),
				Shadows.shadowOf(invite).getResultIntent());
		AppHost.waitFor("the new member", () -> SQLiteManager.getInstance().queryGroupMembersByGroupId(groupId).size() == 2);

		// the owner dismisses the group; the server no longer knows it
		detail.findViewById(R.id.quit_group_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		AppHost.waitFor("the dismissal", () -> detail.isFinishing());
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
		create.findViewById(R.id.create).performClick();
		AppHost.idle();
		assertEquals(create.getString(R.string.create_public_group_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(!create.isFinishing());

		// an open group another user made: not joined, the user asks to join and is in, then quits
		String sub = newUser("13900000412").get(1);
		Matcher made = Pattern.compile("<groupId>(\\w+)</groupId>").matcher(send("2013-12-26/SubAccounts/" + sub
				+ "/Group/CreateGroup", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Request><name>Ward 5</name>"
				+ "<type>0</type><permission>0</permission><declared>open</declared></Request>"));
		assertTrue(made.find());
		String groupId = made.group(1);
		GroupDetailActivity detail = AppHost.start(new Intent(tabs, GroupDetailActivity.class).putExtra("group_id", groupId)
				.putExtra("group_name", "Ward 5").putExtra("group_joined", false));
		AppHost.waitFor("the group", () -> detail.findViewById(R.id.apply_join).isShown());
		detail.findViewById(R.id.apply_join).performClick();
		ApplyWithGroupPermission apply = AppHost.next(detail);
		Shadows.shadowOf(apply).clickMenuItem(0);
		AppHost.waitFor("the joining", () -> apply.isFinishing());
		assertEquals(1, SQLiteManager.getInstance().queryGroupByGroupid(groupId).getJoined());
		Shadows.shadowOf(detail).receiveResult(apply.getIntent(), Shadows.shadowOf(apply).getResultCode(), null);
		assertEquals(detail.getString(R.string.str_group_quit), ((TextView) detail.findViewById(R.id.quit_group_btn)).getText());
		detail.findViewById(R.id.quit_group_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ccp_alert_ok_btn).performClick();
		AppHost.waitFor("the quitting", () -> detail.isFinishing());
		assertEquals(0, SQLiteManager.getInstance().queryGroupByGroupid(groupId).getJoined());
	}

	/** A second user registered on the server the way the app registers; returns his VoIP account. */
	private List<String> newUser(String phone) throws Exception {
		send("GetAuthSMS", "{\"Request\":{\"body\":{\"mobile\":\"" + phone + "\"}}}");
		String auth = send("ClientAuth", "{\"Request\":{\"body\":{\"mobile\":\"" + phone + "\",\"authcode\":\""
				+ server.codeSentTo(phone) + "\"}}}");
		Matcher voip = Pattern.compile("\"voipaccount\":\"(\\w+)\"").matcher(auth);
		Matcher sub = Pattern.compile("\"subaccount\":\"(\\w+)\"").matcher(auth);
		assertTrue(voip.find() && sub.find());
		return Arrays.asList(voip.group(1), sub.group(1));
	}

	private static String send(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + RentarixServer.DEFAULT_PORT + "/" + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void clickPreference(CCPPreference screen, String key) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object p = list.getAdapter().getItem(i);
			if (p instanceof com.brinofen.rentarix.ui.base.preference.Preference && key.equals(((com.brinofen.rentarix.ui.base.preference.Preference) p).getKey())) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
				return;
			}
		}
		throw new AssertionError("no " + key);
	}
}
