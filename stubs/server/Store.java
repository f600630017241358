/*
 * The replacement server's in-memory data (see RentarixServer): users, sign-in codes, doctor-patient relations,
 * health-service prices, notices, assistants, call bills, documents and files, IM groups, address-book backups,
 * feedback; the dictionaries, the current client and the enterprise come from dictionary.txt beside this file.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

	/** A record: field name (as the app's parsers read it) to value. */
	public static class Rec extends LinkedHashMap<String, String> {
		Rec() {
		}

		Rec(String... kv) {
			for (int i = 0; i + 1 < kv.length; i += 2) {
				put(kv[i], kv[i + 1]);
			}
		}

		String s(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		Rec pick(String... keys) {
			Rec r = new Rec();
			for (String k : keys) {
				r.put(k, s(k));
			}
			return r;
		}
	}

	public static class Group {
		String groupId, name, owner, type, declared, permission, dateCreated;
		final LinkedHashSet<String> members = new LinkedHashSet<>();
		final LinkedHashSet<String> asking = new LinkedHashSet<>();
		final LinkedHashSet<String> invited = new LinkedHashSet<>();
	}

	private final AtomicLong ids = new AtomicLong(1000);
	final Random random = new Random();

	/** users by phone; each has "phone", "voipId", "identity" (doctor|user) and the consult fields. */
	public final Map<String, Rec> users = new LinkedHashMap<>();
	/** the code sent to a mobile number and not used yet */
	final Map<String, String> codes = new LinkedHashMap<>();
	/** doctor-patient relations: doctorPhone, sickPhone, status(in|out), connection, level, endTime, createDate */
	final List<Rec> relations = new ArrayList<>();
	/** health-service prices: vipPriceId, doctorVoip, level, serviceGroupName, vipPrice, isOpen, serviceIds */
	final Map<String, Rec> vipPrices = new LinkedHashMap<>();
	/** VIP notices (Gson keys of consult.bean.VipNotices) and assistant notices (HelpersNotice) */
	final List<Rec> vipNotices = new ArrayList<>();
	final List<Rec> helperNotices = new ArrayList<>();
	/** assistant relations: assDocRelationId, doctorVoip, helperVoip */
	final List<Rec> assistants = new ArrayList<>();
	final List<Rec> callBills = new ArrayList<>();
	/** documents by id; their files (detailId, mediaUrl, mediaImgUrl) in details */
	final Map<String, Rec> documents = new LinkedHashMap<>();
	final Map<String, List<Rec>> details = new LinkedHashMap<>();
	final Map<String, byte[]> files = new LinkedHashMap<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final Map<String, String> backups = new LinkedHashMap<>();
	final List<Rec> feedback = new ArrayList<>();

	/**
	 * dictionaries: kind (province, city, depart, subdepart, hospital, duty, service, level) to rows; the current client
	 * (client) and the enterprise (company, dept, member) too
	 */
	final Map<String, List<String[]>> dict = new LinkedHashMap<>();
	/** the enterprise's place of a mobile number: 1 invited, 3 member (none: 0) */
	final Map<String, String> companyStates = new LinkedHashMap<>();
	/** the directory of the data file, where the web pages are too */
	final File dir;

	public Store() {
		String path = System.getProperty("rentarix.server.dictionary", "stubs/server/dictionary.txt");
		dir = new File(path).getAbsoluteFile().getParentFile();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				dict.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
			}
		} catch (Exception e) {
			throw new IllegalStateException("dictionary " + path, e);
		}
		for (String[] m : dict("member")) {
			companyStates.put(m[2], m[9]);
		}
	}

	synchronized String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	List<String[]> dict(String kind) {
		List<String[]> l = dict.get(kind);
		return l == null ? new ArrayList<String[]>() : l;
	}

	synchronized Rec userByPhone(String phone) {
		return phone == null ? null : users.get(phone);
	}

	synchronized Rec userByVoip(String voip) {
		for (Rec u : users.values()) {
			if (u.s("voipId").equals(voip)) {
				return u;
			}
		}
		return null;
	}

	/** A new user for a mobile number: a VoIP account of its own and the consult fields empty. */
	synchronized Rec newUser(String phone) {
		Rec u = users.get(phone);
		if (u != null) {
			return u;
		}
		u = new Rec("identity", "user", "voipId", "8" + String.format("%013d", ids.incrementAndGet()), "phone", phone,
				"name", "", "sex", "1", "age", "", "photo", "", "online", "StopDiagnosis", "duty", "", "dutyId", "",
				"hosid", "", "hosName", "", "depart", "", "departmentId", "", "speciality", "", "cityid", "", "area", "",
				"idCard", "", "docNum", "", "updateTime", String.valueOf(System.currentTimeMillis()), "price", "0",
				"grade", "", "agreed", "NoAuthentication", "goldCount", "0", "remark", "", "introducerPhone", "",
				"highestLevel", "", "mapId", "-1", "sickHistory", "", "sensHistory", "", "birthday", "");
		u.put("voipPwd", String.format("%06d", random.nextInt(1000000)));
		u.put("subAccount", "sub" + u.s("voipId"));
		u.put("subToken", Long.toHexString(random.nextLong()));
		u.put("clientPwd", Long.toHexString(random.nextLong()));
		u.put("signature", "");
		u.put("password", "");
		users.put(phone, u);
		return u;
	}

	synchronized Rec relation(String doctorPhone, String sickPhone) {
		for (Rec r : relations) {
			if (r.s("doctorPhone").equals(doctorPhone) && r.s("sickPhone").equals(sickPhone)) {
				return r;
			}
		}
		return null;
	}

	/** The relation, made if there is none yet (a new patient is "in"). */
	synchronized Rec relate(String doctorPhone, String sickPhone, String name) {
		Rec r = relation(doctorPhone, sickPhone);
		if (r == null) {
			r = new Rec("id", newId(), "doctorPhone", doctorPhone, "sickPhone", sickPhone, "userName", name == null ? "" : name,
					"status", "in", "connection", "yes", "level", "", "endTime", "", "levelFlag", "",
					"createDate", String.valueOf(System.currentTimeMillis()), "detail", "");
			relations.add(r);
		}
		return r;
	}

	/** The doctor's health-service prices, one a level of the dictionary, made closed on first use. */
	synchronized List<Rec> pricesOf(String doctorVoip) {
		List<Rec> l = new ArrayList<>();
		for (Rec p : vipPrices.values()) {
			if (p.s("doctorVoip").equals(doctorVoip)) {
				l.add(p);
			}
		}
		if (l.isEmpty() && doctorVoip != null && !doctorVoip.isEmpty()) {
			for (String[] lv : dict("level")) {
				Rec p = new Rec("vipPriceId", newId(), "doctorVoip", doctorVoip, "level", lv[1], "serviceGroupName", lv[2],
						"vipPrice", "0.00", "isOpen", "no", "serviceIds", "");
				vipPrices.put(p.s("vipPriceId"), p);
				l.add(p);
			}
		}
		return l;
	}

	/** The enterprise's row of a mobile number, or null. */
	String[] member(String phone) {
		for (String[] m : dict("member")) {
			if (m[2].equals(phone)) {
				return m;
			}
		}
		return null;
	}

	/** The enterprise's book as a member sees it: departments and persons (the VoIP account of those who use the app). */
	synchronized Map<String, Object> book(String phone) {
		List<Map<String, Object>> depts = new ArrayList<>();
		List<Map<String, Object>> persons = new ArrayList<>();
		if ("3".equals(companyStates.get(phone))) {
			for (String[] d : dict("dept")) {
				depts.add(ConsultApi.map("department_id", Integer.parseInt(d[1]), "parent_dept", Integer.parseInt(d[2]),
						"department_name", d[3]));
			}
			for (String[] m : dict("member")) {
				Rec u = users.get(m[2]);
				persons.add(ConsultApi.map("person_id", Integer.parseInt(m[1]), "mobilenum", m[2], "department_id",
						Integer.parseInt(m[3]), "name", m[4], "place", m[5], "extension_number", m[6], "mail", m[7], "qq", "",
						"is_manager", m[8], "voipaccount", u == null ? "" : u.s("voipId"), "photourl", u == null ? "" : u.s("photo"),
						"signature", u == null ? "" : u.s("signature"), "urlmd5", ""));
			}
		}
		Map<String, Object> b = ConsultApi.map("dept", depts);
		b.put("person", persons);
		return b;
	}
}
