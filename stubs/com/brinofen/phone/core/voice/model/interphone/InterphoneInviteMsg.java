// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the interphone notice that "from" invited
// the user (dateCreated: yyyy-MM-dd HH:mm:ss).
package com.brinofen.phone.core.voice.model.interphone;

public class InterphoneInviteMsg extends InterphoneMsg {

	public String dateCreated;

	public String from;
}
