package com.brinofen.rentarix.ui.im.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	private Map<String, String> mMimeTypes;
	private Map<String, Integer> mIcons;

	public MimeTypes() {
		mMimeTypes = new HashMap<String, String>();
		mIcons = new HashMap<String, Integer>();
	}

	/**
	 * The icon is keyed by the extension exactly as given, while the type is keyed by its
	 * lowercased form.
	 */
	public void put(String type, String extension, int icon) {
		put(type, extension);
		mIcons.put(extension, icon);
	}

	public void put(String type, String extension) {
		String lowerExtension = extension.toLowerCase();
		mMimeTypes.put(lowerExtension, type);
	}

	public String getMimeType(String filename) {
		String extension = FileUtils.getExtension(filename);
		String mimetype;
		// The platform lookup drops the first character of the extension, but the custom map is
		// searched with it kept, so entries given to put need the form getExtension returns.
		if (extension.length() > 0) {
			mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension.substring(1));
			if (mimetype != null) {
				return mimetype;
			}
		}

		extension = extension.toLowerCase();
		mimetype = mMimeTypes.get(extension);
		if (mimetype == null) {
			mimetype = "*/*";
		}
		return mimetype;

	}

	public int getIcon(String mimetype) {
		Integer iconResId = mIcons.get(mimetype);
		return iconResId == null ? 0 : iconResId.intValue();
	}
}
