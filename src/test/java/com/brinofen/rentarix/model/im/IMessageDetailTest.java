/*
 * Builds a user-data string with the shared UserData builder, stores it in an IMessageDetail and
 * checks that getUserDataMap reads each key back. Text not written in that format gives an empty
 * map, not null and not an exception.
 */
package com.brinofen.rentarix.model.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinofen.rentarix.utils.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IMessageDetailTest {

	@Test
	public void userDataMapReadsTheKeysOfTheUserDataAndIsEmptyForOtherText() {
		String userData = UserData.getInstance().appendUserData("title", "notice")
				.appendUserData("url", "https://127.0.0.1/n/1").appendUserData("isAuth", "1").create();
		// The builder is a shared singleton, and release() is called on it once create() has
		// produced the string.
		UserData.getInstance().release();
		IMessageDetail detail = new IMessageDetail();
		detail.setUserData(userData);
		Map<String, String> map = detail.getUserDataMap();
		assertEquals("notice", map.get("title"));
		assertEquals("https://127.0.0.1/n/1", map.get("url"));
		assertEquals("1", map.get("isAuth"));

		detail.setUserData("plain text");
		assertTrue(detail.getUserDataMap().isEmpty());
	}

}
