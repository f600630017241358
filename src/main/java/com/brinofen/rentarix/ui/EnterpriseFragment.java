/*
 * Shows an enterprise contacts screen: a title bar with a contacts button and a more-menu, and a
 * two-page pager kept in step with a tab strip. onActivityCreated sets up the title bar, then
 * initResourceRefs builds the inner adapter, registers the two page fragments and selects page 0.
 * The adapter handles both pager swipes and tab clicks. A tab click only moves the pager, and the
 * onPageSelected callback that follows updates the tab strip and the shared mCurrentItemPosition.
 */
package com.brinofen.rentarix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.dialog.CCPQuickActionBar;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.base.CCPCustomViewPager;
import com.brinofen.rentarix.ui.base.CCPLauncherUITabView;
import com.brinofen.rentarix.ui.base.CCPTitleViewBase;
import com.brinofen.rentarix.ui.contact.ContactTabUI;
import com.brinofen.rentarix.ui.enterprise.EnterpriseActivity;
import com.brinofen.rentarix.ui.enterprise.EnterpriseContactActivity;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;

public class EnterpriseFragment extends CASFragment {
	CCPLauncherUITabView mLauncherUITabView;
	CCPCustomViewPager mCustomViewPager;
	EnterpriseViewPagerAdapter mEnterpriseViewPagerAdapter;
	CCPTitleViewBase mCCPTitleViewBase;
	View[] mViews;
	static final int NUM_ITEMS = 2;
	/**
	 * Starts at -1, which matches no page, so the first ctrlViewTab(0) always passes its change
	 * check and selects page 0.
	 */
	private int mCurrentItemPosition = -1;

	@Override
	protected int getLayoutId() {
		return R.layout.tab_enterprise_main;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleText(getString(R.string.enb_contact));
		setTitleMuteVisiable(View.VISIBLE);
		setTitleBackImage(R.drawable.title_contact_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ContactTabUI.class));
			}
		});
		// The right title image pops up a quick-action bar with three entries, and the chosen item
		// is handed to CCPAppManager.doActionBarIntent.
		setTitleRBImageResource(R.drawable.navigation_bar_more,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CCPQuickActionBar quick = new CCPQuickActionBar(v);
				quick.setArrays(new int[]{R.string.popu_new_conference, R.string.popu_new_intephone, R.string.popu_group_list});
				quick.show();
				quick.setOnPopClickListener(new CCPQuickActionBar.OnPopClickListener() {
					@Override
					public void onPopClick(int item) {
						CCPAppManager.doActionBarIntent(getActivity(), item);
					}
				});
			}
		});;
		// Runs after the title setup; it looks views up by id, so the fragment's views must
		// already exist.
		initResourceRefs();
	}
	
	private void initResourceRefs() {
		// Keeps a second onActivityCreated from building another adapter and adding the tabs twice
		// while the views are still held.
		if(mLauncherUITabView == null) {
			mLauncherUITabView = (CCPLauncherUITabView) findViewById(R.id.laucher_tab_top);
			mCustomViewPager = (CCPCustomViewPager) findViewById(R.id.pager);
			// The constructor attaches the adapter to the pager and registers it as a listener on
			// both the pager and the tab view.
			mEnterpriseViewPagerAdapter = new 
				EnterpriseViewPagerAdapter(this, mLauncherUITabView, mCustomViewPager);
			
			// 修改mLaucherUiTab的状态
			mLauncherUITabView.setTabViewText(2, R.string.enb_grouping);
			mLauncherUITabView.setTabViewText(0, R.string.enb_contact_all);

			// Tabs become pages in the order they are added, here page 0 and then page 1; the
			// Bundle becomes the created fragment's arguments.
			Bundle b1 = new Bundle();
			b1.putInt("index", 0);
			mEnterpriseViewPagerAdapter.addTab(getString(R.string.group_tab_selft),
					EnterpriseActivity.EnterpriseListFragment.class, b1);
			
			Bundle b2 = new Bundle();
			b2.putInt("index", 1);
			mEnterpriseViewPagerAdapter.addTab(getString(R.string.group_tab_public),
					EnterpriseContactActivity.EnterpriseContactListFragment.class, null);
			
			ctrlViewTab(0);
		}

	}
	
	public void ctrlViewTab(int position) {
		// Skips the work when the page is already current; for example, ctrlViewTab(0) right after
		// page 0 was selected does nothing.
		boolean cc = mCurrentItemPosition != position;
		if (cc) {
			mCurrentItemPosition = position ;
			mLauncherUITabView.doChangeTabViewDisplay(mCurrentItemPosition);
			// Smooth-scrolls. The pager then calls onPageSelected, which repeats the tab update
			// and stores the same position.
			mCustomViewPager.setCurrentItem(mCurrentItemPosition, true);
		}
	}
	
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		"com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(intent.getAction());
	}

	public class EnterpriseViewPagerAdapter extends FragmentStatePagerAdapter
	implements ViewPager.OnPageChangeListener, CCPLauncherUITabView.OnUITabViewClickListener {
		
		private final Context mContext;
		final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				this.tag = _tag;
				this.clss = _class;
				this.args = _args;
			}
		}
		
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final CCPLauncherUITabView mTabView;
		private final ViewPager mViewPager;
		
		private int mClickTabCounts;
		
		public EnterpriseViewPagerAdapter(Fragment fragment,
				CCPLauncherUITabView tabView, ViewPager pager) {
			// Uses the child fragment manager, so the page fragments belong to this fragment and
			// not to the activity.
			super(fragment.getChildFragmentManager());
			mContext = fragment.getActivity();
			mTabView = tabView;
			mViewPager = pager;
			mTabView.setOnUITabViewClickListener(this) ;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(String tabSpec, Class<?> clss, Bundle args) {
			String tag = tabSpec;
			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			// Tells the pager that the page count changed, so it picks up the new tab.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// Builds a fresh fragment of the stored class by name with the stored arguments
			// whenever the state pager adapter needs a page.
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
					"onPageScrollStateChanged");
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
					"onPageScrolled " + arg0 + " " + arg1 + " " + arg2);
			if(mTabView != null) {
				// arg0 is the left page index and arg1 the fraction scrolled toward the next page;
				// for example, 0 and 0.5 means halfway from page 0 to page 1.
				mTabView.doTranslateImageMatrix(arg0, arg1);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
					"onPageSelected");
			if(mTabView != null) {
				mTabView.doChangeTabViewDisplay(arg0);
				// Keeps the outer fragment's position in step with swipes, so ctrlViewTab and
				// onTabClick compare against the page actually shown.
				mCurrentItemPosition = arg0 ;
			}
		}

		@Override
		public void onTabClick(int index) {
			if(index == mCurrentItemPosition) {
				LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
						"on click same index " + index);
				return ;
			}
			mClickTabCounts++ ;
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
					"onUITabView Click count " + mClickTabCounts);
			// mCurrentItemPosition is not set here; onPageSelected sets it once the pager changes
			// page.
			mViewPager.setCurrentItem(index);
		}
		
	}
	

}
