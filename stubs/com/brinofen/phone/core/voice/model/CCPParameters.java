// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): an ordered list of request parameters
// (name, value) that the app turns into a request body.
package com.brinofen.phone.core.voice.model;

import java.util.ArrayList;

public class CCPParameters {

	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}
}
