package com.brinofen.rentarix.core;

import com.brinofen.rentarix.model.Document;

/**
 *
 * UI callback, include notify ui update and handle exception,input messages
 * @name UICallback.java
 */
public interface UICallback extends ProgressListener {

	/**
	 * Message codes; for example, 0x104b is 4171.
	 */
	int WHAT_NETWORK_ERROR = 0x104b;
	int WHAT_MESSAGE_ERROR = 0x104c;
	int WHAT_CONTACTS_ERROR = 0x104d;
	int WHAT_UNKNOWN_ERROR = 0x104a;
	int WHAT_UPLOAD_CONTACTS_ERROR = 0x104e;
	int WHAT_SERVER_ERROR = 0x104f;
	int WHAT_BACK_ERROR = 0x105a;
	int WHAT_CUSTOM_PROGRESS = 0x101a;
	int WHAT_SHOW_PROGRESS = 0x101b;
	int WHAT_NOTIFY_PROGRESS = 0x101c;
	
	int WHAT_CLOSE_PROGRESS = 0x103;
	int WHAT_UI_UPDATED = 0x100;

	/**
	 * handleGetVoipAccount saves the account only when the response code equals this string.
	 */
	String SUCCESS_CODE = "000000";

	/**
	 * on process handler
	 *
	 * @param doc
	 */
	void onProcess(Document doc);

	/**
	 * on error handler
	 *
	 * @param key
	 * @param exception
	 */
	void onError(String key, Exception exception);

}
