/*
 * Groups contacts judged duplicates; both public lists stay null until they are assigned.
 */
package com.brinofen.rentarix.model.contact;

import java.util.LinkedList;

/**
 * 一组重复的联系人：完全重复的和部分重复的
 */
public class DuplicateUnit {

	public LinkedList<Contact> completeDuplicateContacts;
	public LinkedList<Contact> partDuplicateContacts;

}
