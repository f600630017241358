/*
 * Holds a picture chosen for sending. The constructor resolves the Uri to a local file path and
 * records the image's pixel size. getResizedImageAsPart later decodes a scaled thumbnail and
 * re-encodes it as JPEG under a byte budget.
 */
package com.brinofen.rentarix.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * 要发送的图片: 来源路径、原始宽高, 以及按限制缩小后的数据
 */
public class ChattingImage {

	private static final String TAG = LogUtil.getLogUtilsTag(ChattingImage.class);

	private final String mSrc;
	private int mWidth;
	private int mHeight;

	/**
	 * @throws FileNotFoundException 图片读不到
	 */
	public ChattingImage(Context context, Uri uri) throws FileNotFoundException {
		// The Uri is wrapped in a bare Intent because the resolver reads the picture from an
		// intent's data. A null path fails construction, so the object always has a source.
		mSrc = BitmapUtil.resolvePhotoFromIntent(context,
				new android.content.Intent().setData(uri), FileAccessor.IMESSAGE_IMAGE);
		if (mSrc == null) {
			throw new FileNotFoundException(String.valueOf(uri));
		}
		BitmapFactory.Options options = BitmapUtil.getBitmapOptions(mSrc);
		mWidth = options.outWidth;
		mHeight = options.outHeight;
	}

	/**
	 * 图片文件的路径
	 */
	public String getSrc() {
		return mSrc;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * 缩小到 width x height 以内、JPEG 数据不超过 byteLimit 的图片数据, 读不出时 null
	 */
	public byte[] getResizedImageAsPart(int width, int height, int byteLimit) {
		Bitmap bitmap = BitmapUtil.extractThumbNail(mSrc, width, height, false);
		if (bitmap == null) {
			return null;
		}
		// Quality starts at 90 and drops by 10 after each pass while the data exceeds byteLimit.
		// The loop ends after the pass at 20, so at most eight encodings run, and the last is
		// returned even if still too large.
		int quality = 90;
		byte[] data;
		do {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			data = baos.toByteArray();
			quality -= 10;
		} while (data.length > byteLimit && quality > 10);
		LogUtil.v(TAG, "resized " + mSrc + " to " + bitmap.getWidth() + "x"
				+ bitmap.getHeight() + ", " + data.length + " bytes");
		// The bitmap is recycled only after the log line, which still reads its size.
		bitmap.recycle();
		return data;
	}
}
