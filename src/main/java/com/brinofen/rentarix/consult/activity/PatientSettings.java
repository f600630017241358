/*
 * Shows the patient's remaining coin count, passed in as the "goldNum" extra, and lists their call
 * bills fetched from the server. bindView sets up the views first, then initData fills the coin
 * labels and starts the bill query behind a loading dialog. The server reply arrives in onSuccess,
 * which parses and date-sorts the bills and then signals the main-thread handler. The handler
 * binds the bills to the list or shows the no-record text. Tapping a row opens the cost detail
 * screen for that bill.
 */
package com.brinofen.rentarix.consult.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.CallBill;
import com.brinofen.rentarix.consult.bean.ChargeCoinRecord;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.DateComparator;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 *@desc  : 患者我的爱心瓶
 */
public class PatientSettings extends AbstractActivity implements AdapterView.OnItemClickListener, HttpResponse {
	public static final String PHONE = "phone";
	public static final String SICK_PHONE = "sickPhone";
	private String TAG = "PatientCoinActivity";
	private TextView tv_mycoin;
	private TextView tv_mycoin_love;
	private CoinAdapter adapter;
	private ChargeAdapter chargeadapter;
	private ListView lv_cost;
	private List<CallBill> listCostCoinRecord;
	private List<ChargeCoinRecord> listChargeCoinRecord;
	private TextView tv_no_record;
	private SCRequest request;
	/**
	 * Coin count as text; initData sets it from the intent and uses "0" when the extra is missing
	 * or empty.
	 */
	private String remainingCoin = "";
	/**
	 * Shown by queryScCallBillList and dismissed in onSuccess or onError.
	 */
	private CustomProgressDialog mLoadingDialog;
	private CCPProgressDialog mLoading = null;

	@Override
	protected int getLayoutID() {
		return R.layout.paitent_coin_activity;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.love_bottle, true, false);
		
		// initView must run before initData, because initData writes into the text views that
		// initView looks up.
		initView();
		initData();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	protected void initView() {
		tv_mycoin = (TextView) findViewById(R.id.tv_mycoin);
		tv_mycoin_love = (TextView) findViewById(R.id.tv_mycoin_love);
		lv_cost = (ListView) findViewById(R.id.listView);
		lv_cost.setOnItemClickListener(this);
		tv_no_record = (TextView) findViewById(R.id.tv_no_record);
	}

	/**
	 *@desc :初始化
	 */
	private void initData() {
		remainingCoin = getIntent().getStringExtra("goldNum");
		// A missing or empty extra is shown as "0" rather than left blank.
		if (TextUtil.isEmpty(remainingCoin)) {
			remainingCoin = "0";
		}
		request = new SCRequest();
		listChargeCoinRecord = new ArrayList<ChargeCoinRecord>();
		listCostCoinRecord = new ArrayList<CallBill>();
		adapter = new CoinAdapter(this);
		chargeadapter = new ChargeAdapter(this);
		tv_mycoin.setText(remainingCoin);
		// The coin count is the format argument of the love_bottle_explain string.
		tv_mycoin_love.setText(getString(R.string.love_bottle_explain, remainingCoin));
		// Starts the bill request; the reply arrives in onSuccess or onError.
		queryScCallBillList(Global.getPhoneNum());
	}

	
	/**
	 *@desc :给TextView设置格式
	 */
	private void setPlaceholder(TextView tv, int id, String text){
		 // Formats the resource string with text as its only argument, so the resource needs a
		 // matching format specifier for text to appear.
		 String love_bottle_explain  = getResources().getString(id);
		 tv.setText(String.format(love_bottle_explain, text));
	}
	
	/**
	 * Adapter for call bills; each row shows the name, the creation time and the gold count.
	 */
	class CoinAdapter extends BaseAdapter {
		private List<CallBill> listData;
		private Context context;
		private List<Holder> listHolder = new ArrayList<Holder>();

		public CoinAdapter(Context context) {
			this.listData = new ArrayList<CallBill>();
			this.context = context;
		}

		public void addDatas(List<CallBill> listData) {
			// Keeps the caller's list reference, so a row position in onItemClick indexes the same
			// list that is on screen.
			this.listData = listData;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			// Each call inflates a new row and tags it with its position.
			convertView = LayoutInflater.from(context).inflate(R.layout.patient_love_bottle_item, null);
			convertView.setTag(Integer.valueOf(position));
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.love_time);
			holder.tvNum = (TextView) convertView.findViewById(R.id.love_num);
			listHolder.add(holder);
			holder.tvName.setText(listData.get(position).getName());
			holder.tvTime.setText(listData.get(position).getCreateTime());
			// The gold count is formatted into the love_num string through setPlaceholder.
			setPlaceholder(holder.tvNum, R.string.love_num, listData.get(position).getGoldCount());
			return convertView;
		}

