/*
 * Base of a chain of permission handlers keyed by the other user's id. The default
 * doSomethingByRole only forwards; subclasses do their view work, then call super to keep the
 * chain going.
 */
package com.brinofen.rentarix.consult.util.jurisdiction;

/**
 * 经销商  等权限处理类
 *
 */
public abstract class JurisdictionHandler {
	
	protected JurisdictionHandler mNextHandler;
	
	/**
	 * 下个要处理类
	 */
	public void setNextRoleHandler(JurisdictionHandler nextHandler){
		this.mNextHandler = nextHandler;
	}

	/**
	 *
	 * @param otherUserId	
	 */
	public void doSomethingByRole(String otherUserId){
		dealNext(otherUserId);
	}
	
	/**
	 * With no next handler set, the chain ends here.
	 */
	public void dealNext(String otherUserId){
		if(mNextHandler!=null){
			mNextHandler.doSomethingByRole(otherUserId);
		}
	}
	
}
