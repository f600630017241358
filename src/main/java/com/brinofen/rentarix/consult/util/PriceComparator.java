/*
 * Sorts duties by love count, highest first, parsing each count string as an integer and treating
 * an empty or null string as 0; a non-numeric count makes Integer.valueOf throw
 * NumberFormatException.
 */
package com.brinofen.rentarix.consult.util;

import android.text.TextUtils;

import com.brinofen.rentarix.consult.bean.ResDuty;

import java.util.Comparator;

public class PriceComparator implements Comparator<ResDuty> {

	@Override
	public int compare(ResDuty lhs, ResDuty rhs) {
		int one = TextUtils.isEmpty(lhs.getLoveNum())?0:Integer.valueOf(lhs.getLoveNum());
		int two = TextUtils.isEmpty(rhs.getLoveNum())?0:Integer.valueOf(rhs.getLoveNum());
		int r = 0;
		if(one>two){
			r = -1;
		}else if(one<two){
			r = 1;
		}
		return r;
	}

}
