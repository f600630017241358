/*
 * A result document for an SMS verification-code request, holding the number the code comes from
 * and a type. released also clears the number.
 */
package com.brinofen.rentarix.model;

/**
 * 获取短信验证码的返回结果
 */
public class AuthCode extends Document {

	private static final long serialVersionUID = -4178620357236401729L;

	private String smsNoticeNum;// 下发验证码的号码
	private int type;

	public void setSmsNoticeNum(String smsNoticeNum) {
		this.smsNoticeNum = smsNoticeNum;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void released() {
		super.released();
		smsNoticeNum = null;
	}

}
