/*
 * Shows the signed-in doctor's home page inside a pull-to-refresh scroll view: the profile, the
 * online state, the certification state and a server-configured enterprise menu. When
 * onActivityCreated finds a cached user in Global, it renders that user at once. Otherwise it
 * shows a progress dialog and requests the user. The mResUser callback parses the reply and saves
 * it to SQLite, then sends WHAT_ON_SET_ONUSER to mHandler, which fills every view. Broadcasts
 * either redraw from Global's user or rebuild the enterprise menu. Non-doctor users are handed to
 * ConsultUI to switch pages.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.AgentDoctorActivity;
import com.brinofen.rentarix.consult.activity.BalanceActivity;
import com.brinofen.rentarix.consult.activity.ConsultLevel;
import com.brinofen.rentarix.consult.activity.DoctorIncomeListActivity;
import com.brinofen.rentarix.consult.activity.DoctorRegister;
import com.brinofen.rentarix.consult.activity.DoctorSettings;
import com.brinofen.rentarix.consult.activity.MyAssistantActivity;
import com.brinofen.rentarix.consult.activity.PatientListsActivity;
import com.brinofen.rentarix.consult.activity.QRCodeActivity;
import com.brinofen.rentarix.consult.activity.RecommendActivity;
import com.brinofen.rentarix.consult.activity.UploadImageActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshBase;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshScrollView;
import com.brinofen.rentarix.consult.util.PullRefreshTimeUpdateUtil;
import com.brinofen.rentarix.consult.util.RequestHSActivityUtils;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.consult.view.LinearMenuItemView;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.rentarix.common.UriUtils;
import com.rentarix.enterprise.EnterpriseConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生主页
 */
@SuppressLint("NewApi") public class DoctorUI extends BaseFragment {
	
	public static final String TAG = "DoctorUI";
	
	private ImageView mImgAuthenState; //实名认证图标
	
	private ImageView mImgLoveUnit;//爱心单位图标
	
	/**
	 * Used as the top tip bar: setTopTipsDisplay writes either the certification failure reason or
	 * the load failure text into it.
	 */
	private TextView loadFailedTv;

	private ImageView mHeadIv; // 头像
	private ImageView mStateIv; // 在线状态
	private TextView mNameTv; // 姓名
	private TextView mDepartTv; // 科室
	private TextView mDutyTv; // 职务
	private TextView mDocHospital;  //医院

	private CustomProgressDialog mDialog;
	private ImageView mImgQrCode;
	private LinearLayout mMoney;
	private LinearLayout mSet;
	private LinearLayout mMyPatient;
	private LinearLayout mAgentDoctor;
	private ImageView mSetImg, mMoneyImg, mMyPatientImg;

	private ImageView mImgIncome;
	private ImageView mImgMemberService;
	private RelativeLayout load_failure;

	/**
	 * 认证状态标示
	 */
	private static final int AGREEING = 1;
	private static final int AGREED = 2;
	private static final int DISAGREE = 0;

	private HttpsConnect mReq = HttpsConnect.getInstance();
	/**
	 * Shared user model, replaced by onActivityCreated, initView, handleReceiver and the response
	 * callback; read by the handler and by click handling.
	 */
	private ConsultInfo mUser;

	/**
	 * Message codes for mHandler: WHAT_ON_SET_ONUSER redraws the whole profile, while
	 * WHAT_ON_SET_HEAD reloads only the avatar.
	 */
	private final int WHAT_ON_SET_ONUSER = 1;
	private final int WHAT_ON_SET_HEAD = 3;
	private String mUnitPrice; // 爱心值

	private Bitmap mHeadImgBitm;

	/**
	 * Set through setConsultUI; while it is null, a non-doctor user is drawn on this page like a
	 * doctor.
	 */
	private ConsultUI mConsultUI ;

	@Override
	public boolean isDownPullRefresh() {
		return true;
	}

	@Override
	protected int getFragment() {
		return R.layout.consult_doctor_homepage_ui_1_6;
	}

