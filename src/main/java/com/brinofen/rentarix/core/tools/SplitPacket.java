/*
 * Turns the stored contacts and groups into XML upload packets for a contact backup. Both split
 * methods fetch groups and contacts from ContactsManager, assign missing CGIDs and CCIDs, then
 * walk the contact list in windows. For each window, getEveryPacket renders contacts with
 * buildSingleContact and keeps growing the window while the packet stays under PER_PACK_SIZE,
 * moving the static endNo forward. getSplitPacket makes each packet a complete response.
 * getSingleSplitPacket makes an opening packet, bare contactinfo packets and a closing packet that
 * only form a document together. The static startNo and endNo carry the window between the loop,
 * getEveryPacket and buildGroup.
 */
package com.brinofen.rentarix.core.tools;

import com.brinofen.phone.core.voice.token.Base64;
import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.core.contact.ContactsException;
import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.model.backup.UploadPacket;
import com.brinofen.rentarix.model.contact.Address;
import com.brinofen.rentarix.model.contact.Contact;
import com.brinofen.rentarix.model.contact.Email;
import com.brinofen.rentarix.model.contact.Event;
import com.brinofen.rentarix.model.contact.Group;
import com.brinofen.rentarix.model.contact.GroupMemberShip;
import com.brinofen.rentarix.model.contact.IM;
import com.brinofen.rentarix.model.contact.Note;
import com.brinofen.rentarix.model.contact.Organization;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.sqlite.ContactBackupStorage;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ProtocolUtil;
import com.brinofen.rentarix.utils.TextUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class SplitPacket {

	public static final String TAG = SplitPacket.class.getName();
	public static final String[] GROUP_CHANGED_TAG = { "addgroup", "updategroup", "delgroup" };
	/**
	 * Compared against String.length, so the 32768 limit counts UTF-16 characters, not encoded
	 * bytes.
	 */
	public static final int PER_PACK_SIZE = 32 * 1024;
	/**
	 * Contacts tried per step; getEveryPacket keeps adding further steps while the packet still
	 * fits.
	 */
	public static final int PER_PACK_COUNT = 5;

	/**
	 * Zero-based first contact of the packet being built; buildGroup writes group info only while
	 * it is 0.
	 */
	private static int startNo = 0;

	/**
	 * Exclusive end of the current packet, advanced by getEveryPacket and reused by the loops as
	 * the next start.
	 */
	private static int endNo;

	private SplitPacket() {
	}

	/**
	 * Each returned packet is a complete XML response. A fetch failure is only logged; a missing
	 * contact list or any error while building ends in SplitPackException.
	 */
	public static ArrayList<UploadPacket> getSplitPacket(Resource resource) throws SplitPackException {
		List<Group> groupList = null;
		List<Contact> contactList = null;
		try {
			groupList = ContactsManager.getInstance().getGroupList();
			contactList = ContactsManager.getInstance().getContactsList(false);
		} catch (ContactsException ce) {
			LogUtil.e(ce.toString());
		}

		if (contactList == null) {
			throw new SplitPackException("contact list is empty.");
		}

		// IDs must exist before rendering: entries use the CCID, and memberships are resolved to
		// CGIDs through ContactBackupStorage.
		buildCGID(groupList);
		buildCCID(contactList);
		ArrayList<UploadPacket> packetList = new ArrayList<UploadPacket>();
		try {
			final int count = contactList.size();
			String bodyHeader = buildPacketHeader();
			startNo = 0;
			// With zero contacts endNo is 0, the loop never runs and an empty list is returned.
			endNo = (PER_PACK_COUNT > count) ? count : PER_PACK_COUNT;
			// Cancellation is checked only between packets, and the packets already built are
			// still returned.
			while ((startNo < endNo) && (!resource.isCancelled())) {
				StringBuffer packBuffer = new StringBuffer();
				packBuffer.append(bodyHeader);
				packBuffer.append("<body>");
				packBuffer.append(buildGroup(groupList)); // group info
				packBuffer.append("<contactinfo>");
				// This call may push endNo past the window passed in, so the range below uses the
				// updated static value.
				String data = getEveryPacket(packBuffer, contactList, count, startNo, endNo);
				data = buildPacketBottom(data, count, startNo, endNo);
				UploadPacket upload = new UploadPacket(data, startNo + 1, endNo, count);
				upload.setPackType(0);
				packetList.add(upload);
				// Example with 12 small contacts: getEveryPacket extends endNo to 5, 10 and then
				// 12, so one packet covers contacts 1 to 12 and the window (12, 12) ends the loop.
				startNo = endNo;
				endNo = (startNo + PER_PACK_COUNT > count) ? count : (startNo + PER_PACK_COUNT);
			}
			LogUtil.w("**********************Split Contacts Member Finish**********************");
		} catch (Exception e) {
			throw new SplitPackException(e);
		} finally {
			if (groupList != null) {
				groupList.clear();
			}
			if (contactList != null) {
				contactList.clear();
			}
		}
		return packetList;
	}

	/**
	 * The opening packet (type 4) holds the header and group info and opens contactinfoList. Each
	 * type 0 packet is one closed contactinfo block. The type 5 packet closes the list, body and
	 * response.
	 */
	public static LinkedList<UploadPacket> getSingleSplitPacket(Resource resource) throws SplitPackException {
		List<Group> groupList = null;
		List<Contact> contactList = null;
		try {
			groupList = ContactsManager.getInstance().getGroupList();
			contactList = ContactsManager.getInstance().getContactsList(false);
		} catch (ContactsException ce) {
			LogUtil.e(ce.toString());
		}

		if (contactList == null) {
			throw new SplitPackException("contact list is empty.");
		}

		buildCGID(groupList);
		buildCCID(contactList);
		LinkedList<UploadPacket> packetList = new LinkedList<UploadPacket>();
		try {
			final int count = contactList.size();
			String bodyHeader = buildPacketHeader();
			StringBuffer startBuffer = new StringBuffer();
			startBuffer.append(bodyHeader);
			startBuffer.append("<body>");
			// Reset before buildGroup so the opening packet always gets the group info.
			startNo = 0;
			startBuffer.append(buildGroup(groupList)); // group info
			startBuffer.append("<contactinfoList>");
			UploadPacket startUpload = new UploadPacket(startBuffer.toString());
			startUpload.setPackType(4);
			packetList.add(startUpload);

			startNo = 0;
			endNo = (PER_PACK_COUNT > count) ? count : PER_PACK_COUNT;
			while ((startNo < endNo) && (!resource.isCancelled())) {
				StringBuffer packBuffer = new StringBuffer();
				packBuffer.append("<contactinfo>");
				String data = getEveryPacket(packBuffer, contactList, count, startNo, endNo);
				data = buildEntryPacketBittom(data, count, startNo, endNo);
				UploadPacket upload = new UploadPacket(data, startNo + 1, endNo, count);
				upload.setPackType(0);
				packetList.add(upload);
				startNo = endNo;
				endNo = (startNo + PER_PACK_COUNT > count) ? count : (startNo + PER_PACK_COUNT);
			}
			// Added even after cancellation or with no contacts, which balances the tags opened by
			// the first packet.
			StringBuffer endBuffer = new StringBuffer();
			endBuffer.append("</contactinfoList>");
			endBuffer.append("</body>");
			endBuffer.append("</response>");
			UploadPacket endUpload = new UploadPacket(endBuffer.toString());
			endUpload.setPackType(5);
			packetList.add(endUpload);
			LogUtil.w("**********************Split Contacts Member Finish**********************");
		} catch (Exception e) {
			throw new SplitPackException(e);
		} finally {
			if (groupList != null) {
				groupList.clear();
			}
			if (contactList != null) {
				contactList.clear();
			}
		}
		return packetList;
	}

	/**
	 * 其他的联系人信息
	 * 
	 * @param sb
	 * @param list
	 * @param count
	 * @param start
	 * @param end
	 * @return
	 */
	protected static String getEveryPacket(StringBuffer sb, List<? extends Contact> list, int count, int start, int end) {

		// Appends contacts start to end-1 to sb only if sb plus them stays under PER_PACK_SIZE;
		// then it records end in endNo and recurses on the next window. On overflow it retries
		// with the single contact at start. Null contacts are skipped but still counted in the
		// range. Recursive return values are ignored because sb itself grows.
		String mPacket = "";
		for (int i = start; i < end; i++) {
			Contact c = list.get(i);
			if (null == c) {
				LogUtil.w("[SplitPacket] get every packet data error, contact is null or name is null or phone is null.");
			} else {
				String data = buildSingleContact(c);
				mPacket += data;
			}
		}

		LogUtil.d(mPacket);

		// Header and group info count toward the limit, but the closing tags added later by the
		// callers do not.
		int t = getTotalPackSize(sb.toString() + mPacket);
		if (t < PER_PACK_SIZE) {
			sb.append(mPacket);
			// An empty window such as (12, 12) yields an empty mPacket and stops the recursion.
			if (start < end) {
				endNo = end;
				getEveryPacket(sb, list, count, end, ((end + PER_PACK_COUNT) > count) ? count : (end + PER_PACK_COUNT));
			}
		} else {
			LogUtil.w("5 packs size is " + t / 1024 + "KB, it's over max limit 32KB, so jump this packet.");
			// Example: window 5 to 10 overflows, so 5 to 6 is tried; if it fits, work continues
			// from 6 in steps of five.
			if ((end - start) == 1) {
				// A lone oversized contact that opens the packet is dropped by moving endNo past
				// it; otherwise endNo stays at start, so the next packet begins with it.
				if (start == startNo)
					endNo = end;
				return sb.toString();
			} else {
				getEveryPacket(sb, list, count, start, start + 1);
			}
		}
		return sb.toString();
	}

	/**
	 * 取出包的总大小
	 * 
	 * @param s
	 * @return
	 */
	protected static int getTotalPackSize(String s) {
		return (s == null) ? 0 : s.length();
	}

	/**
	 * 报文头部
	 * 
	 * @return
	 */
	protected static String buildPacketHeader() {
		StringBuffer buffer = new StringBuffer();
		// The response element stays open until buildPacketBottom or the closing packet ends it.
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<response>");
		buffer.append("<head>");
		buffer.append("<statuscode>").append("000000").append("</statuscode>");
		buffer.append("<statusmsg>").append(DateUtil.getDefaultFormat()).append("</statusmsg>");
		buffer.append("</head>");
		return buffer.toString();
	}

	/**
	 * Builds a JSON-style head with a fixed status code and message, ending in "}," with the
	 * request object left open for the caller to finish.
	 */
	protected static String buildJsonPacketHeader() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\"request\"").append(": {").append("\r\n");
		buffer.append("\"head\"").append(": {").append("\r\n");
		buffer.append("\"statuscode\"").append(": ").append("\"000000\"").append(",");
		buffer.append("\"statusmsg\"").append(": ").append("\"备份通讯录成功\"");
		buffer.append("},");
		return buffer.toString();
	}

	/**
	 * 没悬念，就是报文的结束肚
	 * 
	 * @param data
	 * @param count
	 * @param startNo
	 * @param endNo
	 * @return
	 */
	private static String buildPacketBottom(String data, int count, int startNo, int endNo) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(buildEntryPacketBittom(data, count, startNo, endNo));
		buffer.append("</body>");
		buffer.append("</response>");
		return buffer.toString();
	}

	private static String buildEntryPacketBittom(String data, int count, int startNo, int endNo) {
		StringBuffer buffer = new StringBuffer(data);
		// startno is 1-based and endno is the exclusive index, so startNo 5 and endNo 10 are
		// written as 6 and 10.
		buffer.append("<allnum>").append(count).append("</allnum>");
		buffer.append("<startno>").append(startNo + 1).append("</startno>");
		buffer.append("<endno>").append(endNo).append("</endno>");
		buffer.append("</contactinfo>");
		return buffer.toString();
	}

	/**
	 * 构建分组信息
	 * 
	 * @param groupList
	 * @return
	 */
	private static String buildGroup(List<Group> groupList) {
		if (groupList == null)
			return "";
		StringBuffer buffer = new StringBuffer(); // group info
		LogUtil.i("group: size :" + groupList.size());
		// Relies on the static startNo, so only the first packet gets group info; an empty list
		// writes nothing.
		if ((startNo == 0) && (groupList.size() > 0)) {
			buffer.append("<groupinfo>");
			for (int i = 0; i < groupList.size(); i++) {
				Group group = groupList.get(i);
				if (null != group) {
					LogUtil.i("Group Info:" + group.getCgid() + ":" + group.getTitle());
					buffer.append(buildSingleGroup(group));
				}
			}
			buffer.append("</groupinfo>");
		}
		return buffer.toString();
	}

	/**
	 * A missing CGID becomes the DateUtil.getDefaultFormat text plus the group id, stored in
	 * ContactBackupStorage for later membership lookups; existing ones are only logged.
	 */
	public static void buildCGID(List<Group> groupList) {
		if (groupList != null) {
			for (final Group group : groupList) {
				if (group.getCgid() == null) {
					String cgid = DateUtil.getDefaultFormat() + group.getId();
					group.setCgid(cgid);
					LogUtil.d("Build a new CGID:" + cgid + " for " + group.getTitle());
					ContactBackupStorage.getInstance().addCGIDMapping(group.getId() + "", cgid);
				} else {
					LogUtil.e("Build CGID errors, it has exist cgid:" + group.getCgid());
				}
			}
		}
	}

	public static void deleteCGID(ArrayList<Group> list) {
		if (list != null) {
			for (final Group group : list) {
				String cgid = group.getCgid();
				if (cgid != null) {
					LogUtil.d("delete a old CCID:" + cgid + " for " + group.getTitle());
					ContactBackupStorage.getInstance().deleteCGIDMapping(cgid);
				} else {
					LogUtil.e("delete CGID errors, it not exist cgid:" + cgid);
				}
			}
		}
	}

	/**
	 * CCID is the same time text plus the contact id. If ContactsManager.addData fails, the error
	 * is printed and the in-memory CCID is still used.
	 */
	public static void buildCCID(List<Contact> contactList) {
		if (contactList != null) {
			for (Contact c : contactList) {
				if (c.getCcid() == null) {
					String ccid = DateUtil.getDefaultFormat() + c.getId();
					c.setCcid(ccid);
					LogUtil.d("Build a new CCID:" + ccid + " for " + c.getDisplayName());
					try {
						ContactsManager.getInstance().addData(c.getId(), "com.brinofen.rentarix.contact.field/ccid", ccid);
					} catch (ContactsException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.e("Build CCID errors, it has exist ccid:" + c.getCcid());
				}
			}
		}
	}

	public static String buildSingleGroup(Group group) {
		// The title is escaped with ProtocolUtil.xmlReplace; the CGID is written as is.
		return "<entry id=\"" + group.getCgid() + "\" name=\"" + ProtocolUtil.xmlReplace(group.getTitle())
				+ "\"></entry>";
	}

	/**
	 * @param id 联系人ID
	 * @return
	 */
	protected static String buildSingleEntry(String id) {
		return "<entry id=\"" + id + "\"></entry>";
	}

	/**
	 * 构建单个联系人信息报文体
	 * 
	 * @param contact
	 * @return
	 */
	public static String buildSingleContact(Contact contact) {
		StringBuffer buffer = new StringBuffer();
		// Passes true, so group membership and ring tone are included.
		buffer.append("<entry id=\"" + contact.getCcid() + "\">");
		buildSingleContact(buffer, contact, true);
		buffer.append("</entry>");

		final String xml = buffer.toString();
		return xml;
	}

	/**
	 * Writes each name field and list only when it is non-null. Text goes through
	 * ProtocolUtil.xmlReplace, but phone numbers, types and the photo are written as is.
	 */
	protected static void buildSingleContact(StringBuffer buffer, Contact contact, boolean isAppendGroup) {
		String displayName = contact.getDisplayName();
		String nickName = contact.getNickName();
		String familyName = contact.getFamilyName();
		String givenName = contact.getName();
		String prefixName = contact.getPrefixName();
		String middleName = contact.getMiddleName();
		String suffixName = contact.getSuffixName();

		if (displayName != null) {
			LogUtil.v("DisplayName:" + displayName);
			buffer.append("<dname>").append(ProtocolUtil.xmlReplace(displayName)).append("</dname>");
		}
		if (nickName != null) {
			LogUtil.v("NickName:" + nickName);
			buffer.append("<nname>").append(ProtocolUtil.xmlReplace(nickName)).append("</nname>");
		}
		if (familyName != null) {
			LogUtil.v("FamilyName:" + ProtocolUtil.xmlReplace(familyName));
			buffer.append("<fname>").append(ProtocolUtil.xmlReplace(familyName)).append("</fname>");
		}
		if (givenName != null) {
			LogUtil.v("GivenName:" + ProtocolUtil.xmlReplace(givenName));
			buffer.append("<gname>").append(ProtocolUtil.xmlReplace(givenName)).append("</gname>");
		}
		if (prefixName != null) {
			LogUtil.v("Prefix:" + ProtocolUtil.xmlReplace(prefixName));
			buffer.append("<prefix>").append(ProtocolUtil.xmlReplace(prefixName)).append("</prefix>");
		}
		if (middleName != null) {
			LogUtil.v("Middle:" + middleName);
			buffer.append("<middle>").append(ProtocolUtil.xmlReplace(middleName)).append("</middle>");
		}
		if (suffixName != null) {
			LogUtil.v("Suffix:" + suffixName);
			buffer.append("<suffix>").append(ProtocolUtil.xmlReplace(suffixName)).append("</suffix>");
		}

		// 添加电话号码
		final ArrayList<Phone> phones = contact.getPhoneList();
		if (phones != null) {
			for (Phone phone : phones) {
				buffer.append("<tel type=\"").append(phone.getType()).append("\">").append(phone.getPhoneNum())
						.append("</tel>");
			}
		}

		byte[] photo = contact.getIcon();
		if (photo != null) {
			LogUtil.v("Icon:" + Base64.encode(photo) + "\r\n");
			// Base64 photo text counts toward the packet size check like any other text.
			buffer.append("<photo type=\"").append(0).append("\">").append(Base64.encode(photo))
					.append("</photo>");
		}

		// add contact group membership
		ArrayList<GroupMemberShip> groupMemebers = contact.getGroupMemberShipList();
		if ((groupMemebers != null) && (isAppendGroup)) {
			buffer.append("<group>");
			for (GroupMemberShip membership : groupMemebers) {
				String groupId = membership.getGroupId();
				String cgid = ContactBackupStorage.getInstance().getCGIDByGroupId(groupId);
				LogUtil.v("Membership:" + groupId + " -> " + cgid);
				buffer.append(cgid);
				buffer.append(",");
			}
			// Memberships A and B produce "A,B," here, and this deletion leaves "A,B".
			buffer.deleteCharAt(buffer.length() - 1);
			buffer.append("</group>");
		}

		// Address
		final ArrayList<Address> addr = contact.getAddressesList();
		if (addr != null) {
			for (final Address address : addr) {
				buffer.append("<addr type=\"").append(address.getType()).append("\" street=\"");
				buffer.append(ProtocolUtil.xmlReplace(address.getStreet()));
				buffer.append("\" city=\"").append(ProtocolUtil.xmlReplace(address.getCity()));
				buffer.append("\" region=\"").append(ProtocolUtil.xmlReplace(address.getRegion()));
				buffer.append("\" postcode=\"").append(ProtocolUtil.xmlReplace(address.getPostalCode()));
				buffer.append("\">").append(ProtocolUtil.xmlReplace(address.getFormattedAddress()));
				buffer.append("</addr>");
			}
		}

		// Email
		ArrayList<Email> emails = contact.getEmailList();
		if (emails != null) {
			for (Email email : emails) {
				buffer.append("<email type=\"").append(email.getType()).append("\">");
				buffer.append(ProtocolUtil.xmlReplace(email.getAddress())).append("</email>");
			}
		}

		// IM
		ArrayList<IM> im = contact.getImAddressesList();
		if (im != null) {
			for (IM ims : im) {
				buffer.append("<im type=\"").append(ims.getType()).append("\">");
				buffer.append(ProtocolUtil.xmlReplace(ims.getImCode())).append("</im>");
			}
		}

		// Organizations
		ArrayList<Organization> organiztions = contact.getOrganizationList();
		if (organiztions != null) {
			for (Organization organization : organiztions) {
				buffer.append("<org type=\"").append(organization.getType());
				// The attribute is spelled "titel" and is written only when a position exists.
				if (organization.getPosition() != null)
					buffer.append("\" titel=\"").append(ProtocolUtil.xmlReplace(organization.getPosition()));
				buffer.append("\">");
				buffer.append(ProtocolUtil.xmlReplace(organization.getCompany())).append("</org>");
			}
		}

		// Events
		ArrayList<Event> events = contact.getEventList();
		if (events != null) {
			for (Event event : events) {
				buffer.append("<event type=\"").append(event.getType()).append("\">");
				String lable = "";
				// A custom label of null or the literal "null" is ignored. The date is appended
				// with no separator, so "Party" is followed directly by the date text.
				if (event.getCustomLabel() != null && !event.getCustomLabel().equals("null")) {
					lable = event.getCustomLabel();
				}
				lable += (event.getDate() == null) ? "" : DateUtil.getFormatedDateString(event.getDate());
				buffer.append(ProtocolUtil.xmlReplace(lable)).append("</event>");
			}
		}

		// Website
		if (contact.getWebsite() != null) {
			buffer.append("<website>").append(ProtocolUtil.xmlReplace(contact.getWebsite())).append("</website>");
		}

		ArrayList<Note> notes = contact.getNotesList();
		// Trimmed notes are joined with no separator into one remark element.
		if (contact.getNotesList() != null) {
			buffer.append("<remark>");
			for (Note note : notes) {
				buffer.append(ProtocolUtil.xmlReplace(note.getNote().trim()));
			}
			buffer.append("</remark>");
		}

		if ((contact.getRingTone() != null) && (isAppendGroup)) {
			buffer.append("<ring>").append(ProtocolUtil.xmlReplace(contact.getRingTone())).append("</ring>");
		}
	}

	/**
	 * A list that is not an ArrayList only prints the ClassCastException.
	 */
	private static void releaseArrayList(List<?> dataList) {
		try {
			TextUtil.releaseArrayList((ArrayList<?>) dataList);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the endNo left by the latest split run.
	 */
	public static int getEndNo() {
		return endNo;
	}
}
