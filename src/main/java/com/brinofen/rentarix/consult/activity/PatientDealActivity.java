package com.brinofen.rentarix.consult.activity;

import android.view.MenuItem;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;

/**
 * 充值结果（PayPlatform 支付成功后）：extra data 支付平台返回的结果
 */
public class PatientDealActivity extends AbstractActivity {

	@Override
	protected int getLayoutID() {
		return R.layout.consult_patient_deal;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_deal, true, false);
		String data = getIntent().getStringExtra("data");
		((TextView) findViewById(R.id.patient_deal_result)).setText(data == null ? "" : data);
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
