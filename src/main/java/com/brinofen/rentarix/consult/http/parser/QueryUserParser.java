/*
 * Parses an XML user-info response into one ConsultInfo and stores it in the SCResult with
 * setObject. It walks pull-parser events, and each known element name copies its text into the
 * matching field, so a repeated element overwrites the earlier value. A "code" element whose text
 * is not "success" ends parsing early. In that case it records the code and, if the next event
 * opens "description", that text too. It then stores the info filled so far.
 */
package com.brinofen.rentarix.consult.http.parser;

import android.util.Xml;

import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.Vip;
import com.brinofen.rentarix.consult.http.bean.SCResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
  * @ClassName: QueryUserParser
  * @Description: 用户信息
  */
public class QueryUserParser  extends AbstractParser {
	
	@Override
	public void parser(InputStream inputstream, SCResult result) throws Exception{
		ConsultInfo info = new ConsultInfo();
		
		String tag = null;
		Vip vip = null;
		List<Vip> grouplist = new ArrayList<Vip>();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		// A null encoding lets the pull parser detect it from the XML declaration.
		xmlPullParser.setInput(inputstream, null);
		int event = xmlPullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
				
			case XmlPullParser.START_TAG:
				tag = xmlPullParser.getName();
				// A code of "success" falls through and parsing continues; any other text ends the
				// method here.
				if("code".equals(tag)){
					String str = xmlPullParser.nextText();
					if(!SUCCESS_STATE.equals(str)){
						result.setRespCode(str);
						// The description is read only when its start tag is the event right after
						// code's end tag; event 2 is XmlPullParser.START_TAG.
						event = xmlPullParser.next();
						tag = xmlPullParser.getName();
						if(event == 2 && "description".equalsIgnoreCase(tag)){
							result.setRespDesc(xmlPullParser.nextText());
						}
						// Stores only the fields read before code; if code comes first, info is
						// empty.
						result.setObject(info);
						return;
					}
				}
				if("vip".equals(tag)){
					vip = new Vip();
				}
				// nextText() returns the element's text and leaves the parser on its END_TAG, so
				// the next() at the loop end moves past the element.
				if ("identity".equals(tag)) {
					info.setIdentity(xmlPullParser.nextText());
					
				} else if ("voipId".equals(tag)) {
					info.setVoipId(xmlPullParser.nextText());
					
				} else if ("name".equals(tag)) {
					info.setName(xmlPullParser.nextText());
					
				} else if ("sex".equals(tag)) {
					info.setSex(xmlPullParser.nextText());
					
				} else if ("photo".equals(tag)) {
					info.setPhoto(xmlPullParser.nextText());
					
				} else if ("sickHistory".equals(tag)) {
					info.setSickHistory(xmlPullParser.nextText());
					
				} else if ("sensHistory".equals(tag)) {
					info.setSensHistory(xmlPullParser.nextText());
					
				} else if ("online".equals(tag)) {
					info.setOnline(xmlPullParser.nextText());
					
				} else if ("duty".equals(tag)) {
					info.setDuty(xmlPullParser.nextText());
					
				} else if ("hosName".equals(tag)) {
					info.setHosName(xmlPullParser.nextText());
					
				} else if ("depart".equals(tag)) {
					info.setDepart(xmlPullParser.nextText());
					
				} else if ("speciality".equals(tag)) {
					info.setSpeciality(xmlPullParser.nextText());
					
				} else if ("area".equals(tag)) {
					info.setArea(xmlPullParser.nextText());
					
				} else if ("idCard".equals(tag)) {
					info.setIdCard(xmlPullParser.nextText());
					
				} else if ("docNum".equals(tag)) {
					info.setDocNum(xmlPullParser.nextText());
					
				} else if ("updateTime".equals(tag)) {
					info.setUpdateTime(xmlPullParser.nextText());
					
				} else if ("age".equals(tag)) {
					info.setAge(xmlPullParser.nextText());
					
				} else if ("goldCount".equals(tag)) {
					info.setGoldCount(xmlPullParser.nextText());
					
				} else if ("hosid".equals(tag)) {
					info.setHosid(xmlPullParser.nextText());
					
				} else if ("cityid".equals(tag)) {
					info.setCityid(xmlPullParser.nextText());
					
				} else if ("remark".equals(tag)) {
					info.setRemark(xmlPullParser.nextText());
					
				} else if ("agreed".equals(tag)) {
					info.setAgreed(xmlPullParser.nextText());
					
				} else if ("grade".equals(tag)) {
					info.setGrade(xmlPullParser.nextText());
					
				} else if ("price".equals(tag)) {
					info.setUnitPrice(xmlPullParser.nextText());
					
				} else if ("dutyId".equals(tag)) {
					info.setDutyId(xmlPullParser.nextText());
					
				} else if ("departmentId".equals(tag)) {
					info.setDepartmentId(xmlPullParser.nextText());
					
				} else if ("versionUrl".equals(tag)) {
					info.setVersionUrl(xmlPullParser.nextText());
					
				} else if ("highestLevel".equals(tag)) {
					info.setHighestLevel(xmlPullParser.nextText());
					
				} else if ("mapId".equals(tag)) {
					String mapId  = xmlPullParser.nextText();
					// "-1" is stored as null; any other text is stored unchanged.
					if("-1".equals(mapId)){
						info.setMapId(null);
					}else{
						info.setMapId(mapId);
					}
				} 
				break;
			case XmlPullParser.END_TAG:
				if ("vip".equals(tag)) {
					if(null != vip){
						grouplist.add(vip);
					}
				}
				break;
			}
			// Advances one event per pass; elements read by nextText are already at their END_TAG
			// here.
			event = xmlPullParser.next();
		}
		// Reached only when no non-success code was seen.
		result.setObject(info);
	}

}
