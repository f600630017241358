/*
 * Reads and writes per-conversation settings in the user_setting table through the inherited
 * sqliteDB() connection, with one row per username. Reads never return null: a missing row or a
 * failure leaves a default UserSetting, and errors are logged rather than thrown.
 * updateUserSettingInfo falls back to insertUserSettingInfo when no row matches, so callers can
 * use it for both new and existing conversations.
 */
package com.brinofen.rentarix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.brinofen.rentarix.model.im.UserSetting;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 会话设置(user_setting 表): 新消息通知、置顶、显示群成员名; username 为联系人或群组 id
 */
public class UserSettingInfoStorage extends AbstractSQLManager {

	private static final String TAG = LogUtil.getLogUtilsTag(UserSettingInfoStorage.class);
	private static final String TABLE = TableManage.TABLES_NAME_USER_SETTING;

	private static UserSettingInfoStorage mInstance;

	public static UserSettingInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new UserSettingInfoStorage();
		}
		return mInstance;
	}

	private UserSettingInfoStorage() {
		super();
	}

	/**
	 * user_setting is created by TableManage.createTable, and this override adds nothing to it.
	 */
	@Override
	protected void createTable(SQLiteDatabase db) {

	}

	/**
	 * 新的默认设置(未保存: username 为 null)
	 */
	public UserSetting getNewUserSetting() {
		return new UserSetting();
	}

	/**
	 * 一个会话的设置, 未保存过时为默认设置(username 为 null), 不会为 null
	 */
	public UserSetting getUserSetting(String username) {
		UserSetting setting = new UserSetting();
		// An empty or null username returns the defaults without touching the database.
		if (TextUtils.isEmpty(username)) {
			return setting;
		}
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(TABLE, null, "username = ?", new String[] { username }, null, null, null);
			// Only the first matching row is read; username is unique in the table, so at most one
			// row exists.
			if (cursor != null && cursor.moveToFirst()) {
				setting.setCursor(cursor);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getUserSetting " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return setting;
	}

	/**
	 * 所有保存过的会话设置, 按 username
	 */
	public HashMap<String, UserSetting> getAllUserSetting() {
		HashMap<String, UserSetting> settings = new HashMap<String, UserSetting>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(TABLE, null, null, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				UserSetting setting = new UserSetting();
				setting.setCursor(cursor);
				// Rows without a username are skipped, and because username is unique no map key
				// is overwritten.
				if (setting.username != null) {
					settings.put(setting.username, setting);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getAllUserSetting " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return settings;
	}

	public long insertUserSettingInfo(UserSetting setting) {
		if (setting == null || TextUtils.isEmpty(setting.username)) {
			return -1;
		}
		ContentValues values = setting.buildContentValues();
		// With no id yet, the ID key is dropped so that AUTOINCREMENT assigns one, which is then
		// written back to setting.id. A username that already exists replaces the old row because
		// of UNIQUE ON CONFLICT REPLACE.
		if (setting.id <= 0) {
			values.remove("ID");
		}
		try {
			long id = sqliteDB().insert(TABLE, null, values);
			if (id > 0) {
				setting.id = (int) id;
			}
			return id;
		} catch (Exception e) {
			LogUtil.e(TAG, "insertUserSettingInfo " + e.toString());
		}
		return -1;
	}

	public void updateUserSettingInfo(UserSetting setting) {
		if (setting == null || TextUtils.isEmpty(setting.username)) {
			return;
		}
		ContentValues values = setting.buildContentValues();
		// ID is never rewritten on update; rows are matched by username only.
		values.remove("ID");
		try {
			int rows = sqliteDB().update(TABLE, values, "username = ?", new String[] { setting.username });
			// Zero rows means this conversation had no row yet, so it is inserted instead.
			if (rows <= 0) {
				insertUserSettingInfo(setting);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "updateUserSettingInfo " + e.toString());
		}
	}
}
