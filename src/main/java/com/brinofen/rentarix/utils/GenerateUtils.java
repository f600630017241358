package com.brinofen.rentarix.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;

import java.io.File;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>
 * Description: 系统消息分类、企业管理员、密码校验及文件清理
 * </p>
 */
public class GenerateUtils {

	/**
	 * Matches only the CJK range U+4E00 to U+9FA5; other characters do not count.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/** 小助手通知: 带 helperVoip */
	public static boolean isMessageAssitant(String userData) {
		return UserData.getInstance().containsKey(userData, "helperVoip");
	}

	/** VIP通知: 带 sickVoip */
	public static boolean isMessageVip(String userData) {
		return UserData.getInstance().containsKey(userData, "sickVoip");
	}

	/** 高管设置: 带 highManagerType */
	public static boolean isMessageManager(String userData) {
		return UserData.getInstance().containsKey(userData, "highManagerType");
	}

	/** 部门隐藏/显示: 带 departStatus */
	public static boolean isMessageHideDep(String userData) {
		return UserData.getInstance().containsKey(userData, "departStatus");
	}

	/** 通讯录变更: 带 changePhoneBook */
	public static boolean isMessageChangePhoneBook(String userData) {
		return UserData.getInstance().containsKey(userData, "changePhoneBook");
	}

	/** 统一外显号码: 带 companyPhone 或 departPhone */
	public static boolean isMessageUnifiedPhone(String userData) {
		// Either key alone is enough.
		return UserData.getInstance().containsKey(userData, "companyPhone")
				|| UserData.getInstance().containsKey(userData, "departPhone");
	}

	/** 企业系统消息(企业邀请): 带 invite_type */
	public static boolean isEnterpriseSystem(String userData) {
		return UserData.getInstance().containsKey(userData, "invite_type");
	}

	/**
	 * 企业管理员帐号, 未设置时为 ""
	 */
	public static String getEnterpriseAdmin() {
		String admin = CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN.getId(),
				(String) CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN.getDefaultValue());
		// A stored null is turned into "".
		return admin == null ? "" : admin;
	}

	public static void savePreference(CCPPreferenceSettings setting, String value) {
		try {
			CCPPreferences.savePreference(setting, value, true);
		} catch (InvalidClassException e) {
			LogUtil.e("[savePreference] " + e.getMessage());
		}
	}

	/**
	 * 通讯录备份密码的校验串(MD5)
	 */
	public static String cryptosPass(String password) {
		if (password == null) {
			// null in gives null out.
			return null;
		}
		return TextUtil.MD5(password);
	}

	/**
	 * 密码中是否有汉字
	 */
	public static boolean checkChar(String password) {
		return password != null && CHINESE.matcher(password).find();
	}

	/**
	 * 密码长度 6~16 位
	 */
	public static boolean checkPasswordLengthLimit(String password) {
		// length counts UTF-16 units, so a character outside the BMP counts as 2.
		return password != null && password.length() >= 6 && password.length() <= 16;
	}

	public static void delFiles(ArrayList<String> paths) {
		if (paths == null) {
			return;
		}
		for (String path : paths) {
			if (TextUtil.isEmpty(path)) {
				continue;
			}
			File file = new File(path);
			// Only regular files are deleted; directories and empty paths are skipped.
			if (file.isFile() && !file.delete()) {
				LogUtil.w("[delFiles] can't delete " + path);
			}
		}
	}

	/**
	 * 清空消息附件目录(语音、图片、文件)
	 */
	public static void delIMessageFiles() {
		deleteChildren(new File(FileAccessor.IMESSAGE_VOICE));
		deleteChildren(new File(FileAccessor.IMESSAGE_IMAGE));
		deleteChildren(new File(FileAccessor.IMESSAGE_FILE));
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		// listFiles is null for a missing path or a non-directory, so nothing happens.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are removed first so the directory can be deleted. The three top-level
				// directories themselves stay. Delete failures are ignored.
				deleteChildren(f);
			}
			f.delete();
		}
	}

	/**
	 * 联系人号码中已开通VoIP的号码, 没有时取第一个号码
	 */
	public static String getVoipPhone(List<Phone> phones) {
		if (phones == null || phones.isEmpty()) {
			return null;
		}
		// The first number with a SIP account wins, in list order.
		for (Phone phone : phones) {
			if (phone == null || TextUtil.isEmpty(phone.getPhoneNum())) {
				continue;
			}
			ContactState.Entry state = UserSipInfoStorage.getInstance().queryContactState(phone.getPhoneNum());
			if (state != null && !TextUtil.isEmpty(state.getSipaccount())) {
				return phone.getPhoneNum();
			}
		}
		// The fallback is the first entry, even when its number is empty. A null first entry gives
		// null.
		Phone first = phones.get(0);
		return first == null ? null : first.getPhoneNum();
	}

	public static void hideSoftInputFromWindow(EditText editText) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
