package com.brinofen.rentarix.consult.activity;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.cb.HttpResponse2;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.RequestHSActivityUtils;
import com.brinofen.rentarix.consult.util.SCCallManager;
import com.brinofen.rentarix.consult.view.DoctorCtl;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 医生主页：extra com.brinofen.rentarix.action_consult_doctor_info (Doctor)。
 * 关注、发消息、咨询电话/视频（SCCallManager 判断会员或住院）、会员服务
 */
public class MyDoctorDetail extends AbstractActivity implements View.OnClickListener {

	public static final String DOCTOR_INFO = "com.brinofen.rentarix.action_consult_doctor_info";

	private Doctor mDoctor;
	private DoctorCtl mCtl;
	private ImageView mAttention;

	@Override
	protected int getLayoutID() {
		return R.layout.consult_doctor_detail;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_doctor_detail, true, false);
		mDoctor = (Doctor) getIntent().getSerializableExtra(DOCTOR_INFO);
		if (mDoctor == null) {
			finish();
			return;
		}
		mCtl = new DoctorCtl(mDoctor);
		mCtl.inflateHead((ImageView) findViewById(R.id.doctor_detail_head));
		mCtl.inflateName((TextView) findViewById(R.id.doctor_detail_name));
		mCtl.inflateDuty((TextView) findViewById(R.id.doctor_detail_duty));
		mCtl.inflateHosName((TextView) findViewById(R.id.doctor_detail_hospital));
		mCtl.inflateDepartment((TextView) findViewById(R.id.doctor_detail_depart));
		mCtl.inflateBegoodat((TextView) findViewById(R.id.doctor_detail_speciality));
		mCtl.inflateOnlineState((ImageView) findViewById(R.id.doctor_detail_state));
		mCtl.inflateAuthentication((ImageView) findViewById(R.id.doctor_detail_auth));
		mCtl.inflateUnit((TextView) findViewById(R.id.doctor_detail_unit), false);
		mCtl.inflateRelationIcon((LinearLayout) findViewById(R.id.doctor_detail_relation));
		mAttention = (ImageView) findViewById(R.id.doctor_detail_attention);
		mCtl.inflateAttention(mAttention);
		mAttention.setOnClickListener(this);
		findViewById(R.id.doctor_detail_msg).setOnClickListener(this);
		findViewById(R.id.doctor_detail_call).setOnClickListener(this);
		findViewById(R.id.doctor_detail_video).setOnClickListener(this);
		findViewById(R.id.doctor_detail_member).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doctor_detail_attention:
			setAttention(!mCtl.isAttention());
			break;
		case R.id.doctor_detail_msg:
			SCCallManager.getInstance().sendConsultMessage(mDoctor);
			break;
		case R.id.doctor_detail_call:
			SCCallManager.getInstance().checkConsultVoipAndVideoState(this, mDoctor, 0, true);
			break;
		case R.id.doctor_detail_video:
			SCCallManager.getInstance().checkConsultVoipAndVideoState(this, mDoctor, 1, true);
			break;
		case R.id.doctor_detail_member:
			RequestHSActivityUtils.setToPOnPatientHSActivity(this, mDoctor);
			break;
		default:
			break;
		}
	}

	/**
	 * 关注/取消关注
	 */
	private void setAttention(final boolean attention) {
		mCtl.ctlEnabled(mAttention);
		HttpsConnect.getInstance().reqUpdateSickDoctor(mDoctor.getPhone(), Global.getPhoneNum(), attention,
				new HttpResponse2<Boolean>() {
					@Override
					public void onResponse(final boolean isSuccess, String errorMsg, Boolean result) {
						runOnUiThread(new Runnable() {
							public void run() {
								mCtl.ctlEnabled(mAttention);
								if (isSuccess) {
									mCtl.setAttention(attention);
									mAttention.setVisibility(View.VISIBLE);
									mCtl.inflateAttention(mAttention);
								} else {
									ToastUtil.showMessage(R.string.update_error);
								}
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
