/*
 * Chat room member extended with a display name, a phone number and replaceable ForbidOptions. The
 * constructor takes the base class's options value once; getOptions then returns this field, so
 * setOptions changes what callers see without touching the base class's own value.
 */
package com.brinofen.rentarix.ui.chatroom;

import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMsg;

/**
 * 聊天室成员，带通讯录里的名称、手机号和可修改的发言权限
 */
public class NewChatroomMember extends ChatroomMember {

	private static final long serialVersionUID = 1L;

	private String displayName;
	private String phoneNumber;
	private ChatroomMsg.ForbidOptions options;

	public NewChatroomMember(String number, String type) {
		super(number, type);
		options = super.getOptions();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public ChatroomMsg.ForbidOptions getOptions() {
		return options;
	}

	public void setOptions(ChatroomMsg.ForbidOptions options) {
		this.options = options;
	}
}
