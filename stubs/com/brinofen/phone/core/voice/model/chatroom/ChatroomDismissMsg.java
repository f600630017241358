// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the chatroom notice that the room was dismissed.
package com.brinofen.phone.core.voice.model.chatroom;

public class ChatroomDismissMsg extends ChatroomMsg {

	public ChatroomDismissMsg(String roomNo) {
		super(roomNo);
	}
}
