/*
 * Splits a raw packet via ProtocolUtil into element 0 as the Header and element 1 as the Body,
 * which this class owns and releases together.
 */
package com.brinofen.rentarix.model.udp;

import com.brinofen.rentarix.utils.ProtocolUtil;

public class Request {

    private Header header;
    private Body body;

    public Request(String packet) {
        String[] packetArray = ProtocolUtil.getResponseHeaderAndBody(packet);
        this.header = new Header(packetArray[0]);
        this.body = new Body(packetArray[1]);
    }

    public Header getHeader() {
        return header;
    }

    public Body getResponseBody() {
        return body;
    }

    public boolean isSkip() {
        return header.skip();
    }
    
    /**
     * After release both getters return null and isSkip throws, so call this last.
     */
    public void released() {
        if(header != null) {
            header.released();
            header = null;
        }
        if(body != null) {
            body.released();
            body = null;
        }
    }

}
