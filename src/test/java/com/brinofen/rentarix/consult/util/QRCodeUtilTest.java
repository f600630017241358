/*
 * Renders a QR code for a VoIP id with a solid red head bitmap laid in its middle, then checks the
 * same pixel array twice. The centre pixel must carry the head's colour, and ZXing's QRCodeReader
 * must still decode the original text. Together the two checks show the overlay is really drawn
 * yet covers no more of the code than it can recover from.
 */
package com.brinofen.rentarix.consult.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QRCodeUtilTest {

	@Test
	public void qrcodeWithHeadInTheMiddleStillDecodesToTheVoipId() throws Exception {
		Bitmap head = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.RED);
		Bitmap code = new QRCodeUtil().getQrcode("80000100000012", head, true);

		int w = code.getWidth();
		int h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		// The pixel array is row-major, so the centre pixel sits at row h/2 times the width, plus
		// column w/2.
		assertEquals(Color.RED, pixels[(h / 2) * w + w / 2]);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		assertEquals("80000100000012", new QRCodeReader().decode(image).getText());
	}
}
