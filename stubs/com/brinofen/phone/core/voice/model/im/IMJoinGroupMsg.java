// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the group notice that a proposer joined a group.
// Group notices come from the group server side; the device never makes one from the app's calls.
package com.brinofen.phone.core.voice.model.im;

public class IMJoinGroupMsg extends InstanceMsg {

	private final String groupId;
	private final String proposer;

	public IMJoinGroupMsg(String groupId, String proposer) {
		this.groupId = groupId;
		this.proposer = proposer;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getProposer() {
		return proposer;
	}
}
