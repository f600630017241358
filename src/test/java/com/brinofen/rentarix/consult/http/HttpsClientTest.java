/*
 * Checks that HttpsConnect.request ends in onError when the address is unknown, when onSuccess
 * throws, and when the server is down, with onSuccess reached only in the second case.
 */
package com.brinofen.rentarix.consult.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class HttpsClientTest {

	private RentarixServer server;

	@Before
	public void startServer() throws Exception {
		server = new RentarixServer(RentarixServer.DEFAULT_PORT);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aFailedRequestEndsInOnErrorAndNeverInOnSuccess() throws Exception {
		// a non-2xx answer: an address the server does not know
		assertEquals("error", send(SCRequest.SPECITAL_PATH + "noSuchCall", false));
		// the answer came, but its handling failed
		assertEquals("success error", send(SCRequest.QUERY_BILLS, true));
		// the server is down
		server.stop();
		assertEquals("error", send(SCRequest.QUERY_BILLS, false));
	}

	/**
	 * Records each callback in order and returns them joined by spaces, for example "error" or
	 * "success error".
	 */
	private static String send(String address, boolean failInHandler) {
		List<String> calls = new ArrayList<String>();
		HashMap<String, String> params = new HashMap<String, String>();
		// The same sickPhone parameter goes with every request.
		params.put("sickPhone", "13900000031");
		HttpsConnect.getInstance().request(address, params, new HttpResponse() {
			@Override
			public void onSuccess(SCRequest response) throws Exception {
				calls.add("success");
				if (failInHandler) {
					throw new Exception("bad content");
				}
			}

			@Override
			public void onError(String error) {
				// An error that arrives without a message fails the test.
				assertTrue(error != null);
				calls.add("error");
			}
		});
		// A throwing handler must be followed by onError, so success alone ends the wait only when
		// failInHandler is false.
		AppHost.waitFor(address, () -> calls.contains("error") || (calls.contains("success") && !failInHandler));
		return String.join(" ", calls);
	}
}
