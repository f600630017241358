package com.brinofen.rentarix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.brinofen.rentarix.core.contact.ContactsException;
import com.brinofen.rentarix.core.contact.ContactsManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * Description: 图片处理
 * </p>
 */
public class ImageUtil {

	/** 聊天图片压缩后的最长边 */
	private static final int CHATTING_IMAGE_MAX_SIDE = 960;
	private static final int CHATTING_IMAGE_QUALITY = 80;

	public static Bitmap byteToBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas, so the area outside the rounded shape stays
		// clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rect was already drawn, so the rect
		// must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 圆形头像, 外加白色边框
	 */
	public static Bitmap bitmapSwitchRound(Bitmap bitmap, int borderWidth) {
		if (bitmap == null) {
			return null;
		}
		// Crops the centre square. For example, 300x200 gives size 200 and left 50.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		if (borderWidth > 0) {
			Paint border = new Paint();
			border.setAntiAlias(true);
			border.setStyle(Paint.Style.STROKE);
			border.setColor(Color.WHITE);
			border.setStrokeWidth(borderWidth);
			// The stroke is centred on the circle, so the radius is reduced by half the width. For
			// size 100 and width 4, the radius is 48 and the border stays inside.
			canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
		}
		return output;
	}

	/**
	 * 可直接用于 setCompoundDrawables 的图片(已设置边界)
	 */
	public static Drawable getDrawables(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing for a drawable without bounds.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	/**
	 * 照片的旋转角度(EXIF)
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Flipped or other orientations count as 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			LogUtil.e("[readPictureDegree] " + e.getMessage());
			return 0;
		}
	}

	/**
	 * 通话界面头像: 有通讯录头像时取通讯录头像, 否则为空(由调用者去下载)
	 */
	public static Bitmap voipPhotoDisplayRule(long photoId, String phoneNumber) throws ContactsException {
		// A photoId of 0 or less means no contact photo.
		if (photoId > 0) {
			return ContactsManager.getInstance().getIconByPhotoid(photoId);
		}
		LogUtil.d("[voipPhotoDisplayRule] no contact photo for " + phoneNumber);
		return null;
	}

	/**
	 * 压缩聊天图片: 最长边不超过960, 按EXIF方向摆正, JPEG 保存到 dest
	 * @return 压缩后的图片, 失败返回null
	 */
	public static Bitmap zipChattingImage(String src, String dest) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		// A file that cannot be decoded leaves the width or height at 0 or below.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			LogUtil.e("[zipChattingImage] not an image: " + src);
			return null;
		}
		int sample = 1;
		// Doubles the power-of-two sample while the halved long side stays at least 960. For
		// example, 4000 goes to sample 4, decodes to about 1000, and is then scaled by 0.96 to
		// 960.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= CHATTING_IMAGE_MAX_SIDE) {
			sample *= 2;
		}
		// New options, so inJustDecodeBounds is false for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			return null;
		}
		int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		if (maxSide > CHATTING_IMAGE_MAX_SIDE) {
			float scale = (float) CHATTING_IMAGE_MAX_SIDE / maxSide;
			matrix.postScale(scale, scale);
		}
		int degree = readPictureDegree(src);
		if (degree != 0) {
			// Rotation is applied after scaling. With a uniform scale the order does not change
			// the final size.
			matrix.postRotate(degree);
		}
		if (!matrix.isIdentity()) {
			Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap can return the source itself, so only a distinct result replaces and
			// recycles the original.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			bitmap.compress(Bitmap.CompressFormat.JPEG, CHATTING_IMAGE_QUALITY, out);
		} catch (IOException e) {
			LogUtil.e("[zipChattingImage] " + e.getMessage());
			// If writing dest fails, null is returned even though the image was decoded.
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// The returned bitmap is exactly the one written to dest.
		return bitmap;
	}
}
