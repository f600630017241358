/*
 * Turns the server's consultation responses into bean objects. Most methods run an Android
 * XmlPullParser over an XML string, and a few hand a JSON string to Gson. Each XML method first
 * passes its input through deleteXMLVersion. It then walks START_TAG and END_TAG events, fills
 * beans from leaf text through nextText, and links child beans to their parents when a container's
 * end tag arrives. Because nextText leaves the parser on the leaf's own end tag, the END_TAG
 * branches only see containers and leaves whose text was not read. No method keeps state between
 * calls: each call builds its own parser and result objects.
 */
package com.brinofen.rentarix.consult.util;

import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.AttachMent;
import com.brinofen.rentarix.consult.bean.BEnterprise;
import com.brinofen.rentarix.consult.bean.Balance;
import com.brinofen.rentarix.consult.bean.CallBill;
import com.brinofen.rentarix.consult.bean.City;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.Depart;
import com.brinofen.rentarix.consult.bean.DepartGroup;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.EntityJson1;
import com.brinofen.rentarix.consult.bean.ErrorCode;
import com.brinofen.rentarix.consult.bean.Hospital;
import com.brinofen.rentarix.consult.bean.JSONResultField;
import com.brinofen.rentarix.consult.bean.MedicalRecord;
import com.brinofen.rentarix.consult.bean.OtherUserInfo;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.bean.PayBalance;
import com.brinofen.rentarix.consult.bean.PayDetail;
import com.brinofen.rentarix.consult.bean.ProductCoin;
import com.brinofen.rentarix.consult.bean.Province;
import com.brinofen.rentarix.consult.bean.ResCity;
import com.brinofen.rentarix.consult.bean.ResDepart;
import com.brinofen.rentarix.consult.bean.ResDepartToken;
import com.brinofen.rentarix.consult.bean.ResDuty;
import com.brinofen.rentarix.consult.bean.ResProvice;
import com.brinofen.rentarix.consult.bean.ResponseCode;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.SysMessageList;
import com.brinofen.rentarix.consult.bean.Vip;
import com.brinofen.rentarix.consult.bean.VipContent;
import com.brinofen.rentarix.consult.bean.VipDoctor;
import com.brinofen.rentarix.consult.bean.VipPrice;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static methods and constants. Every parse creates its own parser and locals, so
 * separate calls share nothing but the constant fields below.
 */
public class SCParser {
	/**
	 * Log tag passed to LogUtil.i by getPatient, getDoctors and getDoctor when they log the raw
	 * XML they received.
	 */
	private static String TAG = "SCParser";
	private static boolean TEST = false;
	/**
	 * Compared case-sensitively with the isOpen text in getIsOpen, so "Yes" or "YES" count as not
	 * open.
	 */
	public static final String YES = "yes";
	public static final String NO = "no";
	/**
	 * getPatient and getResUser require exactly this value, compared case-sensitively. Most other
	 * XML parsers here compare "success" with equalsIgnoreCase instead.
	 */
	public static final String CODE_SUCCESS = "success";
	public static final String CODE_FAIL = "fail";

