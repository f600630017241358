/*
 * Loads a gallery image scaled to the screen size and rotated upright by the orientation angle
 * read from the file.
 */
package com.brinofen.rentarix.ui.plugin.gallery.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.utils.ImageUtil;

/**
 * 图库图片
 */
public class MediaManager {

	/**
	 * 按屏幕大小缩小、按拍摄方向转正的图片, 读不出时为 null
	 */
	public static Bitmap getSuitableBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// Resources.getSystem() gives the size of the whole display, independent of any activity.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		Bitmap bitmap = BitmapUtil.extractThumbNail(path, dm.widthPixels,
				dm.heightPixels, false);
		// An unreadable file gives null before any rotation is tried.
		if (bitmap == null) {
			return null;
		}
		// The angle comes from ImageUtil.readPictureDegree on the same path, so the file is read a
		// second time.
		return BitmapUtil.degreeBitmap(bitmap, ImageUtil.readPictureDegree(path));
	}
}
