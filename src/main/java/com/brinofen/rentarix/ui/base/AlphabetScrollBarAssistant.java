/*
 * Holds a sorted copy of the list items together with each item's pinyin and index letter.
 * setDatas computes these once and stores them both in identity-keyed maps and, through setPinyin
 * and setLetter, in the items themselves. getPosByLetter maps an index-bar letter to a list
 * position, and matchKey filters by name, number or pinyin.
 */
package com.brinofen.rentarix.ui.base;

import android.text.TextUtils;
import android.widget.ListView;

import com.brinofen.rentarix.consult.util.CharactorParse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 字母索引条的数据助手：按拼音排序、计算首字母、按字母找位置、按关键字搜索
 */
public abstract class AlphabetScrollBarAssistant<T> {

	private List<T> mDatas = new ArrayList<T>();
	/**
	 * Keyed by identity, so lookups need the very instances passed to setDatas; equal but distinct
	 * items keep separate entries.
	 */
	private final Map<T, String> mLetters = new IdentityHashMap<T, String>();
	private final Map<T, String> mPinyins = new IdentityHashMap<T, String>();

	/**
	 * setDatas calls the abstract methods from here, before the subclass constructor body runs, so
	 * overrides must not rely on subclass fields assigned there.
	 */
	public AlphabetScrollBarAssistant(List<T> datas) {
		setDatas(datas);
	}

	public abstract void setLetter(T t, String letter);

	public abstract void setPinyin(T t, String pinyin);

	public abstract String getName(T t);

	public abstract String getNum(T t);

	public abstract Comparator<T> getComparator();

	public abstract ListView getListView();

	public String getLetter(T t) {
		return mLetters.get(t);
	}

	/**
	 * 设置数据，计算拼音和首字母后排序
	 */
	public void setDatas(List<T> datas) {
		// A fresh list is built each time, so the caller's list is neither kept nor sorted in
		// place; null leaves everything empty.
		mDatas = new ArrayList<T>();
		mLetters.clear();
		mPinyins.clear();
		if (datas == null) {
			return;
		}
		for (T t : datas) {
			String pinyin = getSpell(getName(t));
			String letter = "#";
			if (pinyin.length() > 0) {
				String first = pinyin.substring(0, 1).toUpperCase(Locale.US);
				// For example, a spell of "zhangsan" gives "Z", while an empty spell or one
				// starting with a digit gives "#".
				if (first.matches("[A-Z]")) {
					letter = first;
				}
			}
			mPinyins.put(t, pinyin);
			mLetters.put(t, letter);
			setPinyin(t, pinyin);
			setLetter(t, letter);
			mDatas.add(t);
		}
		// Sorting happens after all letters and pinyins are set, so the comparator may use them.
		Collections.sort(mDatas, getComparator());
	}

	private String getSpell(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		String spell = CharactorParse.getSpell(name);
		return spell == null ? "" : spell;
	}

	public List<T> getDatas() {
		return mDatas;
	}

	public T getData(int position) {
		if (position < 0 || position >= mDatas.size()) {
			return null;
		}
		return mDatas.get(position);
	}

	public int getContactsNum() {
		return mDatas.size();
	}

	/**
	 * @return 该字母第一项在列表中的位置（含列表头），没有时为-1
	 */
	public int getPosByLetter(String letter) {
		for (int i = 0; i < mDatas.size(); i++) {
			if (letter != null && letter.equals(getLetter(mDatas.get(i)))) {
				ListView listView = getListView();
				// List header views shift the position: if the first "B" is at index 3 and there
				// is one header, the result is 4. The arrow entry is never stored as a letter, so
				// asking for it returns -1.
				return i + (listView == null ? 0 : listView.getHeaderViewsCount());
			}
		}
		return -1;
	}

	/**
	 * 按名字、拼音或号码搜索
	 */
	public List<T> matchKey(String key) {
		if (TextUtils.isEmpty(key)) {
			// An empty key returns the internal list itself, not a copy.
			return mDatas;
		}
		String lowerKey = key.toLowerCase(Locale.US);
		String spell = getSpell(key).toLowerCase(Locale.US);
		List<T> result = new ArrayList<T>();
		for (T t : mDatas) {
			String name = getName(t);
			String num = getNum(t);
			String pinyin = mPinyins.get(t);
			// Name matching ignores case, number matching uses the raw key, and pinyin matching
			// compares against the key's own spell.
			if ((name != null && name.toLowerCase(Locale.US).contains(lowerKey))
					|| (num != null && num.contains(key))
					|| (pinyin != null && spell.length() > 0
							&& pinyin.toLowerCase(Locale.US).contains(spell))) {
				result.add(t);
			}
		}
		return result;
	}
}
