/*
 * Stand-in for the NetworkBench (Tingyun) monitoring SDK's
 * com.networkbench.agent.impl.instrumentation.NBSInstrumentation (the SDK can't be had here):
 * nothing is measured; the real connection and the real response are handed back.
 */
package com.networkbench.agent.impl.instrumentation;

import java.io.IOException;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class NBSInstrumentation {

	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}

	public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}
