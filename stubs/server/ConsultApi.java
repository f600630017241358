/*
 * The replacement consult server (see RentarixServer): icallpm/api, icallpm/vipApi, icallpm/helperApi and the pay
 * order, in the XML and JSON forms the app's SCParser and Gson beans read. Own code, on Store's data.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.RentarixServer.Reply;
import server.RentarixServer.Request;
import server.Store.Rec;

class ConsultApi {

	private static final String[] DOCTOR_TAGS = {"identity", "voipId", "phone", "name", "sex", "age", "photo", "online",
			"duty", "hosid", "hosName", "depart", "speciality", "cityid", "area", "idCard", "docNum", "updateTime", "price",
			"grade", "goldCount", "agreed"};
	private static final String[] PATIENT_TAGS = {"voipId", "name", "sex", "photo", "sickHistory", "sensHistory",
			"depart", "phone", "age", "birthday"};

	private final Store store;

	ConsultApi(Store store) {
		this.store = store;
	}

	Reply handle(Request req) throws Exception {
		String p = req.path;
		if (p.startsWith("/icallpm/message/icall/qrcode/")) {
			Rec u = store.userByVoip(p.substring(p.lastIndexOf('/') + 1));
			if (u == null) {
				return Reply.json(map("url", ""));
			}
			return Reply.json(map("url", "https://" + req.host + "/icallpm/qrcode?voip=" + u.s("voipId")));
		}
		if (p.equals("/icallpm/vipPay/order/getOrder")) {
			// no order is made here: payment is refused
			return Reply.json(map("code", "-1", "msg", "payment is not available", "message", "payment is not available"));
		}
		if (p.startsWith("/icallpm/files/")) {
			byte[] data = store.files.get(p.substring("/icallpm/files/".length()));
			return data == null ? null : new Reply(200, "application/octet-stream", data);
		}
		String name = p.substring(p.lastIndexOf('/') + 1);
		synchronized (store) {
			return call(name, req);
		}
	}

	private Reply call(String name, Request req) throws Exception {
		switch (name) {
		// ---- users and doctors
		case "queryUser": {
			Rec u = !req.get("phone").isEmpty() ? store.userByPhone(req.get("phone")) : store.userByVoip(req.get("voipId"));
			if (u == null) {
				return fail("no such user");
			}
			Rec r = u.pick("identity", "voipId", "name", "sex", "photo", "sickHistory", "sensHistory", "online", "duty",
					"hosName", "depart", "speciality", "area", "idCard", "docNum", "updateTime", "age", "goldCount", "hosid",
					"cityid", "remark", "agreed", "grade", "price", "dutyId", "departmentId", "introducerPhone",
					"highestLevel", "mapId");
			return ok(RentarixServer.tags(r));
		}
		case "saveDoctor":
		case "updateDoctor": {
			String phone = req.get("phone");
			Rec u = store.userByPhone(phone);
			if (u == null) {
				return fail("no such user");
			}
			if (name.equals("saveDoctor") && "doctor".equals(u.s("identity"))) {
				return Reply.xml("<Response><code>phoneExist</code></Response>");
			}
			for (Map.Entry<String, String> e : req.params.entrySet()) {
				if (u.containsKey(e.getKey()) && !e.getKey().equals("voipId") && !e.getKey().equals("goldCount")) {
					u.put(e.getKey(), e.getValue());
				}
			}
			if (name.equals("saveDoctor")) {
				// a new doctor waits for the check of his documents
				u.put("identity", "doctor");
				u.put("agreed", "AuthenticationIng");
			}
			u.put("updateTime", String.valueOf(System.currentTimeMillis()));
			return ok("");
		}
		case "updateDoctorOnLine":
		case "updatUserPrice":
		case "updatPriceAndLine": {
			Rec u = store.userByPhone(req.get("phone"));
			if (u == null || !"doctor".equals(u.s("identity"))) {
				return fail("not a doctor");
			}
			if (req.params.containsKey("online")) {
				u.put("online", req.get("online"));
			}
			if (req.params.containsKey("price")) {
				u.put("price", req.get("price"));
			}
			return ok("");
		}
		case "queryUserPrice": {
			Rec u = store.userByPhone(req.get("phone"));
			return u == null ? fail("no such user") : ok("<price>" + u.s("price") + "</price>");
		}
		case "getUserShowPhone": {
			Rec u = store.userByVoip(req.get("voipId"));
			if (u == null) {
				return Reply.json(map("code", "fail", "exception", "no such user"));
			}
			// a member of the enterprise may show its number or his department's
			String[] m = "3".equals(store.companyStates.get(u.s("phone"))) ? store.member(u.s("phone")) : null;
			String depart = "";
			for (String[] d : store.dict("dept")) {
				if (m != null && d[1].equals(m[3])) {
					depart = d[4];
				}
			}
			return Reply.json(map("code", "success", "userPhone", u.s("phone"), "companyPhone",
					m == null ? "" : store.dict("company").get(0)[3], "departPhone", depart));
		}
		case "queryDoctorList":
			if (req.path.contains("/vipApi/")) {
				// the patient's own doctors
				StringBuilder sb = new StringBuilder();
				for (Rec r : store.relations) {
					Rec d = store.userByPhone(r.s("doctorPhone"));
					if (r.s("sickPhone").equals(req.get("sickPhone")) && d != null) {
						sb.append("<user>").append(doctorTags(d, r)).append("</user>");
					}
				}
				return ok(sb.toString());
			}
			return doctorPage(req);
		case "queryUserByVoip":
		case "queryUserByVoip1_7": {
			Rec me = req.params.containsKey("myVoip") ? store.userByVoip(req.get("myVoip")) : store.userByPhone(req.get("phone"));
			Rec u = store.userByVoip(req.params.containsKey("otherVoip") ? req.get("otherVoip") : req.get("voipid"));
			if (u == null) {
				return fail("no such user");
			}
			if ("doctor".equals(u.s("identity"))) {
				Rec r = me == null ? null : store.relation(u.s("phone"), me.s("phone"));
				return ok("<user>" + doctorTags(u, r) + "</user>");
			}
			Rec r = me == null ? null : store.relation(me.s("phone"), u.s("phone"));
			Rec t = u.pick(PATIENT_TAGS);
			t.put("status", r == null ? "" : r.s("status"));
			t.put("level", r == null ? "" : r.s("level"));
			t.put("endTime", r == null ? "" : r.s("endTime"));
			t.put("isMySick", r == null ? "no" : "yes");
			t.put("detail", r == null ? "" : r.s("detail"));
			t.put("creatDate", r == null ? "" : r.s("createDate"));
			t.put("updateTime", u.s("updateTime"));
			return ok(RentarixServer.tags(t));
		}
		case "queryContacts": {
			// the user's enterprise address book
			Rec u = store.userByVoip(req.get("voip"));
			if (u == null) {
				return Reply.json(map("code", "fail", "exception", "no such user"));
			}
			Map<String, Object> book = map("code", "success");
			book.putAll(store.book(u.s("phone")));
			return Reply.json(book);
		}
		// ---- dictionaries
		case "queryAreaList": {
			StringBuilder sb = new StringBuilder("<dictTimeStamp>1</dictTimeStamp>");
			for (String[] pr : store.dict("province")) {
				sb.append("<provice><id>").append(pr[1]).append("</id><name>").append(pr[2]).append("</name>");
				for (String[] c : store.dict("city")) {
					if (c[1].equals(pr[1])) {
						sb.append("<city><sid>").append(c[2]).append("</sid><sname>").append(c[3]).append("</sname></city>");
					}
				}
				sb.append("</provice>");
			}
			return ok(sb.toString());
		}
		case "queryDepartList": {
			StringBuilder sb = new StringBuilder("<dictTimeStamp>1</dictTimeStamp>");
			for (String[] d : store.dict("depart")) {
				sb.append("<pdepart><pid>").append(d[1]).append("</pid><pname>").append(d[2]).append("</pname>");
				for (String[] s : store.dict("subdepart")) {
					if (s[1].equals(d[1])) {
						sb.append("<sdepart><sid>").append(s[2]).append("</sid><sname>").append(s[3]).append("</sname></sdepart>");
					}
				}
				sb.append("</pdepart>");
			}
			return ok(sb.toString());
		}
		case "queryHospitalList": {
			StringBuilder sb = new StringBuilder("<dictTimeStamp>1</dictTimeStamp>");
			for (String[] h : store.dict("hospital")) {
				sb.append("<hospital>").append(RentarixServer.tags(new Rec("id", h[1], "name", h[2], "hosAttr", h[3],
						"hosLevel", h[4], "cityId", h[5], "proId", h[6], "areaName", h[7]))).append("</hospital>");
			}
			return ok(sb.toString());
		}
		case "queryDutyList": {
			StringBuilder sb = new StringBuilder("<dictTimeStamp>1</dictTimeStamp>");
			for (String[] d : store.dict("duty")) {
				sb.append("<duty><id>").append(d[1]).append("</id><name>").append(d[2]).append("</name><price>")
						.append(d[3]).append("</price></duty>");
			}
			return ok(sb.toString());
		}
		// ---- calls and bills
		case "updateUserBalance": {
			Rec sick = store.userByPhone(req.get("sick_phone"));
			Rec doctor = store.userByPhone(req.get("doctor_phone"));
			if (sick == null || doctor == null) {
				return fail("no such user");
			}
			int gold = Integer.parseInt(sick.s("goldCount").isEmpty() ? "0" : sick.s("goldCount"));
			int price = (int) Double.parseDouble(doctor.s("price").isEmpty() ? "0" : doctor.s("price"));
			if (gold < price) {
				return Reply.xml("<Response><code>fail</code><goldCount>" + gold + "</goldCount></Response>");
			}
			sick.put("goldCount", String.valueOf(gold - price));
			// the love goes to the doctor
			int love = Integer.parseInt(doctor.s("goldCount").isEmpty() ? "0" : doctor.s("goldCount"));
			doctor.put("goldCount", String.valueOf(love + price));
			String now = time(System.currentTimeMillis());
			store.callBills.add(new Rec("doctorPhone", doctor.s("phone"), "sickPhone", sick.s("phone"), "doctorPhoto",
					doctor.s("photo"), "doctorName", doctor.s("name"), "sickName", sick.s("name"), "startTime", now,
					"endTime", now, "duration", "0", "price", String.valueOf(price), "goldCount", String.valueOf(price),
					"createTime", now, "doctorDuty", doctor.s("duty"), "doctorDepart", doctor.s("depart"), "grade",
					doctor.s("grade"), "description", "", "level", "4"));
			return Reply.xml("<Response><code>success</code><goldCount>" + (gold - price) + "</goldCount></Response>");
		}
		case "queryScCallBillList": {
			StringBuilder sb = new StringBuilder();
			for (Rec b : store.callBills) {
				if (req.params.containsKey("doctorPhone") ? b.s("doctorPhone").equals(req.get("doctorPhone"))
						: b.s("sickPhone").equals(req.get("sickPhone"))) {
					sb.append("<callbill>").append(RentarixServer.tags(b.pick("doctorPhoto", "doctorName", "sickName",
							"startTime", "endTime", "duration", "price", "goldCount", "createTime", "doctorDuty",
							"doctorDepart", "grade", "description"))).append("</callbill>");
				}
			}
			return ok(sb.toString());
		}
		case "saveMesHistory":
			return ok("");
		case "queryPayBalance1_5":
			return payBalance(req.get("phone"), req.get("month"));
		// ---- the doctor's patients
		case "querySickList": {
			StringBuilder sb = new StringBuilder();
			for (Rec r : store.relations) {
				Rec s = store.userByPhone(r.s("sickPhone"));
				if (r.s("doctorPhone").equals(req.get("doctorPhone")) && s != null) {
					sb.append("<user>").append(RentarixServer.tags(new Rec("id", r.s("id"), "sickPhone", s.s("phone"),
							"userName", r.s("userName"), "name", s.s("name"), "sex", s.s("sex"), "photo", s.s("photo"),
							"depart", s.s("depart"), "age", s.s("age"), "status", r.s("status"), "level", r.s("level"),
							"voipId", s.s("voipId"), "birthday", s.s("birthday"), "createDate", r.s("createDate"), "detail", r.s("detail"),
							"sickHistory", s.s("sickHistory"), "sensHistory", s.s("sensHistory"), "endTime", r.s("endTime"),
							"levelFlag", r.s("levelFlag")))).append("</user>");
				}
			}
			return ok(sb.toString());
		}
		case "updateSickIn":
		case "updateSickOut": {
			boolean in = name.equals("updateSickIn");
			JsonObject o = JsonParser.parseString(req.get("jsonParam")).getAsJsonObject();
			JsonArray list = o.getAsJsonArray(in ? "userForIn" : "userForOut");
			if (list == null) {
				return fail("missing parameter");
			}
			for (JsonElement e : list) {
				JsonObject pair = e.getAsJsonObject();
				Rec r = store.relation(pair.get("doctorPhone").getAsString(), pair.get("sickPhone").getAsString());
				if (r == null) {
					return fail("no such patient");
				}
				r.put("status", in ? "in" : "out");
			}
			return ok("");
		}
		case "deleteSick": {
			Rec r = store.relation(req.get("doctorPhone"), req.get("sickPhone"));
			if (r == null) {
				return fail("no such patient");
			}
			store.relations.remove(r);
			return ok("");
		}
		case "updateSick":
		case "saveSick":
		case "qRCode2SaveSick": {
			if (req.path.contains("/api/")) {
				// api/saveSick, api/updateSick: the patient's own data (PatientEditingActivity)
				Rec u = store.userByPhone(req.get("phone"));
				if (u == null) {
					return fail("no such user");
				}
				for (String k : new String[] {"name", "sex", "age", "sickHistory", "sensHistory"}) {
					if (req.params.containsKey(k)) {
						u.put(k, req.get(k));
					}
				}
				u.put("updateTime", String.valueOf(System.currentTimeMillis()));
				return ok("");
			}
			Rec d = store.userByPhone(req.get("doctorPhone"));
			if (d == null || store.userByPhone(req.get("sickPhone")) == null) {
				return fail("no such user");
			}
			store.relate(d.s("phone"), req.get("sickPhone"), req.params.containsKey("name") ? req.get("name") : req.get("sickName"));
			return ok("");
		}
		case "updateSickDoctor": {
			Rec r = store.relation(req.get("doctorPhone"), req.get("sickPhone"));
			if (r == null) {
				r = store.relate(req.get("doctorPhone"), req.get("sickPhone"), "");
			}
			r.put("connection", req.get("connection"));
			return ok("");
		}
		case "checkIsMySicks":
		case "importSick":
			return importSicks(name, req);
		// ---- health services and VIP
		case "queryHealthServiceList1_7": {
			List<Rec> prices = store.pricesOf(req.get("doctorVoip"));
			Rec d = store.userByVoip(req.get("doctorVoip"));
			Rec s = store.userByVoip(req.get("sickVoip"));
			Rec r = d == null || s == null ? null : store.relation(d.s("phone"), s.s("phone"));
			String applied = "";
			for (Rec n : store.vipNotices) {
				if (n.s("doctorVoip").equals(req.get("doctorVoip")) && n.s("sickVoip").equals(req.get("sickVoip"))
						&& !"refused".equals(n.s("processStatus"))) {
					applied = n.s("level");
				}
			}
			StringBuilder sb = new StringBuilder("<isVip>" + (r != null && !r.s("level").isEmpty() ? "yes" : "no")
					+ "</isVip><appliedVipLevel>" + applied + "</appliedVipLevel><vipList>");
			for (Rec v : prices) {
				if (s == null || "yes".equals(v.s("isOpen"))) {
					sb.append("<vip>").append(RentarixServer.tags(v.pick("level", "vipPriceId", "isOpen", "serviceGroupName",
							"vipPrice"))).append("</vip>");
				}
			}
			return ok(sb.append("</vipList>").toString());
		}
		case "queryHealthService1_7": {
			Rec v = store.vipPrices.get(req.get("vipPriceId"));
			if (v == null) {
				return fail("no such service");
			}
			List<String> chosen = Arrays.asList(v.s("serviceIds").split(","));
			StringBuilder sb = new StringBuilder("<vipPrice>" + v.s("vipPrice") + "</vipPrice><vipPriceId>"
					+ v.s("vipPriceId") + "</vipPriceId><allServiceContentList>");
			for (String[] sv : store.dict("service")) {
				sb.append("<serviceContent><serviceId>").append(sv[1]).append("</serviceId><serviceName>").append(sv[2])
						.append("</serviceName><isChecked>").append(chosen.contains(sv[1]) ? "yes" : "no")
						.append("</isChecked></serviceContent>");
			}
			return ok(sb.append("</allServiceContentList>").toString());
		}
		case "updateHealthService1_7": {
			Rec v = store.vipPrices.get(req.get("vipPriceId"));
			if (v == null || req.get("vipPrice").isEmpty()) {
				return fail("missing parameter");
			}
			v.put("vipPrice", String.format("%.2f", Double.parseDouble(req.get("vipPrice"))));
			v.put("serviceIds", req.get("serviceIds"));
			return ok("");
		}
		case "openOrCloseVip1_7": {
			Rec v = store.vipPrices.get(req.get("vipPriceId"));
			if (v == null) {
				return fail("no such service");
			}
			v.put("isOpen", "yes".equals(v.s("isOpen")) ? "no" : "yes");
			return ok("<isOpen>" + v.s("isOpen") + "</isOpen>");
		}
		case "applyVip1_6":
		case "inviteVip1_6":
			return vipNotice(name.equals("applyVip1_6") ? "apply" : "invite", req);
		case "agreeOrRefuseVipApply1_6": {
			Rec n = find(store.vipNotices, "preHandleOrderId", req.get("preHandleOrderId"));
			if (n == null) {
				return Reply.json(map("code", "fail", "exception", "no such notice"));
			}
			Rec asker = signedIn(req);
			if (!"apply".equals(n.s("relationShip")) || asker == null || !asker.s("voipId").equals(n.s("doctorVoip"))) {
				// only the doctor answers an application
				return Reply.json(map("code", "fail", "exception", "not allowed"));
			}
			// agreed waits for the patient's payment; nothing here makes the patient a VIP
			n.put("processStatus", "agreed".equals(req.get("behavior")) ? "agreed" : "refused");
			n.put("updateTime", String.valueOf(System.currentTimeMillis()));
			return Reply.json(map("code", "success", "updateTime", n.s("updateTime")));
		}
		case "getSystemNotifications1_6":
			return notices(req.get("voip"), req.get("timeStamp"));
		// ---- recommenders
		case "queryFirstLvRecommenders1_5": {
			Rec me = store.userByPhone(req.get("refereerPhone"));
			List<Map<String, Object>> first = new ArrayList<>();
			int second = 0;
			for (Rec u : introduced(req.get("refereerPhone"))) {
				first.add(map("firstLvlPhone", u.s("phone"), "firstLvlName", u.s("name"), "firstMoney", "0"));
				second += introduced(u.s("phone")).size();
			}
			Map<String, Object> m = map("code", me == null ? "fail" : "success", "recommendName", me == null ? "" : me.s("name"));
			m.put("firstLvlList", first);
			m.put("firstLvlCounts", first.size());
			m.put("secondLvlCounts", second);
			m.put("totalMoney", 0f);
			return Reply.json(m);
		}
		case "querySecondLvRecommenders1_5": {
			List<Map<String, Object>> second = new ArrayList<>();
			for (Rec u : introduced(req.get("straighterPhone"))) {
				second.add(map("secondLvlPhone", u.s("phone"), "secondLvlName", u.s("name"), "secondMoney", "0"));
			}
			Map<String, Object> m = map("code", "success");
			m.put("secondLvlList", second);
			m.put("slv1VipNum", vipCount(req.get("straighterPhone"), "1"));
			m.put("slv2VipNum", vipCount(req.get("straighterPhone"), "2"));
			m.put("slv3VipNum", vipCount(req.get("straighterPhone"), "3"));
			return Reply.json(m);
		}
		case "querySecondLvRecommendersDetail1_5": {
			Map<String, Object> m = map("code", "success");
			m.put("lv1VipNum", vipCount(req.get("recommendersPhone"), "1"));
			m.put("lv2VipNum", vipCount(req.get("recommendersPhone"), "2"));
			m.put("lv3VipNum", vipCount(req.get("recommendersPhone"), "3"));
			return Reply.json(m);
		}
		// ---- assistants
		case "queryMyHelperList1_6": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Rec a : store.assistants) {
				Rec h = store.userByVoip(a.s("helperVoip"));
				if (a.s("doctorVoip").equals(req.get("myVoip")) && h != null) {
					l.add(map("assDocRelationId", a.s("assDocRelationId"), "helperVoip", h.s("voipId"), "helperName",
							h.s("name"), "phone", h.s("phone"), "webPhotoPath", h.s("photo")));
				}
			}
			Map<String, Object> m = map("code", "success");
			m.put("helper", l);
			return Reply.json(m);
		}
		case "queryMyDoctorHelperList1_6": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Rec a : store.assistants) {
				Rec d = store.userByVoip(a.s("doctorVoip"));
				if (a.s("helperVoip").equals(req.get("myVoip")) && d != null) {
					Map<String, Object> m = map("identity", "doctor", "voipid", d.s("voipId"), "phone", d.s("phone"),
							"name", d.s("name"), "sex", d.s("sex"), "photo", d.s("photo"), "hospital_name", d.s("hosName"),
							"duty", d.s("duty"), "depart", d.s("depart"), "speciality", d.s("speciality"), "online",
							d.s("online"), "unitPrice", d.s("price"), "assDocRelationId", a.s("assDocRelationId"),
							"isHelper", "yes");
					l.add(m);
				}
			}
			Map<String, Object> m = map("code", "success");
			m.put("doctor", l);
			return Reply.json(m);
		}
		case "deleteMyHelper1_6": {
			Rec a = find(store.assistants, "assDocRelationId", req.get("preHandleId"));
			if (a == null) {
				return Reply.json(map("code", "fail", "exception", "no such assistant"));
			}
			store.assistants.remove(a);
			return Reply.json(map("code", "success"));
		}
		case "inviteHelper1_6":
		case "applyHelper1_6":
			return helperNotice(name.equals("inviteHelper1_6") ? "invite" : "apply", req);
		case "agreeOrRefuseHelper1_6": {
			Rec n = find(store.helperNotices, "preHandleId", req.get("preHandleId"));
			if (n == null) {
				return Reply.json(map("code", "fail", "exception", "no such notice"));
			}
			boolean agree = "agree".equals(req.get("behavior"));
			n.put("processStatus", agree ? "agreed" : "refused");
			n.put("sendMsgDate", String.valueOf(System.currentTimeMillis()));
			if (agree && find2(store.assistants, n.s("doctorVoip"), n.s("helperVoip")) == null) {
				store.assistants.add(new Rec("assDocRelationId", store.newId(), "doctorVoip", n.s("doctorVoip"),
						"helperVoip", n.s("helperVoip")));
			}
			return Reply.json(map("code", "success", "updateTime", n.s("sendMsgDate")));
		}
		// ---- documents
		case "querySickDocumentList":
		case "queryDoctorDocumentList": {
			StringBuilder sb = new StringBuilder();
			for (Rec d : store.documents.values()) {
				if (d.s("sickPhone").equals(req.get("sickPhone"))
						&& d.s("doctorPhone").equals(req.get("doctorPhone"))) {
					sb.append("<document>").append(RentarixServer.tags(d)).append("<detailList>");
					for (Rec f : store.details.get(d.s("id"))) {
						sb.append("<detail>").append(RentarixServer.tags(f)).append("</detail>");
					}
					sb.append("</detailList></document>");
				}
			}
			return ok(sb.toString());
		}
		case "saveSickDocument":
		case "saveDoctorDocument": {
			if (req.get("sickPhone").isEmpty()) {
				return fail("missing parameter");
			}
			Rec d = store.documents.get(req.get("documentId"));
			String now = time(System.currentTimeMillis());
			if (d == null) {
				d = new Rec("id", store.newId(), "name", "", "sickPhone", req.get("sickPhone"), "doctorPhone",
						req.get("doctorPhone"), "sickName", "", "content", "", "createTime", now, "updateTime", now);
				Rec s = store.userByPhone(req.get("sickPhone"));
				d.put("sickName", s == null ? "" : s.s("name"));
				store.documents.put(d.s("id"), d);
				store.details.put(d.s("id"), new ArrayList<Rec>());
			}
			d.put("name", req.get("name"));
			d.put("content", req.get("content"));
			d.put("updateTime", now);
			return ok("<documentId>" + d.s("id") + "</documentId>");
		}
		case "deleteSickDocument":
		case "deleteDoctorDocument":
			if (store.documents.remove(req.get("documentId")) == null) {
				return fail("no such document");
			}
			store.details.remove(req.get("documentId"));
			return ok("");
		case "copySickDocument": {
			Rec d = store.documents.get(req.get("documentId"));
			if (d == null) {
				return fail("no such document");
			}
			Rec c = new Rec();
			c.putAll(d);
			c.put("id", store.newId());
			c.put("doctorPhone", req.get("doctorPhone"));
			store.documents.put(c.s("id"), c);
			store.details.put(c.s("id"), new ArrayList<>(store.details.get(d.s("id"))));
			return ok("<documentId>" + c.s("id") + "</documentId>");
		}
		case "uploadSickDocumentFile":
		case "uploadDoctorDocumentFile":
		case "UploadFileAPI":
		case "UploadPhotoAPI":
			return upload(name, req);
		case "deleteSickDocumentFile":
		case "deleteDoctorDocumentFile":
			for (List<Rec> l : store.details.values()) {
				Rec f = find(l, "detailId", req.get("detailId"));
				if (f != null) {
					l.remove(f);
					return ok("");
				}
			}
			return fail("no such file");
		default:
			return null;
		}
	}

	/** queryDoctorList of the api: the doctors by city, department and name, a page of them. */
	private Reply doctorPage(Request req) {
		List<Rec> found = new ArrayList<>();
		for (Rec u : store.users.values()) {
			if (!"doctor".equals(u.s("identity")) || !"Authentication".equals(u.s("agreed"))) {
				continue;
			}
			if (!req.get("cityid").isEmpty() && !req.get("cityid").equals(u.s("cityid"))) {
				continue;
			}
			if (!req.get("departid").isEmpty() && !req.get("departid").equals(u.s("departmentId"))) {
				continue;
			}
			if (!req.get("param").isEmpty() && !(u.s("name") + u.s("hosName") + u.s("depart")).contains(req.get("param"))) {
				continue;
			}
			found.add(u);
		}
		int start = req.get("start").isEmpty() ? 0 : Integer.parseInt(req.get("start"));
		int end = req.get("end").isEmpty() ? found.size() : Math.min(found.size(), Integer.parseInt(req.get("end")));
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; i++) {
			sb.append("<user>").append(doctorTags(found.get(i), store.relation(found.get(i).s("phone"), req.get("sickPhone"))))
					.append("</user>");
		}
		return ok(sb.toString());
	}

	private String doctorTags(Rec d, Rec relation) {
		Rec t = d.pick(DOCTOR_TAGS);
		// the app's doctor parsers read a doctor's goldCount as his unit price
		t.put("goldCount", d.s("price"));
		t.put("status", relation == null ? "" : relation.s("status"));
		t.put("level", relation == null ? "" : relation.s("level"));
		t.put("endTime", relation == null ? "" : relation.s("endTime"));
		t.put("connection", relation == null ? "no" : relation.s("connection"));
		t.put("levelFlag", relation == null ? "" : relation.s("levelFlag"));
		return RentarixServer.tags(t);
	}

	/** checkIsMySicks / importSick: the phones of a JSON list, checked against, or added to, the doctor's patients. */
	private Reply importSicks(String name, Request req) {
		String doctor = req.get("doctorPhone");
		JsonElement json = JsonParser.parseString(name.equals("importSick") ? req.get("paramJsonStr") : req.get("userJsonStr"));
		JsonArray list = json.isJsonArray() ? json.getAsJsonArray() : firstArray(json.getAsJsonObject());
		JsonArray result = new JsonArray();
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			String phone = o.has("sickPhone") ? o.get("sickPhone").getAsString() : o.has("phone") ? o.get("phone").getAsString() : "";
			String d = o.has("doctorPhone") ? o.get("doctorPhone").getAsString() : doctor;
			if (name.equals("importSick")) {
				if (store.userByPhone(phone) == null) {
					result.add(o);
				} else {
					store.relate(d, phone, o.has("name") ? o.get("name").getAsString() : "");
				}
			} else {
				o.addProperty("isMySick", store.relation(d, phone) != null ? "yes" : "no");
				result.add(o);
			}
		}
		String tag = name.equals("importSick") ? "jsonFailResults" : "jsonResult";
		return ok("<" + tag + ">" + RentarixServer.esc(result.toString()) + "</" + tag + ">");
	}

	private static JsonArray firstArray(JsonObject o) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getValue().isJsonArray()) {
				return e.getValue().getAsJsonArray();
			}
		}
		return new JsonArray();
	}

	private Reply payBalance(String phone, String month) {
		Rec d = store.userByPhone(phone);
		if (d == null) {
			return Reply.json(map("code", "fail", "exception", "no such user"));
		}
		Map<Integer, List<Map<String, Object>>> byMonth = new LinkedHashMap<>();
		Map<Integer, Double> sums = new LinkedHashMap<>();
		// a doctor's income, a patient's spending
		String mine = "doctor".equals(d.s("identity")) ? "doctorPhone" : "sickPhone";
		for (Rec b : store.callBills) {
			if (!b.s(mine).equals(phone)) {
				continue;
			}
			int m = Integer.parseInt(b.s("startTime").substring(5, 7));
			if (!month.isEmpty() && Integer.parseInt(month) != m) {
				continue;
			}
			// IncomeDetailAdapter shows a time without the three characters before its last one: the seconds and a space
			byMonth.computeIfAbsent(m, k -> new ArrayList<>()).add(map("sickName", b.s("sickName"), "doctorName",
					b.s("doctorName"), "costMoney", b.s("price"), "startTime", b.s("startTime") + " ", "endTime",
					b.s("endTime") + " ", "level", b.s("level"), "duty", b.s("doctorDuty"), "depart", b.s("doctorDepart"),
					"webPhoto", b.s("doctorPhoto")));
			sums.merge(m, Double.parseDouble(b.s("price")), Double::sum);
		}
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map.Entry<Integer, List<Map<String, Object>>> e : byMonth.entrySet()) {
			Map<String, Object> m = map("currentMonAllMoney", String.format("%.2f", sums.get(e.getKey())));
			m.put("month", e.getKey());
			m.put("list", e.getValue());
			all.add(m);
		}
		Map<String, Object> r = map("code", "success", "nowDate", time(System.currentTimeMillis()), "bankCard", "",
				"bankType", "", "percent", "0.05");
		r.put("listAll", all);
		return Reply.json(r);
	}

	private Reply vipNotice(String relation, Request req) {
		Rec d = store.userByVoip(req.get("doctorVoip"));
		Rec s = store.userByVoip(req.get("sickVoip"));
		if (d == null || s == null) {
			return Reply.json(map("code", "fail", "exception", "no such user"));
		}
		for (Rec n : store.vipNotices) {
			if (n.s("doctorVoip").equals(d.s("voipId")) && n.s("sickVoip").equals(s.s("voipId"))
					&& ("new".equals(n.s("processStatus")) || "agreed".equals(n.s("processStatus")))) {
				return Reply.json(map("code", "fail", "exception", "申请重复"));
			}
		}
		Rec price = relation.equals("apply") ? store.vipPrices.get(req.get("vipPriceId")) : null;
		if (relation.equals("apply") && (price == null || !"yes".equals(price.s("isOpen")))) {
			return Reply.json(map("code", "fail", "exception", "no such service"));
		}
		// the price of the service applied for; an invitation is to the doctor's open services, from the lowest price
		String cost = null;
		for (Rec p : price != null ? Arrays.asList(price) : store.pricesOf(d.s("voipId"))) {
			boolean lower = cost == null || Double.parseDouble(p.s("vipPrice")) < Double.parseDouble(cost);
			if ("yes".equals(p.s("isOpen")) && lower) {
				cost = p.s("vipPrice");
			}
		}
		String now = String.valueOf(System.currentTimeMillis());
		Rec n = new Rec("preHandleOrderId", UUID.randomUUID().toString().replace("-", ""), "relationShip", relation,
				"doctorVoip", d.s("voipId"), "sickVoip", s.s("voipId"), "doctorName", d.s("name"), "sickName", s.s("name"),
				"duty", d.s("duty"), "processStatus", "new", "updateTime", now, "month", req.get("month"),
				"vipPriceId", price == null ? "" : price.s("vipPriceId"), "vipPrice", price == null ? "" : price.s("vipPrice"),
				"level", price == null ? "" : price.s("level"), "costMoney", cost == null ? "0.00" : cost,
				"serviceContent", price == null ? "" : price.s("serviceGroupName"),
				"vipMsgContent", relation.equals("apply") ? s.s("name") + " applies for the health service"
						: d.s("name") + " invites you to the health service");
		store.vipNotices.add(n);
		return Reply.json(map("code", "success", "preHandleOrderId", n.s("preHandleOrderId"), "updateTime", now));
	}

	private Reply helperNotice(String type, Request req) {
		Rec d = store.userByVoip(req.get("doctorVoip"));
		Rec h = type.equals("invite") ? store.userByPhone(req.get("helperPhone")) : store.userByVoip(req.get("helperVoip"));
		String now = String.valueOf(System.currentTimeMillis());
		if (d == null) {
			return Reply.json(map("code", "fail", "exception", "no such user"));
		}
		if (h == null) {
			// not a registered user: the app offers an SMS invitation
			return Reply.json(map("code", "fail", "result", "-1", "updateTime", now));
		}
		if (find2(store.assistants, d.s("voipId"), h.s("voipId")) != null) {
			return Reply.json(map("code", "fail", "exception", "申请重复"));
		}
		String id = req.get("preHandleId").isEmpty() ? UUID.randomUUID().toString() : req.get("preHandleId");
		store.helperNotices.add(new Rec("preHandleId", id, "inviteType", type, "doctorVoip", d.s("voipId"), "helperVoip",
				h.s("voipId"), "doctorName", d.s("name"), "helperName", h.s("name"), "processStatus", "new", "sendMsgDate", now,
				"message", type.equals("invite") ? d.s("name") + " invites you to be the assistant"
						: h.s("name") + " applies to be your assistant"));
		return Reply.json(map("code", "success", "result", "0", "updateTime", now));
	}

	/** The notices that concern a VoIP account, changed after timeStamp, each seen from that account. */
	private Reply notices(String voip, String timeStamp) {
		long since = timeStamp == null || timeStamp.isEmpty() ? 0 : Long.parseLong(timeStamp);
		List<Map<String, Object>> vips = new ArrayList<>();
		for (Rec n : store.vipNotices) {
			boolean doctor = n.s("doctorVoip").equals(voip);
			if ((doctor || n.s("sickVoip").equals(voip)) && Long.parseLong(n.s("updateTime")) > since) {
				Map<String, Object> m = new LinkedHashMap<>(n);
				Rec other = store.userByVoip(doctor ? n.s("sickVoip") : n.s("doctorVoip"));
				m.put("contanctId", other == null ? "" : other.s("voipId"));
				m.put("contanctName", other == null ? "" : other.s("name"));
				m.put("contanctIndetify", doctor ? "sick" : "doctor");
				m.put("webPhotoPath", other == null ? "" : other.s("photo"));
				m.put("isRead", 0);
				vips.add(m);
			}
		}
		List<Map<String, Object>> helpers = new ArrayList<>();
		for (Rec n : store.helperNotices) {
			boolean doctor = n.s("doctorVoip").equals(voip);
			if ((doctor || n.s("helperVoip").equals(voip)) && Long.parseLong(n.s("sendMsgDate")) > since) {
				Map<String, Object> m = new LinkedHashMap<>(n);
				Rec other = store.userByVoip(doctor ? n.s("helperVoip") : n.s("doctorVoip"));
				m.put("contanctId", other == null ? "" : other.s("voipId"));
				m.put("contanctName", other == null ? "" : other.s("name"));
				m.put("contanctIndetify", doctor ? "helper" : "doctor");
				m.put("webPhotoPath", other == null ? "" : other.s("photo"));
				m.put("isRead", 0);
				helpers.add(m);
			}
		}
		Map<String, Object> r = map("code", "success", "exception", "", "updateTime", String.valueOf(System.currentTimeMillis()));
		r.put("vipNotices", vips);
		r.put("helpersNotices", helpers);
		return Reply.json(r);
	}

	/** A file to a document (multipart "file", and "fileImg" for a video's picture) or a plain upload. */
	private Reply upload(String name, Request req) {
		byte[] data = req.files.get("file");
		if (data == null && !req.files.isEmpty()) {
			data = req.files.values().iterator().next();
		}
		if (data == null) {
			return fail("missing parameter");
		}
		String key = store.newId() + "_" + req.fileNames.getOrDefault("file", "file");
		store.files.put(key, data);
		String url = "https://" + req.host + "/icallpm/files/" + key;
		if (name.startsWith("upload")) {
			List<Rec> l = store.details.get(req.get("documentId"));
			if (l == null) {
				return fail("no such document");
			}
			String img = "";
			if (req.files.containsKey("fileImg")) {
				String k = store.newId() + "_" + req.fileNames.get("fileImg");
				store.files.put(k, req.files.get("fileImg"));
				img = "https://" + req.host + "/icallpm/files/" + k;
			}
			Rec f = new Rec("detailId", store.newId(), "mediaUrl", url, "mediaImgUrl", img);
			l.add(f);
			return ok("<detailId>" + f.s("detailId") + "</detailId><mediaUrl>" + url + "</mediaUrl>");
		}
		if (name.equals("UploadPhotoAPI")) {
			Rec u = store.userByPhone(req.get("phone"));
			if (u != null) {
				u.put("photo", url);
			}
		}
		return ok("<url>" + url + "</url>");
	}

	private List<Rec> introduced(String phone) {
		List<Rec> l = new ArrayList<>();
		for (Rec u : store.users.values()) {
			if (!phone.isEmpty() && u.s("introducerPhone").equals(phone)) {
				l.add(u);
			}
		}
		return l;
	}

	/** patients of the users introduced by phone who hold a health service of that level */
	private int vipCount(String phone, String level) {
		int n = 0;
		for (Rec u : introduced(phone)) {
			for (Rec r : store.relations) {
				if ((r.s("sickPhone").equals(u.s("phone")) || r.s("doctorPhone").equals(u.s("phone"))) && level.equals(r.s("level"))) {
					n++;
				}
			}
		}
		return n;
	}

	private static Rec find(List<Rec> l, String key, String value) {
		for (Rec r : l) {
			if (r.s(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	private static Rec find2(List<Rec> l, String doctorVoip, String helperVoip) {
		for (Iterator<Rec> it = l.iterator(); it.hasNext();) {
			Rec r = it.next();
			if (r.s("doctorVoip").equals(doctorVoip) && r.s("helperVoip").equals(helperVoip)) {
				return r;
			}
		}
		return null;
	}

	/** The user who signed a request as HttpsClient signs it: Authorization = md5(Date + mobile + client password). */
	private Rec signedIn(Request req) throws Exception {
		for (Rec u : store.users.values()) {
			String signed = req.date + u.s("phone") + u.s("clientPwd");
			byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
			if (String.format("%032x", new BigInteger(1, md5)).equals(req.authorization)) {
				return u;
			}
		}
		return null;
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Reply ok(String inner) {
		return Reply.xml("<Response><code>success</code>" + inner + "</Response>");
	}

	private static Reply fail(String why) {
		return Reply.xml("<Response><code>fail</code><description>" + RentarixServer.esc(why) + "</description></Response>");
	}
}
