/*
 * Turns contact, message, group, account and backup requests into Resource objects and queues them
 * on the shared thread pool; each call returns once its request is queued, and results come later
 * through the callback. Three private builders cover most methods. Local resources carry only a
 * request key and string properties. JSON resources get a body with a head of user agent, network
 * name and time. REST resources get a URL signed with the current time, a matching date header and
 * an asker placed first. Backup calls set their type, URL and parameters by hand.
 */
package com.brinofen.rentarix.core;

import android.text.TextUtils;
import android.util.Base64;

import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.core.parser.ParserManager;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.model.AccountInfo;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.backup.UploadPacket;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.model.list.SimpleContactHighLight;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ProtocolUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 联系人、IM、群组、企业、帐号等请求: 每个请求建一个 Resource 交给线程池,
 * 由 ResourceHandler 处理 (本地 / 主服务器 JSON / REST 群组 / 通讯录备份), 结果回到 UICallback
 */
public class ContactService extends ContactsHandler {

	private static final String TAG = LogUtil.getLogUtilsTag(ContactService.class);

	/**
	 * Created on the first getInstance call and kept after that; with a private constructor this
	 * is the only way to get an instance.
	 */
	private static ContactService mInstance;

	public static ContactService getInstance() {
		if (mInstance == null) {
			mInstance = new ContactService();
		}
		return mInstance;
	}

	private ContactService() {
	}

	// ---------------------------------------------------------------
	// 本地任务 (ResourceHandler 直接读写数据库)
	// ---------------------------------------------------------------

	/** 所有会话的未读数 */
	public void doQureyAllSessionUnreadCount(UICallback callback) {
		addTask(buildLocalResource(callback, "101033"));
	}

	/** 通话记录 */
	public void reloadCallLog(UICallback callback) {
		addTask(buildLocalResource(callback, "101018"));
	}

	/** 一个联系人的通话详情 (ids: 逗号分隔的记录 id) */
	public void queryCallDetailsListById(UICallback callback, String ids) {
		// ids is passed as given; nothing here splits or checks it.
		Resource res = buildLocalResource(callback, "606060");
		res.setRequestProperties("ids", ids);
		addTask(res);
	}

	/** 按关键字搜索联系人 (带高亮) */
	public void queryContacts(UICallback callback, String keyword, List<SimpleContact> contacts,
			ArrayList<SimpleContactHighLight> highLights) {
		Resource res = buildLocalResource(callback, "101025");
		res.setRequestProperties("keyword", keyword);
		// Lists go through setParams as objects, while the keyword, a string, goes through
		// setRequestProperties.
		res.setParams("contacts", contacts);
		res.setParams("schlList", highLights);
		addTask(res);
	}

	/** 拨号盘按数字搜索联系人 */
	public void queryContactsByDial(UICallback callback, String keyword, ArrayList<SimpleContact> contacts) {
		Resource res = buildLocalResource(callback, "101027");
		res.setRequestProperties("keyword", keyword);
		res.setParams("contacts", contacts);
		addTask(res);
	}

	/** 会话列表 */
	public void loadIMessageSessions(UICallback callback) {
		addTask(buildLocalResource(callback, "101023"));
	}

	/** 会话置为已读 */
	public void doSetIMessageTextThreadRead(UICallback callback, long threadId, String contactId) {
		Resource res = buildLocalResource(callback, "101032");
		// Properties are strings, so the long thread id is converted first.
		res.setRequestProperties("thread_id", String.valueOf(threadId));
		res.setRequestProperties("recipients", contactId);
		addTask(res);
	}

	/** 删除与联系人(群组)的全部消息 */
	public void deleteIMessageByContactId(UICallback callback, String contactId) {
		Resource res = buildLocalResource(callback, "201018");
		// The contact id is stored under the key group_id, which is where this request's handler
		// is given it.
		res.setRequestProperties("group_id", contactId);
		addTask(res);
	}

	/** 删除系统通知会话 */
	public void deleteSYSIMessageByContactId(UICallback callback, String contactId) {
		Resource res = buildLocalResource(callback, "201039");
		res.setRequestProperties("group_id", contactId);
		addTask(res);
	}

	/** 已开通VoIP的联系人 */
	public void loadCapabilityContacts(UICallback callback) {
		addTask(buildLocalResource(callback, "101024"));
	}

	/** 本地群组 (joined 1: 已加入的) */
	public void doLoadGroups(UICallback callback, int joined) {
		Resource res = buildLocalResource(callback, "201012");
		// The int flag is sent as its decimal text, e.g. 1 becomes "1".
		res.setRequestProperties("joined", String.valueOf(joined));
		addTask(res);
	}

