// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the group notice that an admin invites the user into a group (declared: the invitation's words).
// Group notices come from the group server side; the device never makes one from the app's calls.
package com.brinofen.phone.core.voice.model.im;

public class IMInviterMsg extends InstanceMsg {

	private final String groupId;
	private final String admin;
	private final String declared;

	public IMInviterMsg(String groupId, String admin, String declared) {
		this.groupId = groupId;
		this.admin = admin;
		this.declared = declared;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getAdmin() {
		return admin;
	}

	public String getDeclared() {
		return declared;
	}
}
