// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the chatroom (voice conference) callbacks
// of a device. onChatrooms (the room list) is never reported: the app asks for no list.
package com.brinofen.phone.core.voice.listener;

import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.chatroom.Chatroom;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMsg;

import java.util.List;

public interface OnChatroomListener {

	/** The result of starting or joining a room. */
	void onChatroomState(CloopenReason reason, String confNo);

	void onChatroomMembers(CloopenReason reason, List<ChatroomMember> members);

	void onChatroomInviteMembers(CloopenReason reason, String confNo);

	void onChatroomDismiss(CloopenReason reason, String roomNo);

	void onChatroomRemoveMember(CloopenReason reason, String member);

	void onSetMemberSpeakOpt(CloopenReason reason, String member);

	void onChatrooms(CloopenReason reason, List<Chatroom> chatrooms);

	/** A notice to the room's members: join, exit, dismiss, removal, speak right. */
	void onReceiveChatroomMsg(ChatroomMsg msg);
}
