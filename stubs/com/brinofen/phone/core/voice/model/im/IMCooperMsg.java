// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): a message pushed by the enterprise side
// (text, or a file by URL). The device never makes one from the app's own sends.
package com.brinofen.phone.core.voice.model.im;

public class IMCooperMsg extends InstanceMsg {

	private String msgId;
	private final String dateCreated;
	private final String sender;
	private final String receiver;
	private final String message;
	private final String fileUrl;
	private String ext;
	private final String userData;

	public IMCooperMsg(String msgId, String dateCreated, String sender, String receiver, String message,
			String fileUrl, String ext, String userData) {
		this.msgId = msgId;
		this.dateCreated = dateCreated;
		this.sender = sender;
		this.receiver = receiver;
		this.message = message;
		this.fileUrl = fileUrl;
		this.ext = ext;
		this.userData = userData;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	public String getFileUrl() {
		return fileUrl;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	/** Files go whole here, never in chunks. */
	public boolean isChunked() {
		return false;
	}

	public String getUserData() {
		return userData;
	}
}
