package com.brinofen.rentarix.core.platformtools;

import android.text.TextUtils;

import com.brinofen.rentarix.core.io.FileAccessor;

import java.io.File;

/**
 * <p>Description: 按文件名(MD5)分级存放的文件路径</p>
 */
public class FileOperation {

	/**
	 * @return the folder under dir that holds the file of this name, e.g. dir/ab/cd
	 */
	public static String getMD5FileDir(String dir, String fileName) {
		return dir + File.separator + FileAccessor.getSecondLevelDirectory(fileName);
	}

	/**
	 * @return the full path of the file of this name under dir, null if there is no name
	 */
	public static String getFileUrlByFileName(String dir, String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		return getMD5FileDir(dir, fileName) + File.separator + fileName;
	}
}