		class Holder {
			TextView tvName, tvTime, tvNum;
		}
	}

	/**
	 * Adapter for recharge records that uses a view holder: a new row stores its holder as the
	 * tag, and a recycled row reads it back.
	 */
	class ChargeAdapter extends BaseAdapter {
		private List<ChargeCoinRecord> listData;
		private Context context;
		private List<Holder> listHolder = new ArrayList<Holder>();

		public ChargeAdapter(Context context) {
			this.listData = new ArrayList<ChargeCoinRecord>();
			this.context = context;
		}

		public void addDatas(List<ChargeCoinRecord> listData) {
			this.listData = listData;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.paitent_cost_record_item, null);
				holder.tvTime = (TextView) convertView.findViewById(R.id.time);
				holder.tvNum = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);// 绑定ViewHolder对象
				listHolder.add(holder);
			} else {
				holder = (Holder) convertView.getTag();// 取出ViewHolder对象
			}
			// Only the first 10 characters of the charge time are shown, so the value must have at
			// least 10 characters or substring throws; for example "yyyy-MM-dd HH:mm" shows as
			// "yyyy-MM-dd".
			holder.tvTime.setText(listData.get(position).getChargeTime().substring(0, 10));
			holder.tvNum.setText(listData.get(position).getChargeNum());
			return convertView;
		}

		class Holder {
			TextView tvTime, tvNum;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The guard ignores clicks until bills have loaded; position maps directly into
		// listCostCoinRecord because the adapter shows that same list.
		if (listCostCoinRecord != null && listCostCoinRecord.size() > 0) {
			CallBill mCostCoinRecord = listCostCoinRecord.get(position);
			Intent intent = new Intent(this, PatientCostDetailActivity.class);
			// The CallBill goes in as an intent extra, so it must be Serializable or Parcelable.
			intent.putExtra("record", mCostCoinRecord);
			this.startActivity(intent);
		}
	}

	/**
	 * Bound to the main looper, so the list and visibility changes run on the UI thread whichever
	 * thread delivers the server reply.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 消费记录
			case 0:
				// onSuccess sends message 0 after the bills are parsed and sorted; an empty list
				// hides the list view and shows the no-record text.
				if (listCostCoinRecord.size() > 0) {
					adapter.addDatas(listCostCoinRecord);
					lv_cost.setAdapter(adapter);
					lv_cost.setVisibility(View.VISIBLE);
					tv_no_record.setVisibility(View.GONE);
				} else {
					lv_cost.setVisibility(View.GONE);
					tv_no_record.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

		;
	};

	@Override
	public void onError(final String reason) {
		// A failed request only closes the loading dialog; the list and no-record views keep their
		// current state.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Pager adapter over a fixed list of prepared views; each page object is the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	@Override
	public void onSuccess(SCRequest data) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		// Only replies for the QUERY_BILLS address are parsed; a reply for any other address just
		// closes the dialog.
		if (SCRequest.QUERY_BILLS.equals(data.getAddress())) {
			try {
				LogUtil.i(TAG, data.getContent());
				listCostCoinRecord = SCParser.getCostRecord(data.getContent());
				// Sorting with DateComparator before display makes the row order follow its date
				// ordering.
				Collections.sort(listCostCoinRecord, new DateComparator());
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.i(TAG, e.toString());
			}
		}
	}

	/**
	 *@desc  :获取患者消费记录
	 */
	public void queryScCallBillList(String phone) {
		mLoadingDialog = CustomProgressDialog.createDialog(this, true);
		mLoadingDialog.show();
		// The activity is the callback, so the reply comes back in onSuccess or onError.
		HttpsConnect.getInstance().reqQueryCallBills(phone, false, this);
	}

	/**
	 * @desc :获取患者充值记录
	 */
	public void queryPayHistoryList(String phone) {
		mLoading = CCPProgressDialog.showCCPProgressDialog(this, "正在请求服务器，请稍等...", true, 0, null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		// Reuses the shared request object: the phone goes in the params map, the address is set
		// to the pay-history endpoint, and this activity is the callback.
		request.setAddress(SCRequest.QUERY_PAY_HISTORY_LIST);
		request.setParams(map);
		request.setCb(this);
		HttpsConnect.getInstance().connect(request);
	}
}
