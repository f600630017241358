/*
 * Sorts call bills newest first by comparing createTime strings in reverse order. A missing time
 * counts as the empty string, so it sorts last.
 */
package com.brinofen.rentarix.consult.util;

import com.brinofen.rentarix.consult.bean.CallBill;

import java.util.Comparator;

/**
 * 账单按创建时间排序，最新的在前（时间格式 yyyy-MM-dd HH:mm:ss，按字符串比较即可）
 */
public class DateComparator implements Comparator<CallBill> {

	@Override
	public int compare(CallBill lhs, CallBill rhs) {
		String one = lhs.getCreateTime() == null ? "" : lhs.getCreateTime();
		String two = rhs.getCreateTime() == null ? "" : rhs.getCreateTime();
		return two.compareTo(one);
	}

}
