/*
 * Parses the header block of a text request into a map via ProtocolUtil, with the request line
 * stored under First-Row. getRequestURI cuts the path out of that line, and getMessageid and
 * getUserid take its last and second-to-last segments.
 */
package com.brinofen.rentarix.model.udp;

import com.brinofen.rentarix.utils.ProtocolUtil;

import java.util.HashMap;

public class Header {

    public static final String HEADER_FIRST_ROW = "First-Row";
    
    private HashMap<String, String> headerMap;

    public Header(String header) {
        headerMap = ProtocolUtil.getResponseHeaderMap(header);
    }

    public String getRequestType() {
        // Takes the first four characters, so "POST /a HTTP/1.1" gives "POST"; it throws if
        // First-Row is absent or shorter than four.
        return headerMap.get(HEADER_FIRST_ROW).substring(0, 4);
    }

    public boolean skip() {
        return getRequestURI().startsWith("");
    }

    public String getContentType() {
        return headerMap.get("Content-Type");
    }

    public String getContentLength() {
        return headerMap.get("Content-Length");
    }

    public String getUserAgent() {
        return headerMap.get("User-Agent");
    }

    public String getHost() {
        return headerMap.get("Host");
    }

    public String getMessageid() {
        String messageid = null;
        try {
            String requestUri = getRequestURI();
            // For "/im/u42/m7" this gives "m7"; an empty URI gives "", since lastIndexOf returns
            // -1.
            int rightIndex = requestUri.lastIndexOf("/");
            messageid = requestUri.substring(rightIndex + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return messageid;
    }

    public String getUserid() {
        String userid = "";
        try {
            String requestUri = getRequestURI();
            int rightIndex = requestUri.lastIndexOf("/");
            // For "/im/u42/m7" the left part is "/im/u42", giving "u42"; an empty URI throws here,
            // is printed, and "" is returned.
            String left = requestUri.substring(0, rightIndex);
            userid = left.substring(left.lastIndexOf("/") + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userid;
    }

    public String getRequestURI() {
        try {
            String firstRow = headerMap.get(HEADER_FIRST_ROW);
            // For "POST /im/u42/m7 HTTP/1.1" the method text is "POST " (length 5), so the slice
            // from 5 to the protocol marker, trimmed, is "/im/u42/m7"; a missing marker or
            // First-Row gives "".
            int leftIndex = firstRow.indexOf("/");
            String requestType = firstRow.substring(0, leftIndex);
            int requestTypeIndex = requestType.length();
            int rightIndex = firstRow.indexOf("HTTP/1.1");
            if (rightIndex != -1) {
                return firstRow.substring(requestTypeIndex, rightIndex).trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public void released() {
        if (headerMap != null) {
            headerMap.clear();
            headerMap = null;
        }
    }

}
