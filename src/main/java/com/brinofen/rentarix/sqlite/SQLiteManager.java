package com.brinofen.rentarix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.HelpersNotice;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.bean.VipNotices;
import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.core.contact.ContactsException;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.ImgInfo;
import com.brinofen.rentarix.model.list.CallsListItem;
import com.brinofen.rentarix.model.list.VoipCalls;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 用户注册信息、IM会话与消息、群组、通话记录、系统通知、病人等数据库管理
 */
public class SQLiteManager extends AbstractSQLManager {

	private static final String TAG = LogUtil.getLogUtilsTag(SQLiteManager.class);

	/** 图片消息的本地缩略图前缀(FILE_PATH) */
	private static final String THUMBNAIL = "THUMBNAIL://";

	/** 消息查询: 带上会话的联系人名 */
	private static final String IM_MESSAGE_QUERY = "SELECT im_message.*, im_thread.USER_NAME AS CONTACT_USER FROM im_message LEFT JOIN im_thread ON im_thread.ID = im_message.OWN_THREAD_ID";

	private static SQLiteManager mInstance;

	public static SQLiteManager getInstance() {
		if (mInstance == null) {
			mInstance = new SQLiteManager();
		}
		return mInstance;
	}

	private SQLiteManager() {
		super();
	}

	@Override
	protected void createTable(SQLiteDatabase db) {

	}

	// ---------------------------------------------------------------
	// 用户注册信息 user_reg_table
	// ---------------------------------------------------------------

