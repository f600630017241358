/*
 * Keeps two kinds of backup records in the database from sqliteDB(): a mapping between local
 * contact group ids and CGID values, and one log row for each backup or restore. Every method
 * catches and logs exceptions. Where a result is expected, a failure returns null, false or -1,
 * the same values used for an empty answer.
 */
package com.brinofen.rentarix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.brinofen.rentarix.utils.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 通讯录备份: 本地联系人分组与备份分组 CGID 的对应(group_id_mapping), 备份/恢复记录(contacts_backup_log)
 */
public class ContactBackupStorage extends AbstractSQLManager {

	private static final String TAG = LogUtil.getLogUtilsTag(ContactBackupStorage.class);

	private static ContactBackupStorage mInstance;

	/**
	 * Creates the single instance on the first call and returns the same one after that.
	 */
	public static ContactBackupStorage getInstance() {
		if (mInstance == null) {
			mInstance = new ContactBackupStorage();
		}
		return mInstance;
	}

	private ContactBackupStorage() {
		super();
	}

	@Override
	protected void createTable(SQLiteDatabase db) {

	}

	/**
	 * @param groupId 本地联系人分组 id
	 * @param cgid 备份中的分组 id
	 */
	public void addCGIDMapping(String groupId, String cgid) {
		ContentValues values = new ContentValues();
		values.put("GROUPID", groupId);
		values.put("CGID", cgid);
		try {
			// Deleting by CGID first keeps at most one row per CGID, so mapping a CGID again
			// replaces its old group. The same groupId can still appear under several CGIDs.
			sqliteDB().delete("group_id_mapping", "CGID = ?", new String[] { String.valueOf(cgid) });
			sqliteDB().insert("group_id_mapping", null, values);
		} catch (Exception e) {
			LogUtil.e(TAG, "addCGIDMapping " + e.toString());
		}
	}

	public void deleteCGIDMapping(String cgid) {
		try {
			sqliteDB().delete("group_id_mapping", "CGID = ?", new String[] { String.valueOf(cgid) });
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteCGIDMapping " + e.toString());
		}
	}

	public void deleteAllCGIDMapping() {
		try {
			sqliteDB().delete("group_id_mapping", null, null);
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteAllCGIDMapping " + e.toString());
		}
	}

	/**
	 * 本地分组对应的 CGID, 没有时为 null
	 */
	public String getCGIDByGroupId(String groupId) {
		Cursor cursor = null;
		try {
			// Only the first matching row is read. If several CGIDs map to the group, which one
			// comes back depends on the row order the query returns.
			cursor = sqliteDB().query("group_id_mapping", new String[] { "CGID" }, "GROUPID = ?",
					new String[] { String.valueOf(groupId) }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getCGIDByGroupId " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public boolean isExistGroupByCGID(String cgid) {
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("group_id_mapping", new String[] { "ID" }, "CGID = ?",
					new String[] { String.valueOf(cgid) }, null, null, null);
			// Only counts the matching rows and never reads their values.
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "isExistGroupByCGID " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 记一次备份或恢复
	 * @param opts 操作类型
	 * @param result 结果
	 * @param add 本地新增数
	 * @param update 本地更新数
	 * @param del 本地删除数
	 * @param time 时间(毫秒)
	 */
	public long saveBackupLogRecord(int opts, String result, int add, int update, int del, long time) {
		ContentValues values = new ContentValues();
		values.put("OPTS", opts);
		values.put("RESULT", result);
		values.put("LOCAL_ADD", add);
		values.put("LOCAL_UPDATE", update);
		values.put("LOCAL_DEL", del);
		// The time is stored as text, not as a number.
		values.put("OPTS_TIME", String.valueOf(time));
		try {
			// Returns the new row id, or -1 when the insert fails, the same value returned when an
			// exception is caught.
			return sqliteDB().insert("contacts_backup_log", null, values);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveBackupLogRecord " + e.toString());
		}
		return -1;
	}
}
