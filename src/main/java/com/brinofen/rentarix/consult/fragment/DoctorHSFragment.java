/*
 * Shows a doctor's health-service packages, one row per level, and lets the doctor switch each
 * package on or off or open its price settings. Each resume queries the service list for the
 * doctor's voip account. The network callbacks post WHAT_ codes to the mPost handler, which stops
 * the progress dialog and updates the rows. Levels 1 to 5 map to the Zuan, Jin, Yin, Call and
 * JinQi rows in the same way in updateShow, checkOpen, the click listeners and getVipPrice.
 * mVipPrices holds the latest query result, and mApplyCode remembers which toggle was tapped last
 * so that the reply to openService marks the right row.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.BannerDetailActivity;
import com.brinofen.rentarix.consult.activity.DoctorHSActivity;
import com.brinofen.rentarix.consult.activity.SetPriceOnProjectActivity;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.VipPrice;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.FieldClickTextView;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.List;

/**
 * 医生在开通健康服务成员管理页面加入
 * */
public class DoctorHSFragment extends BaseFragment {

	/**
	 * extra医生voip账号
	 * */
	public static final String DOCTOR_VOIP = "doctorVoip";
	public static final int INDEX = 0;

	/**
	 * Each row family (relative layout, detail text, price, button, open toggle) has one view per
	 * level; JinQi has no price view and its button opens a detail page instead of price settings.
	 */
	private RelativeLayout mJinQiRelative, mJinRelative,
			mYinRelative, mZuanRelative, mCallRelative;
	private TextView mJinQiDeitail, mZuanDeitail, mJinDeitail,
			mYinDeitail, mCallDeitail;
	private TextView mZuanPrice, mJinPrice, mYinPrice,
			mCallPrice;
	private ImageButton mJinQiBtnDetail, mZuanBtnPay, mJinBtnPay, mYinBtnPay,
			mCallBtnPay;
	private TextView mJinQiOpen, mZuanOpen, mJinOpen, mYinOpen,
	 mCallOpen;
	
	/**
	 * Both drawables get their bounds in initView, because setCompoundDrawables draws nothing for
	 * a drawable whose bounds are empty.
	 */
	private Drawable mOpenDrawable, mNoOpenDrawable;

	private LinearLayout mEmptyDoctor;
	private FieldClickTextView mEmptyDoctorRemindTv;

	/**
	 * Latest list returned by queryHealthServiceList; stays null until the first successful parse,
	 * and getVipPrice iterates it directly.
	 */
	private List<VipPrice> mVipPrices;

	/**
	 * Message codes that the network callbacks send to mPost; only the handler reads them.
	 */
	private final int WHAT_QUERY_HS_SUCCESS = 0;
	private final int WHAT_QUERY_HS_ERROR = 1;
	private final int WHAT_OPEN_SUCCESS = 2;
	private final int WHAT_OPEN_ERROR = 3;
	private final int WHAT_NOT_OPEN_SUCCESS = 4;

	private String mDoctorVoip;
	
	/**
	 * Level of the toggle tapped last (1 to 5); checkOpen reads it when the reply arrives, so a
	 * second tap before the first reply redirects which row gets updated.
	 */
	private int mApplyCode;
	
