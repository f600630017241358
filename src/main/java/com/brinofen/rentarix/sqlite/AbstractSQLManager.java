/*
 * Opens one SQLCipher-encrypted SQLite database that is shared by every subclass, and defines its
 * schema: table and column name constants, CREATE TABLE statements, triggers and column upgrades
 * that only add. The first subclass constructor reads the passphrase from a string resource and
 * opens the database through the static DatabaseHelper. The helper's onCreate or onUpgrade then
 * runs createTables followed by updateTables. The helper and the open handle sit in static fields,
 * so all managers share one connection, and sqliteDB() reopens it on demand after destroy() or
 * reopen() has closed it. Triggers keep im_thread's counts and latest-message fields in step with
 * im_message, system_notice, system_vip and system_assistant, and deleting a thread deletes its
 * rows from those four tables.
 */
package com.brinofen.rentarix.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Base for the concrete managers. Subclasses reach the database only through sqliteDB(), which
 * guarantees an open writable handle, and use the nested column classes plus the DatabaseHelper
 * table-name constants to build their queries.
 */
public abstract class AbstractSQLManager {
	/**
	 * Static, so one helper serves every manager instance. It is created by the first constructor
	 * and kept even after destroy(), so later opens reuse it.
	 */
	private static DatabaseHelper databaseHelper;
	/**
	 * Static shared handle. Null means closed. open() and openDatabase() fill it only when it is
	 * null, and closeDB() and destroy() reset it to null so the next sqliteDB() call opens a fresh
	 * one.
	 */
	private static SQLiteDatabase sqliteDB;
	public static final String TAG = AbstractSQLManager.class.getName();
	/**
	 * SQLCipher passphrase passed to every getReadableDatabase/getWritableDatabase call. It is per
	 * instance, but it is set from the same string resource in each constructor, so all instances
	 * pass the same key.
	 */
	private String mDbSecret = "";

	/**
	 * The resource must be read before openDatabase, because the first getWritableDatabase call
	 * decrypts the file with mDbSecret and runs onCreate or onUpgrade. The passphrase comes from
	 * the application singleton, so CASApplication must already exist when any subclass is built.
	 */
	public AbstractSQLManager() {
		mDbSecret = CASApplication.getInstance().getString(
				R.string.sqlite_secret);
		openDatabase(CASApplication.getInstance(), Global.getVersionCode());
    }

	/**
	 * Both steps are guarded by null checks, so only the first manager ever built creates the
	 * helper and the handle, and later constructors reuse them. The dbVersion argument is not
	 * read; the schema version comes from DatabaseHelper's constructor.
	 */
	private void openDatabase(Context context, int dbVersion) {
		// The application object is passed rather than an activity, so the helper keeps no
		// short-lived context.
		if (databaseHelper == null)
			databaseHelper = new DatabaseHelper(context,
					DatabaseHelper.DATABASE_NAME);
		if (sqliteDB == null) {
			sqliteDB = databaseHelper.getWritableDatabase(mDbSecret);
		}
	}

