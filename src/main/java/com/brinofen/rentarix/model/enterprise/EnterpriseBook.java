/*
 * Holds a downloaded directory's employee list and its update time alongside the Document fields.
 * Both can be set but not read through this class, and released() drops the list reference after
 * the parent cleanup.
 */
package com.brinofen.rentarix.model.enterprise;

import com.brinofen.rentarix.model.Document;

import java.util.List;

/**
 * 下载的企业通讯录：部门列表在 dataList，员工列表在 employeeDataList
 */
public class EnterpriseBook extends Document {

	private static final long serialVersionUID = -1447283310945587126L;

	private List<Employee> employeeDataList;
	private long updateTime;

	public void setEmployeeDataList(List<Employee> employeeDataList) {
		this.employeeDataList = employeeDataList;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public void released() {
		super.released();
		employeeDataList = null;
	}

}
