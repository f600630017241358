package com.brinofen.rentarix.consult.activity;

import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.CallBill;
import com.brinofen.rentarix.consult.cache.CacheManager;

/**
 * 一次咨询通话的账单：extra record (CallBill)
 */
public class PatientCostDetailActivity extends AbstractActivity {

	@Override
	protected int getLayoutID() {
		return R.layout.consult_cost_detail;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_cost_detail, true, false);
		CallBill bill = (CallBill) getIntent().getSerializableExtra("record");
		if (bill == null) {
			finish();
			return;
		}
		CacheManager.inflateHead(bill.getDoctorPhoto(), (ImageView) findViewById(R.id.cost_detail_head),
				R.drawable.consult_doctor);
		setText(R.id.cost_detail_doctor, bill.getName());
		setText(R.id.cost_detail_duty, bill.getDoctorDuty());
		setText(R.id.cost_detail_depart, bill.getDoctorDepart());
		setText(R.id.cost_detail_sick, getString(R.string.h12b_cost_sick, str(bill.getSickName())));
		setText(R.id.cost_detail_start, getString(R.string.h12b_cost_start, str(bill.getStartTime())));
		setText(R.id.cost_detail_end, getString(R.string.h12b_cost_end, str(bill.getEndTime())));
		setText(R.id.cost_detail_duration, getString(R.string.h12b_cost_duration, str(bill.getDuration())));
		setText(R.id.cost_detail_price, getString(R.string.consult_unit_price, str(bill.getPrice())));
		setText(R.id.cost_detail_gold, getString(R.string.love_num, str(bill.getGoldCount())));
		setText(R.id.cost_detail_description, bill.getDescription());
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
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