	/** 企业部门 */
	public void loadEnterpriseGroups(UICallback callback, int hierarchy) {
		Resource res = buildLocalResource(callback, "201021");
		res.setRequestProperties("hierarchy", String.valueOf(hierarchy));
		addTask(res);
	}

	/** 企业全部联系人 */
	public void loadEnterpriseContactsPage(UICallback callback, int pageNum) {
		Resource res = buildLocalResource(callback, "201022");
		res.setRequestProperties("pageNum", String.valueOf(pageNum));
		addTask(res);
	}

	/** 企业一个部门的联系人 */
	public void loadEnterpriseContactsByDeptid(UICallback callback, int pageNum, int deptId) {
		Resource res = buildLocalResource(callback, "201025");
		res.setRequestProperties("pageNum", String.valueOf(pageNum));
		res.setRequestProperties("deptId", String.valueOf(deptId));
		addTask(res);
	}

	/** 退出登录 */
	public void doLogoutRequest(UICallback callback) {
		addTask(buildLocalResource(callback, "201026"));
	}

	/** 校验通讯录备份密码 */
	public void doValidateContactSync(UICallback callback, String password) {
		Resource res = buildLocalResource(callback, "201033");
		res.setRequestProperties("validate_contactsync", password);
		addTask(res);
	}

	// ---------------------------------------------------------------
	// 通讯录备份
	// ---------------------------------------------------------------

	/** 备份前打包全部联系人 */
	public void doUploadContactsWithAllForPrepare(UICallback callback) {
		// The prepare step sets no URL or parser; only its resource type and key tell the handler
		// what to do.
		Resource res = new Resource(callback);
		res.setRequestKey("201031");
		res.setResourceType(ResourceDelegate.RESOURCE_UPLOAD_CONTACTS_PREPARE);
		addTask(res);
	}

	/** 上传打包好的联系人 */
	public void doUploadContactsWithAll(UICallback callback, LinkedList<UploadPacket> packets) {
		Resource res = new Resource(callback);
		res.setRequestKey("201030");
		res.setResourceType(ResourceDelegate.RESOURCE_UPLOAD_CONTACTS_ALL);
		// Upload needs a URL from the inherited getUrlWithRequestKey, the packets under
		// "Upload-Body", and a parser chosen by type. The type must be set before the parser
		// lookup.
		res.setUrl(getUrlWithRequestKey("201030"));
		res.setParams("Upload-Body", packets);
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		addTask(res);
	}

	/** 下载备份的联系人 */
	public void doDownloadContactsWithAll(UICallback callback) {
		Resource res = new Resource(callback);
		res.setRequestKey("201032");
		res.setResourceType(ResourceDelegate.RESOURCE_DOWNLOAD_CONTACTS_ALL);
		// Download sets a URL but no parser here.
		res.setUrl(getUrlWithRequestKey("201032"));
		addTask(res);
	}

	// ---------------------------------------------------------------
	// 主服务器 (JSON)
	// ---------------------------------------------------------------

	/** 获取短信验证码 */
	public void doRegister(UICallback callback, String mobile, int type) {
		Resource res = buildJSONResource(callback, "101010", Global.getRequestUrl("/GetAuthSMS"),
				new String[] { "mobile", "type" }, new Object[] { mobile, String.valueOf(type) });
		addTask(res);
	}

	/**
	 * 登录/注册 (验证码或密码), 返回 ClientAuthInfo
	 */
	public void doClientAuth(UICallback callback, String mobile, String authCode, String password) {
		// Null codes or passwords are sent as "", so the body always holds all four keys, with the
		// client version last.
		Resource res = buildJSONResource(callback, "101011", Global.getRequestUrl("/ClientAuth"),
				new String[] { "mobile", "authcode", "password", "clientversion" },
				new Object[] { mobile, authCode == null ? "" : authCode, password == null ? "" : password,
						Global.getVersion() });
		// This overrides the RESOURCE_NETWORK type set by buildJSONResource, so the parser must be
		// looked up again afterwards; otherwise the network parser would stay.
		res.setResourceType(ResourceDelegate.RESOURCE_AUTH_REGISTER);
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		addTask(res);
	}

