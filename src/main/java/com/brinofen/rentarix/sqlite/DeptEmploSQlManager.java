/*
 * Keeps a local copy of the enterprise address book and related records in the SQLCipher database
 * that sqliteDB() returns. The address book lives in the department, employee, dept_emp_mapping
 * and sip_config tables. Conference records live in the conference table, and system, helper and
 * VIP notices live in system_notice, system_assistant and system_vip, each tied to an im_thread
 * session row. Callers share one instance from getInstance(). A notice insert first asks
 * SQLiteManager for the session id of a contact and creates an im_thread row when that id is 0,
 * then writes the notice row carrying that thread id. Most reads log and swallow errors, returning
 * null, false, "" or -1, while most writes rethrow them as SQLException.
 */
package com.brinofen.rentarix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.model.im.IMDismissGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMInviterMsg;
import com.brinofen.phone.core.voice.model.im.IMProposerMsg;
import com.brinofen.phone.core.voice.model.im.IMQuitGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMRemoveMemeberMsg;
import com.brinofen.phone.core.voice.model.im.IMReplyJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.rentarix.consult.bean.HelpersNotice;
import com.brinofen.rentarix.consult.bean.VipNotices;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.conference.Interphone;
import com.brinofen.rentarix.model.enterprise.Department;
import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.model.im.IMSystemMessage;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.HanziToPinyin;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Inherits sqliteDB() from AbstractSQLManager and overrides createTable with an empty body, so
 * this class adds no table definitions of its own and every query here assumes its tables already
 * exist.
 */
public class DeptEmploSQlManager extends AbstractSQLManager {

	/**
	 * Prefix for the LogUtil.e messages written when a delete or query fails.
	 */
	public static final String TAG = DeptEmploSQlManager.class.getName();

	public static final int CONFERENCE_TYPE_INTERPHONE = 0;

	/**
	 * Used as the column alias when queryDepartments builds its SQL and again when it reads the
	 * cursor. Because both places use this field, changing its value keeps them matched.
	 */
	public static String INDEX_COLUMN_COUNT = "COUNT";

	/**
	 * Contact id under which insertNoticeMessage(InstanceMsg, int) files every group system
	 * notice, so all of those notices share one im_thread session.
	 */
	public static final String SYSTEM_CONTACT_USER_ID = "system_cas@yuntongxun.com";

	/** 加群申请 */
	public static final int SYSTEM_TYPE_APPLY_JOIN = 401;
	/** 接受或者拒绝加入申请审核 */
	public static final int SYSTEM_TYPE_ACCEPT_OR_REJECT_JOIN = 402;
	/** 邀请加群 */
	public static final int SYSTEM_TYPE_INVITE_JOIN = 403;
	/** 移出群成员 */
	public static final int SYSTEM_TYPE_REMOVE = 404;
	/** 群成员退群 */
	public static final int SYSTEM_TYPE_GROUP_MEMBER_QUIT = 405;
	/** 群组解散 */
	public static final int SYSTEM_TYPE_GROUP_DISMISS = 406;
	/** 申请加入，无需验证 */
	public static final int SYSTEM_TYPE_APPLY_JOIN_UNVALIDATION = 407;

	/** 需要审核 */
	public static final int SYSTEM_MESSAGE_NEED_REPLAY = 1;
	/** 不需要审核 */
	public static final int SYSTEM_MESSAGE_NONEED_REPLAY = 2;
	/** 已经通过 */
	public static final int SYSTEM_MESSAGE_THROUGH = 3;
	/** 已经拒绝 */
	public static final int SYSTEM_MESSAGE_REFUSE = 4;

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static DeptEmploSQlManager instance;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DeptEmploSQlManager() {
	}

	public static DeptEmploSQlManager getInstance() {

		if (instance == null) {
			instance = new DeptEmploSQlManager();
		}
		return instance;
	}

	/**
	 * Deliberately adds nothing; the tables read and written below must be created by whatever
	 * builds the database schema.
	 */
	@Override
	protected void createTable(SQLiteDatabase db) {

	}

	/**
	 * 按上级部门查询该部门包含的子部门；存在子部门时，同时查询该部门的员工.
	 */
	public List<Department> queryDepartments(int hierarchy) {
		// cursor reads the sub-departments of hierarchy and cursor2 reads the employees filed
		// directly under it. Both are closed in finally, whichever of them were opened.
		Cursor cursor = null;
		Cursor cursor2 = null;
		// Stays null when no department has hierarchy as its parent. In that case the caller gets
		// null rather than an empty list, and the employee query is never run.
		List<Department> deps = null;
		// Each row carries two correlated counts. COUNT is the number of departments whose parent
		// is this one, and empcounts is the number of mapping rows for it. Example: department 5
		// with children 7 and 8 and three mapping rows gives COUNT 2 and empcounts 3.
		String sql = "SELECT dep.id  , dep.department_id, dep.department_name,dep.PARENT_DEPT_ID,"
				+ "(select count(*) from department a where a.parent_dept_id=dep.department_id) " + INDEX_COLUMN_COUNT
				+ ", (select count(*) from " + "dept_emp_mapping dm where dm.department_id=dep.department_id) empcounts " + " from department dep "
				+ "where dep.parent_dept_id = " + hierarchy;
		try {
			cursor = sqliteDB().rawQuery(sql, null);
			if (null != cursor && cursor.getCount() > 0) {
				deps = new ArrayList<Department>();
				while (cursor.moveToNext()) {
					Department dep = new Department();
					dep.setId(cursor.getInt(cursor.getColumnIndex("DEPARTMENT_ID")));
					dep.setParentId(cursor.getInt(cursor.getColumnIndex("PARENT_DEPT_ID")));
					dep.setDepartmentName(cursor.getString(cursor.getColumnIndex("DEPARTMENT_NAME")));
					// childCount is filled with the employee count and subDeptCount with the
					// sub-department count, taken from the aliases in the SQL above.
					dep.setChildCount(cursor.getInt(cursor.getColumnIndex("empcounts")));
					dep.setSubDeptCount(cursor.getInt(cursor.getColumnIndex(INDEX_COLUMN_COUNT)));
					deps.add(dep);
				}

				// Employees are appended to the same list after all departments, so the department
				// rows come first. The parent id is compared as a quoted string.
				String sql_emp = "select * from employee  where DEPARTMENT_ID = " + "'" + hierarchy + "'";

				cursor2 = sqliteDB().rawQuery(sql_emp, null);
				if (null != cursor2 && cursor2.getCount() > 0) {

					while (cursor2.moveToNext()) {
						// Each employee is wrapped in a Department whose id is PERSON_ID and whose
						// name is the employee name. Both counts are zero, and only these entries
						// get a phone number and a first letter.
						Department dep = new Department();
						dep.setEmployeePhone(cursor2.getString(cursor2.getColumnIndex("MOBILENUM")));
						dep.setId(cursor2.getInt(cursor2.getColumnIndex("PERSON_ID")));
						dep.setParentId(cursor2.getInt(cursor2.getColumnIndex("DEPARTMENT_ID")));

						String employeeName = cursor2.getString(cursor2.getColumnIndex("NAME"));
						dep.setDepartmentName(cursor2.getString(cursor2.getColumnIndex("NAME")));
						dep.setChildCount(0);
						dep.setSubDeptCount(0);
						// The letter comes from HanziToPinyin applied to the employee name.
						String firstLetter = HanziToPinyin.getInstance().getFirstPinYin(employeeName);
						dep.setEmployeeLetter(firstLetter);
						deps.add(dep);
					}
				}
			}
		} catch (Exception e) {
			// A failure part way leaves deps as far as it was built, which may be a partial list
			// or null.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (cursor2 != null)
				cursor2.close();
		}
		return deps;
	}

