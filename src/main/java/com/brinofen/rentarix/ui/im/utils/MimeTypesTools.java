/*
 * Maps file extensions to MIME types and icon resources through one MimeTypes table, which the
 * static methods share. The table is built on first use and then reused. getDrawableForFileName
 * lower-cases the extension before lookup and falls back to the unknown-file icon.
 */
package com.brinofen.rentarix.ui.im.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brinofen.rentarix.R;

/**
 * 文件的 MIME 类型和图标
 */
public class MimeTypesTools {

	private static MimeTypes mMimeTypes;

	private static MimeTypes getMimeTypes() {
		if (mMimeTypes == null) {
			MimeTypes types = new MimeTypes();
			types.put("text/plain", ".txt", R.drawable.file_icon_txt);
			types.put("application/msword", ".doc", R.drawable.file_icon_doc);
			// Several extensions share one MIME type and icon; for example, .docx is registered
			// with the same type and icon as .doc.
			types.put("application/msword", ".docx", R.drawable.file_icon_doc);
			types.put("application/vnd.ms-excel", ".xls", R.drawable.file_icon_xls);
			types.put("application/vnd.ms-excel", ".xlsx", R.drawable.file_icon_xls);
			types.put("application/vnd.ms-powerpoint", ".ppt", R.drawable.file_icon_ppt);
			types.put("application/vnd.ms-powerpoint", ".pptx", R.drawable.file_icon_ppt);
			types.put("application/pdf", ".pdf", R.drawable.file_icon_pdf);
			types.put("application/zip", ".zip", R.drawable.file_icon_zip);
			types.put("application/x-rar-compressed", ".rar", R.drawable.file_icon_zip);
			types.put("application/vnd.android.package-archive", ".apk", R.drawable.file_icon_apk);
			types.put("image/jpeg", ".jpg", R.drawable.file_icon_image);
			types.put("image/jpeg", ".jpeg", R.drawable.file_icon_image);
			types.put("image/png", ".png", R.drawable.file_icon_image);
			types.put("image/gif", ".gif", R.drawable.file_icon_image);
			types.put("audio/amr", ".amr", R.drawable.file_icon_audio);
			types.put("audio/mpeg", ".mp3", R.drawable.file_icon_audio);
			types.put("video/mp4", ".mp4", R.drawable.file_icon_video);
			types.put("video/3gpp", ".3gp", R.drawable.file_icon_video);
			mMimeTypes = types;
		}
		return mMimeTypes;
	}

	public static String getMimeType(Context context, String path) {
		return getMimeTypes().getMimeType(path);
	}

	/**
	 * 按扩展名取图标，没有的用未知文件图标
	 */
	public static Drawable getDrawableForFileName(Context context, String name) {
		// Lower-casing lets a name like PHOTO.JPG match .jpg, and a name with no extension looks
		// up "". An icon value of 0 is treated as no registered icon.
		int icon = getMimeTypes().getIcon(FileUtils.getExtension(name).toLowerCase());
		if (icon == 0) {
			icon = R.drawable.file_unkonw_icon;
		}
		return context.getResources().getDrawable(icon);
	}
}
