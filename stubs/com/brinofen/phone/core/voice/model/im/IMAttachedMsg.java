// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): a file instant message (voice, image or
// any file); its file URL is its https address on the cloud's file store.
package com.brinofen.phone.core.voice.model.im;

public class IMAttachedMsg extends InstanceMsg {

	private final String msgId;
	private final String dateCreated;
	private final String sender;
	private final String receiver;
	private final String fileUrl;
	private String ext;
	private final long fileSize;
	private final String userData;

	public IMAttachedMsg(String msgId, String dateCreated, String sender, String receiver, String fileUrl,
			String ext, long fileSize, String userData) {
		this.msgId = msgId;
		this.dateCreated = dateCreated;
		this.sender = sender;
		this.receiver = receiver;
		this.fileUrl = fileUrl;
		this.ext = ext;
		this.fileSize = fileSize;
		this.userData = userData;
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

	public String getFileUrl() {
		return fileUrl;
	}

	/** The file's extension without the dot, e.g. "amr" for a voice message. */
	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public long getFileSize() {
		return fileSize;
	}

	/** Files go whole here, never in chunks. */
	public boolean isChunked() {
		return false;
	}

	public String getUserData() {
		return userData;
	}
}
