/*
 * Parses an XML string into a map from tag names to text, or to lists of row maps, and then uses
 * reflection to fill a new instance of parentRspClass through its setters. Tags named in
 * parentClassCode are treated as list containers, and each of their child rows must be named by
 * the subClassCode entry at the same index. Each row's leaf elements become a map, and that map
 * fills a new subRspClass instance. Setter names come from the field names with the first letter
 * uppercased, so the field "deptName" gives "setDeptName".
 */
package com.brinofen.rentarix.consult.util;

import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 新解析xml报文，采用反射机制，不用在工具类中写响应体一个属性的get,set方法
 * 具体逻辑过程:xml---->map---->反射(结合map中的key调用响应对象的set方法) 不能解析包含子父级元素名一样的XMl，
 * 例如：包含 <xxxx><xxxx></xxxx></xxxx> 或
 * <xxxx></xxxx><xxxx></xxxx>的xml
 */
public class ResolveXmlUtil {

	/**
	 * 响应报文通过反射的方式来获取方法名，不用在工具类中为响应对象的每一个属性写get set方法
	 * 
	 * @throws Exception
	 */
	public static Object ResolveXml(String responseXML, Class parentRspClass,
			Class subRspClass, String[] parentClassCode, String[] subClassCode)
			throws Exception {

		// 响应对象的父对象
		Class classT = parentRspClass;
		// Both classes need an accessible no-arg constructor for newInstance, and only fields
		// declared directly on each class are considered, not inherited ones.
		Object obj = parentRspClass.newInstance();
		Field[] fis = classT.getDeclaredFields();

		// 响应对象的子对象(父对象中对应List的子元素类对象)
		Class classSubT = subRspClass;
		Object objSub = subRspClass.newInstance();
		Field[] fisSub = classSubT.getDeclaredFields();
		// xml--->map 对象
		Map<String, Object> mapElement = new HashMap<String, Object>();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(new StringReader(SCParser
				.deleteXMLVersion(responseXML)));
		int EventType = xmlPullParser.getEventType();
		while (EventType != XmlPullParser.END_DOCUMENT) {
			switch (EventType) {
			case XmlPullParser.START_TAG:
				String tag = xmlPullParser.getName();
				xmlPullParser.require(XmlPullParser.START_TAG, null, tag);
				// 判断list是否是父类对象中的开始便签元素
				for (int j = 0; j < parentClassCode.length; j++) {
					// The arrays are paired by index, so subClassCode must have at least as many
					// entries as parentClassCode.
					if (parentClassCode[j].equals(tag)) {
						List<Map<String, String>> listMapTempOne = new ArrayList<Map<String, String>>();
						// Each pass consumes one row element, and nextTag skips whitespace between
						// tags; for example,
						// <ListDepts><ListDept><id>1</id></ListDept></ListDepts> yields one row
						// map {id=1}.
						while (xmlPullParser.nextTag() != XmlPullParser.END_TAG) {
							Map<String, String> mapTempTwo = new HashMap<String, String>();
							xmlPullParser.require(XmlPullParser.START_TAG,
									null, subClassCode[j]);
							while (xmlPullParser.nextTag() != XmlPullParser.END_TAG) {
								String tagTemp = xmlPullParser.getName();
								// nextText returns a leaf's text and leaves the parser on that
								// leaf's end tag, so a row child containing nested elements makes
								// it throw.
								mapTempTwo.put(tagTemp, xmlPullParser.nextText());
								xmlPullParser.require(XmlPullParser.END_TAG,
										null, tagTemp);
							}
							listMapTempOne.add(mapTempTwo);
							xmlPullParser.require(XmlPullParser.END_TAG, null,
									subClassCode[j]);// 结束子节点如：ListDept
						}
						if (listMapTempOne != null && listMapTempOne.size() > 0) {
							mapElement.put(parentClassCode[j], listMapTempOne);
						}
					}

				}
				String ss = xmlPullParser.nextText();// 得到相应元素开始标签的文本。如：<app>3223</app>
														// 得到的是3223
				mapElement.put(tag, ss);
				xmlPullParser.nextTag();// 相应元素的结束标签
				xmlPullParser.require(XmlPullParser.END_TAG, null, tag);
				break;
			}
			EventType = xmlPullParser.next();
		}

		if (mapElement != null && mapElement.size() > 0) {
			Iterator it = mapElement.keySet().iterator();
			while (it.hasNext()) {
				String nodekey = (String) it.next();// 获取对象元素标签名称
				for (Field field : fis) {
					String word = field.getName().substring(0, 1)
							.toUpperCase();
					String setM = "set"
							+ word
							+ field.getName()
									.substring(1, field.getName().length());

					// Tag and field names must match exactly, including case, and map keys with no
					// matching field are ignored.
					if (nodekey.equals(field.getName())) {
						// A parameterized field such as List<Foo> prints differently from "class
						// java.util.List", so only a raw List field takes this branch.
						if (field.getGenericType().toString()
								.equals("class java.util.List")) {
							List listSub = new ArrayList();
							Method setMM = classT.getMethod(setM, List.class);
							List<Map<String, String>> listKey = (List<Map<String, String>>) mapElement
									.get(nodekey);
							Map<String, String> map = new HashMap<String, String>();
							for (int l = 0; l < listKey.size(); l++) {
								map = listKey.get(l);
								// Each row gets a fresh object, and every declared field needs a
								// String setter; fields absent from the row map receive null.
								objSub = subRspClass.newInstance();
								for (Field fi : fisSub) {
									String wordSub = fi.getName()
											.substring(0, 1).toUpperCase();
									String setSubM = "set"
											+ wordSub
											+ fi.getName()
													.substring(
															1,
															fi.getName()
																	.length());
									Method setSubMM = classSubT.getMethod(
											setSubM, String.class);
									setSubMM.invoke(objSub, map.get(fi
											.getName()));
								}
								listSub.add(objSub);
							}
							classT.getMethod(setM, List.class);
							setMM.invoke(obj, listSub);

						} else {
							// The value is passed to a String setter unconverted, so numeric
							// fields would need a String setter as well.
							Method setMM = classT.getMethod(setM, String.class);
							setMM.invoke(obj, mapElement.get(nodekey));
						}
					}
				}

			}
			return obj;
		}
		return obj;

	}
}
