/*
 * Checks the three request bodies ProtocolUtil builds for the server. There is a JSON "Request"
 * object with a head and an optional body, built from parallel key and value arrays or from
 * CCPParameters, and an XML Request element with one child per key. Each test parses the produced
 * string back with a real JSON or XmlPull parser instead of comparing text, so key order and
 * whitespace are free to change.
 */
package com.brinofen.rentarix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brinofen.phone.core.voice.model.CCPParameters;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolUtilTest {

	@Test
	public void jsonPacketHasRequestHeadAndBody() throws Exception {
		// Keys and values pair up by index; a String[] value becomes a JSON array, so index 1 is
		// the second number.
		String json = ProtocolUtil.buildJSONPacketBody(new String[] { "useragent", "network", "reqtime" },
				new Object[] { "Android;14", "WIFI", "20150305090730" }, new String[] { "mobilenum" },
				new Object[] { new String[] { "13800138000", "13900139000" } });
		JSONObject request = new JSONObject(json).getJSONObject("Request");
		assertEquals("WIFI", request.getJSONObject("head").getString("network"));
		assertEquals("13900139000", request.getJSONObject("body").getJSONArray("mobilenum").getString(1));
	}

	@Test
	public void parametersPacketCarriesThemInTheHead() throws Exception {
		CCPParameters parameters = new CCPParameters();
		parameters.add("useragent", "Android;14");
		parameters.add("reqtime", "20150305090730");
		JSONObject request = new JSONObject(ProtocolUtil.buildJSONPacketBody(parameters)).getJSONObject("Request");
		assertEquals("20150305090730", request.getJSONObject("head").getString("reqtime"));
		// Parameters go entirely into the head, and no body key is written when there are none.
		assertFalse(request.has("body"));
	}

	@Test
	public void restPacketIsARequestElementWithEscapedValues() throws Exception {
		String xml = ProtocolUtil.buildRestPacketBody(new String[] { "asker", "name" },
				new String[] { "80000000000001", "A&B <x>" });
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		// nextTag skips any XML declaration and whitespace to reach the root start tag.
		parser.nextTag();
		assertEquals("Request", parser.getName());
		parser.nextTag();
		assertEquals("asker", parser.getName());
		assertEquals("80000000000001", parser.nextText());
		// After nextText leaves the parser on the asker end tag, nextTag moves to the name start
		// tag.
		parser.nextTag();
		assertEquals("A&B <x>", parser.nextText());
	}
}
