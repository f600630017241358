/*
 * Extracts the extension from a file name or path.
 */
package com.brinofen.rentarix.ui.im.utils;

/**
 * 文件名工具
 */
public class FileUtils {

	/**
	 * 取文件的扩展名，带"."（如".jpg"）；没有扩展名时返回""
	 * @param uri 文件名或路径
	 * @return
	 */
	public static String getExtension(String uri) {
		if (uri == null) {
			return "";
		}
		int dot = uri.lastIndexOf('.');
		// The dot must come after the last slash, so a path like a/b.c/d yields "" rather than
		// ".c/d".
		if (dot >= 0 && dot > uri.lastIndexOf('/')) {
			return uri.substring(dot);
		}
		return "";
	}
}
