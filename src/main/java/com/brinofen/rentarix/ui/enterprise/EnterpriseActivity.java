/*
 * Shows an enterprise's department tree inside one activity, one level at a time. When the
 * client's company-invite value is "3", a department list fragment, or a contact list for a
 * department with no sub-departments, goes into the sub_fragmen container. A row of radio-button
 * tabs records the path: each department click replaces the fragment, pushes a back-stack entry
 * and appends a tab, and a tab click pops back to that level. For any other value a permission
 * fragment is shown with a retry menu item, and a status reply or broadcast later swaps in the
 * department list. EnterpriseListFragment loads groups through ContactService and feeds
 * EnterpriseContactAdapter, which reserves position 0 for an empty-text row.
 */
package com.brinofen.rentarix.ui.enterprise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.jurisdiction.JurisdictionManager;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.enterprise.Department;
import com.brinofen.rentarix.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.CCPListFragment;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.CCPNavigationView;
import com.brinofen.rentarix.ui.base.CCPRadioButton;
import com.brinofen.rentarix.ui.base.CCPSmoothHorizontalScrollView;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.DensityUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ImageUtil;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.InvalidClassException;
import java.util.List;

/**
 *  企业架构
 */

public class EnterpriseActivity extends CASActivity 
         implements  OnDepartmentClickListener{
	
	/**
	 * Bundle key carrying the department id a list fragment shows; newInstance writes it and
	 * EnterpriseListFragment.onCreate reads it back into mIndex.
	 */
	public static final String EXTRA_HIERARCHY = "hierarchy";
	
	public static final int INDEX_ENTERPRISE_GROUP = 2;
	
	private static String TAG = "EnterpriseActivity";
	
	/**
	 * 顶部带有步骤条的view的view
	 */
	private CCPNavigationView mNavigationView;
	
	/**
	 * Holds the tab row; it is looked up in both branches of onCreate because each branch sets its
	 * visibility.
	 */
	private CCPSmoothHorizontalScrollView mSmoothHorizontalScrollView;
	/**
	 * 部门stack层级
	 */
	int mStackLevel = 0;
	/**
	 * 步骤条宽度
	 */
	private int mNavTabWidth;
	/**
	 * 步骤条高度
	 */
	private int mNavTabHeight;
	
	/**
	 * 布局参数
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * 步骤条步骤图片
	 */
	private Drawable stepDrawable;
	/**
	 * 默认的第一个tab
	 */
	public static final String TAG_DEFAULT_TAB = "TAG_DEFAULT_TAB";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mSmoothHorizontalScrollView = (CCPSmoothHorizontalScrollView) findViewById(R.id.navigation_scroll_view);
		// These three actions are the ones onReceiveBroadcast reacts to.
		registerReceiver(new String[]{"com.brinofen.rentarix.intent.CASIntent.INTENT_ENTERPRISE_INVITE"
			   , "com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT"
			   , "com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_CONTACT_NOTICE"});
		if("3".equals(Global.clientInfo().getCompanyInvite())){
			
			mSmoothHorizontalScrollView.setVisibility(View.VISIBLE);
			mNavigationView = (CCPNavigationView) findViewById(R.id.navigation_view);
			// Must run before initNavigationView, which reads the tab sizes, layoutParams and
			// stepDrawable set here.
			initNavigationPixelSize();
			
			String companyName = Global.clientInfo().getCompanyName();
			if (TextUtils.isEmpty(companyName)) {
				companyName = getString(R.string.enb_contact_all);
			}
			initNavigationView(TAG_DEFAULT_TAB, companyName);
			
			// The level is a department id; 0, the default when no extra is given, is the root.
			mStackLevel = getIntent().getIntExtra("level", 0);
			
			// On recreation the FragmentManager restores its own fragments, so only the level is
			// read back; adding a fragment here as well would stack a second one in the container.
			if (savedInstanceState == null) {
				// Do first time initialization -- add initial fragment.
				int childCount = DeptEmploSQlManager.getInstance().queryChildDeptCount(mStackLevel);
				Fragment newFragment = EnterpriseListFragment.newInstance(mStackLevel);
				// Example: level 12 with no child departments opens the contact list directly,
				// while level 0 always gets the department list, even when it has no children.
				if(childCount == 0 && mStackLevel != 0){
					newFragment = EnterpriseContactActivity.EnterpriseContactListFragment.newInstance(mStackLevel);
				}
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.sub_fragmen, newFragment).commit();
			} else {
				mStackLevel = savedInstanceState.getInt("level");
			}
		}else{
			// The retry item is only created in this branch; checkActoinMenuItem then decides
			// whether it is shown.
			initOverflowAction();
			mSmoothHorizontalScrollView.setVisibility(View.GONE);
			EnterprisePemissionActivity.EnterprisePemissionFragment pemissionFragment = new EnterprisePemissionActivity.EnterprisePemissionFragment();
			Bundle data = new Bundle();
			data.putString("from", "architecture");
			pemissionFragment.setArguments(data);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.sub_fragmen, pemissionFragment).commit();
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.sub_department;
	}
	
	private void initOverflowAction(){ 
		// Item index 0 is the one checkActoinMenuItem toggles; a click asks ContactService for the
		// company status again, and the reply arrives through onUpdateUI or a broadcast.
		setActionMenuItem(0
				, getString(R.string.retry)
				, new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem paramMenuItem) {
						ContactService.getInstance().doGetComStatus(EnterpriseActivity.this);
						return false;
					}
				}
				, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume so the item follows the current invite value after returning
		// from elsewhere.
		checkActoinMenuItem();
	}
	
	private void checkActoinMenuItem(){
		if(Global.clientInfo() != null){
			ClientAuthInfo clientInfo = Global.clientInfo();
			// Values "0" and "2" enable and show the item; any other value hides it. With no
			// client info nothing changes.
			if("0".equals(clientInfo.getCompanyInvite()) 
					|| "2".equals(clientInfo.getCompanyInvite())){
				setSingleActionMenuItemEnabled(0 , true);
				setSingleActionMenuItemVisibility(0, true);
			}else{
				setSingleActionMenuItemVisibility(0, false);
			}
		}
	}
	
	
	private void initNavigationPixelSize(){
		mNavTabWidth = getResources().getDimensionPixelSize(R.dimen.DefaultTabbarWidth);
		mNavTabHeight = getResources().getDimensionPixelSize(R.dimen.DefaultTabbarHeight);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are given in density-independent units and converted to pixels for the current
		// screen.
		layoutParams.rightMargin = DensityUtil.getMetricsDensity(this, 3.0f);
		layoutParams.bottomMargin = DensityUtil.getMetricsDensity(this, 1.0f);
		
		stepDrawable = ImageUtil.getDrawables(this, R.drawable.step);
	}
	
	@Override
	protected void onReceiveBroadcast(Context paramContext, Intent paramIntent) {
		super.onReceiveBroadcast(paramContext, paramIntent);
		// The invite broadcast may replace the permission page with the department list, and it
		// refreshes the retry item for the new invite value.
		if("com.brinofen.rentarix.intent.CASIntent.INTENT_ENTERPRISE_INVITE".equals(paramIntent.getAction())){
			displayEnterprise(Global.clientInfo());
			checkActoinMenuItem();
		}else if("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(paramIntent.getAction())){
			if(paramIntent.hasExtra("error_code")){
				paramIntent.getStringExtra("error_code");
			}
			OnEnterpriseInit();
		}else if("com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_CONTACT_NOTICE".equals(paramIntent.getAction())){
			// Only a toast is shown here; the list itself is reloaded by EnterpriseListFragment's
			// own receiver.
			ToastUtil.showMessage(R.string.address_book_to_refresh);
		}
	}
	
	@Override
	public void OnEnterpriseInit() {
		// Does nothing unless the current client info carries invite value "3"; see
		// displayEnterprise.
		displayEnterprise(Global.clientInfo());
	}
	
	/**
	 * 初始化tab
	 * 
	 * @param tag tab标签
	 * @param text tab文字
	 */
	private void initNavigationView(String tag, String text) {
		// The default tag clears the row so the root tab is always first; department tabs, tagged
		// with their id, are appended after it.
		if (TAG_DEFAULT_TAB.equals(tag)) {
			mNavigationView.removeAllViews();
		}
		
		CCPRadioButton tab = new CCPRadioButton(this,
				null, R.style.CCPStyleTabButton);
		tab.setMaxHeight(mNavTabHeight);
		tab.setMinimumHeight(mNavTabHeight);
		tab.setMinimumWidth(mNavTabWidth);
		// The first tab gets no step drawable; every later tab shows it on its left, 3 dp from the
		// text.
		if ((mNavigationView != null) && (mNavigationView.getChildCount() != 0)) {
			tab.setCompoundDrawables(stepDrawable, null, null, null);
			tab.setCompoundDrawablePadding(DensityUtil
					.getMetricsDensity(this, 3.0f));
		}
		tab.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = mNavigationView.indexOfChild(v);
					int childCount = mNavigationView.getChildCount();
					// 点在最后一个child，无意义，直接返回
					if(index == childCount - 1){
						return;
					}
					
					FragmentManager fm = getSupportFragmentManager();
					int backStackEntryCount = fm.getBackStackEntryCount();
					// Each back-stack entry i was pushed when tab i+1 was added. Example: tabs
					// [root, A, B], click root (index 0): popCount is 2, entry 0 is popped
					// inclusively, restoring the root fragment, and tabs 1 and 2 are removed.
					// Clicking A (index 1) pops entry 1 and removes only tab 2.
					int popCount = childCount - index - 1;
					if(backStackEntryCount > 0 && index >= 0 && popCount > 0){
						int poppedToId = fm.getBackStackEntryAt(index).getId();
						fm.popBackStack(poppedToId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						// delete step
						mNavigationView.removeViews(index + 1, childCount - index - 1);
					}else{
						// With no back stack to pop, a click on an earlier tab closes the
						// activity.
						finish();
					}
				}
		});
		tab.setViewText(text);
		tab.setTag(tag);
		tab.setClickable(true);

		// Every new tab is shown checked, so the newest one marks the current level.
		tab.setChecked(true);

		if(mNavigationView != null){
			mNavigationView.addView(tab, layoutParams);
		}
	}
	
	/**
	 * 初始化titBar
	 */
	private void initTitleBar(){
		setDisplayShowHomeEnalbed(false);
		setActionBarTitle(R.string.enterprise_architecture);
		// The back menu item closes the whole activity rather than popping one level.
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
	}

	/**
	 * 监听键盘返回事件
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 只处理首次按下，忽略重复事件
			if (event.getRepeatCount() == 0) {
				Log4Util.d("CASTelephone." + EnterpriseActivity.class.getSimpleName(), "keycode back , keyCode: " + keyCode);
				// Remembers the last tab before super handles the key; the back-stack listener
				// added in addFragmentToStack removes it once the pop has happened.
				if(mNavigationView != null && mNavigationView.getChildCount() > 0){
					lastRadioButton = mNavigationView.getChildAt(mNavigationView.getChildCount() - 1);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Shared between onKeyDown, which sets it, and the back-stack listener, which removes it from
	 * the row.
	 */
	private View lastRadioButton;
	@Override
	public void onDepartmentClick(Department department) {
		// Called by EnterpriseListFragment through its mDepartmentClickListener when a department
		// row is clicked.
		addFragmentToStack(department);
	}
	
	void addFragmentToStack(Department department) {
		// Instantiate a new fragment.
		mStackLevel = department.getId();
		Fragment newFragment;
		
		// A department without sub-departments shows its contacts; otherwise another department
		// list one level down.
		if(department.getSubDeptCount() == 0){
			newFragment = EnterpriseContactActivity.EnterpriseContactListFragment.newInstance(mStackLevel);
		}else{
			newFragment = EnterpriseListFragment.newInstance(mStackLevel);
		}

		// Add the fragment to the activity, pushing this transaction
		// on to the back stack.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A listener is added on every push; the indexOfChild check skips a tab that is already
		// gone, so later calls do not remove another view.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if(lastRadioButton != null && mNavigationView.indexOfChild(lastRadioButton) != -1){
					mNavigationView.removeView(lastRadioButton);
				}
				LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseActivity.class) , "onBackStackChanged");
				
			}
		});
		// Replacing keeps one fragment in the container; adding to the back stack is what lets the
		// back key and tab clicks return to the previous level.
		ft.replace(R.id.sub_fragmen, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(department.getDepartmentName());
		ft.commit();
		// The tag is the department id, never TAG_DEFAULT_TAB, so the existing tabs are kept and
		// this one is appended.
		initNavigationView(String.valueOf(mStackLevel), department.getDepartmentName()); 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the current department after recreation.
		outState.putInt("level", mStackLevel);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the tab-building objects and clears the tab row after the activity is destroyed.
		stepDrawable = null;
		layoutParams = null;
		if(mNavigationView != null){
			mNavigationView.removeAllViews();
		}
	}
	
	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// A "201029" audit-status reply is stored, client info is reloaded from SQLite and set on
		// the application, and the UI is switched if the new value allows it.
		if("201029".equals(document.getRequestKey()) && document instanceof EnterpriseAuditStatus){
			SQLiteManager.getInstance().doUpdateEnterpriseAuditStatus((EnterpriseAuditStatus) document);
			ClientAuthInfo clientAuthInfo = SQLiteManager.getInstance().queryClientAuthInfo();
			CASApplication.getInstance().setClientAuthInfo(clientAuthInfo);
			displayEnterprise(clientAuthInfo);
		}
	}
	
	/**
	 * 企业审核通过后，用部门列表替换权限提示页
	 */
	private void displayEnterprise(ClientAuthInfo clientAuthInfo){
		// Permission fragments are detached; an existing list fragment is re-attached, or a new
		// one for mStackLevel is added. commitAllowingStateLoss lets this run from a broadcast or
		// reply that arrives after state has been saved without throwing.
		if(clientAuthInfo != null && "3".equals(clientAuthInfo.getCompanyInvite())){
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			EnterpriseListFragment listFragment = null;
			FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
			for(Fragment fragment : fragments){
				if(fragment instanceof EnterprisePemissionActivity.EnterprisePemissionFragment){
					beginTransaction.detach(fragment);
				}
				if(fragment instanceof EnterpriseListFragment){
					listFragment = (EnterpriseListFragment) fragment;
				}
			}
			if(listFragment == null){
				listFragment = EnterpriseListFragment.newInstance(mStackLevel);
				beginTransaction.add(R.id.sub_fragmen, listFragment);
			}else{
				beginTransaction.attach(listFragment);
			}
			beginTransaction.commitAllowingStateLoss();
		}
	}
	
	public static class EnterpriseListFragment extends CCPListFragment {
		/**
		 * 部门层级
		 */
		public int mIndex;
		/**
		 * used to display enterprise list in listview
		 */
		public EnterpriseContactAdapter mEnterpriseAdapter;
		/**
		 * delegate to open next level fragment/activity
		 * null for enterprise ui.
		 */
		public OnDepartmentClickListener mDepartmentClickListener;
		/**
		 * Builds the fragment with the department id in its arguments, so the id survives fragment
		 * recreation.
		 */
		static EnterpriseListFragment newInstance(int hierarchy) {
            EnterpriseListFragment f = new EnterpriseListFragment();

            Bundle args = new Bundle();
            args.putInt(EXTRA_HIERARCHY, hierarchy);
            f.setArguments(args);

            return f;
        }
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Under LauncherUI no listener is taken and the field stays null; any other host must
			// implement OnDepartmentClickListener or attaching fails with a ClassCastException
			// naming the activity.
			boolean isEnterprise = activity instanceof LauncherUI;
			if (!isEnterprise) {
				try {
					mDepartmentClickListener = (OnDepartmentClickListener) activity;
				} catch (ClassCastException e) {
					throw new ClassCastException(activity.toString()
							+ " must implement OnDepartmentClickListener");
				}
			}
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the fragment lists the root level 0.
			mIndex = getArguments() != null ? getArguments().getInt(EXTRA_HIERARCHY) : 0;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			findViewById(R.id.top).setVisibility(View.GONE);
			
			setEmptyText(getString(R.string.enterprise_group_empty));
			setPullRefreshText();
			mEnterpriseAdapter = new EnterpriseContactAdapter(getActivity());
			setListAdapter(mEnterpriseAdapter);
			
			// The list stays hidden behind the progress view until onUpdateUI receives data.
			setListShown(false);
			
			// A stored refresh flag triggers one pull refresh and is then cleared; otherwise the
			// groups for mIndex are loaded straight from ContactService.
			boolean enterpriseRefersh = CCPPreferences.getSharedPreferences().getBoolean(
					CCPPreferenceSettings.ADDRESS_BOOK_REFERSH.getId(), false);
			if(enterpriseRefersh){
				getPullBaseView().automaticallyRefresh();
				
				try {
					CCPPreferences.savePreference(CCPPreferenceSettings.ADDRESS_BOOK_REFERSH
							, Boolean.FALSE, true);
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
			}else{
				ContactService.getInstance().loadEnterpriseGroups(this, mIndex);
			}
			
			// The init broadcast is handled in handleReceiver, which reloads this level.
			registerReceiver(new String[]{"com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT"});
		}
		
		@Override
		protected boolean isPullRefreshEnabled() {
			// Pull refresh is offered only at the root level.
			return mIndex == 0;
		}
		private void setPullRefreshText(){
			setPullNormalLabel(getString(R.string.pull_to_refresh_enb_pull_label));
			setPullReleaseLabel(getString(R.string.pull_to_refresh_release_label));
			setPullRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		}
		@Override
		public int getTitleLayoutId() {
			return -1;
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseListFragment.class), "onListItemClick tabIndex " + mIndex + " ,position " + position);
			
			if (getListView() == null) {
				return;
			}
			// Header rows come first in the ListView, so their count is subtracted. Example: with
			// one header, position 1 maps to adapter item 0, the placeholder, which returns null;
			// position 2 maps to the first department.
			int headerViewsCount = getListView().getHeaderViewsCount();
			
			if (position < headerViewsCount) {
				return;
			}
			int _position = position - headerViewsCount;
			Department department = (Department) getListAdapter().getItem(_position);
			if (department == null) { // empty view does not have item
				return;
			}else if(!TextUtils.isEmpty(department.getEmployeePhone())){
				CCPAppManager.doViewEnterpriseContactDetail(getActivity(), department.getId());
			}else{
				mDepartmentClickListener.onDepartmentClick(department);
			}
		}
		
		@Override
		protected void doRefreshPullDownListView() {
			super.doRefreshPullDownListView();
			try {
				// A pull refresh asks HttpsConnect for updated contacts; any failure is only
				// printed.
				HttpsConnect.getInstance().reqContactsWithUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void handleReceiver(Context context, Intent intent) {
			super.handleReceiver(context, intent);
			if(intent == null || TextUtils.isEmpty(intent.getAction())){
				return ;
			}
			
			if("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(intent.getAction())){
				if(intent.hasExtra("error_code")){
					intent.getStringExtra("error_code");
				}
				// Reloads the groups for this level and ends the pull indicator.
				ContactService.getInstance().loadEnterpriseGroups(this, mIndex);
				stopPullDownListView(false);
			}
		}

		@Override
		protected void onUpdateUI(Document ccpBaseDocement) throws Exception {
			// A "201021" reply fills the adapter and updates the refresh-time label; the list
			// appears with animation only when the fragment is resumed.
			if("201021".equals(ccpBaseDocement.getRequestKey())){
				List<Department> mDepartments = (List<Department>) ccpBaseDocement.getDataList();
					mEnterpriseAdapter.setData(mDepartments);
					updatePullRequestTime();
					if (isResumed()) {
                        setListShown(true);
                    } else {
                        setListShownNoAnimation(true);
                    }
			}
				
		}
		private void updatePullRequestTime(){
			long updateTime = CCPPreferences.getSharedPreferences().getLong(
					CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST.getId(), 
					(Long) CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST.getDefaultValue());
			// A positive stored request time is shown in the pull header; zero or less hides the
			// time label.
			if(updateTime > 0){
				setUpdatetime(updateTime);
			}else{
				hideUpdatetime();
			}
		}
		
		@Override
		protected void onTabFragmentClick() {
			
		}

		@Override
		protected void onReleaseTabUI() {
			
		}
		
	}
	
	/**
	 * 部门listview Adapter
	 */
	public static class EnterpriseContactAdapter extends ArrayAdapter<Department>{

		private final LayoutInflater mInflater;
		public EnterpriseContactAdapter(Context context) {
			// Resource 0 is passed because getView inflates every row itself.
			super(context, 0);
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * 设置数据源
		 * 
		 * @param datas
		 */
		public void setData(List<Department> datas) {
			// Clearing first makes each call replace the previous rows; a null list leaves only
			// the placeholder row. The list goes through JurisdictionManager.doFillterDeparts
			// before any entry is added.
			clear();
			if (datas != null) {
				// 对数据进行过滤
				JurisdictionManager.doFillterDeparts(datas);
				for (Department appEntry : datas) {
					add(appEntry);
				}
			}
		}
		
		@Override
		public int getCount() {
	        // One extra slot for the placeholder at position 0; e.g. 3 departments give a count of
	        // 4, and positions 1 to 3 map to items 0 to 2.
	        return super.getCount() + 1;
	    }

		@Override
	    public Department getItem(int position) {
	        return position==0? null : super.getItem(position-1);
	    }

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        final View view;
	        // The placeholder is inflated fresh each time and never tagged; its text is visible
	        // only when there are no departments.
	        if (position==0) {
				view = mInflater.inflate(R.layout.listview_empty_view, parent, false);
				TextView emptyTextV = (TextView) view.findViewById(R.id.ccp_empty_conversation_tv);
				emptyTextV.setText(R.string.enterprise_group_empty);
				if (getCount() - 1 == 0) {
					emptyTextV.setVisibility(View.VISIBLE);
				}else{
					emptyTextV.setVisibility(View.GONE);
				}
	        } else {
	            ViewHolder mViewHolder = null;
	    		// The tag check keeps an untagged placeholder view from being reused as a
	    		// department row.
	    		if(convertView == null || convertView.getTag() == null){
	    			view = mInflater.inflate(R.layout.enterprise_group_item, parent, false);
	    			mViewHolder = new ViewHolder();
	    			mViewHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
	    			mViewHolder.tv_all_count = (TextView) view.findViewById(R.id.tv_all_count);
	    			mViewHolder.tv_catalog = (TextView)view.findViewById(R.id.tv_catalog);
	    			mViewHolder.tv_head = (ImageView)view.findViewById(R.id.tv_head);
	    			view.setTag(mViewHolder);
	    		}else{
	    			view = convertView;
	    			mViewHolder = (ViewHolder) view.getTag();
	    		}
	    		
	    		Department department = getItem(position);
				if(department != null){
					mViewHolder.name_tv.setText(department.getDepartmentName());
					
					// The sub-department count is preferred, then the child count, else blank;
					// e.g. 0 sub-departments and 5 children show "(5)".
					if(department.getSubDeptCount() != 0){
						mViewHolder.tv_all_count.setText("(" + department.getSubDeptCount() + ")");
					}else if(department.getChildCount() != 0){
						mViewHolder.tv_all_count.setText("(" + department.getChildCount() + ")");
					}else{
						mViewHolder.tv_all_count.setText("");
					}
					if(TextUtils.isEmpty(department.getEmployeeLetter())){
						mViewHolder.tv_catalog.setVisibility(View.GONE);
					}else{
						mViewHolder.tv_catalog.setVisibility(View.VISIBLE);
						// Only the first character, upper-cased, is shown; e.g. "zhang" shows "Z".
						mViewHolder.tv_catalog.setText("" + department.getEmployeeLetter().substring(0, 1).toUpperCase());
					}
					// A row with a phone gets its avatar through CacheManager, with
					// default_nor_avatar as fallback; any other row shows the family icon as its
					// background.
					if(!TextUtils.isEmpty(department.getEmployeePhone())){
						CacheManager.inflateHeadByPhone(mViewHolder.tv_head, department.getEmployeePhone(), R.drawable.default_nor_avatar);
					}else{
						mViewHolder.tv_head.setBackgroundResource(R.drawable.default_contacts_family);
					}
				}
	        }
			
			return view;
	    
		}
		
		/**
		 * Caches the row's views on the row's tag so a recycled row skips the findViewById
		 * lookups.
		 */
		class ViewHolder {
			TextView name_tv ;
			TextView tv_all_count;
			TextView tv_catalog;
			ImageView tv_head;
		}

	}
}
