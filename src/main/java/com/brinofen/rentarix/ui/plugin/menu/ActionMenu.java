/*
 * In-memory ContextMenu that only records items and a header title, so the menu helpers can draw
 * them in their own views. Items are kept in one list in insertion order; order values are stored,
 * but the list is never sorted by them. Sub-menus, intent options, shortcuts and header icons or
 * views are not supported: those calls return null, 0, false or the menu itself and change
 * nothing. Every item reads the menu's single ContextMenuInfo at call time. Selection goes through
 * performItemSelected, which gives an item's own click listener the first chance.
 */
package com.brinofen.rentarix.ui.plugin.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的上下文菜单: 只保存菜单项, 由菜单帮助类(CCPSubMenuHelper, OverflowSubMenuHelper)显示.
 * 每个菜单项带有长按位置的 {@link android.widget.AdapterView.AdapterContextMenuInfo}
 */
public class ActionMenu implements ContextMenu {

	private final Context mContext;
	/**
	 * Insertion order is display order, and duplicate ids are allowed.
	 */
	private final List<MenuItem> mItems = new ArrayList<MenuItem>();
	/**
	 * Used by CCPSubMenuHelper as the dialog title; the overflow pop-up does not show it.
	 */
	private CharSequence mHeaderTitle;
	/**
	 * Shared by every item; it stays null unless setMenuInfo is called, as with the overflow
	 * menus.
	 */
	private ContextMenuInfo mMenuInfo;

	public ActionMenu(Context context) {
		mContext = context;
	}

	/**
	 * 菜单项被选中
	 */
	public interface OnActionMenuItemSelectedListener {
		void OnActionMenuSelected(MenuItem menuItem, int position);
	}

	/**
	 * 显示前填充菜单项
	 */
	public interface OnCreateActionMenuListener {
		void OnCreateActionMenu(ActionMenu menu);
	}

	/**
	 * 添加一个菜单项
	 * @param id 菜单项ID
	 * @param titleRes 标题
	 */
	public MenuItem add(int id, int titleRes) {
		// Uses group 0 and order 0, and resolves the title resource to text at once.
		return add(0, id, 0, titleRes);
	}

	public CharSequence getHeaderTitle() {
		return mHeaderTitle;
	}

	/**
	 * 长按的位置信息, 每个菜单项的 getMenuInfo() 返回它
	 */
	public void setMenuInfo(ContextMenuInfo menuInfo) {
		mMenuInfo = menuInfo;
	}

	@Override
	public MenuItem add(CharSequence title) {
		// Uses item id 0, so findItem(0) and removeItem(0) also match every item added this way.
		return add(0, 0, 0, title);
	}

	@Override
	public MenuItem add(int titleRes) {
		return add(0, 0, 0, titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		Item item = new Item(this, groupId, itemId, order, title);
		mItems.add(item);
		return item;
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		// The string is resolved now, and only its text is stored.
		return add(groupId, itemId, order, mContext.getString(titleRes));
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		// Sub-menus are not supported. Each addSubMenu returns null, so a caller that chains on
		// the result throws a NullPointerException.
		return null;
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order,
			CharSequence title) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return null;
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order,
			ComponentName caller, Intent[] specifics, Intent intent, int flags,
			MenuItem[] outSpecificItems) {
		// No intent options are added, and 0 items are reported.
		return 0;
	}

