package com.brinofen.rentarix.consult.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.adapter.AdapterDoctors;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.cb.HttpResponse2;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.consult.view.DoctorCtl;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者的医生：doctor_type 0 关注的医生，1 私人医生（会员）
 */
public class MyDoctorList extends AbstractActivity {

	public static final String DOCTOR_TYPE = "doctor_type";

	private int mType;
	private ListView mListView;
	private TextView mEmptyView;
	private AdapterDoctors mAdapter;
	private CustomProgressDialog mDialog;

	@Override
	protected int getLayoutID() {
		return R.layout.consult_my_doctor_list;
	}

	@Override
	protected void bindView() {
		mType = getIntent().getIntExtra(DOCTOR_TYPE, 0);
		setActionbar(mType == 1 ? R.string.h12b_private_doctor : R.string.h12b_follow_doctor, true, false);
		mListView = (ListView) findViewById(R.id.my_doctor_list);
		mEmptyView = (TextView) findViewById(R.id.my_doctor_empty);
		mAdapter = new AdapterDoctors(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyDoctorList.this, MyDoctorDetail.class);
				intent.putExtra(MyDoctorDetail.DOCTOR_INFO, (Doctor) mAdapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		queryDoctors();
	}

	private void queryDoctors() {
		mDialog = CustomProgressDialog.createDialog(this, true);
		mDialog.show();
		HttpsConnect.getInstance().reqQueryDoctorList(Global.getPhoneNum(), new HttpResponse2<List<Doctor>>() {
			@Override
			public void onResponse(final boolean isSuccess, String errorMsg, final List<Doctor> result) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (!isSuccess) {
							ToastUtil.showMessage(R.string.query_error);
						}
						List<Doctor> doctors = new ArrayList<Doctor>();
						if (result != null) {
							for (Doctor d : result) {
								if (mType == 1 ? !TextUtils.isEmpty(d.getVip_level())
										: DoctorCtl.ATTENTION_Y.equals(d.getAttention_state())) {
									doctors.add(d);
								}
							}
						}
						mAdapter.addDatas(doctors);
						mEmptyView.setVisibility(doctors.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		});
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
