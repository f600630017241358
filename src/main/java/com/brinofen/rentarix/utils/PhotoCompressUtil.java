package com.brinofen.rentarix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * <p>
 * Description: 联系人头像压缩, 压到20K以内
 * </p>
 */
public class PhotoCompressUtil {

	private static final int MAX_PHOTO_BYTES = 20480;

	public static byte[] compressBitmapBytes(byte[] data) {
		if (data == null || data.length <= MAX_PHOTO_BYTES) {
			return data;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return data;
		}
		byte[] result = data;
		while (true) {
			for (int quality = 90; quality > 0; quality -= 10) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				result = out.toByteArray();
				if (result.length <= MAX_PHOTO_BYTES) {
					bitmap.recycle();
					return result;
				}
			}
			if (bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
				bitmap.recycle();
				return result;
			}
			// 质量压不下来就缩小一半再压
			Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
			bitmap.recycle();
			bitmap = smaller;
		}
	}
}
