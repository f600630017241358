/*
 * Holds a server reply of kind IM_PUSH or IM_STATUS as a list of Entry records plus a total count
 * kept as text. Entries are added one at a time, and the list is created on the first add.
 * released() clears each entry before dropping the list, so getEntryList returns null both before
 * any add and after release.
 */
package com.brinofen.rentarix.model.nat;

import java.util.ArrayList;

public class ServerPacket extends Packet {

    /**
     * Number of leading characters getClientmsgid strips from the stored message id.
     */
    public static final int MESEAGE_PREFIX_LENGTH = 14;

    private static final long serialVersionUID = -6865623795471173380L;

    static public enum EntryType {
        IM_PUSH, IM_STATUS;
    }

    private EntryType entryType;
    private ArrayList<Entry> entryList;
    /**
     * Kept as received and parsed only when getTotalnum is called.
     */
    private String totalnum;

    public void addEntryList(Entry entry) {
        if (entryList == null) {
            entryList = new ArrayList<Entry>();
        }
        entryList.add(entry);
    }

    public EntryType getEntryType() {
        return entryType;
    }

    public void setEntryType(EntryType entryType) {
        this.entryType = entryType;
    }

    public int getTotalnum() {
        int totalnum = 0;
        try {
            // A null or non-numeric value, such as "12a", throws NumberFormatException and leaves
            // the result at 0.
            totalnum = Integer.parseInt(this.totalnum);
        } catch (NumberFormatException e) {
        }
        return totalnum;
    }

    public void setTotalnum(String totalnum) {
        this.totalnum = totalnum;
    }

    public ArrayList<Entry> getEntryList() {
        return entryList;
    }

    @Override
    public void released() {
        super.released();
        totalnum = null;
        if (entryList != null) {
            // Each non-null entry has its fields nulled before the list is emptied.
            for (Entry item : entryList) {
                if (item != null) {
                    item.released();
                }
            }
            entryList.clear();
            entryList = null;
        }
    }

    /**
     * One message or status record, with every field held as a string.
     */
    public static class Entry {
        private String message;
        private String arrivedtime;
        private String mobile;
        private String clientmsgid;
        private String msgstate;
        private String errorcode;
        private String errormsg;

        public String getClientmsgid() {
            String md5Key = null;
            // A 20-character id yields its last 6 characters; an id shorter than 14 characters, or
            // null, yields null; exactly 14 yields an empty string.
            if (clientmsgid != null && clientmsgid.length() >= MESEAGE_PREFIX_LENGTH) {
                md5Key = clientmsgid.substring(MESEAGE_PREFIX_LENGTH);
            }
            return md5Key;
        }

        /**
         * Returns the stored id whole, without the prefix cut.
         */
        public String getMsgid() {
            return clientmsgid;
        }

        public void setClientmsgid(String clientmsgid) {
            this.clientmsgid = clientmsgid;
        }

        public String getMsgstate() {
            return msgstate;
        }

        public void setMsgstate(String msgstate) {
            this.msgstate = msgstate;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getArrivedtime() {
            return arrivedtime;
        }

        public void setArrivedtime(String arrivedtime) {
            this.arrivedtime = arrivedtime;
        }

        public String getErrorcode() {
            return errorcode;
        }

        public void setErrorcode(String errorcode) {
            this.errorcode = errorcode;
        }

        public String getErrormsg() {
            return errormsg;
        }

        public void setErrormsg(String errormsg) {
            this.errormsg = errormsg;
        }

        /**
         * Nulls every field; the owning packet calls this from its own released().
         */
        public void released() {
            message = null;
            arrivedtime = null;
            mobile = null;
            clientmsgid = null;
            msgstate = null;
            errorcode = null;
            errormsg = null;
        }

    }

}
