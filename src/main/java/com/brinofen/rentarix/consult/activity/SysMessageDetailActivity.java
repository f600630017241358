package com.brinofen.rentarix.consult.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.HelpersNotice;
import com.brinofen.rentarix.consult.bean.ResponseCode;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.VipNotices;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.NetUtil;
import com.brinofen.rentarix.consult.util.RequestHSActivityUtils;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.util.SysMsgUtil;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.pay.AlipayPay;
import com.brinofen.rentarix.pay.UnionPay;
import com.brinofen.rentarix.pay.WXPay;
import com.brinofen.rentarix.pay.util.PayResult;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.text.DecimalFormat;

public class SysMessageDetailActivity extends AbstractActivity implements View.OnClickListener, HttpResponse, PayResult {
	public static String ASSITANT="com.brinofen.rentarix.action_assitant_info";
	public static String VIP="com.brinofen.rentarix.action_vip_info";
	
	public static String MES_ASSITANT="assitant";
	public static String MES_VIP="vip";
	
	public static String B_AGREE="agree";
	public static String B_REFUSE="refuse";
	public static String B_AGREED="agreed";
	public static String B_REFUSED="refused";
	public static String B_FAILED="failed";
	
	public static String INVITE="invite";
	public static String APPLY="apply";
	public static String DOCTOR="doctor";
	public static String HELPER="helper";
	public static String SICK="sick";
	
	public static String TOP_MESSAGE="通知详情: ";
	public static String TOP_LEVEL="会员等级: ";
	public static String TOP_MONTH="会员期限: ";
	public static String END_MONTH="个月 ";
	public static String END_TIMES="次 ";
	public static String TOP_MONEY="￥";
	public static String PREHANDLEID="preHandleId";
	public static String PROCESSSTATUS="processStatue";

	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_message_detail;
	private TextView tv_level_detail;
	private TextView tv_money_detail;
	private TextView tv_duration_detail;
	private LinearLayout ll_stating;
	private ImageView iv_agree;
	private ImageView iv_disagree;
	private LinearLayout ll_stated;
	private TextView tv_stated;
	private LinearLayout ll_check_detail;
	private Button bt_check_detail;
	private LinearLayout ll_check_detail_add;
	private Button bt_check_detail_add;
	private LinearLayout ll_paystyle;
	private ImageView iv_m_one;
	private ImageView iv_m_two;
	private ImageView iv_m_three;
	private Button bt_buy;

	private MyReceiver mReceiver;
	private String flag = "";
	private VipNotices mSysMessageVip;
	private HelpersNotice mSysmessageAssitant;

	private Dialog mDialog;
	private ImageView iv_head;

	private int optionPayWay = 1;
	private String priceId = "";
	private String duration = "";
	private String preHandleId = "";
	private String contactVoip = "";
	
