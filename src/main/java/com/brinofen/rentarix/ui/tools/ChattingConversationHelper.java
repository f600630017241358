/*
 * Builds what a conversation row shows for its last message: a snippet text and an optional
 * failure icon. getChattingSnippent maps media message types to fixed labels, adds a draft or
 * group-sender prefix, and formats the result with SpannableStringUtils.
 * getChattingSnippentCompoundDrawables returns the icon only for a failed outgoing message.
 */
package com.brinofen.rentarix.ui.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.utils.SpannableStringUtils;
import com.brinofen.rentarix.utils.TextUtil;

/**
 * 会话列表中最后一条消息的摘要
 */
public class ChattingConversationHelper {

	/**
	 * 按消息类型显示摘要，群组消息前加发送人，草稿前加[草稿]
	 */
	public static CharSequence getChattingSnippent(Context context, IMConversation conversation,
			int textSize) {
		if (conversation == null) {
			return "";
		}
		String snippet;
		// Types 2, 3, 4, 8, 9 and 10 use fixed labels; any other type shows the stored snippet,
		// and a null snippet shows as empty.
		switch (conversation.getMessageType()) {
		case 2:
			snippet = context.getString(R.string.chatting_snippet_file);
			break;
		case 3:
			snippet = context.getString(R.string.chatting_snippet_voice);
			break;
		case 4:
			snippet = context.getString(R.string.chatting_snippet_image);
			break;
		case 8:
			snippet = context.getString(R.string.chatting_snippet_voip);
			break;
		case 9:
			snippet = context.getString(R.string.chatting_snippet_video);
			break;
		case 10:
			snippet = context.getString(R.string.chatting_snippet_chatroom);
			break;
		default:
			snippet = conversation.getSnippet() == null ? "" : conversation.getSnippet();
			break;
		}
		// Box type 3 gets the draft prefix and never a sender prefix. Box type 1 in a group, with
		// a sender name and a message type other than 6, becomes "Name: " followed by the snippet.
		if (conversation.getBoxType() == 3) {
			snippet = context.getString(R.string.chatting_snippet_draft) + snippet;
		} else if (conversation.getBoxType() == 1 && TextUtil.isGroupContact(conversation.getContactId())
				&& !TextUtils.isEmpty(conversation.getSender_name())
				&& conversation.getMessageType() != 6) {
			snippet = conversation.getSender_name() + ": " + snippet;
		}
		return SpannableStringUtils.getTextFormat(context, snippet, textSize);
	}

	/**
	 * 最后一条发出的消息发送失败时显示失败图标
	 */
	public static Drawable getChattingSnippentCompoundDrawables(Context context,
			IMConversation conversation) {
		// Only box type 4 with send status 0 gets the icon; every other case returns null.
		if (conversation == null || conversation.getBoxType() != 4
				|| conversation.getSendStatus() != 0) {
			return null;
		}
		Drawable drawable = context.getResources().getDrawable(R.drawable.chatting_msg_state_failed);
		// 16 density-independent pixels, for example 32 px at density 2.0; the bounds must be set
		// for the drawable to draw as a compound drawable.
		int size = (int) (context.getResources().getDisplayMetrics().density * 16);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
