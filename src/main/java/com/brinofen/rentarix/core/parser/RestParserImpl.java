/*
 * Parses an XML response from a stream into a Document chosen by the request key. The root must
 * pass the response or request root check. Its statusCode and statusMsg children set the result
 * code and message, and every other child goes to parseBody, which picks a body parser by key.
 * Each body parser is entered on a child's START_TAG and must leave the parser on that element's
 * END_TAG, so the next nextTag call lands on the following sibling. A failure releases the partly
 * built Document and is rethrown as a generic Exception naming the key; past the skip check the
 * input stream is closed in the finally block.
 */
package com.brinofen.rentarix.core.parser;

import com.brinofen.rentarix.core.Resource;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.model.group.IMMember;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RestParserImpl extends AbstractParserImpl {


	@Override
	public Document doParser(Resource resource,InputStream is) throws Exception {

		if(resource==null){
			throw new IllegalArgumentException("resource is null.");
		}
		Document obj = null;
		String ServerCode = resource.getRequestKey();

		// Returns null before the try block, so for skipped keys there is no parsing and the close
		// in the finally block does not run.
		if(isSkipParser(ServerCode)){
			return obj;
		}
		try {

			KXmlParser parser = null;
			try {
				parser = new KXmlParser();
				parser.setInput(is,null);
				// nextTag passes over the prolog and whitespace and stops on the root START_TAG; a
				// document that opens with text throws here.
				parser.nextTag();
				String RootName = parser.getName();
				if (isResponseRootNode(RootName) || isRequestRootNode(RootName)) {
					// The model is obtained only after the root name is accepted, so an invalid
					// root leaves obj null and there is nothing to release in the catch.
					obj = getModel(ServerCode);
					parser.require(XmlPullParser.START_TAG, null, RootName);
					// Each pass sees one root child on its START_TAG; the loop ends at the root
					// END_TAG or as soon as the resource reports cancellation.
					while (parser.nextTag() != XmlPullParser.END_TAG && !resource.isCancelled()) {

						String name = parser.getName();

						if (name != null && name.equals("statusCode")) {
							// nextText reads text-only content and leaves the parser on the
							// element's END_TAG, which keeps the loop aligned on siblings.
							String respCode = parser.nextText();
							obj.setRespCode(respCode);

						} else if (name != null && name.equals("statusMsg")) {
							String respMsg = parser.nextText();
							obj.setRespDesc(respMsg);
						} else {
							// The key is read again from the resource; it is the same value as
							// ServerCode above.
							parseBody(resource.getRequestKey(),parser, obj);
						}

					}

					// These checks require the root END_TAG to be followed directly by
					// END_DOCUMENT; trailing content throws and is handled by the catch below.
					parser.require(XmlPullParser.END_TAG, null, RootName);
					parser.next();
					parser.require(XmlPullParser.END_DOCUMENT, null, null);

					return obj;
				} else {
					throw new IllegalArgumentException("xml root node is invalid.");
				}
			} catch (Exception e) {
				// Every exception ends here, including the invalid-root IllegalArgumentException
				// and NumberFormatException from the body parsers; the rethrown Exception carries
				// only the request key, not the original cause.
				e.printStackTrace();
				if (obj != null) {
					obj.released();
					obj = null;
				}
				throw new Exception("parse xml occur errors:" + resource.getRequestKey());
			}
		} finally {
			if (is != null) {
				is.close();
				is = null;
			}
		}

	}

	/**
	 * parse message body data
	 */
	private void parseBody(String key, KXmlParser xmlParser, Document model) throws Exception {

		// From the doParser loop the event is a START_TAG; keys 201010 and 201015 share the
		// group-list parser, and an unknown key skips one text-only element with nextText.
		if (xmlParser.getEventType() != XmlPullParser.END_TAG) {

			if (key != null && key.equals("201010")) {

				parseQueryGroupsBody(xmlParser,model);
			} else if (key != null && key.equals("2010211")) {

				parserCreateGroupsBody(xmlParser,model);
			} else if (key != null && key.equals("201013")) {

				// The cast requires the model built for key 201013 to be an IMGroup; otherwise a
				// ClassCastException reaches the catch in doParser.
				parseQueryGroupInfoBody(xmlParser,(IMGroup)model);
			} else if (key != null && key.equals("201014")) {

				parseQueryMembersBody(xmlParser,model);
			} else if (key != null && key.equals("201015")) {

				parseQueryGroupsBody(xmlParser,model);
			} else {
				xmlParser.nextText();
			}
		}
	}

	private void parserCreateGroupsBody(KXmlParser xmlParser,Document model) throws XmlPullParserException, IOException{

		String parentName = xmlParser.getName();

		// Stores the text of a groupId element as the model's object.
		if(parentName != null && parentName.equals("groupId")){
			String groupId = xmlParser.nextText();
			model.setObject(groupId);
		}
	}

	private void parseQueryGroupsBody(KXmlParser xmlParser,Document model) throws XmlPullParserException, IOException{

		String parentName = xmlParser.getName();

		// For a groups element, each child goes to parserGroups and the collected list is set on
		// the model even when empty; for example, two group children give a list of size 2.
		if(parentName.equals("groups")){

			ArrayList<IMGroup> mGroups = new ArrayList<IMGroup>();

			while(xmlParser.nextTag() != XmlPullParser.END_TAG){

				parserGroups(xmlParser,mGroups);
			}
			model.setDataList(mGroups);
		}else{
			xmlParser.nextText();
		}
	}

	private void parserGroups(KXmlParser xmlParser,ArrayList<IMGroup> mGroups) throws XmlPullParserException, IOException{

		String parentName = xmlParser.getName();

		// Reads the children of one group element into a new IMGroup, then appends it to the
		// shared list.
		if(parentName.equals("group")){

			IMGroup imGroup = new IMGroup();

			while(xmlParser.nextTag() != XmlPullParser.END_TAG){

				parserSingleGroup(xmlParser,imGroup);

			}
			mGroups.add(imGroup);
		}else{
			return;
		}
	}

	private void parserSingleGroup(KXmlParser xmlParser,IMGroup imGroup) throws XmlPullParserException, IOException{

		String name = xmlParser.getName();

		// Empty text leaves the field unset; count, permission and type go through
		// Integer.parseInt, so text such as 3a throws NumberFormatException.
		if(name.equals("groupId")){

			String groupId = xmlParser.nextText();

			if (groupId != null && !groupId.equals("")) {
				imGroup.setGroupId(groupId);
			}

		}else if(name.equals("name")){

			String groupName = xmlParser.nextText();

			if (groupName != null && !groupName.equals("")) {
				imGroup.setName(groupName);
			}

		}else if(name.equals("count")){

			String count = xmlParser.nextText();

			if (count != null && !count.equals("")) {
				imGroup.setCount(Integer.parseInt(count));
			}

		}else if(name.equals("permission")){

			String permission = xmlParser.nextText();

			if (permission != null && !permission.equals("")) {
				imGroup.setPermission(Integer.parseInt(permission));
			}
		}else if(name.equals("type")){

			String type = xmlParser.nextText();

			if (type != null && !type.equals("")) {
				imGroup.setType(Integer.parseInt(type));
			}

		}else{

			xmlParser.nextText();
		}
	}

	private void parseQueryMembersBody(KXmlParser xmlParser,Document model) throws NumberFormatException, XmlPullParserException, IOException{

		// This parser does not check the body element's name: it walks the children of whatever
		// element it is given, builds an IMMember for each member child and skips the rest. For
		// example, a member holding only isBan 1 yields one member with isBan 1 and no account or
		// display name.
		ArrayList<IMMember> mMembers = new ArrayList<IMMember>();
		while(xmlParser.nextTag() != XmlPullParser.END_TAG){

			String name = xmlParser.getName();

			if(name.equals("member")){

				IMMember imMember = new IMMember();

				while(xmlParser.nextTag() != XmlPullParser.END_TAG){

					name = xmlParser.getName();

					if(name.equals("voipAccount")){

						String voipAccount = xmlParser.nextText();

						if (voipAccount != null && !voipAccount.equals("")) {
							imMember.setVoipAccount(voipAccount);
						}

					}else if(name.equals("isBan")){

						String isBan = xmlParser.nextText();

						if (isBan != null && !isBan.equals("")) {
							imMember.setIsBan(Integer.parseInt(isBan));
						}

					}else if(name.equals("display")){

						String displayName = xmlParser.nextText();

						if (displayName != null && !displayName.equals("")) {
							imMember.setDisplayName(displayName);
						}

					}else{

						xmlParser.nextText();
					}
				}

				mMembers.add(imMember);

			}else{

				xmlParser.nextText();
			}
		}

		// The list is set once for each body element that reaches this method.
		model.setDataList(mMembers);

	}

	private void parseQueryGroupInfoBody(XmlPullParser xmlParser,IMGroup model) throws XmlPullParserException, IOException{

		// Group fields sit directly under the root, so one child is handled per call; dateCreated
		// goes through Long.parseLong and the numeric fields through Integer.parseInt.
		String name = xmlParser.getName();

		if(name.equals("name")){

			String groupName = xmlParser.nextText();

			if (groupName != null && !groupName.equals("")) {
				model.setName(groupName);
			}

		}else if("create_type".equals(name)){

			String createType = xmlParser.nextText();

			if (createType != null && !createType.equals("")) {
				model.setCreateType(Integer.parseInt(createType));
			}

		}else if(name.equals("type")){

			String groupType = xmlParser.nextText();

			if (groupType != null && !groupType.equals("")) {
				model.setType(Integer.parseInt(groupType));
			}

		}else if(name.equals("declared")){

			String announcement = xmlParser.nextText();

			if (announcement != null && !announcement.equals("")) {
				model.setDeclared(announcement);
			}

		}else if(name.equals("dateCreated")){

			String createdDate = xmlParser.nextText();

			if (createdDate != null && !createdDate.equals("")) {
				model.setCreatedDate(Long.parseLong(createdDate));
			}

		}else if(name.equals("owner")){

			String owner = xmlParser.nextText();

			if (owner != null && !owner.equals("")) {
				model.setOwner(owner);
			}

		}else if(name.equals("permission")){

			String permission = xmlParser.nextText();

			if (permission != null && !permission.equals("")) {
				model.setPermission(Integer.parseInt(permission));
			}
		}else if(name.equals("count")){

			String count = xmlParser.nextText();

			if (count != null && !count.equals("")) {
				model.setCount(Integer.parseInt(count));
			}

		}else{

			xmlParser.nextText();

		}
	}

	private void parseAuthBody(KXmlParser xmlParser, Document obj) throws Exception {

		String parentName = xmlParser.getName();

		// Keeps the sms_notice_num text as the model's object only when it is non-empty.
		if (parentName != null && parentName.equals("sms_notice_num")) {

			String sms_notice_num = xmlParser.nextText();

			if (sms_notice_num != null && !sms_notice_num.equals("")) {

				obj.setObject(sms_notice_num);
			}

		}
	}



	/**
	 * parse xml data from server
	 */
	@Override
	public Document doParser(String requestTag, boolean flag,
			InputStream is) throws Exception {

		Resource res = null;
		try {
			// With flag false, res stays null and the call below throws IllegalArgumentException.
			if (flag) {
				res = new Resource(requestTag);
			}

			return doParser(res, is);
		} finally {
			// The Resource built here is released after parsing, whether parsing returned or
			// threw.
			if (res != null) {
				res.released();
				res = null;
			}
		}
	}

}
