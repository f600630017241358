/*
 * Shows the tiers of health service that one doctor offers and lets the user apply or pay for a
 * tier. initView reads the doctor and a mode flag from the arguments, binds the views and hides
 * the level 5 and level 4 rows until data arrives. Each onResume queries the service list, and the
 * network callbacks post message codes to mPost, which fills the rows through updateShow. Pay
 * buttons lead either straight to ConsultPayActivity or through judgeVipFlag and pay into
 * applyVip, whose success queries the list again. mVipService and mAppliedVip are written by the
 * query and read later by the click handlers.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.BannerDetailActivity;
import com.brinofen.rentarix.consult.activity.ConsultPayActivity;
import com.brinofen.rentarix.consult.activity.SysMessageVipListActivity;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.JSONResultField;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.VipPrice;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.List;

/**
 * 患者服务
 */
public class PatientHSFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Argument key for the mode string; VIPFLAG_DOCTOR_PATIENT turns paying into opening
	 * ConsultPayActivity instead of sending an apply request.
	 */
	public static final String VIP_FLAG = "VipFlag";
	public static final String VIPFLAG_PATIENT = "patient";
	public static final int INDEX = 0;
	public static final String VIPFLAG_DOCTOR_PATIENT = "doctor_patient";
	/**
	 * Message codes sent to mPost by the network callbacks; handleMessage switches on them.
	 */
	private final int WHAT_QUERY_HS_SUCCESS = 0;
	private final int WHAT_QUERY_HS_ERROR = 1;
	private final int WHAT_APPLY_SUCCESS = 2;
	private final int WHAT_APPLY_ERROR = 3;
	private final int WHAT_YES_VIP = 4;
	private final int WHAT_NO_VIP = 5;

	private Doctor mDoctor;

	private RelativeLayout mJinQiRelative;
	private RelativeLayout mJinRelative;
	private RelativeLayout mYinRelative;
	private RelativeLayout mZuanRelative;
	private RelativeLayout mCallRelative;

	private TextView mJinQiPrice;
	private TextView mZuanPrice;
	private TextView mJinPrice;
	private TextView mYinPrice;
	private TextView mCallPrice;

	private TextView mJinQiDeitail;
	private TextView mZuanDeitail;
	private TextView mJinDeitail;
	private TextView mYinDeitail;
	private TextView mCallDeitail;

	private ImageButton mJinQiBtnPay;
	private ImageButton mZuanBtnPay;
	private ImageButton mJinBtnPay;
	private ImageButton mYinBtnPay;
	private ImageButton mCallBtnPay;
	private ImageButton mJinQiBtnDetail;

	/**
	 * Service tiers from the last successful query; getVipPrice searches it, so a query must have
	 * succeeded before any pay path runs.
	 */
	private List<VipPrice> mVipService;

	private String mVipFlag;

	private CCPAlertDialog mDialog;
	private CCPAlertDialog mErrorDialog;

	private LinearLayout mContentLinear;
	private View mEmptyView;

	/**
	 * Applied level of the last item in the service list, overwritten on each pass of updateShow's
	 * loop; judgeVipFlag reads it.
	 */
	private String mAppliedVip;

	@Override
	protected int getFragment() {
		return R.layout.fragment_patient_healthy_service;
	}

	@Override
	protected void initView() {
		super.initView();

		// If the doctor is null or the flag is empty, finish() is requested, but this method still
		// goes on to bind views and start the first query.
		Bundle arguments = getArguments();
		if (arguments != null) {
			mDoctor = (Doctor) arguments.getSerializable("doctor");
			if (mDoctor == null) {
				getActivity().finish();
			}

			mVipFlag = arguments.getString(VIP_FLAG);

			if (TextUtils.isEmpty(mVipFlag)) {
				getActivity().finish();
			}
		}

		initView(getActivity());
		initEvent();

		initData();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the rows are refreshed after returning from a payment or apply
		// screen.
		queryVipProducts();
	}

	/**
	 * Hides the level 5 and level 4 rows; setJinQiData and setCallData show them again when those
	 * levels come back from the server.
	 */
	private void initData() {
		setJinQiVis(true);
		setCallVis(true);
	}

	/**
	 * Inverted flag: true sets the row GONE and false makes it VISIBLE. setCallVis follows the
	 * same rule.
	 */
	private void setJinQiVis(boolean vis) {
		if (vis) {
			mJinQiRelative.setVisibility(View.GONE);
		} else {
			mJinQiRelative.setVisibility(View.VISIBLE);
		}
	}

	private void setCallVis(boolean vis) {
		if (vis) {
			mCallRelative.setVisibility(View.GONE);
		} else {
			mCallRelative.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The request sends the doctor's voip id, the user's voip account, the id of the tier matching
	 * code, and "1". It is only sent when the doctor's voip id is non-empty.
	 */
	private void applyVip(final int code) {
		startProgressDialog();
		if (!TextUtils.isEmpty(mDoctor.getVoipid())) {
			HttpsConnect.getInstance().applyVip(mDoctor.getVoipid(),
					Global.clientInfo().getVoipAccount(),
					getVipPrice(code).getId(), "1", new HttpResponse() {

						@Override
						public void onSuccess(SCRequest request) {
							JSONResultField jsonResultField = SCParser.parserApplyVip(request.getContent());
							Message msg = new Message();
							msg.obj = jsonResultField;
							// Only a parsed result whose code is "success" counts as applied. A
							// null parse and any other code both go to WHAT_APPLY_ERROR, with the
							// parsed object attached so the error text can be shown.
							if (jsonResultField != null && jsonResultField.getCode().equals("success")) {
								msg.what = WHAT_APPLY_SUCCESS;
							} else {
								msg.what = WHAT_APPLY_ERROR;
							}
							mPost.sendMessage(msg);
						}

						@Override
						public void onError(String errorMsg) {
							mPost.sendEmptyMessage(WHAT_APPLY_ERROR);
						}
					});
		}
	}

	private void queryVipProducts() {
		startProgressDialog();
		HttpsConnect.getInstance().queryHealthServiceList(mDoctor.getVoipid(), mConsultInfo.getVoipId(), new HttpResponse() {
			@Override
			public void onSuccess(SCRequest request) {
				// A parse failure is handled the same as a network error, so the screen closes
				// rather than showing partial data.
				try {
					mVipService = SCParser.queryHealthServiceList(request.getContent());
					mPost.sendEmptyMessage(WHAT_QUERY_HS_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					mPost.sendEmptyMessage(WHAT_QUERY_HS_ERROR);
				}
			}

			@Override
			public void onError(String errorMsg) {
				mPost.sendEmptyMessage(WHAT_QUERY_HS_ERROR);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mPost = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is stopped before the isAdded check, so it is closed even when
			// the fragment is no longer attached and the message is dropped.
			stopProgressDialog();
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case WHAT_QUERY_HS_SUCCESS:
				updateShow();
				break;
			case WHAT_QUERY_HS_ERROR:
				Toast.makeText(getActivity(), getString(R.string.member_network_request_error), Toast.LENGTH_SHORT).show();
				// A failed query closes the whole screen, not only this fragment.
				getActivity().finish();
				break;

			case WHAT_APPLY_SUCCESS:
				ToastUtil.showMessage(getString(R.string.apply_voip_success), Toast.LENGTH_SHORT);
				// After a successful apply the list is queried again, so the buttons reflect the
				// new applied level.
				queryVipProducts();
				break;
			case WHAT_APPLY_ERROR:
				JSONResultField jsoResultField = (JSONResultField) msg.obj;
				// An error dialog appears only when the server supplied exception text. Network
				// errors arrive with no object and fail silently apart from the stopped progress
				// dialog.
				if (jsoResultField != null && !TextUtils.isEmpty(jsoResultField.getException())) {
					showDialog(jsoResultField.getException());
				}

				break;
			case WHAT_YES_VIP:
				updatePayBtn(false);
				break;
			case WHAT_NO_VIP:
				ToastUtil.showMessage(getString(R.string.no_vip), Toast.LENGTH_SHORT);
				updatePayBtn(true);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Error dialog with two buttons: cancel only dismisses, and confirm opens
	 * SysMessageVipListActivity without dismissing. The dialog is kept in mErrorDialog so onDetach
	 * can close it.
	 */
	public void showDialog(String msg) {

		CCPAlertBuilder builder = new CCPAlertBuilder(getActivity());
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mErrorDialog != null) {
					mErrorDialog.dismiss();
				}
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().startActivity(new Intent(getActivity(), SysMessageVipListActivity.class));
			}
		});


		mErrorDialog = builder.create();
		mErrorDialog.show();
	}

	/**
	 * Swaps between the list container and the empty placeholder; exactly one of the two is
	 * visible.
	 */
	private void setEmptyView(boolean isEmpty) {
		if (isEmpty) {

			mContentLinear.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mContentLinear.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置支付的背景和事件
	 */
	private void updatePayBtn(boolean isPay) {
		// Touches the level 1 to 4 buttons only; the level 5 button is set separately in
		// setJinQiData.
		updateBtnBackOnEnabled(mZuanBtnPay, isPay);
		updateBtnBackOnEnabled(mJinBtnPay, isPay);
		updateBtnBackOnEnabled(mYinBtnPay, isPay);
		updateBtnBackOnEnabled(mCallBtnPay, isPay);
	}

	/**
	 * The background and the enabled state always change together, so a gray button never accepts
	 * clicks.
	 */
	private void updateBtnBackOnEnabled(ImageButton btn, boolean isPay) {
		if (isPay) {
			btn.setBackgroundResource(R.drawable.btn_hs_pay);
		} else {
			btn.setBackgroundResource( R.drawable.btn_hs_pay_gray);
		}
		btn.setEnabled(isPay);
	}

	private void updateShow() {
		// A null or empty list shows the empty view. A non-empty list never switches it back, so
		// rows are only filled in place.
		if (mVipService == null || mVipService.size() <= 0) {
			ToastUtil.showMessage(getString(R.string.no_vip), Toast.LENGTH_SHORT);
			setEmptyView(true);
		} else {
			for (VipPrice price : mVipService) {
				mAppliedVip = price.getAppliedVipLevel();
				// Integer.parseInt throws NumberFormatException on a non-numeric level. Levels
				// outside 1 to 5 are skipped.
				switch (Integer.parseInt(price.getLevel())) {
				case 1:
					setZuanData(price.isOpen(), price);
					break;
				case 2:
					setJinData(price.isOpen(), price);
					break;
				case 3:
					setYinData(price.isOpen(), price);
					break;
				case 4:
					setCallData(price.isOpen(), price);
					break;
				case 5:
					// 在医生管理界面是不需要申请vip的
					if (mVipFlag.equals(VIPFLAG_DOCTOR_PATIENT)) {
						setJinQiData(false, price);
					} else {
						setJinQiData(price.isOpen(), price);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 设置充值的价格
	 * 
	 * @param price
	 */
	private void setShowPrice(TextView view, String price) {
		// An empty price shows as "0". Otherwise the price is trimmed by getMoney and placed into
		// the member_content_txt format.
		if (TextUtils.isEmpty(price)) {
			price = "0";
		}
		view.setText(String.format(getString(R.string.member_content_txt), getMoney(price)));
	}

	/**
	 * Drops a ".00" fraction and leaves everything else as it is. Example: "12.00" splits into
	 * ["12","00"] and returns "12"; "12.50" and "12" come back unchanged; "1.2.3" gives three
	 * parts and falls through to return the input.
	 */
	private String getMoney(String price) {
		String[] prices = price.split("\\.");
		if (prices.length == 1) {
			return price;
		} else if (prices.length == 2) {
			if (prices[1].equals("00")) {
				return prices[0];
			}
		}
		return price;
	}

	private void setJinQiData(boolean vis, VipPrice vipPrice) {
		if (vipPrice == null) {
			ToastUtil.showMessage("数据格式不正确，请检查");
			return;
		}
		// Unlike levels 1 to 4, no isVip or applied-level check here: only the open flag, or the
		// doctor_patient override, decides whether this button is enabled.
		mJinQiBtnPay.setBackgroundResource(vis ? R.drawable.btn_hs_pay : R.drawable.btn_hs_pay_gray);
		mJinQiBtnPay.setEnabled(vis);
		setJinQiVis(false);
		// Level 5 text is built directly with the yuan_mian suffix instead of going through
		// setShowPrice, so an empty money value is not replaced by "0".
		mJinQiPrice.setText(getMoney(vipPrice.getMoney()) + getActivity().getString(R.string.yuan_mian));
		if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
			mJinQiDeitail.setText(vipPrice.getServiceGroupName());
		}
	}

	private void setZuanData(boolean vis, VipPrice vipPrice) {
		if (vipPrice == null) {
			ToastUtil.showMessage("数据格式不正确，请检查");
			return;
		}
		// The button stays enabled only when the tier is open, the user is not already a VIP
		// ("yes", ignoring case), and any applied level is empty or equals "1". Example: open,
		// isVip "no", applied "2" gives a disabled gray button.
		if ("yes".equalsIgnoreCase(vipPrice.getIsVip())) {
			vis = false;
		} else {
			if (!TextUtils.isEmpty(vipPrice.getAppliedVipLevel()) && !"1".equalsIgnoreCase(vipPrice.getAppliedVipLevel())) {
				if (vis) {
					vis = false;
				}
			}
		}
		mZuanBtnPay.setBackgroundResource(vis ? R.drawable.btn_hs_pay : R.drawable.btn_hs_pay_gray);
		mZuanBtnPay.setEnabled(vis);
		mZuanRelative.setVisibility(View.VISIBLE);
		setShowPrice(mZuanPrice, vipPrice.getMoney());
		if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
			mZuanDeitail.setText(vipPrice.getServiceGroupName());
		}
	}

	private void setJinData(boolean vis, VipPrice vipPrice) {
		if (vipPrice == null) {
			ToastUtil.showMessage("数据格式不正确，请检查");
			return;
		}
		// Same gating as level 1, but an applied level must be empty or "2" to keep the button
		// enabled.
		if ("yes".equalsIgnoreCase(vipPrice.getIsVip())) {
			vis = false;
		} else {
			if (!TextUtils.isEmpty(vipPrice.getAppliedVipLevel()) && !"2".equalsIgnoreCase(vipPrice.getAppliedVipLevel())) {
				if (vis) {
					vis = false;
				}
			}
		}
		mJinBtnPay.setBackgroundResource(vis ? R.drawable.btn_hs_pay : R.drawable.btn_hs_pay_gray);
		mJinBtnPay.setEnabled(vis);
		mJinRelative.setVisibility(View.VISIBLE);
		setShowPrice(mJinPrice, vipPrice.getMoney());
		if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
			mJinDeitail.setText(vipPrice.getServiceGroupName());
		}
	}

	private void setYinData(boolean vis, VipPrice vipPrice) {
		if (vipPrice == null) {
			ToastUtil.showMessage("数据格式不正确，请检查");
			return;
		}
		// Same gating as level 1, but an applied level must be empty or "3" to keep the button
		// enabled.
		if ("yes".equalsIgnoreCase(vipPrice.getIsVip())) {
			vis = false;
		} else {
			if (!TextUtils.isEmpty(vipPrice.getAppliedVipLevel()) && !"3".equalsIgnoreCase(vipPrice.getAppliedVipLevel())) {
				if (vis) {
					vis = false;
				}
			}
		}

		mYinBtnPay.setBackgroundResource(vis ? R.drawable.btn_hs_pay : R.drawable.btn_hs_pay_gray);
		mYinBtnPay.setEnabled(vis);
		mYinRelative.setVisibility(View.VISIBLE);
		setShowPrice(mYinPrice, vipPrice.getMoney());
		if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
			mYinDeitail.setText(vipPrice.getServiceGroupName());
		}

	}

	private void setCallData(boolean vis, VipPrice vipPrice) {
		if (vipPrice == null) {
			ToastUtil.showMessage("数据格式不正确，请检查");
			return;
		}
		// Same gating as level 1, but an applied level must be empty or "4". The row is shown
		// through setCallVis(false), and the price uses the yuan suffix instead of setShowPrice.
		if ("yes".equalsIgnoreCase(vipPrice.getIsVip())) {
			vis = false;
		} else {
			if (!TextUtils.isEmpty(vipPrice.getAppliedVipLevel()) && !"4".equalsIgnoreCase(vipPrice.getAppliedVipLevel())) {
				if (vis) {
					vis = false;
				}
			}
		}

		mCallBtnPay.setBackgroundResource(vis ? R.drawable.btn_hs_pay : R.drawable.btn_hs_pay_gray);
		mCallBtnPay.setEnabled(vis);
		setCallVis(false);
		mCallPrice.setText(getMoney(vipPrice.getMoney()) + getActivity().getString(R.string.yuan));
		if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
			mCallDeitail.setText(vipPrice.getServiceGroupName());
		}
	}

	/**
	 * 得到VipPrice
	 * 
	 * @param code
	 *            级别
	 */
	private VipPrice getVipPrice(int code) {
		// Returns the first tier whose getLevelResultInt equals code, or null when none matches.
		// Example: code 3 with levels [1,3,3] returns the first level 3 entry.
		VipPrice vipPrice = null;
		for (VipPrice price : mVipService) {
			if (code == price.getLevelResultInt()) {
				vipPrice = price;
				break;
			}
		}
		return vipPrice;
	}

	// 没有vip标记且未申请过vip时，先弹框确认再支付
	private void judgeVipFlag(final int code) {
		// The confirmation dialog appears only when the mode flag and the applied level are both
		// empty. Otherwise payment proceeds at once. Any earlier dialog is dismissed first, so at
		// most one is kept in mDialog.
		if (TextUtils.isEmpty(mVipFlag) && TextUtils.isEmpty(mAppliedVip)) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			mDialog = new CCPAlertBuilder(getActivity()).setCancleble(false).setTitle("提示").setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					pay(code);
				}
			}).setNegativeButton(R.string.dialog_cancel_button, null).create();
			mDialog.show();
		} else {
			pay(code);
		}
	}

	/**
	 * 开通健康服务
	 * 
	 * @param code
	 *            vip等级
	 */
	private void pay(int code) {
		// A level missing from the list shows no_open_service and stops, so both branches below
		// can assume a non-null tier.
		if (getVipPrice(code) == null) {
			Toast.makeText(getActivity(), getString(R.string.no_open_service), Toast.LENGTH_SHORT).show();
			return;
		}
		// Doctor_patient mode opens the payment screen with flag "2", month "1" and the doctor's
		// pre-handle order id. Any other mode sends an apply request instead.
		if (mVipFlag.equals(VIPFLAG_DOCTOR_PATIENT)) {
			VipPrice vipPrice = getVipPrice(code);
			Intent intent = new Intent();
			intent.putExtra("preHandleId", mDoctor.getPreHandleOrderId());
			intent.putExtra("month", "1");
			intent.putExtra("price", vipPrice.getMoney());
			intent.putExtra("priceId", vipPrice.getId());
			intent.putExtra("serviceContent", vipPrice.getServiceGroupName());
			intent.putExtra("flag", "2");
			intent.setClass(context, ConsultPayActivity.class);
			getActivity().startActivity(intent);
		} else {
			applyVip(code);
		}
	}

	// 事件监听
	private void initEvent() {
		// All five pay buttons and the level 5 detail button share this fragment's onClick.
		mJinQiBtnPay.setOnClickListener(this);
		mZuanBtnPay.setOnClickListener(this);
		mJinBtnPay.setOnClickListener(this);
		mYinBtnPay.setOnClickListener(this);
		mCallBtnPay.setOnClickListener(this);

		mJinQiBtnDetail.setOnClickListener(this);
	}

	// 初始化控件
	private void initView(Context context) {

		mJinQiRelative = (RelativeLayout) findView(R.id.p_hs_jin_qi_relative_1);
		mJinRelative = (RelativeLayout) findView(R.id.p_hs_jin_relative_1);
		mYinRelative = (RelativeLayout) findView(R.id.p_hs_yin_relative_1);
		mZuanRelative = (RelativeLayout) findView(R.id.p_hs_zuan_relative_1);
		mCallRelative = (RelativeLayout) findView(R.id.p_hs_call_relative_1);

		mJinQiPrice = (TextView) findView(R.id.p_hs_jin_qi_price);
		mZuanPrice = (TextView) findView(R.id.p_hs_zuan_price);
		mJinPrice = (TextView) findView(R.id.p_hs_jin_price);
		mYinPrice = (TextView) findView(R.id.p_hs_yin_price);
		mCallPrice = (TextView) findView(R.id.p_hs_call_price);

		mJinQiDeitail = (TextView) findView(R.id.p_hs_jin_qi_detail);
		mZuanDeitail = (TextView) findView(R.id.p_hs_zuan_detail);
		mJinDeitail = (TextView) findView(R.id.p_hs_jin_detail);
		mYinDeitail = (TextView) findView(R.id.p_hs_yin_detail);
		mCallDeitail = (TextView) findView(R.id.p_hs_call_detail);

		mJinQiBtnPay = (ImageButton) findView(R.id.p_hs_jin_qi_btn_pay);
		mZuanBtnPay = (ImageButton) findView(R.id.p_hs_zuan_btn_pay);
		mJinBtnPay = (ImageButton) findView(R.id.p_hs_jin_btn_pay);
		mYinBtnPay = (ImageButton) findView(R.id.p_hs_yin_btn_pay);
		mCallBtnPay = (ImageButton) findView(R.id.p_hs_call_btn_pay);

		mJinQiBtnDetail = (ImageButton) findView(R.id.p_hs_jin_qi_btn_detail);

		mContentLinear = (LinearLayout) findView(R.id.p_hs_content);
		// The empty placeholder is kept as a plain View; setEmptyView only changes its visibility.
		mEmptyView = findView(R.id.p_hs_empty);
	}

	@Override
	public void onClick(View v) {
		VipPrice vipPrice;
		switch (v.getId()) {
		case R.id.p_hs_jin_qi_btn_detail:
			Intent detail = new Intent(getActivity(), BannerDetailActivity.class);
			startActivity(detail);
			break;
		case R.id.p_hs_jin_qi_btn_pay:
			// Level 5 skips judgeVipFlag and pay: it always opens ConsultPayActivity with flag
			// "0", the doctor's name, duty and photo, and an empty month.
			vipPrice = getVipPrice(5);
			if (vipPrice != null) {
				Intent intent = new Intent();
				intent.putExtra("flag", "0");
				intent.putExtra("priceId", vipPrice.getId());
				intent.putExtra("price", vipPrice.getMoney());
				intent.putExtra("name", mDoctor.getName());
				intent.putExtra("duty", mDoctor.getDuty());
				intent.putExtra("photoPath", mDoctor.getPhoto());
				intent.putExtra("month", "");
				intent.setClass(context, ConsultPayActivity.class);
				getActivity().startActivity(intent);
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_open_service), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.p_hs_zuan_btn_pay:
			// Levels 1 to 4 match the numbers used in updateShow and the set*Data level checks.
			judgeVipFlag(1);
			break;
		case R.id.p_hs_jin_btn_pay:
			judgeVipFlag(2);
			break;
		case R.id.p_hs_yin_btn_pay:
			judgeVipFlag(3);
			break;
		case R.id.p_hs_call_btn_pay:
			judgeVipFlag(4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dialogs are dismissed and cleared when the fragment detaches, so none stays on screen
		// once the fragment is gone.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		if (mErrorDialog != null) {
			mErrorDialog.dismiss();
			mErrorDialog = null;
		}
	}

}
