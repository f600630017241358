/*
 * Supplies the shared screen plumbing for an ActionBarActivity that hands its work to this object.
 * init wraps the subclass's content view in a common base layout and sets up the support action
 * bar. Callers register ActionMenuItem descriptions in mActionMenuItems. Each time the activity
 * rebuilds its options menu, onCreateOptionsMenu turns them into real menu items, and clicks come
 * back through onOptionsItemSelected or the listener classes. The helper also composes a title
 * with mute and earpiece icons, steps music volume on the volume keys, and dismisses registered
 * dialogs in onDestroy. init must run before the other methods, since most of them use the
 * activity or audio manager it stores.
 */
package com.brinofen.rentarix.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.base.CCPLayoutListenerView;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem.ActionType;
import com.brinofen.rentarix.ui.tools.AudioManagerTools;
import com.brinofen.rentarix.ui.widget.CCPImageSpan;
import com.brinofen.rentarix.utils.DensityUtil;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.SpannableStringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply the content through the abstract hooks near the end, which init calls in this
 * order: onInit, getLayoutId, getContentLayoutView, onBaseContentViewAttach.
 */
public abstract class CCPActivityBase {

	/**
	 * 对话列表 释放资源时需要关闭Dialog
	 */
	private List<Dialog> mAppDialogCache;
	/**
	 * Stays null when the activity has no support action bar, so every method that uses it checks
	 * for null first.
	 */
	public ActionBar mActionBar;
	/**
	 * This and mOverFlowAction are cleared and refilled on each onCreateOptionsMenu. onKeyUp uses
	 * them to open the overflow with the hardware menu key.
	 */
	public MenuItem mOverFlowMenuItem;
	public ActionMenuItem mOverFlowAction;

	/**
	 * Assigned in init and used without null checks elsewhere, so calls made before init fail.
	 */
	private ActionBarActivity mActivityInstance;

	/**
	 * Holds the plain title. buildActionTitle appends the icon placeholders to it each time, so
	 * this value never holds them.
	 */
	public CharSequence mTitleText;
	private FrameLayout mContentFrameLayout;

	private View mTransLayerView;
	private View mBaseLayoutView;
	private View mContentView;

	/**
	 * Cached in init. onKeyDown uses it for the top limit and to size each volume step.
	 */
	private int mMusicMaxVolume;
	/**
	 * Read only when layoutId is not -1. Otherwise it stays 0, and button-style text actions get
	 * no side padding.
	 */
	private int mSmallPadding;
	private AudioManager mAudioManager;
	private LayoutInflater mLayoutInflater;

	/**
	 * List order is the order items are added to the menu. setActionMenuItem drops entries with
	 * the same id before appending, so a replaced item moves to the end.
	 */
	public LinkedList<ActionMenuItem> mActionMenuItems = new LinkedList<ActionMenuItem>();
	/**
	 * The home/up entry is kept outside the list. Its enabled flag gates both
	 * onOptionsItemSelected and setDisplayHomeMenuCallback.
	 */
	public ActionMenuItem mDisplayHomeMenu = new ActionMenuItem();

	/**
	 * The icon spans are created on first use and reused on later title rebuilds.
	 */
	private CCPImageSpan mMuteIcon;
	private CCPImageSpan mPhoneIcon;
	private boolean isMute = false;
	private boolean isEarpiece = false;

