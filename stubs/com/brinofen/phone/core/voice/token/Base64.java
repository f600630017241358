// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): its Base64 codec, handed on to java.util.Base64.
package com.brinofen.phone.core.voice.token;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks and other non-alphabet characters in the text are skipped. */
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
