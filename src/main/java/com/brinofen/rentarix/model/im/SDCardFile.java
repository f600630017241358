/*
 * One scanned storage entry, with public name, path, directory flag and icon, ordered by file
 * name.
 */
package com.brinofen.rentarix.model.im;

import android.graphics.drawable.Drawable;

import com.brinofen.rentarix.model.Document;

/**
 * 
 * 扫描得到的sdcard 里面的文件信息
 *
 */
public class SDCardFile extends Document  implements Comparable<SDCardFile> {
	
	private static final long serialVersionUID = 1L;

	public String fileName;
	
	public String absolutePath;
	
	public boolean isDirectory;

	public Drawable drawable;
	
	/**
	 * The ordering is case-sensitive String order, so "Zeta" sorts before "alpha"; a null fileName
	 * on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(SDCardFile another) {
		// 按文件名升序
		return fileName.compareTo(another.fileName);
	}
	
	/**
	 * A leading dot, as in ".nomedia", counts as hidden.
	 */
	public boolean isHidden() {
		return fileName.startsWith(".");
	}
	
	public boolean isDirectory() {
		return isDirectory;
	}
	
	public String getAbsolutePath() {
		return absolutePath;
	}

}
