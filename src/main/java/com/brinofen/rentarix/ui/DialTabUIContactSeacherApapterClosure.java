/*
 * Click listener that holds one contact from the search adapter; onClick passes that contact to
 * DialTabUI.skipCallDetails and does not use the adapter field.
 */
package com.brinofen.rentarix.ui;

import android.view.View;

import com.brinofen.rentarix.model.list.SimpleContact;

class DialTabUIContactSeacherApapterClosure implements View.OnClickListener {

	final DialTabUI.ContactSeacherApapter adapter;
	private final SimpleContact contact;

	DialTabUIContactSeacherApapterClosure(DialTabUI.ContactSeacherApapter adapter,
			SimpleContact contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public void onClick(View v) {
		DialTabUI.skipCallDetails(contact);
	}

}
