package com.brinofen.rentarix.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description: 字母对应的拨号键数字(2 abc, 3 def ... 9 wxyz), 大小写都有
 * </p>
 */
public class DialNumberMap {

	public static final Map<Character, Integer> numberMap = new HashMap<Character, Integer>();

	static {
		String[] keys = { "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };
		for (int i = 0; i < keys.length; i++) {
			for (char c : keys[i].toCharArray()) {
				// Letters start on key 2, so the group index plus 2 is the key; "pqrs" at index 5
				// maps to 7.
				numberMap.put(c, i + 2);
				numberMap.put(Character.toUpperCase(c), i + 2);
			}
		}
	}
}
