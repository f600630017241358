/*
 * Switches the chat screen between its normal input footer and a multi-select button bar.
 * setChoiceChattingMessage hides the footer, animates the bar in, enables its buttons from the
 * adapter's selection count and hides the soft keyboard. exitChattingMoreMode restores the
 * footer's remembered visibility, hides the bar and re-enables list clicks. The footer visibility
 * is captured at construction and again whenever a new footer is set, so exiting returns to that
 * captured state.
 */
package com.brinofen.rentarix.ui.im;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.ui.base.im.CCPChattingFooter2;
import com.brinofen.rentarix.utils.LogUtil;

public class ChattingMoreBtnBarHelper {

	public static final String TAG = LogUtil
			.getLogUtilsTag(ChattingMoreBtnBarHelper.class);
	/**
	 * Slide-up animation loaded once in the constructor and reused each time the bar is shown.
	 */
	private Animation mChattingFooterMoreAnimation;
	private boolean mSearch = false;

	private ChattingFooterMoreBtnBar mChattingFooterMoreBtnBar;
	private ChattingUI mActivity;
	private ChattingListAdapter mListAdapter;
	private CCPChattingFooter2 mChattingFooter;
	/**
	 * Footer visibility captured by initHelper and put back by exitChattingMoreMode.
	 */
	private int mChattingFooterVisibility;
	private boolean mChattingMoreMode = false;

	public ChattingMoreBtnBarHelper(final ChattingUI context,
			ChattingFooterMoreBtnBar chattingFooterMoreBtnBar,
			ChattingListAdapter adapter, CCPChattingFooter2 chattingFooter2) {
		mActivity = context;

		mChattingFooterMoreBtnBar = chattingFooterMoreBtnBar;
		mChattingFooter = chattingFooter2;
		mListAdapter = adapter;

		if (mChattingFooterMoreAnimation == null) {
			mChattingFooterMoreAnimation = AnimationUtils.loadAnimation(
					context, R.anim.push_up_in);
		}

		// Must run after mChattingFooter is assigned, since it reads that footer's visibility.
		initHelper();
		if (mSearch) {
			LogUtil.d(TAG, "is in show search chat result");
		}
		mChattingFooterMoreBtnBar.setChattingFooterMoreListener(
				1, null);
	}

	private void initHelper() {
		mChattingFooterVisibility = mChattingFooter.getVisibility();
	}

	public void setChoiceChattingMessage(final IMessageDetail data) {
		mChattingFooter.setVisibility(View.GONE);
		mChattingFooterMoreBtnBar
				.startAnimation(mChattingFooterMoreAnimation);
		mChattingFooterMoreBtnBar.setVisibility(View.VISIBLE);
		mChattingMoreMode = true;

		int choiceSize = mListAdapter.getChoiceSize();
		// The bar receives the raw selection count to decide which buttons to enable.
		mChattingFooterMoreBtnBar.setChattingFooterMoreEnabled(choiceSize);
		mActivity.hideSoftKeyboard();
	}

	public void exitChattingMoreMode() {
		mChattingFooter.setVisibility(mChattingFooterVisibility);
		mChattingFooterMoreBtnBar.setVisibility(View.GONE);
		mListAdapter.enableClickListener();
		mChattingMoreMode = false;
	}

	/**
	 * Swapping footers re-captures visibility, so a later exit restores the new footer's state.
	 */
	public void setChattingFooterView(CCPChattingFooter2 ccpChattingFooter) {
		mChattingFooter = ccpChattingFooter;
		initHelper();
	}

	public void setSearchMode(boolean b) {
		mSearch = b;
	}

	public boolean isChattingMoreMode() {
		return mChattingMoreMode;
	}
}
