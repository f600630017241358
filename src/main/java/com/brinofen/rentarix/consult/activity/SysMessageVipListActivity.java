package com.brinofen.rentarix.consult.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.ResponseCode;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.VipNotices;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.RequestHSActivityUtils;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.util.SCQrcodeRetAct;
import com.brinofen.rentarix.consult.util.SysMsgUtil;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SysMessageVipListActivity extends AbstractActivity implements
		AdapterView.OnItemClickListener {

	private List<VipNotices> systeMessageList = new ArrayList<VipNotices>();

	private ListView lv_sys_mes;

	private SysMesListAdapter mSysMesListAdapter;
	private MyReceiver mReceiver;
	// 被邀请人应为invite，申请人应为apply
	public static String INVITE = "invite";
	public static String APPLY = "apply";
	// 发起人身份为doctor，病人为sick
	public static String DOCTOR = "doctor";
	public static String SICK = "sick";

	@Override
	protected int getLayoutID() {
		return R.layout.consult_sys_mes_list;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.vip_notice, true, false);
		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	private void initView() {

		SQLiteManager.getInstance().setIMSessionRead(
				"system_vip_notice");

		lv_sys_mes = (ListView) findViewById(R.id.lv_sys_mes);

		mSysMesListAdapter = new SysMesListAdapter(this);
		lv_sys_mes.setAdapter(mSysMesListAdapter);
		systeMessageList.clear();

		lv_sys_mes.setDivider(this.getResources().getDrawable(R.drawable.list_item_doctor_list2_line));
		lv_sys_mes.setDividerHeight(1);

		lv_sys_mes.setOnItemClickListener(this);

		mReceiver = new MyReceiver();
		IntentFilter mIFilter = new IntentFilter();
		mIFilter.addAction("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE");
		registerReceiver(mReceiver, mIFilter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private void loadData() {
		SQLiteManager.getInstance().setIMSessionRead(
				"system_vip_notice");
		// 设置VIP通知已读
		SQLiteManager.getInstance().setAllVipRead();

		systeMessageList.clear();
		systeMessageList = SQLiteManager.getInstance().querySysmessageVipList();
		mSysMesListAdapter.setData(systeMessageList);
		mSysMesListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		if (systeMessageList != null && systeMessageList.size() > 0) {
			if (systeMessageList.size() >= arg2) {
				VipNotices mSysMessageVip = systeMessageList.get(arg2);
				if (mSysMessageVip != null) {
					// 判断消息类型，是否跳转至支付页面
					if (DOCTOR.equals(mSysMessageVip.getContanctIndetify())
							&& mSysMessageVip.getRelationShip().toLowerCase().contains(APPLY)
							&& "agreed".equals(mSysMessageVip.getProcessStatus())) {

						Intent intent = new Intent();
						intent.putExtra("preHandleId", mSysMessageVip.getPreHandleOrderId());
						if (mSysMessageVip.getLevel() == null) {
							ToastUtil.showMessage("后台返回数据错误");
						} else if ("5".equals(mSysMessageVip.getLevel())) {
							intent.putExtra("flag", "3");
							intent.setClass(getApplicationContext(),	ConsultPayActivity.class);
							startActivity(intent);
						}else{
							intent.putExtra("flag", "1");
							intent.setClass(getApplicationContext(),	ConsultPayActivity.class);
							startActivity(intent);
						}
					} else if (DOCTOR.equals(mSysMessageVip.getContanctIndetify())
							&& mSysMessageVip.getRelationShip().toLowerCase().contains(INVITE)
							&& "new".equals(mSysMessageVip.getProcessStatus())) {
						//跳转到接受转诊的界面
						RequestHSActivityUtils.setDToPOnPatientHSActivity(this	,mSysMessageVip.getPreHandleOrderId(), mSysMessageVip.getContanctId());
					} else {
						Intent intent = new Intent();
						intent.putExtra("preHandleId", mSysMessageVip.getPreHandleOrderId());
						intent.putExtra("flag", "vip");
						intent.setClass(getApplicationContext(),SysMessageDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		}

	}

	public static class SysMesListAdapter extends BaseAdapter {

		// 声明ViewHolder类
		class ViewHolder {

			ImageView iv_head;
			ImageView iv_check;
			ImageView iv_pay;
			ImageView iv_stating;
			ImageView iv_disagree;
			LinearLayout ll_stating;
			LinearLayout ll_check;
			LinearLayout ll_stated;
			LinearLayout ll_pay;
			TextView tv_name;
			TextView tv_message;
			TextView tv_time;
			TextView tv_money;
			TextView tv_stated;

		}

		ViewHolder mViewHolder = null;
		List<VipNotices> listData = new ArrayList<VipNotices>();
		private final LayoutInflater mInflater;
		private VipNotices msysMessage;
		Context context;

		public SysMesListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		public void setData(List<VipNotices> listData) {
			this.listData = listData;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.consult_sys_mes_item, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				mViewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				mViewHolder.ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
				mViewHolder.ll_stating = (LinearLayout) convertView.findViewById(R.id.ll_stating);
				mViewHolder.ll_stated = (LinearLayout) convertView.findViewById(R.id.ll_stated);
				mViewHolder.ll_pay = (LinearLayout) convertView.findViewById(R.id.ll_pay);
				mViewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				mViewHolder.iv_pay = (ImageView) convertView.findViewById(R.id.iv_pay);
				mViewHolder.iv_stating = (ImageView) convertView.findViewById(R.id.iv_stating);
				mViewHolder.iv_disagree = (ImageView) convertView.findViewById(R.id.iv_disagree);
				mViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				mViewHolder.tv_stated = (TextView) convertView.findViewById(R.id.tv_stated);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// 根据position获得相应的数据
			msysMessage = (VipNotices) getItem(position);

			// 处理状态
			String processStatus = msysMessage.getProcessStatus();
			int state = SysMsgUtil.transferMsgState(processStatus);
			// 发起人身份
			String contactIndetify = msysMessage.getContanctIndetify();
			// 操作类型
			String relative = msysMessage.getRelationShip();
			if (!TextUtil.isEmpty(relative)) {
				if (relative.toLowerCase().contains("invite")) {
					relative = "invite";
				} else if (relative.toLowerCase().contains("apply")) {
					relative = "apply";
				}
			}
			// 消息正文
			String message = msysMessage.getVipMsgContent();
			// 时间
			String time = msysMessage.getUpdateTime();
			// 姓名
			String contactName = msysMessage.getContanctName();
			// 发送者
			final String contactVoip = msysMessage.getContanctId();
			// 头像地址
			String photo = msysMessage.getWebPhotoPath();
			// 转诊类型
			String level = msysMessage.getLevel();

			String showName = SysMsgUtil.getShowName(contactVoip, contactName);
			mViewHolder.tv_name.setText(showName);

			final String noticeid = msysMessage.getPreHandleOrderId();

			String money = msysMessage.getCostMoney();// 金额
			try {
				DecimalFormat m = new DecimalFormat();
				m.applyPattern("0.00");
				money = m.format(Double.valueOf(money));
			} catch (Exception e) {
				money = "-9999.99";
			}
			mViewHolder.tv_message.setText(message);

			String showTime = ((DateUtil.getDateString(
					System.currentTimeMillis(), 5)).trim());
			try {
				if (!TextUtils.isEmpty(time)) {
					showTime = ((DateUtil.getDateString(Long.valueOf(time), 5))
							.trim());
				}
			} catch (Exception E) {

			}
			mViewHolder.tv_time.setText(showTime);// 转诊时间

			CacheManager.inflateHead(photo, mViewHolder.iv_head, R.drawable.doctorhead);
			if (INVITE.equals(relative) && DOCTOR.equals(contactIndetify)) {
				switch (state) {
				case 0:// 待接诊
					showCheck(mViewHolder);
					break;
				case 3:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.payed);// 已支付
					break;

				default:
					break;
				}

			} else if (INVITE.equals(relative) && SICK.equals(contactIndetify)) {
				showStated(mViewHolder);
				switch (state) {
				case 0://待支付
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.waiting_pay);
					break;
				case 3:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.payed);
					break;
				case 4:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.pay_overtime);
					break;

				default:
					break;
				}

			} else if (APPLY.equals(relative) && DOCTOR.equals(contactIndetify)) {
				showStated(mViewHolder);
				switch (state) {
				case 0:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.error_message);
					break;
				case 1:// 医生同意
					showPay(mViewHolder);
					break;
				case 2:// 已拒绝
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.refused);
					break;
				case 3:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.payed);
					break;
				case 4:// 超时
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.pay_overtime);
					break;

				default:
					break;
				}

			} else if (APPLY.equals(relative) && SICK.equals(contactIndetify)) {
				showStated(mViewHolder);
				switch (state) {
				case 0:// 待接受
					showAgree(mViewHolder);// 显示同意拒绝
					break;
				case 1://待支付
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.waiting_pay);
					break;
				case 2:// 已拒绝
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.refused);
					break;
				case 3:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.payed);
					break;
				case 4:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.pay_overtime);
					break;

				default:
					break;
				}
			} else if (DOCTOR.equals(contactIndetify)
					&& "5".equals(level)) {
				switch (state) {
				case 3:// 已支付
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.payed);
					break;
				case 4:
					showPay(mViewHolder);
					break;

				default:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.error_message);
					break;
				}
			} else if (SICK.equals(contactIndetify)
					&& "5".equals(level)) {
				switch (state) {

				case 3:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.payed); // 已支付
					break;

				default:
					showStated(mViewHolder);
					mViewHolder.tv_stated.setText(R.string.error_message);
					break;
				}
			}
			mViewHolder.tv_money.setText(money);// 转诊费用

			mViewHolder.iv_head.setOnClickListener(new MyClickable(msysMessage));
			mViewHolder.iv_disagree.setOnClickListener(new MyClickable(
					msysMessage));
			mViewHolder.iv_stating.setOnClickListener(new MyClickable(
					msysMessage));
			mViewHolder.ll_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RequestHSActivityUtils.setDToPOnPatientHSActivity(
							context, noticeid, contactVoip);

				}
			});
			mViewHolder.ll_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VipNotices mVipNotices = null;
					clickPosition = position;
					if (listData != null) {
						if (listData.size() > clickPosition) {
							mVipNotices = listData.get(clickPosition);
						}
					}
					if (mVipNotices != null) {
						Intent intent = new Intent();
						intent.putExtra("preHandleId", mVipNotices.getPreHandleOrderId());
						if (mVipNotices.getLevel() == null) {
						} else if ("5".equals(mVipNotices.getLevel())) {
							intent.putExtra("flag", "3");
							intent.setClass(context, ConsultPayActivity.class);
							context.startActivity(intent);
						}else{
							intent.putExtra("flag", "1");
							intent.setClass(context, ConsultPayActivity.class);
							context.startActivity(intent);
						}
					}

				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			if (listData == null)
				return null;
			if (position > listData.size())
				return null;
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void showCheck(ViewHolder mViewHolder) {
			mViewHolder.ll_check.setVisibility(View.VISIBLE);
			mViewHolder.ll_pay.setVisibility(View.GONE);
			mViewHolder.ll_stated.setVisibility(View.GONE);
			mViewHolder.ll_stating.setVisibility(View.GONE);

		}

		public void showAgree(ViewHolder mViewHolder) {
			mViewHolder.ll_check.setVisibility(View.GONE);
			mViewHolder.ll_pay.setVisibility(View.GONE);
			mViewHolder.ll_stated.setVisibility(View.GONE);
			mViewHolder.ll_stating.setVisibility(View.VISIBLE);
		}

		public void showPay(ViewHolder mViewHolder) {
			mViewHolder.ll_check.setVisibility(View.GONE);
			mViewHolder.ll_pay.setVisibility(View.VISIBLE);
			mViewHolder.ll_stated.setVisibility(View.GONE);
			mViewHolder.ll_stating.setVisibility(View.GONE);
		}

		public void showStated(ViewHolder mViewHolder) {
			mViewHolder.ll_check.setVisibility(View.GONE);
			mViewHolder.ll_pay.setVisibility(View.GONE);
			mViewHolder.ll_stated.setVisibility(View.VISIBLE);
			mViewHolder.ll_stating.setVisibility(View.GONE);
		}

		class MyClickable implements View.OnClickListener {

			private VipNotices msg;
			private HttpsConnect req = HttpsConnect.getInstance();
			private Dialog mDialog;

			MyClickable(VipNotices msg) {
				this.msg = msg;
				mDialog = CustomProgressDialog.createDialog(context);
			}

			@Override
			public void onClick(View v) {
				if (msg == null) {
					return;
				}
				switch (v.getId()) {
				case R.id.iv_head:
					String voipId = msg.getContanctId();
					skipToDetailActivity(voipId);
					break;
				case R.id.iv_disagree:
					showDialog();
					req.agreeOrRefuseVip(SysMessageDetailActivity.B_REFUSED,
							msg.getPreHandleOrderId(), new HttpResponse() {

								@Override
								public void onSuccess(SCRequest response) {
									dismissDialog();
									handleVip(response);
								}

								@Override
								public void onError(String reason) {
									dismissDialog();
								}
							});
					break;
				case R.id.iv_stating:
					showDialog();
					req.agreeOrRefuseVip(SysMessageDetailActivity.B_AGREED,
							msg.getPreHandleOrderId(), new HttpResponse() {

								@Override
								public void onSuccess(SCRequest response) {
									dismissDialog();
									handleVip(response);
								}

								@Override
								public void onError(String reason) {
									dismissDialog();
								}
							});
					break;
				default:
					break;
				}

			}

			final void handleVip(SCRequest response) {
				String content = response.getContent();
				try {
					ResponseCode mResponseCode = SCParser
							.getResponseCode(content);
					if (mResponseCode != null) {
						String updateTime = mResponseCode.getUpdateTime();
						String code = mResponseCode.getCode();
						String exception = mResponseCode.getException();
						if ("success".equals(code)) {
							// 按请求的操作更新本地处理状态
							if (SysMessageDetailActivity.B_REFUSED
									.equals(response.getParams().get("behavior"))) {
								msg.setProcessStatus(SysMessageDetailActivity.B_REFUSED);
							} else if (SysMessageDetailActivity.B_AGREED
									.equals(response.getParams().get("behavior"))) {
								msg.setProcessStatus(SysMessageDetailActivity.B_AGREED);
							}
							msg.setUpdateTime(updateTime);
							msg.setIsRead(1);
							SQLiteManager.getInstance().updateNoticeVipState(msg);
						} else if (!TextUtils.isEmpty(exception)
								&& exception.contains("保存数据失败")) {
							ToastUtil.showMessage("后台已删除此条数据");
						} else if (!TextUtils.isEmpty(exception)
								&& exception.contains("申请重复")) {
							ToastUtil.showMessage("重复申请消息，更新可删除");
						}
						Intent intent=new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE");
						CCPAppManager.getContext().sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			private void skipToDetailActivity(String voipId) {
				showDialog();
				req.queryUserByVoip(voipId, Global.getPhoneNum(),
						new HttpResponse() {

							@Override
							public void onSuccess(SCRequest response) {
								dismissDialog();
								try {
									Object data = SCParser
											.getUserByVoip(response.getContent());
									new SCQrcodeRetAct((Activity) context)
											.handleResult(data);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onError(String reason) {
								dismissDialog();
							}
						});
			}

			private synchronized void showDialog() {
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
			}

			final synchronized void dismissDialog() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}

	}

	static int clickPosition = 0;

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE".equals(intent.getAction())) {
				loadData();
			}
		}
	}
}
