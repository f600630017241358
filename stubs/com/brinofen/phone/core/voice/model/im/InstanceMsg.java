// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the base of every instant message the
// device sends or receives.
package com.brinofen.phone.core.voice.model.im;

import java.io.Serializable;

public abstract class InstanceMsg implements Serializable {
}