	/** 修改个人信息 (昵称、签名、头像) */
	public void doSaveAccountInfo(UICallback callback, AccountInfo info) {
		String photo = "";
		if (info.getIcon() != null) {
			// NO_WRAP gives one line of Base64 with no line breaks; with no icon, photo stays "".
			photo = Base64.encodeToString(info.getIcon(), Base64.NO_WRAP);
		}
		// getUserid returns null when no client info exists, and that null goes into the URL call.
		Resource res = buildJSONResource(callback, "101015", Global.getRequestUrl("/SetUserInfo", getUserid()),
				new String[] { "displayname", "signature", "phototag", "photo" },
				new Object[] { emptyIfNull(info.getDisplayName()), emptyIfNull(info.getSignature()),
						emptyIfNull(info.getPhototag()), photo });
		addTask(res);
	}

	/**
	 * 修改(设置)密码
	 * @param type 1 设置新密码
	 * @return 已加入队列的请求
	 */
	public Resource doUpdatePwd(UICallback callback, String mobile, String oldPassword, String newPassword,
			int type) {
		// The URL is built from the mobile number, not the user id. The queued resource is
		// returned so the caller can keep a handle on it.
		Resource res = buildJSONResource(callback, "201036", Global.getRequestUrl("/UpdatePwd", mobile),
				new String[] { "mobile", "oldpwd", "newpwd", "type" },
				new Object[] { mobile, emptyIfNull(oldPassword), emptyIfNull(newPassword), String.valueOf(type) });
		addTask(res);
		return res;
	}

	/** 意见反馈 */
	public void doFeedback(UICallback callback, String content) {
		Resource res = buildJSONResource(callback, "201035", Global.getRequestUrl("/FeedBack", getUserid()),
				new String[] { "content" }, new Object[] { content });
		addTask(res);
	}

	/** 加入企业的审核状态, 返回 EnterpriseAuditStatus */
	public void doGetComStatus(UICallback callback) {
		// Null is passed for both body arrays; only the head and the URL carry data.
		Resource res = buildJSONResource(callback, "201029", Global.getRequestUrl("/GetComStatus", getUserid()),
				null, null);
		addTask(res);
	}

	/** 同意(1)或拒绝企业邀请 */
	public void doConfirmInvite(UICallback callback, String companyId, int confirm) {
		Resource res = buildJSONResource(callback, "101017", Global.getRequestUrl("/ConfirmInvit", getUserid()),
				new String[] { "companyid", "confirm" }, new Object[] { companyId, String.valueOf(confirm) });
		addTask(res);
	}

	/** 检查客户端新版本, 返回 ClientAuthInfo (version, verdesc, tag, url, size) */
	public void doCheckClientVersion(UICallback callback) {
		Resource res = buildJSONResource(callback, "101012", Global.getRequestUrl("/GetVersion", getUserid()),
				new String[] { "version" }, new Object[] { Global.getVersion() });
		addTask(res);
	}

	/**
	 * 查询手机号是否开通了VoIP: 保存联系人状态, 重新载入联系人缓存 (载完通知各页面), 通知 listener, 再回调 response
	 */
	public void getVerifyIcalls(final HttpResponse response, final CoreServiceListener listener, String[] mobiles) {
		// With no numbers or no client info, only response hears about it, with "no mobiles";
		// nothing is queued and listener is not called.
		if (mobiles == null || mobiles.length == 0 || Global.clientInfo() == null) {
			if (response != null) {
				response.onError("no mobiles");
			}
			return;
		}
		// Adapts the UICallback results to the HttpResponse and listener; the three progress hooks
		// do nothing.
		UICallback callback = new UICallback() {

			@Override
			public void showConnectionProgress(int showType, String requestKey) {
			}

			@Override
			public void notifyProgress(String requestKey, int progress) {
			}

			@Override
			public void closeConnectionProgress() {
			}

			@Override
			public void onProcess(Document doc) {
				ArrayList<ContactState.Entry> entries = null;
				// Only a ContactState result is stored and triggers reloadContacts, even with an
				// empty entry list. For any other document, entries stays null, so the listener is
				// skipped but response still gets success.
				if (doc instanceof ContactState) {
					entries = ((ContactState) doc).getEntryList();
					if (entries != null && !entries.isEmpty()) {
						UserSipInfoStorage.getInstance().addContactState(entries);
					}
					reloadContacts();
				}
				if (listener != null && entries != null) {
					listener.onContactsStateChanged(entries);
				}
				if (response != null) {
					// An exception thrown by response.onSuccess is logged and swallowed here, so
					// it does not leave onProcess.
					try {
						SCRequest request = new SCRequest();
						request.setError(SCRequest.RESULT.SUCCESS);
						response.onSuccess(request);
					} catch (Exception e) {
						LogUtil.e(TAG, "getVerifyIcalls " + e.toString());
					}
				}
			}

			@Override
			public void onError(String key, Exception exception) {
				// A null exception gives "", while a null message becomes "null" through
				// String.valueOf. The listener always gets code 0.
				String msg = exception == null ? "" : String.valueOf(exception.getMessage());
				if (listener != null) {
					listener.onRequestError(0, msg);
				}
				if (response != null) {
					response.onError(msg);
				}
			}
		};
		// Numbers are joined with commas, e.g. {"a","b"} becomes "a,b".
		Resource res = buildJSONResource(callback, "101016",
				Global.getRequestUrl("/GetVOIPUserInfo", getUserid()), new String[] { "mobilenum" },
				new Object[] { TextUtils.join(",", mobiles) });
		addTask(res);
	}

