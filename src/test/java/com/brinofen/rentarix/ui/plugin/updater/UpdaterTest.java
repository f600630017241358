/*
 * Checks Updater.isNewVersion(server, local), which should report a newer version only when the
 * dotted numbers are larger: "1.10" beats "1.9" numerically, a longer "1.0.1" beats "1.0", and
 * "_r" suffixes, equal versions and an empty server string do not count.
 */
package com.brinofen.rentarix.ui.plugin.updater;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

	@Test
	public void aServerVersionIsNewerOnlyByItsNumbers() {
		assertTrue(Updater.isNewVersion("1.10", "1.9"));
		assertTrue(Updater.isNewVersion("1.0.1", "1.0"));
		assertFalse(Updater.isNewVersion("1.0_r120", "1.0_r100"));
		assertFalse(Updater.isNewVersion("1.0", "1.0.0"));
		assertFalse(Updater.isNewVersion("0.9", "1.0"));
		assertFalse(Updater.isNewVersion("", "1.0"));
	}
}
