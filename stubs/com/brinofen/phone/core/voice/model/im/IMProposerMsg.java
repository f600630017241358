// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the group notice that a proposer asks to join a group (declared: the request's words).
// Group notices come from the group server side; the device never makes one from the app's calls.
package com.brinofen.phone.core.voice.model.im;

public class IMProposerMsg extends InstanceMsg {

	private final String groupId;
	private final String proposer;
	private final String declared;

	public IMProposerMsg(String groupId, String proposer, String declared) {
		this.groupId = groupId;
		this.proposer = proposer;
		this.declared = declared;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getProposer() {
		return proposer;
	}

	public String getDeclared() {
		return declared;
	}
}