	// ---------------------------------------------------------------
	// 群组 (REST)
	// ---------------------------------------------------------------

	/** 公共群组 */
	public void doQueryPublicGroups(UICallback callback, String lastUpdateTime) {
		// Like most REST calls, this one leaves the asker to buildRestResource, which puts the
		// caller's own VoIP account first.
		addTask(buildRestResource(callback, "201010", "/Group/GetPublicGroups",
				new String[] { "lastUpdateTime" }, new String[] { lastUpdateTime }));
	}

	/** 我加入的群组 */
	public void doQueryPrivateGroups(UICallback callback) {
		// asker is given here, so buildRestResource does not add a second one.
		addTask(buildRestResource(callback, "201015", "/Member/QueryGroup",
				new String[] { "asker" }, new String[] { getVoipAccount() }));
	}

	/** 群组详情, 返回 IMGroup */
	public void doQueryGroupWithGroupId(UICallback callback, String groupId) {
		addTask(buildRestResource(callback, "201013", "/Group/QueryGroupDetail",
				new String[] { "groupId" }, new String[] { groupId }));
	}

	/** 群组成员 */
	public void doQueryGroupMembersWithGroupId(UICallback callback, String groupId) {
		addTask(buildRestResource(callback, "201014", "/Member/QueryMember",
				new String[] { "groupId" }, new String[] { groupId }));
	}

	/** 建群 */
	public void doCreateGroup(UICallback callback, String name, int type, String declared, int permission) {
		addTask(buildRestResource(callback, "2010211", "/Group/CreateGroup",
				new String[] { "name", "type", "declared", "permission" },
				new String[] { name, String.valueOf(type), emptyIfNull(declared), String.valueOf(permission) }));
	}

	/** 修改群组信息 */
	public void doModifyGroup(UICallback callback, IMGroup group) {
		// A null name or notice becomes "", and the int permission is sent as text.
		addTask(buildRestResource(callback, "201019", "/Group/ModifyGroup",
				new String[] { "groupId", "name", "declared", "permission" },
				new String[] { group.getGroupId(), emptyIfNull(group.getName()), emptyIfNull(group.getDeclared()),
						String.valueOf(group.getPermission()) }));
	}

	/** 修改群公告 */
	public void doModifyGroup(UICallback callback, String groupId, String declared) {
		// This overload sends only the group id and notice (plus the added asker), under the same
		// key and path as the full modify.
		addTask(buildRestResource(callback, "201019", "/Group/ModifyGroup",
				new String[] { "groupId", "declared" }, new String[] { groupId, emptyIfNull(declared) }));
	}

	/**
	 * 退出群组 (quit) 或解散群组 (群主)
	 */
	public void doQuitOrDelFromGroup(UICallback callback, String groupId, boolean quit) {
		// quit true uses LogoutGroup with key 201016; false uses DeleteGroup with key 201017.
		if (quit) {
			addTask(buildRestResource(callback, "201016", "/Group/LogoutGroup",
					new String[] { "groupId" }, new String[] { groupId }));
		} else {
			addTask(buildRestResource(callback, "201017", "/Group/DeleteGroup",
					new String[] { "groupId" }, new String[] { groupId }));
		}
	}

	/** 申请加入群组 */
	public void doSayHiWithGroupPermission(UICallback callback, String groupId, String greeting) {
		addTask(buildRestResource(callback, "201023", "/Group/JoinGroup",
				new String[] { "groupId", "declared" }, new String[] { groupId, emptyIfNull(greeting) }));
	}

	/** 群主处理入群申请 (confirm 0 同意) */
	public void doVerifyJoinGroup(UICallback callback, String groupId, String member, int confirm) {
		// member is passed as asker, so the builder adds no account of its own and the applicant's
		// account is what gets sent.
		addTask(buildRestResource(callback, "201024", "/Member/AskJoin",
				new String[] { "groupId", "asker", "confirm" },
				new String[] { groupId, member, String.valueOf(confirm) }));
	}