	/**
	 * 当前登录用户的注册信息, 没有时返回 null
	 */
	public ClientAuthInfo queryClientAuthInfo() {
		Cursor cursor = null;
		try {
			// Takes the row with the highest ID. The table normally holds one row, because the
			// insert path in updateClientAuthInfo first empties it.
			cursor = sqliteDB().rawQuery("SELECT * FROM user_reg_table ORDER BY ID DESC LIMIT 1", null);
			if (cursor != null && cursor.moveToFirst()) {
				ClientAuthInfo info = new ClientAuthInfo();
				// getString returns null for a column missing from the cursor, so an older table
				// without a column still yields an object.
				info.setUserid(getString(cursor, UserRegColumn.USER_ID));
				info.setRestHost(getString(cursor, UserRegColumn.REST_HOST));
				info.setAppid(getString(cursor, UserRegColumn.APP_ID));
				info.setSubAccount(getString(cursor, UserRegColumn.SUB_ACCOUNT));
				info.setSubToken(getString(cursor, UserRegColumn.SUB_TOKEN));
				info.setVoipAccount(getString(cursor, UserRegColumn.VOIP_ACCOUNT));
				info.setVoipPasswd(getString(cursor, UserRegColumn.VOIP_PASSWD));
				info.setDownloadAddr(getString(cursor, UserRegColumn.DOWNLOAD_ADDR));
				info.setClientPwd(getString(cursor, UserRegColumn.CLIENT_PWD));
				info.setClientUpdateTag(getString(cursor, UserRegColumn.CLIENT_UPDATETAG));
				info.setClientVerdesc(getString(cursor, UserRegColumn.CLIENT_VERDESC));
				info.setClientVersion(getString(cursor, UserRegColumn.CLIENT_VERSION));
				info.setNewVersion(getString(cursor, UserRegColumn.CLIENT_NEW_VERSION));
				info.setCompanyId(getString(cursor, UserRegColumn.COMPANY_ID));
				info.setCompanyInvite(getString(cursor, UserRegColumn.COMPANY_INVITE));
				info.setCompanyName(getString(cursor, UserRegColumn.COMPANY_NAME));
				return info;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryClientAuthInfo " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 保存注册信息: 同一用户则更新, 否则替换原来的用户
	 */
	public void updateClientAuthInfo(ClientAuthInfo info) {
		if (info == null || TextUtils.isEmpty(info.getUserid())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(UserRegColumn.USER_ID, info.getUserid());
		putIfNotNull(values, UserRegColumn.REST_HOST, info.getRestHost());
		putIfNotNull(values, UserRegColumn.APP_ID, info.getAppid());
		putIfNotNull(values, UserRegColumn.SUB_ACCOUNT, info.getSubAccount());
		putIfNotNull(values, UserRegColumn.SUB_TOKEN, info.getSubToken());
		putIfNotNull(values, UserRegColumn.VOIP_ACCOUNT, info.getVoipAccount());
		putIfNotNull(values, UserRegColumn.VOIP_PASSWD, info.getVoipPasswd());
		putIfNotNull(values, UserRegColumn.DOWNLOAD_ADDR, info.getDownloadAddr());
		putIfNotNull(values, UserRegColumn.CLIENT_PWD, info.getClientPwd());
		putIfNotNull(values, UserRegColumn.CLIENT_UPDATETAG, info.getClientUpdateTag());
		putIfNotNull(values, UserRegColumn.CLIENT_VERDESC, info.getClientVerdesc());
		putIfNotNull(values, UserRegColumn.CLIENT_VERSION, info.getClientVersion());
		putIfNotNull(values, UserRegColumn.CLIENT_NEW_VERSION, info.getNewVersion());
		putIfNotNull(values, UserRegColumn.COMPANY_ID, info.getCompanyId());
		putIfNotNull(values, UserRegColumn.COMPANY_INVITE, info.getCompanyInvite());
		putIfNotNull(values, UserRegColumn.COMPANY_NAME, info.getCompanyName());
		try {
			int rows = sqliteDB().update(DatabaseHelper.TABLES_NAME_USER_REG, values,
					UserRegColumn.USER_ID + " = ?", new String[] { info.getUserid() });
			// Zero rows updated means either a new user or an empty table. Either way the old rows
			// are wiped, so queryClientAuthInfo cannot return a previous user.
			if (rows <= 0) {
				// 只保存当前用户
				sqliteDB().delete(DatabaseHelper.TABLES_NAME_USER_REG, null, null);
				values.put(UserRegColumn.REG_TIME, System.currentTimeMillis());
				sqliteDB().insert(DatabaseHelper.TABLES_NAME_USER_REG, null, values);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "updateClientAuthInfo " + e.toString());
		}
	}

	/**
	 * Writes only the given columns for one user. A null userid is passed as the text "null". An
	 * empty values set returns early instead of issuing an update.
	 */
	public void updateClientAuthInfo(String userid, ContentValues values) {
		if (values == null || values.size() == 0) {
			return;
		}
		try {
			sqliteDB().update(DatabaseHelper.TABLES_NAME_USER_REG, values,
					UserRegColumn.USER_ID + " = ?", new String[] { String.valueOf(userid) });
		} catch (Exception e) {
			LogUtil.e(TAG, "updateClientAuthInfo " + e.toString());
		}
	}

	/**
	 * 修改当前用户注册信息的一列
	 */
	public void updateClientAuthInfoOption(String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		try {
			sqliteDB().update(DatabaseHelper.TABLES_NAME_USER_REG, values, null, null);
		} catch (Exception e) {
			LogUtil.e(TAG, "updateClientAuthInfoOption " + e.toString());
		}
	}

	public void deleteUserRegTable() {
		try {
			sqliteDB().delete(DatabaseHelper.TABLES_NAME_USER_REG, null, null);
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteUserRegTable " + e.toString());
		}
	}

	/**
	 * 企业审核状态写入注册信息
	 */
	public void doUpdateEnterpriseAuditStatus(EnterpriseAuditStatus status) {
		if (status == null) {
			return;
		}
		ContentValues values = new ContentValues();
		putIfNotNull(values, UserRegColumn.COMPANY_INVITE, status.getInvitetype());
		putIfNotNull(values, UserRegColumn.COMPANY_ID, status.getCompanyid());
		putIfNotNull(values, UserRegColumn.COMPANY_NAME, status.getCompanyname());
		if (values.size() == 0) {
			return;
		}
		try {
			sqliteDB().update(DatabaseHelper.TABLES_NAME_USER_REG, values, null, null);
		} catch (Exception e) {
			LogUtil.e(TAG, "doUpdateEnterpriseAuditStatus " + e.toString());
		}
	}

	// ---------------------------------------------------------------
	// 咨询用户信息 ConsultUserInfo
	// ---------------------------------------------------------------

	/**
	 * 当前用户的咨询信息, 没有时返回 null
	 */
	public ConsultInfo queryConsultUserInfo() {
		Cursor cursor = null;
		try {
			// Same single-row convention as user_reg_table: the newest ID wins.
			cursor = sqliteDB().rawQuery("SELECT * FROM ConsultUserInfo ORDER BY ID DESC LIMIT 1", null);
			if (cursor != null && cursor.moveToFirst()) {
				ConsultInfo info = new ConsultInfo();
				info.setName(getString(cursor, "name"));
				info.setVoipId(getString(cursor, "voipId"));
				info.setWeiId(getString(cursor, "weiId"));
				String identity = getString(cursor, "identity");
				// Left untouched when null, so ConsultInfo keeps its own default identity instead
				// of receiving null.
				if (identity != null) {
					info.setIdentity(identity);
				}
				info.setAge(getString(cursor, "age"));
				info.setGoldCount(getString(cursor, "goldCount"));
				info.setHosid(getString(cursor, "hosid"));
				info.setCityid(getString(cursor, "cityid"));
				info.setMapId(getString(cursor, "mapId"));
				info.setSex(getString(cursor, "sex"));
				info.setPhoto(getString(cursor, "photo"));
				info.setSickHistory(getString(cursor, "sickHistory"));
				info.setSensHistory(getString(cursor, "sensHistory"));
				info.setOnline(getString(cursor, "online"));
				info.setDuty(getString(cursor, "duty"));
				info.setHosName(getString(cursor, "hosName"));
				info.setDepart(getString(cursor, "depart"));
				info.setSpeciality(getString(cursor, "speciality"));
				info.setArea(getString(cursor, "area"));
				info.setIdCard(getString(cursor, "idCard"));
				info.setDocNum(getString(cursor, "docNum"));
				info.setUpdateTime(getString(cursor, "updateTime"));
				info.setIntroducerPhone(getString(cursor, "introducerPhone"));
				// The column holds the list joined with commas by updateConsultUserInfo. Empty
				// pieces are skipped, so "a,,b" gives the two URLs a and b, and a null or empty
				// column gives none.
				String urls = getString(cursor, "idPhotoUrl");
				if (!TextUtils.isEmpty(urls)) {
					for (String url : urls.split(",")) {
						if (!TextUtils.isEmpty(url)) {
							info.addIdPhotoUrl(url);
						}
					}
				}
				info.setAgreed(getString(cursor, "agreed"));
				info.setRemark(getString(cursor, "remark"));
				info.setGrade(getString(cursor, "grade"));
				info.setHighestLevel(getString(cursor, "highestLevel"));
				info.setDepartmentId(getString(cursor, "departmentId"));
				info.setDutyId(getString(cursor, "dutyId"));
				info.setUnitPrice(getString(cursor, "unitPrice"));
				info.setAttention(getString(cursor, "attention"));
				info.setBlackList(getString(cursor, "blackList"));
				info.setVersionUrl(getString(cursor, "versionUrl"));
				return info;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryConsultUserInfo " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 保存当前用户(手机号 phone)的咨询信息
	 */
	public void updateConsultUserInfo(String phone, ConsultInfo info) {
		if (info == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		values.put("name", info.getName());
		values.put("voipId", info.getVoipId());
		values.put("weiId", info.getWeiId());
		values.put("identity", info.getIdentity());
		values.put("age", info.getAge());
		values.put("goldCount", info.getGoldCount());
		values.put("hosid", info.getHosid());
		values.put("cityid", info.getCityid());
		values.put("mapId", info.getMapId());
		values.put("sex", info.getSex());
		values.put("photo", info.getPhoto());
		values.put("sickHistory", info.getSickHistory());
		values.put("sensHistory", info.getSensHistory());
		values.put("online", info.getOnline());
		values.put("duty", info.getDuty());
		values.put("hosName", info.getHosName());
		values.put("depart", info.getDepart());
		values.put("speciality", info.getSpeciality());
		values.put("area", info.getArea());
		values.put("idCard", info.getIdCard());
		values.put("docNum", info.getDocNum());
		values.put("updateTime", info.getUpdateTime());
		values.put("introducerPhone", info.getIntroducerPhone());
		List<String> urls = info.getIdPhotoUrl();
		// A null list stores NULL, and an empty list stores an empty string; both read back as no
		// URLs.
		values.put("idPhotoUrl", urls == null ? null : TextUtils.join(",", urls));
		values.put("agreed", info.getAgreed());
		values.put("remark", info.getRemark());
		values.put("grade", info.getGrade());
		values.put("highestLevel", info.getHighestLevel());
		values.put("departmentId", info.getDepartmentId());
		values.put("dutyId", info.getDutyId());
		values.put("unitPrice", info.getUnitPrice());
		values.put("attention", info.getAttention());
		values.put("blackList", info.getBlackList());
		values.put("versionUrl", info.getVersionUrl());
		try {
			// 只保存当前用户 (一个事务: 读的一方不会看到空表)
			sqliteDB().beginTransaction();
			sqliteDB().delete(TableManage.TABLES_NAME_CONSULT_USER, null, null);
			sqliteDB().insert(TableManage.TABLES_NAME_CONSULT_USER, null, values);
			// If the delete or insert throws, setTransactionSuccessful is skipped and
			// endTransaction rolls back, so the previous profile survives a failed save.
			sqliteDB().setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(TAG, "updateConsultUserInfo " + e.toString());
		} finally {
			sqliteDB().endTransaction();
		}
	}

	/**
	 * 换了用户: 清除上一用户的本地数据
	 */
	public void deleteAll() {
		String[] tables = { DatabaseHelper.TABLES_NAME_IM_SESSION, DatabaseHelper.TABLES_NAME_IM_MESSAGE,
				DatabaseHelper.TABLES_NAME_GROUPS, DatabaseHelper.TABLES_NAME_GROUP_MEMBERS,
				DatabaseHelper.TABLES_NAME_CTALK_VOIP_CALLS, DatabaseHelper.TABLES_NAME_SYSTEM_NOTICE,
				DatabaseHelper.TABLES_NAME_SYSTEM_VIP, DatabaseHelper.TABLES_NAME_SYSTEM_ASSISTANT,
				TableManage.TABLES_NAME_PATIENTS, TableManage.TABLES_NAME_CONSULT_USER,
				TableManage.TABLES_NAME_USER_SETTING, TableManage.TABLES_NAME_IMGINFO };
		for (String table : tables) {
			// Each table is deleted on its own, so a failure on one is logged and the remaining
			// tables are still cleared.
			try {
				sqliteDB().delete(table, null, null);
			} catch (Exception e) {
				LogUtil.e(TAG, "deleteAll " + table + " " + e.toString());
			}
		}
	}

	// ---------------------------------------------------------------
	// IM 会话 im_thread 与消息 im_message
	// ---------------------------------------------------------------

	/**
	 * 保存一条消息(没有会话时先建会话)
	 * @param detail 消息
	 * @param boxType 1 收件箱, 3 草稿箱, 4 发件箱
	 * @return 新消息的行号, 失败(如消息已存在)时为空
	 */
	public List<Long> insertIMessage(IMessageDetail detail, int boxType) {
		List<Long> rowIds = new ArrayList<Long>();
		if (detail == null || TextUtils.isEmpty(detail.getContactId())) {
			LogUtil.e(TAG, "insertIMessage: no contact id");
			return rowIds;
		}
		try {
			long now = System.currentTimeMillis();
			// A date of zero or below is replaced with the current time. For example, an outgoing
			// message built with createDate 0 is stamped now, and so is the thread created for it.
			long createDate = detail.getCreateDate() > 0 ? detail.getCreateDate() : now;
			long receiveDate = detail.getReceiveDate() > 0 ? detail.getReceiveDate() : now;
			long threadId = querySessionIdForByContactId(detail.getContactId());
			if (threadId <= 0) {
				threadId = insertSession(detail, createDate);
			}
			// insert returns -1 on failure, so a thread id of zero or below stops here and no
			// orphan message is written.
			if (threadId <= 0) {
				return rowIds;
			}

			ContentValues values = new ContentValues();
			values.put(IMessageColumn.MESSAGE_ID, detail.getMessageId());
			values.put(IMessageColumn.OWN_THREAD_ID, threadId);
			// Dates are stored as text; the readers cast them back with CAST(... AS INTEGER) for
			// ordering.
			values.put(IMessageColumn.CREATE_DATE, String.valueOf(createDate));
			values.put(IMessageColumn.RECEIVE_DATE, String.valueOf(receiveDate));
			values.put(IMessageColumn.SENDER_NAME, detail.getSender_name());
			values.put(IMessageColumn.MOBILE_NUM, detail.getMobileNum());
			values.put(IMessageColumn.CONTACT_ID, detail.getContactId());
			values.put(IMessageColumn.BODY, detail.getMessageBody());
			values.put(IMessageColumn.USER_DATA, detail.getUserData());
			values.put(IMessageColumn.FILE_URL, detail.getFileUrl());
			values.put(IMessageColumn.FILE_PATH, detail.getFileLocalPath());
			values.put(IMessageColumn.FILE_EXT, detail.getFileExt());
			values.put(IMessageColumn.BOX_TYPE, boxType);
			values.put(IMessageColumn.SEND_STATUS, detail.getSendStatus());
			values.put(IMessageColumn.MESSAGE_TYPE, detail.getMessageType());
			values.put(IMessageColumn.READ_STATUS, detail.getReadStatus());
			values.put(IMessageColumn.DURATION, detail.getDuration());
			values.put(IMessageColumn.ATTACHMENT_STATE, detail.getAttachState());
			values.put(IMessageColumn.FILE_SIZE, detail.getFileSize());
			IMessageDetail.ImageOptions options = detail.getImageOptions();
			if (options != null) {
				values.put(IMessageColumn.IMAGE_WIDTH, options.width);
				values.put(IMessageColumn.IMAGE_HEIGHT, options.height);
			}
			// insertOrThrow raises on any failed insert. The catch below then logs it and the list
			// stays empty, which is how callers detect a rejected message.
			long rowId = sqliteDB().insertOrThrow(DatabaseHelper.TABLES_NAME_IM_MESSAGE, null, values);
			if (rowId > 0) {
				// 最后一条消息的发送人和附加数据
				ContentValues thread = new ContentValues();
				thread.put(IThreadColumn.SENDER_NAME, detail.getSender_name());
				thread.put(IThreadColumn.USER_DATA, detail.getUserData());
				// An empty mobile number on the new message does not overwrite the number already
				// on the thread.
				if (!TextUtils.isEmpty(detail.getMobileNum())) {
					thread.put(IThreadColumn.MOBILE_NUM, detail.getMobileNum());
				}
				sqliteDB().update(DatabaseHelper.TABLES_NAME_IM_SESSION, thread, "ID = ?",
						new String[] { String.valueOf(threadId) });
				detail.setId(rowId);
				detail.setThreadId(threadId);
				rowIds.add(rowId);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "insertIMessage " + e.toString());
		}
		return rowIds;
	}

	/**
	 * Creates a thread with zero unread and message counts, dated with the message date passed in
	 * by insertIMessage.
	 */
	private long insertSession(IMessageDetail detail, long date) {
		ContentValues values = new ContentValues();
		values.put(IThreadColumn.THREAD_ID, 0);
		values.put(IThreadColumn.CONTACT_ID, detail.getContactId());
		values.put(IThreadColumn.MOBILE_NUM, detail.getMobileNum());
		values.put(IThreadColumn.USER_NAME, detail.getContactUser());
		values.put(IThreadColumn.SENDER_NAME, detail.getSender_name());
		values.put(IThreadColumn.USER_DATA, detail.getUserData());
		values.put(IThreadColumn.DATE, String.valueOf(date));
		values.put(IThreadColumn.UNREAD_COUNT, 0);
		values.put(IThreadColumn.MESSAGE_COUNT, 0);
		return sqliteDB().insert(DatabaseHelper.TABLES_NAME_IM_SESSION, null, values);
	}

	/**
	 * 联系人(或群组)会话的 id, 没有时为 0
	 */
	public long querySessionIdForByContactId(String contactId) {
		if (TextUtils.isEmpty(contactId)) {
			return 0;
		}
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_IM_SESSION, new String[] { IThreadColumn.ID },
					IThreadColumn.CONTACT_ID + " = ?", new String[] { contactId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "querySessionIdForByContactId " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return 0;
	}

	/**
	 * 早于 time 的会话, 新的在前
	 */
	public ArrayList<IMConversation> querySessionForPage(int count, String time) {
		ArrayList<IMConversation> list = new ArrayList<IMConversation>();
		Cursor cursor = null;
		try {
			// 时间按数值比较 (参数为文本时不能与数值比较)
			cursor = sqliteDB().rawQuery("SELECT * FROM im_thread WHERE CAST(DATE AS INTEGER) <= "
					+ parseLong(time, Long.MAX_VALUE) + " ORDER BY CAST(DATE AS INTEGER) DESC LIMIT " + count, null);
			while (cursor != null && cursor.moveToNext()) {
				IMConversation conversation = new IMConversation(
						getLong(cursor, IThreadColumn.ID),
						getLong(cursor, IThreadColumn.THREAD_ID),
						getString(cursor, IThreadColumn.MOBILE_NUM),
						getString(cursor, IThreadColumn.CONTACT_ID),
						getString(cursor, IThreadColumn.USER_NAME),
						getInt(cursor, IThreadColumn.UNREAD_COUNT),
						getString(cursor, IThreadColumn.SNIPPET),
						parseLong(getString(cursor, IThreadColumn.DATE), 0),
						getInt(cursor, IThreadColumn.BOX_TYPE),
						getInt(cursor, IThreadColumn.SEND_STATUS),
						getInt(cursor, IThreadColumn.MESSAGE_TYPE),
						getInt(cursor, IThreadColumn.MESSAGE_COUNT),
						getString(cursor, IThreadColumn.USER_DATA));
				conversation.setSender_name(getString(cursor, IThreadColumn.SENDER_NAME));
				list.add(conversation);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "querySessionForPage " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * 所有会话的未读数
	 */
	public int qureyAllSessionUnreadCount() {
		Cursor cursor = null;
		try {
			cursor = sqliteDB().rawQuery("SELECT SUM(UNREAD_COUNT) FROM im_thread", null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "qureyAllSessionUnreadCount " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return 0;
	}

	/**
	 * Returns the first message with that MSG_ID, or null when the id is empty or none matches.
	 */
	public IMessageDetail queryIMessageByMsgId(String msgId) {
		if (TextUtils.isEmpty(msgId)) {
			return null;
		}
		ArrayList<IMessageDetail> list = queryIMessages(IM_MESSAGE_QUERY + " WHERE im_message.MSG_ID = ?",
				new String[] { msgId });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 会话中早于 time 的最近 count 条消息, 按时间先后
	 */
	public ArrayList<IMessageDetail> queryIMessageList(long threadId, int count, String time) {
		ArrayList<IMessageDetail> list = queryIMessages(IM_MESSAGE_QUERY
				+ " WHERE im_message.OWN_THREAD_ID = ? AND CAST(im_message.DATE_CREATE AS INTEGER) < "
				+ parseLong(time, Long.MAX_VALUE)
				+ " ORDER BY CAST(im_message.DATE_CREATE AS INTEGER) DESC, im_message.ID DESC LIMIT " + count,
				new String[] { String.valueOf(threadId) });
		java.util.Collections.reverse(list);
		return list;
	}

	/**
	 * 会话中晚于 time 的消息, 按时间先后
	 */
	public ArrayList<IMessageDetail> queryIMessageListAfter(long threadId, String time) {
		return queryIMessages(IM_MESSAGE_QUERY
				+ " WHERE im_message.OWN_THREAD_ID = ? AND CAST(im_message.DATE_CREATE AS INTEGER) > "
				+ parseLong(time, 0) + " ORDER BY CAST(im_message.DATE_CREATE AS INTEGER) ASC, im_message.ID ASC",
				new String[] { String.valueOf(threadId) });
	}

	/**
	 * Runs any IM_MESSAGE_QUERY variant and maps every row. Failures give a partial or empty list,
	 * never null.
	 */
	private ArrayList<IMessageDetail> queryIMessages(String sql, String[] args) {
		ArrayList<IMessageDetail> list = new ArrayList<IMessageDetail>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB().rawQuery(sql, args);
			while (cursor != null && cursor.moveToNext()) {
				list.add(toIMessageDetail(cursor));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryIMessages " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Absent columns read as null or 0 through the helpers, so any cursor from IM_MESSAGE_QUERY
	 * maps without error.
	 */
	private IMessageDetail toIMessageDetail(Cursor cursor) {
		IMessageDetail detail = new IMessageDetail(
				getLong(cursor, IMessageColumn.ID),
				getString(cursor, IMessageColumn.MESSAGE_ID),
				getLong(cursor, IMessageColumn.OWN_THREAD_ID),
				getInt(cursor, IMessageColumn.MESSAGE_TYPE),
				getInt(cursor, IMessageColumn.BOX_TYPE),
				getInt(cursor, IMessageColumn.READ_STATUS),
				getInt(cursor, IMessageColumn.SEND_STATUS),
				getString(cursor, IMessageColumn.MOBILE_NUM),
				getString(cursor, IMessageColumn.CONTACT_ID),
				getString(cursor, IMessageColumn.CONTACT_USER),
				getString(cursor, IMessageColumn.BODY),
				parseLong(getString(cursor, IMessageColumn.CREATE_DATE), 0),
				parseLong(getString(cursor, IMessageColumn.RECEIVE_DATE), 0),
				getString(cursor, IMessageColumn.USER_DATA),
				getString(cursor, IMessageColumn.FILE_URL),
				getString(cursor, IMessageColumn.FILE_PATH),
				getString(cursor, IMessageColumn.FILE_EXT),
				getInt(cursor, IMessageColumn.DURATION));
		detail.setSender_name(getString(cursor, IMessageColumn.SENDER_NAME));
		detail.setAttachState(getInt(cursor, IMessageColumn.ATTACHMENT_STATE));
		detail.setFileSize(getString(cursor, IMessageColumn.FILE_SIZE));
		int width = getInt(cursor, IMessageColumn.IMAGE_WIDTH);
		int height = getInt(cursor, IMessageColumn.IMAGE_HEIGHT);
		// Image size is attached only when both sides are positive, so a message without stored
		// dimensions keeps null ImageOptions.
		if (width > 0 && height > 0) {
			detail.setImageOptions(new IMessageDetail.ImageOptions(width, height));
		}
		return detail;
	}

	/**
	 * These setters match on MSG_ID. A null id becomes the text "null" through String.valueOf.
	 */
	public void setIMessageRead(String msgId) {
		ContentValues values = new ContentValues();
		values.put(IMessageColumn.READ_STATUS, 1);
		updateIMessage(values, IMessageColumn.MESSAGE_ID + " = ?", new String[] { String.valueOf(msgId) });
	}

	public void setIMessageSendStatus(String msgId, int sendStatus) {
		ContentValues values = new ContentValues();
		values.put(IMessageColumn.SEND_STATUS, sendStatus);
		updateIMessage(values, IMessageColumn.MESSAGE_ID + " = ?", new String[] { String.valueOf(msgId) });
	}

	public void setIMessageSendStatus(String msgId, int sendStatus, int duration) {
		ContentValues values = new ContentValues();
		values.put(IMessageColumn.SEND_STATUS, sendStatus);
		values.put(IMessageColumn.DURATION, duration);
		updateIMessage(values, IMessageColumn.MESSAGE_ID + " = ?", new String[] { String.valueOf(msgId) });
	}

	public void updateAttachState(String msgId, int state) {
		ContentValues values = new ContentValues();
		values.put(IMessageColumn.ATTACHMENT_STATE, state);
		updateIMessage(values, IMessageColumn.MESSAGE_ID + " = ?", new String[] { String.valueOf(msgId) });
	}

	/**
	 * 图片消息: 本地缩略图路径与图片大小
	 */
	public void updateIMessageThumbPath(String msgId, String path, IMessageDetail.ImageOptions options) {
		ContentValues values = new ContentValues();
		values.put(IMessageColumn.FILE_PATH, path);
		if (options != null) {
			values.put(IMessageColumn.IMAGE_WIDTH, options.width);
			values.put(IMessageColumn.IMAGE_HEIGHT, options.height);
		}
		updateIMessage(values, IMessageColumn.MESSAGE_ID + " = ?", new String[] { String.valueOf(msgId) });
	}

	/**
	 * 会话中除语音外的未读消息置为已读
	 */
	public void setIMessageNomalThreadRead(long threadId) {
		ContentValues values = new ContentValues();
		values.put(IMessageColumn.READ_STATUS, 1);
		// Only rows still at READ_STATUS 0 change, and type 3 is left for setVoiceIMessageSpecial.
		updateIMessage(values, "OWN_THREAD_ID = ? AND READ_STATUS = 0 AND MSG_TYPE != 3",
				new String[] { String.valueOf(threadId) });
	}

	/**
	 * 会话中未听的语音: 不再计入未读(2), 仍显示未听
	 */
	public void setVoiceIMessageSpecial(long threadId) {
		ContentValues values = new ContentValues();
		// Status 2 marks these rows differently from 1 so they can still be shown as unheard while
		// no longer matching READ_STATUS = 0.
		values.put(IMessageColumn.READ_STATUS, 2);
		updateIMessage(values, "OWN_THREAD_ID = ? AND READ_STATUS = 0 AND MSG_TYPE = 3",
				new String[] { String.valueOf(threadId) });
	}

	/**
	 * 会话标为已读(会话列表长按)
	 */
	public void setIMessageTextThreadRead(String contactId) {
		long threadId = querySessionIdForByContactId(contactId);
		if (threadId > 0) {
			setIMessageNomalThreadRead(threadId);
			setVoiceIMessageSpecial(threadId);
		}
		setIMSessionRead(contactId);
	}

	public void setIMSessionRead(String contactId) {
		ContentValues values = new ContentValues();
		values.put(IThreadColumn.UNREAD_COUNT, 0);
		try {
			sqliteDB().update(DatabaseHelper.TABLES_NAME_IM_SESSION, values, IThreadColumn.CONTACT_ID + " = ?",
					new String[] { String.valueOf(contactId) });
		} catch (Exception e) {
			LogUtil.e(TAG, "setIMSessionRead " + e.toString());
		}
	}

	/**
	 * 会话标为未读
	 * @return 会话的未读数
	 */
	public int setIMSessionUnread(String contactId) {
		Cursor cursor = null;
		int unread = 0;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_IM_SESSION, new String[] { IThreadColumn.UNREAD_COUNT },
					IThreadColumn.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return 0;
			}
			unread = cursor.getInt(0);
			if (unread <= 0) {
				unread = 1;
				ContentValues values = new ContentValues();
				values.put(IThreadColumn.UNREAD_COUNT, unread);
				sqliteDB().update(DatabaseHelper.TABLES_NAME_IM_SESSION, values, IThreadColumn.CONTACT_ID + " = ?",
						new String[] { String.valueOf(contactId) });
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "setIMSessionUnread " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return unread;
	}

	/**
	 * 删除消息 (按消息 id, 或群组/联系人的全部消息)
	 */
	public void deleteIMessage(String id) {
		try {
			sqliteDB().delete(DatabaseHelper.TABLES_NAME_IM_MESSAGE,
					IMessageColumn.MESSAGE_ID + " = ? OR " + IMessageColumn.CONTACT_ID + " = ?",
					new String[] { String.valueOf(id), String.valueOf(id) });
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteIMessage " + e.toString());
		}
	}

	public void deleteIMessageByContactId(String contactId) {
		try {
			sqliteDB().delete(DatabaseHelper.TABLES_NAME_IM_MESSAGE, IMessageColumn.CONTACT_ID + " = ?",
					new String[] { String.valueOf(contactId) });
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteIMessageByContactId " + e.toString());
		}
	}

	/**
	 * 删除会话 (触发器删除其消息和通知)
	 */
	public void deleteIMThreadByContactId(String contactId) {
		try {
			sqliteDB().delete(DatabaseHelper.TABLES_NAME_IM_SESSION, IThreadColumn.CONTACT_ID + " = ?",
					new String[] { String.valueOf(contactId) });
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteIMThreadByContactId " + e.toString());
		}
	}

	public int deleteThread(long threadId) {
		try {
			return sqliteDB().delete(DatabaseHelper.TABLES_NAME_IM_SESSION, "ID = ?",
					new String[] { String.valueOf(threadId) });
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteThread " + e.toString());
		}
		return 0;
	}

	/**
	 * 删除多条消息
	 * @return 删除的条数
	 */
	public int deleteMulitMsgs(List<IMessageDetail> msgs) {
		if (msgs == null || msgs.isEmpty()) {
			return 0;
		}
		int count = 0;
		SQLiteDatabase db = sqliteDB();
		try {
			db.beginTransaction();
			for (IMessageDetail msg : msgs) {
				count += db.delete(DatabaseHelper.TABLES_NAME_IM_MESSAGE, "ID = ?",
						new String[] { String.valueOf(msg.getId()) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteMulitMsgs " + e.toString());
		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * 会话中消息的本地附件文件(删除会话时一并删除)
	 */
	public ArrayList<String> queryCanDeleteFileByThreadId(long threadId) {
		return queryCanDeleteFile("OWN_THREAD_ID = ?", new String[] { String.valueOf(threadId) });
	}

	public ArrayList<String> queryCanDeleteFileByContactId(String contactId) {
		return queryCanDeleteFile("CONTACT_ID = ?", new String[] { String.valueOf(contactId) });
	}

	private ArrayList<String> queryCanDeleteFile(String where, String[] args) {
		ArrayList<String> files = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_IM_MESSAGE,
					new String[] { IMessageColumn.MESSAGE_ID, IMessageColumn.FILE_PATH },
					where + " AND MSG_TYPE != 1 AND FILE_PATH IS NOT NULL AND FILE_PATH != ''", args, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String msgId = cursor.getString(0);
				String path = cursor.getString(1);
				if (path.startsWith(THUMBNAIL)) {
					ImgInfo imgInfo = ImgInfoStorage.getInstance().getImgInfo(msgId);
					if (imgInfo != null) {
						if (!TextUtils.isEmpty(imgInfo.getBigImgPath())) {
							files.add(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE,
									imgInfo.getBigImgPath()));
						}
						if (!TextUtils.isEmpty(imgInfo.getThumbImgPath())) {
							files.add(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE,
									imgInfo.getThumbImgPath()));
						}
					}
				} else {
					files.add(path);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryCanDeleteFile " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return files;
	}

	/**
	 * 清空所有消息与会话
	 */
	public void clearCCPMessageBox() {
		try {
			sqliteDB().delete(DatabaseHelper.TABLES_NAME_IM_MESSAGE, null, null);
			sqliteDB().delete(DatabaseHelper.TABLES_NAME_IM_SESSION, null, null);
			sqliteDB().delete(TableManage.TABLES_NAME_IMGINFO, null, null);
		} catch (Exception e) {
			LogUtil.e(TAG, "clearCCPMessageBox " + e.toString());
		}
	}

	private void updateIMessage(ContentValues values, String where, String[] args) {
		try {
			sqliteDB().update(DatabaseHelper.TABLES_NAME_IM_MESSAGE, values, where, args);
		} catch (Exception e) {
			LogUtil.e(TAG, "updateIMessage " + e.toString());
		}
	}

	// ---------------------------------------------------------------
	// 群组 groups 与成员 group_members
	// ---------------------------------------------------------------

	/**
	 * @param joined 1 已加入的群组, 否则全部群组
	 */
	public List<IMGroup> queryGroups(int joined) {
		List<IMGroup> groups = new ArrayList<IMGroup>();
		Cursor cursor = null;
		try {
			if (joined == 1) {
				cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_GROUPS, null, IMGroupColumn.GROUP_JOINED + " = 1",
						null, null, null, IMGroupColumn.ID + " ASC");
			} else {
				cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_GROUPS, null, null, null, null, null,
						IMGroupColumn.ID + " ASC");
			}
			while (cursor != null && cursor.moveToNext()) {
				groups.add(toIMGroup(cursor));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryGroups " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return groups;
	}

	/**
	 * A null groupId is queried as the text "null". queryGroupName, isJoinGroup and
	 * isExistsGroupId are all built on this lookup.
	 */
	public IMGroup queryGroupByGroupid(String groupId) {
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_GROUPS, null, IMGroupColumn.GROUP_ID + " = ?",
					new String[] { String.valueOf(groupId) }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return toIMGroup(cursor);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryGroupByGroupid " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	public String queryGroupName(String groupId) {
		IMGroup group = queryGroupByGroupid(groupId);
		return group == null ? null : group.getName();
	}

	public boolean isJoinGroup(String groupId) {
		IMGroup group = queryGroupByGroupid(groupId);
		return group != null && group.getJoined() == 1;
	}

	public boolean isExistsGroupId(String groupId) {
		return queryGroupByGroupid(groupId) != null;
	}

	public void insertIMGroupInfo(IMGroup group) {
		if (group == null || TextUtils.isEmpty(group.getGroupId())) {
			return;
		}
		try {
			sqliteDB().insert(DatabaseHelper.TABLES_NAME_GROUPS, null, buildGroupValues(group));
		} catch (Exception e) {
			LogUtil.e(TAG, "insertIMGroupInfo " + e.toString());
		}
	}

	/**
	 * 更新群组信息 (不存在时插入); 详情中没有加入状态, 只在为 1 时写入, 退出用 updateGroupJoined
	 */
	public void updateGroupInfo(IMGroup group) {
		if (group == null || TextUtils.isEmpty(group.getGroupId())) {
			return;
		}
		try {
			ContentValues values = buildGroupValues(group);
			if (group.getJoined() != 1) {
				values.remove(IMGroupColumn.GROUP_JOINED);
			}
			int rows = sqliteDB().update(DatabaseHelper.TABLES_NAME_GROUPS, values,
					IMGroupColumn.GROUP_ID + " = ?", new String[] { group.getGroupId() });
			if (rows <= 0) {
				insertIMGroupInfo(group);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "updateGroupInfo " + e.toString());
		}
	}

	public void updateGroupJoined(String groupId, int joined) {
		ContentValues values = new ContentValues();
		values.put(IMGroupColumn.GROUP_JOINED, joined);
		try {
			sqliteDB().update(DatabaseHelper.TABLES_NAME_GROUPS, values, IMGroupColumn.GROUP_ID + " = ?",
					new String[] { String.valueOf(groupId) });
		} catch (Exception e) {
			LogUtil.e(TAG, "updateGroupJoined " + e.toString());
		}
	}

	public void deleteGroupsByid(String groupId) {
		try {
			sqliteDB().delete(DatabaseHelper.TABLES_NAME_GROUPS, IMGroupColumn.GROUP_ID + " = ?",
					new String[] { String.valueOf(groupId) });
			sqliteDB().delete(DatabaseHelper.TABLES_NAME_GROUP_MEMBERS, GroupMembersColumn.OWN_GROUP_ID + " = ?",
					new String[] { String.valueOf(groupId) });
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteGroupsByid " + e.toString());
		}
	}

	/**
	 * 保存查询到的群组
	 * @param joined 1 为已加入的群组, 0 为公共群组(已有的保留原加入状态)
	 */
	public void updateIMGroupAllInfos(List<IMGroup> groups, int joined) {
		if (groups == null) {
			return;
		}
		SQLiteDatabase db = sqliteDB();
		try {
			db.beginTransaction();
			for (IMGroup group : groups) {
				if (group == null || TextUtils.isEmpty(group.getGroupId())) {
					continue;
				}
				if (joined == 1) {
					group.setJoined(1);
				} else {
					IMGroup old = queryGroupByGroupid(group.getGroupId());
					group.setJoined(old == null ? 0 : old.getJoined());
				}
				ContentValues values = buildGroupValues(group);
				int rows = db.update(DatabaseHelper.TABLES_NAME_GROUPS, values, IMGroupColumn.GROUP_ID + " = ?",
						new String[] { group.getGroupId() });
				if (rows <= 0) {
					db.insert(DatabaseHelper.TABLES_NAME_GROUPS, null, values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(TAG, "updateIMGroupAllInfos " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存我加入的群组
	 */
	public void updateJoinIMGroupInfos(List<IMGroup> groups) {
		updateIMGroupAllInfos(groups, 1);
	}

	public ArrayList<IMMember> queryGroupMembersByGroupId(String groupId) {
		ArrayList<IMMember> members = new ArrayList<IMMember>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_GROUP_MEMBERS, null,
					GroupMembersColumn.OWN_GROUP_ID + " = ?", new String[] { String.valueOf(groupId) }, null, null,
					GroupMembersColumn.ID + " ASC");
			while (cursor != null && cursor.moveToNext()) {
				IMMember member = new IMMember();
				member.setVoipAccount(getString(cursor, GroupMembersColumn.VOIPACCOUNT));
				member.setDisplayName(getString(cursor, GroupMembersColumn.DISPLAY_NAME));
				member.setBelong(getString(cursor, GroupMembersColumn.OWN_GROUP_ID));
				member.setTel(getString(cursor, GroupMembersColumn.TEL));
				member.setIsBan(getInt(cursor, GroupMembersColumn.ISBAN));
				members.add(member);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryGroupMembersByGroupId " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return members;
	}

	/**
	 * 添加一个群成员 (已有时更新)
	 */
	public void insertIMGroupMember(IMMember member) {
		if (member == null || TextUtils.isEmpty(member.getBelong())) {
			return;
		}
		try {
			ContentValues values = buildMemberValues(member, member.getBelong());
			int rows = sqliteDB().update(DatabaseHelper.TABLES_NAME_GROUP_MEMBERS, values,
					GroupMembersColumn.OWN_GROUP_ID + " = ? AND " + GroupMembersColumn.VOIPACCOUNT + " = ?",
					new String[] { member.getBelong(), String.valueOf(member.getVoipAccount()) });
			if (rows <= 0) {
				sqliteDB().insert(DatabaseHelper.TABLES_NAME_GROUP_MEMBERS, null, values);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "insertIMGroupMember " + e.toString());
		}
	}

	/**
	 * 用查询到的成员替换群组的成员
	 */
	public void insertIMGroupMembers(List<IMMember> members, String groupId) {
		if (members == null || TextUtils.isEmpty(groupId)) {
			return;
		}
		SQLiteDatabase db = sqliteDB();
		try {
			db.beginTransaction();
			db.delete(DatabaseHelper.TABLES_NAME_GROUP_MEMBERS, GroupMembersColumn.OWN_GROUP_ID + " = ?",
					new String[] { groupId });
			for (IMMember member : members) {
				if (member == null) {
					continue;
				}
				member.setBelong(groupId);
				db.insert(DatabaseHelper.TABLES_NAME_GROUP_MEMBERS, null, buildMemberValues(member, groupId));
			}
			ContentValues values = new ContentValues();
			values.put(IMGroupColumn.GROUP_MEMBER_COUNTS, members.size());
			db.update(DatabaseHelper.TABLES_NAME_GROUPS, values, IMGroupColumn.GROUP_ID + " = ?",
					new String[] { groupId });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(TAG, "insertIMGroupMembers " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	public void deleteMemberFromGroup(String groupId, String[] members) {
		if (members == null) {
			return;
		}
		try {
			for (String member : members) {
				sqliteDB().delete(DatabaseHelper.TABLES_NAME_GROUP_MEMBERS,
						GroupMembersColumn.OWN_GROUP_ID + " = ? AND " + GroupMembersColumn.VOIPACCOUNT + " = ?",
						new String[] { String.valueOf(groupId), String.valueOf(member) });
			}
			// Recounts the remaining rows after the deletes, so the stored count stays right even
			// when some accounts were not members.
			sqliteDB().execSQL("UPDATE groups SET COUNT = (SELECT COUNT(*) FROM group_members WHERE GROUP_ID = ?) WHERE GROUPID = ?",
					new Object[] { groupId, groupId });
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteMemberFromGroup " + e.toString());
		}
	}

	private IMGroup toIMGroup(Cursor cursor) {
		IMGroup group = new IMGroup();
		group.setGroupId(getString(cursor, IMGroupColumn.GROUP_ID));
		group.setName(getString(cursor, IMGroupColumn.GROUP_NAME));
		group.setOwner(getString(cursor, IMGroupColumn.GROUP_OWNER));
		group.setDeclared(getString(cursor, IMGroupColumn.GROUP_DECLARED));
		group.setType(getInt(cursor, IMGroupColumn.GROUP_TYPE));
		group.setPermission(getInt(cursor, IMGroupColumn.GROUP_PERMISSION));
		group.setCount(getInt(cursor, IMGroupColumn.GROUP_MEMBER_COUNTS));
		group.setJoined(getInt(cursor, IMGroupColumn.GROUP_JOINED));
		group.setCreateType(getInt(cursor, IMGroupColumn.CREATE_TYPE));
		group.setCreatedDate(parseLong(getString(cursor, IMGroupColumn.GROUP_DATE_CREATED), 0));
		return group;
	}

	/**
	 * Name, owner and declaration are only put when non-null, so an update with partial data keeps
	 * the stored text. The created date is only written when positive. Numeric fields are always
	 * written.
	 */
	private ContentValues buildGroupValues(IMGroup group) {
		ContentValues values = new ContentValues();
		values.put(IMGroupColumn.GROUP_ID, group.getGroupId());
		putIfNotNull(values, IMGroupColumn.GROUP_NAME, group.getName());
		putIfNotNull(values, IMGroupColumn.GROUP_OWNER, group.getOwner());
		putIfNotNull(values, IMGroupColumn.GROUP_DECLARED, group.getDeclared());
		values.put(IMGroupColumn.GROUP_TYPE, group.getType());
		values.put(IMGroupColumn.GROUP_PERMISSION, group.getPermission());
		values.put(IMGroupColumn.GROUP_MEMBER_COUNTS, group.getCount());
		values.put(IMGroupColumn.GROUP_JOINED, group.getJoined());
		values.put(IMGroupColumn.CREATE_TYPE, group.getCreateType());
		if (group.getCreatedDate() > 0) {
			values.put(IMGroupColumn.GROUP_DATE_CREATED, String.valueOf(group.getCreatedDate()));
		}
		return values;
	}

	private ContentValues buildMemberValues(IMMember member, String groupId) {
		ContentValues values = new ContentValues();
		values.put(GroupMembersColumn.OWN_GROUP_ID, groupId);
		values.put(GroupMembersColumn.VOIPACCOUNT, member.getVoipAccount());
		values.put(GroupMembersColumn.DISPLAY_NAME, member.getDisplayName());
		values.put(GroupMembersColumn.TEL, member.getTel());
		values.put(GroupMembersColumn.ISBAN, member.getIsBan());
		return values;
	}

	// ---------------------------------------------------------------
	// 通话记录 ctalk_voip_calls
	// ---------------------------------------------------------------

	public void saveVoipCall(VoipCalls call) {
		if (call == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(VoipTalkColum.PHONE_NUMBER, call.getPhoneNum() == null ? "" : call.getPhoneNum());
		values.put(VoipTalkColum.DATE, call.getCallDate());
		values.put(VoipTalkColum.DURATION, call.getDuration());
		values.put(VoipTalkColum.CALL_TYPE, call.getCallType());
		values.put(VoipTalkColum.LOCATION, call.getLocation());
		values.put(VoipTalkColum.SIPACCOUNT, call.getSipaccount());
		values.put(VoipTalkColum.HANGUP, call.getHangup());
		values.put(VoipTalkColum.NETWORK, call.getNetwork());
		values.put(VoipTalkColum.VOIP_TYPE, String.valueOf(call.getVoip_type()));
		values.put(VoipTalkColum.PARAMS, call.getCallParams());
		// Groups a call list by contact: the key is the SIP account, or the phone number when it
		// is empty. The first row seen for a key is kept, so with desc it is the newest call.
		// Later rows add to its count and id list. For example, SIP rows with ids 9, 5 and 2 in
		// that order give one item with id 9, num 3 and ids "9,5,2". LinkedHashMap keeps
		// first-seen order.
		values.put(VoipTalkColum.CALL_NUM, call.getCall_num() > 0 ? call.getCall_num() : 1);
		try {
			long id = sqliteDB().insert(DatabaseHelper.TABLES_NAME_CTALK_VOIP_CALLS, null, values);
			call.setId(id);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveVoipCall " + e.toString());
		}
	}

	/**
	 * 通话记录, 每个联系人一条(最近一次), 带通话次数和全部记录的 id
	 * @param voipType 0 全部, 1 语音, 2 视频
	 * @param desc 新的在前
	 */
	public List<CallsListItem> getVoipCallsLog(int voipType, boolean desc) {
		List<CallsListItem> details = getVoipCallDetailsList(voipType, desc);
		LinkedHashMap<String, CallsListItem> map = new LinkedHashMap<String, CallsListItem>();
		for (CallsListItem item : details) {
			String key = !TextUtils.isEmpty(item.getSipaccount()) ? item.getSipaccount() : item.getPhoneNum();
			CallsListItem first = map.get(key);
			if (first == null) {
				item.setNum(1);
				item.setIds(String.valueOf(item.getId()));
				map.put(key, item);
			} else {
				first.setNum(first.getNum() + 1);
				first.setIds(first.getIds() + "," + item.getId());
			}
		}
		return new ArrayList<CallsListItem>(map.values());
	}

	/**
	 * 每一次通话的记录
	 */
	public List<CallsListItem> getVoipCallDetailsList(int voipType, boolean desc) {
		String where = null;
		String[] args = null;
		if (voipType > 0) {
			where = VoipTalkColum.VOIP_TYPE + " = ?";
			args = new String[] { String.valueOf(voipType) };
		}
		return queryVoipCalls(where, args, desc);
	}

	/**
	 * @param ids 逗号分隔的记录 id
	 */
	public List<CallsListItem> getVoipCallDetailsListById(String ids) {
		if (TextUtils.isEmpty(ids)) {
			return new ArrayList<CallsListItem>();
		}
		String[] idArray = ids.split(",");
		StringBuilder where = new StringBuilder(VoipTalkColum.ID).append(" IN (");
		for (int i = 0; i < idArray.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			idArray[i] = idArray[i].trim();
		}
		where.append(")");
		return queryVoipCalls(where.toString(), idArray, true);
	}

	private List<CallsListItem> queryVoipCalls(String where, String[] args, boolean desc) {
		List<CallsListItem> list = new ArrayList<CallsListItem>();
		Cursor cursor = null;
		try {
			// DATE is cast so calls sort by number, not text.
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_CTALK_VOIP_CALLS, null, where, args, null, null,
					"CAST(" + VoipTalkColum.DATE + " AS INTEGER) " + (desc ? "DESC" : "ASC"));
			while (cursor != null && cursor.moveToNext()) {
				VoipCalls call = new VoipCalls();
				call.setId(getLong(cursor, VoipTalkColum.ID));
				call.setPhoneNum(getString(cursor, VoipTalkColum.PHONE_NUMBER));
				call.setCallDate(getString(cursor, VoipTalkColum.DATE));
				call.setDuration(getString(cursor, VoipTalkColum.DURATION));
				call.setCallType(getInt(cursor, VoipTalkColum.CALL_TYPE));
				call.setLocation(getString(cursor, VoipTalkColum.LOCATION));
				call.setSipaccount(getString(cursor, VoipTalkColum.SIPACCOUNT));
				call.setHangup(getString(cursor, VoipTalkColum.HANGUP));
				call.setNetwork(getString(cursor, VoipTalkColum.NETWORK));
				call.setVoip_type((int) parseLong(getString(cursor, VoipTalkColum.VOIP_TYPE), 0));
				call.setCallParams(getString(cursor, VoipTalkColum.PARAMS));
				call.setCall_num(getInt(cursor, VoipTalkColum.CALL_NUM));
				// Each row starts as its own group (num 1, ids = own id) so detail lists and
				// grouped lists share one shape.
				call.setNum(1);
				call.setIds(String.valueOf(call.getId()));
				list.add(call);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryVoipCalls " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * 删除与一个 VoIP 帐号的全部通话记录
	 * @return 删除的条数
	 */
	public int deleteUserVoipCalls(String sipaccount) throws ContactsException {
		try {
			return sqliteDB().delete(DatabaseHelper.TABLES_NAME_CTALK_VOIP_CALLS, VoipTalkColum.SIPACCOUNT + " = ?",
					new String[] { String.valueOf(sipaccount) });
		} catch (Exception e) {
			throw new ContactsException(e);
		}
	}

	// ---------------------------------------------------------------
	// 会员通知 system_vip, 助手通知 system_assistant
	// ---------------------------------------------------------------

	/**
	 * 保存服务器下发的会员通知 (已有的更新状态)
	 */
	public void insertVipNoticeList(List<VipNotices> list) {
		if (list == null) {
			return;
		}
		for (VipNotices notice : list) {
			if (notice == null) {
				continue;
			}
			try {
				if (isExistNoticeId(notice.getPreHandleOrderId(), DatabaseHelper.TABLES_NAME_SYSTEM_VIP)) {
					updateNoticeVipState(notice);
				} else {
					DeptEmploSQlManager.getInstance().insertVipMessage(notice);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "insertVipNoticeList " + e.toString());
			}
		}
	}

	/**
	 * 保存服务器下发的助手通知 (已有的更新状态)
	 */
	public void insertHelperNoticeList(List<HelpersNotice> list) {
		if (list == null) {
			return;
		}
		for (HelpersNotice notice : list) {
			if (notice == null) {
				continue;
			}
			try {
				if (isExistNoticeId(notice.getPreHandleId(), DatabaseHelper.TABLES_NAME_SYSTEM_ASSISTANT)) {
					updateNoticeAssitantState(notice);
				} else {
					DeptEmploSQlManager.getInstance().insertHelperMessage(notice);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "insertHelperNoticeList " + e.toString());
			}
		}
	}

	/**
	 * Newest first by DATECREATED. That column is sorted as stored, without a cast.
	 */
	public ArrayList<VipNotices> querySysmessageVipList() {
		ArrayList<VipNotices> list = new ArrayList<VipNotices>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_SYSTEM_VIP, null, null, null, null, null,
					SystemVipColumn.DATECREATED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				list.add(toVipNotice(cursor));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "querySysmessageVipList " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	public ArrayList<HelpersNotice> querySysmessageAssitantList() {
		ArrayList<HelpersNotice> list = new ArrayList<HelpersNotice>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_SYSTEM_ASSISTANT, null, null, null, null, null,
					SystemAssiatantColumn.DATECREATED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				list.add(toHelperNotice(cursor));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "querySysmessageAssitantList " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	public VipNotices getNoticeVip(String noticeId) {
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_SYSTEM_VIP, null, SystemVipColumn.NOTICEID + " = ?",
					new String[] { String.valueOf(noticeId) }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return toVipNotice(cursor);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getNoticeVip " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	public HelpersNotice getNoticeHelper(String noticeId) {
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_SYSTEM_ASSISTANT, null,
					SystemAssiatantColumn.NOTICEID + " = ?", new String[] { String.valueOf(noticeId) }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				return toHelperNotice(cursor);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getNoticeHelper " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 会员通知的处理状态、已读和时间
	 */
	public void updateNoticeVipState(VipNotices notice) {
		if (notice == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(SystemVipColumn.STATE, notice.getProcessStatus());
		values.put(SystemVipColumn.READ_STATUS, notice.getIsRead());
		putIfNotNull(values, SystemVipColumn.DATECREATED, notice.getUpdateTime());
		putIfNotNull(values, SystemVipColumn.MESSAGE, notice.getVipMsgContent());
		try {
			sqliteDB().update(DatabaseHelper.TABLES_NAME_SYSTEM_VIP, values, SystemVipColumn.NOTICEID + " = ?",
					new String[] { String.valueOf(notice.getPreHandleOrderId()) });
		} catch (Exception e) {
			LogUtil.e(TAG, "updateNoticeVipState " + e.toString());
		}
	}

	/**
	 * 助手通知的处理状态、已读和时间
	 */
	public void updateNoticeAssitantState(HelpersNotice notice) {
		if (notice == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(SystemAssiatantColumn.STATE, notice.getProcessStatus());
		values.put(SystemAssiatantColumn.READ_STATUS, notice.getIsRead());
		putIfNotNull(values, SystemAssiatantColumn.DATECREATED, notice.getSendMsgDate());
		putIfNotNull(values, SystemAssiatantColumn.MESSAGE, notice.getMessage());
		try {
			sqliteDB().update(DatabaseHelper.TABLES_NAME_SYSTEM_ASSISTANT, values,
					SystemAssiatantColumn.NOTICEID + " = ?", new String[] { String.valueOf(notice.getPreHandleId()) });
		} catch (Exception e) {
			LogUtil.e(TAG, "updateNoticeAssitantState " + e.toString());
		}
	}

	public void setAllVipRead() {
		ContentValues values = new ContentValues();
		values.put(SystemVipColumn.READ_STATUS, 1);
		try {
			// Only rows at 0 change; any other read value is left as is.
			sqliteDB().update(DatabaseHelper.TABLES_NAME_SYSTEM_VIP, values, SystemVipColumn.READ_STATUS + " = 0", null);
		} catch (Exception e) {
			LogUtil.e(TAG, "setAllVipRead " + e.toString());
		}
	}

	public void setAllHelperRead() {
		ContentValues values = new ContentValues();
		values.put(SystemAssiatantColumn.READ_STATUS, 1);
		try {
			sqliteDB().update(DatabaseHelper.TABLES_NAME_SYSTEM_ASSISTANT, values,
					SystemAssiatantColumn.READ_STATUS + " = 0", null);
		} catch (Exception e) {
			LogUtil.e(TAG, "setAllHelperRead " + e.toString());
		}
	}

	/**
	 * 通知是否已保存
	 * @param table system_vip, 否则为助手通知表 (调用处写作 system_assitant)
	 */
	public boolean isExistNoticeId(String noticeId, String table) {
		if (TextUtils.isEmpty(noticeId)) {
			return false;
		}
		String tableName = DatabaseHelper.TABLES_NAME_SYSTEM_VIP.equals(table) ? DatabaseHelper.TABLES_NAME_SYSTEM_VIP
				: DatabaseHelper.TABLES_NAME_SYSTEM_ASSISTANT;
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(tableName, new String[] { "ID" }, "NOTICEID = ?", new String[] { noticeId },
					null, null, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "isExistNoticeId " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	private VipNotices toVipNotice(Cursor cursor) {
		return new VipNotices(getString(cursor, SystemVipColumn.PHOTO),
				getString(cursor, SystemVipColumn.DATECREATED),
				getString(cursor, SystemVipColumn.MESSAGE),
				getString(cursor, SystemVipColumn.RELATIVE),
				getString(cursor, SystemVipColumn.SICKVOIP),
				getString(cursor, SystemVipColumn.DOCTORVOIP),
				getString(cursor, SystemVipColumn.SICKNAME),
				getString(cursor, SystemVipColumn.DOCTORNAME),
				getString(cursor, SystemVipColumn.CONTACTID),
				getString(cursor, SystemVipColumn.CONTACTNAME),
				getString(cursor, SystemVipColumn.CONTACTINDETIFY),
				getString(cursor, SystemVipColumn.NOTICEID),
				getInt(cursor, SystemVipColumn.READ_STATUS),
				getString(cursor, SystemVipColumn.STATE),
				getString(cursor, SystemVipColumn.LEVEL),
				getString(cursor, SystemVipColumn.MONEY),
				getString(cursor, SystemVipColumn.DURATION),
				getString(cursor, SystemVipColumn.PRICEID),
				getString(cursor, SystemVipColumn.VIPPRICE),
				getString(cursor, SystemVipColumn.DUTY),
				getString(cursor, SystemVipColumn.SREVICECONTENT));
	}

	private HelpersNotice toHelperNotice(Cursor cursor) {
		return new HelpersNotice(getString(cursor, SystemAssiatantColumn.PHOTO),
				getString(cursor, SystemAssiatantColumn.DATECREATED),
				getString(cursor, SystemAssiatantColumn.MESSAGE),
				getString(cursor, SystemAssiatantColumn.RELATIVE),
				getString(cursor, SystemAssiatantColumn.HELPVOIP),
				getString(cursor, SystemAssiatantColumn.DOCTORVOIP),
				getString(cursor, SystemAssiatantColumn.HELPNAME),
				getString(cursor, SystemAssiatantColumn.DOCTORNAME),
				getString(cursor, SystemAssiatantColumn.CONTACTID),
				getString(cursor, SystemAssiatantColumn.CONTACTNAME),
				getString(cursor, SystemAssiatantColumn.CONTACTINDETIFY),
				getString(cursor, SystemAssiatantColumn.NOTICEID),
				getInt(cursor, SystemAssiatantColumn.READ_STATUS),
				getString(cursor, SystemAssiatantColumn.STATE));
	}

	// ---------------------------------------------------------------
	// 病人 Patients
	// ---------------------------------------------------------------

	/**
	 * 保存医生的病人列表
	 */
	public void savaPatients(List<Patient> patients) {
		if (patients == null) {
			return;
		}
		SQLiteDatabase db = sqliteDB();
		try {
			db.beginTransaction();
			for (Patient p : patients) {
				if (p == null) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("voipID", p.getVoipid());
				values.put("sickPhone", p.getPhone());
				values.put("name", p.getName());
				values.put("userName", p.getRealName());
				values.put("sex", p.getSex());
				values.put("age", p.getAge());
				values.put("photo", p.getPhoto());
				values.put("birthday", p.getBirthday());
				values.put("icallState", p.getIcall_state());
				values.put("isMyDoctor", p.getIsmydoctor());
				values.put("hospitalState", p.getHospital_state());
				values.put("vipLevel", p.getVip_level());
				values.put("endTime", p.getEndTime());
				values.put("depart", p.getDepart());
				values.put("diagnosis", p.getDiagnosis());
				values.put("detail", p.getDetail());
				values.put("sickHistory", p.getSickHistory());
				values.put("sensHistory", p.getSensHistory());
				values.put("createDate", p.getCreatDate());
				values.put("updateTime", p.getUpdateTime());
				values.put("levelFlag", p.getLevelFlag());
				values.put("assDocRelationId", p.getAssDocRelationId());
				String pinyin = p.getPinyin();
				// Missing pinyin is derived from the name with CharactorParse.getSpell.
				if (TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(p.getName())) {
					pinyin = CharactorParse.getSpell(p.getName());
				}
				values.put("pinyin", pinyin);
				String letter = p.getLetter();
				if (TextUtils.isEmpty(letter) && !TextUtils.isEmpty(pinyin)) {
					// The index letter is the upper-cased first pinyin character, so "wang" gives
					// "W". It stays null when neither letter, pinyin nor name is available.
					letter = pinyin.substring(0, 1).toUpperCase();
				}
				values.put("letter", letter);
				db.insert(TableManage.TABLES_NAME_PATIENTS, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(TAG, "savaPatients " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 病人分类: 0 在院, 1 出院, 2 已注册(有VoIP帐号), 3 会员
	 */
	public ArrayList<Patient> queryPatientInfoByType(String type) {
		String where = getPatientTypeWhere(type);
		return queryPatients(where, null);
	}

	/**
	 * 在一类病人中按姓名、手机号或拼音查找
	 */
	public ArrayList<Patient> queryPatientByLike(String type, String key) {
		String like = "%" + (key == null ? "" : key) + "%";
		String where = "(" + getPatientTypeWhere(type) + ") AND (name LIKE ? OR sickPhone LIKE ? OR pinyin LIKE ? OR userName LIKE ?)";
		return queryPatients(where, new String[] { like, like, like, like });
	}

	/**
	 * Maps the type code to a SQL filter. Any other value, including null, gives "1 = 1", which
	 * returns every patient.
	 */
	private String getPatientTypeWhere(String type) {
		if ("0".equals(type)) {
			return "hospitalState = 'in'";
		} else if ("1".equals(type)) {
			return "hospitalState = 'out'";
		} else if ("2".equals(type)) {
			return "voipID IS NOT NULL AND voipID != ''";
		} else if ("3".equals(type)) {
			return "vipLevel IS NOT NULL AND vipLevel != ''";
		}
		return "1 = 1";
	}

	private ArrayList<Patient> queryPatients(String where, String[] args) {
		ArrayList<Patient> list = new ArrayList<Patient>();
		Cursor cursor = null;
		try {
			// Sorted by pinyin so the list can be indexed by letter.
			cursor = sqliteDB().query(TableManage.TABLES_NAME_PATIENTS, null, where, args, null, null, "pinyin ASC");
			while (cursor != null && cursor.moveToNext()) {
				Patient p = new Patient();
				p.setVoipid(getString(cursor, "voipID"));
				p.setPhone(getString(cursor, "sickPhone"));
				p.setName(getString(cursor, "name"));
				p.setRealName(getString(cursor, "userName"));
				p.setSex(getString(cursor, "sex"));
				p.setAge(getString(cursor, "age"));
				p.setPhoto(getString(cursor, "photo"));
				p.setBirthday(getString(cursor, "birthday"));
				p.setIcall_state(getString(cursor, "icallState"));
				p.setIsmydoctor(getString(cursor, "isMyDoctor"));
				p.setHospital_state(getString(cursor, "hospitalState"));
				p.setVip_level(getString(cursor, "vipLevel"));
				p.setEndTime(getString(cursor, "endTime"));
				p.setDepart(getString(cursor, "depart"));
				p.setDiagnosis(getString(cursor, "diagnosis"));
				p.setDetail(getString(cursor, "detail"));
				p.setSickHistory(getString(cursor, "sickHistory"));
				p.setSensHistory(getString(cursor, "sensHistory"));
				p.setCreatDate(getString(cursor, "createDate"));
				p.setUpdateTime(getString(cursor, "updateTime"));
				p.setLevelFlag(getString(cursor, "levelFlag"));
				p.setAssDocRelationId(getString(cursor, "assDocRelationId"));
				p.setPinyin(getString(cursor, "pinyin"));
				p.setLetter(getString(cursor, "letter"));
				list.add(p);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryPatients " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	public void deletePatientsInfo() {
		try {
			sqliteDB().delete(TableManage.TABLES_NAME_PATIENTS, null, null);
		} catch (Exception e) {
			LogUtil.e(TAG, "deletePatientsInfo " + e.toString());
		}
	}

	/**
	 * 退出登录时清除病人列表
	 */
	public void delPatients() {
		deletePatientsInfo();
	}

	// ---------------------------------------------------------------
	// 其他
	// ---------------------------------------------------------------

	/**
	 * VoIP 帐号对应的联系人名称; 是自己时为自己的帐号(userid)
	 */
	public String queryContactNameBySip(String sip, String userid) {
		if (TextUtils.isEmpty(sip)) {
			return "";
		}
		ClientAuthInfo self = Global.clientInfo();
		if (self != null && sip.equals(self.getVoipAccount())) {
			return userid;
		}
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(DatabaseHelper.TABLES_NAME_SIP_CONFIG, new String[] { SipConfigColum.DISPLAY_NAME },
					SipConfigColum.VOIP_ACCOUNT + " = ?", new String[] { sip }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryContactNameBySip " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		String name = Global.getDisplayNameBySip(sip);
		return TextUtils.isEmpty(name) ? sip : name;
	}

	/**
	 * MOBILE_NUM IN (?, ?, ...) 共 count 个参数
	 */
	public String getSQLWhere(int count) {
		StringBuilder where = new StringBuilder("MOBILE_NUM IN (");
		for (int i = 0; i < count; i++) {
			where.append(i == 0 ? "?" : ",?");
		}
		return where.append(")").toString();
	}

	/**
	 * One argument per list entry, in order. A null entry becomes "" to keep positions aligned
	 * with the placeholders.
	 */
	public String[] getSQLWhereArgs(List<Phone> phones) {
		if (phones == null) {
			return new String[0];
		}
		String[] args = new String[phones.size()];
		for (int i = 0; i < phones.size(); i++) {
			args[i] = phones.get(i) == null ? "" : String.valueOf(phones.get(i).getPhoneNum());
		}
		return args;
	}

	/**
	 * Leaving a null key out lets update keep the stored value instead of writing NULL.
	 */
	private static void putIfNotNull(ContentValues values, String key, String value) {
		if (value != null) {
			values.put(key, value);
		}
	}

	private static String getString(Cursor cursor, String column) {
		// getColumnIndex returns -1 for a column not in the cursor; that case yields null here and
		// 0 in getInt and getLong.
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getString(index) : null;
	}

	private static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getInt(index) : 0;
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getLong(index) : 0;
	}

	/**
	 * Trims, then parses. Null, empty or non-numeric text returns def; for example " 42 " gives 42
	 * and "abc" gives def.
	 */
	private static long parseLong(String value, long def) {
		if (TextUtils.isEmpty(value)) {
			return def;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
