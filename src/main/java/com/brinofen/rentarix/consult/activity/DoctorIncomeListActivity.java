package com.brinofen.rentarix.consult.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.DateComparator;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 医生的爱心值：extra com.brinofen.rentarix.user_info_gold_count，及咨询通话收到的爱心记录
 */
public class DoctorIncomeListActivity extends AbstractActivity implements HttpResponse {

	private static final String TAG = LogUtil.getLogUtilsTag(DoctorIncomeListActivity.class);
	public static final String GOLD_COUNT = "com.brinofen.rentarix.user_info_gold_count";

	private List<CallBill> mBills = new ArrayList<CallBill>();
	private BillAdapter mAdapter;
	private TextView mEmpty;
	private CustomProgressDialog mDialog;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected int getLayoutID() {
		return R.layout.consult_income_list;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_love_money, true, false);
		String gold = getIntent().getStringExtra(GOLD_COUNT);
		((TextView) findViewById(R.id.income_list_gold))
				.setText(getString(R.string.h12b_gold_count, TextUtils.isEmpty(gold) ? "0" : gold));
		mEmpty = (TextView) findViewById(R.id.income_list_empty);
		ListView listView = (ListView) findViewById(R.id.income_list);
		mAdapter = new BillAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DoctorIncomeListActivity.this, PatientCostDetailActivity.class);
				intent.putExtra("record", mBills.get(position));
				startActivity(intent);
			}
		});
		mDialog = CustomProgressDialog.createDialog(this, true);
		mDialog.show();
		HttpsConnect.getInstance().reqQueryCallBills(Global.getPhoneNum(), true, this);
	}

	@Override
	public void onSuccess(SCRequest response) {
		List<CallBill> list = null;
		try {
			list = SCParser.getCostRecord(response.getContent());
			Collections.sort(list, new DateComparator());
		} catch (Exception e) {
			LogUtil.e(TAG, "bills " + e);
		}
		final List<CallBill> bills = list;
		mHandler.post(new Runnable() {
			public void run() {
				dismiss();
				mBills.clear();
				if (bills != null) {
					mBills.addAll(bills);
				}
				mAdapter.notifyDataSetChanged();
				mEmpty.setVisibility(mBills.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onError(String error) {
		mHandler.post(new Runnable() {
			public void run() {
				dismiss();
				ToastUtil.showMessage(R.string.query_error);
			}
		});
	}

	private void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private class BillAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBills.size();
		}

		@Override
		public Object getItem(int position) {
			return mBills.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DoctorIncomeListActivity.this)
						.inflate(R.layout.patient_love_bottle_item, parent, false);
			}
			CallBill bill = mBills.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(bill.getSickName());
			((TextView) convertView.findViewById(R.id.love_time)).setText(bill.getStartTime());
			((TextView) convertView.findViewById(R.id.love_num))
					.setText(getString(R.string.love_num, bill.getGoldCount()));
			return convertView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
