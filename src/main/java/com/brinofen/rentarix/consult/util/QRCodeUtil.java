/*
 * Encodes text as a QR code bitmap and can paint an avatar over its center. getQrcode scales the
 * avatar with getPic into an 80x80 pixel array indexed [x][y]. cretaeBitmap then renders the ZXing
 * bit matrix into ARGB pixels and puts the avatar's pixels inside the central square.
 */
package com.brinofen.rentarix.consult.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brinofen.rentarix.utils.LogUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 生成二维码图片，中间可嵌入头像
 */
public class QRCodeUtil {

	/** 二维码边长(px) */
	private static final int QRCODE_SIZE = 400;
	/** 中间头像的半边长(px) */
	private static final int IMAGE_HALFWIDTH = 40;

	/**
	 * 生成二维码；withHead 且有头像时把头像嵌在中间，失败返回null
	 */
	public Bitmap getQrcode(String content, Bitmap head, boolean withHead) {
		try {
			// The avatar is used only when withHead is true and head is non-null; otherwise a
			// plain code is drawn.
			return cretaeBitmap(content, withHead && head != null ? getPic(head) : null);
		} catch (WriterException e) {
			LogUtil.e("[getQrcode] " + e.getMessage());
			return null;
		}
	}

	/**
	 * 头像缩放成中间图片大小，取出像素 [x][y]
	 */
	public int[][] getPic(Bitmap bitmap) {
		int size = IMAGE_HALFWIDTH * 2;
		// Stretches the avatar to a square without filtering, so a non-square avatar is distorted.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, false);
		int[][] pixels = new int[size][size];
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				pixels[x][y] = scaled.getPixel(x, y);
			}
		}
		return pixels;
	}

	/**
	 * 把内容编码成二维码(高纠错，中间被头像挡住仍可识别)，pic不为空时画在中间
	 */
	public Bitmap cretaeBitmap(String content, int[][] pic) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level H is the highest QR error correction, which lets the code be read with its center
		// covered. At 400px, the 80px square spans 160 to 239 on each axis, which is 4% of the
		// area.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
		// Dimensions are read back from the matrix instead of being assumed equal to QRCODE_SIZE.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int left = width / 2 - IMAGE_HALFWIDTH;
		int top = height / 2 - IMAGE_HALFWIDTH;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The bounds are half-open, matching the 80 entries of pic on each axis.
				if (pic != null && x >= left && x < left + IMAGE_HALFWIDTH * 2
						&& y >= top && y < top + IMAGE_HALFWIDTH * 2) {
					// pic is indexed [x][y], the order in which getPic filled it.
					pixels[y * width + x] = pic[x - left][y - top];
				} else {
					// pixels is row-major (y * width + x), as setPixels expects with a stride of
					// width.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
