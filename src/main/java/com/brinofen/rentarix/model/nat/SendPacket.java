/*
 * Carries one outgoing packet: its raw bytes, the destination host and port, a recipients string,
 * message ids and a SendPacketType tag. Getters convert on demand, turning the buffer into a
 * String and the host into an InetAddress. released() drops the references after Packet's own
 * release.
 */
package com.brinofen.rentarix.model.nat;

import com.brinofen.rentarix.utils.TextUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SendPacket extends Packet {

    private static final long serialVersionUID = -7965651277903522369L;

    /**
     * Tags what an outgoing packet is for; getTypeName turns the tag into a label.
     */
    public static enum SendPacketType {
        NAT,
        SEND_MESSAGES,
        RECEIVE_MESSAGES,
        TTL,
        RESPONSE_SERVER;
    }

    private byte[] packetBuffer;
    private String addr;
    private int port;
    private String recipients;
    private SendPacketType sendType;
    private String[] ids;

    /**
     * A null sendType yields "NONE".
     */
    public String getTypeName() {
        String packetName = "NONE";
        if (sendType == SendPacketType.NAT) {
            packetName = "NAT";
        } else if (sendType == SendPacketType.SEND_MESSAGES) {
            packetName = "SEND_MESSAGES";
        } else if (sendType == SendPacketType.RECEIVE_MESSAGES) {
            packetName = "RECEIVE_MESSAGES";
        } else if (sendType == SendPacketType.TTL) {
            packetName = "TTL";
        } else if (sendType == SendPacketType.RESPONSE_SERVER) {
            packetName = "RESPONSE_SERVER";
        }
        return packetName;
    }

    public String getPacket() {
        // Decodes with the platform default charset; the buffer must be set first, as a null
        // buffer throws.
        return new String(packetBuffer, 0, packetBuffer.length);
    }

    public void setPacketBuffer(byte[] packetBuffer) {
        this.packetBuffer = packetBuffer;
    }

    public byte[] getPacketBuffer() {
        return packetBuffer;
    }

    public InetAddress getAddr() {
        InetAddress inetAddress = null;
        try {
            // Resolves on every call rather than caching; an unresolvable host prints the error
            // and returns null, and a null addr resolves to the loopback address.
            inetAddress = InetAddress.getByName(addr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return inetAddress;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public SendPacketType getSendType() {
        return sendType;
    }

    public void setSendType(SendPacketType sendType) {
        this.sendType = sendType;
    }

    public String[] getIds() {
        return ids;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    @Override
    public void released() {
        // Runs the parent release first; port keeps its value.
        super.released();
        sendType = null;
        recipients = null;
        addr = null;
        packetBuffer = null;
        TextUtil.releaseStringArray(ids);
    }

}
