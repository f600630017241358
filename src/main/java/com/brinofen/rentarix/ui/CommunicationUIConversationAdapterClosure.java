/*
 * Handler that, on message 0, puts the adapter's loaded head bitmap into the current holder's
 * avatar view and refreshes the list; other messages are ignored.
 */
package com.brinofen.rentarix.ui;

import android.os.Handler;
import android.os.Message;

class CommunicationUIConversationAdapterClosure extends Handler {
	final CommunicationUI.ConversationAdapter adapter;

	CommunicationUIConversationAdapterClosure(CommunicationUI.ConversationAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// 头像加载完成，刷新视图
			adapter.mViewHolder.user_avatar.setImageBitmap(adapter.mHeadImgBitm);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