	@SuppressLint("HandlerLeak")
	private Handler mPost = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the isAdded check so the dialog closes even when the fragment has
			// already been detached.
			stopProgressDialog();
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
				case WHAT_QUERY_HS_SUCCESS :
					updateShow();
					break;
				case WHAT_QUERY_HS_ERROR :
					// A duration of 0 is Toast.LENGTH_SHORT; the page cannot work without the
					// list, so the host activity is closed.
					Toast.makeText(getActivity(),
							getString(R.string.member_network_request_error), 0).show();
					getActivity().finish();
					break;
				case WHAT_OPEN_SUCCESS :
					checkOpen(true);
					break;
				case WHAT_OPEN_ERROR:
					ToastUtil.showMessage(getString(R.string.open_error), 0);
					break;
				case WHAT_NOT_OPEN_SUCCESS:
					checkOpen(false);
					break;
				default :
					break;
			}
		};
	};

	@Override
	protected int getFragment() {
		return R.layout.fragment_doctor_healthy_service;
	}

	@Override
	protected void initView() {
		super.initView();
		// An empty voip closes the host activity, because every query from this page is keyed on
		// that account.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mDoctorVoip = bundle.getString(DOCTOR_VOIP);

			if (TextUtils.isEmpty(mDoctorVoip)) {
				getActivity().finish();
			}

		}
		initView(getActivity());
		initEvent();
		// Hides every row and the empty layout until the first query result arrives.
		initShow();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from SetPriceOnProjectActivity reloads prices and
		// open states.
		queryVipProducts();
	}

	/**
	 * 初始化显示
	 * */
	private void initShow() {
		setJinQiData(false, null);
		setZuanData(false, null);
		setJinData(false, null);
		setYinData(false, null);
		setCallData(false, null);
		setEmpty(false);
	}

	/**
	 * 查询健康服务列表
	 * */
	private void queryVipProducts() {
		startProgressDialog();
		// Queries by the doctor's voip with an empty second argument; the parsed list replaces
		// mVipPrices wholesale.
		HttpsConnect.getInstance().queryHealthServiceList(mDoctorVoip, "",
				new HttpResponse() {

					@Override
					public void onSuccess(SCRequest response) {
						try {
							mVipPrices = SCParser.queryHealthServiceList(response.getContent());
						} catch (Exception e) {
							e.printStackTrace();
							mPost.sendEmptyMessage(WHAT_QUERY_HS_ERROR);
						}
						mPost.sendEmptyMessage(WHAT_QUERY_HS_SUCCESS);
					}

					@Override
					public void onError(String reason) {
						mPost.sendEmptyMessage(WHAT_QUERY_HS_ERROR);
					}
				});
	}

	/**
	 * 打开、关闭健康服务
	 * */
	private void openService(VipPrice vipPrice) {
		startProgressDialog();
		// Sends only the package id; whether the service ends up open or closed is read from the
		// response, not from the tapped toggle's current state.
		HttpsConnect.getInstance().openOrCloseVip(vipPrice.getId(),
				new HttpResponse() {

					@Override
					public void onSuccess(SCRequest response) {
						try {
							// getIsOpen decides which message is sent: true marks the row open,
							// false marks it closed, and a parse exception reports an open error.
							if (SCParser.getIsOpen(response.getContent())) {
								mPost.sendEmptyMessage(WHAT_OPEN_SUCCESS);
							} else {
								mPost.sendEmptyMessage(WHAT_NOT_OPEN_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mPost.sendEmptyMessage(WHAT_OPEN_ERROR);
						}
					}

					@Override
					public void onError(String reason) {
						mPost.sendEmptyMessage(WHAT_OPEN_ERROR);
					}
				});
	}
	/**
	 * 显示开通或关闭状态
	 * @param isCheck 要显示的结果
	 */
	private void checkOpen(boolean isCheck) {
		// Uses the same level numbers as updateShow: 1 Zuan, 2 Jin, 3 Yin, 4 Call, 5 JinQi; any
		// other value changes nothing.
		switch (mApplyCode) {
			case 1:
				setCheckOpenImg(mZuanOpen, isCheck);
				break;
			case 2:
				setCheckOpenImg(mJinOpen, isCheck);
				break;
			case 3:
				setCheckOpenImg(mYinOpen, isCheck);
				break;
			case 4:
				setCheckOpenImg(mCallOpen, isCheck);
				break;
			case 5:
				setCheckOpenImg(mJinQiOpen, isCheck);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 根据查询结果更新显示
	 * */
	private void updateShow() {
		// A null or empty list shows the empty layout; rows stay as they were, so rows hidden by
		// initShow remain hidden.
		if (mVipPrices == null || mVipPrices.size() <= 0) {
			setEmpty(true);
		} else {
			setEmpty(false);
			for (VipPrice vipPrice : mVipPrices) {
				// getLevel is a string parsed here, so a non-numeric level throws
				// NumberFormatException on the main thread; levels outside 1 to 5 are skipped. If
				// two entries share a level, the later one fills the row.
				switch (Integer.parseInt(vipPrice.getLevel())) {
					case 1:
						setZuanData(true, vipPrice);
						break;
					case 2:
						setJinData(true, vipPrice);
						break;
					case 3:
						setYinData(true, vipPrice);
						break;
					case 4:
						setCallData(true, vipPrice);
						break;
					case 5:
						setJinQiData(true, vipPrice);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 判断VipPrice是否不为null
	 * */
	private boolean isVipPriceNULL(VipPrice vipPrice) {
		// Returns true when vipPrice is non-null; the set*Data methods fill a row only in that
		// case.
		if (null != vipPrice) {
			return true;
		}
		return false;
	}

	/**
	 * 根据金额判断显示
	 * */
	private void setShowPrice(TextView textView, String pricestr) {
		// An empty or null price shows as 0.
		String price = "0";
		if (TextUtils.isEmpty(pricestr)) {
			pricestr = price;
		}
		// member_content_txt is a format string that receives the trimmed amount, e.g. "12.00"
		// gives "12".
		textView.setText(String.format(getString(R.string.member_content_txt), getMoney(pricestr)));
	}
	
	/**
	 * 去掉金额末尾的".00"
	 * */
	private String getMoney(String pricestr) {
		// The regex needs escaping because a bare "." matches any character. For example, "12.00"
		// splits into ["12","00"] and returns "12"; "12.50" is returned unchanged; "12" has one
		// part and is returned as is.
		String money[] = pricestr.split("\\.");
		if (money.length == 1) {
			return pricestr;
		}
		if (money.length == 2 && money[1].equals("00")) {
			pricestr = money[0];
		}
		return pricestr;
	}
	
	/**
	 * 是否显示空布局
	 * */
	private void setEmpty(boolean flag) {
		if (!flag) {
			mEmptyDoctor.setVisibility(View.GONE);
		} else {
			mEmptyDoctor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置极品数据
	 * */
	private void setJinQiData(boolean flag, VipPrice vipPrice) {
		// With flag false the row is hidden; with flag true and a null vipPrice the row is left as
		// it is. The JinQi row shows only a name and an open state, no price.
		if (!flag) {
			mJinQiRelative.setVisibility(View.GONE);
		} else {
			if (isVipPriceNULL(vipPrice)) {
				mJinQiRelative.setVisibility(View.VISIBLE);
				// An empty service group name keeps the text already set in the layout.
				if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
					mJinQiDeitail.setText(vipPrice.getServiceGroupName());
				}
				setCheckOpenImg(mJinQiOpen, vipPrice.isOpen());
			}
		}
	}

	/**
	 * 设置钻石数据
	 * */
	private void setZuanData(boolean flag, VipPrice vipPrice) {
		if (!flag) {
			mZuanRelative.setVisibility(View.GONE);
		} else {
			if (isVipPriceNULL(vipPrice)) {
				mZuanRelative.setVisibility(View.VISIBLE);
				setShowPrice(mZuanPrice, vipPrice.getMoney());
				if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
					mZuanDeitail.setText(vipPrice.getServiceGroupName());
				}
				setCheckOpenImg(mZuanOpen, vipPrice.isOpen());
			}
		}
	}

	/**
	 * 设置金品数据
	 * */
	private void setJinData(boolean flag, VipPrice vipPrice) {
		if (!flag) {
			mJinRelative.setVisibility(View.GONE);
		} else {
			if (isVipPriceNULL(vipPrice)) {
				mJinRelative.setVisibility(View.VISIBLE);
				setShowPrice(mJinPrice, vipPrice.getMoney());
				if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
					mJinDeitail.setText(vipPrice.getServiceGroupName());
				}
				setCheckOpenImg(mJinOpen, vipPrice.isOpen());
			}
		}
	}

	/**
	 * 设置银品数据
	 * */
	private void setYinData(boolean flag, VipPrice vipPrice) {
		if (!flag) {
			mYinRelative.setVisibility(View.GONE);
		} else {
			if (isVipPriceNULL(vipPrice)) {
				mYinRelative.setVisibility(View.VISIBLE);
				setShowPrice(mYinPrice, vipPrice.getMoney());
				if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
					mYinDeitail.setText(vipPrice.getServiceGroupName());
				}
				setCheckOpenImg(mYinOpen, vipPrice.isOpen());
			}
		}
	}

	/**
	 * 设置随心聊数据
	 * */
	private void setCallData(boolean flag, VipPrice vipPrice) {
		if (!flag) {
			mCallRelative.setVisibility(View.GONE);
		} else {
			if (isVipPriceNULL(vipPrice)) {
				mCallRelative.setVisibility(View.VISIBLE);
				// Unlike the other rows, the Call price is not passed through member_content_txt;
				// the trimmed amount gets the yuan string appended, e.g. "5.00" becomes "5"
				// followed by that string.
				mCallPrice.setText(getMoney(TextUtils.isEmpty(vipPrice.getMoney()) ? "0" : vipPrice.getMoney()) + getActivity().getString(R.string.yuan));
				if (!TextUtils.isEmpty(vipPrice.getServiceGroupName())) {
					mCallDeitail.setText(vipPrice.getServiceGroupName());
				}
				setCheckOpenImg(mCallOpen, vipPrice.isOpen());
			}
		}
	}

	private void initEvent() {

		((DoctorHSActivity) getActivity())
				.setOnActivityClick(new DoctorHSActivity.OnActivityClick() {

					@Override
					public void onBackClick() {
						getActivity().finish();
					}

					@Override
					public void onActionBarLeftClick() {
						getActivity().finish();
					}
				});

		mZuanBtnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the row's level, 1 for Zuan, 2 for Jin, 3 for Yin and 4 for Call, to the
				// price-settings screen.
				redirectFragment(1);
			}
		});
		mJinBtnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redirectFragment(2);
			}
		});
		mYinBtnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redirectFragment(3);
			}
		});
		mCallBtnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redirectFragment(4);
			}
		});
		
		mJinQiBtnDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
				startActivity(intent);
			}
		});

		mJinQiOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mApplyCode is stored before the request is sent, so the handler can find this
				// row when the reply comes back.
				mApplyCode = 5;
				openService(getVipPrice(5));
			}
		});
		mJinOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mApplyCode = 2;
				openService(getVipPrice(2));
			}
		});
		mYinOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mApplyCode = 3;
				openService(getVipPrice(3));
			}
		});
		mZuanOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mApplyCode = 1;
				openService(getVipPrice(1));
			}
		});
		mCallOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mApplyCode = 4;
				openService(getVipPrice(4));
			}
		});
	}
	
	/**
	 * 根据Level获取VipPrice
	 * @param code 类别Level
	 * @return VipPrice
	 */
	private VipPrice getVipPrice(int code) {
		// Compares against getLevelResultInt and returns the first match or null; it expects
		// mVipPrices to have been filled by a query.
		for (VipPrice vipPrice : mVipPrices) {
			if (code == vipPrice.getLevelResultInt()) {
				return vipPrice;
			}
		}
		return null;
	}
	
	/**
	 * 跳转到设置项目价格
	 * @param code 类型
	 */
	private void redirectFragment(int code) {
		Bundle bundle = new Bundle();
		// Bundle keys "ID", "LEVEL" and DOCTOR_VOIP are what SetPriceOnProjectActivity receives;
		// the package at this level must be in the loaded list.
		bundle.putString("ID", getVipPrice(code).getId());
		bundle.putInt("LEVEL", code);
		bundle.putString(DOCTOR_VOIP, mDoctorVoip);
		Intent intent = new Intent(getActivity(), SetPriceOnProjectActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	/**
	 * 设置开通图片标记 TextView
	 * */
	private void setCheckOpenImg(TextView tv, boolean isOpen) {
		if (isOpen) {
			tv.setCompoundDrawables(mOpenDrawable, null, null, null);
		} else {
			tv.setCompoundDrawables(mNoOpenDrawable, null, null, null);
		}
	}

	protected void setFieldClickData(FieldClickTextView fieldClickTextView,
			int resId) {
		String content = getResources().getString(resId);
		// The resource holds HTML, so offsets are taken from the Spanned, whose length counts only
		// visible characters after the tags are removed.
		Spanned spanned = Html.fromHtml(content);
		fieldClickTextView.setContext(getActivity());
		fieldClickTextView.setOriginal(spanned);
		// 末尾12个字符为可点击的电话号码
		fieldClickTextView.setTextStart(spanned.length() - 12);
		fieldClickTextView.setTextEnd(spanned.length());

		fieldClickTextView
				.setOnFieldClickableSpanListener(new FieldClickTextView.OnFieldClickableSpanListener() {

					@Override
					public void onFieldClick() {
						// ACTION_CALL dials at once instead of showing the dialer, which needs the
						// call-phone permission at run time.
						Intent intent = new Intent(Intent.ACTION_CALL);
						Uri data = Uri.parse("tel:4000000000");
						intent.setData(data);
						startActivity(intent);
					}
				});
	}

	private void initView(Context context) {

		mJinQiRelative = (RelativeLayout) findView(R.id.d_hs_jin_qi_relative_1);
		mJinRelative = (RelativeLayout) findView(R.id.d_hs_jin_relative_1);
		mYinRelative = (RelativeLayout) findView(R.id.d_hs_yin_relative_1);
		mZuanRelative = (RelativeLayout) findView(R.id.d_hs_zuan_relative_1);
		mCallRelative = (RelativeLayout) findView(R.id.d_hs_call_relative_1);

		mZuanPrice = (TextView) findView(R.id.d_hs_zuan_price);
		mJinPrice = (TextView) findView(R.id.d_hs_jin_price);
		mYinPrice = (TextView) findView(R.id.d_hs_yin_price);
		mCallPrice = (TextView) findView(R.id.d_hs_call_price);

		mJinQiDeitail = (TextView) findView(R.id.d_hs_jin_qi_detail);
		mZuanDeitail = (TextView) findView(R.id.d_hs_zuan_detail);
		mJinDeitail = (TextView) findView(R.id.d_hs_jin_detail);
		mYinDeitail = (TextView) findView(R.id.d_hs_yin_detail);
		mCallDeitail = (TextView) findView(R.id.d_hs_call_detail);

		mZuanBtnPay = (ImageButton) findView(R.id.d_hs_zuan_btn_setting);
		mJinBtnPay = (ImageButton) findView(R.id.d_hs_jin_btn_setting);
		mYinBtnPay = (ImageButton) findView(R.id.d_hs_yin_btn_setting);
		mCallBtnPay = (ImageButton) findView(R.id.d_hs_call_btn_setting);
		mJinQiBtnDetail = (ImageButton) findView(R.id.d_hs_jin_qi_btn_detail);

		mJinQiOpen = (TextView) findView(R.id.d_hs_jin_qi_open);
		mJinOpen = (TextView) findView(R.id.d_hs_jin_open);
		mYinOpen = (TextView) findView(R.id.d_hs_yin_open);
		mZuanOpen = (TextView) findView(R.id.d_hs_zuan_open);
		mCallOpen = (TextView) findView(R.id.d_hs_call_open);
		
		// Bounds are set to the drawable's minimum size, the size it is drawn at beside the toggle
		// text.
		mOpenDrawable = getActivity().getResources().getDrawable(R.drawable.setting_price_on_item_check);
		mOpenDrawable.setBounds(0, 0,
				mOpenDrawable.getMinimumWidth(),
				mOpenDrawable.getMinimumHeight());
		
		mNoOpenDrawable = getActivity().getResources().getDrawable(R.drawable.setting_price_on_item_no_check);
		mNoOpenDrawable.setBounds(0, 0,
				mNoOpenDrawable.getMinimumWidth(),
				mNoOpenDrawable.getMinimumHeight());

		mEmptyDoctor = (LinearLayout) findViewById(R.id.member_service_doctor_empty);
		mEmptyDoctorRemindTv = (FieldClickTextView) findViewById(R.id.member_service_doctor_empty_field);
		// Sets up the clickable number in the empty-state hint once, when the views are first
		// bound.
		setFieldClickData(this.mEmptyDoctorRemindTv,
				R.string.empty_doctor_member_service4);

	}

}