	private final OnClickListener mMenuOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * 传递参数以及两个回调
	 * 
	 * @param context
	 * @param activity
	 */
	public void init(Context context, ActionBarActivity activity) {
		// The activity is stored before onInit so that the subclass can already use it there.
		mActivityInstance = activity;
		onInit();

		mAudioManager = AudioManagerTools.getInstance().getAudioManager();
		mMusicMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// A value of -1 means no content: nothing is added to the frame, and mContentView stays
		// null.
		int layoutId = getLayoutId();

		mLayoutInflater = LayoutInflater.from(mActivityInstance);
		// The view is inflated with no parent. onBaseContentViewAttach receives it and is expected
		// to place it in the activity.
		mBaseLayoutView = mLayoutInflater.inflate(R.layout.ccp_activity, null);

		mTransLayerView = mBaseLayoutView.findViewById(R.id.ccp_trans_layer);
		mContentFrameLayout = (FrameLayout) mBaseLayoutView
				.findViewById(R.id.ccp_content_fl);
		if (layoutId != -1) {
			// A view from the subclass takes priority. Only when it returns null is the layout id
			// inflated.
			mContentView = getContentLayoutView();
			if (mContentView == null) {
				mContentView = mLayoutInflater.inflate(getLayoutId(), null);
			}
			// Index 0 places the content first among the frame's children, so any other views in
			// the frame draw on top of it.
			mContentFrameLayout.addView(mContentView, 0);

			mSmallPadding = mActivityInstance.getResources()
					.getDimensionPixelSize(R.dimen.SmallPadding);
		}

		// This must put mBaseLayoutView into the activity's window. Otherwise the activity-level
		// findViewById below finds no frame and registers no size listener.
		onBaseContentViewAttach(mBaseLayoutView);
		mActionBar = mActivityInstance.getSupportActionBar();
		if (mActionBar != null) {

			// Below Honeycomb, the action bar background is set from a color resource here.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				mActionBar.setBackgroundDrawable(new ColorDrawable(
						mActivityInstance.getResources().getColor(
								R.color.actionbar_bg_color)));
			}
			mActionBar
					.setIcon(R.drawable.actionbar_icon_layer_big_padding);
			mActionBar.setTitle(R.string.app_name);
		}

		// 设置布局监听
		CCPLayoutListenerView listenerView = (CCPLayoutListenerView) mActivityInstance
				.findViewById(R.id.ccp_content_fl);
		// The listener is registered only when the window does not use adjust-resize. It just logs
		// the height change: old 1200 and new 700 logs 500.
		if (null != listenerView
				&& mActivityInstance.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
			listenerView.setOnSizeChangedListener(new CCPLayoutListenerView.OnCCPViewSizeChangedListener() {
				@Override
				public void onSizeChanged(int w, int h, int oldw, int oldh) {
					int tag_m = oldh - h;
					LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()),
							"oldh - h = " + tag_m);
				}
			});
		}
		// Gives the activity to CCPAppManager as its current context.
		CCPAppManager.setContext(mActivityInstance);
	}

	/**
	 * Text entry with its title from a string resource. A nonzero resid still makes
	 * onCreateOptionsMenu show it as an icon, whatever the action type.
	 */
	public final void setActionMenuItem(int menuId, int title, int resid,
			OnMenuItemClickListener itemClickListener) {
		setActionMenuItem(menuId, resid,
				mActivityInstance.getString(title), itemClickListener, null,
				ActionType.ACTION_TYPE_TEXT);
	}

	/**
	 * Same as above but with an empty title, so it only makes sense with a nonzero icon resid.
	 */
	public final void setActionMenuItem(int menuId, int resid,
			OnMenuItemClickListener itemClickListener) {
		setActionMenuItem(menuId, resid,
				"", itemClickListener, null,
				ActionType.ACTION_TYPE_TEXT);
	}
	
	/**
	 * Always uses menu id 0. Because a long-click listener is given, onCreateOptionsMenu builds an
	 * ImageButton for it when resid is nonzero.
	 */
	public final void setActionMenuItem(int title, int resid,
			OnMenuItemClickListener itemClickListener,
			OnLongClickListener longClickListener) {
		setActionMenuItem(0, resid, mActivityInstance.getString(title),
				itemClickListener, longClickListener,
				ActionType.ACTION_TYPE_TEXT);
	}

	/**
	 * resid 0 makes this a text entry drawn in the action_option_view layout.
	 */
	public final void setActionMenuItem(int menuId, String title,
			OnMenuItemClickListener itemClickListener) {
		setActionMenuItem(menuId, 0, title, itemClickListener, null,
				ActionType.ACTION_TYPE_TEXT);
	}

	/**
	 * Passing ActionType.ACTION_TYPE_BUTTON shows the title as a green styled button instead of
	 * plain text.
	 */
	public final void setActionMenuItem(int menuId, String title,
			OnMenuItemClickListener itemClickListener, ActionType actionType) {
		setActionMenuItem(menuId, 0, title, itemClickListener, null, actionType);
	}

	/**
	 * @param menuId
	 *            Menu id display on the ActionBar
	 * @param title
	 *            action bar ui title
	 * @param itemClickListener
	 *            ActionBar menu item click listner
	 */
	private void setActionMenuItem(int menuId, int resid, String title,
			OnMenuItemClickListener itemClickListener,
			OnLongClickListener longClickListener, ActionType actionType) {
		ActionMenuItem actionMenuItem = new ActionMenuItem();
		actionMenuItem.setMenuId(menuId);
		actionMenuItem.setResId(resid);
		actionMenuItem.setTitle(title);
		actionMenuItem.setItemClickListener(itemClickListener);
		actionMenuItem.setLongClickListener(longClickListener);
		actionMenuItem.setActionType(actionType);
		// The overflow drawable always gets the "more" string as its title, replacing whatever was
		// passed in.
		if (actionMenuItem.getResId() == R.drawable.ccp_title_btn_menu) {
			// 这里是OverFlow(更多)
			
			actionMenuItem.setTitle(mActivityInstance
					.getString(R.string.logout_menu_more));
		}
		ActionMenuItem _tempItem = null;
		// Removes any existing entry with the same menu id, so the new description replaces it.
		for (int i = 0; i < mActionMenuItems.size(); i++) {
			_tempItem = mActionMenuItems.get(i);
			if (_tempItem.getMenuId() == menuId) {
				LogUtil.e(LogUtil.getLogUtilsTag(getClass()),
						"match menu, id " + menuId + ", remove it");
				mActionMenuItems.remove(i);
			}
		}
		mActionMenuItems.add(actionMenuItem);
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one. The menu is rebuilt 200 ms later, and each call posts its own rebuild.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidateActionMenu();
			}
		}, 200);
	}

	/**
	 * Returns false when there is no action bar, so no menu is shown. Otherwise it rebuilds every
	 * item from mActionMenuItems.
	 */
	@SuppressWarnings("deprecation")
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtil.e(LogUtil.getLogUtilsTag(getClass()),
				"on create option menu, menuCache size "
						+ mActionMenuItems.size());
		if (null == mActionBar) {
			LogUtil.e(LogUtil.getLogUtilsTag(getClass()),
					"error, mActionBar is null");
			return false;
		}
		MenuItem menuItem = null;
		// Cleared so that an overflow item from an earlier build is not kept when it is no longer
		// in the list.
		mOverFlowAction = null;
		mOverFlowMenuItem = null;

		int height = mActionBar.getHeight();

		// The bar height is 0 before layout. In that case a default is taken by orientation, and a
		// square screen (width equal to height) counts as portrait.
		if (height == 0) {
			DisplayMetrics localDisplayMetrics = mActivityInstance
					.getResources().getDisplayMetrics();
			if (localDisplayMetrics.widthPixels <= localDisplayMetrics.heightPixels) {
				height = mActivityInstance
						.getResources()
						.getDimensionPixelSize(R.dimen.DefaultActionbarHeightPort);
			} else {
				height = mActivityInstance
						.getResources()
						.getDimensionPixelSize(R.dimen.DefaultActionbarHeightLand);
			}
		}
		for (final ActionMenuItem actionMenuItem : mActionMenuItems) {
			// Home entries are not added as menu items. They are reached through
			// onOptionsItemSelected instead.
			if (actionMenuItem.getMenuId() == android.R.id.home) {
				LogUtil.v(LogUtil.getLogUtilsTag(getClass()),
						"match back option menu, continue ");
				continue;
			}
			// The description's menu id becomes the item id, which is how onOptionsItemSelected
			// matches clicks back to entries.
			menuItem = menu.add(Menu.NONE, actionMenuItem.getMenuId(),
					Menu.NONE, actionMenuItem.getTitle());
			final ActionMenuOnClickListener mClickListener = new ActionMenuOnClickListener(
					menuItem, actionMenuItem);
			final ActionMenuOnLongClickListener mLongClickListener = new ActionMenuOnLongClickListener(
					actionMenuItem);
			// 带图片的菜单项
			if (actionMenuItem.getResId() != 0) {
				// Icon buttons are square at the bar height, except items with a long-click
				// listener, which get a width of 56 converted through DensityUtil.
				int width = height;
				if (actionMenuItem.getLongClickListener() != null) {
					width = DensityUtil.fromDPToPix(mActivityInstance, 56);
					// The button is built once and cached on the description. Later rebuilds reuse
					// it and only rebind the click listener, which must reference the newly
					// created MenuItem.
					if (actionMenuItem.getLongClickCustomView() == null) {
						ImageButton btn = new ImageButton(mActivityInstance);
						btn.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
						btn.setBackgroundResource(R.drawable.actionbar_menu_selector);
						btn.setMinimumHeight(height);
						btn.setMinimumWidth(width);
						btn.setImageResource(actionMenuItem.getResId());
						MenuItemCompat.setActionView(menuItem, btn);
						btn.getLayoutParams().width = width;
						btn.getLayoutParams().height = height;
						btn.setOnClickListener(mClickListener);
						btn.setOnLongClickListener(mLongClickListener);
						btn.setEnabled(actionMenuItem.isEnabled());
						btn.setContentDescription(actionMenuItem.getTitle());
						actionMenuItem.setLongClickCustomView(btn);
					}
					MenuItemCompat.setActionView(menuItem, actionMenuItem.getLongClickCustomView());
					actionMenuItem.getLongClickCustomView().setOnClickListener(mClickListener);
					MenuItemCompat.setShowAsAction(menuItem,
							MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
					menuItem.setEnabled(actionMenuItem.isEnabled());
					menuItem.setVisible(actionMenuItem.isVisible());
				} else {
					// Plain icon items use the menu framework's own view, so long presses are not
					// handled for them.
					LogUtil.d(
							LogUtil.getLogUtilsTag(getClass()),
							"set "
									+ actionMenuItem.getMenuId()
									+ " "
									+ actionMenuItem.getTitle()
									+ " option menu enable "
									+ actionMenuItem.isEnabled() + ", visible "
									+ actionMenuItem.isVisible());
					menuItem.setIcon(actionMenuItem.getResId());
					menuItem.setEnabled(actionMenuItem.isEnabled());
					menuItem.setVisible(actionMenuItem.isVisible());
					MenuItemCompat.setShowAsAction(menuItem,
							MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

					// The overflow is detected only here, so an overflow icon that has a
					// long-click listener is not bound to the menu key.
					if (actionMenuItem.getResId() == R.drawable.ccp_title_btn_menu) {
						LogUtil.d(LogUtil.getLogUtilsTag(getClass()),
								"match action overflow .");
						mOverFlowAction = actionMenuItem;
						mOverFlowMenuItem = menuItem;
					}
				}
			} else {
				// The custom view is inflated once per description and reused on every rebuild.
				if (actionMenuItem.getCustomView() == null) {
					actionMenuItem.setCustomView(View.inflate(
							mActivityInstance, R.layout.action_option_view,
							null));
				}
				TextView mNormalAction = null;
				// Button style: the styled view gets the green background and small padding, while
				// the divider and plain text view are hidden.
				if (actionMenuItem.getActionType() == ActionType.ACTION_TYPE_BUTTON) {
					mNormalAction = (TextView) actionMenuItem.getCustomView()
							.findViewById(R.id.action_option_style_button);
					mNormalAction
							.setBackgroundResource(R.drawable.btn_style_green);
					actionMenuItem.getCustomView()
							.findViewById(R.id.divider)
							.setVisibility(View.GONE);
					actionMenuItem.getCustomView()
							.findViewById(R.id.action_option_button)
							.setVisibility(View.GONE);
					mNormalAction.setPadding(mSmallPadding, 0, mSmallPadding,
							0);
				} else {
					mNormalAction = (TextView) actionMenuItem.getCustomView()
							.findViewById(R.id.action_option_button);
					actionMenuItem.getCustomView()
							.findViewById(R.id.divider)
							.setVisibility(View.VISIBLE);
					// mNormalAction is this same view, so the visibility set further down
					// overrides this GONE.
					actionMenuItem.getCustomView()
							.findViewById(R.id.action_option_button)
							.setVisibility(View.GONE);
				}
				mNormalAction.setVisibility(View.VISIBLE);
				mNormalAction.setText(actionMenuItem.getTitle());
				mNormalAction.setOnClickListener(mClickListener);
				mNormalAction.setOnLongClickListener(mLongClickListener);
				mNormalAction.setEnabled(actionMenuItem.isEnabled());
				// This final visibility replaces the VISIBLE set a few lines above, so a hidden
				// item keeps its slot but shows nothing.
				mNormalAction
						.setVisibility(actionMenuItem.isVisible() ? View.VISIBLE
								: View.GONE);
				MenuItemCompat.setActionView(menuItem,
						actionMenuItem.getCustomView());
				MenuItemCompat.setShowAsAction(menuItem,
						MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			}
		}
		return true;
	};

	/**
	 * Makes no changes and returns true so the menu is still displayed.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "on prepare option menu");
		return true;
	}

	/**
	 * Home is checked first. If home is disabled, the loop still runs, so a list entry with the
	 * same id would take the click.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		LogUtil.d(LogUtil.getLogUtilsTag(CASActivity.class),
				"on options item selected");
		// DisplayHome菜单被禁用后不响应
		if (item.getItemId() == mDisplayHomeMenu.getMenuId()
				&& mDisplayHomeMenu.isEnabled()) {
			callMenuCallback(item, mDisplayHomeMenu);
			return true;
		}

		// The first entry whose id matches handles the click and stops the search.
		for (ActionMenuItem actionMenuItem : mActionMenuItems) {
			if (item.getItemId() == actionMenuItem.getMenuId()) {
				LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "on option menu "
						+ item.getItemId() + " click");
				callMenuCallback(item, actionMenuItem);
				return true;
			}
		}
		return false;
	}

	public void setOnBackMenuItemClickListener(
			OnMenuItemClickListener backMenuListener) {
		if (null == mActionBar) {
			return;
		}

		// A null listener hides the up arrow and switches to the smaller-padding icon. The id is
		// still set, so home clicks reach a null listener and do nothing.
		if (null == backMenuListener) {
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setIcon(R.drawable.actionbar_icon_layer);
		} else {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar
					.setIcon(R.drawable.actionbar_icon_layer_big_padding);
		}
		mDisplayHomeMenu.setMenuId(android.R.id.home);
		mDisplayHomeMenu.setItemClickListener(backMenuListener);
	}

	/**
	 * menuItem may be null when called from setDisplayHomeMenuCallback, which the log line
	 * handles.
	 */
	private void callMenuCallback(MenuItem menuItem, ActionMenuItem item) {
		LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()),
				"item id " + (menuItem == null ? "null" : String.valueOf(menuItem.getItemId())));
		if (null != item.getItemClickListener()) {
			item.getItemClickListener().onMenuItemClick(menuItem);
		}
	}

	public void setSingleActionMenuItemEnabled(int menuId, boolean enabled) {
		setActionMenuItemEnabled(false, menuId, enabled);
	}

	public void setAllActionBarMenuItemEnabled(boolean enabled) {
		// Passes -1 as the id, so an entry with id -1 is handled in the matching branch.
		setActionMenuItemEnabled(true, -1, enabled);
	}

	/**
	 * A rebuild happens only if some entry actually changed. In single mode, matching entries
	 * already in the target state are skipped and the search goes on. The first one that changes
	 * ends the loop.
	 */
	private void setActionMenuItemEnabled(boolean all, int menuId,
			boolean enabled) {
		boolean changed = false;
		for (ActionMenuItem menu : mActionMenuItems) {
			if (menuId == menu.getMenuId()) {
				if (menu.isEnabled() == enabled) {
					continue;
				}
				menu.setEnabled(enabled);
				changed = true;
				LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()),
						"show option menu, target id " + menuId + ", changed"
								+ changed);
				if (!all) {
					break;
				}
				continue;
			}
			if (all) {
				if (menu.isEnabled() == enabled) {
					continue;
				}
				menu.setEnabled(enabled);
				changed = true;
				LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()),
						"show option menu, target id " + menuId + ", changed"
								+ changed);
			}
		}
		if (changed) {
			invalidateActionMenu();
		}
	}

	public void setSingleActionMenuItemVisibility(int menuId, boolean enabled) {
		setActionMenuItemVisibility(false, menuId, enabled);
	}

	public void setAllActionBarMenuItemVisibility(boolean enabled) {
		setActionMenuItemVisibility(true, -1, enabled);
	}

	/**
	 * Works like setActionMenuItemEnabled but on the visible flag. In single mode it stops at the
	 * first matching entry it changes.
	 */
	private void setActionMenuItemVisibility(boolean all, int menuId,
			boolean visibility) {
		boolean changed = false;
		for (ActionMenuItem menu : mActionMenuItems) {
			if (menuId == menu.getMenuId()) {
				if (menu.isVisible() == visibility) {
					continue;
				}
				menu.setVisible(visibility);
				if (!all) {
					changed = true;
					LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()),
							"show option menu, target id " + menuId + ", changed "
									+ visibility);
					break;
				}
				continue;
			}
			if (all) {
				if (menu.isVisible() != visibility) {
					menu.setVisible(visibility);
					changed = true;
					LogUtil.d(LogUtil.getLogUtilsTag(getClass()),
							"show option menu, target id " + menuId
									+ ", changed " + visibility);
				}
			}
		}
		if (changed) {
			invalidateActionMenu();
		}
	}

	/**
	 * 删除所有的ActionBar中的Menu
	 */
	public void removeAllActionMenuItem() {
		// An empty list returns early and triggers no rebuild.
		if (mActionMenuItems.isEmpty()) {
			return;
		}
		mActionMenuItems.clear();
		invalidateActionMenu();
	}

	/**
	 * Only the first entry with this id is removed. Unlike setActionMenuItem, the rebuild is
	 * requested immediately.
	 */
	public boolean removeActionMenu(int menuId) {
		ActionMenuItem temp = null;
		for (int i = 0; i < mActionMenuItems.size(); i++) {
			temp = mActionMenuItems.get(i);
			if (temp.getMenuId() == menuId) {
				LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()),
						"match menu, id " + menuId + ", remove it");
				mActionMenuItems.remove(i);
				invalidateActionMenu();
				return true;
			}
		}
		return false;
	}

	public final void hideTitleView() {
		LogUtil.d(LogUtil.getLogUtilsTag(CASActivity.class),
				"hideTitleView hasTitle :" + (null != mActionBar));
		if (mActionBar != null) {
			mActionBar.hide();
		}
	}

	/**
	 * Forwards clicks on custom action views to the item's menu callback with its MenuItem, so
	 * view clicks and menu clicks share one callback.
	 */
	private final class ActionMenuOnClickListener implements OnClickListener {

		private final MenuItem mMenuItem;
		private final ActionMenuItem mActionMenuItem;

		public ActionMenuOnClickListener(MenuItem menuItem,
				ActionMenuItem actionMenuItem) {
			mMenuItem = menuItem;
			mActionMenuItem = actionMenuItem;
		}

		@Override
		public void onClick(View v) {
			if (mActionMenuItem == null
					|| mActionMenuItem.getItemClickListener() == null) {
				return;
			}
			mActionMenuItem.getItemClickListener().onMenuItemClick(mMenuItem);
		}
	}

	/**
	 * Reports the long press as consumed only when a listener exists. The inner listener's return
	 * value is ignored.
	 */
	private final class ActionMenuOnLongClickListener implements
			OnLongClickListener {

		private final ActionMenuItem mActionMenuItem;

		public ActionMenuOnLongClickListener(ActionMenuItem actionMenuItem) {
			mActionMenuItem = actionMenuItem;
		}

		@Override
		public boolean onLongClick(View v) {
			if (mActionMenuItem == null
					|| mActionMenuItem.getLongClickListener() == null) {
				return false;
			}
			mActionMenuItem.getLongClickListener().onLongClick(v);
			return true;
		}
	}

	public final void showTitleView() {
		LogUtil.d(LogUtil.getLogUtilsTag(CASActivity.class),
				"showTitleView hasTitle :" + (null != mActionBar));

		if (null != mActionBar) {
			mActionBar.show();
		}
	}

	public final boolean isTitleShowing() {
		LogUtil.d(LogUtil.getLogUtilsTag(CASActivity.class),
				"isTitleShowing hasTitle :" + (null != mActionBar));

		return null != mActionBar ? mActionBar.isShowing() : false;
	}

	/**
	 * Also returns 0 while the bar has not been laid out yet.
	 */
	public final int getActionBarHeight() {
		return (null == mActionBar) ? 0 : mActionBar.getHeight();
	}

	/**
	 * Returns the subclass content, which is null when getLayoutId returned -1. getContentView
	 * returns the base wrapper.
	 */
	public View getActivityLayoutView() {
		return mContentView;
	}

	public View getContentView() {
		return mBaseLayoutView;
	}

	public void setActionBarVisiable(int visiable) {
		if (mActionBar == null) {
			return;
		}
		// 0 (the value of View.VISIBLE) shows the bar, and any other value hides it.
		if (visiable == 0) {
			mActionBar.show();
		} else {
			mActionBar.hide();
		}
	}

	public ActionBarActivity getActionBarActivity() {
		return mActivityInstance;
	}

	/**
	 * 
	 * @param showHomeAsUp
	 *            是否显示返回图标
	 */
	public final void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		if (null != mActionBar) {
			mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	/**
	 * 是否禁用或者启用左上角的图标
	 * 
	 * @param enabled
	 */
	public void setDisplayHomeActionMenuEnabled(boolean enabled) {
		if (null != mDisplayHomeMenu) {
			// Returns early when nothing changes, which avoids an extra menu rebuild.
			if (mDisplayHomeMenu.isEnabled() == enabled) {
				return;
			}
			mDisplayHomeMenu.setEnabled(enabled);

			invalidateActionMenu();
		}
	}

	public final void setDisplayShowHomeEnalbed(boolean showHomeEnalbed) {
		if (null != mActionBar) {
			mActionBar.setDisplayShowHomeEnabled(showHomeEnalbed);
		}
	}

	/**
	 * set display home callback
	 */
	public boolean setDisplayHomeMenuCallback() {
		// Calls the home listener directly with a null MenuItem. Returns true only when home is
		// enabled, even if no listener is set.
		boolean b = false;
		if (null != mDisplayHomeMenu) {
			if (mDisplayHomeMenu.isEnabled()) {
				callMenuCallback(null, mDisplayHomeMenu);
				b = true;
			}
		}
		return b;
	}

	public final void setActionContentDescription(CharSequence contentTitle) {
		// An empty title leaves the existing window description unchanged. Otherwise the "enter"
		// prefix string is prepended.
		if (!TextUtils.isEmpty(contentTitle)) {
			contentTitle = mActivityInstance
					.getString(R.string.common_enter_activity) + contentTitle;
			mActivityInstance.getWindow().getDecorView()
					.setContentDescription(contentTitle);
		}
	}

	public void displaySoftKeyboard() {
		ActionBarActivity activity = mActivityInstance;
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		View currentFocusView = activity.getCurrentFocus();

		if (currentFocusView == null
				|| currentFocusView.getWindowToken() == null) {
			return;
		}
		// toggleSoftInput flips the keyboard's current state. It runs only when a focused view is
		// attached to a window.
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void hideSoftKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) mActivityInstance
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		IBinder iBinder = view.getWindowToken();
		if (iBinder == null) {
			return;
		}
		// Uses the given view's window token, so the view must still be attached.
		inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
	}

	public void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) mActivityInstance
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}

		ActionBarActivity activity = mActivityInstance;
		View currentFocusView = activity.getCurrentFocus();

		if (currentFocusView == null
				|| currentFocusView.getWindowToken() == null) {
			return;
		}

		IBinder iBinder = currentFocusView.getWindowToken();
		inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
	}

	public int getStreamMaxVolume() {
		// Requires init to have set mAudioManager.
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public int getStreamVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public final void setActionBarTitle(CharSequence title) {
		if (mActionBar == null) {
			return;
		}
		// The title is stored only when an action bar exists, so getActionBarTitle stays unchanged
		// otherwise.
		mTitleText = title;
		buildActionTitle();
		setActionContentDescription(title);
	}

	public final void setActionBarIcon(int res) {
		if (mActionBar == null) {
			return;
		}
		mActionBar.setIcon(res);
	}

	public final CharSequence getActionBarTitle() {
		return mTitleText;
	}

	public final ActionBar getTitleBar() {
		return mActionBar;
	}

	public void setMute(boolean isMute) {
		this.isMute = isMute;
		buildActionTitle();
	}

	public void setVoiceEarpiece(boolean isEarpiece) {
		this.isEarpiece = isEarpiece;
		buildActionTitle();
	}

	/**
	 * Adds one " #" per active flag after the title, then replaces each '#' with an icon span. The
	 * positions are counted from the end of the string returned by SpannableStringUtils.
	 */
	private void buildActionTitle() {
		int titleSize = mActivityInstance.getResources()
				.getDimensionPixelSize(R.dimen.BigTextSize);
		int muteLength = 0;
		int earpieceLength = 0;
		String title = "%s";
		if (isMute) {
			title += " #";
			muteLength += 2;
		}
		if (isEarpiece) {
			title += " #";
			earpieceLength += 2;
		}
		// The title is passed as a format argument, so a '%' in the title is not parsed. A null
		// title renders as "null".
		title = String.format(title, mTitleText);
		SpannableString spannableString = SpannableStringUtils.getTextFormat(mActivityInstance,
				title, titleSize);
		if (isMute) {
			if (mMuteIcon == null) {
				mMuteIcon = getTitleIconTips(titleSize,
						R.drawable.chat_mute_notify_title_icon);
			}
			// With "Chat" and both flags the text is "Chat # #" (length 8), so start = 8-2-2+1 =
			// 5, the first '#'. With mute only it is "Chat #", so 6-0-2+1 = 5.
			int start = spannableString.length() - earpieceLength - muteLength + 1;
			spannableString.setSpan(mMuteIcon, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (isEarpiece) {
			if (mPhoneIcon == null) {
				mPhoneIcon = getTitleIconTips(titleSize,
						R.drawable.chat_phone_notify_title_icon);
			}
			// For "Chat # #", start = 8-2+1 = 7, the last '#'. With earpiece only, "Chat #" gives
			// 6-2+1 = 5.
			int start = spannableString.length() - earpieceLength + 1;
			spannableString.setSpan(mPhoneIcon, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mActionBar.setTitle(spannableString);
	}

	/**
	 * Both volume keys change the music stream by one step, which is max/7 and at least 1. For
	 * example, max 15 gives a step of 2, and max 5 gives 0, raised to 1. The key code comes from
	 * the event, not from the keyCode parameter.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mAudioManager != null) {
				int currentVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
				// At the maximum the volume is left alone, but true is still returned so the key
				// counts as handled.
				if (currentVolume >= mMusicMaxVolume) {
					LogUtil.d(LogUtil.getLogUtilsTag(BaseFragment.class),
							"has set the max volume");
				} else {
					int adjustVolume = mMusicMaxVolume / 7;
					if (adjustVolume == 0) {
						adjustVolume = 1;
					}
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentVolume + adjustVolume,
							AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				}
				return true;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mAudioManager != null) {
				int currentVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
				int adjustVolume = mMusicMaxVolume / 7;
				if (adjustVolume == 0) {
					adjustVolume = 1;
				}
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume - adjustVolume,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			}
		}
		// Other keys, or no audio manager, return false so the activity's default handling runs.
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key opens the overflow entry found at the last menu build, but only when that
		// entry is enabled.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			if (mOverFlowAction != null
					&& mOverFlowAction.isEnabled()) {
				callMenuCallback(mOverFlowMenuItem, mOverFlowAction);
				return true;
			}
		}
		return false;
	}

	protected abstract String getClassName();

	/**
	 * Runs at the start of init, before any layout is inflated.
	 */
	protected abstract void onInit();

	/**
	 * 返回LayoutId在Activity中为-1的时候表示不需要FrameLayout
	 * 
	 * @return
	 */
	protected abstract int getLayoutId();

	/**
	 * A non-null return is used as the content, and getLayoutId is then not inflated.
	 */
	protected abstract View getContentLayoutView();

	/**
	 * Receives the wrapper before the action bar is read. It is the place to attach the layout to
	 * the activity.
	 */
	protected abstract void onBaseContentViewAttach(View baseLayoutView);

	public void onResume() {

	}

	public void onPause() {

	}

	/**
	 * Dismisses the registered dialogs so none stays showing after the screen is destroyed.
	 */
	public void onDestroy() {
		releaseDialogList();
	}

	/**
	 * 释放对话框资源
	 */
	private void releaseDialogList() {

		// Only dialogs still showing are dismissed. The cache is then dropped, and a later
		// addDialog creates a new one.
		if (null != mAppDialogCache) {
			for (Dialog dialog : mAppDialogCache) {
				if (null != dialog) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
			mAppDialogCache.clear();
			mAppDialogCache = null;
		}
	}

	/**
	 * Builds a title icon span at the drawable's natural size. The padding is half the gap between
	 * icon and text height: a 48 px icon with 36 px text gives 6, and a smaller icon gives a
	 * negative value.
	 */
	private CCPImageSpan getTitleIconTips(int height, int res) {
		Drawable drawable = mActivityInstance.getResources()
				.getDrawable(res);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		CCPImageSpan icon = new CCPImageSpan(drawable);
		icon.setPadding((drawable.getIntrinsicHeight() - height) / 2);
		return icon;
	}

	public void setActionMenuText(int menuId, CharSequence str) {
		ActionMenuItem menu = findActionMenuItemById(menuId);
		if (menu == null) {
			return;
		}
		// A null or unchanged title returns without a rebuild. Titles are compared through
		// toString.
		if (str == null) {
			return;
		}
		String s = str.toString();
		if (menu.getTitle().equals(s)) {
			return;
		}
		menu.setTitle(str);
		invalidateActionMenu();
	}

	/**
	 * Returns the first entry with the id, or null.
	 */
	private ActionMenuItem findActionMenuItemById(int menuId) {
		for (ActionMenuItem menu : mActionMenuItems) {
			if (menu.getMenuId() == menuId) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * 定义Fragment中的所有对话框，以便释放资源
	 * 
	 * @param dialog
	 *            对话框
	 */
	public void addDialog(Dialog dialog) {

		// Null dialogs are ignored. The list is created on first use and does not check for
		// duplicates.
		if (dialog == null) {
			return;
		}

		if (mAppDialogCache == null) {
			mAppDialogCache = new ArrayList<Dialog>();
		}
		mAppDialogCache.add(dialog);
	}

	/**
	 * Asks the activity to rebuild its options menu, which leads to onCreateOptionsMenu running
	 * again.
	 */
	public final void invalidateActionMenu() {
		mActivityInstance.supportInvalidateOptionsMenu();
	}

}