	/** 回复入群邀请 (confirm 0 同意) */
	public void doAnswerInviteGroup(UICallback callback, String groupId, int confirm) {
		addTask(buildRestResource(callback, "201025", "/Member/InviteGroup",
				new String[] { "groupId", "confirm" }, new String[] { groupId, String.valueOf(confirm) }));
	}

	/** 邀请成员入群 (confirm 1: 无需对方同意) */
	public void doInviteMembersJoinGroup(UICallback callback, String groupId, String[] members, int confirm) {
		addTask(buildRestResource(callback, "201020", "/Group/InviteJoinGroup",
				new String[] { "groupId", "members", "confirm" },
				new String[] { groupId, TextUtils.join(",", members), String.valueOf(confirm) }));
	}

	/** 群主移除成员 */
	public void doDeleteGroupMember(UICallback callback, String groupId, String... members) {
		// Varargs members are joined with commas; calling with no members sends "".
		addTask(buildRestResource(callback, "201038", "/Group/DeleteGroupMember",
				new String[] { "groupId", "members" }, new String[] { groupId, TextUtils.join(",", members) }));
	}

	// ---------------------------------------------------------------

	private Resource buildLocalResource(UICallback callback, String requestKey) {
		Resource res = new Resource(callback);
		res.setRequestKey(requestKey);
		// A local resource gets only a key and type; it has no URL, body or parser.
		res.setResourceType(ResourceDelegate.RESOURCE_LOCAL);
		return res;
	}

	/**
	 * 主服务器请求: {"Request":{"head":{useragent,network,reqtime},"body":{...}}}
	 */
	private Resource buildJSONResource(UICallback callback, String requestKey, String url, String[] bodyKey,
			Object[] bodyValue) {
		Resource res = new Resource(callback);
		res.setRequestKey(requestKey);
		res.setResourceType(ResourceDelegate.RESOURCE_NETWORK);
		res.setUrl(url);
		// The head always has these three fields. Appending "" turns the network name into a
		// String whatever its type.
		res.setRequestBody(ProtocolUtil.buildJSONPacketBody(new String[] { "useragent", "network", "reqtime" },
				new Object[] { Global.getUser_Agent(), ProtocolUtil.getNetworkName() + "", DateUtil.getDefaultFormat() },
				bodyKey, bodyValue));
		// The parser is looked up after the type is set, since the lookup uses the type.
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return res;
	}

	/**
	 * 群组 REST 请求: 带时间戳签名的 url, XML 请求包, 请求头 date
	 */
	private Resource buildRestResource(UICallback callback, String requestKey, String uri, String[] bodyKey,
			String[] bodyValue) {
		Resource res = new Resource(callback);
		// One timestamp feeds both the URL signature and the date header, so the two always match.
		long currentTimeMillis = System.currentTimeMillis();
		res.setRequestKey(requestKey);
		res.setResourceType(ResourceDelegate.RESOURCE_REST);
		res.setUrl(Global.getRestRequestUrl(uri, VoiceUtil.formatTimestamp(currentTimeMillis)));
		res.setRequestProperties("date", String.valueOf(currentTimeMillis));
		res.setRestRequest(true);
		String[] keys = bodyKey;
		String[] values = bodyValue;
		// bodyKey must be non-null and match bodyValue in length, or keys and values shift out of
		// line. For example, {"groupId"}/{"g1"} becomes {"asker","groupId"}/{own account,"g1"}.
		if (!java.util.Arrays.asList(bodyKey).contains("asker")) {
			// 请求人: 自己的VoIP帐号
			keys = new String[bodyKey.length + 1];
			values = new String[bodyValue.length + 1];
			keys[0] = "asker";
			values[0] = getVoipAccount();
			System.arraycopy(bodyKey, 0, keys, 1, bodyKey.length);
			System.arraycopy(bodyValue, 0, values, 1, bodyValue.length);
		}
		// The body is built from the possibly widened arrays, with asker first when it was added.
		res.setRequestBody(ProtocolUtil.buildRestPacketBody(keys, values));
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return res;
	}

	private void addTask(Resource res) {
		ThreadPoolManager.getInstance().addTask(res);
	}

	private static String getUserid() {
		ClientAuthInfo info = Global.clientInfo();
		// Null when no client info exists, for example before login.
		return info == null ? null : info.getUserid();
	}

	private static String getVoipAccount() {
		ClientAuthInfo info = Global.clientInfo();
		// Gives "" rather than null when there is no client info or no VoIP account, so REST
		// bodies never get a null value.
		return info == null ? "" : emptyIfNull(info.getVoipAccount());
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}
}
