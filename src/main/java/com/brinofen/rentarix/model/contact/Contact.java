/*
 * Assembles everything known about one raw contact: name parts, nickname, website, ringtone, cloud
 * id, photo bytes, and one list per data kind (phones, emails, events, notes, organizations,
 * addresses, IM accounts and group memberships). Each list is created on its first add. Its getter
 * returns null for a kind never added, and the live list, not a copy, afterwards. released walks
 * all eight lists, lets each item drop its own strings, then empties and drops the list.
 */
package com.brinofen.rentarix.model.contact;

import java.util.ArrayList;

/**
 * 通讯录中的一个联系人及其全部数据（用于备份、恢复和详情）
 */
public class Contact {

	/**
	 * released does not reset this, so the contact can still be identified after its data has been
	 * released.
	 */
	private long id;// raw_contact_id
	private String displayName;
	private String name;
	private String familyName;
	private String middleName;
	private String prefixName;
	private String suffixName;
	private String nickName;
	private String website;
	private String ringTone;
	private String ccid;// 备份到云端时联系人的标识
	/**
	 * Photo bytes are kept by reference, so whoever set them still shares the same array.
	 */
	private byte[] icon;
	private ArrayList<Phone> phoneList;
	private ArrayList<Email> emailList;
	private ArrayList<Event> eventList;
	private ArrayList<Note> notesList;
	private ArrayList<Organization> organizationList;
	private ArrayList<Address> addressesList;
	private ArrayList<IM> imAddressesList;
	private ArrayList<GroupMemberShip> groupMemberShipList;

	public Contact() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getPrefixName() {
		return prefixName;
	}

	public void setPrefixName(String prefixName) {
		this.prefixName = prefixName;
	}

	public String getSuffixName() {
		return suffixName;
	}

