/*
 * Reads name and number rows from the system contacts phone table into PhoneContact objects. It
 * can optionally normalise numbers with TextUtil.formatPhone and drop repeats.
 */
package com.brinofen.rentarix.consult.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.brinofen.rentarix.consult.bean.PhoneContact;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 手机通讯录
 */
public class ContactUtil {

	private static final String TAG = "ContactUtil";

	/**
	 * 读取手机通讯录中的联系人（每个号码一条）
	 * @param isFormatNum 号码是否去掉空格、横线和86前缀（同号码只取一条）
	 */
	public static List<PhoneContact> getPhoneContact(Context context, boolean isFormatNum) {
		List<PhoneContact> contacts = new ArrayList<PhoneContact>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Only two columns are requested, so the loop reads them by index 0 and 1. A null
			// cursor yields an empty list.
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor == null) {
				return contacts;
			}
			// Holds the formatted numbers already taken and is used only when isFormatNum is true.
			// Unformatted reads keep every row, repeated numbers included.
			HashSet<String> nums = new HashSet<String>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String num = cursor.getString(1);
				if (TextUtils.isEmpty(num)) {
					continue;
				}
				if (isFormatNum) {
					num = TextUtil.formatPhone(num);
					// Numbers that format to empty are skipped, and so is any number already
					// added, because Set.add returns false for a repeat.
					if (TextUtils.isEmpty(num) || !nums.add(num)) {
						continue;
					}
				}
				PhoneContact pc = new PhoneContact();
				// A contact without a name is labelled with its number.
				pc.setName(TextUtils.isEmpty(name) ? num : name);
				pc.setNum(num);
				contacts.add(pc);
			}
		} catch (Exception e) {
			// Errors such as a missing contacts permission are logged, and the rows read so far
			// are still returned.
			LogUtil.e(TAG, "query phone contacts " + e);
		} finally {
			if (cursor != null) {
				// The cursor is closed on every path.
				cursor.close();
			}
		}
		return contacts;
	}
}