	@Override
	protected int getLayoutID() {
		return R.layout.consult_sys_mes_detail;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.notice_detail, true, false);
		initView();
	}

	/**
	 * 事件捕捉
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		}
		if (!ret) {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	protected void initView() {
		iv_head=(ImageView) findViewById(R.id.iv_head);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_message_detail=(TextView) findViewById(R.id.tv_message_detail);
		tv_level_detail=(TextView) findViewById(R.id.tv_level_detail);
		tv_money_detail=(TextView) findViewById(R.id.tv_money_detail);
		tv_duration_detail=(TextView) findViewById(R.id.tv_duration_detail);
		ll_stating=(LinearLayout) findViewById(R.id.ll_stating);
		iv_agree=(ImageView) findViewById(R.id.iv_agree);
		iv_disagree=(ImageView) findViewById(R.id.iv_disagree);
		ll_stated=(LinearLayout) findViewById(R.id.ll_stated);
		tv_stated=(TextView) findViewById(R.id.tv_stated);
		ll_check_detail=(LinearLayout) findViewById(R.id.ll_check_detail);
		bt_check_detail=(Button) findViewById(R.id.bt_check_detail);
		ll_check_detail_add=(LinearLayout) findViewById(R.id.ll_check_detail_add);
		bt_check_detail_add=(Button) findViewById(R.id.bt_check_detail_add);
		ll_paystyle=(LinearLayout) findViewById(R.id.ll_paystyle);
		iv_m_one=(ImageView) findViewById(R.id.iv_m_one);
		iv_m_two=(ImageView) findViewById(R.id.iv_m_two);
		iv_m_three=(ImageView) findViewById(R.id.iv_m_three);
		bt_buy=(Button) findViewById(R.id.buy);
		
		iv_agree.setOnClickListener(this);
		iv_disagree.setOnClickListener(this);
		bt_check_detail.setOnClickListener(this);
		bt_check_detail_add.setOnClickListener(this);
		iv_m_one.setOnClickListener(this);
		iv_m_two.setOnClickListener(this);
		iv_m_three.setOnClickListener(this);
		bt_buy.setOnClickListener(this);
		
		mDialog = CustomProgressDialog.createDialog(this);
		
		flag = getIntent().getStringExtra("flag");
		preHandleId = getIntent().getStringExtra("preHandleId");
		loadData();
		mReceiver =new MyReceiver();
		IntentFilter mIFilter=new IntentFilter();
		mIFilter.addAction("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE");
		mIFilter.addAction("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE");
		registerReceiver(mReceiver, mIFilter);
	}

	
	
	/**
	 * 根据传过来的preHandleId去数据库拿消息
	 */
	private void loadData() {
		if (flag != null && MES_VIP.equals(flag)) {
			SQLiteManager.getInstance().setIMSessionRead("system_vip_notice");
			SQLiteManager.getInstance().setAllVipRead();
			mSysMessageVip = getVipNotice(preHandleId);
		} else if (flag != null && MES_ASSITANT.equals(flag)) {
			SQLiteManager.getInstance().setIMSessionRead("system_help_notice");
			SQLiteManager.getInstance().setAllHelperRead();
			mSysmessageAssitant = getHelpersNotice(preHandleId);
		}else {
			finish();
		}

		if (mSysmessageAssitant != null) {
			showAssitantNotice();
		} else if (mSysMessageVip != null) {
			showVipNotice();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
	}
	
	
	/**
	 * 显示vip通知详情
	 */
	private void showVipNotice(){
		if (null != mSysMessageVip) {
				String processStatus = mSysMessageVip.getProcessStatus();//处理状态
				int state = SysMsgUtil.transferMsgState(processStatus);//处理状态

				String contanctIndetify = mSysMessageVip.getContanctIndetify();//联系人身份标识
				String relative = mSysMessageVip.getRelationShip();
				if (!TextUtil.isEmpty(relative)) {
					if (relative.toLowerCase().contains("invite")) {//关系类型 邀请：invite 申请：apply
						relative = "invite";
					} else if (relative.toLowerCase().contains("apply")) {
						relative = "apply";
					}
				}
				String message = mSysMessageVip.getVipMsgContent();
				String time = mSysMessageVip.getUpdateTime();
				String contactName = mSysMessageVip.getContanctName();//联系人姓名
				
				contactVoip = mSysMessageVip.getContanctId();//对方的VOIP
				String photo = mSysMessageVip.getWebPhotoPath();//头像地址
				duration = mSysMessageVip.getMonth();//月份
				String level = mSysMessageVip.getLevel();//等级
				String money = mSysMessageVip.getCostMoney();//所需金额
				try {
					DecimalFormat m=new DecimalFormat();
					m.applyPattern("0.00");
					money=m.format(Double.valueOf(money));
				} catch (Exception e) {
					money="-9999.99";
				}
				priceId = mSysMessageVip.getVipPriceId();//会员的价格id
				preHandleId=mSysMessageVip.getPreHandleOrderId();//预处理订单号
				showBasicInfo(contactName, contactVoip, time, photo, message);

				//显示会员内容
				showVipContent();
				if("4".endsWith(level)){
					tv_duration_detail.setText(TOP_MONTH+ duration + END_TIMES);
				}else{
					tv_duration_detail.setText(TOP_MONTH + duration + END_MONTH);
				}
				
				tv_level_detail.setText(TOP_LEVEL + SysMsgUtil.transferLevel(level));

				if (!TextUtils.isEmpty(money)) {
					tv_money_detail.setText(TOP_MONEY + money);
				}

				switch (state) {
					case 0:
						//对方为病人，关系为邀请
						if (SICK.equals(contanctIndetify) && INVITE.equals(relative)) {
							showStated();
							tv_stated.setText(R.string.waiting_pay);
							dismissVipContent();
						}
						//对方为病人，关系为申请
						else if (SICK.equals(contanctIndetify) && APPLY.equals(relative)) {
							showAgree();
							dismissVipContent();
						}
						//对方为医生，关系为邀请
						else if (DOCTOR.equals(contanctIndetify) && INVITE.equals(relative)) {
							showCheckDetail();
							dismissVipContent();
						}
						break;
					case 1:
						//对方为病人
						if (SICK.equals(contanctIndetify)) {
							showStated();
							tv_level_detail.setVisibility(View.GONE);
							tv_stated.setText(R.string.waiting_pay);
						} else {
							showPay();
						}
	                    break;
					case 2:
						showStated();
						tv_stated.setText(R.string.refused);
						if (SICK.equals(contanctIndetify)) {
							tv_level_detail.setVisibility(View.GONE);
							tv_money_detail.setVisibility(View.GONE);
						}else{
							dismissVipContent();
						}
						
						break;
					case 3:
						if (SICK.equals(contanctIndetify)) {
							showStated();
							tv_stated.setText(R.string.payed);
							showStatedCheckDetail();
							tv_level_detail.setVisibility(View.GONE);
						}else{
							if("5".equals(level)){
								showStated();
								tv_stated.setText(R.string.payed);
								dismissVipContent();
							}else{
								showStated();
								tv_stated.setText(R.string.payed);
							}
						}
						break;
					case 4:
						showStated();
						tv_stated.setText(R.string.pay_overtime);
						dismissVipContent();
						break;
					default:
						break;
				}
		}
	}
	/**
	 * 显示小助手通知详情
	 */
	private void showAssitantNotice(){
		if (null != mSysmessageAssitant) {
				String processStatus = mSysmessageAssitant.getProcessStatus();//处理状态
				int state = SysMsgUtil.transferMsgState(processStatus);//处理状态

				String contanctIndetify = mSysmessageAssitant.getContanctIndetify();//联系人身份标识
				String relative = mSysmessageAssitant.getInviteType();
				if (!TextUtil.isEmpty(relative)) {
					if (relative.toLowerCase().contains("invite")) {//关系类型
						relative = "invite";
					} else if (relative.toLowerCase().contains("apply")) {
						relative = "apply";
					}
				}
				String message = mSysmessageAssitant.getMessage();
				String time = mSysmessageAssitant.getSendMsgDate();
				String contactName = mSysmessageAssitant.getContanctName();
				String contactVoip = mSysmessageAssitant.getContanctId();
				String photo = mSysmessageAssitant.getWebPhotoPath();//头像地址

				showBasicInfo(contactName, contactVoip, time, photo, message);

				//小助手不显示会员内容
				dismissVipContent();

				switch (state) {
					case 0:
						if (HELPER.equals(contanctIndetify) && INVITE.equals(relative)) {
							showStated();
							tv_stated.setText(R.string.waiting);
						} else {
							showAgree();
						}
						break;
					case 1:
						showStated();
						tv_stated.setText(R.string.agreed);
						break;
					case 2:
						showStated();
						tv_stated.setText(R.string.refused);
						break;
	                default:
	                    break;
				}

		}
	}
	
	/**
	 * 显示vip和小助手的基本信息
	 * @param name
	 * @param voip
	 * @param time
	 * @param photo
	 * @param message
	 */
	private void showBasicInfo(String name,String voip,String time,String photo,String message){
		String showName = SysMsgUtil.getShowName(voip, name);
		tv_name.setText(showName);
		String showTime = DateUtil.getDateString(System.currentTimeMillis(), 5).trim();
		try {
			if (!TextUtils.isEmpty(time)) {
				showTime = DateUtil.getDateString(Long.valueOf(time),5).trim();
			}
		} catch (Exception e) {
		}
		tv_time.setText(showTime);
		tv_message_detail.setText(TOP_MESSAGE + message);
		CacheManager.inflateHead(photo, iv_head,R.drawable.doctorhead);
	}
	
	/**
	 * 显示支付方式
	 */
	private void showPay(){
		ll_check_detail.setVisibility(View.GONE);
		ll_check_detail_add.setVisibility(View.GONE);
		ll_paystyle.setVisibility(View.VISIBLE);
		ll_stated.setVisibility(View.GONE);
		ll_stating.setVisibility(View.GONE);
	}
	/**
	 * 查看病历详情
	 */
	private void showCheckDetail(){
		ll_check_detail.setVisibility(View.VISIBLE);
		ll_check_detail_add.setVisibility(View.GONE);
		ll_paystyle.setVisibility(View.GONE);
		ll_stated.setVisibility(View.GONE);
		ll_stating.setVisibility(View.GONE);
	}
	/**
	 * 等待回复同意或拒绝
	 */
	private void showAgree(){
		ll_check_detail.setVisibility(View.GONE);
		ll_check_detail_add.setVisibility(View.GONE);
		ll_paystyle.setVisibility(View.GONE);
		ll_stated.setVisibility(View.GONE);
		ll_stating.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示处理结果
	 */
	private void showStated(){
		ll_check_detail.setVisibility(View.GONE);
		ll_check_detail_add.setVisibility(View.GONE);
		ll_paystyle.setVisibility(View.GONE);
		ll_stated.setVisibility(View.VISIBLE);
		ll_stating.setVisibility(View.GONE);
	}

	/**
	 * 显示处理结果和充值入口
	 */
	private void showStatedCheckDetail(){
		ll_check_detail.setVisibility(View.GONE);
		ll_check_detail_add.setVisibility(View.VISIBLE);
		ll_paystyle.setVisibility(View.GONE);
		ll_stated.setVisibility(View.VISIBLE);
		ll_stating.setVisibility(View.GONE);
	}
	
	/**
	 * 显示vip的内容
	 */
	private void showVipContent(){
		tv_duration_detail.setVisibility(View.VISIBLE);
		tv_level_detail.setVisibility(View.VISIBLE);
		tv_money_detail.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 不要显示会员内容
	 */
	private void dismissVipContent(){
		tv_duration_detail.setVisibility(View.GONE);
		tv_level_detail.setVisibility(View.GONE);
		tv_money_detail.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_m_one:
			switchPayWayImage(1);
			break;
		case R.id.iv_m_two:
			switchPayWayImage(2);
			break;
		case R.id.iv_m_three:
			switchPayWayImage(3);
			break;
		case R.id.iv_disagree:
			showDialog();
			if (!TextUtils.isEmpty(flag) && MES_VIP.equals(flag)) {
				HttpsConnect.getInstance().agreeOrRefuseVip(B_REFUSED, mSysMessageVip.getPreHandleOrderId(), this);
			} else if (!TextUtils.isEmpty(flag) && MES_ASSITANT.equals(flag)) {
				HttpsConnect.getInstance().agreeOrRefuseAssitant(B_REFUSE, mSysmessageAssitant.getPreHandleId(), this);
			}
			break;
		case R.id.iv_agree:
			showDialog();
			if (!TextUtils.isEmpty(flag) && MES_VIP.equals(flag)) {
				HttpsConnect.getInstance().agreeOrRefuseVip(B_AGREED, mSysMessageVip.getPreHandleOrderId(), this);
			} else if (!TextUtils.isEmpty(flag) && MES_ASSITANT.equals(flag)) {
				HttpsConnect.getInstance().agreeOrRefuseAssitant(B_AGREE, mSysmessageAssitant.getPreHandleId(), this);
			}
			break;
		case R.id.bt_check_detail:
			RequestHSActivityUtils.setDToPOnPatientHSActivity(this, preHandleId, contactVoip);
			break;
		case R.id.bt_check_detail_add:
			Intent intent2=new Intent(this,BalanceActivity.class);//详情进去去充值
			startActivity(intent2);
			break;
		case R.id.buy:
			buyMemberPackage();
			break;

		default:
			break;
		}

	}

	/**
	 * 切换支付方式
	 * @param option
	 */
	private void switchPayWayImage(int option) {
		optionPayWay = option;
		iv_m_one.setImageDrawable(getResources().getDrawable(
				R.drawable.not_selected));
		iv_m_two.setImageDrawable(getResources().getDrawable(
				R.drawable.not_selected));
		iv_m_three.setImageDrawable(getResources().getDrawable(
				R.drawable.not_selected));
		switch (option) {
		case 1:
			iv_m_one.setImageDrawable(getResources().getDrawable(
					R.drawable.selected));
			break;
		case 2:
			iv_m_two.setImageDrawable(getResources().getDrawable(
					R.drawable.selected));
			break;
		case 3:
			iv_m_three.setImageDrawable(getResources().getDrawable(
					R.drawable.selected));
			break;

		default:
			break;
		}
	}
	/**
	 * 购买
	 */
	private void buyMemberPackage() {
		if (NetUtil.getInstance(this).isNetworkAvailable()) {
			String productID = priceId;
			String productLong = duration;
			String preHandleID=preHandleId;
			if (!TextUtils.isEmpty(productID) && optionPayWay == 1) {// 支付方式是支付宝
				AlipayPay.getInstance(this).pay(Global.getPhoneNum(),
						productID, productLong + "", preHandleID, this);
			} else if (!TextUtils.isEmpty(productID) && optionPayWay == 3) {// 支付是银联
				UnionPay.getInstance(this).pay(productID,
						Global.getPhoneNum(), productLong + "", preHandleID, this);
			} else if (!TextUtils.isEmpty(productID) && optionPayWay == 2) {// 支付是微信
				WXPay.getInstance(this).pay(Global.getPhoneNum(), productID,productLong + "", preHandleID, this);
			} else if (optionPayWay == 0 && TextUtils.isEmpty(productID)) {
				ToastUtil.showMessage("请选择支付方式");
			} else if(optionPayWay != 0 && TextUtils.isEmpty(productID)){
				ToastUtil.showMessage("请选择购买产品");
			}else {
				ToastUtil.showMessage("请选择购买产品和对应的支付方式");
			}
		}
	}

	@Override
	public void onSuccess(SCRequest response) {
		String content = response.getContent();
		try {
			ResponseCode mResponseCode = SCParser.getResponseCode(content);
			if (mResponseCode != null) {
				String updateTime = mResponseCode.getUpdateTime();
				String code = mResponseCode.getCode();
				String exception = mResponseCode.getException();
				dismissDialog();
				if ("success".equals(code)) {
					// 会员同意
					if (SCRequest.AGREE_OR_REFUSE_VIP.equals(response.getAddress())
							&& B_AGREED.equals(response.getParams().get("behavior"))) {
						mSysMessageVip.setProcessStatus(B_AGREED);
						mSysMessageVip.setUpdateTime(updateTime);
						mSysMessageVip.setIsRead(1);
						SQLiteManager.getInstance().updateNoticeVipState(mSysMessageVip);
					}
					// 会员拒绝
					else if (SCRequest.AGREE_OR_REFUSE_VIP.equals(response.getAddress())
							&& B_REFUSED.equals(response.getParams().get("behavior"))) {
						mSysMessageVip.setProcessStatus(B_REFUSED);
						mSysMessageVip.setUpdateTime(updateTime);
						mSysMessageVip.setIsRead(1);
						SQLiteManager.getInstance().updateNoticeVipState(mSysMessageVip);
						//小助手同意
					} else if (SCRequest.AGREE_OR_REFUSE_HELPER.equals(response.getAddress())
							&& B_AGREE.equals(response.getParams().get("behavior"))) {
						mSysmessageAssitant.setProcessStatus(B_AGREE);
						mSysmessageAssitant.setSendMsgDate(updateTime);
						mSysmessageAssitant.setIsRead(1);
						SQLiteManager.getInstance().updateNoticeAssitantState(mSysmessageAssitant);
						//小助手拒绝
					} else if (SCRequest.AGREE_OR_REFUSE_HELPER.equals(response.getAddress())
							&& B_REFUSE.equals(response.getParams().get("behavior"))) {
						mSysmessageAssitant.setProcessStatus(B_REFUSE);
						mSysmessageAssitant.setSendMsgDate(updateTime);
						mSysmessageAssitant.setIsRead(1);
						SQLiteManager.getInstance().updateNoticeAssitantState(mSysmessageAssitant);
					}
				} else {// 失败
					if (!TextUtils.isEmpty(exception) && exception.contains("保存数据失败")) {
						ToastUtil.showMessage("后台已删除此条数据");
					} else if (!TextUtils.isEmpty(exception) && exception.contains("申请重复")) {
						ToastUtil.showMessage("重复申请消息，更新可删除");
					}
				}
				Intent intent1 = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE");
				CCPAppManager.getContext().sendBroadcast(intent1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(String result) {
		
	}

	@Override
	public void onError(String reason) {
		dismissDialog();
	}

	@Override
	public void onFail(String error) {
		
	}
	
	/**
	 * 根据id去数据库取信息
	 * @param id
	 * @return
	 */
	private HelpersNotice getHelpersNotice(String id) {
		return SQLiteManager.getInstance().getNoticeHelper(id);
	}

	private VipNotices getVipNotice(String id) {
		return SQLiteManager.getInstance().getNoticeVip(id);
	}
	

	private synchronized void showDialog() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	private synchronized void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE".equals(intent.getAction()) || "com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE".equals(intent.getAction())){
				loadData();
			}
		}
		
	}
	
}