	/**
	 * 解析充值接口返回
	 * 
	 * @param xmlStr
	 * @return code goldCount
	 * @throws Exception
	 */
	public static Balance parseChargeResult(String xmlStr) throws Exception {
		// The code value is stored as given and never checked here, so the caller must decide
		// whether the charge succeeded. An empty or null xmlStr makes deleteXMLVersion return
		// null, and new StringReader(null) then throws NullPointerException to the caller.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		Balance result = new Balance();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("code".equals(tag)) {
					String code = parser.nextText();
					result.setCode(code);
				} else if ("goldCount".equals(tag)) {
					String goldCount = parser.nextText();
					// An empty element such as <goldCount/> makes nextText return "", which is
					// stored as "0", so a numeric parse by the caller sees zero. When the element
					// is absent altogether, setGoldCount is never called.
					if (TextUtils.isEmpty(goldCount)) {
						goldCount = "0";
					}
					result.setGoldCount(goldCount);
				}
				break;
			}
			event = parser.next();
		}
		return result;
	}

	/**
	 * The loop keeps scanning to END_DOCUMENT, so the text of the last identity element wins. With
	 * no identity element the result stays "".
	 */
	public static String getIdentity(String xmlStr) throws Exception {
		String identity = "";
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("identity".equals(tag)) {
					identity = parser.nextText();
				}
				break;
			}
			event = parser.next();
		}
		return identity;
	}

	/**
	 * Compares the identity, ignoring case, with the app's doctor string resource. A match parses
	 * the same XML again with getDoctor, and anything else, including an empty identity, goes to
	 * getPatient. The input is therefore parsed twice. The runtime type of the result depends on
	 * the identity, so callers must test it with instanceof. getDoctor applies its own check
	 * against the literal "doctor" and returns null when that check fails.
	 */
	public static Object getUserByVoip(String xmlStr) throws Exception {
		String identity = getIdentity(xmlStr);
		if (!TextUtils.isEmpty(identity)
				&& identity.equalsIgnoreCase(CASApplication.getInstance()
						.getString(R.string.doctor))) {
			return getDoctor(xmlStr);
		} else {
			return getPatient(xmlStr);
		}
	}

	/**
	 * 获取患者信息
	 * 
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static Patient getPatient(String xmlStr) throws Exception {
		// Logs the full XML with a Chinese suffix marking it as patient information.
		LogUtil.i(TAG, xmlStr + "患者信息");
		Patient patient = new Patient();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("code".equals(tag)) {
					String code = parser.nextText();
					// A code other than exactly "success" ends parsing at once. The returned
					// Patient then holds only the fields read before the code element; for
					// example, a leading <code>fail</code> gives an empty Patient.
					if (!CODE_SUCCESS.equals(code)) {
						return patient;
					}
				}
				// Each recognized leaf overwrites its field, so a repeated tag keeps its last
				// value. Unrecognized tags are skipped without reading their text, and the parser
				// simply walks into their content.
				if ("voipId".equals(tag)) {
					patient.setVoipid(parser.nextText());
				} else if ("name".equals(tag)) {
					patient.setName(parser.nextText());
				} else if ("sex".equals(tag)) {
					patient.setSex(parser.nextText());
				} else if ("photo".equals(tag)) {
					patient.setPhoto(parser.nextText());
				} else if ("sickHistory".equals(tag)) {
					patient.setSickHistory(parser.nextText());
				} else if ("sensHistory".equals(tag)) {
					patient.setSensHistory(parser.nextText());
				} else if ("depart".equals(tag)) {
					patient.setDepart(parser.nextText());
				} else if ("phone".equals(tag)) {
					patient.setPhone(parser.nextText());
				} else if ("age".equals(tag)) {
					patient.setAge(parser.nextText());
				} else if ("birthday".equals(tag)) {
					patient.setBirthday(parser.nextText());
				} else if ("status".equals(tag)) {
					patient.setHospital_state(parser.nextText());
				} else if ("level".equals(tag)) {
					patient.setVip_level(parser.nextText());
				} else if ("endTime".equals(tag)) {
					patient.setEndTime(parser.nextText());
				} else if ("isMySick".equals(parser.getName())) {
					patient.setIsmydoctor(parser.nextText());
				} else if ("sign".equals(tag)) {
					patient.setDiagnosis(parser.nextText());
				} else if ("detail".equals(tag)) {
					patient.setDetail(parser.nextText());
				} else if ("creatDate".equals(tag)) {
					patient.setCreatDate(parser.nextText());
				} else if ("updateTime".equals(tag)) {
					patient.setUpdateTime(parser.nextText());
				}
				break;
			}
			event = parser.next();
		}
		return patient;
	}

	public static ConsultInfo getResUser(String xmlStr) throws Exception {

		// Fills one ConsultInfo from the response. On a non-success code it is returned with only
		// the fields parsed up to that point.
		ConsultInfo user = new ConsultInfo();
		Vip vip = null;
		List<Vip> vips = new ArrayList<Vip>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		String tag = null;

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();

				// The code is compared case-sensitively through CODE_SUCCESS. The code tag itself
				// matches none of the field branches below, so after this check control drops to
				// break.
				if ("code".equals(tag)) {
					String code = parser.nextText();
					if (!CODE_SUCCESS.equals(code)) {
						return user;
					}
				}
				if ("vip".equals(tag)) {
					vip = new Vip();
				}
				if ("identity".equals(tag)) {
					user.setIdentity(parser.nextText());
				} else if ("voipId".equals(tag)) {
					user.setVoipId(parser.nextText());
				} else if ("name".equals(tag)) {
					user.setName(parser.nextText());
				} else if ("sex".equals(tag)) {
					user.setSex(parser.nextText());
				} else if ("photo".equals(tag)) {
					user.setPhoto(parser.nextText());
				} else if ("sickHistory".equals(tag)) {
					user.setSickHistory(parser.nextText());
				} else if ("sensHistory".equals(tag)) {
					user.setSensHistory(parser.nextText());
				} else if ("online".equals(tag)) {
					user.setOnline(parser.nextText());
				} else if ("duty".equals(tag)) {
					user.setDuty(parser.nextText());
				} else if ("hosName".equals(tag)) {
					user.setHosName(parser.nextText());
				} else if ("depart".equals(tag)) {
					user.setDepart(parser.nextText());
				} else if ("speciality".equals(tag)) {
					user.setSpeciality(parser.nextText());
				} else if ("area".equals(tag)) {
					user.setArea(parser.nextText());
				} else if ("idCard".equals(tag)) {
					user.setIdCard(parser.nextText());
				} else if ("docNum".equals(tag)) {
					user.setDocNum(parser.nextText());
				} else if ("updateTime".equals(tag)) {
					user.setUpdateTime(parser.nextText());
				} else if ("age".equals(tag)) {
					user.setAge(parser.nextText());
				} else if ("goldCount".equals(tag)) {
					user.setGoldCount(parser.nextText());
				} else if ("hosid".equals(tag)) {
					user.setHosid(parser.nextText());
				} else if ("cityid".equals(tag)) {
					user.setCityid(parser.nextText());
				} else if ("remark".equals(tag)) {
					user.setRemark(parser.nextText());
				} else if ("agreed".equals(tag)) {
					user.setAgreed(parser.nextText());
				} else if ("grade".equals(tag)) {
					user.setGrade(parser.nextText());
				} else if ("price".equals(tag)) {
					user.setUnitPrice(parser.nextText());
				} else if ("dutyId".equals(tag)) {
					user.setDutyId(parser.nextText());
				} else if ("departmentId".equals(tag)) {
					user.setDepartmentId(parser.nextText());
				} else if ("versionUrl".equals(tag)) {
					user.setVersionUrl(parser.nextText());
				} else if ("introducerPhone".equals(tag)) {
					user.setIntroducerPhone(parser.nextText());
				} else if ("photoAuth".equals(tag)) {
					// Each photoAuth element is passed to addIdPhotoUrl rather than to a setter,
					// so several such elements produce several calls in document order.
					user.addIdPhotoUrl(parser.nextText());
				} else if ("highestLevel".equals(tag)) {
					user.setHighestLevel(parser.nextText());
				}
				else if("mapId".equals(tag)){
					// The text "-1" is stored as null rather than as a string. For example,
					// <mapId>-1</mapId> sets mapId to null, while <mapId>42</mapId> stores "42".
					String locationID = parser.nextText();
					if (!"-1".equals(locationID)) {
						user.setMapId(locationID);
					}else {
						user.setMapId(null);
					}
				}
				else if ("connection".equals(parser.getName())) {
					// These two branches test parser.getName(), which still equals tag here
					// because no nextText has run on this event.
					user.setAttention(parser.nextText());
				} else if ("voip".equals(parser.getName())) {
					user.setBlackList(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("vip".equals(tag) && vip != null) {
					vips.add(vip);
				}
				break;
			}
			event = parser.next();
		}
		return user;
	}
	
	/**
	 * 解析医生病历
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static List<MedicalRecord> getMedicalRecord(String xmlStr) throws Exception {
		// Returns an empty list without parsing when xmlStr is null or empty. Otherwise it builds
		// one MedicalRecord per document element, with attachments grouped under detailList and
		// detail.
		List<MedicalRecord> medicalRecords = new ArrayList<MedicalRecord>();
		if (!TextUtils.isEmpty(xmlStr)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
			int event = parser.getEventType();
			MedicalRecord record = null;
			List<AttachMent> files = null;
			AttachMent file = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the parser's first event, so this clear runs once, on a
					// list that is still empty.
					medicalRecords.clear();
					break;
				case XmlPullParser.START_TAG:	
					if("code".equals(parser.getName())){
						String retultCode = parser.nextText();
						// The code is compared ignoring case. On a non-success value the method
						// returns only the records whose document element closed before the code
						// element.
						if(!retultCode.equalsIgnoreCase("success")){
							return medicalRecords;
						}
					}
					// The three container tags each start a fresh object. The leaf tags below
					// assume they sit inside the matching container, because record and file stay
					// null until the first document or detail start tag.
					if("document".equals(parser.getName())){
						record = new MedicalRecord();
					}
					if("detailList".equals(parser.getName())){
						files = new ArrayList<AttachMent>();
					}
					if("detail".equals(parser.getName())){
						file = new AttachMent();
					}
					if("id".equals(parser.getName())){
						record.setDocumentID(parser.nextText());
					}else if("name".equals(parser.getName())){
						record.setTitle(parser.nextText());
					}
					else if("sickPhone".equals(parser.getName())){
						record.setSickPhone(parser.nextText());
					}else if("doctorPhone".equals(parser.getName())){
						record.setDoctorPhone(parser.nextText());
					}else if("sickName".equals(parser.getName())){
						// sickName is ignored
					}else if("content".equals(parser.getName())){
						record.setDescription(parser.nextText());
					}else if("createTime".equals(parser.getName())){
						record.setCreateTime(parser.nextText());
					}else if("updateTime".equals(parser.getName())){
						record.setUpdateTime(parser.nextText());
					}else if("detailId".equals(parser.getName())){
						// detailId, mediaUrl and mediaImgUrl fill the current attachment. id,
						// name, sickPhone, doctorPhone, content, createTime and updateTime fill
						// the current record.
						file.setFileID(parser.nextText());
					}else if("mediaUrl".equals(parser.getName())){
						file.setDownload_url(parser.nextText());
					}else if("mediaImgUrl".equals(parser.getName())){
						file.setThumbnail_url(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Close tags attach children upward. Each detail goes into files, the files
					// list is set on the record when detailList closes, and the record joins the
					// result when document closes. For example, one document with two detail
					// elements yields one record whose files hold two attachments.
					if("detail".equals(parser.getName()) && file != null){
						files.add(file);
					}
					if("detailList".equals(parser.getName()) && files != null){
						record.setFiles(files);
					}
					if("document".equals(parser.getName()) && record != null){
						medicalRecords.add(record);
					}
					break;
				}
				event = parser.next();
			}
		}
		return medicalRecords;
	}
	
	/**
	 * 解析医生列表
	 * 
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static List<Doctor> getDoctors(String xmlStr) throws Exception {
		// Returns an empty list for null or empty input. Otherwise it returns one Doctor per user
		// element, in document order.
		List<Doctor> doctors = new ArrayList<Doctor>();
		if (!TextUtils.isEmpty(xmlStr)) {
			LogUtil.i(TAG, xmlStr + "医生信息");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
			int event = parser.getEventType();
			Doctor doctor = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					doctors.clear();
					break;
				case XmlPullParser.START_TAG:
					// The code is compared ignoring case. On failure the method returns the
					// doctors whose user element already closed.
					if("code".equals(parser.getName())){
						String retultCode = parser.nextText();
						if(!retultCode.equalsIgnoreCase("success")){
							return doctors;
						}
					}
					// Each user start tag replaces doctor with a new object, and the matching end
					// tag below adds it. N user elements therefore give N entries, and every leaf
					// tag must sit inside a user element.
					if ("user".equals(parser.getName())) {
						doctor = new Doctor();
					}
					if ("identity".equals(parser.getName())) {
						doctor.setIdentity(parser.nextText());
					} else if ("voipId".equals(parser.getName())) {
						doctor.setVoipid(parser.nextText());
					} else if ("phone".equals(parser.getName())) {
						doctor.setPhone(parser.nextText());
					} else if ("name".equals(parser.getName())) {
						doctor.setName(parser.nextText());
					} else if ("sex".equals(parser.getName())) {
						doctor.setSex(parser.nextText());
					} else if ("age".equals(parser.getName())) {
						doctor.setAge(parser.nextText());
					} else if ("photo".equals(parser.getName())) {
						doctor.setPhoto(parser.nextText());
					} else if ("online".equals(parser.getName())) {
						doctor.setOnline(parser.nextText());
					} else if ("duty".equals(parser.getName())) {
						doctor.setDuty(parser.nextText());
					} else if ("hosid".equals(parser.getName())) {
						doctor.setHos_id(parser.nextText());
					} else if ("hosName".equals(parser.getName())) {
						doctor.setHospital_name(parser.nextText());
					} else if ("depart".equals(parser.getName())) {
						doctor.setDepart(parser.nextText());
					} else if ("speciality".equals(parser.getName())) {
						doctor.setSpeciality(parser.nextText());
					} else if ("cityid".equals(parser.getName())) {
						doctor.setCityID(parser.nextText());
					} else if ("area".equals(parser.getName())) {
						doctor.setArea(parser.nextText());
					} else if ("idCard".equals(parser.getName())) {
						doctor.setIdCard(parser.nextText());
					} else if ("docNum".equals(parser.getName())) {
						doctor.setDocNum(parser.nextText());
					} else if ("updateTime".equals(parser.getName())) {
						doctor.setUpdateTime(parser.nextText());
					}else if ("price".equals(parser.getName())) {
					    doctor.setUnitPrice(parser.nextText());
					}else if ("grade".equals(parser.getName())) {
					    doctor.setGrade(parser.nextText());
					}else if ("status".equals(parser.getName())) {
					    doctor.setHospital_state(parser.nextText());
					} else if ("level".equals(parser.getName())) {
					    doctor.setVip_level(parser.nextText());
					} else if ("endTime".equals(parser.getName())) {
					    doctor.setOut_of_date(parser.nextText());
					}else if ("connection".equals(parser.getName())) {
					    doctor.setAttention_state(parser.nextText());
					}else if ("goldCount".equals(parser.getName())) {
					    doctor.setUnitPrice(parser.nextText());
					}else if ("agreed".equals(parser.getName())) {
					    doctor.setAuthentication_state(parser.nextText());
					}else if ("isHelper".equals(parser.getName())) {
					    doctor.setIsHelper(parser.nextText());
					}else if ("processStatus".equals(parser.getName())) {
					    doctor.setProcessStatus(parser.nextText());
					}else if ("preHandleOrderId".equals(parser.getName())) {
					    doctor.setPreHandleOrderId(parser.nextText());
					}else if ("assDocRelationId".equals(parser.getName())) {
					    doctor.setAssDocRelationId(parser.nextText());
					}else if ("levelFlag".equals(parser.getName())) {
						doctor.setLevelFlag(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// The user end tag is the only END_TAG that adds to the list. Leaf end tags
					// are consumed by nextText and never reach this case.
					if ("user".equals(parser.getName())) {
						doctors.add(doctor);
					}
					break;
				}
				event = parser.next();
			}
		}
		return doctors;
	}
	
	public static Doctor getDoctor(String xmlStr) throws Exception {
		// Returns null for empty input, for a non-success code, for an identity that is not
		// "doctor" after lower-casing, and when no user element appears. If several user elements
		// appear, each one replaces doctor, so only the last survives.
		Doctor doctor = null;
		if(!TextUtils.isEmpty(xmlStr)){
			LogUtil.i(TAG, xmlStr + "医生信息");
			// Gets its parser from XmlPullParserFactory instead of Xml.newPullParser, but drives
			// it with the same event loop as the other methods.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
			XmlPullParser parser = factory.newPullParser(); 
			parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if("code".equals(parser.getName())){
						String retultCode = parser.nextText();
						if(!retultCode.equalsIgnoreCase("success")){
							return null;
						}
					}
					if ("user".equals(parser.getName())) {
						doctor = new Doctor();
					}
					if ("identity".equals(parser.getName())) {
						// nextText returns "" for an empty element, and lower-casing lets "Doctor"
						// pass. Any other identity, such as "patient", makes the whole method
						// return null even if other fields were already filled.
						String idnti = parser.nextText();
						if(idnti != null){
							idnti = idnti.toLowerCase();
						}
						if("doctor".equals(idnti)){
							doctor.setIdentity(idnti);
						}else {
							return null;
						}
					} else if ("voipId".equals(parser.getName())) {
						doctor.setVoipid(parser.nextText());
					} else if ("phone".equals(parser.getName())) {
						doctor.setPhone(parser.nextText());
					} else if ("name".equals(parser.getName())) {
						doctor.setName(parser.nextText());
					} else if ("sex".equals(parser.getName())) {
						doctor.setSex(parser.nextText());
					} else if ("age".equals(parser.getName())) {
						doctor.setAge(parser.nextText());
					} else if ("photo".equals(parser.getName())) {
						doctor.setPhoto(parser.nextText());
					} else if ("online".equals(parser.getName())) {
						doctor.setOnline(parser.nextText());
					} else if ("duty".equals(parser.getName())) {
						doctor.setDuty(parser.nextText());
					} else if ("hosid".equals(parser.getName())) {
						doctor.setHos_id(parser.nextText());
					} else if ("hosName".equals(parser.getName())) {
						doctor.setHospital_name(parser.nextText());
					} else if ("depart".equals(parser.getName())) {
						doctor.setDepart(parser.nextText());
					} else if ("speciality".equals(parser.getName())) {
						doctor.setSpeciality(parser.nextText());
					} else if ("cityid".equals(parser.getName())) {
						doctor.setCityID(parser.nextText());
					} else if ("area".equals(parser.getName())) {
						doctor.setArea(parser.nextText());
					} else if ("idCard".equals(parser.getName())) {
						doctor.setIdCard(parser.nextText());
					} else if ("docNum".equals(parser.getName())) {
						doctor.setDocNum(parser.nextText());
					} else if ("updateTime".equals(parser.getName())) {
						doctor.setUpdateTime(parser.nextText());
					}else if ("price".equals(parser.getName())) {
					    doctor.setUnitPrice(parser.nextText());
					}else if ("grade".equals(parser.getName())) {
					    doctor.setGrade(parser.nextText());
					}else if ("status".equals(parser.getName())) {
					    doctor.setHospital_state(parser.nextText());
					} else if ("level".equals(parser.getName())) {
					    doctor.setVip_level(parser.nextText());
					} else if ("endTime".equals(parser.getName())) {
					    doctor.setOut_of_date(parser.nextText());
					}else if ("connection".equals(parser.getName())) {
					    doctor.setAttention_state(parser.nextText());
					}else if ("goldCount".equals(parser.getName())) {
					    doctor.setUnitPrice(parser.nextText());
					}else if ("agreed".equals(parser.getName())) {
					    doctor.setAuthentication_state(parser.nextText());
					}else if ("isHelper".equals(parser.getName())) {
					    doctor.setIsHelper(parser.nextText());
					}else if ("processStatus".equals(parser.getName())) {
					    doctor.setProcessStatus(parser.nextText());
					}else if ("preHandleOrderId".equals(parser.getName())) {
					    doctor.setPreHandleOrderId(parser.nextText());
					}else if ("assDocRelationId".equals(parser.getName())) {
					    doctor.setAssDocRelationId(parser.nextText());
					}else if ("levelFlag".equals(parser.getName())) {
						doctor.setLevelFlag(parser.nextText());
					}
					break;
				}
				event = parser.next();
			}
		}
		return doctor;
	}
	
	/**
	 * 解析省市
	 * 
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static List<Object> getProvinces(String xmlStr) throws Exception {
		// Returns Province objects, each carrying its cities, inside a List typed as Object. Null
		// or empty input returns the empty list.
		List<Object> provinces = new ArrayList<Object>();
		if(!TextUtils.isEmpty(xmlStr)){
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		Province province = null;
		City city = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				provinces.clear();
				break;
			case XmlPullParser.START_TAG:
				// The envelope tags Response, dictTimeStamp, useCache and list have empty
				// branches. Without them they would reach the final else, which returns early when
				// no province has started yet.
				if ("Response".equals(parser.getName())) {
				} else if ("code".equals(parser.getName())) {
					// A non-success code, compared ignoring case, returns the provinces already
					// closed.
					if(!parser.nextText().equalsIgnoreCase("success")){
						return provinces;
					}
				} else if ("dictTimeStamp".equals(parser.getName())){
					
				}else if("useCache".equals(parser.getName())){
					
				}else if("list".equals(parser.getName())){
					
				}else if ("provice".equals(parser.getName())) {
					province = new Province();
				} else if ("id".equals(parser.getName())) {
					// The id and name tags belong to the province. City values come from sid and
					// sname instead.
					province.setId(parser.nextText());
				} else if ("name".equals(parser.getName())) {
					province.setName(parser.nextText());
				}else{
					// Any other tag seen before the first provice start tag ends parsing and
					// returns the list as it stands, which is empty at that point.
					if(province != null){
						if ("city".equals(parser.getName())) {
							city = new City();
						} else if ("sid".equals(parser.getName())) {
							// The city's pid is copied from the enclosing province, so the
							// province's id element must come before its cities. For example,
							// province id "11" followed by <sid>1101</sid> gives a City with pid
							// "11" and id "1101".
							city.setPid(province.getId());
							city.setId(parser.nextText());
						} else if ("sname".equals(parser.getName())) {
							city.setName(parser.nextText());
						}
					}else{
						return provinces;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Each closed city is handed to province.setCitys, and each closed provice is
				// added to the result list.
				if ("city".equals(parser.getName())) {
					province.setCitys(city);
				}
				if ("provice".equals(parser.getName())) {
					provinces.add(province);
				}
				break;
			}
			event = parser.next();
		}
		}
		return provinces;

	}

	/**
	 * 解析科室组信息
	 * 
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static List<Object> getDepartGroups(String xmlStr) throws Exception {
		// Same scheme as getProvinces. pdepart elements with pid and pname become DepartGroup
		// objects, and their sdepart children with sid and sname become Depart objects.
		List<Object> departgroups = new ArrayList<Object>();
		if(!TextUtils.isEmpty(xmlStr)){
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		DepartGroup departgroup = null;
		Depart depart = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				departgroups.clear();
				break;
			case XmlPullParser.START_TAG:
				// Envelope tags get empty branches so they cannot fall into the final else and end
				// parsing before the first pdepart.
				if ("Response".equals(parser.getName())) {
				} else if ("code".equals(parser.getName())) {
					if(!parser.nextText().equalsIgnoreCase("success")){
						return departgroups;
					}
				} else if ("dictTimeStamp".equals(parser.getName())){
					
				}else if("useCache".equals(parser.getName())){
					
				}else if("list".equals(parser.getName())){
					
				}else if ("pdepart".equals(parser.getName())) {
					departgroup = new DepartGroup();
				} else if ("pid".equals(parser.getName())) {
					departgroup.setPid(parser.nextText());
				} else if ("pname".equals(parser.getName())) {
					departgroup.setPname(parser.nextText());
				}else{
					// Department tags are only accepted once a group exists. Any unmatched tag
					// before the first pdepart returns the empty list.
					if(departgroup != null){
						if ("sdepart".equals(parser.getName())) {
							depart = new Depart();
						} else if ("sid".equals(parser.getName())) {
							depart.setSid(parser.nextText());
						} else if ("sname".equals(parser.getName())) {
							depart.setName(parser.nextText());
						}
					}else {
						return departgroups;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Each closed sdepart is handed to the current group's setDeparts, and each closed
				// pdepart joins the result.
				if ("sdepart".equals(parser.getName())) {
					departgroup.setDeparts(depart);
				}
				if ("pdepart".equals(parser.getName())) {
					departgroups.add(departgroup);
				}
				break;
			}
			event = parser.next();
		}
		}
		return departgroups;

	}
	/**
	 * 解析用户职称
	 */
	public static List<ResDuty> getDutys(String xmlStr) throws Exception {
		// Returns an empty list, not null, for null or "" input.
		List<ResDuty> listDutys= new ArrayList<ResDuty>();
		if (xmlStr == null || "".equals(xmlStr)) {
			return listDutys;
		}
		ResDuty resDuty = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// START_DOCUMENT is the first event, so for non-empty input the list returned is
				// this fresh one.
				listDutys = new ArrayList<ResDuty>();
				break;
			case XmlPullParser.START_TAG:
				// The id, name and price checks are separate ifs rather than an else-chain. They
				// all write to the current ResDuty, so they must sit inside a duty element. The
				// price text is stored through setLoveNum.
				if("duty".equals(parser.getName())){
					resDuty = new ResDuty();
				}
				if("id".equals(parser.getName())){
					String id = parser.nextText();
					resDuty.setId(id);
				}
				if("name".equals(parser.getName())){
					String name = parser.nextText();
					resDuty.setName(name);
				}
				if("price".equals(parser.getName())){
					String price = parser.nextText();
					resDuty.setLoveNum(price);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("duty".equals(parser.getName())) {
					listDutys.add(resDuty);
				}
				break;
			}
			event = parser.next();
		}
		return listDutys;
	}
	
	/**
	 * 获取所有科室（通过数据字典）
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static List<ResDepart> getDepart(String xmlStr) throws Exception {
		// Returns null, not an empty list, for null or "" input. The working lists only come into
		// being at START_DOCUMENT.
		List<ResDepart> listResDepart = null;
		List<ResDepartToken> listResDepartToken = null;
		if (xmlStr == null || "".equals(xmlStr)) {
			return listResDepart;
		}
		ResDepart resDepart = null;
		ResDepartToken resDepartToken = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				listResDepart = new ArrayList<ResDepart>();
				listResDepartToken = new ArrayList<ResDepartToken>();
				break;
			case XmlPullParser.START_TAG:
				if("pdepart".equals(parser.getName())){
					resDepart = new ResDepart();
				}
				if("pid".equals(parser.getName())){
					resDepart.setPid(parser.nextText());
				}
				if("pname".equals(parser.getName())){
					resDepart.setPname(parser.nextText());
				}
				if("sdepart".equals(parser.getName())){
					resDepartToken = new ResDepartToken();
				}
				if("sid".equals(parser.getName())){
					String sid = parser.nextText();
					resDepartToken.setSid(sid);
				}
				// A token joins listResDepartToken only when its sname is read, so an sdepart
				// without sname is left out. The token is added by reference, so a sid that
				// follows sname still lands on it.
				if("sname".equals(parser.getName())){
					String sname = parser.nextText();
					resDepartToken.setSname(sname);
					listResDepartToken.add(resDepartToken);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("pdepart".equals(parser.getName())) {
					// listResDepartToken is shared by every group and cleared right after, so its
					// contents are first copied into tmp. If setSdepart kept the shared list
					// itself, the clear would empty it. For example, a group with two departments
					// gets a two-element tmp, and the shared list then drops to zero for the next
					// group.
					List<ResDepartToken> tmp = new ArrayList<ResDepartToken>();
					for(ResDepartToken o:listResDepartToken){
						tmp.add(o);
					}
					resDepart.setSdepart(tmp);
					listResDepart.add(resDepart);
					listResDepartToken.clear();
				}
				break;
			}
			event = parser.next();
		}
		return listResDepart;
	}
	
	/**
	 * 获取医院列表
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static List<Hospital> getHosptials(String xmlStr) throws Exception {
		// Returns null for null or "" input. Otherwise it returns one Hospital per hospital
		// element, and each leaf tag must sit inside one because resHospital starts as null.
		List<Hospital> listResHospital = null;
		if (xmlStr == null || "".equals(xmlStr)) {
			return listResHospital;
		}
		Hospital resHospital = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				listResHospital = new ArrayList<Hospital>();
				break;
			case XmlPullParser.START_TAG:
				if("hospital".equals(parser.getName())){
					resHospital = new Hospital();
				}
				if("id".equals(parser.getName())){
					String id = parser.nextText();
					resHospital.setId(id);
				}
				if("name".equals(parser.getName())){
					String name = parser.nextText();
					resHospital.setName(name);
				}
				if("hosAttr".equals(parser.getName())){
					String hosAttr = parser.nextText();
					resHospital.setHosAttr(hosAttr);
				}
				if("hosLevel".equals(parser.getName())){
					String hosLevel = parser.nextText();
					resHospital.setHosLevel(hosLevel);
				}
				if("cityId".equals(parser.getName())){
					String cityId = parser.nextText();
					resHospital.setCityId(cityId);
				}
				if("proId".equals(parser.getName())){
					String proId = parser.nextText();
					resHospital.setProId(proId);
				}
				if("areaName".equals(parser.getName())){
					String areaName = parser.nextText();
					resHospital.setAreaName(areaName);
				}
				break;
			case XmlPullParser.END_TAG:
				// The hospital is added at its close. resHospital is not reset afterwards, so a
				// leaf tag between hospitals would write into the previous one.
				if ("hospital".equals(parser.getName())) {
					listResHospital.add(resHospital);
				}
				break;
			}
			event = parser.next();
		}
		return listResHospital;
	}

	/**
	 * 获取省市数据
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static List<ResProvice> getArea(String xmlStr) throws Exception {
		// Returns null for null or "" input. Otherwise it returns one ResProvice per provice
		// element, each holding an array of its cities.
		List<ResProvice> listResProvice = null;
		List<ResCity> listResCity = null;
		if (xmlStr == null || "".equals(xmlStr)) {
			return listResProvice;
		}
		ResProvice resProvice = null;
		ResCity resCity = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				listResProvice = new ArrayList<ResProvice>();
				listResCity = new ArrayList<ResCity>();
				break;
			case XmlPullParser.START_TAG:
				if("provice".equals(parser.getName())){
					resProvice = new ResProvice();
				}
				if("city".equals(parser.getName())){
					resCity = new ResCity();
				}
				// The id and name tags always go to the current province, and sid and sname go to
				// the current city. A city is collected only when its sname is read.
				if("id".equals(parser.getName())){
					String id = parser.nextText();
					resProvice.setId(id);
				}
				if("name".equals(parser.getName())){
					String name = parser.nextText();
					resProvice.setName(name);
				}
				if("sid".equals(parser.getName())){
					String sid = parser.nextText();
					resCity.setSid(sid);
				}
				if("sname".equals(parser.getName())){
					String sname = parser.nextText();
					resCity.setSname(sname);
					listResCity.add(resCity);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("provice".equals(parser.getName())) {
					// toArray copies listResCity into a new array, so clearing the shared list
					// afterwards leaves the province's cities intact. For example, three cities
					// become a ResCity[3], and the list is emptied for the next province.
					resProvice.setCity(listResCity.toArray(new ResCity[]{}));
					listResProvice.add(resProvice);
					listResCity.clear();
				}
				break;
			}
			event = parser.next();
		}
		return listResProvice;
	}
	
	/**
	 * 去除XML开头的版本声明
	 * @param xmlString
	 * @return
	 */
	public static String deleteXMLVersion(String xmlString) {
		// Returns null for null or "". Otherwise it cuts away everything up to and including the
		// last "?>". For example, "<?xml version=\"1.0\"?><Response/>" becomes "<Response/>".
		// Because lastIndexOf is used, a later processing instruction also cuts off all text
		// before it. A "?>" at index 0 is kept, since endT must be above zero.
		if(TextUtils.isEmpty(xmlString)){
			return null;
		}
		String result = xmlString;
		int endT = xmlString.lastIndexOf("?>");
		if (endT > 0) {
			result = xmlString.substring(endT + 2);
		}
		return result;
	}

	public static List<ProductCoin> getProductCoin(String xmlStr)
			throws Exception {
		// Returns null for null or "" input. Otherwise it returns one ProductCoin per product
		// element, with goldNum stored as the coin count and moneyNum as the money amount.
		List<ProductCoin> listproductCoin = null;
		if (xmlStr == null || "".equals(xmlStr)) {
			return listproductCoin;
		}
		ProductCoin mProductCoin = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				listproductCoin = new ArrayList<ProductCoin>();
				break;
			case XmlPullParser.START_TAG:
				if ("product".equals(parser.getName())) {
					mProductCoin = new ProductCoin();
				}
				if ("goldNum".equals(parser.getName())) {
					String glodNum = parser.nextText();
					mProductCoin.setCoinNum(glodNum);
				}
				if ("moneyNum".equals(parser.getName())) {
					String moneyNum = parser.nextText();
					mProductCoin.setMoneyNum(moneyNum);
				}
				if ("name".equals(parser.getName())) {
					mProductCoin.setName(parser.nextText());
				}
				if ("id".equals(parser.getName())) {
					mProductCoin.setId(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("product".equals(parser.getName())) {
					listproductCoin.add(mProductCoin);
					// mProductCoin is set back to null after each product, so goldNum, moneyNum,
					// name and id are only valid inside a product element.
					mProductCoin = null;
				}
				break;
			}
			event = parser.next();
		}
		return listproductCoin;
	}
	
	public static List<CallBill> getCostRecord(String xmlStr)
			throws Exception {
		// Returns an empty list for null or "" input. Each callbill element becomes one CallBill,
		// and its fields are read by separate if tests, so their order inside the element does not
		// matter.
		List<CallBill> listCostCoinRecord = new ArrayList<CallBill>();
		if (xmlStr == null || "".equals(xmlStr)) {
			return listCostCoinRecord;
		}
		CallBill mCostCoinRecord = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("callbill".equals(parser.getName())) {
					mCostCoinRecord = new CallBill();
				}
				if ("doctorPhoto".equals(parser.getName())) {
					String doctorPhoto = parser.nextText();
					mCostCoinRecord.setDoctorPhoto(doctorPhoto);
				}
				if ("doctorName".equals(parser.getName())) {
					String doctorName = parser.nextText();
					mCostCoinRecord.setName(doctorName);
				}
				if ("sickName".equals(parser.getName())) {
					mCostCoinRecord.setSickName(parser.nextText());
				}
				if ("startTime".equals(parser.getName())) {
					String startName = parser.nextText();
					mCostCoinRecord.setStartTime(startName);
				}
				if ("endTime".equals(parser.getName())) {
					String endTime = parser.nextText();
					mCostCoinRecord.setEndTime(endTime);
				}
				
				if ("duration".equals(parser.getName())) {
					String duration = parser.nextText();
					mCostCoinRecord.setDuration(duration);
				}
				
				if ("price".equals(parser.getName())) {
					String price = parser.nextText();
					mCostCoinRecord.setPrice(price);
				}
				
				if ("goldCount".equals(parser.getName())) {
					String goldCount = parser.nextText();
					mCostCoinRecord.setGoldCount(goldCount);
				}
				
				if ("createTime".equals(parser.getName())) {
					String createTime = parser.nextText();
					mCostCoinRecord.setCreateTime(createTime);
				}
				if ("doctorDuty".equals(parser.getName())) {
					String doctorDuty = parser.nextText();
					mCostCoinRecord.setDoctorDuty(doctorDuty);
				}
				if ("doctorDepart".equals(parser.getName())) {
					String doctorDepart = parser.nextText();
					mCostCoinRecord.setDoctorDepart(doctorDepart);
				}
				
				if ("grade".equals(parser.getName())) {
					String grade = parser.nextText();
					mCostCoinRecord.setGrade(grade);
				}
				if ("description".equals(parser.getName())) {
					String description = parser.nextText();
					mCostCoinRecord.setDescription(description);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("callbill".equals(parser.getName())) {
					listCostCoinRecord.add(mCostCoinRecord);
					// Clearing the reference after adding means every leaf tag must fall inside a
					// callbill element.
					mCostCoinRecord = null;
				}
				break;
			}
			event = parser.next();
		}
		return listCostCoinRecord;
	}
	
	/**
	 * 登记信息成功提示语
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static String getSaveDoctor(String xmlStr) throws Exception {
		// Maps the first code element to a message for the user. "success" gives a fixed success
		// text, "fail" gives the first description element's text (null if there is none),
		// "phoneExist" gives a fixed "phone number already exists" text, and any other code is
		// returned as is. With no code element, a fixed "currently unavailable" text is returned.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("code".equals(tag)) {
					 String tips = parser.nextText();
					if("success".equals(tips)){
						tips = "提交成功！";
					}else if("fail".equals(tips)){
						// getKeyV parses the whole original xmlStr again from the start; it does
						// not continue from this parser's position.
						tips = getKeyV("description", xmlStr);
					}else if("phoneExist".equals(tips)){
						tips = "手机号已存在";
					}
					 return tips;
				}
				break;
			}
			event = parser.next();
		}
		return "暂无法获取！！";
	}
	
	/**
	 * Returns the text of the first code element, or null if there is none. Unlike getSaveDoctor,
	 * the value is returned raw.
	 */
	public static String getCode(String xmlStr) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("code".equals(tag)) {
					return parser.nextText();
				}
				break;
			}
			event = parser.next();
		}
		return null;
	}
	
	/**
	 * 判断是否为开通服务状态
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static boolean getIsOpen(String xmlStr)throws Exception{
		// Returns true only if the first isOpen element's text is exactly "yes". A missing element
		// gives false.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("isOpen".equals(tag)) {
					boolean isOpen = parser.nextText().equals(YES)?true:false;
					return isOpen;
				}
				break;
			}
			event = parser.next();
		}
		return false;
	}

	/**
	 * 获取创建档的ID
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static String getDocumentId(String xmlStr) throws Exception {
		// Returns the first documentId text, or null when no such element exists.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("documentId".equals(tag)) {
					return parser.nextText();
				}
				break;
			}
			event = parser.next();
		}
		return null;
	}
	
	
	/**
	 * payDetail is created at START_DOCUMENT, the parser's first event, so any input that parses
	 * returns a non-null PayDetail even if none of its tags appear. The code is stored without
	 * checking it.
	 */
	public static PayDetail parsePayDetail(String xmlStr) throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		PayDetail payDetail = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				payDetail = new PayDetail();
				break;
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("code".equals(tag)) {
					payDetail.setCode(parser.nextText());
				}else if("idNum".equals(tag)){
					payDetail.setIdNum(parser.nextText());
				}else if("phone".equals(tag)){
					payDetail.setPhone(parser.nextText());
				}else if("costMoney".equals(tag)){
					payDetail.setCostMoney(parser.nextText());
				}else if("goldCount".equals(tag)){
					payDetail.setGoldCount(parser.nextText());
				}else if("createTime".equals(tag)){
					payDetail.setCreatTime(parser.nextText());
				}else if("finishTime".equals(tag)){
					payDetail.setFinishTime(parser.nextText());
				}else if("result".equals(tag)){
					payDetail.setResult(parser.nextText());
				}else if("bank".equals(tag)){
					payDetail.setBank(parser.nextText());
				}else if("appVersion".equals(tag)){
					payDetail.setAppVersion(parser.nextText());
				}else if("platforms".equals(tag)){
					payDetail.setPlatforms(parser.nextText());
				}else if("balance".equals(tag)){
					payDetail.setBalance(parser.nextText());
				}
				break;
			}
			event = parser.next();
		}
		return payDetail;
	}

	/**
	 * Returns the raw text of the first jsonResult element, a JSON string carried inside the XML
	 * for the caller to decode, or null if absent.
	 */
	public static String checkIcallUsers(String xmlStr) throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("jsonResult".equals(tag)) {
					String jsonResult = parser.nextText();
					return jsonResult;
				}
				break;
			}
			event = parser.next();
		}
		return null;
	}
	
	/**
	 * Same extraction as checkIcallUsers: the first jsonResult text, or null.
	 */
	public static String checkIsMySicks(String xmlStr) throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("jsonResult".equals(tag)) {
					String jsonResult = parser.nextText();
					return jsonResult;
				}
				break;
			}
			event = parser.next();
		}
		return null;
	}
	
	/**
	 * Returns the first jsonFailResults text, or null when the response has none.
	 */
	public static String importSick(String xmlStr)throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("jsonFailResults".equals(tag)) {
					String jsonResult = parser.nextText();
					return jsonResult;
				}
				break;
			}
			event = parser.next();
		}
		return null;
	}
	
	/**
	 * 导入后的病人列表
	 */
	public static List<Patient> getPatients(String xmlStr) throws Exception {
		// Returns an empty list for null or empty input. Otherwise it returns one Patient per user
		// element, closed in document order.
		List<Patient> patients = new ArrayList<Patient>();
		if(!TextUtils.isEmpty(xmlStr)){
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
			int event = parser.getEventType();
			Patient ptn = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					patients.clear();
					break;
				case XmlPullParser.START_TAG:
					// The code is compared ignoring case. On failure the method returns the
					// patients already added.
					if("code".equals(parser.getName())){
						String retultCode = parser.nextText();
						if(!retultCode.equalsIgnoreCase("success")){
							return patients;
						}
					}
					if ("user".equals(parser.getName())) {
						ptn = new Patient();
					}
					// The id element is matched by an empty branch, so its value is not stored on
					// the patient.
					if("id".equals(parser.getName())){
						
					}else if("sickPhone".equals(parser.getName())){
						// sickPhone fills phone, userName fills realName and name fills name, so
						// the two name tags end up in different fields.
						ptn.setPhone(parser.nextText());
					}else if("userName".equals(parser.getName())){
						ptn.setRealName(parser.nextText());
					}else if("name".equals(parser.getName())){
						ptn.setName(parser.nextText());
					}
					else if("sex".equals(parser.getName())){
						ptn.setSex(parser.nextText());
					}else if("photo".equals(parser.getName())){
						ptn.setPhoto(parser.nextText());
					}else if("depart".equals(parser.getName())){
						ptn.setDepart(parser.nextText());
					}else if("status".equals(parser.getName())){
						ptn.setHospital_state(parser.nextText());
					}else if("level".equals(parser.getName())){
						ptn.setVip_level(parser.nextText());
					}else if("voipId".equals(parser.getName())){
						ptn.setVoipid(parser.nextText());
					}else if("birthday".equals(parser.getName())){
						ptn.setBirthday(parser.nextText());
					}else if("age".equals(parser.getName())){
						ptn.setAge(parser.nextText());
					}else if("createDate".equals(parser.getName())){
						ptn.setCreatDate(parser.nextText());
					}else if("detail".equals(parser.getName())){
						ptn.setDetail(parser.nextText());
					}else if("sickHistory".equals(parser.getName())){
						ptn.setSickHistory(parser.nextText());
					}else if("sensHistory".equals(parser.getName())){
						ptn.setSensHistory(parser.nextText());
					}else if("endTime".equals(parser.getName())){
						ptn.setEndTime(parser.nextText());
					}else if ("levelFlag".equals(parser.getName())) {
						ptn.setLevelFlag(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("user".equals(parser.getName())) {
						// Added at the user close. ptn is not reset, so the same object would be
						// added again only if another user end tag appeared without a new start
						// tag.
						patients.add(ptn);
					}
					break;
				}
				event = parser.next();
			}
		}
		return patients;
	}

	/**
	 * 解析该vip医生权益
	 * @param xmlStr
	 * @return
	 */
	public static VipDoctor getVipDoctor(String xmlStr) {
		// Returns null for empty input, even though a VipDoctor is created first. Parse and IO
		// errors are caught and printed, and the partly filled doctor is returned instead of an
		// exception.
		VipDoctor mvipDoctor = new VipDoctor();
		if(TextUtils.isEmpty(xmlStr)){
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
			int event = parser.getEventType();
			VipPrice mvipPrice = null;
			VipContent mvipContent = null;
			ArrayList<VipPrice> mList = null;
			ArrayList<VipContent> mListContent = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Doctor-level leaves fill mvipDoctor directly. The hospitalName text is
					// stored through setDepart.
					if ("doctorName".equals(parser.getName())) {
						mvipDoctor.setName(parser.nextText());
					} else if ("dutyName".equals(parser.getName())) {
						mvipDoctor.setDuty(parser.nextText());
					} else if ("hospitalName".equals(parser.getName())) {
						mvipDoctor.setDepart(parser.nextText());
					} else if ("photo".equals(parser.getName())) {
						mvipDoctor.setPhoto(parser.nextText());
					} else if ("speciality".equals(parser.getName())) {
						mvipDoctor.setSpeciality(parser.nextText());
					} else if ("isVip".equals(parser.getName())) {
						mvipDoctor.setIsvip(parser.nextText());
					} else if ("processStatus".equals(parser.getName())) {
						mvipDoctor.setProcessStatus(parser.nextText());
					}  else if ("preHandleOrderId".equals(parser.getName())) {
						mvipDoctor.setPreHandleOrderId(parser.nextText());
					} else if ("buyLevel".equals(parser.getName())) {
						mvipDoctor.setBuyLevel(parser.nextText());
					} else if ("costTotalMoney".equals(parser.getName())) {
						mvipDoctor.setCostTotalMoney(parser.nextText());
					} else if ("month".equals(parser.getName())) {
						mvipDoctor.setMonth(parser.nextText());
					} else if ("list".equals(parser.getName())) {
						mList = new ArrayList<VipPrice>();
					} else if ("vip".equals(parser.getName())) {
						mvipPrice = new VipPrice();
					} else if ("level".equals(parser.getName())) {
						mvipPrice.setLevel(parser.nextText());
					} else if ("id".equals(parser.getName())) {
						mvipPrice.setId(parser.nextText());
					} else if ("moneyCount".equals(parser.getName())) {
						mvipPrice.setMoney(parser.nextText());
					} else if ("listService".equals(parser.getName())) {
						mListContent = new ArrayList<VipContent>();
					} else if ("service".equals(parser.getName())) {
						mvipContent = new VipContent();
					} else if ("vpsId".equals(parser.getName())) {
						mvipContent.setVpsId(parser.nextText());
					} else if ("serviceName".equals(parser.getName())) {
						mvipContent.setServiceName(parser.nextText());
					} else if ("content".equals(parser.getName())) {
						mvipContent.setServiceContent(parser.nextText());
					} else if ("description".equals(parser.getName())) {
						// Only description checks for a null mvipContent. When it is null the text
						// is left unread and the parser walks past it.
						if(mvipContent!=null){
							mvipContent.setDescription(parser.nextText());}
					} else if ("remark".equals(parser.getName())) {
						mvipContent.setRemark(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Close tags wire the tree bottom-up: service into mListContent, that list
					// onto the current VipPrice, the VipPrice into mList, and mList onto the
					// doctor. For example, one vip with two services gives a priceList of one
					// VipPrice whose contentList has two entries.
					if ("service".equals(parser.getName())) {
						mListContent.add(mvipContent);
					} else if ("listService".equals(parser.getName())) {
						mvipPrice.setContentList(mListContent);
					} else if ("vip".equals(parser.getName())) {
						mList.add(mvipPrice);
					} else if ("list".equals(parser.getName())) {
						mvipDoctor.setPriceList(mList);
					}
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mvipDoctor;
	}
	
	/**
	 * Null for empty input. Malformed JSON makes Gson throw the unchecked JsonSyntaxException,
	 * which is not caught here.
	 */
	public static PayBalance parsePayBalance(String json){
		if(TextUtils.isEmpty(json)){
			return null;
		}
		Gson gson = new Gson();
		PayBalance payBalance = gson.fromJson(json,PayBalance.class);
		return payBalance;
	}
	
	/**
	 * Same Gson pattern as parsePayBalance, producing an OtherUserInfo.
	 */
	public static OtherUserInfo parseOtherUserInfo(String json){
		if(TextUtils.isEmpty(json)){
			return null;
		}
		Gson gson = new Gson();
		OtherUserInfo otherUserInfo = gson.fromJson(json,OtherUserInfo.class);
		return otherUserInfo;
	}
	
	/**
	 * 获取字典时间戳
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static String getDictTimeStamp(String xmlStr) throws Exception{
		// Returns the first dictTimeStamp text, or null when there is none.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("dictTimeStamp".equals(tag)) {
					return parser.nextText();
				}
				break;
			}
			event = parser.next();
		}
		return null;
	}
	
	/**
	 * 获取指定标签的值
	 * @param key
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static String getKeyV(String key,String xmlStr) throws Exception{
		// key must not be null, since key.equals is called on it. The first element with that name
		// returns its text. If that element has child elements, nextText throws
		// XmlPullParserException.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(deleteXMLVersion(xmlStr)));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if (key.equals(tag)) {
					return parser.nextText();
				}
				break;
			}
			event = parser.next();
		}
		return null;
	}
	
	/**
	 * Null for empty input. Otherwise Gson maps the JSON onto ResponseCode, and syntax errors
	 * propagate as unchecked exceptions.
	 */
	public static ResponseCode getResponseCode(String json) throws Exception{
		if(TextUtils.isEmpty(json)){
			return null;
		}
		Gson gson = new Gson();
		ResponseCode retultCode = gson.fromJson(json, ResponseCode.class);
		return retultCode;
	}
	
	/**
	 * Same pattern as getResponseCode, mapping the JSON onto ErrorCode.
	 */
	public static ErrorCode getErrorMsg(String json)throws Exception{
		if(TextUtils.isEmpty(json)){
			return null;
		}
		Gson gson = new Gson();
		ErrorCode errorCode = gson.fromJson(json, ErrorCode.class);
		return errorCode;
	}
	
	/**
	 * Null for empty input; otherwise Gson maps the JSON onto SysMessageList.
	 */
	public static SysMessageList parseSysMessageList(String json){
		if(TextUtils.isEmpty(json)){
			return null;
		}
		Gson gson = new Gson();
		SysMessageList sysMessageList = gson.fromJson(json, SysMessageList.class);
		return sysMessageList;
	}
	
	/**
	 * The JSON entry point that the six methods below delegate to. All of them share its
	 * null-on-empty rule and the JSONResultField shape.
	 */
	public static JSONResultField parserMyAgentDoctorList(String json){
		if(TextUtils.isEmpty(json)){
			return null;
		}
		Gson gson = new Gson();
		JSONResultField jsonResultField = gson.fromJson(json, JSONResultField.class);
		return jsonResultField;
	}
	
	/**
	 * Delegates unchanged to parserMyAgentDoctorList.
	 */
	public static JSONResultField parserMyHelperList(String json){
		return parserMyAgentDoctorList(json);
	}
	
	public static JSONResultField parserApplyHelper(String json){
		return parserMyAgentDoctorList(json);
	}
	
	public static JSONResultField parserInviteHelper(String json){
		return parserMyAgentDoctorList(json);
	}
	
	public static JSONResultField parserQueryHelperList(String json){
		return parserMyAgentDoctorList(json);
	}
	
	public static JSONResultField parserDeleteHelperOnMyAssistant(String json){
		return parserMyAgentDoctorList(json);
	}
	
	public static JSONResultField parserApplyVip(String json){
		return parserMyAgentDoctorList(json);
	}
	
	public static VipPrice queryHealthService(String xml){
		// Returns null for empty input. Otherwise it returns a VipPrice with money and id from
		// vipPrice and vipPriceId and the services listed under allServiceContentList. Parse
		// errors are caught and yield whatever was filled.
		VipPrice mvipPrice = new VipPrice();
		if(TextUtils.isEmpty(xml)){
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(deleteXMLVersion(xml)));
			int event = parser.getEventType();
			VipContent mvipContent = null;
			ArrayList<VipContent> mListContent = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("vipPrice".equals(parser.getName())) {
						mvipPrice.setMoney(parser.nextText());
					} else if ("vipPriceId".equals(parser.getName())) {
						mvipPrice.setId(parser.nextText());
					} else if ("allServiceContentList".equals(parser.getName())) {
						mListContent = new ArrayList<VipContent>();
					} else if ("serviceContent".equals(parser.getName())) {
						// Each serviceContent start creates a VipContent. serviceId, serviceName
						// and isChecked must sit inside one.
						mvipContent = new VipContent();
					} else if ("serviceId".equals(parser.getName())) {
						mvipContent.setVpsId(parser.nextText());
					} else if ("serviceName".equals(parser.getName())) {
						mvipContent.setServiceName(parser.nextText());
					} else if ("isChecked".equals(parser.getName())) {
						mvipContent.setIsChecked(parser.nextText());
					} 
					break;
				case XmlPullParser.END_TAG:
					// Services are collected at their close, and the whole list is attached when
					// allServiceContentList closes.
					if ("serviceContent".equals(parser.getName())) {
						mListContent.add(mvipContent);
					} else if ("allServiceContentList".equals(parser.getName())) {
						mvipPrice.setContentList(mListContent);
					} 
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mvipPrice;
	}
	
	/** 是否是Vip */
	public static boolean getIsVip(String xml) {
		// Returns false for empty input, for parse errors and for any vipList text other than
		// "yes".
		boolean result = false;

		if (!TextUtils.isEmpty(xml)) {
			String isVipStr = "";
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(deleteXMLVersion(xml)));
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					if (event == XmlPullParser.START_TAG) {
						if ("vipList".equals(parser.getName())) {
							// The last vipList element read wins. nextText needs text-only content
							// and throws XmlPullParserException otherwise, which the catch below
							// turns into a printed trace, leaving result false.
							isVipStr = parser.nextText();
						}
					}
					event = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(isVipStr)) {
				// Only the exact text "yes" counts, so "YES" or "true" give false.
				if (isVipStr.equals("yes")) {
					result = true;
				}
			}
		}
		return result;
	}
	
	public static ArrayList<VipPrice> queryHealthServiceList(String xml){
		// Returns null for empty input, and also when no vipList element started the list.
		ArrayList<VipPrice> mList = null;
		if(TextUtils.isEmpty(xml)){
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(deleteXMLVersion(xml)));
			int event = parser.getEventType();
			VipPrice mvipPrice = null;
			String isVip = "";
			String appliedVipLevel = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// isVip and appliedVipLevel are matched ignoring case and kept in locals. The
					// if-chain below finds no match for them, since name still holds the same tag.
					if("isVip".equalsIgnoreCase(name)){
						isVip = parser.nextText();
					}else if("appliedVipLevel".equalsIgnoreCase(name)){
						appliedVipLevel = parser.nextText();
					}
					if ("vipList".equals(name)) {
						mList = new ArrayList<VipPrice>();
					} else if ("vip".equals(name)) {
						// Each new VipPrice copies the isVip and appliedVipLevel values read so
						// far, so those elements must come before the vip elements. For example,
						// <isVip>yes</isVip> followed by two vip elements gives both entries
						// "yes", while an isVip placed after them leaves both with "".
						mvipPrice = new VipPrice();
						mvipPrice.setIsVip(isVip);
						mvipPrice.setAppliedVipLevel(appliedVipLevel);
					} else if ("level".equals(name)) {
						mvipPrice.setLevel(parser.nextText());
					} else if ("vipPriceId".equals(name)) {
						mvipPrice.setId(parser.nextText());
					} else if("isOpen".equals(name)){
						mvipPrice.setIsOpen(parser.nextText());
					}else if("serviceGroupName".equals(name)){
						mvipPrice.setServiceGroupName(parser.nextText());
					} else if ("vipPrice".equals(name)) {
						mvipPrice.setMoney(parser.nextText());
					} 
					break;
				case XmlPullParser.END_TAG:
					if ("vip".equals(parser.getName())) {
						// A VipPrice joins mList at its close. Parse errors are caught below, so a
						// broken document returns the entries closed before the error.
						mList.add(mvipPrice);
					} 
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * Returns the parsed BEnterprise only when its code equals SCRequest.RESULT_SUCCESS, and null
	 * otherwise. Any exception is caught and printed, yielding null. That includes malformed JSON,
	 * and null or empty content, for which Gson returns null and be.getCode() then throws.
	 */
	public static BEnterprise parserContacts(String content){
		try {
			Gson g = new Gson();
			BEnterprise be = g.fromJson(content, BEnterprise.class);
			if(SCRequest.RESULT_SUCCESS.equals(be.getCode())){
				return be;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns "" when parsing fails. Otherwise it returns whatever EntityJson1.getException
	 * yields, which is not checked for null.
	 */
	public static String getException(String content){
		String exception = "";
		try {
			Gson g = new Gson();
			EntityJson1 ej = g.fromJson(content, EntityJson1.class);
			exception = ej.getException();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exception;
	}
}
