/*
 * Mutable holder describing one title-bar menu entry, read by whatever builds the bar. A new item
 * is enabled, visible and shown as plain text. Setters accept null, and a null display style falls
 * back to plain text.
 */
package com.brinofen.rentarix.ui.plugin;

import android.view.MenuItem;
import android.view.View;

/**
 * 标题栏上的一个菜单项 (图标或文字按钮)
 */
public class ActionMenuItem {

	/**
	 * 文字菜单的显示方式: 纯文字 / 按钮样式
	 */
	public enum ActionType {
		ACTION_TYPE_TEXT, ACTION_TYPE_BUTTON
	}

	private int mMenuId;
	private int mResId;
	private String mTitle;
	/**
	 * Both flags start true, so an item is shown and responds until it is changed.
	 */
	private boolean mEnabled = true;
	private boolean mVisible = true;
	private View mCustomView;
	private View mLongClickCustomView;
	private ActionType mActionType = ActionType.ACTION_TYPE_TEXT;
	private MenuItem.OnMenuItemClickListener mItemClickListener;
	private View.OnLongClickListener mLongClickListener;

	public int getMenuId() {
		return mMenuId;
	}

	public void setMenuId(int menuId) {
		mMenuId = menuId;
	}

	public int getResId() {
		return mResId;
	}

	public void setResId(int resId) {
		mResId = resId;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * The title is kept as a String, so any styling spans on the CharSequence are dropped; null
	 * stays null.
	 */
	public void setTitle(CharSequence title) {
		mTitle = title == null ? null : title.toString();
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public View getCustomView() {
		return mCustomView;
	}

	public void setCustomView(View customView) {
		mCustomView = customView;
	}

	public View getLongClickCustomView() {
		return mLongClickCustomView;
	}

	public void setLongClickCustomView(View view) {
		mLongClickCustomView = view;
	}

	public ActionType getActionType() {
		return mActionType;
	}

	public void setActionType(ActionType actionType) {
		// A null argument resets the style to plain text, so getActionType never returns null.
		mActionType = actionType == null ? ActionType.ACTION_TYPE_TEXT
				: actionType;
	}

	public MenuItem.OnMenuItemClickListener getItemClickListener() {
		return mItemClickListener;
	}

	public void setItemClickListener(
			MenuItem.OnMenuItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	public View.OnLongClickListener getLongClickListener() {
		return mLongClickListener;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener) {
		mLongClickListener = longClickListener;
	}
}
