/*
 * Gives the JSON parsers a base class whose three doParser entry points all return null without
 * reading the stream, so subclasses override the ones they use.
 */
package com.brinofen.rentarix.core.parser.json;

import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.core.parser.AbstractParserImpl;
import com.brinofen.rentarix.model.Document;

import java.io.InputStream;

public class AbstractParserJSONImpl extends AbstractParserImpl {

	@Override
	public Document doParser(String ServerCode, boolean flag,
			InputStream is) throws Exception {
		return null;
	}

	@Override
	public Document doParser(Resource res, InputStream is) throws Exception {
		return null;
	}

	@Override
	public Document doParser(InputStream in) throws Exception {
		return null;
	}
}
