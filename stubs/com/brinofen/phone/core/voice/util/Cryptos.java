// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): its cipher helper, AES through javax.crypto.
package com.brinofen.phone.core.voice.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Cryptos {

	/**
	 * Decodes a Base64 text of AES (ECB, PKCS5 padding) cipher bytes with the
	 * key's UTF-8 bytes as the AES key.
	 */
	public static String toDecodeQES(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		byte[] plain = cipher.doFinal(java.util.Base64.getMimeDecoder().decode(data));
		return new String(plain, "UTF-8");
	}
}
