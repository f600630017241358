/*
 * Bitmap helpers: decoding, shrinking to a box, rotating, rounding corners, saving, and resolving
 * a picked photo to a file path. extractThumbNail and resizeImageAsync shrink in three steps. A
 * bounds-only decode gives the size, a power-of-two inSampleSize decode keeps memory low, and
 * createScaledBitmap reaches the exact size. Both recycle each intermediate bitmap they replace.
 * resizeImageAsync works on a new thread and delivers its result through a Handler.
 */
package com.brinofen.rentarix.core.platformtools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.brinofen.rentarix.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Description: 图片解码、缩放、旋转、圆角与保存</p>
 */
public class BitmapUtil {

	public static final String TAG = "BitmapUtil";

	/** 聊天缩略图最小宽度 (dp) */
	private static final int IMAGE_MIN_WIDTH_DP = 100;
	/** 异步压缩的目标尺寸与质量 */
	private static final int RESIZE_WIDTH = 720;
	private static final int RESIZE_HEIGHT = 1280;
	private static final int RESIZE_QUALITY = 60;

	/**
	 * Receives the JPEG bytes from resizeImageAsync, or null when the image could not be opened or
	 * decoded.
	 */
	public interface ResizeImageResultCallback {
		void onResizeResult(byte[] result);
	}

