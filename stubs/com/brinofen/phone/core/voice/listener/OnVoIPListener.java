// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the call callbacks of a device. Of these
// the in-process switch reports proceeding, alerting, answered, released, make-call failures, callback results
// and DTMF; the others belong to media the stand-in has not (pause, transfer, video, media updates).
package com.brinofen.phone.core.voice.listener;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;

public interface OnVoIPListener {

	void onCallProceeding(String callid);

	void onCallAlerting(String callid);

	void onCallAnswered(String callid);

	void onCallPaused(String callid);

	void onCallPausedByRemote(String callid);

	void onCallReleased(String callid);

	void onCallTransfered(String callid, String destination);

	void onMakeCallFailed(String callid, DeviceListener.Reason reason);

	void onCallback(int reason, String src, String dest);

	void onCallMediaUpdateRequest(String callid, int callType);

	void onCallMediaUpdateResponse(String callid, int callType);

	void onCallVideoRatioChanged(String callid, String resolution);

	void onCallVideoRatioChanged(String callId, int width, int height);

	void onCallMediaInitFailed(String callid, int reason);

	void onCallMediaInitFailed(String callId, Device.CallType callType);

	void onSwitchCallMediaTypeRequest(String callId, Device.CallType callType);

	void onSwitchCallMediaTypeResponse(String callId, Device.CallType callType);

	void onDtmfReceived(String callId, char dtmf);

	void onTransferStateSucceed(String callid, boolean result);
}
