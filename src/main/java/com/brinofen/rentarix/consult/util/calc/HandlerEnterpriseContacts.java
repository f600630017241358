/*
 * Replaces the locally stored enterprise directory with one from a server result. Departments and
 * persons are converted into model objects and manager VoIP accounts are collected; then the
 * directory tables and the manager table are each cleared and refilled. The lists are fully built
 * before any delete, so an exception during conversion leaves the old data in place.
 */
package com.brinofen.rentarix.consult.util.calc;

import com.brinofen.rentarix.consult.bean.BDept;
import com.brinofen.rentarix.consult.bean.BEnterprise;
import com.brinofen.rentarix.consult.bean.BPerson;
import com.brinofen.rentarix.model.enterprise.Department;
import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业通讯录（服务器 queryContacts 的结果）写入本地数据库：部门、人员、管理者voip
 * （ACTION_ENTERPRISE_INIT 由请求方在写完后广播）
 */
public class HandlerEnterpriseContacts {

	private static final String TAG = "HandlerEnterpriseContacts";

	private BEnterprise mEnterprise;

	public HandlerEnterpriseContacts(BEnterprise enterprise) {
		mEnterprise = enterprise;
	}

	/**
	 * 用服务器的通讯录替换本地的
	 */
	public void updateDb() {
		// A null enterprise changes nothing.
		if (mEnterprise == null) {
			return;
		}
		List<Department> departments = new ArrayList<Department>();
		// A missing department or person list becomes an empty list, and the tables are still
		// cleared.
		if (mEnterprise.getDept() != null) {
			for (BDept d : mEnterprise.getDept()) {
				Department department = new Department();
				department.setId(d.getDepartment_id());
				department.setParentId(d.getParent_dept());
				department.setDepartmentName(d.getDepartment_name());
				departments.add(department);
			}
		}
		List<Employee> employees = new ArrayList<Employee>();
		List<String> manageVoips = new ArrayList<String>();
		if (mEnterprise.getPerson() != null) {
			for (BPerson p : mEnterprise.getPerson()) {
				Employee employee = new Employee(p.getPerson_id(), p.getDepartment_id(), p.getName(),
						p.getMobilenum(), p.getExtension_number(), p.getPlace(), p.getMail(), p.getQq(),
						p.getVoipaccount());
				employee.setPhotourl(p.getPhotourl());
				employee.setUrlmd5(p.getUrlmd5());
				employee.setSignature(p.getSignature());
				employees.add(employee);
				// Only managers that have a VoIP account are recorded, while every person is added
				// as an employee.
				if (p.isMana() && p.getVoipaccount() != null) {
					manageVoips.add(p.getVoipaccount());
				}
			}
		}
		DeptEmploSQlManager sql = DeptEmploSQlManager.getInstance();
		// Clearing runs before inserting, so entries no longer in the server result disappear
		// locally.
		sql.deleteEnterpriseBook();
		sql.insertDepartments(departments);
		sql.insertEmployees(employees);
		// The manager table is replaced the same way, separately from the directory tables.
		ConsultSQLManager.getInstance().deleteManageTable();
		ConsultSQLManager.getInstance().insertManageVoipList(manageVoips);
		LogUtil.d(TAG, "enterprise contacts updated: " + departments.size() + " departs, "
				+ employees.size() + " persons, " + manageVoips.size() + " managers");
	}
}
