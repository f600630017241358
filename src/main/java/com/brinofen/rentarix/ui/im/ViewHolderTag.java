/*
 * Tag set on clickable chat-row views, so that one shared click listener can tell which message,
 * list position and click kind was hit.
 */
package com.brinofen.rentarix.ui.im;

import com.brinofen.rentarix.model.im.IMessageDetail;

/**
 * 聊天行中可点击控件的 Tag：消息、位置和点击的类型
 * type: 0 文本 1 文件 2 语音 3 图片 4 重发 5 会议邀请 6 VoIP/视频 8 VIP 9 模板消息
 */
public class ViewHolderTag {

	public IMessageDetail detail;
	public int position;
	public int type;
	/**
	 * type 6 时：是否视频通话
	 */
	public boolean voipcall;

	public static ViewHolderTag createTag(IMessageDetail detail, int type, int position) {
		ViewHolderTag tag = new ViewHolderTag();
		tag.detail = detail;
		tag.type = type;
		tag.position = position;
		return tag;
	}

	/**
	 * Builds the tag through the three-argument factory and then adds the video flag, which
	 * otherwise stays false.
	 */
	public static ViewHolderTag createTag(IMessageDetail detail, int type, int position,
			boolean voipcall) {
		ViewHolderTag tag = createTag(detail, type, position);
		tag.voipcall = voipcall;
		return tag;
	}
}
