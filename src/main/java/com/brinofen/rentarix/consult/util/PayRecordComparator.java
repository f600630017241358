/*
 * Sorts charge records newest first by inverting the natural comparison of their charge times, so
 * equal times compare as 0.
 */
package com.brinofen.rentarix.consult.util;

import com.brinofen.rentarix.consult.bean.ChargeCoinRecord;

import java.util.Comparator;

public class PayRecordComparator implements Comparator<ChargeCoinRecord> {

	@Override
	public int compare(ChargeCoinRecord lhs, ChargeCoinRecord rhs) {
		int tag = lhs.getChargeTime().compareTo(rhs.getChargeTime());
		if(tag<0){
			return 1;
		}else if(tag>0){
			return -1;
		}
		return 0;
	}

}
