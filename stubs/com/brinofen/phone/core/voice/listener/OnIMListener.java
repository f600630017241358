// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the instant-message callbacks of a device.
// The in-process switch reports sends, receipts, downloads and confirmations; recording and playing belong to
// the audio the stand-in has not.
package com.brinofen.phone.core.voice.listener;

import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;

public interface OnIMListener {

	void onSendInstanceMessage(CloopenReason reason, InstanceMsg msg);

	void onReceiveInstanceMessage(InstanceMsg msg);

	/** fileName: the local path the attachment was downloaded to. */
	void onDownloadAttached(CloopenReason reason, String fileName);

	void onConfirmIntanceMessage(CloopenReason reason);

	void onRecordingAmplitude(double amplitude);

	void onRecordingTimeOut(long duration);

	void onFinishedPlaying();
}