	/**
	 * The inflated layout goes inside the refreshable ScrollView, and the pull wrapper is stored
	 * in mFragmentView and context before delegating to super.onCreateView, whose result becomes
	 * the fragment's view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//下拉刷新
		mPullScrollView = new PullToRefreshScrollView(getActivity());
		mScrollView = mPullScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setBackgroundColor(getResources().getColor(R.color.color_f3f6f8));
		View v = inflater.inflate(getFragment(), container, false);
		// A ScrollView can host only one direct child, so the whole page layout is added as that
		// single child.
		mScrollView.addView(v);
		mFragmentView = mPullScrollView;
		context = mPullScrollView.getContext();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first two actions redraw the profile from Global's user, and the third rebuilds the
		// enterprise menu; see handleReceiver.
		registerReceiver(new String[]{
				"com.brinofen.rentarix.action_consult_userdata_update",
				"com.brinofen.rentarix.action_update_doctor_ui",
				"com.rentarix.enterprise.config.changed"
		});
		mUser = Global.consultUserInfo();
		// A cached user is drawn through the handler with no dialog; without one, the dialog stays
		// until a response callback or onDetach dismisses it. onResume also calls updateUIData, so
		// the first display can send the request twice.
		if (mUser != null) {
			mHandler.sendEmptyMessage(WHAT_ON_SET_ONUSER);
		} else {
			// 提示浮动框正在加载数据
			mDialog = CustomProgressDialog.createDialog(getActivity());
			mDialog.show();
			updateUIData();
		}
	}

	/** 菜单内容列表 */
	private LinearLayout enterpriseMenuListView;
	/** 菜单列表 作为缓冲池 保存多少个菜单*/
	private List<LinearMenuItemView.HolderView> mMenuList = new ArrayList<LinearMenuItemView.HolderView>();
	/** 避免快速刷新时重复创建view造成新增多个菜单 */
	private boolean isRefreshEnterprise = false;
	private void setEnterpriseMenuList() {
		
		// Blocks a nested call while a rebuild is running, so quick refreshes cannot append
		// duplicate rows.
		if(!isRefreshEnterprise) {
			isRefreshEnterprise = true;
			
		}else {
			return;
		}
		
		JSONArray array = EnterpriseConfig.getInstance().getMenuList();
		if(array != null && array.length()>0 ) {//如果menu有数据
			enterpriseMenuListView.setVisibility(View.VISIBLE);
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearMenuItemView.HolderView holderView = null;
			// Each index reuses holder i or creates one. Example: with 3 holders and 5 entries,
			// holders 0–2 are refilled and 3–4 are created; with 4 holders and 2 entries, holders
			// 0–1 are refilled and the loop below removes two.
			for(int i=0;i<array.length();i++) {
				try {
					JSONObject json = array.getJSONObject(i);
					holderView = mMenuList.size()>i ? mMenuList.get(i) : null;
					if(holderView == null) {//没有就新建
						holderView = LinearMenuItemView.HolderView.getInstance(inflater, null);
						// Clicks on menu rows reach onNoDoubleClick, which opens a URL when the
						// clicked view's tag is a JSONObject.
						holderView.contentBox.setOnClickListener(mClickListener);
						enterpriseMenuListView.addView(holderView.baseView);
						mMenuList.add(holderView);
						holderView.setData(json);
						
					}else {//有就拿出来用
						// A reused holder may have been the previous last row with a zeroed
						// margin, so the standard divider indent is restored before refilling it.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holderView.line.getLayoutParams();
						params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_13_33);
						holderView.setData(json);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//去掉最后一根分割线
			if(holderView !=null) {
				// The most recently filled row is treated as the last row, and its divider loses
				// its left indent.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holderView.line.getLayoutParams();
				params.leftMargin = 0;
			}
			
			// The tail is always removed at index array.length(), so the list shrinks from that
			// position until its size matches the entry count.
			while(mMenuList.size() > array.length()) {//remove 有View存在但数据不存在的menu
				holderView = mMenuList.get(array.length());
				enterpriseMenuListView.removeView(holderView.baseView);
				mMenuList.remove(array.length());
			}
			
		}else { //不显示menu
			// A null or empty menu only hides the container; the holders stay in mMenuList for
			// reuse on the next rebuild.
			enterpriseMenuListView.setVisibility(View.GONE);
		}
		
		isRefreshEnterprise = false;
	}

	/**
	 * setOnClickListener makes a view clickable, so this must run after initView registers the
	 * listeners, or the disabled entries would become clickable again. Only DISAGREE writes the
	 * failure reason; the other two states hide load_failure.
	 */
	private void setAgreedableVisible(int visible) {
		switch (visible) {
		case DISAGREE:

			setTopTipsDisplay(getString(R.string.auth_fail_reason));
			mImgAuthenState.setBackgroundResource(R.drawable.icon_authen_failure);
			mMoney.setClickable(false);
			mMoneyImg.setImageResource(R.drawable.love_travel_grey);
			mSet.setClickable(false);
			mSetImg.setImageResource(R.drawable.icon_doctor_setting_unclickable);
			mMyPatient.setClickable(false);
			mMyPatientImg.setImageResource(R.drawable.icon_doctor_setting_unclickable);
			mImgIncome.setImageResource(R.drawable.income_detailed_grey);
			findView(R.id.layoutIncome).setClickable(false);
			mImgMemberService.setImageResource(R.drawable.member_service_grey);
			findView(R.id.layoutMemberService).setClickable(false);
			mDoctorRecommendImg.setImageResource(R.drawable.doctor_recommend_grey);
			mDoctorRecommend.setClickable(false);
			break;

		case AGREEING:
		    
		    load_failure.setVisibility(View.GONE);
		    
			mImgAuthenState.setBackgroundResource(R.drawable.icon_authen_ing);
			mMoney.setClickable(false);
			mMoneyImg.setImageResource(R.drawable.love_travel_grey);
			mSet.setClickable(false);
			mSetImg.setImageResource(R.drawable.icon_doctor_setting_unclickable);
			mMyPatient.setClickable(false);
			mMyPatientImg.setImageResource(R.drawable.icon_doctor_setting_unclickable);
			mImgIncome.setImageResource(R.drawable.income_detailed_grey);
			findView(R.id.layoutIncome).setClickable(false);
			mImgMemberService.setImageResource(R.drawable.member_service_grey);
			findView(R.id.layoutMemberService).setClickable(false);
			mDoctorRecommendImg.setImageResource(R.drawable.doctor_recommend_grey);
			mDoctorRecommend.setClickable(false);
			break;
		case AGREED:
		    
		    load_failure.setVisibility(View.GONE);
		    
			mImgAuthenState.setBackgroundResource(R.drawable.icon_authen_success);
			mMoney.setClickable(true);
			mMoneyImg.setImageResource(R.drawable.love_travel);
			mSet.setClickable(true);
			mSetImg.setImageResource(R.drawable.icon_doctor_setting);
			mMyPatient.setClickable(true);
			mMyPatientImg.setImageResource(R.drawable.icon_my_patient);
			mImgIncome.setImageResource(R.drawable.income_detailed);
			findView(R.id.layoutIncome).setClickable(true);
			mImgMemberService.setImageResource(R.drawable.member_service);
			findView(R.id.layoutMemberService).setClickable(true);
			mDoctorRecommendImg.setImageResource(R.drawable.doctor_recommend);
			mDoctorRecommend.setClickable(true);
			break;
		default:
			break;
		}
		
		mImgAuthenState.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView() {
	    
		    // A pull-up does nothing. A pull-down refetches the user, which ends the spinner in
		    // either callback, and re-initialises the enterprise config.
		    mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                updateUIData();
                EnterpriseConfig.getInstance().init();
            }
        });
	    
	    
	    // Restores the last-refresh time label from the stored preference.
	    PullRefreshTimeUpdateUtil.setLastUpdateTime(CCPPreferenceSettings.SETTINGS_CONSULTUI_REFRESH_TIMER2,mPullScrollView);
	    
	    // 企业菜单
		enterpriseMenuListView = (LinearLayout) findView(R.id.enterprise_menu_list);
		
		mDoctorRecommendImg = (ImageView) findView(R.id.doctor_recommend_img);
		mDoctorRecommend = (LinearLayout) findView(R.id.ll_doctor_recommend);
		mDoctorRecommend.setOnClickListener(mClickListener);
		mImgLoveUnit = (ImageView) findView(R.id.imgLoveUnit);

		mMoney = (LinearLayout) findView(R.id.money);
		mMoney.setOnClickListener(mClickListener);
		mSet = (LinearLayout) findView(R.id.layoutDoctorSet);
		mSet.setOnClickListener(mClickListener);
		mMyPatient = (LinearLayout) findView(R.id.layoutMyPatient);
		mMyPatient.setOnClickListener(mClickListener);
        
		findView(R.id.imgLoveUnit).setOnClickListener(mClickListener);

		mMoneyImg = (ImageView) findView(R.id.money_img);
		mSetImg = (ImageView) findView(R.id.imgDoctorSetting);
		mMyPatientImg = (ImageView) findView(R.id.imgMyPatient);
		
		mImgAuthenState = (ImageView) findViewById(R.id.imgAuthenState);
		mImgLoveUnit = (ImageView) findViewById(R.id.imgLoveUnit);
		mImgIncome = (ImageView) findViewById(R.id.layoutIncome_img);
		mImgMemberService = (ImageView) findViewById(R.id.layoutMemberService_img);
		findView(R.id.layoutCenterPart).setOnClickListener(mClickListener);
		
		load_failure = (RelativeLayout) findViewById(R.id.load_failure);
		load_failure.setVisibility(View.GONE);
		
		mImgQrCode = (ImageView) findViewById(R.id.imgQrCode);
		mImgQrCode.setOnClickListener(mClickListener);
		// 头像
		mHeadIv = (ImageView) findViewById(R.id.head);
		mHeadIv.setOnClickListener(mClickListener);
		// 状态
		mStateIv = (ImageView) findViewById(R.id.state);
		// 姓名
		mNameTv = (TextView) findViewById(R.id.txtName);
		// 科室
		mDepartTv = (TextView) findViewById(R.id.department);
		// 职务
		mDutyTv = (TextView) findViewById(R.id.job);
		// 医院
		mDocHospital = (TextView) findView(R.id.doc_hospital);
		registerReceiver(new String[]{"com.brinofen.rentarix.action_update"});
		
		mUser = Global.consultUserInfo();
		
		loadFailedTv = (TextView) findViewById(R.id.load_failed_txt);
		// Paint.setFlags replaces every flag, so anti-aliasing has to be switched back on after
		// setting the underline flag.
		loadFailedTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loadFailedTv.getPaint().setAntiAlias(true);//抗锯齿
		
		findView(R.id.layoutIncome).setOnClickListener(mClickListener);
		findView(R.id.layoutMemberService).setOnClickListener(mClickListener);
		mMyAssistant = (LinearLayout) findView(R.id.doc_my_assistant);
		mMyAssistant.setOnClickListener(mClickListener);
		mAgentDoctor = (LinearLayout) findView(R.id.doc_agent_doctor);
		mAgentDoctor.setOnClickListener(mClickListener);
		
	}
	private LinearLayout mMyAssistant;//我的助手
	private LinearLayout mDoctorRecommend;//医生推荐
	private ImageView mDoctorRecommendImg;
	
	
	/**
	 * 更新自己的数据
	 */
	public void updateUIData() {
		// The client's userid is sent as the request key. With no client info, no request is sent
		// and neither callback runs.
		ClientAuthInfo clientInfo = Global.clientInfo();
		if (clientInfo != null) {
			String phone = clientInfo.getUserid();
			mReq.reqUserWithJuris(phone, mResUser);
		}
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		// Both actions redraw from Global's user; a null user leaves the page as it is.
		if ("com.brinofen.rentarix.action_consult_userdata_update".equals(intent.getAction()) 
				|| "com.brinofen.rentarix.action_update_doctor_ui".equals(intent.getAction())) { // 资料修改或认证成功
			mUser = Global.consultUserInfo();
			if (mUser != null) {
				mHandler.sendEmptyMessage(WHAT_ON_SET_ONUSER);
			}
		} else if("com.rentarix.enterprise.config.changed".equals(intent.getAction())) {
			//后台设置生效
			this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setEnterpriseMenuList();
				}
			});
			
		}

	}

	/**
	 * Created with the default constructor, so messages run on the looper of the thread that
	 * builds the fragment. Each message is dropped once the fragment is no longer added, which
	 * keeps it away from detached views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case WHAT_ON_SET_ONUSER:
				// 非医生用户交给ConsultUI切换界面
				if (!mUser.isDoctor() && mConsultUI != null) {
					mConsultUI.toggle();
					return;
				}
				load_failure.setVisibility(View.GONE);
				
				mPullScrollView.onPullDownRefreshComplete();
				PullRefreshTimeUpdateUtil.setLastUpdateTime(CCPPreferenceSettings.SETTINGS_CONSULTUI_REFRESH_TIMER2,
				        mPullScrollView);
				
				setText(mUser.getName(), mNameTv);
				setHead();
				
				// The four views are hidden while being filled. setText shows only non-null
				// values, but the setVisible call at the end shows all four anyway.
				View[] vws = new View[] { mStateIv, mDepartTv, mDutyTv, mDocHospital };
				setVisible(false, vws);
				
				// setUnitPrice also writes the normalised value back into mUser.
				setUnitPrice(mUser.getUnitPrice());
				
				setText(mUser.getHosName(), mDocHospital);
				setText(mUser.getDepart(), mDepartTv);
				setText(mUser.getDuty(), mDutyTv);
				
				mUser.isOnline(new ConsultInfo.Onlineable() {

					@Override
					public void diagnosis() {
						setOnlineState(R.drawable.consult_state_on);
					}

					@Override
					public void invisible() {
						setOnlineState(R.drawable.consult_state_hide);
					}

					@Override
					public void stopDiagnosis() {
						setOnlineState(R.drawable.consult_state_off);
					}
				});

				// 认证状态
				mUser.isAgreeable(new ConsultInfo.Agreedable() {

					@Override
					public void disagree() {
						setAgreedableVisible(DISAGREE);

					}

					@Override
					public void agreeing() {
						setAgreedableVisible(AGREEING);
					}

					@Override
					public void agreed() {
						setAgreedableVisible(AGREED);
					}
				});

				View[] vs = new View[]{
						mStateIv,
						mDepartTv,
						mDutyTv,
						mDocHospital
				};
				setVisible(true, vs); // 设置状态可见
				
				break;

			case WHAT_ON_SET_HEAD:

				setHead();

				break;

			default:
				break;
			}

		}

	};

	/**
	 * Posts the dialog dismissal before parsing, so the dialog closes even when parsing fails. Any
	 * exception from parsing or storing, including a null Global.clientInfo(), is routed to
	 * onError with an empty reason.
	 */
	private HttpResponse mResUser = new HttpResponse() {

		@Override
		public void onSuccess(SCRequest data) {
			try {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
				});
				
				LogUtil.i(TAG, data.getContent());
				// Parsing comes first, then the black list and user are saved under the client's
				// userid, and only then is the redraw message sent, so the screen is drawn only
				// from a user that was saved.
				mUser = SCParser.getResUser(data.getContent());
				ConsultSQLManager.getInstance().updateBlackList(mUser.getBlackList());
				SQLiteManager.getInstance().updateConsultUserInfo(Global.clientInfo().getUserid(), mUser);
				mHandler.sendEmptyMessage(WHAT_ON_SET_ONUSER);
			} catch (Exception e) {
				e.printStackTrace();
				onError("");
			}
		}

		@Override
		public void onError(String reason) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The dialog is dismissed before the isAdded check, so it closes even if the
					// fragment has left its activity.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					if (!isAdded()) {
						return;
					}
					setTopTipsDisplay(getString(R.string.load_failure));
					
					mPullScrollView.onPullDownRefreshComplete();
				}
			});
		}

	};

	@Override
	public void onNoDoubleClick(View v) {
		super.onNoDoubleClick(v);
		
		// Enterprise menu rows are identified by their JSONObject tag and open their link before
		// the id switch is reached.
		Object tag = v.getTag();
		if(tag!=null && tag instanceof JSONObject	) {
			JSONObject json = (JSONObject) tag;
			UriUtils.openUrl(v.getContext(), json);
			
			return ;
		}
		
		switch (v.getId()) {
		case R.id.head:
			// 更换头像
			stratActivity(UploadImageActivity.class);
			break;
		case R.id.layoutCenterPart:
		    stratActivity(DoctorRegister.class);
			break;
		case R.id.imgLoveUnit:
			stratActivity(ConsultLevel.class);
			break;
		case R.id.imgQrCode:// 跳转二维码
			Bundle params = new Bundle();
			// The QR page receives the whole user object, which is still null if no user has
			// loaded yet.
			params.putSerializable("mConsultData", mUser);
			stratActivity(QRCodeActivity.class, params);
			break;
		case R.id.layoutMyPatient:// 我的病人
			stratActivity(PatientListsActivity.class);
			break;
		case R.id.layoutDoctorSet: // 设置
			stratActivity(DoctorSettings.class);
			break;
		case R.id.layoutIncome:// 收益明细
			Intent intent = new Intent(getActivity(), BalanceActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutMemberService: //会员服务
			if (mUser != null) {
				RequestHSActivityUtils.setToDoctorHSActivity(getActivity(),mUser.getVoipId());
			}
			break;
		case R.id.money: // 我的爱心值
			Bundle params2 = new Bundle();
			// The gold count is added only when known; the income list opens either way.
			if (mUser != null && mUser.getGoldCount() != null) {
				params2.putString(
						"com.brinofen.rentarix.user_info_gold_count",mUser.getGoldCount());
			}
			stratActivity(DoctorIncomeListActivity.class, params2);
			break;
		case R.id.doc_my_assistant: //我的助手
			Intent myAssIntent = new Intent(getActivity(), MyAssistantActivity.class);
			myAssIntent.putExtra(MyAssistantActivity.FRAGMENT_INDEX, 0);
			startActivity(myAssIntent);
			break;
		case R.id.doc_agent_doctor:
			Intent agentIntent = new Intent(getActivity(), AgentDoctorActivity.class);
			agentIntent.putExtra(AgentDoctorActivity.FRAGMENT_INDEX, 0);
			startActivity(agentIntent);
			break;
		case R.id.ll_doctor_recommend://医生推荐
			stratActivity(RecommendActivity.class);
			break;
		}
	}

	/**
	 * 设置头像
	 */
	private void setHead() {
		// With no photo URL the avatar is left as it is; otherwise CacheManager loads it, with
		// consult_doctor passed as the fallback drawable.
		if (mUser != null && !TextUtils.isEmpty(mUser.getPhoto())) {
			CacheManager.inflateHead(mUser.getPhoto(), mHeadIv, R.drawable.consult_doctor);
		}

	}

	private void setText(String value, TextView tv) {
		// A null value leaves the view's text and visibility unchanged; an empty string is shown
		// as blank text.
		if (value != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(value);
		}
	}

	private void setOnlineState(int resId) {
		mStateIv.setBackgroundResource(resId);
	}
	
	
	/** 提示内容条 */
	private void setTopTipsDisplay(String text) {
		loadFailedTv.setText(text);
	}

	/**
	 * Requires mUser to be non-null. An empty value is normalised to "0"; for example, "3" selects
	 * the level-3 background, while "0", "1" or "7" fall through to level 1.
	 */
	public void setUnitPrice(String unitPrice) {
		if (TextUtils.isEmpty(unitPrice)) {
			// 设置 爱心值=0
			unitPrice = "0";
		}

		int resid =
				unitPrice.equals("5") ? R.drawable.love_energy_5_back
			  : unitPrice.equals("2") ? R.drawable.love_energy_2_back
			  : unitPrice.equals("3") ? R.drawable.love_energy_3_back
		      : unitPrice.equals("4") ? R.drawable.love_energy_4_back
		      : R.drawable.love_energy_1_back;
		
		mImgLoveUnit.setBackgroundResource(resid);
		mImgLoveUnit.setVisibility(View.VISIBLE);
		mUser.setUnitPrice(unitPrice);

	}

	@Override
    public void onResume() {
		super.onResume();
		// Each return to the page reloads the avatar, refetches the user and rebuilds the
		// enterprise menu.
		setHead();
		updateUIData();
		setEnterpriseMenuList();
    }

    public void setConsultUI(ConsultUI consultUI) {
	    this.mConsultUI = consultUI;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Closes a dialog still open from the first load so it does not outlive the fragment's
		// host.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
    }
}
