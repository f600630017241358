/*
 * Pages a PersonInfo's people into ViewPager pages of up to ten, each page a new
 * RecommendContentView. Both getCount and getDatas use the direct list, or the recommend list when
 * the direct list is empty. Clicks from any page go through one listener set on the adapter.
 * mCurrentView tracks the primary page for callers of getCurrentView.
 */
package com.brinofen.rentarix.consult.util.recommend;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyPagerAdapger extends PagerAdapter {

	private PersonInfo mData;
	private RecommendContentView mCurrentView;
	private RecommendContentView.OnElementViewClick mOnElementViewClick;

	/**
	 * @param onElementViewClick the listener to set
	 */
	public void setOnElementViewClick(RecommendContentView.OnElementViewClick onElementViewClick) {
		this.mOnElementViewClick = onElementViewClick;
	}

	public RecommendContentView getCurrentView() {
		return mCurrentView;
	}

	public void setData(PersonInfo data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count;
		if (mData != null) {
			count = mData.getDirectly().size();
			if (count == 0)
				count = mData.getRecommend().size();

			// Rounds up to whole pages: 25 entries give 3 pages, 20 give 2, and 0 still gives 1
			// empty page.
			count = count == 0 ? 1 : count % 10 > 0 ? (count / 10 + 1) : count / 10;
		} else {
			count = 0;
		}

		return count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// instantiateItem also sets mCurrentView, but ViewPager's primary-item call here decides
		// the final value.
		mCurrentView = (RecommendContentView) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		if (object != null) {
			container.removeView((View) object);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		RecommendContentView view = new RecommendContentView(container.getContext());
		mCurrentView = view;
		// The wrapper reads mOnElementViewClick at click time, so a listener set after the page
		// exists still receives clicks.
		view.setOnElementViewClick(new RecommendContentView.OnElementViewClick() {

			@Override
			public void onElementViewClick(RecommendContentView v, ElementView ev) {
				if (mOnElementViewClick != null)
					mOnElementViewClick.onElementViewClick(v, ev);
			}
		});

		view.setDatas(getDatas(position));// 推荐内容
		container.addView(view);
		return view;
	}

	/**
	 * Returns the entries of the given page, at most 10 per page.
	 */
	private List<PersonInfo> getDatas(int position) {

		// Needs mData non-null. getCount returns 0 for null, so no page is asked for then.
		int count = mData.getDirectly().size();
		if (count == 0)
			count = mData.getRecommend().size();
		position = position + 1;
		int from = (position - 1) * 10;
		int to;
		// For 25 entries, page index 2 gives from 20, to 30 - (10 - 5) = 25. For 0 entries, page 0
		// gives 0 to 0, an empty list.
		if (count / 10 < position) {
			to = position * 10 - (10 - count % 10);
		} else {
			to = position * 10;
		}
		return mData.getDirectly().size() == 0 ? mData.getRecommend().subList(from, to) : mData.getDirectly().subList(from, to);
	}
}
