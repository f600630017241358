/*
 * The replacement business API, REST group API and enterprise API (see RentarixServer): the JSON envelope
 * {"Response":{"head":{"statuscode","statusmsg"},"body":{...}}} that JSONParserImpl reads, the REST XML that
 * RestParserImpl reads, the address-book XML of ContactParserImpl, the enterprise JSON, and the web pages beside the
 * data file. Own code, on Store's data.
 * The group endpoints hand the SDK's group notices to the devices signed in to the cloud (RentarixServer.connect).
 */
package server;

import com.brinofen.phone.core.voice.model.im.IMDismissGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMInviterMsg;
import com.brinofen.phone.core.voice.model.im.IMJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMProposerMsg;
import com.brinofen.phone.core.voice.model.im.IMQuitGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMRemoveMemeberMsg;
import com.brinofen.phone.core.voice.model.im.IMReplyJoinGroupMsg;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import server.RentarixServer.Reply;
import server.RentarixServer.Request;
import server.Store.Group;
import server.Store.Rec;

class MainApi {

	static final String OK = "000000";
	static final String WRONG_CODE = "111701";
	static final String NO_USER = "111702";
	static final String BAD_REQUEST = "111703";
	static final String NO_GROUP = "112000";
	static final String NOT_ALLOWED = "112001";

	private final Store store;
	/** the SDK devices signed in to the cloud, by VoIP account: where the group notices go */
	final Map<String, Consumer<Object>> devices = new ConcurrentHashMap<>();

	MainApi(Store store) {
		this.store = store;
	}

	Reply handle(Request req) throws Exception {
		String p = req.path;
		synchronized (store) {
			if (p.startsWith("/2013-12-26/SubAccounts/")) {
				String rest = p.substring("/2013-12-26/SubAccounts/".length());
				int i = rest.indexOf('/');
				return i < 0 ? null : group(subAccount(rest.substring(0, i)), rest.substring(i), req);
			}
			if (p.startsWith("/api/")) {
				return enterprise(p.substring("/api/".length()), req);
			}
			if (p.matches("/[a-z]+\\.html")) {
				// the web pages (instructions, agreement, the client's download page): files beside the data file
				File page = new File(store.dir, p.substring(1));
				return page.isFile() ? new Reply(200, "text/html; charset=UTF-8", Files.readAllBytes(page.toPath())) : null;
			}
			String[] parts = p.substring(1).split("/");
			return business("/" + parts[0], parts.length > 1 ? parts[1] : "", req);
		}
	}

	// ---- the business API

