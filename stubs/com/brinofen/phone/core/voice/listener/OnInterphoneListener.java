// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the interphone (push-to-talk) callbacks of
// a device. The app starts no interphone, so the stand-in never reports these.
package com.brinofen.phone.core.voice.listener;

import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMember;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMsg;

import java.util.List;

public interface OnInterphoneListener {

	void onInterphoneState(CloopenReason reason, String confNo);

	void onInterphoneMembers(CloopenReason reason, List<InterphoneMember> members);

	void onControlMicState(CloopenReason reason, String speaker);

	void onReleaseMicState(CloopenReason reason);

	void onReceiveInterphoneMsg(InterphoneMsg msg);
}
