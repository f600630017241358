// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the group notice of an admin's answer to the user's join request (confirm "0": accepted).
// Group notices come from the group server side; the device never makes one from the app's calls.
package com.brinofen.phone.core.voice.model.im;

public class IMReplyJoinGroupMsg extends InstanceMsg {

	private final String groupId;
	private final String admin;
	private final String confirm;

	public IMReplyJoinGroupMsg(String groupId, String admin, String confirm) {
		this.groupId = groupId;
		this.admin = admin;
		this.confirm = confirm;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getAdmin() {
		return admin;
	}

	public String getConfirm() {
		return confirm;
	}
}
