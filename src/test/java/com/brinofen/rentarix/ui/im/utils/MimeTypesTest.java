package com.brinofen.rentarix.ui.im.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MimeTypesTest {

	@Test
	public void typeComesFromTheExtensionOfTheNameFirstFromTheSystemThenFromTheOwnTable() {
		MimeTypes mimeTypes = new MimeTypes();
		// The type is registered under ".AMR2" but looked up as "voice.Amr2", so the test expects
		// the extension match to ignore case and the leading dot.
		mimeTypes.put("application/x-ccp-record", ".AMR2");

		assertEquals("image/jpeg", mimeTypes.getMimeType("/sdcard/ccp/photo.jpg"));
		assertEquals("application/x-ccp-record", mimeTypes.getMimeType("voice.Amr2"));
		// The only dot in this path is in the directory name, so the file has no extension and
		// must get the fallback type.
		assertEquals("*/*", mimeTypes.getMimeType("/sdcard/my.dir/README"));
		assertEquals("*/*", mimeTypes.getMimeType("data.unknownext"));
	}

}
