package com.brinofen.rentarix.utils;

import java.util.ArrayList;

/**
 * <p>
 * Description: 聊天表情(Unicode 表情符号 U+1F600 ~ U+1F64F), 首次使用时加载
 * </p>
 */
public class EmoticonUtil {

	private static final int EMOJI_BEGIN = 0x1F600;
	private static final int EMOJI_END = 0x1F64F;

	private static final ArrayList<String> mEmojis = new ArrayList<String>();

	public static synchronized void initEmoji() {
		// Fills only once. synchronized keeps concurrent first calls from adding the 80 code
		// points twice.
		if (!mEmojis.isEmpty()) {
			return;
		}
		for (int codePoint = EMOJI_BEGIN; codePoint <= EMOJI_END; codePoint++) {
			// Each code point is above U+FFFF, so each string is a surrogate pair of length 2.
			mEmojis.add(new String(Character.toChars(codePoint)));
		}
		LogUtil.d("[initEmoji] emoji count " + mEmojis.size());
	}
}