	/**
	 * Synchronized on the shared instance and run as one transaction. A null or empty list does
	 * nothing. A failing row is printed and skipped, so the other rows are still committed.
	 */
	public synchronized void insertDepartments(List<Department> deps) {
		if (null != deps && !deps.isEmpty()) {
			try {
				sqliteDB().beginTransaction();
				for (Department d : deps) {
					try {
						insertDepartments(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached even when some rows failed, because each row's exception is caught
				// inside the loop.
				sqliteDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				// endTransaction commits only when setTransactionSuccessful has run; otherwise it
				// rolls back everything inserted in this call.
				sqliteDB().endTransaction();
			}
		}
	}

	/**
	 * For each employee it writes three rows in a fixed order: employee, then sip_config (insert
	 * or update), then dept_emp_mapping. If one step throws, the later steps for that employee are
	 * skipped but the earlier ones stay in the transaction. Example: if insertEmployeeVoip throws,
	 * the employee row is kept without a mapping row.
	 */
	public synchronized void insertEmployees(List<Employee> employees) {
		if (null != employees && !employees.isEmpty()) {
			try {
				sqliteDB().beginTransaction();
				for (Employee d : employees) {
					try {
						insertEmployee(d);
						insertEmployeeVoip(d);
						insertDeptEmpMapping(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sqliteDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				sqliteDB().endTransaction();
			}
		}
	}

	/**
	 * Empties the mapping, department and employee tables in that order. Each delete catches its
	 * own SQLException, so one failure does not stop the others. sip_config rows are left in
	 * place.
	 */
	public void deleteEnterpriseBook() {
		deleteDepartmentEmployeeMapping();
		deleteAllDepartment();
		deleteAllEmployee();
	}

	/**
	 * Removes every department row. A failure is logged, not thrown.
	 */
	public void deleteAllDepartment() {
		try {
			final String sql = "delete from department";
			sqliteDB().execSQL(sql);
		} catch (SQLException e) {
			LogUtil.e(TAG + " " + e.toString());
		}
	}

	/**
	 * Removes every employee row. A failure is logged, not thrown.
	 */
	public void deleteAllEmployee() {
		try {
			final String sql = "delete from employee";
			sqliteDB().execSQL(sql);
		} catch (SQLException e) {
			LogUtil.e(TAG + " " + e.toString());
		}
	}

	/**
	 * Removes every person-to-department link, which resets the empcounts that queryDepartments
	 * reports to zero.
	 */
	public void deleteDepartmentEmployeeMapping() {
		try {
			final String sql = "delete from dept_emp_mapping";
			sqliteDB().execSQL(sql);
		} catch (SQLException e) {
			LogUtil.e(TAG + " " + e.toString());
		}
	}

	/**
	 * Writes one department row and does nothing for null. Any error is rethrown as SQLException,
	 * which the list overload catches per row.
	 */
	public void insertDepartments(Department d) {
		if (null != d) {
			ContentValues values = null;
			try {
				values = new ContentValues();
				values.put("DEPARTMENT_ID", d.getId());
				values.put("PARENT_DEPT_ID", d.getParentId());
				values.put("DEPARTMENT_NAME", d.getDepartmentName());
				// The row id returned by insert is not used, so a rejected row is not reported to
				// the caller.
				sqliteDB().insert("department", null, values);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (null != values) {
					values.clear();
				}
			}
		}
	}

	/**
	 * Copies the employee's fields into the employee table. The display name goes into NAME, which
	 * the query methods below read back as the name.
	 */
	public void insertEmployee(Employee employee) {
		if (null != employee) {
			ContentValues values = null;
			try {
				values = new ContentValues();
				values.put("DEPARTMENT_ID", employee.getDepartmentId());
				values.put("PERSON_ID", employee.getId());
				values.put("NAME", employee.getDisplayName());
				values.put("PLACE", employee.getWorkPosition());
				values.put("MOBILENUM", employee.getMobileNum());
				values.put("MAIL", employee.getEmail());
				values.put("EXTENSION_NUMBER", employee.getExtNumber());
				values.put("QQ", employee.getQq());
				sqliteDB().insert("employee", null, values);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (null != values) {
					values.clear();
				}
			}
		}
	}

	/**
	 * Upserts the sip_config row keyed by mobile number. USERID is also set to the mobile number,
	 * ENTERPRISE_NAME to the display name and SIP_SOURCE to 1. A null employee does nothing, and
	 * errors are rethrown as SQLException.
	 */
	public void insertEmployeeVoip(Employee employee) {
		if (null != employee) {
			ContentValues values = null;
			try {
				values = new ContentValues();

				values.put("MOBILE_NUM", employee.getMobileNum());

				values.put("PHOTO_URL", employee.getPhotourl());
				// SIGNATURE is only put when it is non-empty. On the update path this means an
				// empty new signature leaves the stored one unchanged.
				if (!TextUtils.isEmpty(employee.getSignature())) {
					values.put("SIGNATURE", employee.getSignature());
				}
				values.put("ENTERPRISE_NAME", employee.getDisplayName());
				values.put("USERID", employee.getMobileNum());
				values.put("SIP_SOURCE", 1);
				values.put("VOIPACCOUNT", employee.getVoipaccount());

				// Existence is decided through UserSipInfoStorage rather than by querying
				// sip_config here. Its answer alone chooses between insert and an update matched
				// on MOBILE_NUM.
				final boolean isExistContactState = UserSipInfoStorage.getInstance().isExistContactState(employee.getMobileNum());
				if (!isExistContactState) {
					sqliteDB().insert("sip_config", null, values);
				} else {
					String whereClause = "MOBILE_NUM = ?";
					sqliteDB().update("sip_config", values, whereClause, new String[] { String.valueOf(employee.getMobileNum()) });
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (null != values) {
					values.clear();
				}
			}
		}
	}

	/**
	 * 查询SIP帐号是否存在
	 */
	public boolean isExistSipContact(String voipId) {
		// Returns true when at least one sip_config row has this VOIPACCOUNT. An empty or null id
		// returns false without a query, and any query error also yields false.
		boolean bool = false;
		if (TextUtils.isEmpty(voipId)) {
			return bool;
		}
		Cursor cursor = null;
		try {
			String where = "VOIPACCOUNT =?";
			cursor = sqliteDB().query("sip_config", null, where, new String[] { voipId }, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				bool = cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bool;
	}

	/**
	 * Writes the link row that queryDepartments counts as empcounts and that
	 * queryEnterpriseContactsByDeptId joins through.
	 */
	public void insertDeptEmpMapping(Employee employee) {
		if (null != employee) {
			ContentValues values = null;
			try {
				values = new ContentValues();
				values.put("PERSON_ID", employee.getId());
				values.put("DEPARTMENT_ID", employee.getDepartmentId());
				sqliteDB().insert("dept_emp_mapping", null, values);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (null != values) {
					values.clear();
				}
			}
		}
	}

	/**
	 * Counts the departments whose PARENT_DEPT_ID equals deptid by the row count of a full query.
	 * A negative id returns 0 without querying, and errors are rethrown. Passing 0 counts the
	 * departments that getFatherDeptId treats as having no parent.
	 */
	public int queryChildDeptCount(int deptid) {
		int counts = 0;
		if (deptid < 0) {
			return counts;
		}
		Cursor cursor = null;
		try {
			String where = "PARENT_DEPT_ID =" + deptid;
			cursor = sqliteDB().query("department", null, where, null, null, null, null);
			if (null != cursor) {
				counts = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return counts;
	}

	/**
	 * 查询指定部门及其各级父部门的ID集合，从当前部门向上循环查询，直到父部门ID为0.
	 * 
	 * @param deptId
	 *            部门ID
	 */
	public List<String> queryFatherDeptsId(String deptId) {
		// Walks up the tree, adding each id before looking up its parent. Example: department 12
		// with parent 5, whose parent is 0, gives ["12", "5"]. The loop ends when getFatherDeptId
		// returns null, which happens for parent 0, an empty parent, an unknown id or a query
		// error.
		List<String> tmp = new ArrayList<String>();
		if (TextUtils.isEmpty(deptId) || "0".equals(deptId)) {
			return tmp;
		}
		String nDeptId = deptId;
		while (!TextUtils.isEmpty(nDeptId) && !"0".equals(nDeptId)) {
			tmp.add(nDeptId);
			nDeptId = getFatherDeptId(nDeptId);
		}
		return tmp;
	}

	/**
	 * 按部门ID查询父部门ID，没有父部门时返回null
	 */
	public String getFatherDeptId(String deptId) {
		// Reads PARENT_DEPT_ID from the first row matching deptId, which goes into the clause
		// unquoted. Returns null when the parent is empty or "0", when no row matches, or when the
		// query fails.
		String dept = null;
		Cursor cursor = null;
		try {
			String where = "DEPARTMENT_ID=" + deptId;
			cursor = sqliteDB().query("department", null, where, null, null, null, null);
			if (null != cursor && cursor.moveToFirst()) {
				final String parentId = cursor.getString(cursor.getColumnIndex("PARENT_DEPT_ID"));
				if (!TextUtils.isEmpty(parentId) && !"0".equals(parentId)) {
					dept = parentId;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dept;
	}

	/**
	 * 按员工编号 查询 员工信息
	 */
	public Employee queryEmployee(long contactId) {

		// The left join adds the VoIP account of the sip_config row whose mobile number matches.
		// When there is no such row the account is null, but the employee is still returned.
		Cursor cursor = null;
		Employee employee = null;
		try {
			String sql = "select employee.* , sip_config.voipaccount from employee left join sip_config on employee.mobilenum = sip_config.mobile_num where employee.PERSON_ID = "
					+ contactId;

			cursor = sqliteDB().rawQuery(sql, null);
			if (null != cursor && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws for an absent column. That exception is caught
				// below and the method then returns null.
				final String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
				final String place = cursor.getString(cursor.getColumnIndexOrThrow("PLACE"));
				final String mail = cursor.getString(cursor.getColumnIndexOrThrow("MAIL"));
				final String qq = cursor.getString(cursor.getColumnIndexOrThrow("QQ"));
				final long id = cursor.getLong(cursor.getColumnIndexOrThrow("PERSON_ID"));
				final String extNum = cursor.getString(cursor.getColumnIndexOrThrow("EXTENSION_NUMBER"));
				final String mobile = cursor.getString(cursor.getColumnIndexOrThrow("MOBILENUM"));
				final String voipId = cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT"));

				employee = new Employee(id, 0, name, mobile, extNum, place, mail, qq, null);
				employee.setVoipaccount(voipId);
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return employee;
	}

	/**
	 * 按员工的手机号查询通讯员工录 查询 员工信息
	 */
	public Employee queryEmployeeName(String mobile) {

		// Looks up by MOBILENUM and returns the full employee, not just the name, but without a
		// VoIP account. The argument is passed through String.valueOf, so a null mobile is bound
		// as the text "null".
		Cursor cursor = null;
		Employee employee = null;
		String where = "MOBILENUM = ?";
		try {
			cursor = sqliteDB().query("employee", null, where, new String[] { String.valueOf(mobile) }, null, null, null);

			if (null != cursor && cursor.moveToFirst()) {
				final String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
				final String place = cursor.getString(cursor.getColumnIndexOrThrow("PLACE"));
				final String mail = cursor.getString(cursor.getColumnIndexOrThrow("MAIL"));
				final String qq = cursor.getString(cursor.getColumnIndexOrThrow("QQ"));
				final long id = cursor.getLong(cursor.getColumnIndexOrThrow("PERSON_ID"));
				final String extNum = cursor.getString(cursor.getColumnIndexOrThrow("EXTENSION_NUMBER"));
				final String mobiletr = cursor.getString(cursor.getColumnIndexOrThrow("MOBILENUM"));

				employee = new Employee(id, 0, name, mobiletr, extNum, place, mail, qq, null);
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return employee;
	}

	/**
	 * 根据所属部门查询 企业通讯录成员
	 * 
	 * @param deptId
	 */
	public List<Employee> queryEnterpriseContactsByDeptId(int deptId) {
		// The join condition sits in WHERE, so only mapped persons that also have an employee row
		// come back. The list is non-null but empty when nothing matches. It is null only if the
		// query itself fails, and partial if reading fails part way.
		Cursor cursor = null;
		List<Employee> employees = null;
		try {
			String sql = "select * from dept_emp_mapping left join employee where employee.person_id = dept_emp_mapping.person_id and dept_emp_mapping.department_id = "
					+ deptId;

			cursor = sqliteDB().rawQuery(sql, null);
			if (null != cursor) {
				employees = new ArrayList<Employee>();
				while (cursor.moveToNext()) {

					// Both tables supply a PERSON_ID column, but the WHERE clause makes their
					// values equal, so either one gives the same id.
					final String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
					final String place = cursor.getString(cursor.getColumnIndexOrThrow("PLACE"));
					final String mail = cursor.getString(cursor.getColumnIndexOrThrow("MAIL"));
					final String qq = cursor.getString(cursor.getColumnIndexOrThrow("QQ"));
					final long id = cursor.getLong(cursor.getColumnIndexOrThrow("PERSON_ID"));
					final String extNum = cursor.getString(cursor.getColumnIndexOrThrow("EXTENSION_NUMBER"));
					final String mobile = cursor.getString(cursor.getColumnIndexOrThrow("MOBILENUM"));

					final Employee employee = new Employee(id, 0, name, mobile, extNum, place, mail, qq, null);
					employees.add(employee);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return employees;
	}

	/**
	 * 查询所有企业通讯录
	 */
	public List<Employee> queryEnterpriseContacts() {
		// Reads every employee and adds the photo MD5 from UserSipInfoStorage's contact state for
		// the same mobile number. That is one extra lookup per row, and employees with no contact
		// state keep no MD5.
		Cursor cursor = null;
		List<Employee> contacts = null;
		try {
			String sql = "select * from employee ";

			cursor = sqliteDB().rawQuery(sql, null);

			if (null != cursor) {
				contacts = new ArrayList<Employee>();
				while (cursor.moveToNext()) {
					final String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
					final String place = cursor.getString(cursor.getColumnIndexOrThrow("PLACE"));
					final String mail = cursor.getString(cursor.getColumnIndexOrThrow("MAIL"));
					final String qq = cursor.getString(cursor.getColumnIndexOrThrow("QQ"));
					final long id = cursor.getLong(cursor.getColumnIndexOrThrow("PERSON_ID"));
					final String extNum = cursor.getString(cursor.getColumnIndexOrThrow("EXTENSION_NUMBER"));
					final String mobile = cursor.getString(cursor.getColumnIndexOrThrow("MOBILENUM"));

					final Employee employee = new Employee(id, 0, name, mobile, extNum, place, mail, qq, null);
					ContactState.Entry queryContactState = UserSipInfoStorage.getInstance().queryContactState(mobile);
					if (queryContactState != null) {
						employee.setUrlmd5(queryContactState.getPhotoMD5());
					}
					contacts.add(employee);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return contacts;
	}

	/**
	 * 查询通讯成员
	 * 
	 * @param count
	 *            最多返回的条数
	 */
	@Deprecated
	public List<Employee> queryEnterpriseContacts(int count) {
		Cursor cursor = null;
		List<Employee> contacts = null;
		try {
			// The count is passed as the LIMIT text. Example: 20 gives at most 20 rows. There is
			// no ORDER BY, so which rows come back follows the order in which SQLite yields them,
			// and in SQLite a negative limit means no limit.
			cursor = sqliteDB().query(false, "employee", null, null, null, null, null, null, String.valueOf(count));

			if (null != cursor) {
				contacts = new ArrayList<Employee>();
				while (cursor.moveToNext()) {
					final String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
					final String place = cursor.getString(cursor.getColumnIndexOrThrow("PLACE"));
					final String mail = cursor.getString(cursor.getColumnIndexOrThrow("MAIL"));
					final String qq = cursor.getString(cursor.getColumnIndexOrThrow("QQ"));
					final long id = cursor.getLong(cursor.getColumnIndexOrThrow("PERSON_ID"));
					final String extNum = cursor.getString(cursor.getColumnIndexOrThrow("EXTENSION_NUMBER"));
					final String mobile = cursor.getString(cursor.getColumnIndexOrThrow("MOBILENUM"));

					final Employee employee = new Employee(id, 0, name, mobile, extNum, place, mail, qq, null);
					ContactState.Entry queryContactState = UserSipInfoStorage.getInstance().queryContactState(mobile);
					if (queryContactState != null) {
						employee.setUrlmd5(queryContactState.getPhotoMD5());
					}
					contacts.add(employee);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return contacts;
	}

	public void insertCapability(Interphone interphone) {
		if (null != interphone) {
			// Upserts on CONFERENCE_NO. An existing number goes to updatetCapability(Interphone),
			// which leaves USERDATA alone and writes BELONG_TO only when non-empty. A new number
			// is inserted with all six columns. Null does nothing.
			boolean existsConfId = isExistsConfId(interphone.getConferenceNo());
			if (existsConfId) {
				updatetCapability(interphone);
				return;
			}
			ContentValues values = null;
			try {
				values = new ContentValues();
				values.put("CONFERENCE_NO", interphone.getConferenceNo());
				values.put("CONFERENCE_FROM", interphone.getFrom());
				values.put("CAPABILITY_TYPE", interphone.getType());
				values.put("DATE_CREATED", interphone.getCreateDate());
				values.put("USERDATA", interphone.getUserData());
				values.put("BELONG_TO", interphone.getContactId());
				sqliteDB().insert("conference", null, values);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (null != values) {
					values.clear();
				}
			}
		}
	}

	/**
	 * An empty id returns false at once. Query errors are printed and also give false, so the
	 * declared SQLException does not come from this body.
	 */
	public boolean isExistsConfId(String confId) throws SQLException {

		if (TextUtils.isEmpty(confId)) {
			return false;
		}
		Cursor c = null;
		boolean isExist = false;
		try {
			String selection = "CONFERENCE_NO =?";
			c = sqliteDB().query("conference", null, selection, new String[] { confId }, null, null, null);
			if (c != null && c.getCount() > 0) {
				isExist = c.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return isExist;
	}

	/**
	 * Department id 0 returns "" without a query. An unknown id or a failed query also returns "",
	 * never null.
	 */
	public String queryDepartmentName(int deaprtmenrid) throws SQLException {

		if (deaprtmenrid == 0) {
			return "";
		}
		String departmentName = "";
		Cursor c = null;
		try {
			String selection = "DEPARTMENT_ID = " + deaprtmenrid;
			c = sqliteDB().query("department", new String[] { "DEPARTMENT_NAME" }, selection, null, null, null, null);

			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					departmentName = c.getString(c.getColumnIndex("DEPARTMENT_NAME"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return departmentName;
	}

	/**
	 * Rewrites number, originator, type and creation date on rows matching the conference number.
	 * USERDATA and status are not touched, and BELONG_TO only changes when a non-empty contact id
	 * is given.
	 */
	public void updatetCapability(Interphone interphone) {
		if (null != interphone) {
			ContentValues values = null;
			String selection = "CONFERENCE_NO=?";
			try {
				values = new ContentValues();
				values.put("CONFERENCE_NO", interphone.getConferenceNo());
				values.put("CONFERENCE_FROM", interphone.getFrom());
				values.put("CAPABILITY_TYPE", interphone.getType());
				values.put("DATE_CREATED", interphone.getCreateDate());

				if (!TextUtils.isEmpty(interphone.getContactId())) {
					values.put("BELONG_TO", interphone.getContactId());
				}

				sqliteDB().update("conference", values, selection, new String[] { String.valueOf(interphone.getConferenceNo()) });
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (null != values) {
					values.clear();
				}
			}
		}
	}

	/**
	 * Changes only the status column. The readers below filter on it: queryCapabilityByContactId
	 * and queryInterphoneByContactId take statuses 0, 1 and 3, and queryProgressInterphone takes
	 * 1.
	 */
	public void updatetCapability(String conferenceNo, int state) {
		if (!TextUtils.isEmpty(conferenceNo)) {
			ContentValues values = null;
			String selection = "CONFERENCE_NO=?";
			try {
				values = new ContentValues();
				values.put("status", state);

				sqliteDB().update("conference", values, selection, new String[] { conferenceNo });
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (null != values) {
					values.clear();
				}
			}
		}
	}

	/**
	 * Returns the CONFERENCE_NO of the first row whose CONFERENCE_FROM equals userName. There is
	 * no ordering, and an empty name, no match or an error gives null.
	 */
	public String queryCapability(String userName) {
		if (TextUtils.isEmpty(userName)) {
			return null;
		}
		Cursor c = null;
		try {
			String selection = "CONFERENCE_FROM =?";
			c = sqliteDB().query("conference", new String[] { "CONFERENCE_NO" }, selection, new String[] { userName }, null, null, null);

			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					return c.getString(c.getColumnIndex("CONFERENCE_NO"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * Matches rows where the contact is either BELONG_TO or CONFERENCE_FROM and the status is 0, 1
	 * or 3. A row with a NULL status never matches, since the comparisons are not true for NULL.
	 * Returns the first match's number, or null.
	 */
	public String queryCapabilityByContactId(String contactId) {
		if (TextUtils.isEmpty(contactId)) {
			return null;
		}
		Cursor c = null;
		try {
			String selection = " ( BELONG_TO =? or CONFERENCE_FROM =?) and (status=0 or status=1 or status=3)";
			c = sqliteDB().query("conference", new String[] { "CONFERENCE_NO" }, selection, new String[] { contactId, contactId }, null, null,
					null);

			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					return c.getString(c.getColumnIndex("CONFERENCE_NO"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * Uses the same filter as queryCapabilityByContactId but takes the last row of the result, not
	 * the first. The contact id is set from the argument rather than read from BELONG_TO.
	 */
	public Interphone queryInterphoneByContactId(String contactId) {
		if (TextUtils.isEmpty(contactId)) {
			return null;
		}
		Cursor c = null;
		Interphone inter = null;
		try {
			String selection = " ( BELONG_TO =? or CONFERENCE_FROM =?) and (status=0 or status=1 or status=3)";
			c = sqliteDB().query("conference", null, selection, new String[] { contactId, contactId }, null, null, null);

			if (c != null && c.getCount() > 0) {
				if (c.moveToLast()) {
					inter = new Interphone();
					inter.setConferenceNo(c.getString(c.getColumnIndex("CONFERENCE_NO")));
					inter.setContactId(contactId);
					inter.setFrom(c.getString(c.getColumnIndex("CONFERENCE_FROM")));
					inter.setUserData(c.getString(c.getColumnIndex("USERDATA")));
					inter.setId(c.getInt(c.getColumnIndex("ID")));
					inter.setType(c.getInt(c.getColumnIndex("CAPABILITY_TYPE")));
					return inter;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * True when any conference row has this number. An empty number or a query error gives false.
	 */
	public boolean queryInterphone(String conf) {
		if (TextUtils.isEmpty(conf)) {
			return false;
		}
		Cursor c = null;
		boolean f = false;
		try {
			String selection = "CONFERENCE_NO =?";
			c = sqliteDB().query("conference", null, selection, new String[] { conf }, null, null, null);

			if (c != null) {
				int count = c.getCount();
				if (count > 0) {
					f = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return f;
	}

	/**
	 * An empty contact id gives null. Otherwise the result is always a list, empty when nothing
	 * matches or when the query fails.
	 */
	public List<Interphone> getInterphones(String contactId) {
		if (TextUtils.isEmpty(contactId)) {
			return null;
		}
		Cursor c = null;
		List<Interphone> interphones = new ArrayList<Interphone>();
		try {
			String selection = "BELONG_TO =?";
			c = sqliteDB().query("conference", null, selection, new String[] { contactId }, null, null, null);
			if (c != null && c.getCount() > 0) {
				Interphone inter;
				// index is where the next type 1 entry goes. Example: types read as 2, 1, 3, 1 end
				// up as 1, 1, 2, 3, with the two type 1 rows in read order and the rest in read
				// order after them.
				int index = 0;
				while (c.moveToNext()) {

					inter = new Interphone();
					inter.setConferenceNo(c.getString(c.getColumnIndex("CONFERENCE_NO")));
					inter.setContactId(contactId);
					inter.setFrom(c.getString(c.getColumnIndex("CONFERENCE_FROM")));
					inter.setUserData(c.getString(c.getColumnIndex("USERDATA")));
					inter.setId(c.getInt(c.getColumnIndex("ID")));
					inter.setType(c.getInt(c.getColumnIndex("CAPABILITY_TYPE")));
					// type 1 entries are kept at the front, in the order found
					if (inter.getType() == 1) {
						interphones.add(index, inter);
						index++;
					} else {
						interphones.add(interphones.size(), inter);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return interphones;
	}

	/**
	 * 查询正在进行中的会议
	 */
	public Interphone queryProgressInterphone() {
		// Returns the first row whose status is 1, or null. Unlike the contact lookups, it reads
		// the contact id from BELONG_TO.
		Cursor c = null;
		try {
			String selection = "status =1";
			c = sqliteDB().query("conference", null, selection, null, null, null, null);

			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					Interphone inter = new Interphone();
					inter.setConferenceNo(c.getString(c.getColumnIndex("CONFERENCE_NO")));
					inter.setContactId(c.getString(c.getColumnIndex("BELONG_TO")));
					inter.setFrom(c.getString(c.getColumnIndex("CONFERENCE_FROM")));
					inter.setUserData(c.getString(c.getColumnIndex("USERDATA")));
					inter.setId(c.getInt(c.getColumnIndex("ID")));
					inter.setType(c.getInt(c.getColumnIndex("CAPABILITY_TYPE")));
					return inter;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * 查询该用户是否在企业通讯录中
	 * 
	 * @param voipId
	 */
	public boolean isColleague(String voipId) {
		// Counts joined employee and sip_config rows whose mobile numbers match and whose VoIP
		// account equals voipId. A count above 0 means true, and an empty id or an error gives
		// false.
		if (TextUtils.isEmpty(voipId)) {
			return false;
		}
		Cursor c = null;
		boolean f = false;
		try {

			String selection = "select count(*) from employee as e,sip_config as a where e.mobilenum=a.mobile_num and a.voipaccount=?";

			c = sqliteDB().rawQuery(selection, new String[] { voipId });

			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					int count = c.getInt(0);
					if (count > 0) {
						f = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return f;

	}

	/**
	 * Returns the delete's result for rows with this number. A null number is bound as the text
	 * "null", and errors are rethrown as SQLException.
	 */
	public int deleteCapability(String conferenceNo) {
		try {
			String selection = "CONFERENCE_NO =?";
			return sqliteDB().delete("conference", selection, new String[] { String.valueOf(conferenceNo) });
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Removes every conference row. Errors are rethrown as SQLException.
	 */
	public int clearCapability() {
		try {
			return sqliteDB().delete("conference", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Returns every conference row without USERDATA, or null when the table is empty. An error
	 * part way can leave a partial list.
	 */
	public List<Interphone> queryCapability() {
		Cursor cursor = null;
		List<Interphone> capbilitys = null;
		try {
			cursor = sqliteDB().query("conference", null, null, null, null, null, null);

			if (null != cursor && cursor.getCount() > 0) {
				capbilitys = new ArrayList<Interphone>();
				while (cursor.moveToNext()) {
					Interphone inter = new Interphone();
					inter.setId(cursor.getInt(cursor.getColumnIndex("ID")));
					inter.setType(cursor.getInt(cursor.getColumnIndex("CAPABILITY_TYPE")));
					inter.setFrom(cursor.getString(cursor.getColumnIndex("CONFERENCE_FROM")));
					inter.setConferenceNo(cursor.getString(cursor.getColumnIndex("CONFERENCE_NO")));
					inter.setContactId(cursor.getString(cursor.getColumnIndex("BELONG_TO")));
					capbilitys.add(inter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return capbilitys;
	}

	/**
	 * A null message or an empty contact id throws at once. Otherwise the message is filed in its
	 * contact's im_thread session and the new system_notice row id is returned.
	 */
	public long insertNoticeMessage(IMSystemMessage message) throws SQLException {
		if (null == message || TextUtils.isEmpty(message.getContactId())) {
			throw new SQLException("[AbstractSQLManager] The inserted data is empty  : " + message);
		}

		if (TextUtils.isEmpty(message.getContactId())) {
			throw new SQLException("[AbstractSQLManager] notice message data id update is empty : " + message.getContactId());
		}

		long rowid = -1;
		ContentValues values = null;
		try {
			long ownThreadId = 0;
			// A result of 0 is taken to mean the contact has no session yet, so one is created
			// with THREAD_ID 0.
			ownThreadId = SQLiteManager.getInstance().querySessionIdForByContactId(message.getContactId());
			if (ownThreadId == 0) {
				ownThreadId = insertSessionRecord(message, 0);
				LogUtil.d(LogUtil.getLogUtilsTag(DeptEmploSQlManager.class), "ownThreadId " + ownThreadId);
			}
			// insertSessionRecord returns -1 when its insert fails. In that case no notice row is
			// written and the caller gets -1.
			if (ownThreadId <= 0) {
				return -1;
			}

			values = new ContentValues();
			values.put("MSGTYPE", message.getMessageType());
			values.put("OWN_THREAD_ID", ownThreadId);
			values.put("VERIFY_MSG", message.getVerifyMsg());
			values.put("STATE", message.getState());
			values.put("GROUPID", message.getBelongTo());
			values.put("WHO", message.getWho());
			values.put("ISREAD", message.getReadState());
			values.put("CURDATE", message.getCurDate());
			// The returned id is the row id used as ID by queryNoticeVerifyMsg, queryGtroupId and
			// updateNoticeMessageOperationStatus.
			rowid = sqliteDB().insert("system_notice", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		} finally {
			if (null != values) {
				values.clear();
			}
		}
		return rowid;
	}

	/**
	 * Creates the im_thread row for a system notice contact. The verify text is the snippet and
	 * the body, both counts start at 1 and MESSAGE_TYPE is 1. An SQLException from insertOrThrow
	 * is logged and gives -1; a null message or empty contact throws IllegalArgumentException.
	 */
	private long insertSessionRecord(IMSystemMessage message, int type) {
		if (null == message || TextUtils.isEmpty(message.getContactId())) {
			throw new IllegalArgumentException("insert thread table im_threaderror " + ", that Argument " + "IMSystemMessage:" + message);
		}

		ContentValues values = null;

		long result = -1;
		values = new ContentValues();
		try {
			values.put("THREAD_ID", type);
			values.put("DATE", System.currentTimeMillis());
			values.put("MESSAGE_COUNT", 1);
			values.put("CONTACT_ID", message.getContactId());
			values.put("USER_NAME", message.getContactUser());
			values.put("SNIPPET", message.getVerifyMsg());
			values.put("BODY", message.getVerifyMsg());
			values.put("UNREAD_COUNT", 1);
			values.put("MESSAGE_TYPE", 1);
			result = sqliteDB().insertOrThrow("im_thread", null, values);
		} catch (SQLException e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (null != values) {
				values.clear();
			}
		}

		return result;
	}

	public long insertNoticeMessage(InstanceMsg msg, int msgType) throws SQLException {

		// The defaults are kept for message types that set nothing: state 2, which equals
		// SYSTEM_MESSAGE_NONEED_REPLAY, and empty group, sender and text. An unrecognised msgType
		// therefore still stores a notice with those defaults.
		long curDate = System.currentTimeMillis();
		String groupId = "";
		String who = "";
		int state = 2;
		String verifyMsg = "";

		// 判断类型
		if (msgType == SYSTEM_TYPE_APPLY_JOIN || msgType == SYSTEM_TYPE_APPLY_JOIN_UNVALIDATION) {

			// msgType chooses the subclass msg is cast to. msg must match it, because a
			// ClassCastException is not caught here.
			final IMProposerMsg mProposerMsg = (IMProposerMsg) msg;
			verifyMsg = mProposerMsg.getDeclared();
			groupId = mProposerMsg.getGroupId();
			who = mProposerMsg.getProposer();

			// A join that needed no approval replaces the applicant's declaration with a
			// joined-group text built from the contact's display name. When no name is found, the
			// text is just the applicant id.
			if (msgType == SYSTEM_TYPE_APPLY_JOIN_UNVALIDATION) {
				// 直接加入成功
				String contactName = Global.getContactDisplayName(who);
				if (TextUtils.isEmpty(contactName)) {
					verifyMsg = who;
				} else {
					verifyMsg = contactName + " 加入了群组";
				}

			} else {
				// Only an application that needs approval is stored as SYSTEM_MESSAGE_NEED_REPLAY;
				// an unvalidated join keeps the default state 2.
				state = SYSTEM_MESSAGE_NEED_REPLAY;
			}

		} else if (msgType == SYSTEM_TYPE_INVITE_JOIN) {

			final IMInviterMsg mInviterMsg = (IMInviterMsg) msg;
			groupId = mInviterMsg.getGroupId();
			verifyMsg = mInviterMsg.getDeclared();
			who = mInviterMsg.getAdmin();

			// An invitation is also stored as needing a reply, with the inviting admin as who.
			state = SYSTEM_MESSAGE_NEED_REPLAY;
		} else if (msgType == SYSTEM_TYPE_ACCEPT_OR_REJECT_JOIN) {

			final IMReplyJoinGroupMsg mRsponseJoinGroupMsg = (IMReplyJoinGroupMsg) msg;

			groupId = mRsponseJoinGroupMsg.getGroupId();
			final String confirm = mRsponseJoinGroupMsg.getConfirm();

			// A confirm of "0" stores the approved text and any other value stores the rejected
			// text. confirm must not be null, since equals is called on it.
			if (confirm.equals("0")) {
				verifyMsg = "管理员通过了您的加群请求";
			} else {
				verifyMsg = "管理员拒绝了您的加群请求";
			}
			who = mRsponseJoinGroupMsg.getAdmin();

		} else if (msgType == SYSTEM_TYPE_REMOVE) {

			final IMRemoveMemeberMsg mRemoveMemeberMsg = (IMRemoveMemeberMsg) msg;

			groupId = mRemoveMemeberMsg.getGroupId();
			verifyMsg = "您被群管理员移除出群组";
			// On removal the group is also marked as not joined through SQLiteManager before the
			// notice is written. who stays empty.
			SQLiteManager.getInstance().updateGroupJoined(groupId, 0);
		} else if (msgType == SYSTEM_TYPE_GROUP_DISMISS) {
			final IMDismissGroupMsg dismissGroupMsg = (IMDismissGroupMsg) msg;

			groupId = dismissGroupMsg.getGroupId();
			verifyMsg = "群管理员解散了群组";
			// On dismissal the group's record is deleted through SQLiteManager, and the notice
			// keeps only the group id and text.
			SQLiteManager.getInstance().deleteGroupsByid(groupId);
		} else if (msgType == SYSTEM_TYPE_GROUP_MEMBER_QUIT) {
			final IMQuitGroupMsg quitGroupMsg = (IMQuitGroupMsg) msg;

			groupId = quitGroupMsg.getGroupId();
			who = quitGroupMsg.getMember();

			// The quitting member is shown by display name when one is found, otherwise by id.
			String contactName = Global.getContactDisplayName(who);
			verifyMsg = "群成员" + (TextUtils.isEmpty(contactName) ? who : contactName) + "退出了群组";
		}
		IMSystemMessage message = new IMSystemMessage();
		message.setCurDate(curDate);
		message.setVerifyMsg(verifyMsg);

		// Every group notice uses the fixed system contact, so
		// insertNoticeMessage(IMSystemMessage) finds or creates a single shared session for them.
		message.setContactId(SYSTEM_CONTACT_USER_ID);
		message.setContactUser("系统通知");

		message.setBelongTo(groupId);
		message.setWho(who);
		message.setState(state);
		// Read state 0 is what queryNoticeMessageUnreadNum counts as unread.
		message.setReadState(0);
		message.setMessageType(msgType);

		long noticeId = -1;
		// An SQLException from the insert is printed and becomes -1, so a storage failure does not
		// reach the caller.
		try {
			noticeId = insertNoticeMessage(message);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return noticeId;
	}

	/**
	 * 插入通知， 消息助理信息
	 * 
	 * @param mSysmessageAssitant
	 * @throws SQLException
	 */
	public long insertHelperMessage(HelpersNotice mSysmessageAssitant) throws SQLException {
		// A null notice throws. Helper notices share the session with fixed contact id
		// "system_help_notice", created on first use, and -1 is returned if that session cannot be
		// made.
		if (null == mSysmessageAssitant) {
			throw new SQLException("[AbstractSQLManager] The inserted data is empty  : " + mSysmessageAssitant);
		}

		long rowid = -1;
		ContentValues values = null;
		try {
			long ownThreadId = 0;
			ownThreadId = SQLiteManager.getInstance().querySessionIdForByContactId("system_help_notice");
			if (ownThreadId == 0) {
				ownThreadId = insertHelperSessionRecord(mSysmessageAssitant, 0);
				LogUtil.d(LogUtil.getLogUtilsTag(DeptEmploSQlManager.class), "ownThreadId " + ownThreadId);
			}
			if (ownThreadId <= 0) {
				return -1;
			}

			values = new ContentValues();
			values.put("OWN_THREAD_ID", ownThreadId);
			values.put("NOTICEID", mSysmessageAssitant.getPreHandleId());
			values.put("CURDATE", mSysmessageAssitant.getSendMsgDate());
			values.put("MESSAGE", mSysmessageAssitant.getMessage());

			values.put("DOCTORVOIP", mSysmessageAssitant.getDoctorVoip());
			values.put("DOCTORNAME", mSysmessageAssitant.getDoctorName());

			values.put("HELPVOIP", mSysmessageAssitant.getHelperVoip());
			values.put("HELPNAME", mSysmessageAssitant.getHelperName());

			// Fills in the counterpart only when the notice has no contact yet, and writes it back
			// into the passed object. If the current user is the doctor, the helper is chosen; if
			// the current user is the helper, the doctor; otherwise the doctor when present, else
			// the helper. This runs after the session lookup, so a newly created im_thread row
			// takes the contact fields the notice had on entry.
			if (TextUtils.isEmpty(mSysmessageAssitant.getContanctId())) {
				if (!TextUtils.isEmpty(mSysmessageAssitant.getDoctorVoip())
						&& Global.clientInfo().getVoipAccount().equals(mSysmessageAssitant.getDoctorVoip())) {

					mSysmessageAssitant.setContanctId(mSysmessageAssitant.getHelperVoip());
					mSysmessageAssitant.setContanctName(mSysmessageAssitant.getHelperName());
					mSysmessageAssitant.setContanctIndetify("helper");
				} else if (!TextUtils.isEmpty(mSysmessageAssitant.getHelperVoip())
						&& Global.clientInfo().getVoipAccount().equals(mSysmessageAssitant.getHelperVoip())) {

					mSysmessageAssitant.setContanctId(mSysmessageAssitant.getDoctorVoip());
					mSysmessageAssitant.setContanctName(mSysmessageAssitant.getDoctorName());
					mSysmessageAssitant.setContanctIndetify("doctor");
				} else if (!TextUtils.isEmpty(mSysmessageAssitant.getDoctorVoip())) {
					mSysmessageAssitant.setContanctId(mSysmessageAssitant.getDoctorVoip());
					mSysmessageAssitant.setContanctName(mSysmessageAssitant.getDoctorName());
					mSysmessageAssitant.setContanctIndetify("doctor");
				} else {
					mSysmessageAssitant.setContanctId(mSysmessageAssitant.getHelperVoip());
					mSysmessageAssitant.setContanctName(mSysmessageAssitant.getHelperName());
					mSysmessageAssitant.setContanctIndetify("helper");
				}
			}

			values.put("CONTACTID", mSysmessageAssitant.getContanctId());
			values.put("CONTACTINDETIFY", mSysmessageAssitant.getContanctIndetify());
			values.put("CONTACTNAME", mSysmessageAssitant.getContanctName());

			values.put("STATE", mSysmessageAssitant.getProcessStatus());
			values.put("RELATIVE", mSysmessageAssitant.getInviteType());
			values.put("ISREAD", mSysmessageAssitant.getIsRead());
			values.put("PHOTO", mSysmessageAssitant.getWebPhotoPath());
			// The new system_assistant row id is returned; errors are rethrown as SQLException.
			rowid = sqliteDB().insert("system_assistant", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		} finally {
			if (null != values) {
				values.clear();
			}
		}
		return rowid;
	}

	/**
	 * Like insertSessionRecord, but under "system_help_notice". It stores the notice's contact id
	 * in USER_NAME and the contact name in SENDER_NAME, sets SEND_STATUS to 1 and writes no
	 * MESSAGE_TYPE.
	 */
	private long insertHelperSessionRecord(HelpersNotice mSysmessageAssitant, int type) {
		if (null == mSysmessageAssitant) {
			throw new IllegalArgumentException("insert thread table im_threaderror " + ", that Argument " + "IMSystemMessage:"
					+ mSysmessageAssitant);
		}
		ContentValues values = null;

		long result = -1;
		values = new ContentValues();
		try {
			values.put("THREAD_ID", type);
			values.put("DATE", System.currentTimeMillis());
			values.put("MESSAGE_COUNT", 1);
			values.put("CONTACT_ID", "system_help_notice");
			// 需要显示是谁给的消息.
			values.put("USER_NAME", mSysmessageAssitant.getContanctId());
			values.put("SENDER_NAME", mSysmessageAssitant.getContanctName());
			values.put("SNIPPET", mSysmessageAssitant.getMessage());
			values.put("BODY", mSysmessageAssitant.getMessage());
			values.put("UNREAD_COUNT", 1);
			values.put("SEND_STATUS", 1);
			result = sqliteDB().insertOrThrow("im_thread", null, values);
		} catch (SQLException e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (null != values) {
				values.clear();
			}
		}

		return result;
	}

	/**
	 * 插入会员增值服务通知记录
	 * 
	 * @param mSysMessageVip
	 * @throws SQLException
	 */
	public long insertVipMessage(VipNotices mSysMessageVip) throws SQLException {
		// A null notice throws. A level of "5" returns -1 before any session lookup, so such a
		// notice creates neither a session nor a row. Other notices share the "system_vip_notice"
		// session.
		if (null == mSysMessageVip) {
			throw new SQLException("[AbstractSQLManager] The inserted data is empty  : " + mSysMessageVip);
		}
		if ("5".equals(mSysMessageVip.getLevel())) {
			// 等级为5时不做插入操作
			return -1;
		}

		long rowid = -1;
		ContentValues values = null;
		try {
			long ownThreadId = 0;
			ownThreadId = SQLiteManager.getInstance().querySessionIdForByContactId("system_vip_notice");
			if (ownThreadId == 0) {
				ownThreadId = insertVipSessionRecord(mSysMessageVip, 0);
				LogUtil.d(LogUtil.getLogUtilsTag(DeptEmploSQlManager.class), "ownThreadId " + ownThreadId);
			}
			if (ownThreadId <= 0) {
				return -1;
			}

			values = new ContentValues();
			values.put("OWN_THREAD_ID", ownThreadId);
			values.put("NOTICEID", mSysMessageVip.getPreHandleOrderId());
			values.put("CURDATE", mSysMessageVip.getUpdateTime());
			values.put("MESSAGE", mSysMessageVip.getVipMsgContent());

			values.put("DOCTORVOIP", mSysMessageVip.getDoctorVoip());
			values.put("DOCTORNAME", mSysMessageVip.getDoctorName());

			values.put("SICKNAME", mSysMessageVip.getSickName());
			values.put("SICKVOIP", mSysMessageVip.getSickVoip());
			// Same counterpart rule as the helper notices, with the sick person in the helper's
			// place. If the current user is the doctor, the sick person is chosen; if the current
			// user is the sick person, the doctor; otherwise the doctor when present, else the
			// sick person.
			if (TextUtils.isEmpty(mSysMessageVip.getContanctId())) {
				if (!TextUtils.isEmpty(mSysMessageVip.getDoctorVoip())
						&& Global.clientInfo().getVoipAccount().equals(mSysMessageVip.getDoctorVoip())) {

					mSysMessageVip.setContanctId(mSysMessageVip.getSickVoip());
					mSysMessageVip.setContanctName(mSysMessageVip.getSickName());
					mSysMessageVip.setContanctIndetify("sick");
				} else if (!TextUtils.isEmpty(mSysMessageVip.getSickVoip()) && Global.clientInfo().getVoipAccount().equals(mSysMessageVip.getSickVoip())) {

					mSysMessageVip.setContanctId(mSysMessageVip.getDoctorVoip());
					mSysMessageVip.setContanctName(mSysMessageVip.getDoctorName());
					mSysMessageVip.setContanctIndetify("doctor");
				} else if (!TextUtils.isEmpty(mSysMessageVip.getDoctorVoip())) {
					mSysMessageVip.setContanctId(mSysMessageVip.getDoctorVoip());
					mSysMessageVip.setContanctName(mSysMessageVip.getDoctorName());
					mSysMessageVip.setContanctIndetify("doctor");
				} else {
					mSysMessageVip.setContanctId(mSysMessageVip.getSickVoip());
					mSysMessageVip.setContanctName(mSysMessageVip.getSickName());
					mSysMessageVip.setContanctIndetify("sick");
				}
			}

			values.put("CONTACTID", mSysMessageVip.getContanctId());
			values.put("CONTACTINDETIFY", mSysMessageVip.getContanctIndetify());
			values.put("CONTACTNAME", mSysMessageVip.getContanctName());

			values.put("STATE", mSysMessageVip.getProcessStatus());
			values.put("RELATIVE", mSysMessageVip.getRelationShip());
			values.put("ISREAD", mSysMessageVip.getIsRead());
			values.put("PHOTO", mSysMessageVip.getWebPhotoPath());
			values.put("LEVEL", mSysMessageVip.getLevel());
			values.put("DURATION", mSysMessageVip.getMonth());
			values.put("MONEY", mSysMessageVip.getCostMoney());
			values.put("MONEY", mSysMessageVip.getCostMoney());
			values.put("PRICEID", mSysMessageVip.getVipPriceId());
			values.put("VIPPRICE", mSysMessageVip.getVipPrice());
			values.put("DUTY", mSysMessageVip.getDuty());
			values.put("SREVICECONTENT", mSysMessageVip.getServiceContent());

			// Returns the new system_vip row id, and rethrows errors as SQLException.
			rowid = sqliteDB().insert("system_vip", null, values);

		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		} finally {
			if (null != values) {
				values.clear();
			}
		}
		return rowid;
	}

	/**
	 * 插入会员通知消息摘要
	 * 
	 * @param mSysMessageVip
	 */
	private long insertVipSessionRecord(VipNotices mSysMessageVip, int type) {
		// Creates the "system_vip_notice" session row with the VIP message as snippet and body. It
		// stores contacts the same way as insertHelperSessionRecord and returns -1 on an
		// SQLException.
		if (null == mSysMessageVip) {
			throw new IllegalArgumentException("insert thread table im_threaderror " + ", that Argument " + "IMSystemMessage:" + mSysMessageVip);
		}

		ContentValues values = null;

		long result = -1;
		values = new ContentValues();
		try {
			values.put("THREAD_ID", type);
			values.put("DATE", System.currentTimeMillis());
			values.put("MESSAGE_COUNT", 1);
			values.put("CONTACT_ID", "system_vip_notice");
			// 需要显示是谁给的消息.
			values.put("USER_NAME", mSysMessageVip.getContanctId());
			values.put("SENDER_NAME", mSysMessageVip.getContanctName());
			values.put("SNIPPET", mSysMessageVip.getVipMsgContent());
			values.put("BODY", mSysMessageVip.getVipMsgContent());
			values.put("UNREAD_COUNT", 1);
			values.put("SEND_STATUS", 1);
			result = sqliteDB().insertOrThrow("im_thread", null, values);
		} catch (SQLException e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (null != values) {
				values.clear();
			}
		}

		return result;
	}

	/**
	 * Returns notices newest first by CURDATE, or null when there are none. Errors are printed and
	 * logged, giving null or a partial list rather than an exception.
	 */
	public ArrayList<IMSystemMessage> queryNoticeMessages() throws Exception {
		Cursor cursor = null;
		ArrayList<IMSystemMessage> imSystemMsgList = null;
		try {
			cursor = sqliteDB().query("system_notice", null, null, null, null, null, "CURDATE desc");

			if (null != cursor && cursor.getCount() > 0) {

				imSystemMsgList = new ArrayList<IMSystemMessage>();
				while (cursor.moveToNext()) {
					final long id = cursor.getLong(cursor.getColumnIndex("ID"));
					int msgType = cursor.getInt(cursor.getColumnIndex("MSGTYPE"));
					String verifyMsg = cursor.getString(cursor.getColumnIndex("VERIFY_MSG"));
					int state = cursor.getInt(cursor.getColumnIndex("STATE"));
					String belongTo = cursor.getString(cursor.getColumnIndex("GROUPID"));
					String who = cursor.getString(cursor.getColumnIndex("WHO"));
					int isread = cursor.getInt(cursor.getColumnIndex("ISREAD"));
					long curDate = cursor.getLong(cursor.getColumnIndex("CURDATE"));

					IMSystemMessage iSystemMessage = new IMSystemMessage(id, msgType, verifyMsg, isread, state, belongTo, who, curDate);
					imSystemMsgList.add(iSystemMessage);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(LogUtil.getLogUtilsTag(DeptEmploSQlManager.class), "[queryNoticeMessages] : " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return imSystemMsgList;
	}

	/**
	 * Returns the VERIFY_MSG of the notice with this row id. An unknown id or an error gives "",
	 * not null.
	 */
	public String queryNoticeVerifyMsg(long id) throws Exception {
		Cursor cursor = null;
		String selelction = "ID=" + id;
		try {
			cursor = sqliteDB().query("system_notice", null, selelction, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("VERIFY_MSG"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(LogUtil.getLogUtilsTag(DeptEmploSQlManager.class), "[queryNoticeMessages] : " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * 在通知消息中，查找未读的消息（通知）
	 * 
	 * @throws Exception
	 */
	public int queryNoticeMessageUnreadNum() throws Exception {

		// count(*) always yields exactly one row, so the result is normally 0 or more. -1 remains
		// only when the query fails.
		Cursor cursor = null;
		int unreadNum = -1;
		try {
			String selection = "ISREAD = 0";
			String sql = "select count(*) unread_num from system_notice where " + selection;

			cursor = sqliteDB().rawQuery(sql, null);

			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int column = cursor.getColumnIndex("unread_num");
					unreadNum = cursor.getInt(column);
					return unreadNum;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(LogUtil.getLogUtilsTag(DeptEmploSQlManager.class), "[queryNoticeMessageUnreadNum] : " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return unreadNum;
	}

	/**
	 * Sets ISREAD on rows whose NOTICE_ID matches. An empty id throws before any update, and
	 * database errors are rethrown.
	 */
	public void updateNoticeMessageStatus(String mNoticeId, int type) throws SQLException {
		if (TextUtils.isEmpty(mNoticeId)) {
			throw new SQLException("The notice message ID is empty ：" + mNoticeId);
		} else {
			ContentValues values = null;
			try {
				String selection = "NOTICE_ID =?";
				values = new ContentValues();
				values.put("ISREAD", type);
				sqliteDB().update("system_notice", values, selection, new String[] { mNoticeId });
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (null != values) {
					values.clear();
				}
			}
		}
	}

	/**
	 * The status argument is used as the row ID, and type is written into STATE. Example: (12,
	 * SYSTEM_MESSAGE_THROUGH) sets STATE 3 on notice row 12. A negative id throws.
	 */
	public void updateNoticeMessageOperationStatus(long status, int type) throws SQLException {
		if (status < 0) {
			throw new SQLException("The notice message ID is ：" + status);
		} else {
			ContentValues values = null;
			try {
				String selection = "ID =" + status;
				values = new ContentValues();
				values.put("STATE", type);
				sqliteDB().update("system_notice", values, selection, null);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (null != values) {
					values.clear();
				}
			}
		}
	}

	/**
	 * Returns the GROUPID stored on a notice row. An id of 0 or less returns null without a query,
	 * a missing row also gives null, and query errors are rethrown.
	 */
	public String queryGtroupId(long rowid) {
		if (rowid <= 0) {
			return null;
		}
		Cursor c = null;
		try {
			String selection = "ID =" + rowid;
			c = sqliteDB().query("system_notice", new String[] { "GROUPID" }, selection, null, null, null, null);

			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					return c.getString(c.getColumnIndex("GROUPID"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * Only rows whose ISREAD differs from type are touched. Example: type 1 turns every unread
	 * notice into a read one.
	 */
	public void updateAllNoticeMessageStatus(int type) throws SQLException {
		ContentValues values = null;
		try {
			String selection = "ISREAD!=" + type;
			values = new ContentValues();
			values.put("ISREAD", type);
			sqliteDB().update("system_notice", values, selection, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		} finally {
			if (null != values) {
				values.clear();
			}
		}
	}

	/**
	 * Marks the notices matching mNoticeId as read by writing 1 into ISREAD.
	 */
	public void updateNoticeMessageRead(String mNoticeId) throws SQLException {
		updateNoticeMessageStatus(mNoticeId, 1);
	}

	/**
	 * Deletes every system notice but leaves their im_thread session row in place.
	 */
	public void deleteAllNoticeMessage() throws SQLException {
		try {
			sqliteDB().delete("system_notice", null, null);
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * 判断当前企业通讯录中是否存在该VoIP帐号的联系人
	 * 
	 * @param userNumber
	 */
	public boolean isInEmployee(String userNumber) {
		// The WHERE clause on the sip_config side drops employees without a matching sip_config
		// row. The result is true when at least one employee's mobile number maps to this VoIP
		// account, and an error gives false.
		final String strSql = "select * from employee A left join sip_config B on B.mobile_num=A.mobilenum "
				+ "where B.voipaccount=?";
		Cursor cursor = null;
		try {
			cursor = sqliteDB().rawQuery(strSql, new String[] { String.valueOf(userNumber) });
			if (null == cursor) {
				return false;
			}
			return cursor.moveToFirst();
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return false;
	}
}
