/*
 * Base for response parsers; parser() fills an SCResult from a stream, and the default leaves it
 * unchanged.
 */
package com.brinofen.rentarix.consult.http.parser;

import com.brinofen.rentarix.consult.http.bean.SCResult;

import java.io.InputStream;

public abstract class AbstractParser {
	public static final String SUCCESS_STATE = "success";

	public void parser(InputStream input, SCResult result) throws Exception {
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
