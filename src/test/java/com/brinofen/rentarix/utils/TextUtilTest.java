/*
 * Exercises TextUtil's string helpers. These cover phone-number normalising, dialable-character
 * filtering, MD5 hex, telling group and system conversation ids from users, call parameters
 * carried in a nick name, literal splitting, order-free list equality, and AMR voice length. Each
 * test feeds representative and edge inputs and asserts the exact output. The voice test writes a
 * real AMR file to a temp file so the length is computed from actual frames.
 */
package com.brinofen.rentarix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinofen.rentarix.consult.bean.CtalkParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextUtilTest {

	@Test
	public void formatPhoneDropsSeparatorsAndCountryCode() {
		assertEquals("13800138000", TextUtil.formatPhone("+86 138-0013-8000"));
		// Both the "+86" and the "0086" country prefixes are dropped along with spaces and dashes.
		assertEquals("13800138000", TextUtil.formatPhone("008613800138000"));
		assertEquals("13800138000", TextUtil.formatPhone("138 0013 8000"));
		// A landline keeps its leading 0 and area code; only separators go.
		assertEquals("01088886666", TextUtil.formatPhone("010-8888 6666"));
		assertEquals("+8613800138000", TextUtil.formatPhoneAdd86("138-0013-8000"));
	}

	@Test
	public void dialableNumberKeepsDigitsStarHashAndLeadingPlus() {
		// The plus survives only at the front; letters, spaces and parentheses are removed.
		assertEquals("+86138*1#", TextUtil.extractsDiableNumber("+86 (138) *1# x"));
		// Input with nothing dialable yields an empty string, not null.
		assertEquals("", TextUtil.extractsDiableNumber("abc"));
	}

	@Test
	public void md5IsUpperCaseHex() {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", TextUtil.MD5("abc"));
	}

	@Test
	public void groupAndSystemConversationsAreTellApart() {
		// A leading "g" marks a group id.
		assertTrue(TextUtil.isGroupContact("g8001"));
		assertFalse(TextUtil.isGroupContact("80000000000001"));
		// Two kinds of id count as system: one with the "system_" prefix and one all-digit id.
		assertTrue(TextUtil.isSystem("system_help_notice"));
		assertTrue(TextUtil.isSystem("1800000000"));
		assertFalse(TextUtil.isSystem("80000000000001"));
	}

	@Test
	public void callParamsRoundTripAndAConsultNickNameIsNoParams() {
		String params = new CtalkParams(true, false, "Dr. Wang").toString();
		// A string made by CtalkParams.toString is recognised, and getUserSetData extracts the
		// name it carries.
		assertTrue(TextUtil.isUserSet(params));
		assertEquals("Dr. Wang", TextUtil.getUserSetData(params));
		assertFalse(TextUtil.parserNickName(params).isConsult());
		// a consult call's nick name "name/price" is no call params: the consult call-in handler takes it
		assertNull(TextUtil.parserNickName("Wang/3"));
		assertFalse(TextUtil.isUserSet("Wang/3"));
		// A string that holds no call params is returned unchanged.
		assertEquals("Wang/3", TextUtil.getUserSetData("Wang/3"));
	}

	@Test
	public void splitIsLiteral() {
		// The separator is taken literally, so "|" splits and "." does not.
		assertArrayEquals(new String[] { "a.b", "c" }, TextUtil.split("a.b|c", "|"));
	}

	@Test
	public void listsWithTheSameItemsInAnyOrderAreEqual() {
		assertTrue(TextUtil.isListEqual(Arrays.asList("1", "2"), Arrays.asList("2", "1")));
		// A null list equals an empty one.
		assertTrue(TextUtil.isListEqual(null, Arrays.asList()));
		// Lists of different sizes are unequal even when one holds all items of the other.
		assertFalse(TextUtil.isListEqual(Arrays.asList("1"), Arrays.asList("1", "2")));
	}

	@Test
	public void voiceTimeCountsTwentyMillisecondAmrFrames() throws Exception {
		File amr = File.createTempFile("voice", ".amr");
		FileOutputStream out = new FileOutputStream(amr);
		out.write("#!AMR\n".getBytes());
		// 60 frames of mode 7 (32 bytes each) = 1.2 s
		byte[] frame = new byte[32];
		// The AMR frame header byte keeps the mode in bits 3 to 6, so 7 << 3 marks a 12.2 kbit/s
		// frame of 32 bytes.
		frame[0] = (byte) (7 << 3);
		for (int i = 0; i < 60; i++) {
			out.write(frame);
		}
		out.close();
		// 60 frames of 20 ms make 1.2 s, and the expected 2 shows the length is rounded up to
		// whole seconds.
		assertEquals(2, TextUtil.calculateVoiceTime(amr.getPath()));
		// A missing file gives 0 rather than an exception.
		assertEquals(0, TextUtil.calculateVoiceTime(amr.getPath() + ".none"));
	}
}
