/*
 * Holds one entry of the conversation list as read from storage: the contact, unread count, last
 * message snippet with its date, box type and send status. The constructor sets the stored
 * columns. Afterwards, only sender name, sticky-top state, unread count and user name can be
 * changed. tag has no setter here.
 */
package com.brinofen.rentarix.model.im;

/**
 * 一个会话（im_thread 表）：联系人、未读数、最后一条消息
 */
public class IMConversation {

	private long id;
	private long threadId;
	private String mobileNum;
	private String contactId;
	private String userName;
	/**
	 * The constructor never sets this field, so it stays null until a caller fills it through the
	 * setter.
	 */
	private String sender_name;// 最后一条群组消息的发送人
	private int unreadCount;
	private String snippet;// 最后一条消息
	private long date;
	/**
	 * Uses the same codes as the direction field of IMessageDetail.
	 */
	private int boxType;// 1 收件箱，3 草稿箱，4 发件箱
	private int sendStatus;
	private int messageType;
	private int messageCount;
	private String userdata;
	private String tag;
	/**
	 * Starts as false because the constructor does not set it, so callers must apply the pinned
	 * state after loading.
	 */
	private boolean stickyTop;// 置顶

	public IMConversation(long id, long threadId, String mobileNum, String contactId, String userName,
			int unreadCount, String snippet, long date, int boxType, int sendStatus, int messageType,
			int messageCount, String userdata) {
		this.id = id;
		this.threadId = threadId;
		this.mobileNum = mobileNum;
		this.contactId = contactId;
		this.userName = userName;
		this.unreadCount = unreadCount;
		this.snippet = snippet;
		this.date = date;
		this.boxType = boxType;
		this.sendStatus = sendStatus;
		this.messageType = messageType;
		this.messageCount = messageCount;
		this.userdata = userdata;
	}

	public long getId() {
		return id;
	}

	public long getThreadId() {
		return threadId;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public String getContactId() {
		return contactId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getSnippet() {
		return snippet;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public long getDate() {
		return date;
	}

	public int getBoxType() {
		return boxType;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getUserdata() {
		return userdata;
	}

	/**
	 * @return 不为空时该行不是一个联系人的会话
	 */
	public String getTag() {
		return tag;
	}

	public boolean isStickyTop() {
		return stickyTop;
	}

	public void setStickyTop(boolean stickyTop) {
		this.stickyTop = stickyTop;
	}

}
