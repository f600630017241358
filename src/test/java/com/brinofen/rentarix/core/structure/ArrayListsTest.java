/*
 * Checks that ArrayLists.getValueByPhone finds a contact by any of its numbers, whatever spaces,
 * dashes or a country prefix written as + or 00 the query or the stored number has. An unknown or
 * empty number must return null.
 */
package com.brinofen.rentarix.core.structure;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.list.ContactsListItem;

import org.junit.Test;

public class ArrayListsTest {

	private static ContactsListItem contact(String... numbers) {
		ContactsListItem item = new ContactsListItem();
		for (String number : numbers) {
			item.addPhone(new Phone(2, number));
		}
		return item;
	}

	@Test
	public void valueByPhoneMatchesTheNumberWhateverItsFormat() {
		ArrayLists<ContactsListItem> contacts = new ArrayLists<ContactsListItem>();
		ContactsListItem home = contact("010 6552 1234");
		ContactsListItem mobile = contact("020-1234", "+86 138-0013-8000");
		// A contact with no phones comes first, so the lookup has to step past it without failing.
		contacts.add(new ContactsListItem());
		contacts.add(home);
		contacts.add(mobile);

		assertSame(mobile, contacts.getValueByPhone("13800138000"));
		assertSame(mobile, contacts.getValueByPhone("0086 13800138000"));
		assertSame(home, contacts.getValueByPhone("01065521234"));
		assertNull(contacts.getValueByPhone("13900139000"));
		assertNull(contacts.getValueByPhone(""));
	}
}
