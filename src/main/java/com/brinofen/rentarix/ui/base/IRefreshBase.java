/*
 * A single-method contract: implementers provide checkRefresh, taking no arguments and returning
 * nothing.
 */
package com.brinofen.rentarix.ui.base;

public interface IRefreshBase {
	public void checkRefresh();

}
