/*
 * Shows a user's monthly income (doctor) or spending (patient) for the current year, one pager
 * page per month, with that month's entries in a pull-to-refresh list below. bindView builds the
 * views and calls loadData; the server answer arrives in onSuccess or onError, which post to
 * mHandler so that firstInitUI can parse the server date and build the month pages. Selecting a
 * page runs updateUI, which changes the total, the size of its text, the arrow labels and the
 * list. The fields month, MAX_MONTH, year, mTmpPayBalance and mIncomeDetail are shared by these
 * steps, so firstInitUI must run before any page change reads them.
 */
package com.brinofen.rentarix.consult.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.adapter.IncomeDetailAdapter;
import com.brinofen.rentarix.consult.bean.IncomeDetail;
import com.brinofen.rentarix.consult.bean.IncomeDetailItem;
import com.brinofen.rentarix.consult.bean.PayBalance;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.fragment.BaseFragment1;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshBase;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshListView;
import com.brinofen.rentarix.consult.util.PullRefreshTimeUpdateUtil;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.ui.plugin.DetailMenuHelper;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.utils.DensityUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账户余额
 * */
@SuppressLint("NewApi")
public class BalanceActivity extends AbstractActivity implements View.OnClickListener, HttpResponse, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private static final  String TAG = BalanceActivity.class.getSimpleName();
	private TextView mTxtLable, mTxtDetail, mTxtIncome , mTxtIncomeTip;
	private ImageView mImgBank,mImgLeftArrow,mImgRightArrow;
	private PopupWindow mPopWin;
	private PayBalance mTmpPayBalance;
	private IncomeDetailAdapter mAdapter;
	private ListView mListView;
	private ActionBar mActionBar;
	private DetailMenuHelper mDetailMenuHelper;
	private CustomProgressDialog mProgressDislog;
	/**
	 * The month currently shown; -1 means no data has been loaded yet, and loadData then sends an
	 * empty month parameter.
	 */
	private int month = -1;
	private String money;
	/**
	 * The month taken from the server's date in firstInitUI, which is also the last page;
	 * onMonthIncome hides the right arrow once month reaches it.
	 */
	private int MAX_MONTH = -1 ;
	private TextView tvLeft , tvRight ;
	private List<IncomeDetail> mIncomeDetail;
	/**
	 * The year part of the server date, used only to build each page's label.
	 */
	private String year ;
	private ViewPager pager;
	private PullToRefreshListView mRefreshView;
	private TextView mTemporarilyNoData;
	
	private MyFragmentPagerAdapter fragmentPagerAdapter;
	private AnimationDrawable animationDrawable ; 
	/**
	 * One fragment per month, rebuilt on every successful load and handed to fragmentPagerAdapter.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	protected int getLayoutID() {
		return R.layout.layout_income;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The action bar height can still be 0 before layout, so a default height is picked from
		// the dimension resources: portrait when width <= height, landscape otherwise.
		int lp = getSupportActionBar().getHeight();
		if(lp == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			if (metrics.widthPixels <= metrics.heightPixels) {
				lp = getResources().getDimensionPixelSize(R.dimen.DefaultActionbarHeightPort);
			} else {
				lp = getResources().getDimensionPixelSize(R.dimen.DefaultActionbarHeightLand);
			}
		}
		// The custom action view is sized to 56dp by the bar height and is always shown; tapping
		// it opens the DetailMenuHelper menu.
		int width = DensityUtil.fromDPToPix(this , 56);
		MenuItem topItemDescNew = menu.add(Menu.NONE, 2, Menu.NONE,R.string.top_item_desc_more);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,lp);
		View mTopNewActionView = View.inflate(this, R.layout.actionview_with_dot_tips, null);
		ImageView actionViewIcon = (ImageView) mTopNewActionView.findViewById(R.id.icon);
		mTopNewActionView.setLayoutParams(params);
		mTopNewActionView.setBackgroundResource(R.drawable.actionbar_menu_selector);
		mTopNewActionView.setMinimumHeight(lp);
		mTopNewActionView.setMinimumWidth(width);
		actionViewIcon.setImageResource(R.drawable.ccp_title_btn_menu);
		((TextView) mTopNewActionView.findViewById(R.id.title)).setText(R.string.top_item_desc_more);
		mTopNewActionView.setContentDescription(getString(R.string.top_item_desc_plus));
		mTopNewActionView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDetailMenuHelper != null) {
					mDetailMenuHelper.setOnDismissListener(null);
					mDetailMenuHelper.tryShow();
				}
			}
		});
		MenuItemCompat.setActionView(topItemDescNew, mTopNewActionView);
		MenuItemCompat.setShowAsAction(topItemDescNew, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		mTopNewActionView.getLayoutParams().width = width;
		mTopNewActionView.getLayoutParams().height = lp;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void bindView() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		setActionbarIcon(false);
		mDetailMenuHelper = new DetailMenuHelper(this);
		mTxtLable = (TextView) findViewById(R.id.txtLable);
		mImgBank = (ImageView) findViewById(R.id.imgBankCard);
		mImgBank.setOnClickListener(this);
		//月份箭头
		mImgLeftArrow = (ImageView)findViewById(R.id.query_arrows_left);
		mImgRightArrow = (ImageView)findViewById(R.id.query_arrows_right);
		mTxtDetail = (TextView) findViewById(R.id.txtDetail);
		tvLeft = (TextView)findViewById(R.id.tv_left);
		tvRight = (TextView)findViewById(R.id.tv_right);
		
		mTemporarilyNoData = (TextView)findViewById(R.id.temporarilynodata);
		
		pager = (ViewPager)findViewById(R.id.pager);
		fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(fragmentPagerAdapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// Patients see consumption titles and no bank card button, because only the bank card
		// popup depends on mImgBank.
		if (Global.consultUserInfo().isDoctor()) {
			mActionBar.setTitle(R.string.income_detail);
			mTxtLable.setText(R.string.income_total);
		} else {
			mActionBar.setTitle(R.string.consume_detail);
			mTxtLable.setText(R.string.consume_total);
			mTxtDetail.setText(R.string.consume_detail);
			mImgBank.setVisibility(View.GONE);
		}
		// Both arrow images must use an AnimationDrawable in the layout, or these casts fail.
		animationDrawable = (AnimationDrawable)mImgLeftArrow.getDrawable();
		animationDrawable.start();
		animationDrawable = (AnimationDrawable)mImgRightArrow.getDrawable();
		animationDrawable.start();
		
		mTxtIncome = (TextView) findViewById(R.id.txtIncomeTotal);
		mTxtIncomeTip = (TextView) findViewById(R.id.txtIncomeTip);
		mRefreshView = (PullToRefreshListView) findViewById(R.id.refreshList);
		mRefreshView.setPullRefreshEnabled(true);
		mRefreshView.setOnRefreshListener(this);
		mListView = mRefreshView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mAdapter = new IncomeDetailAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		
		// The dialog stays up until onSuccess or onError dismisses it.
		mProgressDislog = CustomProgressDialog.createDialog(this, true);
		mProgressDislog.show();
		
		loadData();

	}
	/**
	 * 处理数据
	 * 解决数据中没有该月份数据问题
	 */
	private List<IncomeDetail> handlerData(PayBalance _pb) {
		List<IncomeDetail> tmp = new ArrayList<IncomeDetail>();
		if(_pb != null ) {
			List<IncomeDetail> datas = _pb.getListAll();
			HashMap<Integer, IncomeDetail> curDatas = new HashMap<Integer, IncomeDetail>();
			if(datas != null) {
				for(IncomeDetail o : datas) {
					if(o != null ) {
						if(o.getMonth() == 0) {
							continue;
						}else {
							curDatas.put(o.getMonth(), o);
						}
					}
				}
			}
			for(int i =1 ; i <= month ; i++) {
				if(curDatas.containsKey(i)) {
					tmp.add(curDatas.get(i));
				}else {
					IncomeDetail otmp = new IncomeDetail();
					otmp.setMonth(i);
					otmp.setCurrentMonAllMoney("0");
					tmp.add(otmp);
				}
			}
		}
		return tmp;
	}
	
	/**
	 * 初始化viewpage
	 */
	private void initViewPager () {
		// Clearing first keeps pages from a previous load from piling up on refresh.
		fragments.clear();
		mIncomeDetail = handlerData(mTmpPayBalance);
		int size = mIncomeDetail.size();
		for (int i =0 ; i< size; i++) {
			Bundle data = new Bundle();
			// Each label joins the year, the month and the characters 年 and 月.
			data.putString("text", new StringBuilder(String.valueOf(year)).append("年").append(mIncomeDetail.get(i).getMonth()).append("月").toString());
			BaseFragment1 fragment = new BaseFragment1();
			fragments.add(fragment);
			fragment.setArguments(data);
		}
		fragmentPagerAdapter.setFragments(fragments);
		// No months at all: the empty view replaces the list and the tip shows the doctor or
		// patient default text.
		if(size == 0) {
			mTemporarilyNoData.setVisibility(View.VISIBLE);
			mRefreshView.setVisibility(View.GONE);
			if (Global.consultUserInfo().isDoctor()) {
				mTxtIncomeTip.setText(R.string.income_tip_doctor);
			} else {
				mTxtIncomeTip.setText(R.string.consume_tip_patient);
			}
		}else {
			mRefreshView.setVisibility(View.VISIBLE);
			mTemporarilyNoData.setVisibility(View.GONE);
		}
		// The pager opens on the last page, so only a left arrow is needed; with month 5 the left
		// label reads 4月.
		if(size > 1) {
			tvLeft.setText(new StringBuilder(month - 1 +"").append("月").toString());
			tvLeft.setVisibility(View.VISIBLE);
			tvRight.setVisibility(View.GONE);
			mImgLeftArrow.setVisibility(View.VISIBLE);
			mImgRightArrow.setVisibility(View.GONE);
		}else {
			tvLeft.setVisibility(View.GONE);
			tvRight.setVisibility(View.GONE);
			mImgLeftArrow.setVisibility(View.GONE);
			mImgRightArrow.setVisibility(View.GONE);
		}
		if (size > 0) {
			pager.setCurrentItem(size - 1);
		}
	}

	/**
	 * 初始化数据
	 * */
	private void loadData() {
		// month is -1 only before the first successful load; after that, each pull-down refresh
		// sends the current month.
		String params = "";
		if (month != -1) {
			params = month + "";
		}
		HttpsConnect.getInstance().queryPayBalance(params,Global.getPhoneNum(), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBankCard:
				if (mTmpPayBalance == null) {
					return ;
				}
				if (TextUtils.isEmpty(mTmpPayBalance.getBankCard())) {
					ToastUtil.showMessage(R.string.this_acount_no_bind_bank_card);
					return ;
				}
				showPopupWindow();
				break;
		}
	}
	
	/**
	 * Gives the ViewPager its month fragments and rebuilds them whenever the list is replaced.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		
		private FragmentManager fm;
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		/**
		 * POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged
		 * instead of keeping the old ones.
		 */
		@Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

		/**
		 * FragmentPagerAdapter re-attaches fragments it finds in the manager for a position, so
		 * every fragment in the list it currently holds is removed and the removal is run at once,
		 * before the new list is set and the pager is told to redraw.
		 */
		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			return obj;
		}
	}
	@Override
	public void onSuccess(SCRequest response) {
		if (mProgressDislog != null && mProgressDislog.isShowing()) {
			mProgressDislog.dismiss();
		}
		if (response == null || TextUtils.isEmpty(response.getContent())) {
			return;
		}
		String json = response.getContent();
		mTmpPayBalance = SCParser.parsePayBalance(json);
		// UI work is posted to mHandler rather than done here; message 0 rebuilds the screen.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onError(String reason) {
		if (mProgressDislog != null && mProgressDislog.isShowing()) {
			mProgressDislog.dismiss();
		}
		if (!TextUtils.isEmpty(reason))
			LogUtil.i(TAG, "reason==>" + reason);
		// Message 1 does nothing except, like message 0, end the pull-down refresh.
		mHandler.sendEmptyMessage(1);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					firstInitUI();
					break;
				case 1:
					break;
			}
			// Runs for both messages, so the refresh indicator stops on success and on failure.
			overPullDownRefresh();
		};
	};
	
	/**
	 * Labels the neighbouring months, e.g. month 3 gives 2月 on the left and 4月 on the right, then
	 * hides the side with no month: the left at month 0, the right once month reaches MAX_MONTH.
	 */
	private void onMonthIncome() {
		tvLeft.setText(new StringBuilder(month - 1 +"").append("月").toString());
		tvRight.setText(new StringBuilder(month + 1 +"").append("月").toString());
		
		if(month == 0) {
			tvLeft.setVisibility(View.GONE);
			mImgLeftArrow.setVisibility(View.GONE);
		}else if(month >= MAX_MONTH) {
			tvRight.setVisibility(View.GONE);
			mImgRightArrow.setVisibility(View.GONE);
		}else {
			tvLeft.setVisibility(View.VISIBLE);
			tvRight.setVisibility(View.VISIBLE);
			mImgLeftArrow.setVisibility(View.VISIBLE);
			mImgRightArrow.setVisibility(View.VISIBLE);
		}
	}

	private void showPopupWindow() {
		// The popup is built and filled only the first time, so later loads do not change the bank
		// details it shows.
		if (mPopWin == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.window_bank_card, null);
			mPopWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			TextView txtBankName = (TextView) view.findViewById(R.id.txtBankName);
			TextView txtBankCard = (TextView) view.findViewById(R.id.txtBankCard);
			TextView txtBankPercentTip = (TextView) view.findViewById(R.id.txtBankPercentTip);
			if (mTmpPayBalance != null) {
				txtBankName.setText(mTmpPayBalance.getBankType());
				if (!TextUtils.isEmpty(mTmpPayBalance.getBankCard())) {
					StringBuilder sb = new StringBuilder(mTmpPayBalance.getBankCard());
					// Only the last four digits stay visible: a 16-character card keeps characters
					// 12 to 15 after three groups of stars, and a 19-character card keeps
					// characters 15 to 18. Cards of other lengths are shown as stored.
					if(mTmpPayBalance.getBankCard().length() == 16) {
						sb.replace(0, 12, "**** **** **** ");
					}else if(mTmpPayBalance.getBankCard().length() == 19) {
						sb.replace(0, 15, "**** **** **** *** ");
					}
					txtBankCard.setText(sb.toString());
				} else {
					LogUtil.i(TAG, "bank card is null");
				}
				// The percent is stored as a fraction, so "0.05" is shown as "5.0%".
				float per = Float.parseFloat(mTmpPayBalance.getPercent()) * 100;
				txtBankPercentTip.setText(getString(R.string.bank_percent_tip, String.valueOf(per) + "%"));
			}
			mPopWin.setOutsideTouchable(true);
			mPopWin.setFocusable(false);
			// Any tap on the full-screen content closes the popup, since it is not focusable and
			// covers the screen.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopWin != null && mPopWin.isShowing())
						mPopWin.dismiss();
				}
			});
		}
		mPopWin.showAtLocation(mImgBank, Gravity.TOP, 0, 200);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IncomeDetailItem detail = (IncomeDetailItem) mAdapter.getItem(position);
		// Patients cannot open entries with level "5"; every other entry opens PayDetailActivity
		// with the item as the "pay_detail" extra.
		if ("5".equals(detail.getLevel()) && !Global.consultUserInfo().isDoctor()) {
			mListView.setFocusable(false);
		} else {
			Intent intent = new Intent(this, PayDetailActivity.class);
			intent.putExtra("pay_detail", detail);
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open bank card popup before it leaves the activity.
		if (mPopWin != null && mPopWin.isShowing()) {
			mPopWin.dismiss();
		} else
			super.onBackPressed();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	/**
	 * 第一次初始化界面
	 */
	private void firstInitUI () {
		//手续费, 银行名称,银行卡
		mTmpPayBalance.getPercent();
		mTmpPayBalance.getBankType();
		mTmpPayBalance.getBankCard();
		
		try {
			// A missing or badly formed server date ends the activity, but finish does not return
			// from this method, so the pager is still built; with month still -1 it comes out
			// empty.
			MAX_MONTH = month = getMonthFromData();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		initViewPager();
		// month is one more than the last index, so getIncomeDetail clamps it and shows the last
		// month's entries.
		getIncomeDetail(month);
	}
	private void updateUI(int index) {
		
		if(mIncomeDetail == null || mIncomeDetail.size() == 0) return ;
		month = mIncomeDetail.get(index).getMonth();
		money = mIncomeDetail.get(index).getCurrentMonAllMoney();
		mTxtIncome.setText(money);
		// The total's text shrinks with its length: over 6 characters gives 40, 5 or 6 gives 50,
		// otherwise 74; e.g. "12345.6" has 7 characters and gets 40.
		if (mTxtIncome.getText().toString().length() > 6) {
			mTxtIncome.setTextSize(40);
		} else if (mTxtIncome.getText().toString().length() > 4) {
			mTxtIncome.setTextSize(50);
		} else {
			mTxtIncome.setTextSize(74);
		}
		if (Global.consultUserInfo().isDoctor()) {
			mTxtIncomeTip.setText(getString(R.string.income_tip, money));
		} else
			mTxtIncomeTip.setText(getString(R.string.consume_tip, money));
		onMonthIncome();
		getIncomeDetail(index);
	}

	/**
	 * 获取当前时间月份
	 */
	private int getMonthFromData() throws Exception {
		String nowdate = mTmpPayBalance.getNowDate();
		if(TextUtils.isEmpty(nowdate)) {
			throw new Exception("nowdate is error ");
		}
		String[] date = nowdate.split("-");
		if(date.length != 3) {
			throw new Exception("nowdate  size is not equal 3 ");
		}
		year = date[0];
		String month = date[1];
		if(TextUtils.isEmpty(month) || TextUtils.isEmpty(year)) {
			throw new Exception("month or year is null ");
		}
		
		return Integer.valueOf(month).intValue();
	}
	
	/**
	 * Fills the list from one month's entries, with _month used as an index into mIncomeDetail and
	 * clamped to the last one. With no months, month still -1, or a month without entries, the
	 * empty view is shown instead.
	 */
	private void getIncomeDetail(int _month) {
		List<IncomeDetailItem> result = new ArrayList<IncomeDetailItem>();
		if (mIncomeDetail != null) {
			int size = mIncomeDetail.size();
			if( _month >= size) {
				_month = mIncomeDetail.size() -1;
			}
			if(size == 0 || month == -1) {
				mRefreshView.setVisibility(View.GONE);
				mTemporarilyNoData.setVisibility(View.VISIBLE);
			}else {
				IncomeDetail item = mIncomeDetail.get(_month);
				if (item != null) {
					result = item.getList();
				}
				if (result == null || result.size() == 0) {
					mRefreshView.setVisibility(View.GONE);
					mTemporarilyNoData.setVisibility(View.VISIBLE);
				}else {
					mRefreshView.setVisibility(View.VISIBLE);
					mTemporarilyNoData.setVisibility(View.GONE);
					mAdapter.addIncomes(result);
				}
			}
		}
	}

	/**
	 * The last update time is saved under the MY_PATIENT_ON_HOSPITAL preference key.
	 */
	private void overPullDownRefresh() {
		mRefreshView.onPullDownRefreshComplete();
		PullRefreshTimeUpdateUtil.setLastUpdateTime(CCPPreferenceSettings.MY_PATIENT_ON_HOSPITAL, mRefreshView);
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * updateUI runs first and may show the left arrow; the first page then hides it again
		 * because no earlier month exists.
		 */
		@Override
		public void onPageSelected(int position) {
			updateUI(position);
			if(position == 0 ) {
				tvLeft.setVisibility(View.GONE);
				mImgLeftArrow.setVisibility(View.GONE);
			}else {
				tvLeft.setVisibility(View.VISIBLE);
				mImgLeftArrow.setVisibility(View.VISIBLE);
			}
		}
		
	}
}
