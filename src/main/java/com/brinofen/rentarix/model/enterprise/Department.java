/*
 * Plain data holder for one entry in a company directory tree: a department linked to its parent
 * through parentId, or an employee row listed at the same level when employeePhone is set, with
 * counts kept for display.
 */
package com.brinofen.rentarix.model.enterprise;

/**
 * 企业通讯录中的一个部门；一级列表中也用它表示本级的员工（employeePhone 不为空）
 */
public class Department {

	/**
	 * Other entries point at this value through their parentId.
	 */
	private int id;
	private int parentId;
	private String departmentName;
	private String employeePhone;
	private String employeeLetter;// 员工名字的首字母
	/**
	 * Both counts are stored exactly as given, and nothing in this class keeps them in step with
	 * the real children.
	 */
	private int childCount;// 部门员工数
	private int subDeptCount;// 下级部门数

	public Department() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getEmployeePhone() {
		return employeePhone;
	}

	public void setEmployeePhone(String employeePhone) {
		this.employeePhone = employeePhone;
	}

	public String getEmployeeLetter() {
		return employeeLetter;
	}

	public void setEmployeeLetter(String employeeLetter) {
		this.employeeLetter = employeeLetter;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getSubDeptCount() {
		return subDeptCount;
	}

	public void setSubDeptCount(int subDeptCount) {
		this.subDeptCount = subDeptCount;
	}

}
