/*
 * A settings list item built from the android: attributes of an XML element, independent of
 * android.preference. It holds key, title, summary, enabled state, row layout and default value.
 * getView renders it by reusing or inflating a row and then calling onBindView. onAttached links
 * it to its adapter and SharedPreferences and lets subclasses load a saved value; after that,
 * notifyChanged refreshes the list and persistBoolean can write. Subclasses hook into onClick,
 * onSetInitialValue and onBindView.
 */
package com.brinofen.rentarix.ui.base.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinofen.rentarix.R;

/**
 * 设置列表中的一项 (不是 android.preference): 由 XML 的属性 android:key, android:title,
 * android:summary, android:layout, android:enabled, android:defaultValue 生成,
 * 由 {@link IPreferenceScreen} 显示, 值保存在设置界面的 SharedPreferences 中
 */
public class Preference {

	/**
	 * Namespace under which every attribute is read.
	 */
	protected static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/**
	 * 值被用户修改
	 */
	public interface OnPreferenceChangeListener {
		boolean onPreferenceChange(Preference preference, Object newValue);
	}

	private final Context mContext;
	private String mKey;
	private CharSequence mTitle;
	private CharSequence mSummary;
	private boolean mEnabled = true;
	/**
	 * Row layout used unless android:layout names another.
	 */
	private int mLayoutResId = R.layout.ccp_preference;
	private String mDefaultValue;
	private OnPreferenceChangeListener mOnChangeListener;

	private SharedPreferences mSharedPreferences;
	private PreferenceAdapter mAdapter;

	public Preference(Context context) {
		mContext = context;
	}

	public Preference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Preference(Context context, AttributeSet attrs, int defStyle) {
		mContext = context;
		// Without attributes, every field keeps its default: no key, title or summary, enabled,
		// and the default row layout.
		if (attrs == null) {
			return;
		}
		mKey = getAttributeString(attrs, "key");
		mTitle = getAttributeString(attrs, "title");
		mSummary = getAttributeString(attrs, "summary");
		mDefaultValue = getAttributeString(attrs, "defaultValue");
		// A missing android:enabled means enabled.
		mEnabled = attrs.getAttributeBooleanValue(ANDROID_NS, "enabled", true);
		int layout = attrs.getAttributeResourceValue(ANDROID_NS, "layout", 0);
		if (layout != 0) {
			mLayoutResId = layout;
		}
	}

	/**
	 * 属性的文字: 资源引用(@string/..)或直接写的文字
	 */
	protected final String getAttributeString(AttributeSet attrs, String name) {
		// A reference such as @string/x comes back as a resource id and is loaded as text. If
		// loading fails, the raw attribute value is returned instead; a missing attribute gives
		// null.
		int res = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
		if (res != 0) {
			try {
				return mContext.getString(res);
			} catch (Exception e) {
				// 不是文字资源
			}
		}
		return attrs.getAttributeValue(ANDROID_NS, name);
	}

	public Context getContext() {
		return mContext;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public CharSequence getSummary() {
		return mSummary;
	}

	public void setSummary(CharSequence summary) {
		mSummary = summary;
		notifyChanged();
	}

	public void setSummary(int summaryRes) {
		setSummary(mContext.getString(summaryRes));
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		// Refreshes the list only on a real change.
		if (mEnabled != enabled) {
			mEnabled = enabled;
			notifyChanged();
		}
	}

	public void setLayoutResource(int layoutResId) {
		// Takes effect only when a row is next inflated; a reused convertView keeps its old
		// layout.
		mLayoutResId = layoutResId;
	}

	/**
	 * XML 中 android:defaultValue 的值
	 */
	protected String getDefaultValue() {
		return mDefaultValue;
	}

	public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
		mOnChangeListener = listener;
	}

	/**
	 * 值将被修改: 没有监听或监听同意时返回 true
	 */
	protected boolean callChangeListener(Object newValue) {
		// No listener counts as approval.
		return mOnChangeListener == null
				|| mOnChangeListener.onPreferenceChange(this, newValue);
	}

	/**
	 * 设置项的保存位置
	 */
	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/**
	 * 加入设置列表: 记下列表和保存位置, 读出保存的值
	 */
	void onAttached(PreferenceAdapter adapter, SharedPreferences prefs) {
		// Before this call getSharedPreferences is null, so shouldPersist is false and
		// notifyChanged does nothing.
		mAdapter = adapter;
		mSharedPreferences = prefs;
		onSetInitialValue();
	}

	/**
	 * 加入列表时读出保存的值
	 */
	protected void onSetInitialValue() {
	}

	protected boolean shouldPersist() {
		return mSharedPreferences != null && !TextUtils.isEmpty(mKey);
	}

	protected void persistBoolean(boolean value) {
		if (shouldPersist()) {
			// commit writes synchronously on the calling thread before returning.
			mSharedPreferences.edit().putBoolean(mKey, value).commit();
		}
	}

	/**
	 * 用户点击了这一项 (在交给设置界面的 onPreferenceClick 之前)
	 */
	protected void onClick() {
	}

	/**
	 * 显示内容改变, 刷新列表
	 */
	public void notifyChanged() {
		if (mAdapter != null) {
			// Refreshes every row, not just this one.
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 列表的一行
	 */
	public View getView(View convertView, ViewGroup parent) {
		View view = convertView;
		// A reused row is rebound in full, so onBindView must set every view it touches.
		if (view == null) {
			view = onCreateView(parent);
		}
		onBindView(view);
		return view;
	}

	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
	}

	/**
	 * 把标题、摘要、是否可用显示到这一行
	 */
	protected void onBindView(View view) {
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setText(mTitle);
			// An empty title or summary collapses its view to GONE.
			titleView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE
					: View.VISIBLE);
		}
		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		if (summaryView != null) {
			summaryView.setText(mSummary);
			summaryView.setVisibility(TextUtils.isEmpty(mSummary) ? View.GONE
					: View.VISIBLE);
		}
		setEnabledStateOnViews(view, mEnabled);
	}

	private void setEnabledStateOnViews(View v, boolean enabled) {
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			// Recurses so every child in the row, not only the root, shows the enabled or disabled
			// look.
			for (int i = vg.getChildCount() - 1; i >= 0; i--) {
				setEnabledStateOnViews(vg.getChildAt(i), enabled);
			}
		}
	}

	@Override
	public String toString() {
		// Appears in click logging, for example CheckBoxPreference[sound].
		return getClass().getSimpleName() + "[" + mKey + "]";
	}
}
