/*
 * Base of a chain of handlers that route an incoming call Intent by its nick name string. Each
 * subclass either points the Intent at an activity or passes it on through next() to the handler
 * set with setNextHandler. The chain stops quietly when no next handler is set.
 */
package com.brinofen.rentarix.consult.util.handler_callrece;

import android.content.Context;
import android.content.Intent;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.consult.bean.CtalkParams;
import com.brinofen.rentarix.utils.TextUtil;

/**
 * 抢电话功能  处理类
 *
 */
public abstract class ACtalkHandler {

	/**
	 * 下个要处理类
	 */
	private ACtalkHandler mNext;
	/**
	 * Taken from the application singleton when each handler is built, so subclasses can set
	 * Intent targets without a Context from the caller.
	 */
	protected Context mContext=CASApplication.getInstance().getApplicationContext();
	
	ACtalkHandler(){
	}
	
	public void setNextHandler(ACtalkHandler next){
		this.mNext = next;
	}
	
	public abstract void handle(String nickName,Intent mIntent);
	

	protected void next(String nickName,Intent mIntent){
		if(mNext != null){
			mNext.handle(nickName,mIntent);
		}
	}
	
	/**
	 * 获取抢电话param参数
	 * @param nickName
	 * @return
	 */
	protected CtalkParams getCtalkJp(String nickName){
		return TextUtil.parserNickName(nickName);
	}
	
	/**
	 * 获取价格
	 * @param nickName
	 * @return
	 */
	protected String getPrice(String nickName){
		String price= "0";
		// The price is the second slash-separated field, so "a/12/b" gives "12"; a name with no
		// slash keeps the default "0".
		if(nickName.contains("/")){
			price=nickName.split("/")[1];
		}
		return price;
	}
}
