// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): a notice about a chatroom, sent by the
// device to the room's members.
package com.brinofen.phone.core.voice.model.chatroom;

import java.io.Serializable;

public abstract class ChatroomMsg implements Serializable {

	/** A member's speak right: inSpeak 1 may speak (the default), 0 is silenced. */
	public static class ForbidOptions implements Serializable {
		public int inSpeak = 1;
	}

	private final String roomNo;

	protected ChatroomMsg(String roomNo) {
		this.roomNo = roomNo;
	}

	public String getRoomNo() {
		return roomNo;
	}
}
