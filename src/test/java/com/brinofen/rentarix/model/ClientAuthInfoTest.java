/*
 * Two checks on ClientAuthInfo. setRestHost splits a host string at the colon into IP and port,
 * and the port becomes 443 when none is given. clone() returns a copy whose values survive
 * released() on the original.
 */
package com.brinofen.rentarix.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClientAuthInfoTest {

	@Test
	public void restHostSplitsIntoIpAndPortWithHttpsPortWhenNoneGiven() {
		ClientAuthInfo info = new ClientAuthInfo();
		info.setRestHost("127.0.0.1:8883");
		assertEquals("127.0.0.1", info.getRestIP());
		assertEquals("8883", info.getRestPort());

		info.setRestHost("rest.example.com");
		assertEquals("rest.example.com", info.getRestIP());
		assertEquals("443", info.getRestPort());
	}

	@Test
	public void cloneKeepsTheValuesWhenTheOriginalIsReleased() throws Exception {
		ClientAuthInfo info = new ClientAuthInfo();
		info.setVoipAccount("89077100000001");
		info.setCompanyInvite("3");
		ClientAuthInfo copy = (ClientAuthInfo) info.clone();
		// released() is called on the original only after cloning, so the asserts show the copy
		// keeps its values on its own.
		info.released();
		assertEquals("89077100000001", copy.getVoipAccount());
		assertEquals("3", copy.getCompanyInvite());
	}

}
