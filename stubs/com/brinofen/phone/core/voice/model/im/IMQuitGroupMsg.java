// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the group notice that a member quit a group.
// Group notices come from the group server side; the device never makes one from the app's calls.
package com.brinofen.phone.core.voice.model.im;

public class IMQuitGroupMsg extends InstanceMsg {

	private final String groupId;
	private final String member;

	public IMQuitGroupMsg(String groupId, String member) {
		this.groupId = groupId;
		this.member = member;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getMember() {
		return member;
	}
}
