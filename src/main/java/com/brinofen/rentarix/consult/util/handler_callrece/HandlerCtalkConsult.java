/*
 * Claims calls whose parsed nick name marks a consult and sends them to ConsultCallIn with a price
 * extra; a name that fails to parse or is not a consult goes on down the chain.
 */
package com.brinofen.rentarix.consult.util.handler_callrece;

import android.content.Intent;

import com.brinofen.rentarix.consult.activity.ConsultCallIn;
import com.brinofen.rentarix.consult.bean.CtalkParams;

/**
 * 咨询电话
 *
 */
public class HandlerCtalkConsult extends ACtalkHandler {

	@Override
	public void handle(String nickName, Intent mIntent) {
		CtalkParams cjp=getCtalkJp(nickName);
		if (cjp==null) {
			next(nickName, mIntent);
		}else if(cjp.isConsult()){//企业或者个人咨询
			// The price comes from the raw nick name, not from the parsed params.
			mIntent.putExtra("UNIT_PRICE", getPrice(nickName));
			mIntent.setClass(mContext, ConsultCallIn.class);
		}else{
			next(nickName, mIntent);
		}
	}

}