	/**
	 * Closes the helper first and then the shared handle, clearing only the handle. Any exception
	 * from either close is logged and swallowed, so callers never see a failure. The next
	 * sqliteDB() call from any manager reopens through the same helper.
	 */
	public void destroy() {
		try {
			if (databaseHelper != null) {
				databaseHelper.close();
			}
			if (sqliteDB != null) {
				sqliteDB.close();
				sqliteDB = null;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
	}

	/**
	 * Opens only when no handle is held, so a call while the database is open keeps the current
	 * handle whatever the flag is. Both callers pass false, so the handle is always writable.
	 */
	private void open(boolean readonly) {
		if (sqliteDB == null) {
			if (readonly) {
				sqliteDB = databaseHelper.getReadableDatabase(mDbSecret);
			} else {
				sqliteDB = databaseHelper.getWritableDatabase(mDbSecret);
			}
		}
	}

	/**
	 * Closes and reopens even if the handle is healthy. Because the handle is static, every
	 * manager picks up the new connection on its next sqliteDB() call.
	 */
	public final void reopen() {
		closeDB();
		open(false);
		LogUtil.w("[SQLiteManager] reopen this db.");
	}

	/**
	 * Unlike destroy(), this leaves the helper open and does not catch exceptions.
	 */
	private void closeDB() {
		if (sqliteDB != null) {
			sqliteDB.close();
			sqliteDB = null;
		}
	}

	/**
	 * Lazily reopens, so callers get an open writable handle even after destroy() or reopen(). The
	 * method is synchronized on this manager object.
	 */
	protected final synchronized SQLiteDatabase sqliteDB() {
		open(false);
		return sqliteDB;
	}

	// 列不存在时返回默认值
	protected String tryGetString(Cursor cursor, String columnName,
			String defaultValue) {
		// getColumnIndex returns -1 for an absent column, so for example asking for "USER_DATA" on
		// a cursor that lacks it returns defaultValue. A present column whose value is NULL still
		// goes to the cursor, not to the default.
		int columnIndex = cursor.getColumnIndex(columnName);
		return columnIndex >= 0 ? cursor.getString(columnIndex) : defaultValue;
	}

	// 列不存在时返回默认值
	protected long tryGetLong(Cursor cursor, String columnName,
			long defaultValue) {
		// Same -1 check as tryGetString. With a projection lacking the column and defaultValue 0,
		// the result is 0 without touching the cursor.
		int columnIndex = cursor.getColumnIndex(columnName);
		return columnIndex >= 0 ? cursor.getLong(columnIndex) : defaultValue;
	}

	/**
	 * Abstract hook that each concrete manager must implement. It receives the database to work
	 * on.
	 */
	protected abstract void createTable(SQLiteDatabase db);

	/**
	 * Columns inherited by every column class that extends it. For example
	 * SipConfigColum.UPDATE_TIME resolves to "update_time", which NEWLY_CONFIG_COLUMS adds to
	 * sip_config, and MemberPreHandleOrder.ID becomes that table's primary key.
	 */
	class BaseColumn {
		public static final String ID = "ID";
		public static final String UNREAD_NUM = "unread_num";
		public static final String UPDATE_TIME = "update_time";
	}

	/**
	 * Names for the groups table created in createTaleForIMGroups. GROUPID is UNIQUE ON CONFLICT
	 * REPLACE there, so inserting an existing group id replaces the old row.
	 */
	class IMGroupColumn extends BaseColumn {
		public static final String GROUP_ID = "GROUPID";
		public static final String GROUP_NAME = "NAME";
		public static final String GROUP_OWNER = "OWNER";
		public static final String GROUP_DECLARED = "DECLARED";
		public static final String GROUP_TYPE = "TYPE";
		public static final String GROUP_PERMISSION = "PERMISSION";
		public static final String GROUP_MEMBER_COUNTS = "COUNT";
		public static final String GROUP_JOINED = "JOINED";
		public static final String CREATE_TYPE = "CREATE_TYPE";
		public static final String GROUP_DATE_CREATED = "CREATE_DATE";
	}

	/**
	 * Column names of the province, city, hospital, hospital_depart, hospital_sub_depart and duty
	 * tables, which all key on _ID rather than the ID used elsewhere. This class does not extend
	 * BaseColumn.
	 */
	class ConsultColumn {
		public static final String CONSULT_ID = "_ID";
		public static final String CONSULT_PID = "PID";
		public static final String CONSULT_SID = "SID";
		public static final String CONSULT_SSID = "SSID";
		public static final String CONSULT_PROPERTY = "PROPERTY";
		public static final String CONSULT_LEVEL = "LEVEL";
		public static final String CONSULT_VALUE = "VALUE";
		public static final String CONSULT_AREA = "AREA";
		public static final String CONSULT_DESC = "DESC";
		public static final String CONSULT_UPDATE_TIME = "UPDATE_TIME";
	}

	/**
	 * Names for the department table. DEPARTMENT_ID is UNIQUE ON CONFLICT REPLACE, so re-inserting
	 * a department id replaces the row and gives it a new ID.
	 */
	public class DepartmentColumn extends BaseColumn {
		public static final String DEPARTMENT_ID = "DEPARTMENT_ID";
		public static final String DEPARTMENT_NAME = "DEPARTMENT_NAME";
		public static final String PARENT_DEPT_ID = "PARENT_DEPT_ID";
	}

	/**
	 * Names for the employee table. DEPARTMENT_ID is not in its CREATE statement; updateTables
	 * adds it from NEWLY_EMPLOYEE_COLUMNS.
	 */
	class EmployeeColumn extends BaseColumn {
		public static final String PERSON_ID = "PERSON_ID";
		public static final String NAME = "NAME";
		public static final String MOBILENUM = "MOBILENUM";
		public static final String EXTENSION_NUMBER = "EXTENSION_NUMBER";
		public static final String PLACE = "PLACE";
		public static final String MAIL = "MAIL";
		public static final String QQ = "QQ";
		public static final String DEPARTMENT_ID = "DEPARTMENT_ID";
	}

	/**
	 * Names for the conference table. BELONG_TO, status and USERDATA come from
	 * NEWLY_CONFERENCE_COLUMS rather than the CREATE statement.
	 */
	class CapabilityColumn extends BaseColumn {
		/**
		 * The constant is called THREAD_ID, but the column it names is BELONG_TO.
		 */
		public static final String THREAD_ID = "BELONG_TO";
		public static final String STATUS = "status";
		public static final String CONFERENCE_NO = "CONFERENCE_NO";
		public static final String DATE_CREATED = "DATE_CREATED";
		public static final String CAPABILITY_TYPE = "CAPABILITY_TYPE";
		public static final String CONFERENCE_FROM = "CONFERENCE_FROM";
		public static final String USERDATA = "USERDATA";
	}

	/**
	 * Names for dept_emp_mapping. Its foreign keys point at department.ID and employee.ID, the
	 * autoincrement keys, not at DEPARTMENT_ID or PERSON_ID.
	 */
	class DeptEmpMapping extends BaseColumn {
		public static final String DEPARTMENT_ID = "DEPARTMENT_ID";
		public static final String PERSON_ID = "PERSON_ID";
	}

	/**
	 * Columns of number_display, a key/value table with columns k and v.
	 */
	class ColumnNumDisplay {
		public final static String ID = "ID";
		public final static String K = "k";
		public final static String V = "v";
	}

	/**
	 * Columns of the jurisdiction table created in createTabForJurisdiction.
	 */
	class Jurisdiction {
		public final static String ID = "ID";
		public final static String VOIP_ID = "VOIP_ID";
		public final static String ROLE = "ROLE";
	}

	/**
	 * Columns of member_pre_handle_order, built from these constants in
	 * createTabelMemberPreHandleOrder, so renaming a value here changes the created schema.
	 */
	public class MemberPreHandleOrder extends BaseColumn {
		public static final String PATIENT_VOIP = "patient_voip";
		public static final String PATIENT_PHONE = "patient_phone";
		public static final String DOCTOR_VOIP = "doctor_voip";
		public static final String DOCTOR_PHONE = "doctor_phone";
		public static final String PRE_HANDLE_ORDER_ID = "pre_handle_order_id";
		/**
		 * The created column is the string value, open_leng.
		 */
		public static final String OPEN_LONG = "open_leng";
		public static final String TOTAL_PRICE = "total_price";
	}

	/**
	 * Names for system_notice. NOTICE_ID is UNIQUE ON CONFLICT REPLACE, so a repeated notice id
	 * replaces the row. The replace fires the table's delete and insert triggers and so recounts
	 * the owning thread.
	 */
	class SystemNoticeColumn extends BaseColumn {
		public static final String NOTICE_ID = "NOTICE_ID";
		public static final String OWN_THREAD_ID = "OWN_THREAD_ID";
		public static final String NOTICE_VERIFYMSG = "VERIFY_MSG";
		public static final String NOTICE_GROUPID = "GROUPID";
		public static final String NOTICE_OPERATION_STATE = "STATE";
		public static final String NOTICE_READ_STATUS = "ISREAD";
		public static final String NOTICE_TYPE = "MSGTYPE";
		public static final String NOTICE_DATECREATED = "CURDATE";
		public static final String NOTICE_WHO = "WHO";
	}

	/**
	 * Names for system_vip. VIPPRICE, DUTY and SREVICECONTENT are also appended by
	 * NEWLY_SYSVIP_COLUMNS for databases created before they were in the CREATE statement.
	 */
	class SystemVipColumn extends BaseColumn {
		/**
		 * Hides BaseColumn.ID with the same value, so SystemVipColumn.ID and BaseColumn.ID both
		 * name ID.
		 */
		public static final String ID = "ID";
		public static final String NOTICEID = "NOTICEID";
		public static final String ORDERID = "ORDERID";
		public static final String OWN_THREAD_ID = "OWN_THREAD_ID";
		public static final String DATECREATED = "CURDATE";
		public static final String DOCTORNAME = "DOCTORNAME";
		public static final String DOCTORVOIP = "DOCTORVOIP";
		public static final String SICKNAME = "SICKNAME";
		public static final String SICKVOIP = "SICKVOIP";
		public static final String CONTACTID = "CONTACTID";
		public static final String CONTACTNAME = "CONTACTNAME";
		public static final String CONTACTINDETIFY = "CONTACTINDETIFY";
		public static final String PHOTO = "PHOTO";
		public static final String MESSAGE = "MESSAGE";
		public static final String RELATIVE = "RELATIVE";
		public static final String STATE = "STATE";
		public static final String READ_STATUS = "ISREAD";
		public static final String DURATION = "DURATION";
		public static final String PRICEID = "PRICEID";
		public static final String VIPPRICE = "VIPPRICE";
		public static final String DUTY = "DUTY";
		public static final String SREVICECONTENT = "SREVICECONTENT";
		public static final String MONEY = "MONEY";
		public static final String LEVEL = "LEVEL";
	}

	/**
	 * Names for system_assistant. Its triggers copy CONTACTID and CONTACTNAME into the owning
	 * thread's USER_NAME and SENDER_NAME.
	 */
	class SystemAssiatantColumn extends BaseColumn {
		public static final String ID = "ID";
		public static final String NOTICEID = "NOTICEID";
		public static final String DOCTORVOIP = "DOCTORVOIP";
		public static final String OWN_THREAD_ID = "OWN_THREAD_ID";
		public static final String DOCTORNAME = "DOCTORNAME";
		public static final String HELPVOIP = "HELPVOIP";
		public static final String HELPNAME = "HELPNAME";
		public static final String PHOTO = "PHOTO";
		public static final String MESSAGE = "MESSAGE";
		public static final String READ_STATUS = "ISREAD";
		public static final String RELATIVE = "RELATIVE";
		public static final String STATE = "STATE";
		public static final String CONTACTID = "CONTACTID";
		public static final String CONTACTNAME = "CONTACTNAME";
		public static final String CONTACTINDETIFY = "CONTACTINDETIFY";
		public static final String DATECREATED = "CURDATE";
	}

	/**
	 * Names for group_members. OWN_GROUP_ID maps to GROUP_ID, a plain TEXT column with no
	 * uniqueness, so duplicate memberships are not rejected by the schema.
	 */
	class GroupMembersColumn extends BaseColumn {
		public static final String DISPLAY_NAME = "DISPLAY_NAME";
		public static final String OWN_GROUP_ID = "GROUP_ID";
		public static final String BIRTH = "BIRTH";
		public static final String MAIL = "MAIL";
		public static final String REMARK = "REMARK";
		public static final String TEL = "TEL";
		public static final String SIGN = "SIGN";
		public static final String ISBAN = "ISBAN";
		public static final String RULE = "RULE";
		public static final String SEX = "SEX";
		public static final String VOIPACCOUNT = "VOIPACCOUNT";
	}

	/**
	 * Names for sip_config. USERID is UNIQUE ON CONFLICT REPLACE, so saving the same user again
	 * overwrites the row. SEX, PHOTO_UPDATE, PHONEBOOK_NAME, ENTERPRISE_NAME, SIP_SOURCE and
	 * update_time are also listed in NEWLY_CONFIG_COLUMS.
	 */
	public class SipConfigColum extends BaseColumn {
		public static final String USER_ID = "USERID";
		public static final String DISPLAY_NAME = "DISPLAY_NAME";
		public static final String MOBILE_NUM = "MOBILE_NUM";
		public static final String VOIP_ACCOUNT = "VOIPACCOUNT";
		public static final String SIGNATURE = "SIGNATURE";
		public static final String SEX = "SEX";
		public static final String PHOTO_UPDATE = "PHOTO_UPDATE";
		public static final String PHOTO = "PHOTO";
		public static final String PHOTO_MD5 = "PHOTO_MD5";
		public static final String PHOTO_URL = "PHOTO_URL";
		public static final String ENTERPRISE_NAME = "ENTERPRISE_NAME";
		public static final String PHONEBOOK_NAME = "PHONEBOOK_NAME";
		public static final String SIP_SOURCE = "SIP_SOURCE";
	}

	/**
	 * Names for user_reg_table. Every value matches a column in createTableForUserReg.
	 */
	public class UserRegColumn extends BaseColumn {
		public static final String USER_ID = "USERID";
		public static final String REST_HOST = "RESTHOST";
		public static final String APP_ID = "APPID";
		public static final String SUB_ACCOUNT = "SUBACCOUNT";
		public static final String SUB_TOKEN = "SUBTOKEN";
		public static final String VOIP_ACCOUNT = "VOIPACCOUNT";
		public static final String VOIP_PASSWD = "VOIPPASSWD";
		public static final String REG_TIME = "REGTIME";
		public static final String DOWNLOAD_ADDR = "DOWNLOADADDR";
		public static final String CLIENT_PWD = "CLIENTPWD";
		public static final String CLIENT_UPDATETAG = "CLIENTUPDATETAG";
		public static final String CLIENT_VERDESC = "CLIENTVERDESC";
		public static final String CLIENT_VERSION = "CLIENTVERSION";
		public static final String CLIENT_NEW_VERSION = "NEWVERSION";
		public static final String COMPANY_ID = "COMPANYID";
		public static final String COMPANY_INVITE = "COMPANYINVITE";
		public static final String COMPANY_NAME = "COMPANYNAME";
	}

	/**
	 * Names for ctalk_voip_calls. CALL_NUM defaults to 1 in the CREATE statement.
	 */
	class VoipTalkColum extends BaseColumn {
		public static final String PHONE_NUMBER = "PHONE_NUMBER";
		public static final String CONTACT_NAME = "CONTACT_NAME";
		public static final String DATE = "DATE";
		public static final String DURATION = "DURATION";
		public static final String CALL_TYPE = "CALL_TYPE";
		public static final String LOCATION = "LOCATION";
		public static final String SIPACCOUNT = "SIPACCOUNT";
		public static final String HANGUP = "HANGUP";
		public static final String PSTN = "PSTN";
		public static final String NETWORK = "NETWORK";
		public static final String VOIP_TYPE = "VOIP_TYPE";
		/**
		 * PARAMS names the USERDATA column. NEWLY_CTALK_COLUMS adds it on upgrade, and the CREATE
		 * statement already includes it.
		 */
		public static final String PARAMS = "USERDATA";
		public static final String CALL_NUM = "CALL_NUM";
	}

	/**
	 * Columns of id_photo: an autoincrement ID plus a phone number and a photo URL.
	 */
	class ConsultIDPhoto {
		public static final String ID = "ID";
		public static final String PHONE = "PHONE";
		public static final String PHOTO_URL = "PHOTO_URL";
	}

	/**
	 * Names for im_thread, the row that all message and notice triggers update. THREAD_ID is
	 * separate from ID, and every trigger matches on ID through OWN_THREAD_ID.
	 */
	public class IThreadColumn extends BaseColumn {
		public static final String THREAD_ID = "THREAD_ID";
		public static final String MOBILE_NUM = "MOBILE_NUM";
		public static final String SENDER_NAME = "SENDER_NAME";
		public static final String CONTACT_ID = "CONTACT_ID";
		public static final String USER_NAME = "USER_NAME";
		public static final String SNIPPET = "SNIPPET";
		public static final String BODY = "BODY";
		public static final String DATE = "DATE";
		public static final String UNREAD_COUNT = "UNREAD_COUNT";
		public static final String MESSAGE_COUNT = "MESSAGE_COUNT";
		public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
		public static final String BOX_TYPE = "BOX_TYPE";
		public static final String SEND_STATUS = "SEND_STATUS";
		public static final String USER_DATA = "USER_DATA";

	}

	/**
	 * Names for im_message. MSG_ID is UNIQUE ON CONFLICT ABORT, so inserting a duplicate message
	 * id fails instead of replacing. IMAGE_WIDTH, IMAGE_HEIGHT, ATTACHMENT_STATE and FILE_SIZE are
	 * added by NEWLY_IMESSAGE_COLUMNS.
	 */
	public class IMessageColumn extends BaseColumn {
		public static final String MESSAGE_ID = "MSG_ID";
		public static final String RECEIVE_DATE = "RECEIVE_DATE";
		public static final String CREATE_DATE = "DATE_CREATE";
		public static final String CONTACT_ID = "CONTACT_ID";
		public static final String CONTACT_USER = "CONTACT_USER";
		public static final String SENDER_NAME = "SENDER_NAME";
		public static final String MOBILE_NUM = "MOBILE_NUM";
		public static final String BODY = "BODY";
		public static final String USER_DATA = "USER_DATA";
		public static final String FILE_URL = "FILE_URL";
		public static final String FILE_PATH = "FILE_PATH";
		public static final String FILE_EXT = "FILE_EXT";
		public static final String BOX_TYPE = "BOX_TYPE";
		public static final String MESSAGE_TYPE = "MSG_TYPE";
		public static final String SEND_STATUS = "SEND_STATUS";
		public static final String READ_STATUS = "READ_STATUS";
		public static final String OWN_THREAD_ID = "OWN_THREAD_ID";
		public static final String ATTACHMENT_STATE = "ATTACHMENT_STATE";
		public static final String IMAGE_WIDTH = "IMAGE_WIDTH";
		public static final String IMAGE_HEIGHT = "IMAGE_HEIGHT";
		public static final String DURATION = "DURATION";
		public static final String FILE_SIZE = "FILE_SIZE";
	}

	/**
	 * Owns the database file and its schema. SQLCipher's open helper calls onCreate for a new file
	 * and onUpgrade when the stored version differs from the version passed in the constructor.
	 * Both paths reuse the same create and add-column steps.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * File name of the encrypted database, passed to the helper in openDatabase.
		 */
		static final String DATABASE_NAME = "zky_phone.db";
		static final String ASC = "ASC";
		static final String DESC = "DESC";
		static final String TABLES_NAME_CITY = "city";
		static final String TABLES_NAME_HOSPITAL = "hospital";
		static final String TABLES_NAME_HOSPITAL_DEPART = "hospital_depart";
		static final String TABLES_NAME_POSITION = "duty";
		static final String TABLES_NAME_PROVINCE = "province";
		static final String TABLES_NAME_DEPT_EMP_MAPPING = "dept_emp_mapping";
		static final String TABLES_NAME_DEPARTMENT = "department";
		static final String TABLES_NAME_EMPLOYEE = "employee";
		static final String TABLES_NAME_CONFERENCE = "conference";
		static final String TABLES_NAME_SYSTEM_NOTICE = "system_notice";
		static final String TABLES_NAME_SYSTEM_VIP = "system_vip";
		static final String TABLES_NAME_SYSTEM_ASSISTANT = "system_assistant";
		static final String TABLES_NAME_HOSPITAL_SUB_DEPART = "hospital_sub_depart";
		static final String TABLES_NAME_USER_REG = "user_reg_table";
		static final String TABLES_NAME_SIP_CONFIG = "sip_config";
		static final String TABLES_NAME_IDPHOTO = "id_photo";
		static final String TABLES_NAME_NUMDISPLAY = "number_display";
		static final String TABLES_NAME_IM_SESSION = "im_thread";
		static final String TABLES_NAME_IM_MESSAGE = "im_message";
		static final String TABLES_NAME_CTALK_VOIP_CALLS = "ctalk_voip_calls";
		static final String TABLES_NAME_GROUPS = "groups";
		static final String TABLES_NAME_GROUP_MEMBERS = "group_members";
		static final String TABLES_NAME_JURISDICTION = "jurisdiction";
		static final String TABLES_NAME_PATIENT_MEMBERS = "patient_members";
		static final String HELPER_NOTICE_CONTACTID = "system_help_notice";
		static final String VIP_NOTICE_CONTACTID = "system_vip_notice";
		static final String TABLES_NAME_GROUP_ID_MAPPING = "group_id_mapping";
		static final String TABLES_NAME_CONTACTS_BACKUP_LOG = "contacts_backup_log";
		static final String TABLES_NAME_MEMBER_PRE_HANDLE_ORDER = "member_pre_handle_order";

		/**
		 * Each NEWLY_* row is {column name, SQL type, default}. updateTables adds a row's column
		 * only when the table lacks it. An empty default produces no DEFAULT clause.
		 */
		static final String[][] NEWLY_EMPLOYEE_COLUMNS = {
				{ EmployeeColumn.DEPARTMENT_ID, "TEXT", "" }, };
		static final String[][] NEWLY_CONSULTINFO_COLUMNS = {
				{ "introducerPhone", "TEXT", "" }, };
		/**
		 * Example: the first row yields "alter table im_message add IMAGE_WIDTH INTEGER default 0"
		 * on a table without that column. Existing rows then read 0.
		 */
		static final String[][] NEWLY_IMESSAGE_COLUMNS = {
				{ IMessageColumn.IMAGE_WIDTH, "INTEGER", "0" },
				{ IMessageColumn.IMAGE_HEIGHT, "INTEGER", "0" },
				{ IMessageColumn.ATTACHMENT_STATE, "INTEGER", "0"},
				{ IMessageColumn.FILE_SIZE, "TEXT", "0"} };

		/**
		 * TEXT columns with default "0" produce "default 0", so existing system_vip rows read
		 * VIPPRICE as 0.
		 */
		static final String[][] NEWLY_SYSVIP_COLUMNS = {
				{ SystemVipColumn.VIPPRICE, "TEXT", "0" },
				{ SystemVipColumn.DUTY, "TEXT", "0" },
				{ SystemVipColumn.SREVICECONTENT, "TEXT", "0" } };

		/**
		 * BELONG_TO and status get default 0. USERDATA has an empty default, so no DEFAULT clause
		 * is written and existing rows read NULL.
		 */
		static final String[][] NEWLY_CONFERENCE_COLUMS = {
				{ CapabilityColumn.THREAD_ID, "INTEGER", "0" },
				{ CapabilityColumn.STATUS, "INTEGER", "0" },
				{ CapabilityColumn.USERDATA, "TEXT", "" } };

		/**
		 * Adds profile fields to sip_config. UPDATE_TIME is the inherited BaseColumn name,
		 * update_time, which createTableForSipConfig already defines, so updateTables finds it and
		 * skips it.
		 */
		static final String[][] NEWLY_CONFIG_COLUMS = {
				{ SipConfigColum.SEX, "INTEGER", "0" },
				{ SipConfigColum.PHOTO_UPDATE, "TEXT", "" },
				{ SipConfigColum.PHONEBOOK_NAME, "TEXT", "" },
				{ SipConfigColum.ENTERPRISE_NAME, "TEXT", "" },
				{ SipConfigColum.SIP_SOURCE, "INTEGER", "0" },
				{ SipConfigColum.UPDATE_TIME, "INTEGER", "0" } };
		/**
		 * Applied only from onUpgrade, through updateForCtalk.
		 */
		static final String[][] NEWLY_CTALK_COLUMS = {
				{ VoipTalkColum.PARAMS, "TEXT", "" },};
		
		private AbstractSQLManager mAbstractSQLManager;
		private Context mContext;

		/**
		 * The schema version is the app's version code, so every app update that changes the code
		 * triggers onUpgrade on the next open.
		 */
		public DatabaseHelper(Context context, String name) {
			super(
					context,
					name,
					null,
					CASApplication.getInstance().getAppVersionCode());
			// Kept for onUpgrade, which needs it to reach shared preferences.
			mContext = context;
		}

		/**
		 * On a new file the CREATE statements run first. updateTables must follow because several
		 * CREATE statements lack the NEWLY_* columns; for example im_message gains IMAGE_WIDTH
		 * here even on a fresh install.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
			updateTables(db);
			initSetting(db);
		}
		
		/**
		 * Every upgrade is additive. IF NOT EXISTS creates only tables and triggers not yet
		 * present, and missing columns are appended. No table is dropped or rebuilt, so stored
		 * rows survive.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Also guards against a call with equal versions, which would otherwise rewrite the
			// preference.
			if (oldVersion != newVersion) {
				// 创建表
				createTables(db);
				// 修改(表字段+1)
				updateTables(db);
				// 修改ctalk_voip_calls
				updateForCtalk(db);
				// 升级后将version_update置为false
				SharedPreferences mSharedPreferences = mContext
						.getSharedPreferences("system_config_prefs",
								Context.MODE_PRIVATE);
				// commit() writes synchronously, so the flag is cleared on disk before onUpgrade
				// returns and the open completes.
				mSharedPreferences.edit()
						.putBoolean("version_update", false)
						.commit();
			}
		}

		
		
		@SuppressWarnings("unused")
		void dropTables(SQLiteDatabase db) {
		}

		/**
		 * Runs the column additions table by table. Each call catches its own errors inside
		 * updateTables, so one missing table does not stop the others.
		 */
		private void updateTables(SQLiteDatabase db) {
			updateFieldForIMessage(db);
			updateFiledForConference(db);
			updateFileForSipConfig(db);
			updateFieldForConsultInfo(db);
			updateFiledForEmployee(db);
			updateFiledForPatients(db);
			updateFiledForSysVip(db);
		}
		
		private void updateFiledForSysVip(SQLiteDatabase db) {
			updateTables(db, NEWLY_SYSVIP_COLUMNS, TABLES_NAME_SYSTEM_VIP);
		}

		/**
		 * The table name and the column list are both defined outside this file. If no Patients
		 * table exists, the query fails and updateTables prints the error and adds nothing.
		 */
		private void updateFiledForPatients(SQLiteDatabase db) {
			updateTables(db, TableManage.NEWLY_PATIENTS_COLUMNS, "Patients");
		}

		/**
		 * Reads the live column set by querying the whole table and taking the cursor's column
		 * names. This works even on an empty table, because names come from the result shape, not
		 * from rows.
		 */
		@SuppressWarnings("resource")
		public void updateTables(SQLiteDatabase db, String[][] tableColumns, String tableName){
			Cursor cursor = null;
			try{
				// All-null arguments mean SELECT * with no filter. Only the column metadata is
				// read.
				cursor = db.query(tableName, null, null, null, null, null, null);
				if (cursor != null) {
					ArrayList<String> columnOldList = new ArrayList<String>();

					// Example: for im_message this collects the columns created by
					// createTableForIMessage. IMAGE_WIDTH is absent on first run, so it is added
					// below.
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						columnOldList.add(cursor.getColumnName(i));
					}

					for (String[] s : tableColumns) { // 循环数组
						// The match is exact and case-sensitive. A column present under different
						// case would be sent to alterTable, whose ALTER fails with a
						// duplicate-column error that it catches and prints.
						if (!columnOldList.contains(s[0])) { // 如果老的不包含新的列
							alterTable(db, tableName, s[0], s[1], s[2]);
						} else {
							continue;
						}
					}
					// A failure inside one alterTable call is caught there, so the loop continues
					// with the next column.
					columnOldList.clear();
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Closing in finally frees the cursor even when the query or an ALTER throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		@SuppressWarnings("resource")
		private void updateFiledForEmployee(SQLiteDatabase db) {
			updateTables(db, NEWLY_EMPLOYEE_COLUMNS, TABLES_NAME_EMPLOYEE);
		}

		@SuppressWarnings("resource")
		private void updateFieldForConsultInfo(SQLiteDatabase db) {
			// ConsultUserInfo is named by a literal here, not by a TABLES_NAME constant.
			updateTables(db, NEWLY_CONSULTINFO_COLUMNS, "ConsultUserInfo");
		}

		@SuppressWarnings("resource")
		private void updateFieldForIMessage(SQLiteDatabase db) {
			updateTables(db, NEWLY_IMESSAGE_COLUMNS, TABLES_NAME_IM_MESSAGE);
		}

		@SuppressWarnings("resource")
		private void updateFiledForConference(SQLiteDatabase db) {
			updateTables(db, NEWLY_CONFERENCE_COLUMS, TABLES_NAME_CONFERENCE);
		}

		@SuppressWarnings("resource")
		private void updateFileForSipConfig(SQLiteDatabase db) {
			updateTables(db, NEWLY_CONFIG_COLUMS, TABLES_NAME_SIP_CONFIG);
		}
		
		@SuppressWarnings("resource")
		private void updateForCtalk(SQLiteDatabase db) {
			updateTables(db, NEWLY_CTALK_COLUMS, TABLES_NAME_CTALK_VOIP_CALLS);
		}

		/**
		 * Order matters inside this block. im_message and im_thread must exist before
		 * createTriggerForIMessage, and each notice table before its trigger, because CREATE
		 * TRIGGER fails on a missing table. One try covers everything, so the first exception
		 * stops all later steps and is only logged.
		 */
		void createTables(SQLiteDatabase db) {
			try {
				createTableForProvince(db);
				createTableForCity(db);
				createTableForHospital(db);
				createTableForHospitalDepart(db);
				createTableForHospitalSubDepart(db);
				createTableForPosition(db);
				createTableForUserReg(db);
				createTableForUserIdPhoto(db);
				createTableForIMessage(db);
				createTableForISession(db);
				// Placed after both im_message and im_thread so that the trigger targets exist.
				createTriggerForIMessage(db);
				createTableForCtalkVoipCalls(db);
				createTableForSipConfig(db);
				createTaleForIMGroups(db);
				createTaleForDepartment(db);
				createTaleForEmployee(db);
				createTableForDeptEmpMapping(db);
				createTaleConference(db);
				createTableSystemNotice(db);
				createTableSystemVip(db);
				createTableSystemAssitant(db);
				// The notice triggers follow the creation of system_notice, system_vip and
				// system_assistant for the same reason.
				createTriggerForSystemNotice(db);
				createTriggerForVipNotice(db);
				createTriggerForHelperNotice(db);
				createTableGroupMembers(db);
				createTableForGroupIDMapping(db);
				createTabForContactBackupLog(db);
				// These two tables are created by TableManage on the same handle inside this try,
				// so their failures also abort the remaining steps.
				TableManage.createTable(db);
				TableManage.creatConsultUserTable(db);
				createTabForJurisdiction(db);
				createTabForNumDisplay(db);
				createTabelMemberPreHandleOrder(db);
			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
			}
		}

		/**
		 * Builds the statement from MemberPreHandleOrder constants: "CREATE TABLE IF NOT EXISTS
		 * member_pre_handle_order(ID INTEGER PRIMARY KEY AUTOINCREMENT, patient_voip TEXT, ...,
		 * total_price TEXT)". ID is inherited from BaseColumn.
		 */
		private void createTabelMemberPreHandleOrder(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS ").append(
					TABLES_NAME_MEMBER_PRE_HANDLE_ORDER).append("(").append(
					MemberPreHandleOrder.ID).append(
					" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(
					MemberPreHandleOrder.PATIENT_VOIP).append(" TEXT, ")
					.append(MemberPreHandleOrder.PATIENT_PHONE).append(
							" TEXT, ").append(MemberPreHandleOrder.DOCTOR_VOIP)
					.append(" TEXT, ").append(
							MemberPreHandleOrder.DOCTOR_PHONE).append(
							" TEXT, ").append(
							MemberPreHandleOrder.PRE_HANDLE_ORDER_ID).append(
							" TEXT, ").append(MemberPreHandleOrder.OPEN_LONG)
					.append(" TEXT, ").append(
							MemberPreHandleOrder.TOTAL_PRICE).append(" TEXT").append(")");
			LogUtil.d(TAG + " : " + sql.toString());
			db.execSQL(sql.toString());
		}

		/**
		 * Fixed schema for the contacts_backup_log table. It has no NEWLY_* list, so columns added
		 * here reach only new installs.
		 */
		void createTabForContactBackupLog(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS contacts_backup_log (ID INTEGER PRIMARY KEY AUTOINCREMENT, OPTS INTEGER, RESULT TEXT, LOCAL_ADD INTEGER, LOCAL_UPDATE INTEGER, LOCAL_DEL INTEGER, OPTS_TIME TEXT)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTabForJurisdiction(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS jurisdiction (ID INTEGER PRIMARY KEY AUTOINCREMENT, VOIP_ID TEXT , ROLE TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTabForNumDisplay(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS number_display (ID INTEGER PRIMARY KEY AUTOINCREMENT, k TEXT , v TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTableForUserReg(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS user_reg_table ( ID INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, RESTHOST TEXT, APPID TEXT, SUBACCOUNT TEXT, SUBTOKEN TEXT, VOIPACCOUNT TEXT, VOIPPASSWD TEXT, REGTIME INTEGER, DOWNLOADADDR TEXT, CLIENTPWD TEXT, CLIENTUPDATETAG TEXT, CLIENTVERDESC TEXT, CLIENTVERSION TEXT, NEWVERSION TEXT, COMPANYID TEXT, COMPANYINVITE TEXT, COMPANYNAME TEXT)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTableForUserIdPhoto(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS id_photo ( ID INTEGER PRIMARY KEY AUTOINCREMENT, PHONE TEXT, PHOTO_URL TEXT)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/**
		 * USERDATA is already present, so on a new install updateForCtalk would find nothing to
		 * add. PHONE_NUMBER is NOT NULL, so inserts must supply it.
		 */
		void createTableForCtalkVoipCalls(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS ctalk_voip_calls (ID INTEGER PRIMARY KEY AUTOINCREMENT, PHONE_NUMBER TEXT NOT NULL, DATE TEXT, DURATION TEXT default null, CALL_TYPE INTEGER, LOCATION TEXT, SIPACCOUNT TEXT default NULL, HANGUP TEXT, NETWORK TEXT, VOIP_TYPE TEXT, USERDATA TEXT, CALL_NUM INTEGER default 1)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/**
		 * CONTACT_ID is NOT NULL. UNREAD_COUNT, MESSAGE_COUNT, SNIPPET, BODY, DATE, BOX_TYPE,
		 * SEND_STATUS and MESSAGE_TYPE are rewritten by the triggers, so values written directly
		 * are overwritten on the next change in a source table.
		 */
		void createTableForISession(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS im_thread (ID INTEGER PRIMARY KEY AUTOINCREMENT, THREAD_ID INTEGER, MOBILE_NUM TEXT, SENDER_NAME TEXT, CONTACT_ID TEXT NOT NULL, USER_NAME TEXT, UNREAD_COUNT  INTEGER, BODY  TEXT, SNIPPET  TEXT, DATE  TEXT, BOX_TYPE INTEGER DEFAULT 0, SEND_STATUS INTEGER DEFAULT 0, MESSAGE_TYPE INTEGER DEFAULT 0, MESSAGE_COUNT INTEGER DEFAULT 0, USER_DATA  TEXT  )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/**
		 * OWN_THREAD_ID links each message to im_thread.ID, which every trigger uses. DATE_CREATE
		 * is TEXT, so trigger ordering by it compares strings.
		 */
		void createTableForIMessage(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS im_message (ID INTEGER PRIMARY KEY AUTOINCREMENT, MSG_ID TEXT UNIQUE ON CONFLICT ABORT, OWN_THREAD_ID INTEGER, DATE_CREATE TEXT, SENDER_NAME TEXT, RECEIVE_DATE TEXT, MOBILE_NUM TEXT, CONTACT_ID TEXT NOT NULL, BODY TEXT, USER_DATA TEXT, FILE_URL TEXT, FILE_PATH TEXT, FILE_EXT TEXT, BOX_TYPE INTEGER DEFAULT 0, SEND_STATUS INTEGER DEFAULT 0, MSG_TYPE INTEGER DEFAULT 0, READ_STATUS  INTEGER DEFAULT 0, DURATION  INTEGER DEFAULT 0)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTableForGroupIDMapping(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS group_id_mapping (ID INTEGER PRIMARY KEY AUTOINCREMENT, GROUPID TEXT, CGID TEXT)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/**
		 * USERID ON CONFLICT REPLACE means an insert for an existing user deletes the old row and
		 * inserts the new one with a new ID.
		 */
		void createTableForSipConfig(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS sip_config (ID INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT UNIQUE ON CONFLICT REPLACE, DISPLAY_NAME TEXT, MOBILE_NUM TEXT NOT NULL, VOIPACCOUNT TEXT NOT NULL, SIGNATURE  TEXT, PHOTO  BLOB default null, PHOTO_UPDATE  TEXT, PHOTO_MD5  TEXT, PHOTO_URL  TEXT,update_time INTEGER DEFAULT 0)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTaleForIMGroups(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS groups (ID INTEGER PRIMARY KEY AUTOINCREMENT, GROUPID TEXT UNIQUE ON CONFLICT REPLACE, NAME TEXT, OWNER TEXT, DECLARED  TEXT, TYPE INTEGER DEFAULT 0, PERMISSION INTEGER DEFAULT 0, COUNT INTEGER DEFAULT 0, JOINED INTEGER DEFAULT 0, CREATE_TYPE INTEGER DEFAULT 0, CREATE_DATE  TEXT)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTaleForDepartment(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS department (ID INTEGER PRIMARY KEY AUTOINCREMENT, DEPARTMENT_ID INTEGER UNIQUE ON CONFLICT REPLACE, DEPARTMENT_NAME TEXT, PARENT_DEPT_ID INTEGER DEFAULT 0)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTaleForEmployee(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS employee (ID INTEGER PRIMARY KEY AUTOINCREMENT, PERSON_ID INTEGER UNIQUE ON CONFLICT REPLACE, NAME TEXT, MOBILENUM TEXT, EXTENSION_NUMBER  TEXT, PLACE TEXT, MAIL TEXT, QQ  TEXT)";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTableForDeptEmpMapping(SQLiteDatabase db) {
			// Each row links a department ID to an employee ID through the two foreign keys.
			String sql = "CREATE TABLE IF NOT EXISTS dept_emp_mapping (ID INTEGER PRIMARY KEY AUTOINCREMENT, DEPARTMENT_ID INTEGER , PERSON_ID INTEGER,  FOREIGN KEY( DEPARTMENT_ID) REFERENCES department(ID),  FOREIGN KEY( PERSON_ID) REFERENCES employee(ID) )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/**
		 * CONFERENCE_NO is UNIQUE ON CONFLICT REPLACE, so a repeated conference number replaces
		 * the earlier row.
		 */
		void createTaleConference(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS conference (ID INTEGER PRIMARY KEY AUTOINCREMENT, CONFERENCE_NO TEXT UNIQUE ON CONFLICT REPLACE, DATE_CREATED TEXT, CAPABILITY_TYPE  INTEGER, CONFERENCE_FROM TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTableSystemNotice(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS system_notice (ID INTEGER PRIMARY KEY AUTOINCREMENT, NOTICE_ID TEXT UNIQUE ON CONFLICT REPLACE, OWN_THREAD_ID INTEGER, VERIFY_MSG TEXT, GROUPID TEXT, STATE  INTEGER, ISREAD  INTEGER, MSGTYPE  INTEGER, CURDATE TEXT, WHO TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/**
		 * OWN_THREAD_ID is TEXT here, while im_thread.ID is INTEGER, and the triggers compare the
		 * two directly.
		 */
		void createTableSystemVip(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS system_vip (ID INTEGER PRIMARY KEY AUTOINCREMENT, NOTICEID TEXT UNIQUE ON CONFLICT REPLACE, ORDERID TEXT, OWN_THREAD_ID TEXT, CURDATE TEXT, DOCTORVOIP TEXT, DOCTORNAME  TEXT, SICKNAME  TEXT, SICKVOIP  TEXT, CONTACTID  TEXT, CONTACTNAME  TEXT, CONTACTINDETIFY  TEXT, PHOTO  TEXT, MESSAGE  TEXT, STATE  TEXT, ISREAD  INTEGER, RELATIVE TEXT, DURATION TEXT, PRICEID TEXT, VIPPRICE TEXT, DUTY TEXT, SREVICECONTENT TEXT, MONEY TEXT, LEVEL TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTableSystemAssitant(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS system_assistant (ID INTEGER PRIMARY KEY AUTOINCREMENT, NOTICEID TEXT UNIQUE ON CONFLICT REPLACE, DOCTORVOIP TEXT, OWN_THREAD_ID TEXT, HELPVOIP TEXT, DOCTORNAME TEXT, HELPNAME TEXT, PHOTO  TEXT, MESSAGE  TEXT, ISREAD  INTEGER, RELATIVE  TEXT, STATE  TEXT, CONTACTID TEXT, CONTACTNAME TEXT, CONTACTINDETIFY TEXT, CURDATE TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		void createTableGroupMembers(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS group_members (ID INTEGER PRIMARY KEY AUTOINCREMENT, DISPLAY_NAME TEXT, GROUP_ID TEXT, BIRTH TEXT, MAIL TEXT, REMARK TEXT, TEL TEXT, SIGN TEXT, ISBAN  INTEGER DEFAULT 0, RULE  INTEGER DEFAULT 0, SEX  INTEGER DEFAULT 0, VOIPACCOUNT TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/**
		 * Creates six triggers that tie im_message and im_thread together. Inserts, deletes and
		 * updates of messages refresh the thread's summary fields, and deleting a thread cascades
		 * to its messages.
		 */
		void createTriggerForIMessage(SQLiteDatabase db) {
			// 删除消息后 清除没有消息的会话
			String sql = "CREATE TRIGGER IF NOT EXISTS delete_obsolete_threads_im AFTER DELETE ON im_message BEGIN    DELETE FROM im_thread WHERE id = old.OWN_THREAD_ID AND id NOT IN ( SELECT OWN_THREAD_ID FROM im_message); END;";
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 监听删除消息 更新消息会话表
			sql = "CREATE TRIGGER IF NOT EXISTS im_update_thread_on_delete AFTER DELETE ON im_message BEGIN   UPDATE im_thread SET MESSAGE_COUNT = (SELECT COUNT(im_message.id) FROM im_message LEFT JOIN im_thread ON im_thread.id = OWN_THREAD_ID WHERE OWN_THREAD_ID = old.OWN_THREAD_ID AND im_message.BOX_TYPE != 3 )   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM im_message WHERE READ_STATUS = 0 AND BOX_TYPE = 1 AND OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SNIPPET = (SELECT SNIPPET FROM (SELECT DATE_CREATE, BODY AS SNIPPET, OWN_THREAD_ID, ID AS ROW_ID FROM im_message)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET DATE =    (SELECT DATE_CREATE FROM (SELECT DATE_CREATE, OWN_THREAD_ID, ID AS ROW_ID FROM im_message)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET BODY = (SELECT BODY FROM (SELECT DATE_CREATE, BODY, OWN_THREAD_ID, ID AS ROW_ID FROM im_message)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET BOX_TYPE = (SELECT BOX_TYPE FROM (SELECT DATE_CREATE, BOX_TYPE, OWN_THREAD_ID, ID AS ROW_ID FROM im_message)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SEND_STATUS = (SELECT SEND_STATUS FROM (SELECT DATE_CREATE, SEND_STATUS, OWN_THREAD_ID, ID AS ROW_ID FROM im_message)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET MESSAGE_TYPE = (SELECT MSG_TYPE FROM (SELECT DATE_CREATE, MSG_TYPE, OWN_THREAD_ID, ID AS ROW_ID FROM im_message)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   END;";
			// MESSAGE_COUNT counts messages whose BOX_TYPE is not 3. UNREAD_COUNT counts
			// READ_STATUS 0 with BOX_TYPE 1. The other fields come from the latest remaining
			// message by DATE_CREATE and then ID; for example, with two messages at "100" and IDs
			// 7 and 9, ID 9 wins. With no messages left the subqueries return NULL.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 监听插入im_message
			sql = "CREATE TRIGGER IF NOT EXISTS im_update_thread_on_insert AFTER INSERT ON im_message BEGIN  UPDATE im_thread SET DATE = new.DATE_CREATE,SNIPPET = new.BODY, BODY=new.BODY,BOX_TYPE=new.BOX_TYPE,SEND_STATUS=new.SEND_STATUS,MESSAGE_TYPE=new.MSG_TYPE WHERE im_thread.id = new.OWN_THREAD_ID; UPDATE im_thread SET MESSAGE_COUNT = (SELECT COUNT(im_message.id) FROM im_message LEFT JOIN im_thread ON im_thread.id = OWN_THREAD_ID WHERE OWN_THREAD_ID = new.OWN_THREAD_ID AND im_message.BOX_TYPE != 3 )   WHERE im_thread.id = new.OWN_THREAD_ID;   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM im_message WHERE READ_STATUS = 0 AND BOX_TYPE = 1 AND OWN_THREAD_ID = new.OWN_THREAD_ID)  WHERE im_thread.id = new.OWN_THREAD_ID;  END;";
			// Copies the new row's fields straight into the thread even if its DATE_CREATE is
			// older than existing messages, then recounts. A thread row must already exist,
			// because the UPDATEs match nothing otherwise.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 更新会话 已读计数(更新消息已读触发)
			sql = "CREATE TRIGGER IF NOT EXISTS im_update_thread_read_on_update AFTER  UPDATE OF READ_STATUS  ON im_message BEGIN   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM im_message WHERE READ_STATUS = 0 AND BOX_TYPE = 1 AND OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID; END;";
			// Fires only when READ_STATUS is in the UPDATE's SET list. It recounts unread messages
			// for the message's old thread.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 更新消息后 更新会话
			sql = "CREATE TRIGGER IF NOT EXISTS im_update_thread_on_update AFTER  UPDATE ON im_message BEGIN   UPDATE im_thread SET BODY = (SELECT BODY FROM (SELECT DATE_CREATE, BODY, OWN_THREAD_ID, ID AS ROW_ID FROM im_message) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET DATE = (SELECT DATE_CREATE FROM (SELECT DATE_CREATE, OWN_THREAD_ID, ID AS ROW_ID FROM im_message) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SNIPPET = (SELECT SNIPPET FROM (SELECT DATE_CREATE, BODY AS SNIPPET, OWN_THREAD_ID, ID AS ROW_ID FROM im_message) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET BOX_TYPE = (SELECT BOX_TYPE FROM (SELECT DATE_CREATE, BOX_TYPE, OWN_THREAD_ID, ID AS ROW_ID FROM im_message) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SEND_STATUS = (SELECT SEND_STATUS FROM (SELECT DATE_CREATE, SEND_STATUS, OWN_THREAD_ID, ID AS ROW_ID FROM im_message) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY DATE_CREATE DESC, ROW_ID DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   END;";
			// Fires on any update, including READ_STATUS changes, and recomputes body, date,
			// snippet, box type and send status from the latest message. Counts and MESSAGE_TYPE
			// are not refreshed here. Only old.OWN_THREAD_ID is refreshed, so moving a message to
			// another thread leaves the new thread unchanged.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 监听删除会话 删除消息
			sql = "CREATE TRIGGER IF NOT EXISTS thread_update_im_on_delete AFTER DELETE ON im_thread BEGIN DELETE FROM im_message WHERE OWN_THREAD_ID = old.ID;END;";
			// When this cascade deletes messages, their delete triggers target a thread that is
			// already gone, so their UPDATEs change nothing.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);
		}

		/**
		 * Mirrors the message triggers for system_notice, using VERIFY_MSG as body and snippet and
		 * CURDATE as the date. Ordering uses CURDATE alone, with no ID tie-break.
		 */
		void createTriggerForSystemNotice(SQLiteDatabase db) {
			// 监听删除系统通知 更新消息会话表
			String sql = "CREATE TRIGGER IF NOT EXISTS system_update_thread_on_delete AFTER DELETE ON system_notice BEGIN   UPDATE im_thread SET MESSAGE_COUNT = (SELECT COUNT(system_notice.id) FROM system_notice LEFT JOIN im_thread ON im_thread.id = OWN_THREAD_ID WHERE OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM system_notice WHERE ISREAD = 0 AND OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SNIPPET = (SELECT SNIPPET FROM (SELECT CURDATE, VERIFY_MSG AS SNIPPET, OWN_THREAD_ID FROM system_notice)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET DATE =    (SELECT CURDATE FROM (SELECT CURDATE, OWN_THREAD_ID FROM system_notice)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET BODY = (SELECT VERIFY_MSG FROM (SELECT CURDATE, VERIFY_MSG, OWN_THREAD_ID FROM system_notice)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET BOX_TYPE = 1 WHERE im_thread.id = old.OWN_THREAD_ID; UPDATE im_thread SET SEND_STATUS = 1 WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET MESSAGE_TYPE = 6 WHERE im_thread.id = old.OWN_THREAD_ID;   END;";
			// After recounting, the thread is stamped with fixed BOX_TYPE 1, SEND_STATUS 1 and
			// MESSAGE_TYPE 6 instead of values taken from a notice row. Unlike messages, every
			// notice counts toward MESSAGE_COUNT.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 监听插入系统通知
			sql = "CREATE TRIGGER IF NOT EXISTS system_update_thread_on_insert AFTER INSERT ON system_notice BEGIN  UPDATE im_thread SET DATE = new.CURDATE,SNIPPET = new.VERIFY_MSG, BODY=new.VERIFY_MSG,BOX_TYPE=1,SEND_STATUS=1,MESSAGE_TYPE=6 WHERE im_thread.id = new.OWN_THREAD_ID; UPDATE im_thread SET MESSAGE_COUNT = (SELECT COUNT(system_notice.id) FROM system_notice LEFT JOIN im_thread ON im_thread.id = OWN_THREAD_ID WHERE OWN_THREAD_ID = new.OWN_THREAD_ID  )   WHERE im_thread.id = new.OWN_THREAD_ID;   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM system_notice WHERE ISREAD = 0  AND OWN_THREAD_ID = new.OWN_THREAD_ID)  WHERE im_thread.id = new.OWN_THREAD_ID;  END;";
			// Sets the thread fields from the new notice, then recounts total and unread (ISREAD
			// 0) notices for that thread.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 更新会话 已读计数(更新通知已读触发)
			sql = "CREATE TRIGGER IF NOT EXISTS system_update_thread_read_on_update AFTER  UPDATE OF ISREAD  ON system_notice BEGIN   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM system_notice WHERE ISREAD = 0 AND OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID; END;";
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 更新系统通知后 更新会话
			sql = "CREATE TRIGGER IF NOT EXISTS system_update_thread_on_update AFTER  UPDATE ON system_notice BEGIN   UPDATE im_thread SET BODY = (SELECT VERIFY_MSG FROM (SELECT CURDATE, VERIFY_MSG, OWN_THREAD_ID FROM system_notice) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET DATE = (SELECT CURDATE FROM (SELECT CURDATE, OWN_THREAD_ID FROM system_notice) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SNIPPET = (SELECT SNIPPET FROM (SELECT CURDATE, VERIFY_MSG AS SNIPPET, OWN_THREAD_ID FROM system_notice) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET BOX_TYPE = 1 WHERE im_thread.id = old.OWN_THREAD_ID; UPDATE im_thread SET SEND_STATUS = 1 WHERE im_thread.id = old.OWN_THREAD_ID;   END;";
			// Refreshes body, date and snippet from the latest notice and reasserts BOX_TYPE and
			// SEND_STATUS. MESSAGE_TYPE and the counts are left as they were.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 监听删除会话 删除系统通知
			sql = "CREATE TRIGGER IF NOT EXISTS thread_update_system_on_delete AFTER DELETE ON im_thread BEGIN DELETE FROM system_notice WHERE OWN_THREAD_ID = old.ID;END;";
			// One of four AFTER DELETE triggers on im_thread. Together they clear all four source
			// tables for the deleted thread id.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);
		}

		/**
		 * Same pattern for system_vip. MESSAGE feeds body and snippet, and CONTACTID and
		 * CONTACTNAME of the latest row become the thread's USER_NAME and SENDER_NAME.
		 */
		void createTriggerForVipNotice(SQLiteDatabase db) {
			// 监听删除VIP通知 更新消息会话表
			String sql = "CREATE TRIGGER IF NOT EXISTS vip_update_thread_on_delete AFTER DELETE ON system_vip BEGIN   UPDATE im_thread SET MESSAGE_COUNT = (SELECT COUNT(system_vip.id) FROM system_vip LEFT JOIN im_thread ON im_thread.id = OWN_THREAD_ID WHERE OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM system_vip WHERE ISREAD = 0 AND OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SNIPPET = (SELECT SNIPPET FROM (SELECT CURDATE, MESSAGE AS SNIPPET, OWN_THREAD_ID FROM system_vip)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET DATE =    (SELECT CURDATE FROM (SELECT CURDATE, OWN_THREAD_ID FROM system_vip)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET BODY = (SELECT MESSAGE FROM (SELECT CURDATE, MESSAGE, OWN_THREAD_ID FROM system_vip)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET USER_NAME = (SELECT CONTACTID FROM (SELECT CURDATE, CONTACTID, OWN_THREAD_ID FROM system_vip)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SENDER_NAME = (SELECT CONTACTNAME FROM (SELECT CURDATE, CONTACTNAME, OWN_THREAD_ID FROM system_vip)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SEND_STATUS = 1 WHERE im_thread.id = old.OWN_THREAD_ID;   END;";
			// Recomputes counts and every summary field from the remaining VIP rows ordered by
			// CURDATE, then sets SEND_STATUS to 1. BOX_TYPE and MESSAGE_TYPE are not touched.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 监听插入VIP通知
			sql = "CREATE TRIGGER IF NOT EXISTS vip_update_thread_on_insert AFTER INSERT ON system_vip BEGIN  UPDATE im_thread SET DATE= new.CURDATE,SNIPPET= new.MESSAGE, BODY=new.MESSAGE,USER_NAME=new.CONTACTID,SENDER_NAME=new.CONTACTNAME,SEND_STATUS=1 WHERE im_thread.id = new.OWN_THREAD_ID; UPDATE im_thread SET MESSAGE_COUNT = (SELECT COUNT(system_vip.id) FROM system_vip LEFT JOIN im_thread ON im_thread.id = OWN_THREAD_ID WHERE OWN_THREAD_ID = new.OWN_THREAD_ID  )   WHERE im_thread.id = new.OWN_THREAD_ID;   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM system_vip WHERE ISREAD = 0  AND OWN_THREAD_ID = new.OWN_THREAD_ID)  WHERE im_thread.id = new.OWN_THREAD_ID;  END;";
			// Writes the new row's fields, including contact id and name, into the thread, then
			// recounts total and unread VIP notices.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 更新会话 已读计数(更新通知已读触发)
			sql = "CREATE TRIGGER IF NOT EXISTS vip_update_thread_read_on_update AFTER  UPDATE OF ISREAD  ON system_vip BEGIN   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM system_vip WHERE ISREAD = 0 AND OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID; END;";
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 更新VIP通知后 更新会话
			sql = "CREATE TRIGGER IF NOT EXISTS vip_update_thread_on_update AFTER  UPDATE ON system_vip BEGIN   UPDATE im_thread SET BODY = (SELECT MESSAGE FROM (SELECT CURDATE, MESSAGE, OWN_THREAD_ID FROM system_vip) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET DATE = (SELECT CURDATE FROM (SELECT CURDATE, OWN_THREAD_ID FROM system_vip) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SNIPPET = (SELECT SNIPPET FROM (SELECT CURDATE, MESSAGE AS SNIPPET, OWN_THREAD_ID FROM system_vip) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET USER_NAME = (SELECT CONTACTID FROM (SELECT CURDATE, CONTACTID, OWN_THREAD_ID FROM system_vip)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SENDER_NAME = (SELECT CONTACTNAME FROM (SELECT CURDATE, CONTACTNAME, OWN_THREAD_ID FROM system_vip)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SEND_STATUS = 1 WHERE im_thread.id = old.OWN_THREAD_ID;   END;";
			// Fires on any update. It refreshes body, date, snippet, USER_NAME and SENDER_NAME
			// from the latest row by CURDATE, but not the counts.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 监听删除会话 删除VIP通知
			sql = "CREATE TRIGGER IF NOT EXISTS thread_update_vip_on_delete AFTER DELETE ON im_thread BEGIN DELETE FROM system_vip WHERE OWN_THREAD_ID = old.ID;END;";
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);
		}

		
		
		/**
		 * Same structure as the VIP triggers, applied to system_assistant rows.
		 */
		void createTriggerForHelperNotice(SQLiteDatabase db) {
			// 监听删除助手消息 更新消息会话表
			String sql = "CREATE TRIGGER IF NOT EXISTS helper_update_thread_on_delete AFTER DELETE ON system_assistant BEGIN   UPDATE im_thread SET MESSAGE_COUNT = (SELECT COUNT(system_assistant.id) FROM system_assistant LEFT JOIN im_thread ON im_thread.id = OWN_THREAD_ID WHERE OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM system_assistant WHERE ISREAD = 0 AND OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SNIPPET = (SELECT SNIPPET FROM (SELECT CURDATE, MESSAGE AS SNIPPET, OWN_THREAD_ID FROM system_assistant)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET USER_NAME = (SELECT CONTACTID FROM (SELECT CURDATE, CONTACTID, OWN_THREAD_ID FROM system_assistant)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SENDER_NAME = (SELECT CONTACTNAME FROM (SELECT CURDATE, CONTACTNAME, OWN_THREAD_ID FROM system_assistant)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET DATE =    (SELECT CURDATE FROM (SELECT CURDATE, OWN_THREAD_ID FROM system_assistant)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET BODY = (SELECT MESSAGE FROM (SELECT CURDATE, MESSAGE, OWN_THREAD_ID FROM system_assistant)    WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SEND_STATUS = 1 WHERE im_thread.id = old.OWN_THREAD_ID;   END;";
			// Recounts and refreshes snippet, USER_NAME, SENDER_NAME, DATE and BODY from the
			// latest remaining row by CURDATE. With none left, these become NULL and MESSAGE_COUNT
			// becomes 0.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 监听插入助手消息
			sql = "CREATE TRIGGER IF NOT EXISTS helper_update_thread_on_insert AFTER INSERT ON system_assistant BEGIN  UPDATE im_thread SET DATE= new.CURDATE,SNIPPET= new.MESSAGE, BODY=new.MESSAGE,USER_NAME=new.CONTACTID,SENDER_NAME=new.CONTACTNAME,SEND_STATUS=1 WHERE im_thread.id = new.OWN_THREAD_ID; UPDATE im_thread SET MESSAGE_COUNT = (SELECT COUNT(system_assistant.id) FROM system_assistant LEFT JOIN im_thread ON im_thread.id = OWN_THREAD_ID WHERE OWN_THREAD_ID = new.OWN_THREAD_ID  )   WHERE im_thread.id = new.OWN_THREAD_ID;   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM system_assistant WHERE ISREAD = 0  AND OWN_THREAD_ID = new.OWN_THREAD_ID)  WHERE im_thread.id = new.OWN_THREAD_ID;  END;";
			// Copies the inserted row's fields into its thread, then recounts total and unread
			// (ISREAD 0) rows for it.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 更新会话 已读计数(更新助手消息已读触发)
			sql = "CREATE TRIGGER IF NOT EXISTS helper_update_thread_read_on_update AFTER  UPDATE OF ISREAD  ON system_assistant BEGIN   UPDATE im_thread SET UNREAD_COUNT =(SELECT COUNT(*) FROM system_assistant WHERE ISREAD = 0 AND OWN_THREAD_ID = old.OWN_THREAD_ID)  WHERE im_thread.id = old.OWN_THREAD_ID; END;";
			// Recounts unread rows whenever ISREAD appears in an UPDATE's SET list.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 更新助手消息后 更新会话
			sql = "CREATE TRIGGER IF NOT EXISTS helper_update_thread_on_update AFTER  UPDATE ON system_assistant BEGIN   UPDATE im_thread SET BODY = (SELECT MESSAGE FROM (SELECT CURDATE, MESSAGE, OWN_THREAD_ID FROM system_assistant) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET USER_NAME = (SELECT CONTACTID FROM (SELECT CURDATE, CONTACTID, OWN_THREAD_ID FROM system_assistant) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SENDER_NAME = (SELECT CONTACTNAME FROM (SELECT CURDATE, CONTACTNAME, OWN_THREAD_ID FROM system_assistant) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET DATE = (SELECT CURDATE FROM (SELECT CURDATE, OWN_THREAD_ID FROM system_assistant) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SNIPPET = (SELECT SNIPPET FROM (SELECT CURDATE, MESSAGE AS SNIPPET, OWN_THREAD_ID FROM system_assistant) WHERE OWN_THREAD_ID = old.OWN_THREAD_ID ORDER BY CURDATE DESC LIMIT 1)   WHERE im_thread.id = old.OWN_THREAD_ID;   UPDATE im_thread SET SEND_STATUS = 1 WHERE im_thread.id = old.OWN_THREAD_ID;   END;";
			// Refreshes summary fields from the latest row on any update, leaving the counts
			// alone.
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);

			// 监听删除会话 删除助手消息
			sql = "CREATE TRIGGER IF NOT EXISTS thread_update_helper_on_delete AFTER DELETE ON im_thread BEGIN DELETE FROM system_assistant WHERE OWN_THREAD_ID = old.ID;END;";
			LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
			db.execSQL(sql);
		}

		/**
		 * Drops each named table in turn with one reused buffer. An error on one name is printed
		 * and the loop moves on. An empty array does nothing.
		 */
		void dropTableByTableName(SQLiteDatabase db, String[] TABLENAME) {
			StringBuffer sql = new StringBuffer("DROP TABLE IF EXISTS ");
			// Length of the "DROP TABLE IF EXISTS " prefix, kept so each iteration can cut the
			// buffer back to it.
			int len = sql.length();
			for (String tablename : TABLENAME) {
				try {
					// Example: for {"a", "b"} the buffer becomes "DROP TABLE IF EXISTS a", then
					// after trimming "DROP TABLE IF EXISTS b".
					sql.append(tablename);
					LogUtil.v(TAG + ":" + sql.toString());
					db.execSQL(sql.toString());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Trimming in finally restores the prefix even when execSQL throws, so the
					// next name is not appended to the failed one.
					sql.delete(len, sql.length());
				}
			}
		}

		/** create provinces table */
		void createTableForProvince(SQLiteDatabase db) {
			// Each table in this group keys on _ID, matching ConsultColumn.CONSULT_ID. UPDATE_TIME
			// here is upper case, unlike BaseColumn's update_time.
			String sql = "CREATE TABLE IF NOT EXISTS province (_ID INTEGER PRIMARY KEY AUTOINCREMENT, SSID TEXT , VALUE TEXT, UPDATE_TIME TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/** create city table */
		void createTableForCity(SQLiteDatabase db) {
			// SID and SSID are stored as TEXT, like every other non-key column in the
			// ConsultColumn tables.
			String sql = "CREATE TABLE IF NOT EXISTS city (_ID INTEGER PRIMARY KEY AUTOINCREMENT, SID TEXT , SSID TEXT , VALUE TEXT, UPDATE_TIME TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/** create hospital table */
		void createTableForHospital(SQLiteDatabase db) {
			// Has the widest ConsultColumn column set: PID, SID, SSID, PROPERTY, LEVEL, VALUE and
			// AREA.
			String sql = "CREATE TABLE IF NOT EXISTS hospital (_ID INTEGER PRIMARY KEY AUTOINCREMENT, PID TEXT , SID TEXT , SSID TEXT , PROPERTY TEXT , LEVEL TEXT , VALUE TEXT, AREA TEXT, UPDATE_TIME TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/** create hospital_depart table */
		void createTableForHospitalDepart(SQLiteDatabase db) {
			// Same shape as province, but as a separate table.
			String sql = "CREATE TABLE IF NOT EXISTS hospital_depart (_ID INTEGER PRIMARY KEY AUTOINCREMENT, SSID TEXT , VALUE TEXT , UPDATE_TIME TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/** create hospital_sub_depart table */
		void createTableForHospitalSubDepart(SQLiteDatabase db) {
			// Like hospital_depart plus a SID column.
			String sql = "CREATE TABLE IF NOT EXISTS hospital_sub_depart (_ID INTEGER PRIMARY KEY AUTOINCREMENT, SID TEXT , SSID TEXT , VALUE TEXT , UPDATE_TIME TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/** create duty table */
		void createTableForPosition(SQLiteDatabase db) {
			// DESC is an SQL keyword but is accepted here as a column name.
			String sql = "CREATE TABLE IF NOT EXISTS duty (_ID INTEGER PRIMARY KEY AUTOINCREMENT, SSID TEXT , VALUE TEXT , DESC TEXT, UPDATE_TIME TEXT )";
			LogUtil.v(TAG + ":" + sql);
			db.execSQL(sql);
		}

		/**
		 * 
		 * @param db
		 * @param table
		 * @param text
		 *            增加字段名
		 * @param type
		 * @param def
		 */
		public void alterTable(SQLiteDatabase db, String table, String text,
				String type, String def) {
			// Appends a column with SQLite ALTER TABLE ADD. Existing rows get the default, or NULL
			// when none is given. Errors are printed, not rethrown, so callers carry on.
			String sql = null;
			try {
				// A null or empty def omits the DEFAULT clause. Example: ("conference",
				// "USERDATA", "TEXT", "") gives "alter table conference add USERDATA TEXT".
				if (def == null || def.equals("")) {
					sql = "alter table " + table + " add " + text + " " + type;
				} else {
					// def is inserted verbatim, so "0" gives "default 0" even for TEXT columns
					// such as FILE_SIZE.
					sql = "alter table " + table + " add " + text + " " + type
							+ " default " + def;
				}
				LogUtil.v(TAG + ":" + sql);
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 
		 * @param db
		 * @param table
		 * @param lastText
		 * @param text
		 * @param type
		 * @param def
		 */
		@SuppressWarnings("unused")
		public void alterUpdateTable(SQLiteDatabase db, String table,
				String lastText, String text, String type, String def) {
			// Renames one column from lastText to text with a single ALTER statement. Failures are
			// printed, not rethrown.
			String sql = null;
			try {
				// Example: ("t", "A", "B", ...) gives "alter table t RENAME  COLUMN A To B".
				sql = "alter table " + table + " RENAME " + " COLUMN "
						+ lastText + " To " + text;
				LogUtil.v(TAG + ":" + sql);
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void initSetting(SQLiteDatabase db) {
		}

	}

}
