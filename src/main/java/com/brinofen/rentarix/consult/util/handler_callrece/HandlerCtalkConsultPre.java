/*
 * Claims calls whose nick name is non-empty but does not parse into call params, and sends them to
 * ConsultCallIn with a price extra; empty or parseable names are passed on.
 */
package com.brinofen.rentarix.consult.util.handler_callrece;

import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.rentarix.consult.activity.ConsultCallIn;

/**
 * 个人客服
 *
 */
public class HandlerCtalkConsultPre extends ACtalkHandler {

	@Override
	public void handle(String nickName, Intent intent) {
		// A null parse result is exactly the case this handler owns; a parseable name is left for
		// other handlers.
		if(!TextUtils.isEmpty(nickName)&&getCtalkJp(nickName) == null){
			intent.putExtra("UNIT_PRICE", getPrice(nickName));
			intent.setClass(mContext,ConsultCallIn.class);
		}else{
			next(nickName, intent);
		}
	}

}
