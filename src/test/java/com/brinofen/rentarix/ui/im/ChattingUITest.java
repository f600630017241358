package com.brinofen.rentarix.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.ServerCalls;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.SysMessageAssitantListActivity;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.IMessageDetailFactory;
import com.brinofen.rentarix.model.im.ImgInfo;
import com.brinofen.rentarix.model.im.UserSetting;
import com.brinofen.rentarix.sqlite.ImgInfoStorage;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSettingInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.im.utils.IMAttachMentManager;
import com.brinofen.rentarix.ui.im.utils.RetransUIComm;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class ChattingUITest {

	private static final String OTHER = "80009999";
	private static final String THIRD = "80009998";

	private RentarixServer server;
	private Device other;
	private final List<InstanceMsg> received = new CopyOnWriteArrayList<InstanceMsg>();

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
	public void aTextFromAnotherAccountShowsInTheConversationsTabAndOpensInTheChat() throws Exception {
		LauncherUI tabs = signInWithOther();
		other.sendInstanceMessage(me(), "hello from Bob", null, "{\"contact_user\":\"Bob\"}");

		ListView list = AppHost.conversations(tabs);
		AppHost.waitFor("the conversation row", () -> AppHost.rowOf(list, OTHER) >= 0);
		int pos = AppHost.rowOf(list, OTHER);
		View row = list.getAdapter().getView(pos, null, list);
		List<String> texts = AppHost.texts(row);
		assertTrue(texts.toString(), texts.contains("Bob") && texts.contains("hello from Bob"));
		assertEquals("1", ((TextView) row.findViewById(R.id.tipcnt_tv)).getText().toString());

		list.performItemClick(row, pos, 0);
		ChattingUI chat = AppHost.next(tabs);
		AppHost.idle();
		ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
		assertTrue(AppHost.texts(history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history))
				.contains("hello from Bob"));
		AppHost.waitFor("the count cleared", () -> unread(OTHER) == 0);
	}

	@Test
	public void aReplyTypedInTheChatReachesTheOtherAccount() throws Exception {
		LauncherUI tabs = signInWithOther();
		ChattingUI chat = openChat(tabs, OTHER, "Bob");
		((EditText) chat.findViewById(R.id.chatting_content_et)).setText("hi Bob");
		chat.findViewById(R.id.chatting_send_btn).performClick();
		AppHost.waitFor("the reply at Bob", () -> !received.isEmpty());
		IMTextMsg got = (IMTextMsg) received.get(0);
		assertEquals("hi Bob", got.getMessage());
		assertEquals(me(), got.getSender());
		AppHost.waitFor("the sent mark", () -> last(chat).getSendStatus() == 1);
		assertEquals("hi Bob", last(chat).getMessageBody());
		assertEquals("", ((EditText) chat.findViewById(R.id.chatting_content_et)).getText().toString());
	}

	@Test
	public void aFileSentFromTheChatReachesTheOtherAccountAndItsImageIsDownloaded() throws Exception {
		LauncherUI tabs = signInWithOther();
		ChattingUI chat = openChat(tabs, OTHER, "Bob");
		File notes = write("notes.txt", "the notes".getBytes("UTF-8"));
		GridView panel = (GridView) chat.findViewById(R.id.chatting_app_panel);
		int item = -1;
		for (int i = 0; i < panel.getAdapter().getCount(); i++) {
			if (chat.getString(R.string.app_panel_file).equals(panel.getAdapter().getItem(i))) {
				item = i;
			}
		}
		panel.performItemClick(null, item, 0);
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(FileBrowserActivity.class.getName(), pick.intent.getComponent().getClassName());
		Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("file_uri", notes.getAbsolutePath()).putExtra("file_name", "notes.txt"));
		AppHost.waitFor("the file at Bob", () -> !received.isEmpty());
		IMAttachedMsg file = (IMAttachedMsg) received.get(0);
		assertTrue(file.getUserData(), file.getUserData().contains("notes.txt"));
		AppHost.waitFor("the file row", () -> last(chat).getMessageType() == 2 && last(chat).getSendStatus() == 1);

		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		File photo = write("photo.jpg", jpg.toByteArray());
		other.sendInstanceMessage(me(), null, photo.getAbsolutePath(),
				"{\"contact_user\":\"Bob\",\"com.brinofen.rentarix.file_name\":\"photo.jpg\"}");
		AppHost.waitFor("the image row", () -> last(chat).getMessageType() == 4 && last(chat).getSendStatus() == 1);
		ImgInfo img = ImgInfoStorage.getInstance().getImgInfo(last(chat).getMessageId());
		assertTrue(new File(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, img.getThumbImgPath()))
				.isFile());
	}

	@Test
	public void aFileFromAnotherAccountIsDownloadedFromItsPreview() throws Exception {
		LauncherUI tabs = signInWithOther();
		File report = write("report.txt", "lab results".getBytes("UTF-8"));
		other.sendInstanceMessage(me(), null, report.getAbsolutePath(),
				"{\"contact_user\":\"Bob\",\"com.brinofen.rentarix.file_name\":\"report.txt\"}");
		AppHost.waitFor("Bob's file", () -> unread(OTHER) == 1);
		ChattingUI chat = openChat(tabs, OTHER, "Bob");
		IMessageDetail file = last(chat);
		assertEquals(2, file.getMessageType());
		ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
		history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history)
				.findViewById(R.id.chatting_click_area).performClick();
		FilePreviewActivity preview = AppHost.next(chat);
		preview.findViewById(R.id.iv_bottom).performClick();
		AppHost.waitFor("the download", () -> IMAttachMentManager.getInstance()
				.obtainAttachState(file.getMessageId()) == IMAttachMentManager.DOWNLOADED);
		assertEquals("lab results", new String(Files.readAllBytes(new File(file.getFileLocalPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aFailedMessageIsResentFromItsStateIcon() throws Exception {
		LauncherUI tabs = signInWithOther();
		IMessageDetail failed = IMessageDetailFactory.newOutBoxTextIMessage("failed-1", null, OTHER, "Bob",
				"did you get this?", null);
		failed.setSendStatus(0);
		SQLiteManager.getInstance().insertIMessage(failed, 4);
		ChattingUI chat = openChat(tabs, OTHER, "Bob");
		ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
		View row = history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history);
		View state = row.findViewById(R.id.chatting_state_iv);
		assertEquals(View.VISIBLE, state.getVisibility());
		state.performClick();
		((CCPAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the text at Bob", () -> !received.isEmpty());
		assertEquals("did you get this?", ((IMTextMsg) received.get(0)).getMessage());
		AppHost.waitFor("the sent mark", () -> last(chat).getSendStatus() == 1);
		assertEquals(null, SQLiteManager.getInstance().queryIMessageByMsgId("failed-1"));
		assertEquals(1, count(chat, "did you get this?"));
	}

	@Test
	public void aMessageDeletedFromItsMenuLeavesTheChatAndTheStore() throws Exception {
		LauncherUI tabs = signInWithOther();
		other.sendInstanceMessage(me(), "first", null, "{\"contact_user\":\"Bob\"}");
		other.sendInstanceMessage(me(), "second", null, "{\"contact_user\":\"Bob\"}");
		AppHost.waitFor("both texts", () -> unread(OTHER) == 2);
		ChattingUI chat = openChat(tabs, OTHER, "Bob");
		int pos = chat.getAdapterForce(false).getMessages().indexOf(find(chat, "first"));
		String id = find(chat, "first").getMessageId();
		ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
		history.getAdapter().getView(pos, null, history).findViewById(R.id.chatting_content_itv).performLongClick();
		RoboMenuItem delete = new RoboMenuItem(Global.ChattingContextMenuId.MENUID_DELETE);
		delete.setGroupId(pos);
		chat.onContextItemSelected(delete);
		AppHost.waitFor("the row gone", () -> find(chat, "first") == null);
		assertEquals(null, SQLiteManager.getInstance().queryIMessageByMsgId(id));
		assertTrue(find(chat, "second") != null);
	}

	@Test
	public void theSingleChatInfoScreenKeepsStickOnTopAndTheTabPutsThatChatFirst() throws Exception {
		LauncherUI tabs = signInWithOther();
		other.sendInstanceMessage(me(), "from Bob", null, "{\"contact_user\":\"Bob\"}");
		AppHost.waitFor("Bob's text", () -> unread(OTHER) == 1);
		Thread.sleep(1100); // the SDK dates messages to the second
		ServerCalls.device(THIRD, null).sendInstanceMessage(me(), "from Carol", null, "{\"contact_user\":\"Carol\"}");
		AppHost.waitFor("Carol's text", () -> unread(THIRD) == 1);
		ListView list = AppHost.conversations(tabs);
		AppHost.waitFor("both rows", () -> AppHost.rowOf(list, OTHER) >= 0 && AppHost.rowOf(list, THIRD) >= 0);
		assertTrue(AppHost.rowOf(list, THIRD) < AppHost.rowOf(list, OTHER));

		ChattingUI chat = openChat(tabs, OTHER, "Bob");
		Shadows.shadowOf(chat).clickMenuItem(0);
		SingleChatInfoUI info = AppHost.next(chat);
		ListView prefs = (ListView) info.findViewById(android.R.id.list);
		clickPreference(prefs, "room_placed_to_the_top");
		clickPreference(prefs, "room_notify_new_msg");
		UserSetting kept = UserSettingInfoStorage.getInstance().getUserSetting(OTHER);
		assertTrue(kept.stickyTop);
		assertTrue(!kept.newMsgNotification);

		LauncherUI again = (LauncherUI) AppHost.launch();
		ListView list2 = AppHost.conversations(again);
		AppHost.waitFor("both rows again", () -> AppHost.rowOf(list2, OTHER) >= 0 && AppHost.rowOf(list2, THIRD) >= 0);
		assertTrue(AppHost.rowOf(list2, OTHER) < AppHost.rowOf(list2, THIRD));
	}

	@Test
	public void aTextForwardedToARecentConversationReachesThatAccount() throws Exception {
		LauncherUI tabs = signInWithOther();
		List<InstanceMsg> atCarol = new CopyOnWriteArrayList<InstanceMsg>();
		Device third = ServerCalls.device(THIRD, atCarol);
		third.sendInstanceMessage(me(), "hi, Carol here", null, "{\"contact_user\":\"Carol\"}");
		other.sendInstanceMessage(me(), "pass this on", null,
				"{\"sip_account\":\"" + OTHER + "\",\"contact_user\":\"Bob\",\"user_mobile\":\"+8613900000999\"}");
		AppHost.waitFor("both texts", () -> unread(OTHER) == 1 && unread(THIRD) == 1);
		ChattingUI chat = openChat(tabs, OTHER, "Bob");
		RoboMenuItem forward = new RoboMenuItem(Global.ChattingContextMenuId.MENUID_RETRANS);
		forward.setGroupId(chat.getAdapterForce(false).getMessages().indexOf(find(chat, "pass this on")));
		chat.onContextItemSelected(forward);
		RetransUIComm choose = AppHost.next(chat);
		ListView targets = (ListView) choose.findViewById(R.id.lv_datas);
		AppHost.waitFor("the recent conversations", () -> targets.getAdapter() != null && targets.getAdapter().getCount() > 0);
		int carol = -1;
		for (int i = 0; i < targets.getAdapter().getCount(); i++) {
			if (AppHost.texts(targets.getAdapter().getView(i, null, targets)).contains("Carol")) {
				carol = i;
			}
		}
		targets.performItemClick(null, carol, 0);
		((CCPAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the text at Carol", () -> !atCarol.isEmpty());
		assertEquals("pass this on", ((IMTextMsg) atCarol.get(0)).getMessage());
		// the forwarded text names the forwarder, whose number stands in place of the sender's
		assertEquals(Global.getPhoneNum(), UserData.getInstance().getResultByKey(((IMTextMsg) atCarol.get(0)).getUserData(), "user_mobile"));
		assertTrue(received.isEmpty());
	}

	@Test
	public void assistantAndVipNoticesGetTheirOwnConversationsOnTopAndOpenTheirLists() throws Exception {
		LauncherUI tabs = signInWithOther();
		Device admin = ServerCalls.device("9900000000", null);
		admin.sendInstanceMessage(me(), "Anna invites you to her team", null,
				"{\"helperVoip\":\"80001234\",\"helperName\":\"Anna\",\"doctorVoip\":\"" + me()
						+ "\",\"inviteType\":\"invite\",\"preHandleId\":\"p1\",\"processStatus\":\"0\"}");
		admin.sendInstanceMessage(me(), "Sam asks for VIP care", null,
				"{\"sickVoip\":\"80001235\",\"sickName\":\"Sam\",\"doctorVoip\":\"" + me()
						+ "\",\"relationShip\":\"apply\",\"preHandleOrderId\":\"v1\",\"processStatus\":\"0\"}");
		Thread.sleep(1100); // the SDK dates messages to the second
		other.sendInstanceMessage(me(), "newest", null, "{\"contact_user\":\"Bob\"}");
		ListView list = AppHost.conversations(tabs);
		AppHost.waitFor("the three rows", () -> AppHost.rowOf(list, "system_help_notice") >= 0
				&& AppHost.rowOf(list, "system_vip_notice") >= 0 && AppHost.rowOf(list, OTHER) >= 0);
		int help = AppHost.rowOf(list, "system_help_notice");
		assertTrue(AppHost.rowOf(list, "system_vip_notice") < help && help < AppHost.rowOf(list, OTHER));
		assertEquals(-1, AppHost.rowOf(list, "9900000000"));
		View row = list.getAdapter().getView(help, null, list);
		List<String> texts = AppHost.texts(row);
		assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.assistant_notice))
				&& texts.contains("Anna invites you to her team"));
		assertEquals("1", ((TextView) row.findViewById(R.id.tipcnt_tv)).getText().toString());
		assertTrue(AppHost.texts(list.getAdapter().getView(AppHost.rowOf(list, "system_vip_notice"), null, list))
				.contains(tabs.getString(R.string.vip_notice)));
		list.performItemClick(row, help, 0);
		assertEquals(SysMessageAssitantListActivity.class.getName(),
				Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readingTheAssistantNoticesLeavesAnotherChatsFailedTextMarkedFailed() throws Exception {
		LauncherUI tabs = signInWithOther();
		IMessageDetail failed = IMessageDetailFactory.newOutBoxTextIMessage("failed-2", null, OTHER, "Bob",
				"did you get this?", null);
		failed.setSendStatus(0);
		SQLiteManager.getInstance().insertIMessage(failed, 4);
		ServerCalls.device("9900000000", null).sendInstanceMessage(me(), "Anna invites you to her team", null,
				"{\"helperVoip\":\"80001234\",\"helperName\":\"Anna\",\"doctorVoip\":\"" + me()
						+ "\",\"inviteType\":\"invite\",\"preHandleId\":\"p2\",\"processStatus\":\"0\"}");
		ListView list = AppHost.conversations(tabs);
		AppHost.waitFor("the assistant notice row", () -> AppHost.rowOf(list, "system_help_notice") >= 0);
		int help = AppHost.rowOf(list, "system_help_notice");
		list.performItemClick(list.getAdapter().getView(help, null, list), help, 0);
		AppHost.next(tabs);
		AppHost.waitFor("the notice read", () -> unread("system_help_notice") == 0);
		assertEquals(0, thread(OTHER).getSendStatus());
	}

	@Test
	public void unreadCountsAndSnippetsFollowTheThreadAndAnotherSendersTextStaysOutOfTheOpenChat() throws Exception {
		LauncherUI tabs = signInWithOther();
		other.sendInstanceMessage(me(), "one", null, "{\"contact_user\":\"Bob\"}");
		other.sendInstanceMessage(me(), "two", null, "{\"contact_user\":\"Bob\"}");
		AppHost.waitFor("two unread", () -> unread(OTHER) == 2);
		assertEquals("two", thread(OTHER).getSnippet());

		ChattingUI chat = openChat(tabs, OTHER, "Bob");
		AppHost.waitFor("read on opening", () -> unread(OTHER) == 0);
		assertEquals("two", thread(OTHER).getSnippet());
		int rows = chat.getAdapterForce(false).getCount();
		ServerCalls.device(THIRD, null).sendInstanceMessage(me(), "from Carol", null, "{\"contact_user\":\"Carol\"}");
		AppHost.waitFor("Carol's text", () -> unread(THIRD) == 1);
		AppHost.idle();
		assertEquals(rows, chat.getAdapterForce(false).getCount());
		assertEquals(null, find(chat, "from Carol"));

		other.sendInstanceMessage(me(), "three", null, "{\"contact_user\":\"Bob\"}");
		AppHost.waitFor("Bob's new text in the chat", () -> find(chat, "three") != null);
		AppHost.waitFor("read while open", () -> unread(OTHER) == 0);
		assertEquals("three", thread(OTHER).getSnippet());
		assertEquals(1, unread(THIRD));
	}

	@Test
	public void aBlankTextIsNotSentAndAnUnsentTextIsKeptAsADraftForTheNextVisit() throws Exception {
		LauncherUI tabs = signInWithOther();
		other.sendInstanceMessage(me(), "are you there?", null, "{\"contact_user\":\"Bob\"}");
		AppHost.waitFor("Bob's text", () -> unread(OTHER) == 1);
		ActivityController<ChattingUI> controller = Robolectric.buildActivity(ChattingUI.class,
				new Intent(tabs, ChattingUI.class).putExtra("recipients", OTHER).putExtra("contact_user", "Bob")).setup();
		ChattingUI chat = controller.get();
		EditText input = (EditText) chat.findViewById(R.id.chatting_content_et);
		input.setText("   ");
		chat.findViewById(R.id.chatting_send_btn).performClick();
		AppHost.idle();
		assertTrue(received.isEmpty());
		assertEquals("are you there?", last(chat).getMessageBody());

		input.setText("let me check and");
		chat.finish();
		controller.pause().stop().destroy();
		assertEquals(3, thread(OTHER).getBoxType());
		ChattingUI again = openChat(tabs, OTHER, "Bob");
		assertEquals("let me check and",
				((EditText) again.findViewById(R.id.chatting_content_et)).getText().toString());
		assertEquals("are you there?", last(again).getMessageBody());
		assertTrue(received.isEmpty());
	}

	// ---- host ----

	private LauncherUI signInWithOther() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13900000101");
		AppHost.waitFor("the VoIP account", () -> RLVoiceHelper.getInstance().getDevice() != null);
		other = ServerCalls.device(OTHER, received);
		return tabs;
	}

	private static ChattingUI openChat(LauncherUI tabs, String sip, String name) throws Exception {
		CCPAppManager.doStartChatAction(tabs, sip, null, name, 0, "");
		ChattingUI chat = AppHost.next(tabs);
		AppHost.idle();
		return chat;
	}

	private static IMessageDetail last(ChattingUI chat) {
		List<IMessageDetail> m = chat.getAdapterForce(false).getMessages();
		return m.get(m.size() - 1);
	}

	private static IMessageDetail find(ChattingUI chat, String body) {
		for (IMessageDetail d : chat.getAdapterForce(false).getMessages()) {
			if (body.equals(d.getMessageBody()) && d.getMessageType() != 5) {
				return d;
			}
		}
		return null;
	}

	private static int count(ChattingUI chat, String body) {
		int n = 0;
		for (IMessageDetail d : chat.getAdapterForce(false).getMessages()) {
			n += body.equals(d.getMessageBody()) ? 1 : 0;
		}
		return n;
	}

	private static File write(String name, byte[] data) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	private static void clickPreference(ListView prefs, String key) {
		for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
			Object p = prefs.getAdapter().getItem(i);
			if (p instanceof Preference && key.equals(((Preference) p).getKey())) {
				prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, 0);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	private static String me() {
		return Global.clientInfo().getVoipAccount();
	}	private static int unread(String contact) {
		IMConversation c = thread(contact);
		return c == null ? -1 : c.getUnreadCount();
	}

	private static IMConversation thread(String contact) {
		for (IMConversation c : SQLiteManager.getInstance().querySessionForPage(100,
				String.valueOf(System.currentTimeMillis() + 10000))) {
			if (contact.equals(c.getContactId())) {
				return c;
			}
		}
		return null;
	}
}