	public void setSuffixName(String suffixName) {
		this.suffixName = suffixName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getRingTone() {
		return ringTone;
	}

	public void setRingTone(String ringTone) {
		this.ringTone = ringTone;
	}

	public String getCcid() {
		return ccid;
	}

	public void setCcid(String ccid) {
		this.ccid = ccid;
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	/**
	 * Returns the live list, so edits made by the caller change this contact; returns null if
	 * nothing was added.
	 */
	public ArrayList<Phone> getPhoneList() {
		return phoneList;
	}

	public void addPhone(Phone phone) {
		// The same lazy pattern used by every adder below: one null check, then allocate.
		if (phoneList == null) {
			phoneList = new ArrayList<Phone>();
		}
		// Duplicates are not filtered, so adding the same Phone twice stores it twice.
		phoneList.add(phone);
	}

	/**
	 * Appends with addAll, so passing null throws NullPointerException. An empty list still
	 * allocates the field, after which getPhoneList returns an empty list rather than null.
	 */
	public void addPhoneList(ArrayList<Phone> list) {
		if (phoneList == null) {
			phoneList = new ArrayList<Phone>();
		}
		phoneList.addAll(list);
	}

	public ArrayList<Email> getEmailList() {
		return emailList;
	}

	public void addEmail(Email email) {
		if (emailList == null) {
			emailList = new ArrayList<Email>();
		}
		emailList.add(email);
	}

	public void addEmailList(ArrayList<Email> list) {
		if (emailList == null) {
			emailList = new ArrayList<Email>();
		}
		emailList.addAll(list);
	}

	public ArrayList<Event> getEventList() {
		return eventList;
	}

	public void addEvent(Event event) {
		if (eventList == null) {
			eventList = new ArrayList<Event>();
		}
		eventList.add(event);
	}

	public void addEventList(ArrayList<Event> list) {
		if (eventList == null) {
			eventList = new ArrayList<Event>();
		}
		eventList.addAll(list);
	}

	public ArrayList<Note> getNotesList() {
		return notesList;
	}

	public void addNote(Note note) {
		if (notesList == null) {
			notesList = new ArrayList<Note>();
		}
		notesList.add(note);
	}

	public void addNotesList(ArrayList<Note> list) {
		if (notesList == null) {
			notesList = new ArrayList<Note>();
		}
		notesList.addAll(list);
	}

	public ArrayList<Organization> getOrganizationList() {
		return organizationList;
	}

	public void addOrganization(Organization organization) {
		if (organizationList == null) {
			organizationList = new ArrayList<Organization>();
		}
		organizationList.add(organization);
	}

	public void addOrganizationList(ArrayList<Organization> list) {
		if (organizationList == null) {
			organizationList = new ArrayList<Organization>();
		}
		organizationList.addAll(list);
	}

	public ArrayList<Address> getAddressesList() {
		return addressesList;
	}

	public void addAddress(Address address) {
		if (addressesList == null) {
			addressesList = new ArrayList<Address>();
		}
		addressesList.add(address);
	}

	public void addAddressesList(ArrayList<Address> list) {
		if (addressesList == null) {
			addressesList = new ArrayList<Address>();
		}
		addressesList.addAll(list);
	}

	public ArrayList<IM> getImAddressesList() {
		return imAddressesList;
	}

	/**
	 * The name differs from the other single-item adders, but it works the same way: one IM per
	 * call.
	 */
	public void addImAddresses(IM im) {
		if (imAddressesList == null) {
			imAddressesList = new ArrayList<IM>();
		}
		imAddressesList.add(im);
	}

	public void addImAddressesList(ArrayList<IM> list) {
		if (imAddressesList == null) {
			imAddressesList = new ArrayList<IM>();
		}
		imAddressesList.addAll(list);
	}

	public ArrayList<GroupMemberShip> getGroupMemberShipList() {
		return groupMemberShipList;
	}

	public void addGroupMemberShip(GroupMemberShip groupMemberShip) {
		if (groupMemberShipList == null) {
			groupMemberShipList = new ArrayList<GroupMemberShip>();
		}
		groupMemberShipList.add(groupMemberShip);
	}

	/**
	 * As with the other list adders, the elements are copied into the internal list, so later
	 * changes to the passed list do not affect this contact.
	 */
	public void addGroupMemberShipList(ArrayList<GroupMemberShip> list) {
		if (groupMemberShipList == null) {
			groupMemberShipList = new ArrayList<GroupMemberShip>();
		}
		groupMemberShipList.addAll(list);
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	public void released() {
		// Scalar fields go first; the lists follow in the order they are declared.
		displayName = null;
		name = null;
		familyName = null;
		middleName = null;
		prefixName = null;
		suffixName = null;
		nickName = null;
		website = null;
		ringTone = null;
		ccid = null;
		icon = null;
		// Each item is released before the list is cleared, so any other holder of the same Phone
		// object also sees its strings nulled afterwards.
		if (phoneList != null) {
			for (Phone item : phoneList) {
				// Null entries can reach the list through add or addAll, so they are skipped
				// rather than dereferenced.
				if (item != null) {
					item.releaseResources();
				}
			}
			phoneList.clear();
			// Nulling the field, not just clearing the list, returns the contact to the
			// never-added state. getPhoneList then returns null again, and the next addPhone
			// allocates a fresh list.
			phoneList = null;
		}
		if (emailList != null) {
			for (Email item : emailList) {
				if (item != null) {
					item.releaseResources();
				}
			}
			emailList.clear();
			emailList = null;
		}
		if (eventList != null) {
			for (Event item : eventList) {
				if (item != null) {
					item.releaseResources();
				}
			}
			eventList.clear();
			eventList = null;
		}
		if (notesList != null) {
			for (Note item : notesList) {
				if (item != null) {
					item.releaseResources();
				}
			}
			notesList.clear();
			notesList = null;
		}
		if (organizationList != null) {
			for (Organization item : organizationList) {
				if (item != null) {
					item.releaseResources();
				}
			}
			organizationList.clear();
			organizationList = null;
		}
		if (addressesList != null) {
			for (Address item : addressesList) {
				if (item != null) {
					item.releaseResources();
				}
			}
			addressesList.clear();
			addressesList = null;
		}
		if (imAddressesList != null) {
			for (IM item : imAddressesList) {
				if (item != null) {
					item.releaseResources();
				}
			}
			imAddressesList.clear();
			imAddressesList = null;
		}
		// Memberships lose only their group id; their row ids stay.
		if (groupMemberShipList != null) {
			for (GroupMemberShip item : groupMemberShipList) {
				if (item != null) {
					item.releaseResources();
				}
			}
			groupMemberShipList.clear();
			groupMemberShipList = null;
		}
	}

}
