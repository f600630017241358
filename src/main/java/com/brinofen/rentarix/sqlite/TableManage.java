/*
 * Creates the SQLCipher tables of the consult module, plus the image-message and
 * conversation-setting tables, passing each statement through one helper that logs the SQL before
 * running it. Table names exist both as constants and as literals inside the CREATE statements, so
 * renaming a table means changing both. Every statement uses IF NOT EXISTS, so running it again on
 * an existing database leaves the tables and their columns as they are.
 */
package com.brinofen.rentarix.sqlite;

import com.brinofen.rentarix.utils.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 咨询模块的表: 病人(Patients)、屏蔽部门(HiddenIdTable)、管理VOIP(ManageVoipTable)、
 * 当前用户的咨询信息(ConsultUserInfo); 以及图片消息(imginfo)和会话设置(user_setting)
 */
public class TableManage {

	public static final String TAG = TableManage.class.getName();

	static final String TABLES_NAME_PATIENTS = "Patients";
	static final String TABLES_NAME_HIDDEN_ID = "HiddenIdTable";
	static final String TABLES_NAME_MANAGE_VOIP = "ManageVoipTable";
	static final String TABLES_NAME_CONSULT_USER = "ConsultUserInfo";
	static final String TABLES_NAME_IMGINFO = "imginfo";
	/**
	 * UserSettingInfoStorage reads this as its table name, so it must stay equal to the
	 * user_setting literal in createTable.
	 */
	static final String TABLES_NAME_USER_SETTING = "user_setting";

	/** 病人表后加的列 */
	public static final String[][] NEWLY_PATIENTS_COLUMNS = {
			{ "levelFlag", "TEXT", "" },
			{ "assDocRelationId", "TEXT", "" } };

	/** 当前用户咨询信息的列(introducerPhone 为后加的列) */
	static final String[] CONSULT_USER_COLUMNS = { "name", "voipId", "weiId",
			"identity", "age", "goldCount", "hosid", "cityid", "mapId", "sex",
			"photo", "sickHistory", "sensHistory", "online", "duty", "hosName",
			"depart", "speciality", "area", "idCard", "docNum", "updateTime",
			"idPhotoUrl", "agreed", "remark", "grade", "highestLevel",
			"departmentId", "dutyId", "unitPrice", "attention", "blackList",
			"versionUrl" };

	public static void createTable(SQLiteDatabase db) {
		execSQL(db, "CREATE TABLE IF NOT EXISTS Patients (ID INTEGER PRIMARY KEY AUTOINCREMENT, voipID TEXT, sickPhone TEXT, name TEXT, userName TEXT, sex TEXT, age TEXT, photo TEXT, birthday TEXT, icallState TEXT, isMyDoctor TEXT, hospitalState TEXT, vipLevel TEXT, endTime TEXT, depart TEXT, diagnosis TEXT, detail TEXT, sickHistory TEXT, sensHistory TEXT, createDate TEXT, updateTime TEXT, pinyin TEXT, letter TEXT)");
		execSQL(db, "CREATE TABLE IF NOT EXISTS HiddenIdTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, hiddenDepartId TEXT)");
		execSQL(db, "CREATE TABLE IF NOT EXISTS ManageVoipTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, manageVoip TEXT)");
		// 图片消息: 所属消息 msgId -> 原图、缩略图文件名
		execSQL(db, "CREATE TABLE IF NOT EXISTS imginfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, msglocalid TEXT UNIQUE ON CONFLICT REPLACE, bigImgPath TEXT, thumbImgPath TEXT)");
		// 会话设置: 新消息通知、置顶、显示群成员名
		execSQL(db, "CREATE TABLE IF NOT EXISTS user_setting (ID INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE ON CONFLICT REPLACE, new_msg_notification INTEGER DEFAULT 1, sticky_top INTEGER DEFAULT 0, on_screen_name INTEGER DEFAULT 1)");
	}

	/**
	 * Builds the statement from CONSULT_USER_COLUMNS: ID, then phone, then one TEXT column per
	 * name, 35 columns in all, ending "phone TEXT UNIQUE ON CONFLICT REPLACE, name TEXT, voipId
	 * TEXT, ... versionUrl TEXT)". Because phone is unique with REPLACE, inserting a known phone
	 * replaces that row. A name added to the array only reaches databases where the table does not
	 * exist yet.
	 */
	public static void creatConsultUserTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder(
				"CREATE TABLE IF NOT EXISTS ConsultUserInfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT UNIQUE ON CONFLICT REPLACE");
		for (String column : CONSULT_USER_COLUMNS) {
			sql.append(", ").append(column).append(" TEXT");
		}
		sql.append(")");
		execSQL(db, sql.toString());
	}

	/**
	 * Exceptions from db.execSQL are not caught here, so a failing statement stops the remaining
	 * statements in the caller.
	 */
	private static void execSQL(SQLiteDatabase db, String sql) {
		LogUtil.v(TAG + ":" + sql);
		db.execSQL(sql);
	}
}
