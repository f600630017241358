/*
 * Classifies a path or URL by extension into one of four string constants. getMediaType checks the
 * image list, then audio, then video; isImg matches a single extension exactly.
 */
package com.brinofen.rentarix.consult.plugin.record_clamp;

import java.util.Locale;

/**
 * 病历附件的媒体类型（按文件扩展名）
 */
public class MediaType {

	public static final String IMG = "MediaType.img";
	public static final String AUDIO = "MediaType.audio";
	public static final String VEDIO = "MediaType.vedio";
	public static final String UNKNOWN = "MediaType.unknown";

	private static final String[] IMG_EXTS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] AUDIO_EXTS = { "amr", "mp3", "wav", "aac", "m4a", "ogg" };
	private static final String[] VEDIO_EXTS = { "mp4", "3gp", "avi", "mov", "rmvb", "mkv", "wmv" };

	/**
	 * 路径或地址的媒体类型
	 * @return IMG / AUDIO / VEDIO，都不是时为 UNKNOWN
	 */
	public static String getMediaType(String path) {
		if (path == null) {
			return UNKNOWN;
		}
		// Lowercasing with Locale.US makes ".JPG" match regardless of the device language.
		String p = path.toLowerCase(Locale.US);
		if (contains(p, IMG_EXTS)) {
			return IMG;
		} else if (contains(p, AUDIO_EXTS)) {
			return AUDIO;
		} else if (contains(p, VEDIO_EXTS)) {
			return VEDIO;
		}
		return UNKNOWN;
	}

	/**
	 * 扩展名是否图片
	 */
	public static boolean isImg(String ext) {
		if (ext == null) {
			return false;
		}
		String e = ext.toLowerCase(Locale.US);
		// Accepts both "png" and ".PNG"; a leading dot is stripped before the exact comparison.
		if (e.startsWith(".")) {
			e = e.substring(1);
		}
		for (String s : IMG_EXTS) {
			if (s.equals(e)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches "." plus the extension anywhere in the path, not only at the end, e.g. "a.mp4.jpg"
	 * contains both but returns IMG because images are checked first.
	 */
	private static boolean contains(String path, String[] exts) {
		for (String s : exts) {
			if (path.contains("." + s)) {
				return true;
			}
		}
		return false;
	}
}
