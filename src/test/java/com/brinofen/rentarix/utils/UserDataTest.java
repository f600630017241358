/*
 * Tests the UserData builder, which collects key-value pairs into one user-data string attached to
 * messages. The static appendNewKv adds a pair to an existing string, and checkUserDataLen
 * enforces a 255-byte cap. getInstance returns one shared builder, so tearDown releases it after
 * each test to keep pairs from leaking into the next.
 */
package com.brinofen.rentarix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDataTest {

	@After
	public void tearDown() {
		// Without this, pairs appended in one test would remain in the shared instance for the
		// next.
		UserData.getInstance().release();
	}

	@Test
	public void builtUserDataReadsBackUntilReleased() {
		UserData userData = UserData.getInstance().appendUserData("contact_user", "张三")
				.appendUserData("user_mobile", "13800138000").appendUserData("contact_user", "李四");
		String data = userData.create();
		// create does not consume the pairs; calling it twice yields the same string.
		assertEquals(data, userData.create());
		assertEquals("李四", userData.getResultByKey(data, "contact_user"));
		assertEquals("13800138000", userData.getResultByKey(data, "user_mobile"));
		assertTrue(userData.containsKey(data, "user_mobile"));
		// A missing key reads back as an empty string.
		assertEquals("", userData.getResultByKey(data, "sip_account"));

		userData.removeUserData("user_mobile");
		assertFalse(userData.containsKey(userData.create(), "user_mobile"));
		userData.release();
		// After release the builder is empty and create yields an empty object.
		assertEquals("{}", userData.create());
	}

	@Test
	public void newKeyIsAddedToAnExistingUserData() {
		String data = UserData.getInstance().appendUserData("contact_user", "g1").create();
		String tips = UserData.appendNewKv(data, "group_message_tips", "");
		// A key with an empty value still counts as present.
		assertTrue(UserData.getInstance().containsKey(tips, "group_message_tips"));
		assertEquals("g1", UserData.getInstance().getResultByKey(tips, "contact_user"));
		// An empty base string is accepted and treated as containing no pairs.
		assertTrue(UserData.getInstance().containsKey(UserData.appendNewKv("", "k", "v"), "k"));
	}

	@Test
	public void userDataLongerThan255BytesIsRefused() {
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < 80; i++) {
			// Eighty characters of three UTF-8 bytes each make 240 bytes for the value alone,
			// enough with the key to pass the 255-byte cap.
			name.append("名");
		}
		assertTrue(UserData.checkUserDataLen(UserData.appendNewKv("", "file_name", "a.jpg")));
		assertFalse(UserData.checkUserDataLen(UserData.appendNewKv("", "file_name", name.toString())));
	}
}
