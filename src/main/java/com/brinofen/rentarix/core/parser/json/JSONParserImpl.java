/*
 * Reads a UTF-8 JSON response with Gson's streaming JsonReader into the Document obtained for the
 * request key. Only the top-level member named Response or response is read. Inside it, head
 * supplies the status code and message, and body is dispatched by key to a handler for one
 * Document subclass. Each body handler consumes one name and its value per call, driven by the
 * hasNext loop in handleReadJSONBody, and unknown names are passed over with skipValue so the
 * reader stays positioned. doParser(String, boolean, InputStream) wraps the key in a Resource and
 * releases it afterward.
 */
package com.brinofen.rentarix.core.parser.json;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.model.AuthCode;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.backup.DownloadPacket;
import com.brinofen.rentarix.model.enterprise.Department;
import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.rentarix.model.enterprise.EnterpriseBook;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class JSONParserImpl extends AbstractParserJSONImpl {

	@Override
	public Document doParser(Resource resource, InputStream inputStream)
			throws Exception {

		if (resource == null) {
			throw new IllegalArgumentException("resource is null.");
		}
		String key = resource.getRequestKey();
		// There is no skip check here; the model is fetched before reading, so a response without
		// a body still returns a Document holding only the head fields.
		Document document = getModel(key);
		JsonReader jsonReader = new JsonReader(new InputStreamReader(
				inputStream, "UTF-8"));
		jsonReader.beginObject();

		while (jsonReader.hasNext()) {
			String tagName = jsonReader.nextName();
			// Matches Response and response exactly; other casings such as RESPONSE are skipped
			// along with every other top-level member.
			if ("Response".equals(tagName)
					|| "Response".toLowerCase().equals(tagName)) {

				jsonReader.beginObject();

				while (jsonReader.hasNext()) {

					tagName = jsonReader.nextName();
					if ("body".equals(tagName)) {
						handleReadJSONBody(resource.getRequestKey(), jsonReader, document);
					} else if ("head".equals(tagName)) {
						handleReadJSONHead(resource.getRequestKey(), jsonReader, document);
					} else {
						jsonReader.skipValue();
						continue;
					}

				}
				jsonReader.endObject();

			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		// Closing the JsonReader also closes the wrapped InputStreamReader and, through it, the
		// input stream; this runs only after the whole object was read.
		jsonReader.close();

		return document;
	}

	private void handleReadJSONHead(String key, JsonReader jsonReader, Document document)
			throws IOException {

		jsonReader.beginObject();

		while (jsonReader.hasNext()) {

			String name = jsonReader.nextName();
			// Names in the head are lowercase; nextString also returns numbers in string form, so
			// a numeric statuscode of 0 gives respCode "0".
			if ("statuscode".equals(name)) {
				// respCode
				String respCode = jsonReader.nextString();

				document.setRespCode(respCode);

			} else if ("statusmsg".equals(name)) {
				// respMsg
				String respMsg = jsonReader.nextString();
				document.setRespDesc(respMsg);
			} else {
				jsonReader.skipValue();
			}

		}
		jsonReader.endObject();
	}

	private void handleReadJSONBody(String ServerCode, JsonReader jsonReader, Document document)
			throws IOException {

		jsonReader.beginObject();

		while (jsonReader.hasNext()) {
			// Each pass hands one name and its value to the handler, so every handler must consume
			// both for the loop to advance; each cast requires the Document built for the key to
			// be that subclass, else ClassCastException.
			if (ServerCode != null && ServerCode.equals("101010")) {// auth

				parseAuthBody(jsonReader, (AuthCode) document);
			} else if (ServerCode != null && ServerCode.equals("101011")) {// clientRegAuth

				parseClientRegAuthBody(jsonReader,
						(ClientAuthInfo) document);
			} else if (ServerCode != null && ServerCode.equals("101016")) {// uploadUserMobile
				parseUploadUserMobileBody(jsonReader,
						(ContactState) document);
			} else if (ServerCode != null && ServerCode.equals("101031")) {// downloadEnterpriseBook

				parserDownloadEnterpriseBookBody(jsonReader,
						(EnterpriseBook) document);
			} else if (ServerCode != null && ServerCode.equals("201029")) {// EnterpriseAuditStatus

				parserEnterpriseAuditStatusBody(jsonReader,
						(EnterpriseAuditStatus) document);

			} else if (ServerCode != null && ServerCode.equals("201032")) {// parseDownloadContactsAll

				parseDownloadContactsAllBody(jsonReader,
						(DownloadPacket) document);
			} else if (ServerCode != null && ServerCode.equals("101012")) {// parseClientUpdateVersion

				parseClientUpdateVersion(jsonReader,
						(ClientAuthInfo) document);
			} else {
				jsonReader.skipValue();
			}

		}
		jsonReader.endObject();
	}

	private void parseClientUpdateVersion(JsonReader jsonReader,
			ClientAuthInfo document) throws IOException {

		// One field is read per call, and all five values are kept as strings, including size.
		String name = jsonReader.nextName();
		if ("version".equals(name)) {
			String clientVersion = jsonReader.nextString();
			document.setClientVersion(clientVersion);
		} else if ("verdesc".equals(name)) {
			String clientVerdesc = jsonReader.nextString();
			document.setClientVerdesc(clientVerdesc);
		} else if ("tag".equals(name)) {
			String clientUpdateTag = jsonReader.nextString();
			document.setClientUpdateTag(clientUpdateTag);
		} else if ("url".equals(name)) {
			String clientUrl = jsonReader.nextString();
			document.setDownloadAddr(clientUrl);
		} else if ("size".equals(name)) {
			String size = jsonReader.nextString();
			document.setSize(size);
		} else {
			jsonReader.skipValue();
		}
	}

	private void parseDownloadContactsAllBody(JsonReader jsonReader,
			DownloadPacket document) throws IOException {

		jsonReader.nextName();


	}

	private void parserEnterpriseAuditStatusBody(JsonReader jsonReader,
			EnterpriseAuditStatus document) throws IOException {

		// One field per call; the five known names are stored as strings and any other name is
		// skipped.
		String name = jsonReader.nextName();
		if ("invitetype".equals(name)) {
			String appid = jsonReader.nextString();
			document.setInvitetype(appid);
		} else if ("companyid".equals(name)) {
			String companyid = jsonReader.nextString();
			document.setCompanyid(companyid);
		} else if ("companyname".equals(name)) {
			String companyname = jsonReader.nextString();
			document.setCompanyname(companyname);
		} else if ("accountsid".equals(name)) {
			String accountsid = jsonReader.nextString();
			document.setAccountsid(accountsid);
		} else if ("appid".equals(name)) {
			String appid = jsonReader.nextString();
			document.setAppid(appid);
		} else {
			jsonReader.skipValue();
		}

	}

	private void parseClientRegAuthBody(JsonReader jsonReader,
			ClientAuthInfo document) throws IOException {

		// Names are matched case-sensitively, so companyInvite and restHost must keep their mixed
		// case; any other name is skipped.
		String name = jsonReader.nextName();
		if ("appid".equals(name)) {
			String appid = jsonReader.nextString();
			document.setAppid(appid);
		} else if ("subaccount".equals(name)) {
			String subaccount = jsonReader.nextString();
			document.setSubAccount(subaccount);
		} else if ("subtoken".equals(name)) {
			String subtoken = jsonReader.nextString();
			document.setSubToken(subtoken);
		} else if ("voipaccount".equals(name)) {
			String voipaccount = jsonReader.nextString();
			document.setVoipAccount(voipaccount);
		} else if ("voippasswd".equals(name)) {
			String voippasswd = jsonReader.nextString();
			document.setVoipPasswd(voippasswd);
		} else if ("clientpwd".equals(name)) {
			String clientpwd = jsonReader.nextString();
			document.setClientPwd(clientpwd);
		} else if ("companyInvite".equals(name)) {
			String companyInvite = jsonReader.nextString();
			document.setCompanyInvite(companyInvite);
		} else if ("companyid".equals(name)) {
			String companyid = jsonReader.nextString();
			document.setCompanyId(companyid);
		} else if ("companyname".equals(name)) {
			String companyname = jsonReader.nextString();
			document.setCompanyName(companyname);
		} else if ("restHost".equals(name)) {
			String restHost = jsonReader.nextString();
			document.setRestHost(restHost);
		} else if ("clientversion".equals(name)) {
			String clientversion = jsonReader.nextString();
			document.setClientVersion(clientversion);
		} else if ("clientverdesc".equals(name)) {
			String clientverdesc = jsonReader.nextString();
			document.setClientVerdesc(clientverdesc);
		} else if ("clientupdatetag".equals(name)) {
			String clientupdatetag = jsonReader.nextString();
			document.setClientUpdateTag(clientupdatetag);
		} else if ("downloadaddr".equals(name)) {
			String downloadaddr = jsonReader.nextString();
			document.setDownloadAddr(downloadaddr);
		} else {
			jsonReader.skipValue();
		}
	}

	private void parseAuthBody(JsonReader jsonReader, AuthCode document)
			throws IOException {

		String name = jsonReader.nextName();
		// An empty sms_notice_num is ignored; type must parse as an int, so "2" sets 2, while "x"
		// has its exception swallowed and leaves type unchanged.
		if ("sms_notice_num".equals(name)) {
			String sms_notice_num = jsonReader.nextString();
			if (!TextUtils.isEmpty(sms_notice_num)) {

				document.setSmsNoticeNum(sms_notice_num);
			}
		} else if ("type".equals(name)) {
			String type = jsonReader.nextString();
			if (!TextUtils.isEmpty(type)) {
				try {
					int t = Integer.parseInt(type);
					document.setType(t);
				} catch (Exception e) {
				}

			}
		} else {
			jsonReader.skipValue();
		}

	}

	private void parseUploadUserMobileBody(JsonReader jsonReader,
			ContactState document) throws IOException {

		String name = jsonReader.nextName();
		// A null voipinfo falls through to skipValue, which consumes the null; otherwise the array
		// is read into the document's entries.
		if (!TextUtils.isEmpty(name) && "voipinfo".equals(name)
				&& jsonReader.peek() != JsonToken.NULL) {

			parserUploadUserMobileEntry(jsonReader, document);
		} else {
			jsonReader.skipValue();
		}

	}

	private void parserDownloadEnterpriseBookBody(JsonReader jsonReader,
			EnterpriseBook document) throws IOException {

		String name = jsonReader.nextName();
		List<Department> list = null;
		List<Employee> employees = null;
		// updatetime is read with nextString and then Long.parseLong, so both a number and a
		// numeric string work; the dept and person arrays set the department and employee lists,
		// and a null for either is skipped.
		if ("updatetime".equals(name)) {
			String updateTime = jsonReader.nextString();
			document
					.setUpdateTime(Long.parseLong(updateTime));
		} else if (!TextUtils.isEmpty(name) && "dept".equals(name)
				&& jsonReader.peek() != JsonToken.NULL) {

			list = parserDepartmentEntry(jsonReader, document);
			document.setDataList(list);
		} else if (!TextUtils.isEmpty(name) && "person".equals(name)
				&& jsonReader.peek() != JsonToken.NULL) {

			employees = parserEmployeeEntry(jsonReader, document);
			document.setEmployeeDataList(employees);
		} else {
			jsonReader.skipValue();
		}

	}

	private List<Department> parserDepartmentEntry(JsonReader jsonReader,
			EnterpriseBook document) throws IOException {

		// Each array element must be an object; department_id uses nextInt, which also accepts a
		// numeric string, so "12" gives 12.
		jsonReader.beginArray();
		List<Department> departments = new ArrayList<Department>();
		while (jsonReader.hasNext()) {

			jsonReader.beginObject();
			Department department = new Department();

			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (("department_id").equals(name)) {

					int id = jsonReader.nextInt();

					department.setId(id);
				} else if (("parent_dept").equals(name)) {

					// A null parent_dept is consumed and stored as parent id 0.
					if (jsonReader.peek() == JsonToken.NULL) {
						jsonReader.nextNull();
						department.setParentId(0);
					} else if (jsonReader.peek() == JsonToken.NUMBER) {
						int parentId = jsonReader.nextInt();
						department.setParentId(parentId);
					}

				} else if (("department_name").equals(name)) {

					String string = jsonReader.nextString();

					department.setDepartmentName(string);

				} else {
					jsonReader.skipValue();
					continue;
				}
			}

			jsonReader.endObject();
			departments.add(department);
		}
		jsonReader.endArray();
		return departments;

	}

	private List<Employee> parserEmployeeEntry(JsonReader jsonReader,
			EnterpriseBook document) throws IOException {

		jsonReader.beginArray();
		List<Employee> employees = new ArrayList<Employee>();
		while (jsonReader.hasNext()) {

			jsonReader.beginObject();
			Employee employee = new Employee();

			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();

				// Each known field is read only when its value is not null; a null value fails the
				// check, reaches skipValue and leaves the field unset. person_id is read as a long
				// and department_id as an int.
				if (("person_id").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {

					long id = jsonReader.nextLong();

					employee.setId(id);
				} else if (("name").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {

					String string = jsonReader.nextString();

					employee.setDisplayName(string);

				} else if (("place").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {

					String string = jsonReader.nextString();

					employee.setWorkPosition(string);

				} else if (("department_id").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {

					int id = jsonReader.nextInt();

					employee.setDepartmentId(id);
				} else if (("mobilenum").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {

					String string = jsonReader.nextString();

					employee.setMobileNum(string);
				} else if (("extension_number").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {
					String string = jsonReader.nextString();

					employee.setExtNumber(string);

				} else if (("mail").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {
					String string = jsonReader.nextString();

					employee.setEmail(string);
				} else if (("qq").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {
					String string = jsonReader.nextString();

					employee.setQq(string);
				} else if (("photourl").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {
					String string = jsonReader.nextString();

					employee.setPhotourl(string);
				} else if (("signature").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {
					String string = jsonReader.nextString();

					employee.setSignature(string);
				} else if (("urlmd5").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {
					String string = jsonReader.nextString();

					employee.setUrlmd5(string);
				} else if (("voipaccount").equals(name)
						&& jsonReader.peek() != JsonToken.NULL) {
					String string = jsonReader.nextString();

					employee.setVoipaccount(string);

				} else {
					jsonReader.skipValue();
					continue;
				}
			}

			jsonReader.endObject();
			employees.add(employee);
		}
		jsonReader.endArray();

		return employees;

	}

	private List<ContactState.Entry> parserUploadUserMobileEntry(JsonReader jsonReader,
			ContactState document) throws IOException {

		// Entries are added to the document through addEntryList as each object closes; the method
		// returns null and its caller ignores the result.
		jsonReader.beginArray();

		while (jsonReader.hasNext()) {

			jsonReader.beginObject();
			ContactState.Entry entry = new ContactState.Entry();

			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if ("mobilenum".equals(name)) {

					String string = jsonReader.nextString();
					entry.setMobile(string);
				} else if ("voipaccount".equals(name)) {

					String string = jsonReader.nextString();
					entry.setSipaccount(string);

				} else if ("signature".equals(name)) {

					String string = jsonReader.nextString();
					entry.setSignature(string);
				} else if ("photourl".equals(name)) {

					String string = jsonReader.nextString();
					entry.setPhotoUrl(string);
				} else if ("nickname".equals(name)) {

					String string = jsonReader.nextString();
					entry.setDisplayName(string);
				} else if ("urlmd5".equals(name)) {

					String string = jsonReader.nextString();
					entry.setPhotoMD5(string);

				} else {
					jsonReader.skipValue();
					continue;
				}

			}

			jsonReader.endObject();

			document.addEntryList(entry);

		}

		jsonReader.endArray();

		return null;

	}

	@Override
	public Document doParser(String ServerCode, boolean flag,
			InputStream is) throws Exception {
		Resource res = null;
		try {
			// With flag false, res stays null and the call below throws IllegalArgumentException;
			// a Resource created here is released in the finally block.
			if (flag) {
				res = new Resource(ServerCode);
			}

			return doParser(res, is);
		} finally {
			if (res != null) {
				res.released();
				res = null;
			}
		}
	}

}
