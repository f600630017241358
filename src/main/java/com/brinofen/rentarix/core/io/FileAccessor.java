/*
 * Holds the app's external-storage directory paths, creates them, and builds MD5 hex names and
 * two-level subdirectories from file names. It can also stop playing audio and write a per-item
 * MD5 digest file of groups and contacts. Static fields initialise in source order, so the root
 * path is computed first at class load, then the derived paths, then the static block that makes
 * directories when storage is mounted.
 */
package com.brinofen.rentarix.core.io;

import android.content.Context;
import android.os.Environment;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.core.tools.SplitPacket;
import com.brinofen.rentarix.model.contact.Contact;
import com.brinofen.rentarix.model.contact.Group;
import com.brinofen.rentarix.utils.MediaPlayTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * <p>Description: 外部存储下的应用目录、文件名MD5、服务器地址</p>
 */
public class FileAccessor {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Computed once at class load from the storage path, mounted or not, and declared before the
	 * derived constants because static fields initialise in textual order.
	 */
	private static final String APPS_ROOT_DIR = getExternalStorePath() + "/rentarix";

	/** 聊天语音 */
	public static final String IMESSAGE_VOICE = APPS_ROOT_DIR + "/voice";
	/** 聊天图片 */
	public static final String IMESSAGE_IMAGE = APPS_ROOT_DIR + "/image";
	/** 聊天文件 */
	public static final String IMESSAGE_FILE = APPS_ROOT_DIR + "/file";
	/** 头像 */
	public static final String CCP_AVATAR = APPS_ROOT_DIR + "/avatar";
	/** 通讯录备份 */
	public static final String CONTACT_BAKUP = APPS_ROOT_DIR + "/backup";
	/** 病历附件，调用方直接拼接子路径，故以 / 结尾 */
	public static final String ATTACH_IMAGE = APPS_ROOT_DIR + "/attach/";

	static {
		// Directories are made only at class load and only when storage is mounted. After that,
		// initIMessageFolder remakes the chat folders and the digest writer remakes the backup
		// folder.
		if (isExistExternalStore()) {
			new File(CCP_AVATAR).mkdirs();
			new File(CONTACT_BAKUP).mkdirs();
			new File(ATTACH_IMAGE).mkdirs();
			initIMessageFolder();
		}
	}

	/**
	 * 主业务服务器地址 (host[:port])：设置 icall_server，未设置时取默认值。
	 *
	 * @param online 正式环境；测试环境同样由设置指定
	 */
	public static String getServerAddress(boolean online) {
		return CASApplication.getInstance().getIcallServer();
	}

	public static boolean isExistExternalStore() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalStorePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 创建聊天语音、图片、文件目录 */
	public static void initIMessageFolder() {
		if (!isExistExternalStore()) {
			return;
		}
		new File(IMESSAGE_VOICE).mkdirs();
		new File(IMESSAGE_IMAGE).mkdirs();
		new File(IMESSAGE_FILE).mkdirs();
	}

	/** 拍照输出的图片文件 */
	public static String getTackPicFilePath() {
		File file = new File(IMESSAGE_IMAGE, "tack_pic.jpg");
		// The parent is made here too, because the static block may have skipped it; the mkdirs
		// result is not checked.
		file.getParentFile().mkdirs();
		return file.getAbsolutePath();
	}

	/** 新版本提示音 */
	public static String getOGGFilePath() {
		return APPS_ROOT_DIR + "/sound/notice.ogg";
	}

	public static boolean isAudioExist(Context context) {
		// False as soon as storage is not mounted, without touching the file.
		return isExistExternalStore() && new File(getOGGFilePath()).exists();
	}

	/**
	 * @return the MD5 of data as 32 lower-case hex digits
	 */
	public static String getFileNameMD5(byte[] data) {
		try {
			// MD5 yields 16 bytes, so the result always has 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			char[] chars = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The & 0x0f strips the sign that >> keeps. For byte 0xA5 (-91), -91 >> 4 is -6,
				// and -6 & 0x0f is 10, giving 'a'; the low nibble gives '5'.
				chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is turned into an unchecked exception
			// instead of being declared.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 按文件名前四位分两级目录，如 "abcdef..." -> "ab/cd"；名字不足四位时不分级。
	 */
	public static String getSecondLevelDirectory(String fileName) {
		// "abc" and null give "", while "abcdef" gives "ab/cd" with the platform separator.
		if (fileName == null || fileName.length() < 4) {
			return "";
		}
		return fileName.substring(0, 2) + File.separator + fileName.substring(2, 4);
	}

	/** 停止正在播放的语音 */
	public static void stopMedia() {
		MediaPlayTools mediaPlayTools = MediaPlayTools.getInstance();
		// Stops only when something is playing, so calling it while idle does nothing.
		if (mediaPlayTools.isPlaying()) {
			mediaPlayTools.stop();
		}
	}

	/**
	 * 同步后重建通讯录摘要：每个分组、联系人一行 "g|c 云端ID 报文MD5"，存于备份目录。
	 */
	public static void buildContactMessageDigest(List<Group> groups, List<Contact> contacts) throws IOException {
		if (!isExistExternalStore()) {
			return;
		}
		File dir = new File(CONTACT_BAKUP);
		dir.mkdirs();
		// FileOutputStream without append replaces the previous digest file each time; UTF-8 is
		// set explicitly for the writer and for the hashed bytes.
		Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "contacts.digest")), "UTF-8");
		try {
			if (groups != null) {
				for (Group group : groups) {
					// All groups are written first, as "g <cgid> <md5>" per line, then all
					// contacts as "c <ccid> <md5>". A null list is skipped.
					writer.write("g " + group.getCgid() + " "
							+ getFileNameMD5(SplitPacket.buildSingleGroup(group).getBytes("UTF-8")) + "\n");
				}
			}
			if (contacts != null) {
				for (Contact contact : contacts) {
					writer.write("c " + contact.getCcid() + " "
							+ getFileNameMD5(SplitPacket.buildSingleContact(contact).getBytes("UTF-8")) + "\n");
				}
			}
		} finally {
			// Closing in finally releases the file even when building or hashing an item throws;
			// the exception still reaches the caller.
			writer.close();
		}
	}
}
