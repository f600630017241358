/*
 * Pop-up menu placed under the title bar at the top right of the activity window. Callers or
 * subclasses install a create listener and a selected listener. Each tryShow() builds a new
 * ActionMenu, lets the create listener fill it, and renders one TextView row per visible item in a
 * vertical LinearLayout inside a focusable PopupWindow; it returns whether the window was shown.
 * Clicking a row dismisses the window, then runs the item's own click listener or, if that does
 * not handle it, the selected listener.
 */
package com.brinofen.rentarix.ui.plugin;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.plugin.menu.ActionMenu;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 标题栏右上角弹出的菜单: 显示前由 OnCreateActionMenuListener 填充菜单项,
 * 点击的菜单项交给 OnActionMenuItemSelectedListener
 */
public class OverflowSubMenuHelper {

	protected final Activity mActivity;
	/**
	 * The window from the last successful tryShow(), replaced on each show.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Applied to a window when it is created, so setting it after tryShow() affects only later
	 * windows.
	 */
	private PopupWindow.OnDismissListener mOnDismissListener;
	private ActionMenu.OnActionMenuItemSelectedListener mItemSelectedListener;
	private ActionMenu.OnCreateActionMenuListener mCreateActionMenuListener;

	public OverflowSubMenuHelper(Activity activity) {
		mActivity = activity;
	}

	public void setOnActionMenuItemSelectedListener(
			ActionMenu.OnActionMenuItemSelectedListener l) {
		mItemSelectedListener = l;
	}

	public void setOnCreateActionMenuListener(
			ActionMenu.OnCreateActionMenuListener l) {
		mCreateActionMenuListener = l;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener l) {
		mOnDismissListener = l;
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 弹出菜单; 没有菜单项或界面已关闭时不弹出
	 * @return 是否弹出
	 */
	public boolean tryShow() {
		if (mActivity == null || mActivity.isFinishing()) {
			return false;
		}
		// The menu is rebuilt on every show, so items reflect the state at that moment, for
		// example the settings title in MainSubMenuHelper.
		final ActionMenu menu = new ActionMenu(mActivity);
		if (mCreateActionMenuListener != null) {
			mCreateActionMenuListener.OnCreateActionMenu(menu);
		}
		// This also covers a missing create listener, which leaves the menu empty.
		if (!menu.hasVisibleItems()) {
			LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "no menu item to show");
			return false;
		}
		// Closes any window still open before the reference is replaced.
		dismiss();
		LinearLayout container = new LinearLayout(mActivity);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		int padding = mActivity.getResources().getDimensionPixelSize(
				R.dimen.submenu_item_padding);
		// Counts only visible rows. With items A (hidden), B and C, row B gets position 0 and row
		// C gets position 1.
		int position = 0;
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (!item.isVisible()) {
				continue;
			}
			final int itemPosition = position++;
			TextView row = new TextView(mActivity);
			row.setText(item.getTitle());
			row.setTag(item);
			// A disabled row does not fire its click listener, because Android views ignore clicks
			// while disabled.
			row.setEnabled(item.isEnabled());
			row.setPadding(padding, padding, padding, padding);
			row.setTextColor(mActivity.getResources().getColor(R.color.normal_text_color));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The window is dismissed first, so a handler that opens another screen starts
					// with this window closed.
					dismiss();
					menu.performItemSelected(item, itemPosition, mItemSelectedListener);
				}
			});
			container.addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Width is fixed by submenu_width and height wraps the rows; focusable is true, so the
		// window takes touches and the back key.
		mPopupWindow = new PopupWindow(container, mActivity.getResources()
				.getDimensionPixelSize(R.dimen.submenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is needed for outside touches and the back key to dismiss a
		// PopupWindow on older Android releases; this one is transparent.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(mOnDismissListener);
		// Anchored to the decor view at top-right, with x offset 0 and the y offset below the
		// status and title bars.
		mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
				Gravity.TOP | Gravity.RIGHT, 0, getTopOffset());
		return true;
	}

	/**
	 * 菜单弹出的位置: 状态栏和标题栏之下
	 */
	private int getTopOffset() {
		Rect frame = new Rect();
		// frame.top is the height taken by the status bar when it is visible.
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int actionBarHeight = 0;
		// Prefers the measured height of the support action bar.
		if (mActivity instanceof ActionBarActivity) {
			ActionBar actionBar = ((ActionBarActivity) mActivity).getSupportActionBar();
			if (actionBar != null) {
				actionBarHeight = actionBar.getHeight();
			}
		}
		// Falls back to the theme's actionBarSize when there is no action bar or it is not laid
		// out yet (height 0).
		if (actionBarHeight == 0) {
			TypedValue tv = new TypedValue();
			if (mActivity.getTheme().resolveAttribute(
					android.support.v7.appcompat.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
						mActivity.getResources().getDisplayMetrics());
			}
		}
		// For example, a frame top of 50 px plus a 112 px bar gives an offset of 162; a negative
		// top counts as 0.
		return Math.max(frame.top, 0) + actionBarHeight;
	}
}
