// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): a chatroom member (type "1" the creator,
// "0" the others) with its speak right.
package com.brinofen.phone.core.voice.model.chatroom;

import java.io.Serializable;

public class ChatroomMember implements Serializable {

	private final String number;
	private final String type;
	private final ChatroomMsg.ForbidOptions options = new ChatroomMsg.ForbidOptions();

	public ChatroomMember(String number, String type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	public ChatroomMsg.ForbidOptions getOptions() {
		return options;
	}
}
