// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): a text instant message.
package com.brinofen.phone.core.voice.model.im;

public class IMTextMsg extends InstanceMsg {

	private final String msgId;
	private final String dateCreated;
	private final String sender;
	private final String receiver;
	private final String message;
	private String userData;

	/** type: the text type ("0", plain text; the only kind here). */
	public IMTextMsg(String msgId, String dateCreated, String sender, String receiver, String message, String type) {
		this.msgId = msgId;
		this.dateCreated = dateCreated;
		this.sender = sender;
		this.receiver = receiver;
		this.message = message;
	}

	public String getMsgId() {
		return msgId;
	}

	/** yyyy-MM-dd HH:mm:ss */
	public String getDateCreated() {
		return dateCreated;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getMessage() {
		return message;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}
}
