/*
 * Runs the app's main screen: a four-page swipeable pager of tab fragments, a bottom tab strip,
 * two action bar buttons that open popup menus, and the startup checks that may send the user
 * elsewhere first. On the first onResume, if no full exit is pending and a mobile number is
 * stored, launcherInit checks the login flag, registers the broadcast receiver, starts services
 * and requests consult user data. initLauncherUI then inflates the pager and binds
 * LauncherViewPagerAdapter as both the pager adapter and the tab-click listener. Fragments are
 * built lazily per position and kept in mTabViewCache. Unread-count results reach the tab strip
 * through onProcess and mHandler.
 */
package com.brinofen.rentarix.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.fragment.ConsultUI;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.CoreServiceListener;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.core.platformtools.CCPHandlerThread;
import com.brinofen.rentarix.core.tools.IMessageHelper;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.nat.SysPacket;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.account.LoginHistoryUI;
import com.brinofen.rentarix.ui.account.LoginUI;
import com.brinofen.rentarix.ui.account.WelcomeSelectView;
import com.brinofen.rentarix.ui.account.WelcomeView;
import com.brinofen.rentarix.ui.base.CCPCustomViewPager;
import com.brinofen.rentarix.ui.base.CCPLauncherUITabView;
import com.brinofen.rentarix.ui.plugin.MainSubMenuHelper;
import com.brinofen.rentarix.ui.plugin.PlusSubMenuHelper;
import com.brinofen.rentarix.ui.plugin.whatsnew.WhatsNewUI;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.DensityUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.icall.share.ShareUtil;
import com.networkbench.agent.impl.NBSAppAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity that doubles as UI callback, dial-tab search listener, core-service listener and HTTP
 * response handler for the consult user query; several of these callbacks are left empty.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LauncherUI extends ActionBarActivity implements UICallback, DialTabUI.OnSearchListenr, CoreServiceListener, HttpResponse  {

	/**
	 * Passed to sendBroadcast in checkExit, so only receivers holding this permission get the
	 * forced-deactivate broadcast.
	 */
	public static final String CCP_PERMISSION = "com.brinofen.rentarix.permission.CCP_MESSAGE";
	public static final String TAG = LauncherUI.class.getSimpleName();
	
	/**
	 * Pager indexes for initTabViewFragment: index 0 builds CommunicationUI, 1 builds ContactUI, 2
	 * builds DialTabUI and 3 builds ConsultUI.
	 */
	private static final int TAB_DIAL = 0;
	private static final int TAB_COMMINICATION = 1;
	private static final int TAB_ADDRESS = 2;
	private static final int TAB_CONSULT = 3;						        						//问答的索引值
		
	/**
	 * Boolean intent extra that dispatchResume reads into mLauncherFormReg before leaving for
	 * WhatsNewUI.
	 */
	public static final String ENTER_FROM_REG = "enter_from_reg";
	public static long mLauncherCreateTime;
	public ActionBar mActionBar;
	FragmentManager mFragmentManager;
	
	public CCPCustomViewPager mCustomViewPager;									        //主页面滑动 view pager
	public CCPLauncherUITabView mLauncherUITabView;
	public LauncherViewPagerAdapter mLauncherViewPagerAdapter;							//全局的adapter
	public WelcomeView mWelcomeView;
	public View mLauncherView;
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Fragment> mTabViewCache = new HashMap<Integer, Fragment>();
	/**
	 * Pager page count; the offscreen limit is set to TAB_SIZE - 1 = 3, so the current page plus
	 * three neighbours keeps all four pages alive.
	 */
	private final int TAB_SIZE = 4;                                                    //tab标签的数量
	
	protected int mCurrentTab = -1;														//默认底部tab标签值
	/**
	 * Written by ctrlViewTab and onPageSelected; onTabClick compares against it to tell a repeated
	 * tap from a switch, and the initial -1 means the first tap always switches.
	 */
	private int mCurrentItemPosition = -1;												//当前选中对应value
	/**
	 * Follows onPageSelected so that initLauncherUI can reselect the same page when the layout is
	 * rebuilt; starts at page 0.
	 */
	private int mLastItemPosition = 0;
	
	/**
	 * Becomes true only once initLauncherUI has inflated the pager; ctrlViewTab ignores every call
	 * made before that.
	 */
	private boolean mTabViewInit = false;
	private PlusSubMenuHelper mPlusSubMenuHelper;										//"+"号右侧选项列表
	private MainSubMenuHelper mMainSubMenuHelper;										//主页面右侧menu
	private CCPAlertDialog mLogoutDialog;
	
	private boolean mLauncherFormReg = false;											//标志是否从注册页面进入
	/**
	 * Makes launcherInit start enterprise init at most once per activity instance; onCreate resets
	 * it to true.
	 */
	private boolean isFirst = true;														//标志第一次要初始化企业数据
	public CCPProgressDialog mProgressDialog;
	
	public View mTopNewActionView;                                                      //"+"号菜单view
	public View mTopMoreActionView;
	/**
	 * Dot badge on the more button, bound only when that action view is first built in
	 * onCreateOptionsMenu; updateMoreMenuNewTips does nothing while it is null.
	 */
	private View mOverflowTips;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("111", "onCreate");
		super.onCreate(savedInstanceState);
		isFirst=true;
		mPlusSubMenuHelper = new PlusSubMenuHelper(this);
		mMainSubMenuHelper = new MainSubMenuHelper(this);
		// The action bar is configured here but hidden; launcherInit shows it only when the login
		// flag is set, so it stays hidden on the redirect paths.
		mActionBar = getSupportActionBar();
		/**************actionbar 设置*****************/
		if (mActionBar != null) {
			// An explicit background colour is applied only below API 11.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg_color)));// 系统低于3.0版本时设置背景色
			}
			mActionBar.setLogo(R.drawable.actionbar_icon);
			mActionBar.setTitle(R.string.app_name);
			mActionBar.setDisplayShowHomeEnabled(true);
			setActionBarArrow(false);
			mActionBar.hide();
		}
		
		APPCreateHelper.getHelper().initWindow(this);
		// If the splash flag is still false, this finishes the activity and opens WhatsNewUI.
		showWhatsNewUI();
		initPluge();
		SQLiteManager.getInstance(); 
	}
	
	public void setActionBarArrow(boolean isOption)
	{
		// Looks up the platform's internal "up" view id; where no such view exists, findViewById
		// returns null and the icon is left unchanged.
		int titleId = Resources.getSystem().getIdentifier("up", "id", "android");
		ImageView androidArrow = (ImageView) findViewById(titleId);
		if (androidArrow != null)
		{
			if (isOption)
			{
				androidArrow.setImageResource(R.drawable.actionbar_back);
			} else
			{
				androidArrow.setImageResource(R.drawable.actionbar_up_blank);
			}
		}
	}
	
	
	private void initPluge(){
		// Starts the performance agent with location enabled, refreshes the analytics online
		// config, and runs the update check on any network, not only Wi-Fi.
		NBSAppAgent.setLicenseKey(getString(R.string.tingyun_appKey)).withLocationServiceEnabled(true).start(this);
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	} 
	
	/**
	 * A false value from the stored registration flag makes launcherInit redirect to
	 * LoginHistoryUI.
	 */
	private boolean isActive() {
		boolean isActive = CCPPreferences.getSharedPreferences().getBoolean(
				CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE
						.getDefaultValue());
		return  isActive;
	}
	
	/**
	 * Setup for the first resume. It clears the full-exit flag, then either redirects to
	 * LoginHistoryUI and finishes, or shows the action bar, loads the contacts cache, registers
	 * the receiver, checks the version, starts the core service and requests consult user data.
	 * The receiver is registered only in the logged-in branch, which is why onDestroy checks
	 * internalReceiver for null.
	 */
	@SuppressLint("InflateParams")
	private void launcherInit() {
		launcherUIOnCreate();
		if (!isActive()) { 											// 登录用户信息失效，跳转到登录信息页面
			startActivity(new Intent(this, LoginHistoryUI.class));	// 跳转到登陆历史页面LoginHistoryUI
			finish();
		} else { 													// 登录信息正常
			mActionBar.show();
			//FragmentManager管理多个fragment，通过getSupportFragmentManager返回
			mFragmentManager = getSupportFragmentManager();
			//设置主页面主状态，左右view pager，和下方tab
			mRootView = getLayoutInflater().inflate(R.layout.main_tab, null);
			//将通信中需要使用的联系人数据初始化到缓存中
			ContactsCache.getInstance().load();//载入联系人数据到缓存中
			//注册相应广播
			registerReceiver(new String[] { "com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE", "com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT" });
			CCPAppManager.checkClientVersion(this);					// 版本检测
			CCPAppManager.startHSCoreService(this); 					// 启动核心服务hsCoreService
			ConsultInfo mUser = Global.consultUserInfo();
			
			// Enterprise init starts when no consult user is stored or the stored one has an empty
			// VoIP id, and only while isFirst is still set; the ACTION_ENTERPRISE_INIT broadcast
			// handled by InternalReceiver dismisses the first-use progress dialog.
			if((mUser == null || mUser!= null && TextUtils.isEmpty(mUser.getVoipId()))&& isFirst){
				isFirst = false;
				CCPAppManager.startEnterpriseInit(this);
			}
			updateConsultUI();
			IMessageHelper.handleFirstIhuMsg();
		}
	}
	
	/**
	 * Returns the stored registration mobile number, which serves as the user key for consult
	 * data; an empty value makes onResume skip all setup.
	 */
	private String getUserName(){
		String mUserMobile = CCPPreferences.getSharedPreferences().getString(	
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE
						.getDefaultValue());
		return mUserMobile;
	}

	@Override
	protected void onDestroy() {
		Log.d("111", "onDestroy");
		LogUtil.e("LauncherUI", ">>>>>>current onLowMemory");
		LogUtil.e("LauncherUI", "总内存：" + getTotalMemory());
		LogUtil.e("LauncherUI", "可用内存：" + getAvailMemory());
		super.onDestroy();
		
		// Dismissed so the dialog's window is not left attached to a destroyed activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this runs only when launcherInit created one.
		if (internalReceiver != null) {
			unregisterReceiver(internalReceiver);
		}

		// The logout dialog is dismissed only while it is showing.
		if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
			mLogoutDialog.dismiss();
			mLogoutDialog = null;
		}
	}
	
	/**
	 * Clears the full-exit flag so that checkExit on a later resume does not close the screen
	 * again.
	 */
	private void launcherUIOnCreate() {
		try {
			CCPPreferences.savePreference(
					CCPPreferenceSettings.SETTINGS_FULLY_EXIT, false, true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
	}

	View mRootView;
	private void showWhatsNewUI() {
		boolean splashShow = CCPPreferences.getSharedPreferences().getBoolean(
				CCPPreferenceSettings.SETTINGS_SPLASH_SHOW.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_SPLASH_SHOW
						.getDefaultValue());
		// While the splash flag is false, the user goes to WhatsNewUI and this activity finishes.
		if (!splashShow) { // 首次使用
			dispatchResume();
		} 
		
	}
	
	/**
	 * On first use this shows the loading dialog and clears the first-use flag at once, so the
	 * dialog appears on the first launch only; InternalReceiver dismisses it when
	 * ACTION_ENTERPRISE_INIT arrives.
	 */
	private void checkFirstUse() {
		boolean isFirstUse = isFirstUse(); 
		if (isFirstUse) {
			Log.d("111", "dialog open");
			mProgressDialog = CCPProgressDialog.showCCPProgressDialog(this, getString(R.string.tab_loading), false, 0, null);
			try {
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_FIRST_USE, Boolean.FALSE, true);
			}
			catch(Exception e) {
				e.printStackTrace();
			}	
		} 
	}
	
	private boolean isFirstUse() {
		boolean isFirstUse = CCPPreferences.getSharedPreferences().getBoolean(
			CCPPreferenceSettings.SETTINGS_FIRST_USE.getId(),
			(Boolean) CCPPreferenceSettings.SETTINGS_FIRST_USE
					.getDefaultValue());
		return isFirstUse;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//极光推送
		JPushInterface.onResume(this);
		// Setup runs only when no full exit is pending and a mobile number is stored; otherwise
		// the current content, such as a welcome view, is left in place.
		if (!checkExit() && !TextUtils.isEmpty(getUserName())) {	
			/*************** 进入页面统计  ******************/
			MobclickAgent.onResume(this);
			
			// Receives core-service callbacks only while resumed; onPause clears this listener.
			CASApplication.getInstance().setCoreServiceListener(this);
			/*************** 刷新未读消息提示  ******************/
			updateLauncherUITabViewUnreadTips();
			// The tab view is null until the first successful initLauncherUI, so this branch runs
			// on the first qualifying resume.
			if (mLauncherUITabView == null) {
				Log.d("111", "mLauncherUITabView  =" + mLauncherUITabView);
				launcherInit();
				// launcherInit finishes the activity when the login flag is false, and
				// initLauncherUI must not inflate a layout in that case.
				if (isFinishing()) return;					// 登录信息失效，已跳转到登录历史页面
				initLauncherUI();							//主页面初始化
			}
			// Runs after initLauncherUI so the loading dialog appears over the main layout.
			checkFirstUse();
			//默认刷新，重置选中选项卡描述
			mLauncherUITabView.resetTabViewDesc();
			if (mWelcomeView != null) {
				mWelcomeView.onResume();
			}
		}
	}
	
	/**
	 * Returns true when the full-exit flag was set: it clears the flag, broadcasts
	 * ACTION_FORCE_DEACTIVE restricted to CCP_PERMISSION, and finishes the activity. If saving the
	 * preference throws, it still returns true, but without broadcasting or finishing.
	 */
	public boolean checkExit() {
		boolean fullyExit = CCPPreferences.getSharedPreferences().getBoolean(
				CCPPreferenceSettings.SETTINGS_FULLY_EXIT.getId(), false);
		if (fullyExit) {
			try {
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_FULLY_EXIT, false, true);
				Context context = getApplicationContext();
				context.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_FORCE_DEACTIVE"), CCP_PERMISSION);
				LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.this.getClass()),"com_brinofen_cas_fully_exit ");
				finish();
				return true;
			} catch (InvalidClassException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Starts a new LauncherUI with FLAG_ACTIVITY_CLEAR_TOP and then kills the current process; the
	 * system handles the queued start once this process is gone.
	 */
	public void restartAPP() {
		Intent i = new Intent(this, LauncherUI.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
		return;
	}
	
	
	/**
	 * Asks ContactService for the total unread session count, with this activity as callback so
	 * the result arrives in onProcess, then refreshes the more-menu badge.
	 */
	public void updateLauncherUITabViewUnreadTips() {
		ContactService.getInstance().doQureyAllSessionUnreadCount(this);
		updateMoreMenuNewTips();
	}
	
	/**
	 * 首次启动时显示新功能介绍页面
	 */
	private void dispatchResume() {
		try {
			// Marks the splash as shown first, so the next launch skips WhatsNewUI; any failure to
			// save is ignored.
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_SPLASH_SHOW, Boolean.TRUE, true);
		} catch (Exception e) {
		}
		mLauncherFormReg = getIntent().getBooleanExtra(ENTER_FROM_REG, false);
		Intent resumeIntent = new Intent(this, WhatsNewUI.class);
		resumeIntent.putExtra("new_user", true);
		startActivity(resumeIntent);
		finish();
	}

	
	@SuppressLint("InflateParams")
	private void initLauncherUI() {
		// Drops references to any earlier welcome view, pager, tab view and adapter before
		// inflating a new main_tab layout. Listeners are detached first, so the old views cannot
		// call back into the new adapter.
		if(mWelcomeView != null){
			mWelcomeView = null;
		}
		
		if(mLauncherView != null){
			mLauncherView = null;
			if(mCustomViewPager != null){
				mCustomViewPager.setAdapter(null);
				mCustomViewPager.setOnPageChangeListener(null);
				mCustomViewPager = null;
			}
			
			if(mLauncherUITabView != null){
				mLauncherUITabView.setOnUITabViewClickListener(null);
				mLauncherUITabView.setVisibility(View.VISIBLE);
				
				mLauncherUITabView = null;
			}
			
			if (mLauncherViewPagerAdapter != null) {
				mLauncherViewPagerAdapter = null;
			}
		}
		
		mLauncherView = this.getLayoutInflater().inflate(R.layout.main_tab, null);
		setContentView(mLauncherView);
		mTabViewInit = true;
		//获取主页面滑动 view pager
		mCustomViewPager = (CCPCustomViewPager) mLauncherView.findViewById(R.id.pager);
		// 4 - 1 = 3 offscreen pages, so swiping never destroys a tab fragment's view.
		mCustomViewPager.setOffscreenPageLimit(TAB_SIZE-1);
		/******************选项卡**********************/
		if (mLauncherUITabView != null) {
			mLauncherUITabView.setOnUITabViewClickListener(null);
			mLauncherUITabView.setVisibility(View.VISIBLE);
		}
		
		// The tab strip's click listener is the adapter, so taps reach
		// LauncherViewPagerAdapter.onTabClick.
		mLauncherUITabView = (CCPLauncherUITabView) findViewById(R.id.laucher_tab_top);
		mCustomViewPager.setSlideEnabled(true);
		// The adapter constructor attaches itself to the pager as both adapter and page-change
		// listener.
		mLauncherViewPagerAdapter = new LauncherViewPagerAdapter(this, mCustomViewPager);
		mLauncherUITabView.setOnUITabViewClickListener(mLauncherViewPagerAdapter);
		
		// Reselects the last viewed page without animation; on the first call that page is 0.
		ctrlViewTab(mLastItemPosition);
	}
	
	/**
	 * 根据主页面 view pager的position值判定需要显示的fragment页面
	 * @param position
	 * @return
	 */
	private TabFragment initTabViewFragment(int position) {
		// Builds the fragment for one pager position and returns null for any position other than
		// the four constants. Only DialTabUI gets the search listener, and it is the only one that
		// does not get setActionBarActivity.
		TabFragment mFragment = null;
		switch (position) {
		case TAB_COMMINICATION:
			mFragment = (TabFragment) Fragment.instantiate(LauncherUI.this,
					ContactUI.class.getName(), null);
			mFragment.setActionBarActivity(this);
			break;
		case TAB_ADDRESS:
			mFragment = (TabFragment) Fragment.instantiate(LauncherUI.this,
					DialTabUI.class.getName(), null);
			if (mFragment instanceof DialTabUI) {
				DialTabUI dialTabUI = (DialTabUI) mFragment;
				dialTabUI.setOnSearchListenr(this);
			}
			
			break;
		case TAB_DIAL:
			mFragment = (TabFragment) Fragment.instantiate(LauncherUI.this,
					CommunicationUI.class.getName(), null);
			mFragment.setActionBarActivity(this);
			break;
		case TAB_CONSULT:
			mFragment = (TabFragment) Fragment.instantiate(LauncherUI.this,
					ConsultUI.class.getName(), null);
			mFragment.setActionBarActivity(this);
			break;
		}
		return mFragment;
	}
	
	
	/**
	 * Toggles the plus popup; the dismiss listener is cleared before each show.
	 */
	private void controlPlusSubMenu(){
		if (mPlusSubMenuHelper != null) {
			if (mPlusSubMenuHelper.isShowing()) {
				mPlusSubMenuHelper.dismiss();
			} else {
				
				mPlusSubMenuHelper.setOnDismissListener(null);
				mPlusSubMenuHelper.tryShow();
			}
		}
	}
	
	/**
	 * The main popup toggles only while the tab strip is visible, so while a dial-tab search hides
	 * the strip, the menu key and the more button do nothing.
	 */
	private void controlMainSubMenu (){
		if (mMainSubMenuHelper != null 
				&& mLauncherUITabView != null 
				&& mLauncherUITabView.getVisibility() == View.VISIBLE) {
			if (mMainSubMenuHelper.isShowing()) {
				mMainSubMenuHelper.dismiss();
			} else {
				mMainSubMenuHelper.setOnDismissListener(null);
				mMainSubMenuHelper.tryShow();
			}
		}
	}

	/**
	 * The badge follows MainSubMenuHelper.showNewTips.
	 */
	private void updateMoreMenuNewTips() {
		if (mMainSubMenuHelper != null && mOverflowTips != null) {
			if (mMainSubMenuHelper.showNewTips()) {
				mOverflowTips.setVisibility(View.VISIBLE);
			} else {
				mOverflowTips.setVisibility(View.GONE);
			}
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false because every item is handled by its own click listener or action view.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Height is 0 before the action bar has been laid out, so a default dimension is used
		// instead: width <= height counts as portrait, which means a square screen gets the
		// portrait value.
		int actionbarSize = getSupportActionBar().getHeight();
		if (actionbarSize == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			if (metrics.widthPixels <= metrics.heightPixels) {// port
				actionbarSize = getResources().getDimensionPixelSize(R.dimen.DefaultActionbarHeightPort);
			} else {// land
				actionbarSize = getResources().getDimensionPixelSize(R.dimen.DefaultActionbarHeightLand);
			}
		}
		
		// Item id 1 is hidden; its listener would open LoginUI and finish this activity.
		MenuItem item = menu.add(0, 1, 0, R.string.top_item_desc_search);
		item.setVisible(false);
		item.setIcon(R.drawable.actionbar_search_icon);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				startActivity(new Intent(LauncherUI.this, LoginUI.class));
				finish();
				return true;
			}

		});
		
		// Each action button is 36dp wide, converted to pixels for its layout params.
		int actionbarwidth = DensityUtil.fromDPToPix(LauncherUI.this, 36);

		ImageView addBtn;
		ImageView moreBtn;

		//"+"号菜单按钮
		item = menu.add(0, 2, 0, R.string.top_item_desc_more);
		// Action views are built once and reused whenever the menu is recreated; their size is
		// reapplied below each time because actionbarSize can change with orientation.
		if (mTopNewActionView == null) {
			ViewGroup.LayoutParams lpNew= new ViewGroup.LayoutParams(actionbarwidth, actionbarSize);
			mTopNewActionView = View.inflate(this, R.layout.actionview_with_dot_tips, null);
			addBtn = (ImageView) mTopNewActionView.findViewById(R.id.icon);
			mTopNewActionView.findViewById(R.id.tips);
			mTopNewActionView.setLayoutParams(lpNew);
			mTopNewActionView.setBackgroundResource(R.drawable.actionbar_menu_selector);
			mTopNewActionView.setMinimumHeight(actionbarSize);
			mTopNewActionView.setMinimumWidth(actionbarwidth);
			addBtn.setImageResource(R.drawable.actionbar_add_icon);
			((TextView) mTopNewActionView.findViewById(R.id.title)).setText(R.string.top_item_desc_plus);
			mTopNewActionView.setContentDescription(getString(R.string.top_item_desc_plus));
			mTopNewActionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controlPlusSubMenu();
				}

			});
		}
		MenuItemCompat.setActionView(item, mTopNewActionView);
		MenuItemCompat.setShowAsAction(item,MenuItem.SHOW_AS_ACTION_ALWAYS);
		mTopNewActionView.getLayoutParams().width = actionbarwidth;
		mTopNewActionView.getLayoutParams().height = actionbarSize;

		//首页页面的更多选项菜单按钮
		item = menu.add(0, 3, 0, R.string.top_item_desc_plus);
		if (mTopMoreActionView == null) {
			ViewGroup.LayoutParams lpMore= new ViewGroup.LayoutParams(actionbarwidth, actionbarSize);
			mTopMoreActionView = View.inflate(this, R.layout.actionview_with_dot_tips, null);
			moreBtn = (ImageView) mTopMoreActionView.findViewById(R.id.icon);
			mOverflowTips = mTopMoreActionView.findViewById(R.id.tips);
			mTopMoreActionView.setLayoutParams(lpMore);
			mTopMoreActionView.setBackgroundResource(R.drawable.actionbar_menu_selector);
			mTopMoreActionView.setMinimumHeight(actionbarSize);
			mTopMoreActionView.setMinimumWidth(actionbarwidth);
			moreBtn.setImageResource(R.drawable.ccp_title_btn_menu);
			((TextView) mTopMoreActionView.findViewById(R.id.title)).setText(R.string.top_item_desc_dot);
			mTopMoreActionView.setContentDescription(getString(R.string.top_item_desc_dot));
			mTopMoreActionView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controlMainSubMenu();
				}

			});
		}
		// Runs after the more view exists, so mOverflowTips is bound and the badge shows the
		// current state.
		updateMoreMenuNewTips();
		MenuItemCompat.setActionView(item, mTopMoreActionView);
		MenuItemCompat.setShowAsAction(item,MenuItem.SHOW_AS_ACTION_ALWAYS);
		mTopMoreActionView.getLayoutParams().width = actionbarwidth;
		mTopMoreActionView.getLayoutParams().height = actionbarSize;
		LogUtil.d(TAG, "onCreateOptionsMenu");
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtil.d(TAG, " onKeyDown");
		// Back-key release closes an open popup before anything else sees it, the plus popup
		// first.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mPlusSubMenuHelper != null
				&& mPlusSubMenuHelper.isShowing()) {
				mPlusSubMenuHelper.dismiss();
				return true;
			}
			if (mMainSubMenuHelper != null
				&& mMainSubMenuHelper.isShowing()) {
				mMainSubMenuHelper.dismiss();
				return true;
			}
		}
		// The share board is dismissed on either action of the back key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ShareUtil.isShowing()) {
			ShareUtil.dismissShareBoard();
			return true;
		}
		
		// Only the release of the menu key toggles the main popup; its press falls through to the
		// steps below.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP ) {
			controlMainSubMenu();
			return true;
		}
		
		// On any key press the current page's fragment gets the first chance to handle it; getItem
		// returns the cached instance for that page.
		if (mLauncherViewPagerAdapter != null 
			&& event.getAction() == KeyEvent.ACTION_DOWN) {
			TabFragment fragment = ((TabFragment) mLauncherViewPagerAdapter.getItem(mCustomViewPager.getCurrentItem()));
			if (fragment.onKeyDown(event.getKeyCode(), event)) {
				return true;
			}
			
		} 

		// A back press that no fragment handled moves the whole task to the background; the event
		// still goes on to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			retiresTaskToBack();
		}
		boolean close = false;
		
		// Exceptions thrown by framework dispatch are logged, and the event is then reported as
		// unhandled.
		try {
			close = super.dispatchKeyEvent(event);
		}catch (Exception e) {
			LogUtil.e(TAG, "dispatch key event catch exception " + e.getMessage());
		}
		
		return close;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		// Stops core-service callbacks from reaching a paused activity.
		CASApplication.getInstance().setCoreServiceListener(null);
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()),"MORGAN Launcher onPause");
		// Open popups are closed so they do not outlive the visible screen.
		if(mPlusSubMenuHelper != null 
				&& mPlusSubMenuHelper.isShowing()) {
			mPlusSubMenuHelper.dismiss();
		}
		if(mMainSubMenuHelper != null 
				&& mMainSubMenuHelper.isShowing()) {
			mMainSubMenuHelper.dismiss();
		}

		if (mWelcomeView != null) {
			mWelcomeView.onPause();
		}
	}
	
	/**
	 * 回调：在UI线程中初始化欢迎选择页面
	 */
	public void onInit() {
		LogUtil.d("LauncherUI", "onInit");
		//在UI线程执行
		CCPHandlerThread.postRunnOnUI(new Runnable() {
			
			@Override
			public void run() {
				if (isFinishing()) return;					// 首次使用已转到新功能介绍页面
				initWelcomeSelectView(LauncherUI.this);
			}
		});
	}
	
	/**
	 * 未保存注册手机号时显示欢迎选择页面
	 * @param activity 显示页面的activity
	 * @return 是否显示了欢迎选择页面
	 */
	public boolean initWelcomeSelectView(Activity activity) {
		String mUserMobile = CCPPreferences.getSharedPreferences().getString(	
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE
						.getDefaultValue());
		boolean needShow = true;
		if (!TextUtils.isEmpty(mUserMobile)) {
			needShow = false;
		} else {
			mWelcomeView = new WelcomeSelectView(activity);
			activity.setContentView(mWelcomeView);
			mWelcomeView.onInitialized();
			CCPAppManager.createShortCut(activity);
		}
		return needShow;
	}

	/**
	 * Supplies the four tab fragments and keeps the tab strip in step with the pager in both
	 * directions: swipes move the indicator, and tab taps move the pager.
	 */
	public class LauncherViewPagerAdapter extends
			FragmentStatePagerAdapter implements
			ViewPager.OnPageChangeListener, CCPLauncherUITabView.OnUITabViewClickListener {
		
		private final ViewPager mViewPager;
		private int mClickTabCounts;
		
		public LauncherViewPagerAdapter(FragmentActivity fm, ViewPager pager) {
			super(fm.getSupportFragmentManager());
			mViewPager = pager;
			// Binding happens inside the constructor, so creating the adapter is all
			// initLauncherUI needs to do.
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}
		
		@Override
		public int getCount() {
			return TAB_SIZE;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged;
			// getItem still returns the cached fragments.
			return POSITION_NONE;
		}
 
		@Override
		public Fragment getItem(int position) {
			// Builds each fragment on first request only, so the pager and dispatchKeyEvent see
			// the same instance.
			if (!mTabViewCache.containsKey(position)) {
				mTabViewCache.put(position, initTabViewFragment(position));
			}
			return mTabViewCache.get(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "onPageScrollStateChanged state = " + state);
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "onPageScrolled " + position + " " + positionOffset + " " + positionOffsetPixels);
			if (mLauncherUITabView != null) {
				// Slides the tab indicator along with the drag; for example, position 1 with
				// offset 0.5 lies halfway between tabs 1 and 2.
				mLauncherUITabView.doTranslateImageMatrix(position, positionOffset);
			}
		}

		@Override
		public void onPageSelected(int position) {
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "onPageSelected");
			// Positions are recorded only once the tab view exists.
			if (mLauncherUITabView != null) {
				mLauncherUITabView.doChangeTabViewDisplay(position);
				mCurrentItemPosition = position;
				mLastItemPosition = position;
			}
		}
		
		@Override
		public void onTabClick(int tabIndex) {
			// Tapping the tab that is already selected goes to the fragment's onTabFragmentClick
			// instead of changing the page.
			if (tabIndex == mCurrentItemPosition) {
				LogUtil.d("LauncherUI", "on click same index " + tabIndex);
				TabFragment item = ((TabFragment) getItem(tabIndex));
				item.onTabFragmentClick();
			} else {
				LogUtil.d("LauncherUI", "onTabClick index " + tabIndex);
				// Changing the page fires onPageSelected, which then updates mCurrentItemPosition.
				mViewPager.setCurrentItem(tabIndex);
			}
		}
	}
	
	
	public void ctrlViewTab(int position) {
		LogUtil.d(TAG, "change tab to " + position + ", cur tab " + mCurrentItemPosition
				+ ", has init tab " + mTabViewInit + ", tab cache size " + mTabViewCache.size());
		// Because && binds tighter than ||, the upper bound is checked only when the adapter
		// exists. With 4 pages, position 4 fails 4 > 3 and returns; -1 also returns.
		if (!mTabViewInit 
				|| position < 0 
				|| mLauncherViewPagerAdapter != null 
				&& position > mLauncherViewPagerAdapter.getCount() - 1) {
			return;
		}
		mCurrentItemPosition = position;

		if (mLauncherUITabView != null) {
			mLauncherUITabView.doChangeTabViewDisplay(mCurrentItemPosition);
		}
		if (mCustomViewPager != null) {
			// Jumps without a smooth scroll; if the page actually changes, onPageSelected also
			// fires.
			mCustomViewPager.setCurrentItem(mCurrentItemPosition, false);
		}
	}
	
	
	public interface OnDialTabClickListener {
		public void onTabClick(int tabIndex);
	}
	
	public interface OnTabChangeListener {
		public void onTabChanged(String tabName);
	}

	@Override
	public void OnSearchStartRequest() {
		// Posted so the views change after the current event finishes; it does nothing when the
		// strip is already gone. OnSearchStopRequest restores all four views unconditionally.
		if (mLauncherUITabView.getVisibility() != View.GONE) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mLauncherUITabView.setVisibility(View.GONE);
					// Swiping is disabled so the search input cannot be swiped away to another
					// page.
					mCustomViewPager.setSlideEnabled(false);
					mTopMoreActionView.setVisibility(View.GONE);
					mTopNewActionView.setVisibility(View.GONE);
				}
			});
		} 
	}

	@Override
	public void OnSearchStopRequest() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mLauncherUITabView.setVisibility(View.VISIBLE);
				mCustomViewPager.setSlideEnabled(true);
				mTopMoreActionView.setVisibility(View.VISIBLE);
				mTopNewActionView.setVisibility(View.VISIBLE);
			}
		});
	}


	@Override
	public void onContactsStateChanged(ArrayList<ContactState.Entry> changedContacts) {
		
	}

	/**
	 * Handles the two actions registered in launcherInit: an IM-received broadcast re-queries the
	 * unread count, and enterprise init closes the first-use dialog.
	 */
	public class InternalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			if ("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE".equals(intent.getAction())) {
				ContactService.getInstance().doQureyAllSessionUnreadCount(LauncherUI.this);
			} else if ("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(intent.getAction())) {
				Log.d("111", "dialog closed");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		}

	}

	/**
	 * Null until launcherInit calls registerReceiver; onDestroy relies on that.
	 */
	private InternalReceiver internalReceiver;

	@Override
	public void onRequestError(int resultCode, String resultDescription) {
		
	}


	@Override
	public void onUpdateVersion(SysPacket pkt) {
		// Posted through mHandler, which was created on the activity's thread, so the badge view
		// is updated on the UI thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				updateMoreMenuNewTips();
			}
		});

	}

	@Override
	public void onTriggerAction(int actionId) {
		
	}

	@Override
	public void showConnectionProgress(int nDayLeft, String errorMsg) {
		
	}

	@Override
	public void closeConnectionProgress() {
	
	}

	@Override
	public void notifyProgress(String postfix, int total) {
	
	}

	@Override
	public void onShowToast(CharSequence text) {
	
	}
	
	/**
	 * moveTaskToBack(true) sends the whole task behind other apps and leaves this activity alive.
	 */
	public void retiresTaskToBack() {
		 
		moveTaskToBack(true);
	}
	

	private static final int WHAT_ON_UNREAD_THREAD_COUNT = 1;
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_ON_UNREAD_THREAD_COUNT:
				// The message is dropped before the tab strip exists or when the payload is not a
				// String.
				if (mLauncherUITabView == null || !(msg.obj instanceof String)) {
					return;
				}
				String count = ((String) msg.obj);
				//在选项卡标签上显示未读消息数量提示
				mLauncherUITabView.updateSecondTabUnread(Integer.parseInt(count));		
	    break;
			}
		}
	};
	
	/**
	 * Registers the shared InternalReceiver for the given actions plus a service-destroy action. A
	 * null array registers nothing and leaves internalReceiver null.
	 */
	protected final void registerReceiver(String[] sBrinofenIM) {
		if (sBrinofenIM != null) {
			IntentFilter intentfilter = new IntentFilter();
			for (String action : sBrinofenIM) {
				intentfilter.addAction(action);
			}
			intentfilter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
			if (internalReceiver == null) {
				internalReceiver = new InternalReceiver();
			}
			registerReceiver(internalReceiver, intentfilter);
		}
	}
	
	@Override
	public void onError(String requestKey, Exception ex) {

	}

	@Override
	public void onProcess(Document document) {
		// Only documents with this request key carry the unread count; they are forwarded to
		// mHandler because the tab strip must be updated on the UI thread.
		if ("101033".equals(document.getRequestKey())) {
			Message msg = mHandler.obtainMessage(WHAT_ON_UNREAD_THREAD_COUNT);
			msg.obj = document.getObject();
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to ShareUtil for sharing authorisation, and to the plus popup when it
		// exists.
		ShareUtil.setAuthorizeCode(requestCode, resultCode, data);
		if(mPlusSubMenuHelper != null)
			mPlusSubMenuHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	//咨询 
	private void updateConsultUI() {
		String phone = getUserName();
		if (!TextUtils.isEmpty(phone)) {
			HttpsConnect.getInstance().reqUserWithJuris(phone, this);	
		}else {
			LogUtil.e(TAG, "  update consult user data fail, mobile is null");
		}
	}
	
	@Override
	public void onSuccess(SCRequest req) {
		// Only the QUERY_USER reply is handled, and any other address is ignored.
		if (req.getAddress().equals(SCRequest.QUERY_USER)) {
			try {
				 ConsultInfo user = SCParser.getResUser(req.getContent());
				 String phone = getUserName();
				 if (user != null && !TextUtils.isEmpty(phone)) {
					 // Stores the blacklist and the user record under the current phone; parsing
					 // or storage exceptions are printed and otherwise swallowed.
					 ConsultSQLManager.getInstance().updateBlackList(user.getBlackList());
					 SQLiteManager.getInstance().updateConsultUserInfo(phone, user);
					 LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "update consult user data success");
				 }else {
					 LogUtil.e(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "update consult user data fail, phone is null");
				 }
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onError(String content) {
		LogUtil.e(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "update consult user data fail, service occur error");
	}
	
	/**
	 * Returns the system's available memory as a readable size string.
	 */
	private String getAvailMemory() {// 获取系统剩余内存
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(getBaseContext(), mi.availMem);

	}

	/**
	 * Returns total memory as a readable size string, taken from the first line of /proc/meminfo.
	 */
	private String getTotalMemory() {// 获取系统总内存
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);

			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
			// For example, "MemTotal:  2048000 kB" splits on whitespace into "MemTotal:",
			// "2048000" and "kB", so token 1 is the size in kB.
			arrayOfString = str2.split("\\s+");
			for (String num : arrayOfString) {
				Log.i(str2, num + "\t");
			}
			// Multiplying by 1024L keeps the product in long range: 2048000 kB becomes 2097152000
			// bytes.
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			localBufferedReader.close();

		} catch (IOException e) {
		}

		// After an IOException initial_memory stays 0, so the result is a zero size.
		return Formatter.formatFileSize(getBaseContext(), initial_memory);// Byte转换为KB或者MB，内存大小规格化

	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.e("LauncherUI", ">>>>>>current onLowMemory");
		LogUtil.e("LauncherUI", "总内存：" + getTotalMemory());
		LogUtil.e("LauncherUI", "可用内存：" + getAvailMemory());
		LogUtil.e("LauncherUI", "current onLowMemory<<<<<<");
	}
	
}
