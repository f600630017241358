/*
 * Chain step that hides its view only when compareJurisdiction returns 1, meaning the other user
 * is a manager and this user is not; every other result shows the view.
 */
package com.brinofen.rentarix.consult.util.jurisdiction;

import android.view.View;

/**
 *
 * 管理角色处理
 *
 */
public class JHandlerManag  extends JurisdictionHandler {


	/**
	 * @param viewShow  根据权限显示或隐藏的view
	 */
	JHandlerManag(View viewShow) {
		this.mView = viewShow;
	}

	private View mView;

	@Override
	public void doSomethingByRole(String otherUserId){
		if(mView!=null){
			// Values -1, 0, 2 and 3 all make the view visible.
			if(JurisdictionManager.compareJurisdiction(otherUserId) != 1){
				mView.setVisibility(View.VISIBLE);
			}else{
				mView.setVisibility(View.GONE);
			}
		}
		super.doSomethingByRole(otherUserId);
	}

}
