// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): an interphone member, as the interphone
// callbacks name it. The app starts no interphone, so the device never lists one.
package com.brinofen.phone.core.voice.model.interphone;

import java.io.Serializable;

public class InterphoneMember implements Serializable {
}
