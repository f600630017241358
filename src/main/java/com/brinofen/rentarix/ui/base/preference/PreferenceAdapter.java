/*
 * Backs a settings list: it builds Preference objects from an XML resource by reflection, or takes
 * them one at a time, keeps every item in mPreferences and lists only those whose key is not in
 * mHiddenKeys. Every change to the items or to the hidden keys goes through the overridden
 * notifyDataSetChanged, which rebuilds mShowing before observers are told. So position-based
 * methods (getCount, getItem, isEnabled, getView) index mShowing, while key lookups and removals
 * work on mPreferences. Each item gets this adapter and the SharedPreferences through onAttached
 * before it is stored.
 */
package com.brinofen.rentarix.ui.base.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinofen.rentarix.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设置界面的列表: 保存全部设置项, 显示其中没有隐藏的
 */
public class PreferenceAdapter extends BaseAdapter implements IPreferenceScreen {

	private static final String TAG = LogUtil.getLogUtilsTag(PreferenceAdapter.class);

	private final Context mContext;
	private final SharedPreferences mSharedPreferences;
	/**
	 * Every item in insertion order, hidden or not; indexOf positions refer to this list, not to
	 * what the list view shows.
	 */
	private final List<Preference> mPreferences = new ArrayList<Preference>();
	/**
	 * Keys hidden through syncPreferenceGroup; only removeAll clears them, so removing a
	 * preference leaves its key here and a later item with the same key starts hidden.
	 */
	private final Set<String> mHiddenKeys = new HashSet<String>();
	/**
	 * Visible subset in the same order as mPreferences, rebuilt on each notifyDataSetChanged; all
	 * position-based adapter methods read this list.
	 */
	private final List<Preference> mShowing = new ArrayList<Preference>();

	public PreferenceAdapter(Context context, SharedPreferences prefs) {
		mContext = context;
		mSharedPreferences = prefs;
	}

	@Override
	public Preference getBasePreference(String key) {
		// Searches all items, hidden ones included; null when the key is null or absent.
		int index = indexOf(key);
		return index >= 0 ? mPreferences.get(index) : null;
	}

	@Override
	public void addPreferencesFromResource(int resId) {
		XmlResourceParser parser = mContext.getResources().getXml(resId);
		try {
			// The attribute set reads from the parser's current position, so passing it while the
			// parser sits on a START_TAG gives the constructor that tag's attributes.
			AttributeSet attrs = Xml.asAttributeSet(parser);
			// depth counts open tags: the root is depth 1 and is skipped, and every element at
			// depth 2 or deeper becomes one item, so nested elements are flattened into one list
			// in document order.
			int depth = 0;
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					depth++;
					// 根节点(PreferenceScreen)只是容器
					if (depth > 1) {
						Preference preference = createPreference(parser.getName(), attrs);
						if (preference != null) {
							// attach runs before the item is stored, so the item already has its
							// screen and preferences when the list is rebuilt.
							attach(preference);
							mPreferences.add(preference);
						}
					}
				} else if (type == XmlPullParser.END_TAG) {
					depth--;
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unknown tag name or a class without the needed constructor,
			// aborts the load as a RuntimeException; items created before it stay in mPreferences,
			// but notifyDataSetChanged below is not reached.
			LogUtil.e(TAG, "inflate preference xml failed " + e);
			throw new RuntimeException(e);
		} finally {
			parser.close();
		}
		// One rebuild after all items are added rather than one per item.
		notifyDataSetChanged();
	}

	/**
	 * 节点名是本包的类名或完整的类名
	 */
	private Preference createPreference(String name, AttributeSet attrs) throws Exception {
		// A name without a dot is taken as a class in this adapter's runtime package, e.g. tag
		// SignaturePreference becomes
		// com.brinofen.rentarix.ui.base.preference.SignaturePreference; a dotted name is used as
		// it is.
		String className = name.indexOf('.') == -1 ? getClass().getPackage()
				.getName() + "." + name : name;
		Class<?> clazz = Class.forName(className);
		// The class needs a public (Context, AttributeSet) constructor, since getConstructor finds
		// public ones only; a class that is not a Preference fails at the cast.
		Constructor<?> constructor = clazz.getConstructor(Context.class,
				AttributeSet.class);
		return (Preference) constructor.newInstance(mContext, attrs);
	}

	private void attach(Preference preference) {
		preference.onAttached(this, mSharedPreferences);
	}

	@Override
	public void addItemFromInflater(Preference preference, int index) {
		if (preference == null) {
			return;
		}
		attach(preference);
		// An index outside 0..size appends: with 3 items, index 3 or -1 both add at the end, and
		// index 1 inserts before the second item.
		if (index < 0 || index > mPreferences.size()) {
			mPreferences.add(preference);
		} else {
			mPreferences.add(index, preference);
		}
		notifyDataSetChanged();
	}

	@Override
	public void removeAll() {
		mPreferences.clear();
		// Hidden keys are dropped too, so items added afterwards start visible.
		mHiddenKeys.clear();
		notifyDataSetChanged();
	}

	@Override
	public boolean removePreference(Preference preference) {
		// Matches with equals; the list is rebuilt only when something was actually removed.
		boolean removed = mPreferences.remove(preference);
		if (removed) {
			notifyDataSetChanged();
		}
		return removed;
	}

	@Override
	public boolean removePreference(String key) {
		// Only the first item with this key is removed; later duplicates stay.
		int index = indexOf(key);
		if (index < 0) {
			return false;
		}
		mPreferences.remove(index);
		notifyDataSetChanged();
		return true;
	}

	@Override
	public int indexOf(String key) {
		if (key == null) {
			return -1;
		}
		for (int i = 0; i < mPreferences.size(); i++) {
			// Linear scan returning the first match; items with a null key never match.
			if (key.equals(mPreferences.get(i).getKey())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void syncPreferenceGroup(String key, boolean hide) {
		// Hiding a key that is already hidden, or showing one that never was, changes nothing but
		// still rebuilds the list.
		if (hide) {
			mHiddenKeys.add(key);
		} else {
			mHiddenKeys.remove(key);
		}
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		mShowing.clear();
		for (Preference preference : mPreferences) {
			// Items without a key cannot be hidden and are always shown.
			if (preference.getKey() == null
					|| !mHiddenKeys.contains(preference.getKey())) {
				mShowing.add(preference);
			}
		}
		// Observers are told only after mShowing is consistent.
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShowing.size();
	}

	@Override
	public Preference getItem(int position) {
		return mShowing.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// false makes the list view ask isEnabled for each position, so disabled items cannot be
		// clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 各项的布局不同, 每次新建
		return getItem(position).getView(null, parent);
	}
}