	private Reply business(String uri, String userid, Request req) throws Exception {
		Map<String, String> body = new LinkedHashMap<>();
		if (uri.equals("/BackupContacts")) {
			// the backup comes as the whole download document; it is kept and handed back as it is
			if (byUserId(userid) == null) {
				return json(NO_USER, "no such user", null);
			}
			store.backups.put(userid, req.text());
			return json(OK, "", null);
		}
		if (req.body.length > 0) {
			JsonObject o = JsonParser.parseString(req.text()).getAsJsonObject();
			JsonObject r = o.has("Request") ? o.getAsJsonObject("Request") : o;
			if (r.has("body") && r.get("body").isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("body").entrySet()) {
					body.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
				}
			}
		}
		Rec me = userid.isEmpty() ? null : byUserId(userid);
		switch (uri) {
		case "/GetAuthSMS": {
			String mobile = body.getOrDefault("mobile", "");
			if (!mobile.matches("\\d{11}")) {
				return json(BAD_REQUEST, "wrong mobile number", null);
			}
			String code = String.format("%06d", store.random.nextInt(1000000));
			store.codes.put(mobile, code);
			System.out.println("[server] code for " + mobile + ": " + code);
			return json(OK, "", map("sms_notice_num", "", "type", store.users.containsKey(mobile) ? "1" : "0"));
		}
		case "/ClientAuth": {
			// by the code sent to the number, or by the password of an existing user
			String mobile = body.getOrDefault("mobile", "");
			String code = body.getOrDefault("authcode", "");
			String password = body.getOrDefault("password", "");
			Rec u = store.userByPhone(mobile);
			if (!code.isEmpty() && code.equals(store.codes.get(mobile))) {
				store.codes.remove(mobile);
				u = store.newUser(mobile);
				if (!password.isEmpty()) {
					// the password set with the code signs the user in next time
					u.put("password", password);
				}
				return json(OK, "", authInfo(u, req.host));
			}
			if (code.isEmpty() && u != null && !password.isEmpty() && password.equals(u.s("password"))) {
				return json(OK, "", authInfo(u, req.host));
			}
			return json(WRONG_CODE, code.isEmpty() ? "wrong password" : "wrong code", null);
		}
		case "/GetVersion": {
			// the current client of the data file; its download page is served here
			String[] v = store.dict("client").get(0);
			String mine = body.getOrDefault("version", "");
			return json(OK, "", map("version", v[1], "verdesc", v[2], "tag", v[1].equals(mine) || mine.isEmpty() ? "0" : "1",
					"url", "https://" + req.host + "/" + v[3], "size", String.valueOf(new File(store.dir, v[3]).length())));
		}
		case "/UnReg":
			return me == null ? json(NO_USER, "no such user", null) : json(OK, "", null);
		case "/SetUserInfo": {
			if (me == null) {
				return json(NO_USER, "no such user", null);
			}
			for (Map.Entry<String, String> e : body.entrySet()) {
				String k = e.getKey().equals("displayname") ? "name" : e.getKey();
				if (k.equals("name") || k.equals("signature")) {
					me.put(k, e.getValue());
				}
			}
			if (!body.getOrDefault("photo", "").isEmpty()) {
				// the photo comes as Base64; it is kept as a file and the user's photo is its address
				String key = store.newId() + "_photo." + body.getOrDefault("phototag", "png");
				store.files.put(key, Base64.getDecoder().decode(body.get("photo")));
				me.put("photo", "https://" + req.host + "/icallpm/files/" + key);
			}
			return json(OK, "", null);
		}
		case "/GetVOIPUserInfo": {
			List<Map<String, Object>> infos = new ArrayList<>();
			for (String m : body.getOrDefault("mobilenum", "").split(",")) {
				Rec u = store.userByPhone(m.trim());
				if (u != null) {
					infos.add(map("mobilenum", u.s("phone"), "voipaccount", u.s("voipId"), "signature", u.s("signature"),
							"photourl", u.s("photo"), "nickname", u.s("name"), "urlmd5", ""));
				}
			}
			return json(OK, "", map("voipinfo", infos));
		}
		case "/FeedBack": {
			String text = body.getOrDefault("content", "");
			if (text.isEmpty()) {
				return json(BAD_REQUEST, "empty feedback", null);
			}
			store.feedback.add(new Rec("userid", userid, "content", text));
			System.out.println("[server] feedback from " + userid + ": " + text);
			return json(OK, "", null);
		}
		case "/UpdatePwd":
			if (me == null) {
				return json(NO_USER, "no such user", null);
			}
			if (!me.s("password").equals(body.getOrDefault("oldpwd", "")) || body.getOrDefault("newpwd", "").isEmpty()) {
				return json(WRONG_CODE, "wrong password", null);
			}
			me.put("password", body.get("newpwd"));
			return json(OK, "", null);
		case "/ConfirmInvit":
			if (me == null || !"1".equals(store.companyStates.get(userid))) {
				return json(me == null ? NO_USER : NOT_ALLOWED, "no invitation", null);
			}
			// the company invited him: his yes makes him a member, his no ends the invitation
			store.companyStates.put(userid, "1".equals(body.get("confirm")) ? "3" : "0");
			// falls through: the answer is his new status
		case "/GetComStatus": {
			if (me == null) {
				return json(NO_USER, "no such user", null);
			}
			String[] c = store.dict("company").get(0);
			String state = store.companyStates.getOrDefault(userid, "0");
			return json(OK, "", map("invitetype", state, "companyid", state.equals("0") ? "" : c[1],
					"companyname", state.equals("0") ? "" : c[2], "accountsid", "", "appid", "rentarix"));
		}
		case "/DownloadCOMAddBook": {
			if (me == null) {
				return json(NO_USER, "no such user", null);
			}
			Map<String, Object> book = map("updatetime", String.valueOf(System.currentTimeMillis()));
			book.putAll(store.book(userid));
			return json(OK, "", book);
		}
		case "/DownloadContacts": {
			if (me == null) {
				return Reply.xml("<response><head><statuscode>" + NO_USER + "</statuscode><statusmsg></statusmsg></head></response>");
			}
			String saved = store.backups.get(userid);
			return saved != null ? new Reply(200, "text/xml; charset=UTF-8", saved)
					: Reply.xml("<response><head><statuscode>" + OK + "</statuscode><statusmsg></statusmsg></head><body></body></response>");
		}
		default:
			return null;
		}
	}

	private Map<String, Object> authInfo(Rec u, String host) {
		String state = store.companyStates.getOrDefault(u.s("phone"), "0");
		String[] c = store.dict("company").get(0);
		return map("appid", "rentarix", "subaccount", u.s("subAccount"), "subtoken", u.s("subToken"),
				"voipaccount", u.s("voipId"), "voippasswd", u.s("voipPwd"), "clientpwd", u.s("clientPwd"),
				"companyInvite", state, "companyid", state.equals("0") ? "" : c[1], "companyname", state.equals("0") ? "" : c[2],
				"restHost", host,
				"clientversion", "", "clientverdesc", "", "clientupdatetag", "0", "downloadaddr", "");
	}

	/** the app's user id is the mobile number it signed in with */
	private Rec byUserId(String userid) {
		return store.userByPhone(userid);
	}

	private Rec subAccount(String sub) {
		for (Rec u : store.users.values()) {
			if (u.s("subAccount").equals(sub)) {
				return u;
			}
		}
		return null;
	}

	// ---- the REST group API

	private Reply group(Rec me, String uri, Request req) throws Exception {
		if (me == null) {
			return rest(NO_USER, "");
		}
		Map<String, String> in = new LinkedHashMap<>();
		if (req.body.length > 0) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(req.body)).getDocumentElement();
			NodeList l = root.getChildNodes();
			for (int i = 0; i < l.getLength(); i++) {
				Node n = l.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					in.put(n.getNodeName(), n.getTextContent());
				}
			}
		}
		String voip = me.s("voipId");
		Group g = store.groups.get(in.getOrDefault("groupId", ""));
		switch (uri) {
		case "/Group/CreateGroup": {
			if (in.getOrDefault("name", "").isEmpty()) {
				return rest(BAD_REQUEST, "");
			}
			g = new Group();
			g.groupId = "g" + store.newId();
			g.name = in.get("name");
			g.type = in.getOrDefault("type", "0");
			g.permission = in.getOrDefault("permission", "0");
			g.declared = in.getOrDefault("declared", "");
			g.owner = voip;
			g.dateCreated = String.valueOf(System.currentTimeMillis());
			g.members.add(voip);
			store.groups.put(g.groupId, g);
			return rest(OK, "<groupId>" + g.groupId + "</groupId>");
		}
		case "/Group/GetPublicGroups": {
			List<Group> l = new ArrayList<>();
			for (Group x : store.groups.values()) {
				if (!"2".equals(x.permission)) {
					l.add(x);
				}
			}
			return rest(OK, groups(l));
		}
		case "/Member/QueryGroup": {
			List<Group> l = new ArrayList<>();
			for (Group x : store.groups.values()) {
				if (x.members.contains(voip)) {
					l.add(x);
				}
			}
			return rest(OK, groups(l));
		}
		default:
			break;
		}
		if (g == null) {
			return rest(NO_GROUP, "");
		}
		switch (uri) {
		case "/Group/QueryGroupDetail":
			return rest(OK, RentarixServer.tags(new Rec("name", g.name, "create_type", "1", "type", g.type, "declared",
					g.declared, "dateCreated", g.dateCreated, "owner", g.owner, "permission", g.permission, "count",
					String.valueOf(g.members.size()))));
		case "/Member/QueryMember": {
			StringBuilder sb = new StringBuilder("<members>");
			for (String m : g.members) {
				Rec u = store.userByVoip(m);
				sb.append("<member><voipAccount>").append(m).append("</voipAccount><display>")
						.append(RentarixServer.esc(u == null ? m : u.s("name"))).append("</display><isBan>0</isBan></member>");
			}
			return rest(OK, sb.append("</members>").toString());
		}
		case "/Group/JoinGroup":
			// permission 0: anyone joins; 1: the owner answers the asking; 2: by invitation only
			if ("2".equals(g.permission)) {
				return rest(NOT_ALLOWED, "");
			}
			if ("1".equals(g.permission)) {
				g.asking.add(voip);
				push(g.owner, new IMProposerMsg(g.groupId, voip, in.getOrDefault("declared", "")));
			} else {
				g.members.add(voip);
				push(g.owner, new IMJoinGroupMsg(g.groupId, voip));
			}
			return rest(OK, "");
		case "/Member/AskJoin": {
			String asker = in.getOrDefault("asker", "");
			if (!g.owner.equals(voip) && !g.members.contains(voip) || !g.asking.remove(asker)) {
				return rest(NOT_ALLOWED, "");
			}
			if ("0".equals(in.getOrDefault("confirm", ""))) {
				g.members.add(asker);
			}
			push(asker, new IMReplyJoinGroupMsg(g.groupId, voip, in.getOrDefault("confirm", "")));
			return rest(OK, "");
		}
		case "/Group/InviteJoinGroup":
			if (!g.members.contains(voip)) {
				return rest(NOT_ALLOWED, "");
			}
			for (String m : in.getOrDefault("members", "").split(",")) {
				if (!m.trim().isEmpty() && store.userByVoip(m.trim()) != null) {
					(("1".equals(in.get("confirm"))) ? g.members : g.invited).add(m.trim());
					if (!"1".equals(in.get("confirm"))) {
						push(m.trim(), new IMInviterMsg(g.groupId, voip, ""));
					}
				}
			}
			return rest(OK, "");
		case "/Member/InviteGroup":
			if (!g.invited.remove(voip)) {
				return rest(NOT_ALLOWED, "");
			}
			if ("0".equals(in.getOrDefault("confirm", ""))) {
				g.members.add(voip);
				push(g.owner, new IMJoinGroupMsg(g.groupId, voip));
			}
			return rest(OK, "");
		case "/Group/DeleteGroupMember":
			if (!g.owner.equals(voip)) {
				return rest(NOT_ALLOWED, "");
			}
			for (String m : in.getOrDefault("members", "").split(",")) {
				if (!m.trim().equals(g.owner) && g.members.remove(m.trim())) {
					push(m.trim(), new IMRemoveMemeberMsg(g.groupId));
				}
			}
			return rest(OK, "");
		case "/Group/LogoutGroup":
			if (g.owner.equals(voip) || !g.members.remove(voip)) {
				return rest(NOT_ALLOWED, "");
			}
			for (String m : g.members) {
				push(m, new IMQuitGroupMsg(g.groupId, voip));
			}
			return rest(OK, "");
		case "/Group/DeleteGroup":
			if (!g.owner.equals(voip)) {
				return rest(NOT_ALLOWED, "");
			}
			store.groups.remove(g.groupId);
			for (String m : g.members) {
				if (!m.equals(voip)) {
					push(m, new IMDismissGroupMsg(g.groupId));
				}
			}
			return rest(OK, "");
		case "/Group/ModifyGroup":
			if (!g.owner.equals(voip)) {
				return rest(NOT_ALLOWED, "");
			}
			g.name = in.getOrDefault("name", g.name);
			g.declared = in.getOrDefault("declared", g.declared);
			g.permission = in.getOrDefault("permission", g.permission);
			return rest(OK, "");
		default:
			return null;
		}
	}

	/** Hands a group notice to the device signed in under the VoIP account, if any. */
	private void push(String voip, Object notice) {
		Consumer<Object> device = devices.get(voip);
		if (device != null) {
			device.accept(notice);
		}
	}

	private String groups(List<Group> l) {
		StringBuilder sb = new StringBuilder("<groups>");
		for (Group g : l) {
			sb.append("<group>").append(RentarixServer.tags(new Rec("groupId", g.groupId, "name", g.name, "type", g.type,
					"permission", g.permission, "count", String.valueOf(g.members.size())))).append("</group>");
		}
		return sb.append("</groups>").toString();
	}

	// ---- the enterprise API

	private Reply enterprise(String api, Request req) {
		Rec me = null;
		if (req.authorization != null && !req.authorization.isEmpty()) {
			String sub = new String(Base64.getDecoder().decode(req.authorization.trim()), StandardCharsets.UTF_8).split(":")[0];
			me = subAccount(sub);
		}
		if (api.startsWith("config/")) {
			// no enterprise has set menus for this app
			return Reply.json(map("code", 200, "data", map("menus", new ArrayList<>())));
		}
		if (api.equals("user/token")) {
			if (me == null && req.params.containsKey("user")) {
				me = store.userByVoip(req.get("user"));
			}
			return me == null ? Reply.json(map("code", 401, "msg", "unknown user"))
					: Reply.json(map("code", 200, "data", map("user", me.s("voipId"), "word", me.s("subToken"))));
		}
		if (api.startsWith("user/info/")) {
			Rec u = store.userByVoip(api.substring("user/info/".length()));
			return u == null ? Reply.json(map("code", 404, "msg", "unknown user"))
					: Reply.json(map("code", 200, "data", map("nickname", u.s("name"), "photo", u.s("photo"), "urlmd5", "")));
		}
		return null;
	}

	// ---- replies

	private static Reply json(String code, String msg, Map<String, Object> body) {
		Map<String, Object> head = map("statuscode", code, "statusmsg", msg);
		Map<String, Object> r = map("head", head);
		r.put("body", body == null ? new LinkedHashMap<>() : body);
		return Reply.json(map("Response", r));
	}

	private static Reply rest(String code, String inner) {
		return Reply.xml("<Response><statusCode>" + code + "</statusCode>" + inner + "</Response>");
	}



	private static Map<String, Object> map(Object... kv) {
		return ConsultApi.map(kv);
	}
}
