/*
 * Shows a long-press menu for one list row as a list dialog. registerForContextMenu builds a new
 * ActionMenu and attaches an AdapterContextMenuInfo for the pressed position, so every item's
 * getMenuInfo() returns it. The caller's OnCreateContextMenuListener then fills the menu, and only
 * the titles of visible items are listed. A tap closes the dialog and passes the chosen item to
 * ActionMenu.performItemSelected. Only the latest dialog is held in mDialog, and a new call
 * dismisses the previous one before replacing it.
 */
package com.brinofen.rentarix.ui.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.brinofen.rentarix.ui.plugin.menu.ActionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项长按菜单: 由 OnCreateContextMenuListener 填充 ActionMenu
 * (菜单项的 getMenuInfo() 为长按位置的 AdapterContextMenuInfo), 以列表对话框显示,
 * 点击的菜单项交给 OnActionMenuItemSelectedListener
 */
public class CCPSubMenuHelper {

	private final FragmentActivity mActivity;
	private AlertDialog mDialog;

	public CCPSubMenuHelper(FragmentActivity activity) {
		mActivity = activity;
	}

	/**
	 * 显示 position 处列表项的长按菜单
	 */
	public void registerForContextMenu(View view, int position, long id,
			View.OnCreateContextMenuListener createListener,
			final ActionMenu.OnActionMenuItemSelectedListener selectedListener) {
		// A finishing activity or a missing create listener means nothing is shown.
		if (mActivity == null || mActivity.isFinishing() || createListener == null) {
			return;
		}
		final ActionMenu menu = new ActionMenu(mActivity);
		AdapterView.AdapterContextMenuInfo menuInfo = new AdapterView.AdapterContextMenuInfo(
				view, position, id);
		// Set before the create listener runs, so any getMenuInfo() call it makes on new items
		// already returns this position.
		menu.setMenuInfo(menuInfo);
		createListener.onCreateContextMenu(menu, view, menuInfo);

		final List<MenuItem> items = new ArrayList<MenuItem>();
		// Hidden items are skipped, so the dialog index maps into items and not into the menu. For
		// example, with menu item 1 of 3 hidden, tapping row 1 selects menu item 2.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				items.add(menu.getItem(i));
			}
		}
		// With no visible item nothing is shown, and an earlier dialog is left as it is because
		// dismiss() has not run yet.
		if (items.isEmpty()) {
			return;
		}
		CharSequence[] titles = new CharSequence[items.size()];
		for (int i = 0; i < items.size(); i++) {
			titles[i] = items.get(i).getTitle();
		}
		dismiss();
		mDialog = new AlertDialog.Builder(mActivity)
				.setTitle(menu.getHeaderTitle())
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The position passed on is which, the index among visible rows.
						menu.performItemSelected(items.get(which), which, selectedListener);
					}
				}).create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			mDialog.dismiss();
		}
	}
}
