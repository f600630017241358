// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): a chatroom's description, as the app
// passes it along in an intent.
package com.brinofen.phone.core.voice.model.chatroom;

import java.io.Serializable;

public class Chatroom implements Serializable {

	private String creator;
	private String joined;
	private String roomNo;
	private String roomName;
	private String square;
	private String validate;

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setJoined(String joined) {
		this.joined = joined;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setSquare(String square) {
		this.square = square;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}
}
