/*
 * Shows one income or consumption record, passed in as a serialized IncomeDetailItem under
 * KEY_PAY_DETAIL. bindView picks the layout from the logged-in account. A doctor sees the
 * patient's name under an income title; anyone else sees the doctor's name, duty, department and
 * photo under a consumption title. Both then show the membership period, the level and the amount.
 * The doctor photo downloads asynchronously and is set on the UI thread through onView.
 */
package com.brinofen.rentarix.consult.activity;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.IncomeDetailItem;
import com.brinofen.rentarix.consult.cb.IImageDown;
import com.brinofen.rentarix.consult.util.ConsultImageUtil;
import com.brinofen.rentarix.utils.Global;

/**
 * 
 * @desc:收费明细、消费明细
 */
public class PayDetailActivity extends AbstractActivity implements
		View.OnClickListener {
	private static final String TAG = PayDetailActivity.class.getSimpleName();
	/** 收费明细、消费明细 */
	private IncomeDetailItem detail;
	public static final String KEY_PAY_DETAIL = "pay_detail";
	private ActionBar mActionBar;
	private TextView mTxtPatName;
	private View mLayoutPatient;
	private View mLayoutDoctor;
	private ImageView mImgDtrHead;
	private TextView mTxtDtrName;
	private TextView mTxtLevleDept;
	private TextView mTxtMoney;
	private TextView mTxtMemDate;
	private TextView mTxtMemLevel;
	private ImageView mImgMemLevel;
	private TextView mTxtJinE;

	@Override
	protected int getLayoutID() {
		return R.layout.layout_pay_detail;
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void bindView() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		setActionbarIcon(false);
		detail = (IncomeDetailItem) getIntent().getSerializableExtra(
				KEY_PAY_DETAIL);
		// With no record the screen stays empty, because none of the views below are looked up or
		// filled.
		if (detail == null) {
			return;
		}
		mLayoutPatient = findViewById(R.id.layoutPatient);
		mLayoutDoctor = findViewById(R.id.layoutDoctor);
		mImgDtrHead = (ImageView) findViewById(R.id.imgHead);
		mTxtMoney = (TextView) findViewById(R.id.doctor_patient_money);

		ConsultInfo account = Global.consultUserInfo();
		// Without a logged-in account the role can't be chosen, so the screen closes.
		if (account == null) {
			finish();
			return;
		}
		if (account.isDoctor()) {
			mActionBar.setTitle(R.string.income_detail);
			mLayoutPatient.setVisibility(View.VISIBLE);
			mLayoutDoctor.setVisibility(View.GONE);
			mTxtPatName = (TextView) findViewById(R.id.txtPatientName);
			mTxtPatName.setText(detail.getSickName());
			mTxtMoney.setText(R.string.income_money);
		} else {
			mActionBar.setTitle(R.string.consume_detail);
			mLayoutPatient.setVisibility(View.GONE);
			mLayoutDoctor.setVisibility(View.VISIBLE);

			mTxtDtrName = (TextView) findViewById(R.id.txtDoctorName);
			mTxtMoney.setText(R.string.consume_money);
			mTxtLevleDept = (TextView) findViewById(R.id.txtLevelDepart);
			mTxtDtrName.setText(detail.getDoctorName());
			mTxtLevleDept.setText(detail.getDuty() + "  " + detail.getDepart());
			// The photo is fetched only when a URL is present; otherwise the head image keeps its
			// layout default.
			if (!TextUtils.isEmpty(detail.getWebPhoto())) {
				ConsultImageUtil.downLoad(detail.getWebPhoto(),
						new IImageDown() {
							@Override
							public void onDownload(String url, Bitmap img) {
								// The callback may come from any thread, which is why onView
								// switches to the UI thread.
								onView(img);
							}
						});
			}
		}
		mTxtMemDate = (TextView) findViewById(R.id.txtMemDate);
		mTxtMemLevel = (TextView) findViewById(R.id.txtMemLevel);
		mImgMemLevel = (ImageView) findViewById(R.id.imgMemLevel);
		mTxtJinE = (TextView) findViewById(R.id.txtJinE);

		String startTime = detail.getStartTime();
		String endTime = detail.getEndTime();
		if(!TextUtils.isEmpty(startTime)){
			// Keeps the first 10 characters and replaces "-" with "/", so "yyyy-MM-dd HH:mm:ss"
			// becomes "yyyy/MM/dd"; a non-empty value shorter than 10 characters makes delete
			// throw.
			startTime = new StringBuffer(detail.getStartTime()).delete(10, detail.getStartTime().length()).toString().replace("-", "/");
		}
		if(!TextUtils.isEmpty(endTime)){
			endTime = new StringBuffer(detail.getEndTime()).delete(10, detail.getEndTime().length()).toString().replace("-", "/");
		}
		// An empty or null time skips trimming and passes through unchanged, so one side of the
		// "-" can be empty or "null".
		mTxtMemDate.setText(startTime + "-" + endTime);
		// Any level other than "1" to "4" leaves the level text and icon at their layout defaults.
		if (!TextUtils.isEmpty(detail.getLevel())) {
			if ("1".equals(detail.getLevel())) { // 1星级医生,2金牌医生,3银牌医生，4普通医生
				mTxtMemLevel.setText(R.string.mem_level_jewel);
				mImgMemLevel.setImageResource(R.drawable.icon_diamonds);
			} else if ("2".equals(detail.getLevel())) {
				mTxtMemLevel.setText(R.string.mem_level_gold);
				mImgMemLevel.setImageResource(R.drawable.icon_gold_medal);
			} else if ("3".equals(detail.getLevel())) {
				mTxtMemLevel.setText(R.string.mem_level_silver);
				mImgMemLevel.setImageResource(R.drawable.icon_silver_medal);
			} else if ("4".equals(detail.getLevel())) {
				mTxtMemLevel.setText(R.string.mem_level_advisory);
				mImgMemLevel.setImageResource(R.drawable.icon_advisory);
			}
		}
		// Appending "" turns the cost into text, so setText receives a string.
		mTxtJinE.setText(detail.getCostMoney() + "");
	}

	private void onView(final Bitmap img) {
		// A null bitmap from a failed download leaves the current image in place.
		if (img != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mImgDtrHead.setImageBitmap(img);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	}

}
