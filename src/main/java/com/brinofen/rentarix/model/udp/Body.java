/*
 * Wraps the raw text of a packet body and decrypts it on request with Cryptos.toDecodeQES.
 */
package com.brinofen.rentarix.model.udp;

import com.brinofen.phone.core.voice.util.Cryptos;
import com.brinofen.rentarix.utils.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Body {

    private String orginBody;

    public Body(String body) {
        this.orginBody = body;
    }

    public String getOrginBody() {
        return orginBody;
    }

    public String decodeBody() {
        return decodeBodyByQES(orginBody);
    }

    private String decodeBodyByQES(String encodeStr) {
        String responseText = null;
        try {
            // The text is turned into bytes with the platform default charset and read back
            // through TextUtil before decryption; any failure, including a null body, is printed
            // and makes the method return null.
            InputStream inputStream = new ByteArrayInputStream(
                    encodeStr.getBytes());
            String binaryPacket = TextUtil.convertStreamToString(inputStream);
            responseText = Cryptos.toDecodeQES("YOUR_QES_KEY",
                    binaryPacket).trim();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseText;
    }

    public void released() {
        orginBody = null;
    }

}
