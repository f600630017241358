/*
 * Explains the per-minute love fee and fills in the current user's unit price; home closes the
 * screen.
 */
package com.brinofen.rentarix.consult.activity;

import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.utils.Global;

/**
 * 爱心值说明：医生每分钟咨询收取的爱心（1-5），当前值在接诊设置中修改
 */
public class ConsultLevel extends AbstractActivity {

	@Override
	protected int getLayoutID() {
		return R.layout.consult_level;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_consult_level, true, false);
		ConsultInfo info = Global.consultUserInfo();
		// With no user info or an empty price, the text is built from "0".
		String price = info == null ? null : info.getUnitPrice();
		((TextView) findViewById(R.id.consult_level_current))
				.setText(getString(R.string.consult_unit_price, TextUtils.isEmpty(price) ? "0" : price));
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
