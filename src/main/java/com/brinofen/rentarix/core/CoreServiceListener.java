/*
 * Callbacks through which a core service reports toasts, triggered actions, version updates,
 * contact-state changes and request errors.
 */
package com.brinofen.rentarix.core;

import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.nat.SysPacket;

import java.util.ArrayList;

public interface CoreServiceListener {

	void onShowToast(CharSequence message);

	void onTriggerAction(int action);

	void onUpdateVersion(SysPacket sysPacket);

	void onContactsStateChanged(ArrayList<ContactState.Entry> contactStates);

	void onRequestError(int code, String msg);

}
