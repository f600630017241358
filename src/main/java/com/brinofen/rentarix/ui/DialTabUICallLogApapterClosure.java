/*
 * Click listener that holds one call-log item; a click passes that item to
 * DialTabUI.skipCallDetails, and onClick does not read the stored adapter.
 */
package com.brinofen.rentarix.ui;

import android.view.View;

import com.brinofen.rentarix.model.list.CallsListItem;

class DialTabUICallLogApapterClosure implements View.OnClickListener {

	final DialTabUI.CallLogApapter adapter;
	private final CallsListItem voipCall;

	DialTabUICallLogApapterClosure(DialTabUI.CallLogApapter adapter, CallsListItem voipCall) {
		this.adapter = adapter;
		this.voipCall = voipCall;
	}

	@Override
	public void onClick(View v) {
		DialTabUI.skipCallDetails(voipCall);
	}

}
