/*
 * Plain data record for a system message, extending Document so it can also be built from a list
 * of child documents. It holds an id, a message type, verification text, two integer states, owner
 * and party strings, a contact id and a timestamp. Each field has a getter and setter that store
 * and return values unchanged, with no checks.
 */
package com.brinofen.rentarix.model.im;

import com.brinofen.rentarix.model.Document;

import java.util.List;

public class IMSystemMessage extends Document {
    private static final long serialVersionUID = 1L;
    private long id;
    private int messageType;
    private String verifyMsg;
    private int readState;
    private int state;
    private String contactUser;
    private String belongTo;// 属于谁的系统消息
    private String who;
    /**
     * Neither this field nor contactUser is set by the eight-argument constructor, so both stay
     * null until their setters are called.
     */
    private String contactId;
    private long curDate;

    public long getId() {
        return id;
    }

    public void setId(long anId) {
        id = anId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int aMessageType) {
        messageType = aMessageType;
    }

    public String getVerifyMsg() {
        return verifyMsg;
    }

    public void setVerifyMsg(String aVerifyMsg) {
        verifyMsg = aVerifyMsg;
    }

    public int getState() {
        return state;
    }

    public void setState(int aState) {
        state = aState;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String aContact) {
        contactId = aContact;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String aWho) {
        who = aWho;
    }

    public long getCurDate() {
        return curDate;
    }

    public void setCurDate(long aCurDate) {
        curDate = aCurDate;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int aReadState) {
        readState = aReadState;
    }

    public String getContactUser() {
        return contactUser;
    }

    public void setContactUser(String aContactUser) {
        contactUser = aContactUser;
    }

    public String getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(String aBelongTo) {
        belongTo = aBelongTo;
    }

    public IMSystemMessage() {
        super();
    }

    /**
     * The child list is handed straight to Document's constructor; none of this class's fields are
     * set.
     */
    public IMSystemMessage(List<? extends Document> children) {
        super(children);
    }

    /**
     * Assigns eight fields in order and leaves contactUser and contactId null.
     */
    public IMSystemMessage(long anId, int aMessageType, String aVerifyMsg, int aReadState,
            int aState, String aBelongTo, String aWho, long aCurDate) {
        super();
        id = anId;
        messageType = aMessageType;
        verifyMsg = aVerifyMsg;
        readState = aReadState;
        state = aState;
        belongTo = aBelongTo;
        who = aWho;
        curDate = aCurDate;
    }

    @Override
    public String toString() {
        // Includes contactUser but not contactId, so two records differing only in contactId print
        // the same text.
        return "IMSystemMessage [id=" + id + ", messageType=" + messageType + ", verifyMsg="
                + verifyMsg + ", readState=" + readState + ", state=" + state + ", contactUser="
                + contactUser + ", belongTo=" + belongTo + ", who=" + who + ", curDate=" + curDate
                + "]";
    }

}
