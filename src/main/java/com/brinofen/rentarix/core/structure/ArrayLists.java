package com.brinofen.rentarix.core.structure;

import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.list.ContactsListItem;
import com.brinofen.rentarix.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 联系人列表，可按电话号码查找联系人</p>
 */
public class ArrayLists<T extends ContactsListItem> extends ArrayList<T> {

	private static final long serialVersionUID = 3309418521342846911L;

	/**
	 * Numbers are compared as TextUtil.formatPhone gives them (digits only, no 86/0086 prefix).
	 *
	 * @return the first contact that has this phone number, or null
	 */
	public T getValueByPhone(String phoneNum) {
		String phnum = TextUtil.formatPhone(phoneNum);
		if (phnum == null || phnum.length() == 0) {
			return null;
		}
		for (T item : this) {
			List<Phone> phones = item == null ? null : item.getPhoneList();
			if (phones == null) {
				continue;
			}
			for (Phone p : phones) {
				if (p != null && phnum.equals(TextUtil.formatPhone(p.getPhoneNum()))) {
					return item;
				}
			}
		}
		return null;
	}
}
