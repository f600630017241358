/*
 * First step in the contact permission chain: it looks up the other user's phone number by voip
 * id, shows it masked in a TextView, then forwards.
 */
package com.brinofen.rentarix.consult.util.jurisdiction;

import android.text.TextUtils;
import android.widget.TextView;

import com.brinofen.rentarix.sqlite.UserSipInfoStorage;

/**
 * 遮掩手机号码  默认处理
 *
 */
public class JHandlerDefault extends JurisdictionHandler {

	public JHandlerDefault(TextView tvPhoneNum) {
		this.mTvPhoneNum=tvPhoneNum;
	}

	private TextView mTvPhoneNum;

	@Override
	public void doSomethingByRole(String otherUserId) {
		// An empty id leaves the TextView unchanged, but the rest of the chain still runs.
		if(!TextUtils.isEmpty(otherUserId)){
			String phoneNum=UserSipInfoStorage.getInstance().queryPhoneByVoipId(otherUserId) ;
			if(mTvPhoneNum!=null){
				// Numbers of 11 or more characters keep the first three and everything from index
				// 7, with four stars between, so 12345678901 shows as 123****8901; shorter or
				// missing numbers show an ellipsis.
				if(!TextUtils.isEmpty(phoneNum) && phoneNum.length()>=11 ){
					String tmp=phoneNum.substring(0, 3)+"****"+phoneNum.substring(7, phoneNum.length());
					mTvPhoneNum.setText(tmp);
				}else{
					mTvPhoneNum.setText("...");
				}
			}
		}
		super.doSomethingByRole(otherUserId);
	}
	
}
