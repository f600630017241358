// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the result code of a request; 0 is success.
package com.brinofen.phone.core.voice.model;

public class CloopenReason {

	private final int reasonCode;

	public CloopenReason(int reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public boolean isError() {
		return reasonCode != 0;
	}

	@Override
	public String toString() {
		return String.valueOf(reasonCode);
	}
}
