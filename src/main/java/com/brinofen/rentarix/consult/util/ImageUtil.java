/*
 * Bitmap helpers for the consultation screens: subsampled and center-cropped thumbnails of local
 * images, video frame thumbnails, JPEG re-compression with a side limit, and masking a picture
 * into a chat bubble with a side arrow. Each method decodes or draws on its own, and none keeps
 * state.
 */
package com.brinofen.rentarix.consult.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

/**
 * 会诊图片处理：缩略图、视频缩略图、压缩、聊天气泡
 */
public class ImageUtil {

	/** 压缩显示时的最长边 */
	private static final int MAX_SIDE = 1280;
	/** 气泡箭头宽、高与圆角 */
	private static final int ARROW_WIDTH = 10;
	private static final int ARROW_HEIGHT = 16;
	/**
	 * Distance from the bubble top to where the arrow starts; it is clamped for short images.
	 */
	private static final int ARROW_TOP = 14;
	private static final float CORNER = 8f;

	/**
	 * 本地图片的缩略图
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		if (imagePath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int w = options.outWidth / Math.max(width, 1);
		int h = options.outHeight / Math.max(height, 1);
		// The smaller ratio keeps both decoded sides at least as large as requested. For 4000x3000
		// at 200x200 this is min(20, 15) = 15, which the decoder rounds down to the power of two
		// 8. An unreadable file reports -1, which gives a sample of 1, and the second decode then
		// returns null.
		options.inSampleSize = Math.max(1, Math.min(w, h));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		// Scales and center-crops to exactly width x height, recycling the intermediate bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 本地视频的缩略图
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String videoPath) {
		if (videoPath == null) {
			return null;
		}
		// MINI_KIND selects the platform's mini thumbnail size. Null comes back when no frame can
		// be extracted.
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * 按质量压缩本地图片（并缩到最长边 MAX_SIDE）
	 * @param quality 0-100
	 */
	public static Bitmap getBitmapQualityZoom(int quality, String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// The sample doubles until the longest side fits. A 5000px side gives 2 (2500px) and then
		// 4 (1250px), so the sample is 4. An unreadable file reports -1, skips the loop and
		// decodes to null.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compressing to JPEG and decoding the bytes back applies the quality loss to the returned
		// bitmap. If that decode fails, the subsampled original is returned instead.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] data = out.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
		return result == null ? bitmap : result;
	}

	/**
	 * 聊天图片裁成带箭头的气泡形状
	 * @param isLeft true 箭头在左（收到的），false 在右（发出的）
	 */
	public static Bitmap getBmpWithArrow(Bitmap bitmap, boolean isLeft) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		// Keeps the 16px arrow inside the image. A 20px-high image gives min(14, 4) = 4, and any
		// image under 16px high starts the arrow at 0.
		float top = Math.min(ARROW_TOP, Math.max(0, height - ARROW_HEIGHT));
		Path path = new Path();
		if (isLeft) {
			// The rounded body is inset by the arrow width on the arrow side. The triangle fills
			// that strip and points outward at the middle of the arrow's height.
			path.addRoundRect(new RectF(ARROW_WIDTH, 0, width, height), CORNER, CORNER, Path.Direction.CW);
			path.moveTo(ARROW_WIDTH, top);
			path.lineTo(0, top + ARROW_HEIGHT / 2f);
			path.lineTo(ARROW_WIDTH, top + ARROW_HEIGHT);
		} else {
			path.addRoundRect(new RectF(0, 0, width - ARROW_WIDTH, height), CORNER, CORNER, Path.Direction.CW);
			path.moveTo(width - ARROW_WIDTH, top);
			path.lineTo(width, top + ARROW_HEIGHT / 2f);
			path.lineTo(width - ARROW_WIDTH, top + ARROW_HEIGHT);
		}
		path.close();
		// Clears the output to fully transparent, so only the path area becomes opaque.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawPath(path, paint);
		// SRC_IN keeps source pixels only where the destination, the black path, is opaque. The
		// picture therefore takes the bubble's shape, and everything outside it stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
