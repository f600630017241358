/*
 * Per-user chat settings that round-trip through one database row: setCursor reads five columns
 * into the fields, and buildContentValues writes the same five columns back.
 */
package com.brinofen.rentarix.model.im;

import android.content.ContentValues;
import android.database.Cursor;

public class UserSetting {

	/**
	 * -1 until setCursor loads an id from a row.
	 */
	public int id = -1;
	
	public boolean newMsgNotification = true;
	
	public boolean stickyTop = false;
	
	public boolean onScreenName = true;
	
	public String username;
	
	public void setCursor(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("ID"));
		// Each flag is true only when the stored value is exactly 1; any other value reads as
		// false.
		newMsgNotification = cursor.getInt(cursor.getColumnIndex("new_msg_notification")) == 1 ? true : false;
		stickyTop = cursor.getInt(cursor.getColumnIndex("sticky_top")) == 1 ? true : false;
		onScreenName = cursor.getInt(cursor.getColumnIndex("on_screen_name")) == 1 ? true : false;
		username = cursor.getString(cursor.getColumnIndex("username"));
	}
	
	public ContentValues buildContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("ID", id);
		// Booleans are written as 1 or 0, which setCursor reads back as the same values.
		cv.put("new_msg_notification", newMsgNotification ? 1 : 0);
		cv.put("sticky_top", stickyTop ? 1 : 0);
		cv.put("on_screen_name", onScreenName ? 1 : 0); 
		cv.put("username", username);
		return cv;
	}
}
