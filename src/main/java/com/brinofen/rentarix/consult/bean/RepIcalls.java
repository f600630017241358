/*
 * Wraps an array of RepIcall results as an Entity; null until set.
 */
package com.brinofen.rentarix.consult.bean;

public class RepIcalls extends Entity  {
	

	private RepIcall[] result;

	public RepIcall[] getResult() {
		return result;
	}

	public void setResult(RepIcall[] result) {
		this.result = result;
	}
	
}
