// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the interphone notice that the meeting is over.
package com.brinofen.phone.core.voice.model.interphone;

public class InterphoneOverMsg extends InterphoneMsg {
}
