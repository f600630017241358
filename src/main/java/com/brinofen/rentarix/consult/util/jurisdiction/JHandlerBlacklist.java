/*
 * Step in the contact permission chain that hides a view when the other user's id is on the local
 * blacklist, then forwards to the next handler.
 */
package com.brinofen.rentarix.consult.util.jurisdiction;

import android.text.TextUtils;
import android.view.View;

import com.brinofen.rentarix.sqlite.ConsultSQLManager;

/**
 *
 * 黑名单状态处理
 *
 */
public class JHandlerBlacklist extends JurisdictionHandler {

	/**
	 * @param viewShow  黑名单时需要隐藏的view
	 */
	public JHandlerBlacklist(View viewShow) {
		this.mViewShow = viewShow;
	}

	/**
	 * 需要改变状态的视图控件
	 */
	private View mViewShow;

	@Override
	public void doSomethingByRole(String otherUserId){
		if(!TextUtils.isEmpty(otherUserId)){
			// This step only ever sets GONE and never restores visibility, so any later handler
			// that sets the same view decides its final state.
			boolean isBlackList= ConsultSQLManager.getInstance().isBlackList(otherUserId);
			if(isBlackList&&mViewShow!=null){
				mViewShow.setVisibility(View.GONE);
			}
		}
		super.doSomethingByRole(otherUserId);
    }

}
