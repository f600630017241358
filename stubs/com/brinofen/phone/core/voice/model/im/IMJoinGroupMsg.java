// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the group notice that a proposer joined a group
// with no asking (an open group, or an accepted invitation). A kind of proposer notice: the app files it as an
// application that needs no answer (DeptEmploSQlManager reads it as an IMProposerMsg).
// Group notices come from the group server side; the device never makes one from the app's calls.
package com.brinofen.phone.core.voice.model.im;

public class IMJoinGroupMsg extends IMProposerMsg {

	public IMJoinGroupMsg(String groupId, String proposer) {
		super(groupId, proposer, "");
	}
}
