// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the chatroom notice that members left.
package com.brinofen.phone.core.voice.model.chatroom;

public class ChatroomExitMsg extends ChatroomMsg {

	private final String[] whos;

	public ChatroomExitMsg(String roomNo, String[] whos) {
		super(roomNo);
		this.whos = whos;
	}

	public String[] getWhos() {
		return whos;
	}
}
