// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): a notice about an interphone (push-to-talk)
// meeting. The app starts no interphone, so the device never sends one.
package com.brinofen.phone.core.voice.model.interphone;

import java.io.Serializable;

public abstract class InterphoneMsg implements Serializable {

	public String interphoneId;
}
