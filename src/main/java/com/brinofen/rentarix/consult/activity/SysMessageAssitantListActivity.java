/*
 * Lists helper notices from the local SQLite store, marking the helper session and every helper
 * notice read each time the list loads. Each row's controls depend on the notice's invite type,
 * contact identity and processing state. Agree or refuse taps call HttpsConnect, and a handled
 * reply updates the stored notice and sends a broadcast. The activity's own receiver listens for
 * that same broadcast action and reloads the list, so rows refresh through the broadcast rather
 * than by a direct adapter call. Tapping a row opens SysMessageDetailActivity by preHandleId;
 * tapping the avatar looks the contact up and hands the result to SCQrcodeRetAct.
 */
package com.brinofen.rentarix.consult.activity;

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
import com.brinofen.rentarix.consult.bean.HelpersNotice;
import com.brinofen.rentarix.consult.bean.ResponseCode;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own item-click listener, so row taps arrive in onItemClick below.
 */
public class SysMessageAssitantListActivity extends AbstractActivity
		implements AdapterView.OnItemClickListener {
	private ListView lv_sys_mes;
	private SysMesListAdapter mSysMesListAdapter;
	/**
	 * These four tags are compared in getView against the normalized invite type and the contact
	 * identity to choose each row's controls.
	 */
	public static String INVITE = "invite";
	public static String APPLY = "apply";
	public static String DOCTOR = "doctor";
	public static String HELPER = "helper";
	private static int clickPosition = 0;
	private MyReceiver mReceiver;
	/**
	 * loadData replaces this reference each time and hands the same list to the adapter, so
	 * onItemClick reads from the list the rows were built from.
	 */
	private List<HelpersNotice> systeMessageList = new ArrayList<HelpersNotice>();

	@Override
	protected int getLayoutID() {
		return R.layout.consult_sys_mes_list;
	}

	@Override
	protected void bindView() {
		// 初始化actionbar
		setActionbar(R.string.assistant_notice, true, false);
		// initView registers the broadcast receiver, which onDestroy unregisters, so the two must
		// stay paired.
		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = false;
		// The action bar home button closes this screen instead of going to a parent activity.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			r = true;
		} else {
			r = super.onOptionsItemSelected(item);
		}
		return r;
	}

	private void initView() {
		lv_sys_mes = (ListView) findViewById(R.id.lv_sys_mes);
		mSysMesListAdapter = new SysMesListAdapter(this);
		lv_sys_mes.setAdapter(mSysMesListAdapter);
		lv_sys_mes.setDivider(getResources().getDrawable(
				R.drawable.list_item_doctor_list2_line));
		lv_sys_mes.setDividerHeight(1);
		lv_sys_mes.setOnItemClickListener(this);
		mReceiver = new MyReceiver();
		IntentFilter mIFilter = new IntentFilter();
		// This action string must match the one sent in handleAssis and the one checked in
		// onReceive, or agree and refuse replies will not refresh the list.
		mIFilter.addAction("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE");
		registerReceiver(mReceiver, mIFilter);
	}

	@Override
	protected void onResume() {
		// Loading in onResume refreshes rows and read marks whenever the user comes back, for
		// example from the detail screen.
		loadData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made in initView during bindView.
		unregisterReceiver(mReceiver);
	}

	private void loadData() {
		// 将助手通知会话及助手消息标为已读
		SQLiteManager.getInstance().setIMSessionRead("system_help_notice");
		SQLiteManager.getInstance().setAllHelperRead();
		// 清空数据集合
		systeMessageList.clear();

		systeMessageList = SQLiteManager.getInstance()
				.querySysmessageAssitantList();
		// setData hands the freshly queried list to the adapter; getCount and getView read from
		// that list.
		mSysMesListAdapter.setData(systeMessageList);
		mSysMesListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (systeMessageList != null && systeMessageList.size() >= arg2) {
			HelpersNotice mSysmessageAssitant = systeMessageList.get(arg2);
			if (mSysmessageAssitant != null) {
				// Only the notice's preHandleId and the flag "assitant" are passed; the detail
				// screen must find the notice from that id.
				Intent intent = new Intent();
				intent.putExtra("preHandleId",
						mSysmessageAssitant.getPreHandleId());
				intent.putExtra("flag", "assitant");
				intent.setClass(getApplicationContext(),
						SysMessageDetailActivity.class);
				startActivity(intent);
			}
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered without a handler runs on the main thread, so loadData can
			// touch the adapter directly here.
			if ("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE".equals(intent.getAction())) {
				loadData();
			}
		}
	}

	/**
	 * The inflater's context is the activity that built the adapter; skipToDetailActivity casts
	 * that context to this activity, so the adapter must be built with it.
	 */
	public static class SysMesListAdapter extends BaseAdapter {

		private HelpersNotice msysMessage;
		ViewHolder mViewHolder = null;
		/**
		 * Starts empty so getCount returns 0 before setData is called.
		 */
		private List<HelpersNotice> listData = new ArrayList<HelpersNotice>();
		final LayoutInflater mInflater;

		public SysMesListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setData(List<HelpersNotice> listData) {
			this.listData = listData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return (listData != null && position <= listData.size()) ? listData
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder mViewHolder;
			// Standard holder pattern: views are looked up once per inflated row and cached in the
			// tag, then reused when the ListView recycles the row.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.consult_sys_mes_item, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.iv_head = (ImageView) convertView
						.findViewById(R.id.iv_head);
				mViewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				mViewHolder.tv_message = (TextView) convertView
						.findViewById(R.id.tv_message);
				mViewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				mViewHolder.ll_check = (LinearLayout) convertView
						.findViewById(R.id.ll_check);
				mViewHolder.ll_stating = (LinearLayout) convertView
						.findViewById(R.id.ll_stating);
				mViewHolder.ll_stated = (LinearLayout) convertView
						.findViewById(R.id.ll_stated);
				mViewHolder.iv_disagree = (ImageView) convertView
						.findViewById(R.id.iv_disagree);
				mViewHolder.ll_pay = (LinearLayout) convertView
						.findViewById(R.id.ll_pay);
				mViewHolder.iv_check = (ImageView) convertView
						.findViewById(R.id.iv_check);
				mViewHolder.iv_pay = (ImageView) convertView
						.findViewById(R.id.iv_pay);
				mViewHolder.iv_stating = (ImageView) convertView
						.findViewById(R.id.iv_stating);
				mViewHolder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				mViewHolder.tv_stated = (TextView) convertView
						.findViewById(R.id.tv_stated);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// The field is overwritten for every row bound; the listeners below take the notice in
			// their constructor, so each row keeps its own notice.
			msysMessage = (HelpersNotice) getItem(position);
			String processStatus = msysMessage.getProcessStatus();
			int state = SysMsgUtil.transferMsgState(processStatus);
			String contactIndetify = msysMessage.getContanctIndetify();
			String relative = msysMessage.getInviteType();
			// Normalizes the type by substring, case-insensitively: for example "HelperInvite"
			// becomes "invite". "invite" is checked first, so a value containing both words
			// becomes "invite"; any other value is left as is and matches no pending branch.
			if (!TextUtil.isEmpty(relative)) {
				if (relative.toLowerCase().contains("invite")) {
					relative = "invite";
				} else if (relative.toLowerCase().contains("apply")) {
					relative = "apply"; 
				} 
			}
			String message = msysMessage.getMessage();
			String time = msysMessage.getSendMsgDate();
			String contactName = msysMessage.getContanctName();
			String contactVoip = msysMessage.getContanctId();
			String photo = msysMessage.getWebPhotoPath();
			String showName = SysMsgUtil.getShowName(contactVoip, contactName);
			mViewHolder.tv_name.setText(showName);
			msysMessage.getPreHandleId();
			mViewHolder.tv_message.setText(message);
			// Defaults to the current time, used when the stored time is empty or not a number;
			// Long.valueOf then throws and the catch keeps this default.
			String showTime = DateUtil.getDateString(
					System.currentTimeMillis(),
					5).trim();
			try {
				if (!TextUtils.isEmpty(time)) {
					showTime = DateUtil.getDateString(
							Long.valueOf(time),
							5).trim();
				}
			} catch (Exception e) {
			}
			mViewHolder.tv_time.setText(showTime);
			CacheManager.inflateHead(photo, mViewHolder.iv_head, R.drawable.doctorhead);
			// Pending doctor invites and pending helper applies show the agree and refuse area; a
			// pending helper invite shows the waiting text; a pending doctor apply shows the error
			// text; state 1 and 2 show the agreed and refused text. If no branch matches,
			// container visibility stays as the reused view last showed it.
			if (INVITE.equals(relative) && DOCTOR.equals(contactIndetify)
					&& state == 0) {
				// 待处理，显示同意，拒绝按钮
				showAgree(mViewHolder);
			} else if (APPLY.equals(relative)
					&& HELPER.equals(contactIndetify) && (state == 0)) {
				// 待处理，（助手申请），显示同意，拒绝按钮
				showAgree(mViewHolder);
			} else if (INVITE.equals(relative)
					&& HELPER.equals(contactIndetify) && (state == 0)) {
				// 待处理，（助手邀请），显示等待状态
				showStated(mViewHolder);
				mViewHolder.tv_stated.setText(R.string.waiting);
			} else if (APPLY.equals(relative)
					&& DOCTOR.equals(contactIndetify) && (state == 0)) {
				// 待处理，（医生申请），显示错误提示
				showStated(mViewHolder);
				mViewHolder.tv_stated.setText(R.string.error_message);
			} else if (state == 1) {
				showStated(mViewHolder);
				mViewHolder.tv_stated.setText(R.string.agreed);
			} else if (state == 2) {
				showStated(mViewHolder);
				mViewHolder.tv_stated.setText(R.string.refused);
			}
			// Each bind builds new listeners, and each listener creates its own progress dialog in
			// its constructor.
			mViewHolder.iv_head.setOnClickListener(new MyClickable(msysMessage));
			mViewHolder.iv_disagree.setOnClickListener(new MyClickable(
					msysMessage));
			mViewHolder.iv_stating.setOnClickListener(new MyClickable(
					msysMessage));
			return convertView;
		}

		public void showCheck(ViewHolder mViewHolder) {
			mViewHolder.ll_check.setVisibility(View.VISIBLE);
			mViewHolder.ll_pay.setVisibility(View.GONE);
			mViewHolder.ll_stated.setVisibility(View.GONE);
			mViewHolder.ll_stating.setVisibility(View.GONE);
		}

		/**
		 * Each show method makes exactly one of the four containers visible; showAgree reveals
		 * ll_stating, which holds the agree button iv_stating.
		 */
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

		/**
		 * Holds the row's views; stored as the row view's tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView iv_head;
			TextView tv_name;
			TextView tv_message;
			TextView tv_time;
			LinearLayout ll_check;
			LinearLayout ll_stating;
			LinearLayout ll_stated;
			LinearLayout ll_pay;
			ImageView iv_disagree;
			ImageView iv_check;
			ImageView iv_pay;
			ImageView iv_stating;
			TextView tv_money;
			TextView tv_stated;
		}

		/**
		 * One listener serves the avatar, refuse and agree views of one row, bound to that row's
		 * notice and dispatching on the clicked view's id.
		 */
		class MyClickable implements View.OnClickListener {
			private HttpsConnect req = HttpsConnect.getInstance();
			private HelpersNotice msg;
			private Dialog mDialog;

			MyClickable(HelpersNotice msg) {
				this.msg = msg;
				mDialog = CustomProgressDialog.createDialog(mInflater
						.getContext());
			}

			@Override
			public void onClick(View v) {
				// The switch on view id tells apart avatar, refuse and agree clicks; any other id
				// does nothing.
				if (msg != null) {
					switch (v.getId()) {
					case R.id.iv_head:
						// 进详情
						String voipId = msg.getContanctId();
						skipToDetailActivity(voipId);
						break;
					case R.id.iv_disagree:
						// 不同意
						showDialog();
						// Sends B_REFUSE with the notice's preHandleId; both callbacks close the
						// dialog, and only success goes on to handleAssis.
						req.agreeOrRefuseAssitant(
								SysMessageDetailActivity.B_REFUSE,
								msg.getPreHandleId(), new HttpResponse() {
									@Override
									public void onSuccess(SCRequest response) {
										dismissDialog();
										handleAssis(response);
									}

									@Override
									public void onError(String reason) {
										dismissDialog();
									}
								});
						break;
					case R.id.iv_stating:
						// 同意
						showDialog();
						// Same request as the refuse case but with B_AGREE.
						req.agreeOrRefuseAssitant(
								SysMessageDetailActivity.B_AGREE,
								msg.getPreHandleId(), new HttpResponse() {
									@Override
									public void onSuccess(SCRequest response) {
										dismissDialog();
										handleAssis(response);
									}

									@Override
									public void onError(String reason) {
										dismissDialog();
									}
								});
						break;
					}
				}

			}
			
			/**
			 * Parses the reply. On code "success", sets the notice's status from the request's
			 * "behavior" parameter, takes the server's update time as the send date, marks it read
			 * and saves it. The two exception texts checked below each show a toast. The broadcast
			 * goes out whenever a response code was parsed, so the list reloads from the database;
			 * a parse exception is printed and no broadcast is sent.
			 */
			final void handleAssis(SCRequest response) {
				final String content = response.getContent();
				try {
					ResponseCode mResponseCode = SCParser.getResponseCode(content);
					if (mResponseCode != null) {
						final String updateTime = mResponseCode.getUpdateTime();
						final String code = mResponseCode.getCode();
						final String exception = mResponseCode.getException();
						// If "behavior" matches neither constant, the status stays as it was, but
						// the date and read flag are still updated and saved.
						if ("success".equals(code)) {
							if (SysMessageDetailActivity.B_REFUSE.equals(response
									.getParams().get("behavior"))) {
								msg.setProcessStatus(SysMessageDetailActivity.B_REFUSE);
							} else if (SysMessageDetailActivity.B_AGREE
									.equals(response.getParams().get(
											"behavior"))) {
								msg.setProcessStatus(SysMessageDetailActivity.B_AGREE);
							}
							msg.setSendMsgDate(updateTime);
							msg.setIsRead(1);
							// 更新数据库
							SQLiteManager.getInstance().updateNoticeAssitantState(msg);
						} else if(!TextUtils.isEmpty(exception) && exception.contains("保存数据失败")){
							ToastUtil.showMessage("后台已删除此条数据");
						} else if(!TextUtils.isEmpty(exception) && exception.contains("申请重复")){
							ToastUtil.showMessage("重复申请消息，更新可删除");
						}
						Intent intent = new Intent(
								"com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE");
						CCPAppManager.getContext().sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 进入详情
			private void skipToDetailActivity(String voipId) {
				// Looks the contact up by id together with the phone number from Global; the
				// dialog stays up until either callback runs.
				showDialog();
				req.queryUserByVoip(voipId, Global.getPhoneNum(),
						new HttpResponse() {
							@Override
							public void onSuccess(SCRequest response) {
								dismissDialog();
								try {
									Object data = SCParser
											.getUserByVoip(response.getContent());
									// The result handler needs the activity itself, taken from the
									// inflater's context.
									SCQrcodeRetAct scqract = new SCQrcodeRetAct(
											(SysMessageAssitantListActivity) mInflater
													.getContext());
									scqract.handleResult(data);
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

			/**
			 * Synchronized on this listener together with dismissDialog; the isShowing checks make
			 * repeated show or dismiss calls do nothing.
			 */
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
}