	@Override
	public void removeItem(int id) {
		// Walks backward so removals do not shift indexes still to be checked. Every item with
		// that id is removed, not just the first.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).getItemId() == id) {
				mItems.remove(i);
			}
		}
	}

	@Override
	public void removeGroup(int groupId) {
		// Same backward walk, matching on group; plain add calls put items in group 0.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).getGroupId() == groupId) {
				mItems.remove(i);
			}
		}
	}

	@Override
	public void clear() {
		mItems.clear();
	}

	/**
	 * Group checkable state is ignored.
	 */
	@Override
	public void setGroupCheckable(int group, boolean checkable,
			boolean exclusive) {
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		// Hidden items stay in the list, and the helpers skip them when drawing.
		for (MenuItem item : mItems) {
			if (item.getGroupId() == group) {
				item.setVisible(visible);
			}
		}
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		for (MenuItem item : mItems) {
			if (item.getGroupId() == group) {
				item.setEnabled(enabled);
			}
		}
	}

	@Override
	public boolean hasVisibleItems() {
		// Returns false for an empty menu; the helpers then show nothing.
		for (MenuItem item : mItems) {
			if (item.isVisible()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public MenuItem findItem(int id) {
		// Returns the first match in insertion order, or null.
		for (MenuItem item : mItems) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	public MenuItem getItem(int index) {
		// The index counts hidden items too, unlike the display positions the helpers pass on. An
		// index out of range throws IndexOutOfBoundsException.
		return mItems.get(index);
	}

	/**
	 * There is nothing to close here, because the helpers own the dialog or window.
	 */
	@Override
	public void close() {
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}

	@Override
	public ContextMenu setHeaderTitle(int titleRes) {
		// Resolved to text immediately through the context.
		mHeaderTitle = mContext.getString(titleRes);
		return this;
	}

	@Override
	public ContextMenu setHeaderTitle(CharSequence title) {
		mHeaderTitle = title;
		return this;
	}

	@Override
	public ContextMenu setHeaderIcon(int iconRes) {
		return this;
	}

	@Override
	public ContextMenu setHeaderIcon(Drawable icon) {
		return this;
	}

	@Override
	public ContextMenu setHeaderView(View view) {
		return this;
	}

	@Override
	public void clearHeader() {
		mHeaderTitle = null;
	}

	/**
	 * 菜单项
	 */
	static class Item implements MenuItem {

		/**
		 * Back reference that supplies the context for strings, drawables and inflation, and the
		 * shared menu info.
		 */
		private final ActionMenu mMenu;
		private final int mGroupId;
		private final int mItemId;
		private final int mOrder;
		/**
		 * The title is mutable, while group, id and order are fixed at creation.
		 */
		private CharSequence mTitle;
		private CharSequence mTitleCondensed;
		private Drawable mIcon;
		private Intent mIntent;
		private char mNumericShortcut;
		private char mAlphabeticShortcut;
		private boolean mCheckable;
		private boolean mChecked;
		/**
		 * New items start visible and enabled.
		 */
		private boolean mVisible = true;
		private boolean mEnabled = true;
		private OnMenuItemClickListener mClickListener;
		private View mActionView;

		Item(ActionMenu menu, int groupId, int itemId, int order,
				CharSequence title) {
			mMenu = menu;
			mGroupId = groupId;
			mItemId = itemId;
			mOrder = order;
			mTitle = title;
		}

		@Override
		public int getItemId() {
			return mItemId;
		}

		@Override
		public int getGroupId() {
			return mGroupId;
		}

		@Override
		public int getOrder() {
			return mOrder;
		}

		@Override
		public MenuItem setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		@Override
		public MenuItem setTitle(int title) {
			// Resolves the resource now through the owning menu's context.
			mTitle = mMenu.mContext.getString(title);
			return this;
		}

		@Override
		public CharSequence getTitle() {
			return mTitle;
		}

		@Override
		public MenuItem setTitleCondensed(CharSequence title) {
			mTitleCondensed = title;
			return this;
		}

		@Override
		public CharSequence getTitleCondensed() {
			// Falls back to the full title when no condensed title was set.
			return mTitleCondensed != null ? mTitleCondensed : mTitle;
		}

		@Override
		public MenuItem setIcon(Drawable icon) {
			mIcon = icon;
			return this;
		}

		@Override
		public MenuItem setIcon(int iconRes) {
			// Loaded now through Resources.getDrawable; an unknown id throws
			// Resources.NotFoundException.
			mIcon = mMenu.mContext.getResources().getDrawable(iconRes);
			return this;
		}

		@Override
		public Drawable getIcon() {
			return mIcon;
		}

		@Override
		public MenuItem setIntent(Intent intent) {
			mIntent = intent;
			return this;
		}

		@Override
		public Intent getIntent() {
			return mIntent;
		}

		@Override
		public MenuItem setShortcut(char numericChar, char alphaChar) {
			mNumericShortcut = numericChar;
			mAlphabeticShortcut = alphaChar;
			return this;
		}

		@Override
		public MenuItem setNumericShortcut(char numericChar) {
			mNumericShortcut = numericChar;
			return this;
		}

		@Override
		public char getNumericShortcut() {
			return mNumericShortcut;
		}

		@Override
		public MenuItem setAlphabeticShortcut(char alphaChar) {
			mAlphabeticShortcut = alphaChar;
			return this;
		}

		@Override
		public char getAlphabeticShortcut() {
			return mAlphabeticShortcut;
		}

		@Override
		public MenuItem setCheckable(boolean checkable) {
			mCheckable = checkable;
			return this;
		}

		@Override
		public boolean isCheckable() {
			return mCheckable;
		}

		@Override
		public MenuItem setChecked(boolean checked) {
			mChecked = checked;
			return this;
		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public MenuItem setVisible(boolean visible) {
			mVisible = visible;
			return this;
		}

		@Override
		public boolean isVisible() {
			return mVisible;
		}

		@Override
		public MenuItem setEnabled(boolean enabled) {
			mEnabled = enabled;
			return this;
		}

		@Override
		public boolean isEnabled() {
			return mEnabled;
		}

		@Override
		public boolean hasSubMenu() {
			return false;
		}

		@Override
		public SubMenu getSubMenu() {
			return null;
		}

		@Override
		public MenuItem setOnMenuItemClickListener(
				OnMenuItemClickListener menuItemClickListener) {
			mClickListener = menuItemClickListener;
			return this;
		}

		/**
		 * 点击菜单项: 先交给菜单项自己的监听
		 */
		boolean invoke() {
			// True only when a listener exists and reports that it handled the click. That true
			// stops the menu-level listener from running.
			return mClickListener != null && mClickListener.onMenuItemClick(this);
		}

		@Override
		public ContextMenuInfo getMenuInfo() {
			// Read live from the menu, so a later setMenuInfo changes what every item returns.
			return mMenu.mMenuInfo;
		}

		/**
		 * Action-bar placement, action providers and expandable action views do not apply here, so
		 * these calls do nothing.
		 */
		@Override
		public void setShowAsAction(int actionEnum) {
		}

		@Override
		public MenuItem setShowAsActionFlags(int actionEnum) {
			return this;
		}

		@Override
		public MenuItem setActionView(View view) {
			mActionView = view;
			return this;
		}

		@Override
		public MenuItem setActionView(int resId) {
			// Inflated immediately with no parent view.
			mActionView = View.inflate(mMenu.mContext, resId, null);
			return this;
		}

		@Override
		public View getActionView() {
			return mActionView;
		}

		@Override
		public MenuItem setActionProvider(ActionProvider actionProvider) {
			return this;
		}

		@Override
		public ActionProvider getActionProvider() {
			return null;
		}

		@Override
		public boolean expandActionView() {
			return false;
		}

		@Override
		public boolean collapseActionView() {
			return false;
		}

		@Override
		public boolean isActionViewExpanded() {
			return false;
		}

		@Override
		public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
			return this;
		}
	}

	/**
	 * 菜单项被点击: 菜单项自己的监听没有处理时交给 listener
	 * @param position 菜单项在显示的列表中的位置
	 */
	public void performItemSelected(MenuItem item, int position,
			OnActionMenuItemSelectedListener listener) {
		// Items from another MenuItem implementation go straight to the listener. An item whose
		// click listener returns true never reaches the listener.
		if (item instanceof Item && ((Item) item).invoke()) {
			return;
		}
		// With a null listener, an unhandled click does nothing.
		if (listener != null) {
			listener.OnActionMenuSelected(item, position);
		}
	}
}
