/*
 * Parses two kinds of payment response. From a JSON order reply, it returns the data field when
 * code is "0". From a result XML, it pulls respCode and respDesc into a Result.
 */
package com.brinofen.rentarix.pay.util;

import android.util.Xml;

import com.brinofen.rentarix.pay.bean.Result;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 支付数据解析
 */
public class Parser {

	/**
	 * 取订单的应答 {code:"0", data:"加密的订单串"} 中的订单串；code 不为 "0" 或解析失败时为 ""
	 */
	public static String parseAlipayContent(String json) {
		if (json == null || json.length() == 0) {
			return "";
		}
		try {
			JSONObject jo = new JSONObject(json);
			// optString gives "" when code is missing, so a missing code fails this check too. A
			// numeric 0 becomes "0" and passes.
			if (!"0".equals(jo.optString("code"))) {
				return "";
			}
			return jo.optString("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 银联插件返回的结果xml：&lt;respCode&gt;0000 为成功，&lt;respDesc&gt; 为说明
	 * @throws Exception xml 不能解析或没有 respCode
	 */
	public static Result parseUnionResult(String xml) throws Exception {
		String code = null;
		String des = "";
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if ("respCode".equals(parser.getName())) {
					// If a tag repeats, the last occurrence wins. respDesc stays "" when it is
					// absent.
					code = parser.nextText();
				} else if ("respDesc".equals(parser.getName())) {
					des = parser.nextText();
				}
			}
			event = parser.next();
		}
		if (code == null || code.trim().length() == 0) {
			throw new Exception("no respCode in the pay result");
		}
		return new Result(code.trim(), des);
	}
}
