/*
 * Handler that shows the call as an ordinary incoming call in CallInActivity when no earlier rule
 * holds.
 */
package com.brinofen.rentarix.consult.util.handler_callrece;

import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.rentarix.consult.bean.CtalkParams;
import com.brinofen.rentarix.ui.voipcall.CallInActivity;

/**
 * 最终处理   即抢电话消息作为一个电话 掩饰效果
 * 
 */
public class HandlerCtalkOriginal extends ACtalkHandler {

	@Override
	public void handle(String nickName,Intent intent) {
		CtalkParams cjp=getCtalkJp(nickName);
        // Any non-blank name that fails to parse or has no user set is passed on, so only an empty
        // or blank name, or parsed params with a user set, land in CallInActivity.
        if(!TextUtils.isEmpty(nickName)&&!TextUtils.isEmpty(nickName.trim())&&(TextUtils.isEmpty(nickName)||cjp==null||!cjp.isUserSet())){//参数非空且未设置用户  交给下个处理类
			next(nickName, intent);
		}else{
			intent.setClass(mContext,CallInActivity.class);
		}
	}

}
