// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the chatroom notice that a member's speak
// right was changed by the creator.
package com.brinofen.phone.core.voice.model.chatroom;

public class ChatroomMemberForbidOpt extends ChatroomMsg {

	private final String member;
	private final ForbidOptions options;

	public ChatroomMemberForbidOpt(String roomNo, String member, ForbidOptions options) {
		super(roomNo);
		this.member = member;
		this.options = options;
	}

	public String getMember() {
		return member;
	}

	public ForbidOptions getOptions() {
		return options;
	}
}