	/**
	 * Decode a stream made for the given screen density, so it is drawn 1:1; the stream is closed.
	 */
	public static Bitmap decodeStream(InputStream is, float density) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (density > 0) {
			// DENSITY_DEFAULT is 160, so a density of 2.0 marks the bitmap as 320 dpi. A density
			// of zero or less leaves inDensity unset.
			options.inDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
		}
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				// Closes the stream even when decoding throws; a failure to close is ignored.
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @return options holding the image's outWidth/outHeight only
	 */
	public static BitmapFactory.Options getBitmapOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// No pixels are allocated; outWidth and outHeight stay non-positive when the file cannot
		// be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/**
	 * Decode the image file scaled to fit in width x height (crop: fill it and cut the rest).
	 */
	public static Bitmap extractThumbNail(String path, int width, int height, boolean crop) {
		BitmapFactory.Options options = getBitmapOptions(path);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			LogUtil.e(TAG, "extractThumbNail: can't decode " + path);
			return null;
		}
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		double ratioW = outWidth * 1.0 / width;
		double ratioH = outHeight * 1.0 / height;
		// Crop takes the smaller ratio so the image covers the box, and fit takes the larger so it
		// lies inside. For 4000x3000 into 400x400 the ratios are 10 and 7.5: fit uses 10
		// (400x300), crop uses 7.5 (533x400, then cut to 400x400).
		double ratio = crop ? Math.min(ratioW, ratioH) : Math.max(ratioW, ratioH);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size while at least that much shrinking is still needed. Ratio 10
		// gives 8, so the decoder returns 500x375; any ratio below 2 keeps 1.
		while (ratio / (options.inSampleSize * 2) >= 1) {
			options.inSampleSize *= 2;
		}
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		// A ratio below 1 (an image smaller than the box) is clamped to 1, so the image is never
		// enlarged.
		int newWidth = (int) Math.round(outWidth / Math.max(ratio, 1.0));
		int newHeight = (int) Math.round(outHeight / Math.max(ratio, 1.0));
		if (newWidth != bm.getWidth() || newHeight != bm.getHeight()) {
			Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(newWidth, 1), Math.max(newHeight, 1), true);
			// createScaledBitmap can return the same instance, so the source is recycled only when
			// a new bitmap came back.
			if (scaled != bm) {
				bm.recycle();
				bm = scaled;
			}
		}
		// Keeps the centred width x height region. For 533x400 into 400x400 it starts at x=66,
		// y=0.
		if (crop && (bm.getWidth() > width || bm.getHeight() > height)) {
			int w = Math.min(width, bm.getWidth());
			int h = Math.min(height, bm.getHeight());
			Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - w) / 2, (bm.getHeight() - h) / 2, w, h);
			if (cropped != bm) {
				bm.recycle();
				bm = cropped;
			}
		}
		return bm;
	}

	/**
	 * Rotate by the given degrees (e.g. the photo's EXIF orientation).
	 */
	public static Bitmap degreeBitmap(Bitmap bitmap, int degree) {
		// The test catches 0, 360, -360 and other multiples. Otherwise a new bitmap is returned,
		// and the input is not recycled.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Draws an opaque rounded rectangle, then draws the bitmap with SRC_IN, so only pixels inside
	 * the shape keep the image and the corners stay transparent. roundPx is the corner radius in
	 * pixels. The result is always a new ARGB_8888 bitmap.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, boolean recycle, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		if (recycle) {
			bitmap.recycle();
		}
		return output;
	}

	public static int getImageMinWidth(Context context) {
		// Converts dp to px with rounding: at density 1.5, 100dp gives 150.5, which truncates to
		// 150 px.
		return (int) (context.getResources().getDisplayMetrics().density * IMAGE_MIN_WIDTH_DP + 0.5f);
	}

	public static void saveBitmapToImage(Bitmap bitmap, int quality, Bitmap.CompressFormat format,
			String pathName, boolean recycle) throws IOException {
		File file = new File(pathName);
		// Missing parent folders are created first so the FileOutputStream can open the file.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, quality, out);
			out.flush();
		} finally {
			// Closes the stream, and recycles the bitmap if asked, even when compress or flush
			// throws; the IOException still reaches the caller.
			out.close();
			if (recycle) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Read the image at uri on a worker thread, shrink it to fit 720x1280, and hand the JPEG bytes
	 * (null if it can't be read) to the callback on the handler's thread.
	 */
	public static void resizeImageAsync(final Context context, final Uri uri, final Handler handler,
			final ResizeImageResultCallback callback) {
		// A new thread is started for each call; the handler decides which thread runs the
		// callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] result = null;
				try {
					ContentResolver resolver = context.getContentResolver();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					InputStream is = resolver.openInputStream(uri);
					// The first pass reads only the bounds. The uri is opened again for the real
					// decode because this stream has been consumed.
					BitmapFactory.decodeStream(is, null, options);
					is.close();
					int outWidth = options.outWidth;
					int outHeight = options.outHeight;
					// The larger ratio makes the image fit 720x1280. A 3000x4000 photo gives
					// max(4.17, 3.125) = 4.17 and sample size 4 (750x1000), then scales to
					// 720x960.
					double ratio = Math.max(outWidth * 1.0 / RESIZE_WIDTH, outHeight * 1.0 / RESIZE_HEIGHT);
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					while (ratio / (options.inSampleSize * 2) >= 1) {
						options.inSampleSize *= 2;
					}
					is = resolver.openInputStream(uri);
					Bitmap bm = BitmapFactory.decodeStream(is, null, options);
					is.close();
					if (bm != null) {
						// An image already within the box (ratio 1 or less) skips scaling but is
						// still re-encoded as JPEG at quality 60.
						if (ratio > 1) {
							Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max((int) (outWidth / ratio), 1),
									Math.max((int) (outHeight / ratio), 1), true);
							if (scaled != bm) {
								bm.recycle();
								bm = scaled;
							}
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, RESIZE_QUALITY, baos);
						bm.recycle();
						result = baos.toByteArray();
					}
				} catch (Exception e) {
					// Any failure leaves result null, and the callback is still posted, so the
					// caller always hears back.
					LogUtil.e(TAG, "resizeImageAsync " + uri + " " + e);
				}
				final byte[] bytes = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResizeResult(bytes);
					}
				});
			}
		}).start();
	}

	/**
	 * @return the file path of the photo picked (data.getData()); a photo with no local file is
	 *         copied into dir first. null if it can't be had.
	 */
	public static String resolvePhotoFromIntent(Context context, Intent data, String dir) {
		// Tries three sources in order: the path of a file uri, the MediaStore DATA column if it
		// names an existing file, and a copy of the stream into dir.
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					return path;
				}
			}
		} catch (Exception e) {
			// A failed query is only logged, and the copy below is still tried.
			LogUtil.w(TAG, "resolvePhotoFromIntent query " + uri + " " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Named after the current time in milliseconds with a .jpg suffix, whatever the image
		// format.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			in = resolver.openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.e(TAG, "resolvePhotoFromIntent copy " + uri + " " + e);
			// A partly written copy is deleted before null is returned.
			file.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
