package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.utils.DensityUtil;

/**
 * 主界面的四个选项卡：消息、联系人、拨号、问答；下方指示条跟随页面滑动，消息选项卡显示未读数
 */
public class CCPLauncherUITabView extends LinearLayout {

	public static final int TAB_COUNT = 4;

	/**
	 * Order fixes the tab index passed to onTabClick and doChangeTabViewDisplay; the length must
	 * equal TAB_COUNT.
	 */
	private static final int[] TAB_TEXTS = {
			R.string.main_tab_conversation, R.string.main_tab_contact,
			R.string.main_tab_dial, R.string.main_tab_consult };

	private final TextView[] mTabTexts = new TextView[TAB_COUNT];
	private TextView mUnreadTips;
	private View mIndicator;
	private int mCurrentIndex = 0;
	private OnUITabViewClickListener mListener;

	public CCPLauncherUITabView(Context context) {
		super(context);
		init(context);
	}

	public CCPLauncherUITabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LinearLayout tabs = new LinearLayout(context);
		tabs.setOrientation(HORIZONTAL);
		int height = DensityUtil.fromDPToPix(context, 44);
		for (int i = 0; i < TAB_COUNT; i++) {
			FrameLayout tab = new FrameLayout(context);
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			text.setText(TAB_TEXTS[i]);
			text.setTextColor(getResources().getColor(R.color.launcher_tab_text_color));
			tab.addView(text, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Only the first tab gets the unread badge. resetTabViewDesc and updateSecondTabUnread
			// use mUnreadTips without a null check.
			if (i == 0) {
				mUnreadTips = new TextView(context);
				mUnreadTips.setTextColor(getResources().getColor(R.color.white));
				mUnreadTips.setBackgroundColor(0xFFFF3B30);
				mUnreadTips.setGravity(Gravity.CENTER);
				mUnreadTips.setVisibility(View.GONE);
				tab.addView(mUnreadTips, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.RIGHT));
			}
			// Copy of the loop index for the anonymous listener to capture.
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onTabClick(index);
					}
				}
			});
			mTabTexts[i] = text;
			// Zero width with weight 1 splits the row into TAB_COUNT equal tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, height, 1));
		}
		addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mIndicator = new View(context);
		mIndicator.setBackgroundColor(getResources().getColor(R.color.highlight));
		// Width starts at 0; onSizeChanged sets it to one tab's width once the view is measured.
		addView(mIndicator, new LinearLayout.LayoutParams(0, DensityUtil.fromDPToPix(context, 3)));
		doChangeTabViewDisplay(0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ViewGroup.LayoutParams lp = mIndicator.getLayoutParams();
		lp.width = w / TAB_COUNT;
		mIndicator.setLayoutParams(lp);
		// Translation is in pixels, so the bar is placed again for the new width. An offset of 0
		// drops any partial swipe.
		doTranslateImageMatrix(mCurrentIndex, 0);
	}

	public void setOnUITabViewClickListener(OnUITabViewClickListener l) {
		mListener = l;
	}

	/**
	 * 选中第index个选项卡
	 */
	public void doChangeTabViewDisplay(int index) {
		// Out-of-range indexes are ignored, leaving the current tab selected.
		if (index < 0 || index >= TAB_COUNT) {
			return;
		}
		mCurrentIndex = index;
		for (int i = 0; i < TAB_COUNT; i++) {
			mTabTexts[i].setSelected(i == index);
			mTabTexts[i].setTextColor(getResources().getColor(
					i == index ? R.color.highlight : R.color.launcher_tab_text_color));
		}
		doTranslateImageMatrix(index, 0);
	}

	/**
	 * 页面滑动时移动指示条
	 */
	public void doTranslateImageMatrix(int position, float offset) {
		// Integer division: width 1080 gives 270 per tab, and position 1 with offset 0.5 puts the
		// bar at 405 px. Before layout the width is 0, so the bar stays at 0.
		int tabWidth = getWidth() / TAB_COUNT;
		mIndicator.setTranslationX(tabWidth * (position + offset));
	}

	/**
	 * 重置各选项卡的无障碍描述
	 */
	public void resetTabViewDesc() {
		for (int i = 0; i < TAB_COUNT; i++) {
			CharSequence desc = mTabTexts[i].getText();
			// The spoken description of the first tab includes the unread count while the badge is
			// visible.
			if (i == 0 && mUnreadTips.getVisibility() == View.VISIBLE) {
				desc = desc + " " + mUnreadTips.getText();
			}
			((View) mTabTexts[i].getParent()).setContentDescription(desc);
		}
	}

	/**
	 * 消息选项卡的未读数，0时隐藏
	 */
	public void updateSecondTabUnread(int unread) {
		if (unread <= 0) {
			mUnreadTips.setVisibility(View.GONE);
			mUnreadTips.setText("");
		} else {
			// Counts above 99 show as "99+".
			mUnreadTips.setText(unread > 99 ? "99+" : String.valueOf(unread));
			mUnreadTips.setVisibility(View.VISIBLE);
		}
		// The description changes with the badge, so it is rebuilt on every update.
		resetTabViewDesc();
	}

	public void setTabViewText(int index, int strRes) {
		if (index < 0 || index >= TAB_COUNT) {
			return;
		}
		mTabTexts[index].setText(strRes);
		resetTabViewDesc();
	}

	public interface OnUITabViewClickListener {
		void onTabClick(int tabIndex);
	}
}
