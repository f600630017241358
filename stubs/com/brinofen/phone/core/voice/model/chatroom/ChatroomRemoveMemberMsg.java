// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the chatroom notice that a member was removed by the creator.
package com.brinofen.phone.core.voice.model.chatroom;

public class ChatroomRemoveMemberMsg extends ChatroomMsg {

	private final String who;

	public ChatroomRemoveMemberMsg(String roomNo, String who) {
		super(roomNo);
		this.who = who;
	}

	public String getWho() {
		return who;
	}
}
