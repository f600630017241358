// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the group notice that the user was removed from a group.
// Group notices come from the group server side; the device never makes one from the app's calls.
package com.brinofen.phone.core.voice.model.im;

public class IMRemoveMemeberMsg extends InstanceMsg {

	private final String groupId;

	public IMRemoveMemeberMsg(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
