// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the chatroom notice that members joined.
package com.brinofen.phone.core.voice.model.chatroom;

public class ChatroomJoinMsg extends ChatroomMsg {

	private final String[] whos;

	public ChatroomJoinMsg(String roomNo, String[] whos) {
		super(roomNo);
		this.whos = whos;
	}

	public String[] getWhos() {
		return whos;
	}
}
