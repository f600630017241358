/*
 * Stores the user's own SIP account and per-contact SIP state (signature, photo, MD5, SIP account,
 * name, sex) as rows of one table, sip_config, through the database handle returned by sqliteDB().
 * A lazily created singleton serves every caller. Contact rows are keyed by mobile number, which
 * is normalised first: some methods use TextUtil.formatPhone and others strip a leading "+86".
 * Rows are also looked up by VOIPACCOUNT or USERID. A contact photo is refreshed in stages:
 * addContactState returns the entries whose photo changed, the new image bytes are stored with
 * updateContactStatePhoto, and getUpdatePhotoEntry lists rows whose PHOTO_MD5 still differs from
 * PHOTO_UPDATE. Most methods catch their own exceptions and return null, false, 0 or "", while
 * saveVoipAccount and queryPhoto can throw SQLException.
 */
package com.brinofen.rentarix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.structure.ArrayLists;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.VoipAccountInfo;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * sip联系人信息数据库管理
 * 
 */
public class UserSipInfoStorage extends AbstractSQLManager {

	public static final int SIP_ENTERPRISE_BOOK = 1;
	public static final int SIP_OTHER = 2;
	public static final int SIP_PHONE_BOOK = 0;

	private static UserSipInfoStorage mInstance;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards. The
	 * constructor is private, so this method is the only way to get one.
	 */
	public static UserSipInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new UserSipInfoStorage();
		}
		return mInstance;
	}

	private UserSipInfoStorage() {
		super();
	}

	/**
	 * This override issues no SQL, so it creates no table, including sip_config.
	 */
	@Override
	protected void createTable(SQLiteDatabase db) {

	};

	/**
	 * 更新sip
	 * 
	 */
	public void updateSipConfigInfo(String userId, ContentValues values) {
		// Updates every row whose USERID equals userId. String.valueOf turns a null userId into
		// the text "null", not a SQL NULL. SQL errors are logged and swallowed. The finally block
		// clears the caller's ContentValues, so the caller cannot reuse it after this call.
		String whereClause;
		try {
			whereClause = "USERID=?";
			sqliteDB().update("sip_config", values, whereClause, new String[] { String.valueOf(userId) });
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			LogUtil.e(sqle.toString());
		} finally {
			if (values != null)
				values.clear();
		}
	}

	/**
	 * 保存用户账号
	 * 
	 * @param sipInfo
	 * @throws SQLException
	 */
	public synchronized void saveVoipAccount(VoipAccountInfo sipInfo) throws SQLException {

		// Puts only the non-empty fields into the row, except DISPLAY_NAME, which is always put
		// even when it is null. The method then deletes any row with the same USERID and inserts
		// the new one, so saving the same user twice replaces the row instead of duplicating it.
		// Being synchronized stops another synchronized call on this instance from running between
		// the delete and the insert.
		ContentValues values = null;
		String whereClause = null;
		try {
			values = new ContentValues();
			if (!TextUtil.isEmpty(sipInfo.getUserid())) {
				values.put("USERID", sipInfo.getUserid());
			}
			if (!TextUtil.isEmpty(sipInfo.getMdn())) {
				values.put("MOBILE_NUM", sipInfo.getMdn());
			}
			if (!TextUtil.isEmpty(sipInfo.getVoipaccount())) {
				values.put("VOIPACCOUNT", sipInfo.getVoipaccount());
			}
			if (!TextUtil.isEmpty(sipInfo.getSignature())) {
				values.put("SIGNATURE", sipInfo.getSignature());
			}
			if (!TextUtil.isEmpty(sipInfo.getPhotourl())) {
				values.put("PHOTO_URL", sipInfo.getPhotourl());
			}
			values.put("DISPLAY_NAME", sipInfo.getDisplayName());

			// 构造optr语句的条件
			whereClause = "USERID=?";

			// 先删除，再插入
			sqliteDB().delete("sip_config", whereClause, new String[] { String.valueOf(sipInfo.getUserid()) });
			// When the user id is empty, USERID is left out of the row, and the delete above
			// matches USERID against the text "null".
			sqliteDB().insert("sip_config", null, values);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, not only a database error, reaches the caller as an SQLException that
			// carries just the original message. The stack trace is printed here first.
			throw new SQLException(e.getMessage());
		} finally {
			if (values != null)
				values.clear();
		}
	}

	/**
	 * 查询用户账号
	 * 
	 * @return
	 */
	public VoipAccountInfo queryVoipAccount() {

		// Runs an unfiltered, unordered query and reads only the first row, so when contact rows
		// share the table the row returned depends on SQLite's row order. DISPLAY_NAME and
		// PHOTO_MD5 are not copied into the result. Returns null when the table is empty or the
		// query fails.
		Cursor cursor = null;
		VoipAccountInfo result = null;
		try {
			cursor = sqliteDB().query("sip_config", null, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				result = new VoipAccountInfo();
				if (cursor.moveToFirst()) {
					result.setUserid(cursor.getString(cursor.getColumnIndex("USERID")));
					result.setMdn(cursor.getString(cursor.getColumnIndex("MOBILE_NUM")));
					result.setVoipaccount(cursor.getString(cursor.getColumnIndex("VOIPACCOUNT")));
					result.setSignature(cursor.getString(cursor.getColumnIndex("SIGNATURE")));
					result.setPhotourl(cursor.getString(cursor.getColumnIndex("PHOTO_URL")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Maps every row of sip_config to a VoipAccountInfo, with ENTERPRISE_NAME stored as the real
	 * name. The list is created before the query, so the method never returns null. It is empty
	 * when the table is empty, and after an error it holds the rows read before the failure.
	 */
	public List<VoipAccountInfo> getCapabilityContact() {
		Cursor cursor = null;
		List<VoipAccountInfo> result = new ArrayList<VoipAccountInfo>();


		try {
			cursor = sqliteDB().query("sip_config", null, null, null, null, null, null);


			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {

					VoipAccountInfo voipinfo = new VoipAccountInfo();

					voipinfo.setUserid(cursor.getString(cursor.getColumnIndex("USERID")));
					voipinfo.setMdn(cursor.getString(cursor.getColumnIndex("MOBILE_NUM")));
					voipinfo.setVoipaccount(cursor.getString(cursor.getColumnIndex("VOIPACCOUNT")));
					voipinfo.setSignature(cursor.getString(cursor.getColumnIndex("SIGNATURE")));
					voipinfo.setPhotourl(cursor.getString(cursor.getColumnIndex("PHOTO_URL")));
					voipinfo.setPhotoMD5(cursor.getString(cursor.getColumnIndex("PHOTO_MD5")));
					voipinfo.setDisplayName(cursor.getString(cursor.getColumnIndex("DISPLAY_NAME")));
					voipinfo.setRealName(cursor.getString(cursor.getColumnIndex("ENTERPRISE_NAME")));

					result.add(voipinfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 查询是否voip用户存在
	 * 
	 * @param userid
	 * @return
	 */
	public boolean isExistVoipAccount(String userid) {
		// A null userid returns false without touching the database. Otherwise the result is true
		// when at least one row has that USERID, and false on any error.
		boolean isExist = false;
		if (userid == null)
			return isExist;

		Cursor cursor = null;
		try {
			// 构造where语句
			String strWhere = "USERID=?";

			cursor = sqliteDB().query("sip_config", null, strWhere, new String[] { userid }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isExist;
	}

	/**
	 * sip号码转手机号
	 * 
	 * @param sipaccount
	 * @return
	 */
	public String getMobilePhoneBySip(String sipaccount) {
		// Returns MOBILE_NUM from the first row whose VOIPACCOUNT equals the argument. Returns
		// null for empty input, when no row matches, or on error.
		String mobilePhone = null;
		if (!TextUtils.isEmpty(sipaccount)) {
			Cursor cursor = null;
			try {
				String strWhere = "VOIPACCOUNT=?";
				cursor = sqliteDB().query("sip_config", null, strWhere, new String[] { sipaccount }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					mobilePhone = cursor.getString(cursor.getColumnIndex("MOBILE_NUM"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return mobilePhone;
	}

	/**
	 * Uses the same lookup as getMobilePhoneBySip but reads ENTERPRISE_NAME from the first row
	 * with that VOIPACCOUNT. Returns null when there is no match or the input is empty.
	 */
	public String getEnterpriseNameBySip(String sip) {
		String name = null;
		if (!TextUtils.isEmpty(sip)) {
			Cursor cursor = null;
			try {
				String strWhere = "VOIPACCOUNT=?";
				cursor = sqliteDB().query("sip_config", null, strWhere, new String[] { sip }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					name = cursor.getString(cursor.getColumnIndex("ENTERPRISE_NAME"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return name;
	}

	/**
	 * 删除Voip用户
	 */
	public void deleteAllVoipAccount() {
		// Deletes every row of sip_config, including contact-state rows, with the same effect as
		// deleteAllContactState.
		try {
			sqliteDB().delete("sip_config", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加好友签名 存储数据库
	 * 
	 */
	public void addContactState(ContactState.Entry entry) {
		// Passes checkMobile as true, so an entry whose mobile fails CheckUtil.checkMDN is dropped
		// silently.
		insertOrUpdateContactState(entry, true);
	}

	public void insertOrUpdateContactState(ContactState.Entry entry, boolean checkMobile) {
		// With checkMobile false, a mobile that is not a valid MDN still gets formatted and
		// written below.
		if (checkMobile && !CheckUtil.checkMDN(entry.getMobile())) {
			return;
		}

		ContentValues values = null;
		String whereClause = null;
		try {
			values = new ContentValues();
			if (!TextUtils.isEmpty(entry.getUserId()))
				values.put("USERID", entry.getUserId());
			// The formatted number is used both as the stored MOBILE_NUM and as the key of the
			// existence check and the update, so these steps all agree on one form of the number.
			String mobile = TextUtil.formatPhone(entry.getMobile());
			values.put("MOBILE_NUM", mobile);
			// update_time is written on every save, while the optional text columns are written
			// only when non-empty, so an empty value never overwrites a stored one.
			values.put("update_time", entry.getUpdateTimeValue());
			if (!TextUtils.isEmpty(entry.getPhotoMD5())) {
				values.put("PHOTO_MD5", entry.getPhotoMD5());
			}
			if (!TextUtils.isEmpty(entry.getSignature())) {
				values.put("SIGNATURE", entry.getSignature());
			}
			if (!TextUtil.isEmpty(entry.getPhotoUrl())) {
				values.put("PHOTO_URL", entry.getPhotoUrl());
			}
			if (!TextUtil.isEmpty(entry.getSipaccount())) {
				values.put("VOIPACCOUNT", entry.getSipaccount());
			}
			if (!TextUtil.isEmpty(entry.getDisplayName())) {
				values.put("DISPLAY_NAME", entry.getDisplayName());
			}
			if (!TextUtil.isEmpty(entry.getPhoneBookName())) {
				values.put("PHONEBOOK_NAME", entry.getPhoneBookName());
			}

			// This is an upsert keyed on MOBILE_NUM. isExistContactState checks the MDN again, so
			// a number that fails checkMDN always takes the insert branch, and saving it again
			// adds another row.
			if (isExistContactState(mobile)) {
				whereClause = "MOBILE_NUM=?";
				sqliteDB().update("sip_config", values, whereClause, new String[] { mobile });
			} else {
				sqliteDB().insert("sip_config", null, values);
			}
		} catch (Exception e) {
			// Errors are logged with TAG and not rethrown, so callers cannot tell when a save
			// failed.
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (values != null)
				values.clear();
		}
	}

	/**
	 * 获取本地已存储好友签名的mobile列表
	 * 
	 * @return
	 */
	public ArrayList<String> getMobiles() {
		// Returns null, not an empty list, when the table is empty or the query fails. Rows
		// without a mobile number add null elements, for example an account row saved without an
		// mdn.
		ArrayList<String> result = null;
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("sip_config", new String[] { "MOBILE_NUM", }, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<String>();
				while (cursor.moveToNext()) {
					String phone = cursor.getString(cursor.getColumnIndex("MOBILE_NUM"));
					result.add(phone);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * An invalid MDN returns 0 without touching the table. Otherwise the method deletes the rows
	 * whose MOBILE_NUM equals the formatted number.
	 */
	public int deleteContactState(String phone_num) {
		if (!CheckUtil.checkMDN(phone_num)) {
			return 0;
		} else {
			int rows = 0;
			try {
				String strWhere = "MOBILE_NUM=?";
				sqliteDB().delete("sip_config", strWhere, new String[] { TextUtil.formatPhone(phone_num) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rows;
		}
	}

	/**
	 * 删除所有好友联系人信息
	 */
	public void deleteAllContactState() {
		// Deletes all of sip_config, the same as deleteAllVoipAccount, so the user's own account
		// row goes as well.
		try {
			sqliteDB().delete("sip_config", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 存储签名到手机DB中，返回头像需要更新的条目
	 */
	public ArrayList<ContactState.Entry> addContactState(ArrayList<ContactState.Entry> cse) {

		// Saves a batch of contact states in three passes. It fills in phone-book names from the
		// local contacts cache, collects the entries whose photo must be fetched, and upserts
		// every entry. It returns the collected entries, or null for a null batch.
		if (cse != null) {

			// 用本地通讯录中的联系人姓名填充电话本名称
			ArrayLists<SimpleContact> contacts = ContactsCache.getInstance().getContacts();

			for (ContactState.Entry entry : cse) {
				if (contacts != null) {
					if (!TextUtil.isEmpty(entry.getMobile())) {
						// getValueByPhone finds a candidate contact. The name is set only when one
						// of that contact's numbers equals the entry's mobile string exactly.
						SimpleContact localC = contacts.getValueByPhone(entry.getMobile());
						if (localC != null) {
							if (localC.getPhoneList() != null) {
								for (Phone ph : localC.getPhoneList()) {
									if (ph != null) {
										if (entry.getMobile().equals(ph.getPhoneNum())) {
											entry.setPhoneBookName(localC.getName());
										}
									}
								}
							}
						}
					}
				}
			}

			ArrayList<ContactState.Entry> temp = new ArrayList<ContactState.Entry>();
			ArrayList<ContactState.Entry> temp2 = new ArrayList<ContactState.Entry>();
			// temp collects the entries that need a photo download, and temp2 holds every entry,
			// which is saved after the comparison below.
			for (ContactState.Entry entry : cse) {
				if (!TextUtils.isEmpty(entry.getPhotoMD5()) || !TextUtils.isEmpty(entry.getPhotoUrl())) {
					String md5 = entry.getPhotoMD5();
					String url = entry.getPhotoUrl();
					// The stored row is read before the upserts below, so the comparison is made
					// against the previously saved state.
					ContactState.Entry entry2 = queryContactState(entry.getMobile());
					String md5_2 = null;
					if (entry2 != null) {
						md5_2 = entry2.getPhotoMD5();
					}

					// The entry is added when both its MD5 and its URL are non-blank and either
					// the stored PHOTO_MD5 or the stored PHOTO_UPDATE differs from the new MD5.
					// With no stored row, md5_2 is null, and the first test is true, so the
					// short-circuit never calls entry2. Example: stored "a"/"a" with incoming "a"
					// is skipped, while incoming "b" is added.
					if (md5 != null && md5.trim().length() > 0 && url != null && url.trim().length() > 0 && (!md5.equals(md5_2) || !md5.equals(entry2.getUpdatetime()))) {
						temp.add(entry);
					}
				}
				temp2.add(entry);
			}

			try {
				// Each entry goes through addContactState, so entries with an invalid MDN are
				// saved no matter what but can still appear in the returned list.
				for (ContactState.Entry entry : temp2) {
					addContactState(entry);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (temp2 != null) {
					temp2.clear();
				}
			}
			return temp;
		}

		return null;
	}

	/**
	 * Lists the rows that have a non-empty PHOTO_MD5 differing from PHOTO_UPDATE, that is, rows
	 * whose photo has not yet been recorded as current. Returns null when the table is empty.
	 */
	public ArrayList<ContactState.Entry> getUpdatePhotoEntry() {
		ArrayList<ContactState.Entry> entries = null;

		Cursor cursor = null;
		try {

			cursor = sqliteDB().query("sip_config", null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				entries = new ArrayList<ContactState.Entry>();
				while (cursor.moveToNext()) {
					String md5 = cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5"));
					String uodateTime = cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_UPDATE"));
					// Example: PHOTO_MD5 "x" with PHOTO_UPDATE null or "y" is listed, and "x" with
					// "x" is skipped.
					if (!TextUtils.isEmpty(md5) && !md5.equals(uodateTime)) {
						ContactState.Entry entry = new ContactState.Entry();
						entry.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
						entry.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
						entry.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
						entry.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));
						entry.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME")));
						entry.setPhotoMD5(md5);
						entry.setUpdatetime(uodateTime);

						entries.add(entry);
					}
				}
			}

		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return entries;
	}

	/**
	 * 更新图片更新时间
	 * 
	 * @param updateTime
	 */
	public void updateContactStatePhoto(String phone_num, String updateTime, byte[] bitmap, String photoUrl) {
		// Updates only and never inserts, so a number without a row is ignored. The number is
		// normalised by stripping "+86" instead of calling formatPhone. PHOTO is written only when
		// bytes are given, but PHOTO_UPDATE is written every time, even as null.
		if (CheckUtil.checkMDN(phone_num)) {

			ContentValues values = null;
			try {
				if (phone_num.startsWith("+86"))
					phone_num = phone_num.substring(3, phone_num.length());
				String strWhere = "MOBILE_NUM=?";
				values = new ContentValues();
				values.put("MOBILE_NUM", phone_num);
				if (bitmap != null)
					values.put("PHOTO", bitmap);
				values.put("PHOTO_UPDATE", updateTime);
				if (!TextUtils.isEmpty(photoUrl)) {
					values.put("PHOTO_URL", photoUrl);
				}

				sqliteDB().update("sip_config", values, strWhere, new String[] { phone_num });

			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
			} finally {
				if (values != null)
					values.clear();
			}
		}

	}

	/**
	 * 更新头像数据及头像MD5
	 * 
	 */
	public void updateContactStatePhoto(String phone_num, byte[] bitmap, String photoMd5) {
		// Sets PHOTO and PHOTO_MD5 but not PHOTO_UPDATE. A row changed here keeps appearing in
		// getUpdatePhotoEntry until PHOTO_UPDATE is set to the same MD5.
		if (CheckUtil.checkMDN(phone_num)) {

			ContentValues values = null;
			try {
				if (phone_num.startsWith("+86"))
					phone_num = phone_num.substring(3, phone_num.length());
				String strWhere = "MOBILE_NUM=?";
				values = new ContentValues();
				values.put("MOBILE_NUM", phone_num);
				if (bitmap != null)
					values.put("PHOTO", bitmap);
				if (photoMd5 != null)
					values.put("PHOTO_MD5", photoMd5);

				sqliteDB().update("sip_config", values, strWhere, new String[] { phone_num });

			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
			} finally {
				if (values != null)
					values.clear();
			}
		}

	}

	/**
	 * 获取本地头像数据
	 * 
	 * @param account
	 * @return
	 * @throws SQLException
	 */
	public byte[] queryPhoto(String account) throws SQLException {
		// A null account throws before any query is run. The account is matched as given, without
		// normalisation. Query errors are logged, and the method then returns null.
		if (account == null) {
			throw new SQLException("account number is null");
		}

		String strWhere = "MOBILE_NUM=?";
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("sip_config", new String[] { "PHOTO" }, strWhere, new String[] { account }, null, null, null);

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				final byte[] blob = cursor.getBlob(cursor.getColumnIndex("PHOTO"));
				return blob;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * 判断联系人签名 是否存在
	 * 
	 * @param phone_num
	 * @return
	 */
	public boolean isExistContactState(String phone_num) {

		// Returns false for a number that fails checkMDN, without querying. A leading "+86" is
		// stripped before the match.
		if (!CheckUtil.checkMDN(phone_num)) {
			return false;
		} else {
			if (phone_num.startsWith("+86"))
				phone_num = phone_num.substring(3, phone_num.length());
			Cursor cursor = null;
			try {
				// 构造where语句
				String strWhere = "MOBILE_NUM=?";
				cursor = sqliteDB().query(false, "sip_config", null, strWhere, new String[] { phone_num }, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return false;
	}

	/**
	 * 读取联系人签名信息
	 * 
	 * @param phone_num
	 * @return
	 */
	public ContactState.Entry queryContactState(String phone_num) {
		// Reads every contact column, including SIP_SOURCE and ENTERPRISE_NAME.
		// getColumnIndexOrThrow makes a missing column an error, and any error returns null.
		ContactState.Entry bean = null;
		if (!CheckUtil.checkMDN(phone_num)) {
			return bean;
		} else {
			phone_num = TextUtil.formatPhone(phone_num);
			Cursor cursor = null;
			try {
				String strWhere = "MOBILE_NUM=?";
				cursor = sqliteDB().query("sip_config", null, strWhere, new String[] { phone_num }, null, null, null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					bean = new ContactState.Entry();
					bean.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
					bean.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
					bean.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
					bean.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));
					bean.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME")));
					bean.setPhotoMD5(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5")));
					bean.setUpdatetime(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_UPDATE")));
					bean.setPhoneBookName(cursor.getString(cursor.getColumnIndexOrThrow("PHONEBOOK_NAME")));
					bean.setRealName(cursor.getString(cursor.getColumnIndexOrThrow("ENTERPRISE_NAME")));
					bean.setSipSource(cursor.getInt(cursor.getColumnIndexOrThrow("SIP_SOURCE")));
				}
			} catch (Exception e) {
				bean = null;
				LogUtil.e(TAG + " " + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return bean;
		}
	}

	/**
	 * 读取所有联系人签名信息列表
	 * 
	 * @return
	 */
	public List<ContactState.Entry> queryAllContactState() {
		// Returns null rather than an empty list when there are no rows. PHONEBOOK_NAME,
		// ENTERPRISE_NAME and SIP_SOURCE are not read.
		List<ContactState.Entry> result = null;
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("sip_config", null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<ContactState.Entry>();
				while (cursor.moveToNext()) {
					ContactState.Entry entry = new ContactState.Entry();
					entry.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
					entry.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
					entry.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
					entry.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));
					entry.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME")));
					entry.setPhotoMD5(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5")));
					entry.setUpdatetime(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_UPDATE")));
					result.add(entry);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 查询联系人性别
	 * 
	 * @param mobile
	 * @return
	 */
	public int queryContactSex(String mobile) {
		// Returns 0 for an invalid number, a missing row or an error, so callers cannot tell these
		// cases from a stored sex of 0.
		if (!CheckUtil.checkMDN(mobile)) {
			return 0;
		} else {
			mobile = TextUtil.formatPhone(mobile);
			Cursor cursor = null;
			try {
				String strWhere = "MOBILE_NUM=?";
				cursor = sqliteDB().query(false, "sip_config", new String[] { "SEX" }, strWhere, new String[] { mobile }, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
					return cursor.getInt(cursor.getColumnIndexOrThrow("SEX"));
			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return 0;
	}

	/**
	 * 根据sip更新性别
	 * 
	 * @return
	 */
	public int updateContactSex(int contactSex, String sip) {
		// Returns the number of rows whose VOIPACCOUNT matched. A null sip is bound as the text
		// "null".
		int rows = 0;
		ContentValues values = new ContentValues();
		try {
			String where = "VOIPACCOUNT = ?";
			values.put("SEX", contactSex);
			rows = sqliteDB().update("sip_config", values, where, new String[] { String.valueOf(sip) });
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.getStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		return rows;
	}

	/**
	 * 查询voip用户联系人用户信息
	 * 
	 * @param sipaccount
	 * @return
	 */
	public ContactState.Entry queryContactStateBySipaccount(String sipaccount) {
		// A value that passes checkMDN is treated as a mobile number and looked up by MOBILE_NUM.
		// Anything else is matched against VOIPACCOUNT.
		ContactState.Entry bean = null;
		if (TextUtil.isEmpty(sipaccount)) {
			return null;
		} else {
			if (CheckUtil.checkMDN(sipaccount)) {
				return queryContactState(sipaccount);
			} else {
				Cursor cursor = null;
				try {
					String strWhere = "VOIPACCOUNT=?";
					cursor = sqliteDB().query(false, "sip_config", null, strWhere, new String[] { sipaccount }, null, null, null, null);

					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						bean = new ContactState.Entry();
						// USERID and update_time are read through the tryGet helpers, with null
						// and the current time passed as the defaults.
						bean.setUserId(tryGetString(cursor, "USERID", null));
						bean.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
						bean.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
						bean.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
						bean.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));
						bean.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME")));
						bean.setPhotoMD5(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5")));
						bean.setUpdatetime(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_UPDATE")));
						bean.setPhoneBookName(cursor.getString(cursor.getColumnIndexOrThrow("PHONEBOOK_NAME")));
						bean.setRealName(cursor.getString(cursor.getColumnIndexOrThrow("ENTERPRISE_NAME")));
						bean.setSipSource(cursor.getInt(cursor.getColumnIndexOrThrow("SIP_SOURCE")));
						bean.setUpdateTimeValue(tryGetLong(cursor, "update_time", System.currentTimeMillis()));

					}
				} catch (Exception e) {
					bean = null;
					LogUtil.e(TAG + " " + e.toString());
				} finally {
					if (cursor != null)
						cursor.close();
				}
				return bean;
			}
		}
	}

	/**
	 * PHOTO is column 0 because of the projection order. The isNull check skips rows without image
	 * bytes. BitmapFactory returns null when the bytes cannot be decoded, and the method then
	 * returns null.
	 */
	public synchronized Bitmap loadContactStatePhoto(String phone_num) {
		Cursor cursor = null;
		Bitmap bitmap = null;
		if (!CheckUtil.checkMDN(phone_num)) {
			return bitmap;
		} else {
			phone_num = TextUtil.formatPhone(phone_num);
			String strWhere = "MOBILE_NUM=?";
			try {
				cursor = sqliteDB().query("sip_config", new String[] { "PHOTO", "MOBILE_NUM" }, strWhere, new String[] { phone_num }, null, null, null);
				if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
					byte[] b = cursor.getBlob(0);
					bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				}
			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return bitmap;
	}

	/**
	 * Works like the phone-based loader, but the SIP value is matched as given and only an empty
	 * value is rejected.
	 */
	public synchronized Bitmap loadContactStatePhotoBySip(String sip) {
		Cursor cursor = null;
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(sip)) {
			return bitmap;
		} else {
			String strWhere = "VOIPACCOUNT=?";
			try {
				cursor = sqliteDB().query("sip_config", new String[] { "PHOTO", "MOBILE_NUM" }, strWhere, new String[] { sip }, null, null, null);
				if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
					byte[] b = cursor.getBlob(0);
					bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				}
			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return bitmap;
	}

	/**
	 * 根据号码列表读取头像数据
	 * 
	 * @param recipients
	 *            要查询的号码列表
	 * @param xPhotoMap
	 *            输出参数，存放号码对应的头像数据
	 */
	public void loadContactStatePhoto(ArrayList<String> recipients, ConcurrentHashMap<String, byte[]> xPhotoMap) {
		// Fills xPhotoMap with MOBILE_NUM to PHOTO for the recipients that have a stored photo.
		// Keys already in the map are overwritten, and other keys are kept. Null or empty inputs
		// return without running a query.
		String[] EMPTY_STRING_ARRAY = new String[0];
		if (recipients == null || xPhotoMap == null) {
			return;
		}

		int count = recipients.size();
		if (count == 0) {
			return;
		}

		// Builds one placeholder per recipient, so three recipients give "MOBILE_NUM IN(?,?,?)".
		// The list is then bound as the arguments in order.
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.setLength(0);
		mStringBuilder.append("MOBILE_NUM IN(");
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				mStringBuilder.append(',');
			}
			mStringBuilder.append('?');
		}
		mStringBuilder.append(')');
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("sip_config", new String[] { "MOBILE_NUM", "PHOTO" }, mStringBuilder.toString(), recipients.toArray(EMPTY_STRING_ARRAY), null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String phone = cursor.getString(0);
					byte[] p = cursor.getBlob(1);
					// Rows with no stored photo are skipped, so a missing key means there is no
					// image.
					if (p != null) {
						xPhotoMap.put(phone, p);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 查询所有联系人的签名
	 * 
	 * @param contacts
	 */
	public void queryAllContactState(ArrayLists<SimpleContact> contacts) {
		// Loads every row into a map keyed by MOBILE_NUM, where a later row with the same number
		// replaces an earlier one. It then copies the state onto each contact phone whose number
		// matches exactly. Status and online come from fields this query does not fill, so they
		// keep the values Entry starts with.
		Cursor cursor = null;
		HashMap<String, ContactState.Entry> map = null;
		try {
			cursor = sqliteDB().query("sip_config", new String[] { "MOBILE_NUM", "PHOTO_MD5", "PHOTO_URL", "SIGNATURE", "VOIPACCOUNT" }, null, null, null, null, null);
			map = new HashMap<String, ContactState.Entry>();
			while (cursor.moveToNext()) {
				ContactState.Entry entry = new ContactState.Entry();
				entry.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
				entry.setPhotoMD5(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5")));
				entry.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
				entry.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
				entry.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));
				map.put(entry.getMobile(), entry);
			}
			for (SimpleContact cont : contacts) {
				if (cont != null) {
					List<Phone> phones = cont.getPhoneList();
					if (phones != null) {
						for (Phone p : phones) {
							if (p != null && p.getPhoneNum() != null) {
								ContactState.Entry e = map.get(p.getPhoneNum());
								if (e != null) {
									p.setXFirendSignature(e.getSignature());
									p.setxFriendNumState(e.getStatus());
									p.setOnline(e.getOnline());
									if (!TextUtils.isEmpty(e.getPhotoMD5())) {
										// The photo tag is set to "1" on the contact when any of
										// its matched numbers has a stored MD5.
										cont.setxPhotoTag("1");
									}
									if (!TextUtil.isEmpty(e.getSipaccount())) {
										// The first matched phone that has a SIP account sets the
										// contact-level account. Each matched phone still gets its
										// own account.
										if (TextUtil.isEmpty(cont.getSipaccount())) {
											cont.setSipaccount(e.getSipaccount());
										}
										p.setSipaccount(e.getSipaccount());
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (map != null) {
				map.clear();
			}
		}
	}

	/**
	 * The selection and its arguments come from SQLiteManager, built from the contact's phone
	 * list. Columns are then read by position: 0 is MOBILE_NUM, 3 is SIGNATURE and 4 is
	 * VOIPACCOUNT. A null phone list raises an exception, which is caught and printed.
	 */
	public void querySingleContactState(SimpleContact cont) {
		Cursor cursor = null;
		if (cont != null) {
			try {
				String where = SQLiteManager.getInstance().getSQLWhere(cont.getPhoneList().size());
				String[] selectionArgs = SQLiteManager.getInstance().getSQLWhereArgs(cont.getPhoneList());
				cursor = sqliteDB().query("sip_config", new String[] { "MOBILE_NUM", "PHOTO_MD5", "PHOTO_URL", "SIGNATURE", "VOIPACCOUNT" }, where, selectionArgs, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String phone = cursor.getString(0);
						String signature = cursor.getString(3);
						String sip = cursor.getString(4);
						if (cont != null) {
							if (signature != null) {
								cont.setPhoneSignature(phone, signature);
							}
							if (!TextUtil.isEmpty(sip)) {
								if (TextUtil.isEmpty(cont.getSipaccount())) {
									cont.setSipaccount(sip);
								}
								cont.setPhoneSipaccount(phone, sip);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns "" for empty input or when no row matches. A matching row whose PHOTO_URL is NULL
	 * returns null.
	 */
	public String queryPhotoUrl(String mobile) throws SQLException {
		if (TextUtils.isEmpty(mobile)) {
			return "";
		}

		String strWhere = "MOBILE_NUM=?";
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("sip_config", new String[] { "PHOTO_URL" }, strWhere, new String[] { mobile }, null, null, null);

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				final String photoUrl = cursor.getString(cursor.getColumnIndex("PHOTO_URL"));
				return photoUrl;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return "";
	}

	/**
	 * 判断某个手机号码是否voip用户
	 * 
	 * @param phoneNum
	 * @return true：是
	 */
	public boolean isExistsVoipPhoneNum(String phoneNum) {
		// True only when a row has this MOBILE_NUM and a non-NULL VOIPACCOUNT. An empty-string
		// account still counts. A null argument is bound as the text "null".
		Cursor cursor = null;
		try {
			String sql = "select * from sip_config where MOBILE_NUM = ? and VOIPACCOUNT is not null";
			cursor = sqliteDB().rawQuery(sql, new String[] { String.valueOf(phoneNum) });
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * When photoUrl is empty, the update only rewrites MOBILE_NUM with its current value, so the
	 * row's data stays the same.
	 */
	public void updatePhotoUrl(String phone_num, String photoUrl) {
		if (CheckUtil.checkMDN(phone_num)) {

			ContentValues values = null;
			try {
				if (phone_num.startsWith("+86"))
					phone_num = phone_num.substring(3, phone_num.length());
				String strWhere = "MOBILE_NUM=?";
				values = new ContentValues();
				values.put("MOBILE_NUM", phone_num);
				if (!TextUtils.isEmpty(photoUrl)) {
					values.put("PHOTO_URL", photoUrl);
				}

				sqliteDB().update("sip_config", values, strWhere, new String[] { phone_num });

			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
			} finally {
				if (values != null)
					values.clear();
			}
		}

	}

	/**
	 * Returns "" for empty input or no match, but returns null when the matching row's MOBILE_NUM
	 * is NULL.
	 */
	public String queryPhoneByVoipId(String voipId) throws SQLException {
		if (TextUtils.isEmpty(voipId)) {
			return "";
		}

		String strWhere = "VOIPACCOUNT=?";
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("sip_config", new String[] { "MOBILE_NUM" }, strWhere, new String[] { voipId }, null, null, null);

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				final String mdn = cursor.getString(cursor.getColumnIndex("MOBILE_NUM"));
				return mdn;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return "";
	}

	/**
	 * This is the reverse of queryPhoneByVoipId. The mobile is matched as given, with no
	 * formatting.
	 */
	public String queryVoipIdByPhone(String mobile) throws SQLException {
		if (TextUtils.isEmpty(mobile)) {
			return "";
		}

		String strWhere = "MOBILE_NUM=?";
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("sip_config", new String[] { "VOIPACCOUNT" }, strWhere, new String[] { mobile }, null, null, null);

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				final String mdn = cursor.getString(cursor.getColumnIndex("VOIPACCOUNT"));
				return mdn;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return "";
	}

	/**
	 * True when any row has this VOIPACCOUNT. Empty input and errors give false.
	 */
	public boolean isExistsByVoip(String voipId) throws SQLException {
		if (TextUtils.isEmpty(voipId)) {
			return false;
		}

		String strWhere = "VOIPACCOUNT=?";
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("sip_config", new String[] { "MOBILE_NUM" }, strWhere, new String[] { voipId }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {

				return true;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

}
