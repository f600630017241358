/*
 * Shows a patient home screen inside a pull-to-refresh scroll view, filled from the consult user
 * record and an enterprise-configured menu. The record comes from the Global cache on start, or
 * from a user query whose callback parses it, stores it in SQLite and posts message 0 to the
 * main-looper handler, which ends the refresh and calls fillData. Broadcasts, pull-down and
 * onResume each re-run that query, while the enterprise menu is rebuilt in place from
 * EnterpriseConfig. Taps open other activities or menu links, and a cropped avatar bitmap from an
 * activity result is saved locally and uploaded through ContactService, whose replies come back
 * through the UICallback methods.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.AgentDoctorActivity;
import com.brinofen.rentarix.consult.activity.DoctorRegister;
import com.brinofen.rentarix.consult.activity.MyDoctorList;
import com.brinofen.rentarix.consult.activity.PatientEditingActivity;
import com.brinofen.rentarix.consult.activity.QRCodeActivity;
import com.brinofen.rentarix.consult.activity.RecommendActivity;
import com.brinofen.rentarix.consult.activity.RecordClampActivity;
import com.brinofen.rentarix.consult.activity.UploadImageActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshBase;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshScrollView;
import com.brinofen.rentarix.consult.util.PullRefreshTimeUpdateUtil;
import com.brinofen.rentarix.consult.util.QRCodeThread;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.consult.view.LinearMenuItemView.HolderView;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.AccountInfo;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.tools.CameraUtils;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ImageUtil;
import com.brinofen.rentarix.utils.LogUtil;
import com.rentarix.common.UriUtils;
import com.rentarix.enterprise.EnterpriseConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientUI extends BaseFragment implements UICallback {

	/** 保存/获取个人签名 */
    public static final int REQUESTCODE_SIGNATURE = 1;
	/**
	 * Loading dialog, created only when no cached consult record exists at start; stopUpdateTime
	 * and onDetach dismiss it and set it back to null.
	 */
	private CustomProgressDialog mDialog;
	private String TAG = "PatientUI";
	private ConsultUI mConsultUI;
	/**
	 * Copied from the last rendered patient record and passed as the "goldNum" extra to
	 * PatientSettings; it stays null until fillData has run for a patient.
	 */
	private String goldNum;// 元宝数
	private ConsultInfo mConsultData;
	private HttpsConnect req = HttpsConnect.getInstance();
	private LinearLayout pat_doctor_recommend;
	private LinearLayout pat_agent_doctor;
	private TextView pat_perfectInfo;
	private LinearLayout linearIdentity;
	private ImageView pat_two_dimensional;
	private LinearLayout enterpriseMenuListView;
	/**
	 * Set while setEnterpriseMenuList runs, so a nested call returns at once instead of editing
	 * the rows twice.
	 */
	private boolean isRefreshEnterprise = false;
	/**
	 * Holders kept in the same order as the rows added to enterpriseMenuListView, so index i here
	 * is the i-th menu row on screen.
	 */
	private List<HolderView> mMenuList = new ArrayList<HolderView>();

	/**
	 * Syncs the rows to EnterpriseConfig's menu array by reusing holders by index, inflating new
	 * ones for extra entries and removing leftovers; a null or empty array hides the whole
	 * container instead.
	 */
	private void setEnterpriseMenuList() {
		if(isRefreshEnterprise) {
			return;
		}
		isRefreshEnterprise = true;
		JSONArray array = EnterpriseConfig.getInstance().getMenuList();
		if(array != null && array.length() > 0) {
			enterpriseMenuListView.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			HolderView holderView = null;
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject json = array.getJSONObject(i);
					// A reused row gets the standard divider inset back, which undoes the zero
					// inset it may have had as the previous last row.
					if(mMenuList.size() > i) {
						holderView = mMenuList.get(i);
						((LinearLayout.LayoutParams) holderView.line.getLayoutParams()).leftMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_13_33);
					}else {
						// New rows share mClickListener, so their taps reach onNoDoubleClick.
						holderView = HolderView.getInstance(inflater, null);
						holderView.contentBox.setOnClickListener(mClickListener);
						enterpriseMenuListView.addView(holderView.baseView);
						mMenuList.add(holderView);
					}
					holderView.setData(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// After the loop holderView is the row used for the last entry, whose divider is drawn
			// full width with no left inset.
			if(holderView != null) {
				((LinearLayout.LayoutParams) holderView.line.getLayoutParams()).leftMargin = 0;
			}
			// Trims rows past the array length by always removing index array.length(); for
			// example, 5 cached rows and 3 entries removes index 3 twice, leaving 3 rows.
			while(mMenuList.size() > array.length()) {
				holderView = mMenuList.get(array.length());
				enterpriseMenuListView.removeView(holderView.baseView);
				mMenuList.remove(array.length());
			}
		}else {
			enterpriseMenuListView.setVisibility(View.GONE);
		}
		isRefreshEnterprise = false;
	}

	@Override
	public boolean isDownPullRefresh() {
		return true;
	}

	@Override
	protected int getFragment() {
          return R.layout.consult_patient_homepage_ui_1_7;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout goes inside the refreshable ScrollView, and the pull wrapper becomes
		// the fragment view and the context source before the base onCreateView is called and its
		// result returned.
		mPullScrollView = new PullToRefreshScrollView(getActivity());
		mScrollView = mPullScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setBackgroundColor(getResources().getColor(R.color.color_f3f6f8));
		View v = inflater.inflate(getFragment(), container, false);
		mScrollView.addView(v);
		mFragmentView = mPullScrollView;
		context = mPullScrollView.getContext();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These three actions drive handleReceiver: a server re-query, a reload from the Global
		// cache, and a menu rebuild.
		registerReceiver(new String[] {
				 "com.brinofen.rentarix.action_update_patient_ui",
				 "com.brinofen.rentarix.action_consult_userdata_update",
				 "com.rentarix.enterprise.config.changed"});
		mConsultData = Global.consultUserInfo();
		// A cached record renders at once through message 0; otherwise a loading dialog stays up
		// until the query answers through mResUser.
		if (null != mConsultData) {
			handler.sendEmptyMessage(0);
		}else {
			mDialog = CustomProgressDialog.createDialog(getActivity());
			mDialog.show();
			requestUser();
		}
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		if ("com.brinofen.rentarix.action_update_patient_ui".equals(intent.getAction())) {
			requestUser();
		}else if("com.brinofen.rentarix.action_consult_userdata_update".equals(intent.getAction())) {
			mConsultData = Global.consultUserInfo();
			if (null != mConsultData) {
				handler.sendEmptyMessage(0);
			}
		}else if("com.rentarix.enterprise.config.changed".equals(intent.getAction())) {
			// The menu rebuild changes views, so it is moved onto the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setEnterpriseMenuList();
				}
			});
		}
	}

	@Override
	protected void initView() {
        mPullScrollView
        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down re-queries the user and re-initialises the enterprise config; the
                // spinner is stopped later by stopUpdateTime from the handler.
                requestUser();
                EnterpriseConfig.getInstance().init();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        // Shows the stored last-refresh time in the header; stopUpdateTime rewrites it after each
        // query.
        PullRefreshTimeUpdateUtil.setLastUpdateTime(CCPPreferenceSettings.SETTINGS_CONSULTUI_REFRESH_TIMER,
                mPullScrollView);
        
        enterpriseMenuListView = (LinearLayout) findView(R.id.enterprise_menu_list);
        
        findView(R.id.layoutConsume).setOnClickListener(mClickListener);
        pat_perfectInfo = (TextView) findView(R.id.pat_info_perfect_txt);
		pat_two_dimensional = (ImageView) findViewById(R.id.pat_qrcode);
		 // 头像
		pat_head = (ImageView) findViewById(R.id.pat_head);
		// 患者姓名
		pat_name = (TextView) findViewById(R.id.pat_name);
		// 医生推荐
		pat_doctor_recommend = (LinearLayout) findViewById(R.id.pat_doctor_recommend);
		pat_doctor_recommend.setOnClickListener(mClickListener);
		// 代理医生
		pat_agent_doctor = (LinearLayout) findView(R.id.pat_agent_doctor);
		pat_agent_doctor.setOnClickListener(mClickListener);
		linearIdentity = (LinearLayout) findViewById(R.id.img_btn_identity);
		linearIdentity.setOnClickListener(mClickListener);
		initEvent();
	}
	
	protected void initEvent() {
		findView(R.id.interrogation_money).setOnClickListener(mClickListener);
		findView(R.id.layoutFollowDoctor).setOnClickListener(mClickListener);
		findView(R.id.medical_record_clip_btn).setOnClickListener(mClickListener);
		findView(R.id.layoutPrivateDoctor).setOnClickListener(mClickListener);
		findView(R.id.pat_my_info_relative).setOnClickListener(mClickListener);
		pat_two_dimensional.setOnClickListener(mClickListener);
		pat_head.setOnClickListener(mClickListener);
		pat_perfectInfo.setOnClickListener(mClickListener);
	}

	@Override
	public void onNoDoubleClick(View v) {
		super.onNoDoubleClick(v);
		// Menu rows built by setEnterpriseMenuList also arrive here; any view tagged with a
		// JSONObject is opened as a link, and every other view is dispatched by id.
		Object tag = v.getTag();
		if(tag != null && tag instanceof JSONObject) {
			JSONObject json = (JSONObject) tag;
			UriUtils.openUrl(v.getContext(), json);// 打开链接
		}else {
			switch (v.getId()) {
			    // 个人信息
				case R.id.pat_my_info_relative:
				case R.id.pat_info_perfect_txt:
					stratActivity(context, PatientEditingActivity.class);
				break;
				case R.id.pat_head:
				 stratActivity(context,UploadImageActivity.class);
				break;
				case R.id.pat_qrcode:
					 // 二维码
					startActivitys(context, QRCodeActivity.class);
					break;
				case R.id.layoutFollowDoctor:
					requestDoctorActivity(MyDoctorList.class, 0);
					break;
				case R.id.layoutPrivateDoctor:
					requestDoctorActivity(MyDoctorList.class, 1);
					break;
				case R.id.medical_record_clip_btn:
					startActivitys(context, RecordClampActivity.class);
					break;
				case R.id.layoutConsume://我的消费
					Intent intent = new Intent(getActivity(), com.brinofen.rentarix.consult.activity.BalanceActivity.class);
					startActivity(intent);
					break;
				case R.id.interrogation_money:
					// 请求复诊金钱
					Intent mIntent = new Intent(getActivity(), com.brinofen.rentarix.consult.activity.PatientSettings.class);
					mIntent.putExtra("goldNum", goldNum);
					getActivity().startActivity(mIntent);
					break;
					// 医生身份
				case R.id.img_btn_identity:
					// The doctor registration screen opens only after setConsultUI has supplied a
					// ConsultUI.
					if (null != mConsultUI)
						stratActivity(DoctorRegister.class);
					break;
				case R.id.pat_agent_doctor:// 代理医生
					Intent agentIntent = new Intent(getActivity(),AgentDoctorActivity.class);
					agentIntent.putExtra(AgentDoctorActivity.FRAGMENT_INDEX, 0);
					startActivity(agentIntent);
					break;
				case R.id.pat_doctor_recommend: // 医生推荐
					stratActivity(RecommendActivity.class);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * doctorType is passed as "doctor_type": 0 from the follow-doctor entry, 1 from the
	 * private-doctor entry.
	 */
	private void requestDoctorActivity(Class<?> cls, int doctorType) {
		Intent mIntent = new Intent(getActivity(), cls);
		mIntent.putExtra("doctor_type", doctorType);
		getActivity().startActivity(mIntent);
    }

	/**
	 * 需要像数据的activity跳转
	 * @param context
	 * @param cls
	 */
	private void startActivitys(Context context, Class<?> cls) {
		// Sends the current consult record as the "mConsultData" extra, so the target gets
		// whatever was last loaded, possibly null.
		Intent mIntent = new Intent(getActivity(), cls);
		mIntent.putExtra("mConsultData", mConsultData);
		getActivity().startActivity(mIntent);
	}
	
	/**
	 * 不许像数据的activity跳转
	 * @param context
	 * @param cls
	 */
	private void stratActivity(Context context, Class<?> cls) {
		// Starts cls from the given context with no extras.
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.startActivity(intent);
	}

	/**
	 * 查询用户资料
	 * 
	 * @param userId
	 */
	public void queryUser(String userId) {
		// 查询当前个人信息
		req.reqUserWithJuris(userId, mResUser);
	}

	/**
	 * Does nothing without client auth info; otherwise the answer arrives later in mResUser, which
	 * posts message 0 on success or 1 on failure to end the refresh.
	 */
	private void requestUser() {
		ClientAuthInfo cInfo = Global.clientInfo();
		if (null != cInfo)
			queryUser(cInfo.getUserid());
	}

	/**
	 * Shared end step for success and failure: removes the start-up loading dialog if present,
	 * completes the pull-down animation and records the refresh time.
	 */
	private void stopUpdateTime() {
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		mPullScrollView.onPullDownRefreshComplete();
		PullRefreshTimeUpdateUtil.setLastUpdateTime(CCPPreferenceSettings.SETTINGS_CONSULTUI_REFRESH_TIMER,
				mPullScrollView);
	}

	/**
	 * 渲染控件，显示信息
	 */
	private void fillData() {
		
		// Unregistered users leave the views untouched; a doctor record switches the parent
		// ConsultUI with toggle instead of filling patient views.
		if (mConsultData.isRegister()) {
			if (mConsultData.isDoctor()) {//医生
				if (mConsultUI != null) {
					mConsultUI.toggle();
				}
			} else {
				pat_name.setText(mConsultData.getName());
				mConsultData.getSex();
				mPhoto = mConsultData.getPhoto();
				if (!TextUtils.isEmpty(mPhoto)) {
					setHead(mPhoto);
				} else {
					// With no photo URL the VoIP id is handed to QRCodeThread as its default name
					// and the bundled patient_man image is shown.
					QRCodeThread.QRCodeDefaultName = mConsultData.getVoipId();
					pat_head.setBackgroundResource(R.drawable.patient_man);
				}
				goldNum = mConsultData.getGoldCount();
				// A complete profile shows the "perfect" text in the disabled white color; an
				// incomplete one shows "not perfect" in the highlight color.
				if(isPerfectInfo()){
				    pat_perfectInfo.setText(getString(R.string.perfect));
					pat_perfectInfo.setTextColor(getResources().getColor(R.color.white_color_disable));
					
				}else{
				    pat_perfectInfo.setText(getString(R.string.not_perfect));
	               	pat_perfectInfo.setTextColor(getResources().getColor(R.color.color_fa9fa8));
				}
				View[] vs = { pat_name, pat_two_dimensional };
				setVisible(true, vs);
			}
		}
	}
	/**
	 * True only when name, sex and age are all non-empty and sex is exactly "0" or "1"; for
	 * example sex "2" or an empty age gives false.
	 */
	private boolean isPerfectInfo(){
		return TextUtils.isEmpty(mConsultData.getName())||TextUtils.isEmpty(mConsultData.getSex())
				||(!mConsultData.getSex().equals("0")&&!mConsultData.getSex().equals("1"))||TextUtils.isEmpty(mConsultData.getAge())?false:true;
		
	}

	/**
	 * 首次渲染控件，以及更新医生身份功能
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Messages arriving while the fragment is not added are ignored. Codes: 0 ends the
			// refresh and renders, 1 only ends the refresh, 256 carries a ContactService Document,
			// WAHT_UPDATE_ICON carries a Bitmap for the head view.
			if (isAdded()) {
				switch (msg.what) {
				case 0:
					stopUpdateTime();
					fillData();
					break;
				case 1:
					stopUpdateTime();
					break;
				case 256:
					dismissProgressDialog();
					try {
						Document doc = (Document) msg.obj;
						onUpdateUI(doc);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case WAHT_UPDATE_ICON:
					Bitmap b = (Bitmap) msg.obj;
					if (null != pat_head && null != b) {
						// The bitmap is drawn as the head background with a corner radius of 30.
						pat_head.setBackground(new BitmapDrawable(ImageUtil.getRoundCornerBitmap(b, 30)));
					}
					break;
				default:
					break;
				}
			}
		}
	};
	private String mPhoto;
	private TextView pat_name;
	private ImageView pat_head;
	public CCPProgressDialog mProgressDialog;
	/**
	 * Handler code for a new head bitmap; its value 2 keeps it apart from codes 0, 1 and 256.
	 */
	private final int WAHT_UPDATE_ICON = 0x2;

	/**
	 * 查询用户信息回调
	 */
	private HttpResponse mResUser = new HttpResponse() {

		@Override
		public void onSuccess(SCRequest data) {
			try {
				// Parsing, the blacklist update and the SQLite store share one try block, so a
				// failure at any step posts message 1, which ends the refresh without rendering.
				mConsultData = SCParser.getResUser(data.getContent());
				ConsultSQLManager.getInstance()
						.updateBlackList(
								mConsultData
										.getBlackList());
				SQLiteManager.getInstance()
						.updateConsultUserInfo(
								Global.clientInfo()
										.getUserid(),
								mConsultData);
				// Posting keeps fillData on the main looper whatever thread delivered the
				// response.
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onError(String reason) {
			LogUtil.e(TAG, "update fail: " + reason);
			handler.sendEmptyMessage(1);
		}
	};

	@Override
	public void onProcess(Document document) {
		// ContactService replies become message 256, so the progress dialog is closed on the main
		// looper.
		Message message = Message.obtain();
		message.obj = document;
		message.what = 256;
		handler.sendMessage(message);
	}

	private void onUpdateUI(Document doc) throws Exception {
		if (doc != null && !doc.getRespCode().equals("000000")
				&& doc.getRespDesc() != null
				&& doc.getRespDesc().length() != 0) {
			doc.getRespDesc();
		}
	}

	@Override
	public void showConnectionProgress(int progressStyle, String taskName) {
	}

	@Override
	public void closeConnectionProgress() {
		
	}

	@Override
	public void notifyProgress(String msg, int progress) {
	}

	@Override
	public void onError(String requestKey, Exception ex) {
		// Errors from ContactService only close the upload progress dialog, on the handler's
		// looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		});
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 3023 and REQUESTCODE_SIGNATURE are handled only on RESULT_OK; every other code
		// only needs non-null data, whatever its result code.
		if(requestCode == 3023 || 
				requestCode == REQUESTCODE_SIGNATURE) {
			if (resultCode != Activity.RESULT_OK) {
				LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
				return;
			}
		}else {
			if(data == null) {
				return;
			}
		}
		switch (requestCode) {
		case REQUESTCODE_SIGNATURE:
			// Re-uploads the stored signature and display name without an icon.
			ContactState.Entry entry = UserSipInfoStorage.getInstance()
					.queryContactState(Global.clientInfo().getUserid());
			doUploadUserInfo(entry, null);
			break;
			case 3021:// 裁剪后的头像
				Bitmap photo = data.getParcelableExtra("data");
				if(photo != null) {
					// The cropped bitmap is scaled to 96x96, shown with round corners and
					// PNG-encoded once; the same bytes are stored in the contact state, written to
					// disk and uploaded.
					photo = Bitmap.createScaledBitmap(photo, 96, 96, true);
					pat_head.setImageBitmap(ImageUtil.getRoundCornerBitmap(photo, 30));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
					ContactState.Entry entry1 = UserSipInfoStorage.getInstance()
							.queryContactState(Global.clientInfo().getUserid());
					mProgressDialog = CCPProgressDialog.showCCPProgressDialog(
							getActivity(),
							getString(R.string.settings_uploading_hd_avatar),
							false, 0, null);
					// The stored hash is the MD5 of the PNG bytes turned into a String with the
					// platform charset.
					UserSipInfoStorage.getInstance().updateContactStatePhoto(
							Global.clientInfo().getUserid(),
							baos.toByteArray(),
							VoiceUtil.md5(new String(baos.toByteArray())));
					
					byte[] byteArray = baos.toByteArray();
					savePhoto(byteArray);
					doUploadUserInfo(entry1, byteArray);
				}
				break;
			case 3023:
				// The picture saved at the take-picture file path is sent on for cropping.
				CameraUtils.doCropPhoto(getActivity(), FileAccessor.getTackPicFilePath());
				break;
				default:
					break;
		}
	}
	
	/**
	 * 设置圆角头像
	 * @param b
	 * @return
	 */
	private Bitmap setPatientHeadBitmap(Bitmap b){
		return BitmapUtil.getRoundedCornerBitmap(b, true, 1);
	}
	
	
	private void savePhoto(byte[] b){
		File outPath = null ;
		String fileName;
		try {
			// The file name is derived from the user id bytes, and the directory is derived from
			// that name under the avatar root.
			fileName = FileAccessor.getFileNameMD5(Global.clientInfo().getUserid().getBytes());
			// Without external storage nothing is written.
			if(FileAccessor.isExistExternalStore()) {
				String md5FileDir = FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR, fileName);
				File rootDir = new File(md5FileDir);
				if(!rootDir.exists()) {
					rootDir.mkdirs();
				}
				outPath = new File(rootDir, fileName);
				FileOutputStream outputStream = new FileOutputStream(outPath);
				outputStream.write(b);
				outputStream.flush();
				outputStream.close();
			}
		}catch (IOException e) {
			// On a write failure the partly written file is deleted.
			if(outPath != null) {
				outPath.delete();
			}
		}
		
	}

	/**
	 * 上传个人资料
	 * 
	 * @param entry
	 * @param icon
	 */
	private void doUploadUserInfo(ContactState.Entry entry, byte[] icon) {
		// A blank signature or display name is sent as a single space, and the icon with its "png"
		// tag only when bytes are given; passing this as the callback routes the outcome to
		// onProcess or onError.
		AccountInfo accountInfo = new AccountInfo();
		accountInfo
				.setSignature(TextUtils.isEmpty(entry.getSignature()) ? " " : entry
						.getSignature());
		accountInfo.setDisplayName(TextUtils.isEmpty(entry.getDisplayName()) ? " " : entry.getDisplayName());// 昵称
		if (null != icon) {
			accountInfo.setIcon(icon);
			accountInfo.setPhototag("png");
		}
		ContactService.getInstance().doSaveAccountInfo(this, accountInfo);
	}

	/**
	 * 显示"更换头像"弹窗
	 */
	private void showSettingsChangeAvatarMode() {
		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(getActivity());
		alertBuilder.setCancleble(false)
				.setTitle(R.string.settings_person_avatar)
				.setNegativeButton(R.string.dialog_cancel_button, null);
		View customView = View.inflate(getActivity(),
				R.layout.ccp_alert_switch, null);
		LinearLayout switchContainer = (LinearLayout) customView
				.findViewById(R.id.switcher_container);

		((TextView) customView.findViewById(R.id.tips_tv))
				.setVisibility(View.GONE);
		// 初始化选择照片的方式
		setDialogItemView(switchContainer, R.string.app_panel_pic,
				new ItemClickListener(switchContainer, R.string.app_panel_pic));
		// 初始化拍照
		setDialogItemView(switchContainer, R.string.app_panel_tackpic,
				new ItemClickListener(switchContainer, R.string.app_panel_tackpic));

		alertBuilder.setCustomView(customView);
		CCPAlertDialog create = alertBuilder.create();
		switchContainer.setTag(create);
		create.show();
	}

	/**
	 * 设置头像选择的Dialog
	 * 
	 * @param rootView
	 * @param text
	 * @param l
	 */
	@SuppressLint("InflateParams")
	private void setDialogItemView(LinearLayout rootView, int text,
			View.OnClickListener l) {
		TextView textView = (TextView) View.inflate(getActivity(),
				R.layout.radio_btn_item, null);
		textView.setText(text);
		textView.setTag(text);
		rootView.addView(textView);
		textView.setOnClickListener(l);
	}

	/**
	 * Avatar-source click handler: the gallery text id opens the picker and any other id opens the
	 * camera. The dialog is read from the container's tag, which must be set before a click, and
	 * the dismiss is posted so it runs after the click finishes.
	 */
	private final class ItemClickListener implements View.OnClickListener {
		private final LinearLayout mSwitchContainer;
		private final int mId;

		public ItemClickListener(LinearLayout switchContainer, int id) {
			mSwitchContainer = switchContainer;
			mId = id;
		}

		@Override
		public void onClick(View v) {
			if (mId == R.string.app_panel_pic) {// 选择照片
				CameraUtils.doPickPhotoFromGallery(getActivity());
			} else {// 进入拍照页面
				CameraUtils.doTakePhoto(getActivity());
			}
			v.post(new Runnable() {
				@Override
				public  void run() {
					((Dialog) mSwitchContainer.getTag()).dismiss();
				}
			});
		}
	}

	public void setConsultUI(ConsultUI consultUI) {
		this.mConsultUI = consultUI;
	}

	@Override
	public void onResume() {
		// The cached photo is shown first, then the record is re-queried and the menu rebuilt.
		super.onResume();
		ConsultInfo m = Global.consultUserInfo();
		if (null != m) {
			String url = m.getPhoto();
			if(!TextUtils.isEmpty(url)) {
				setHead(url);
			}
		}
		requestUser();
		setEnterpriseMenuList();
	}
	
	private void setHead(String photoUrl) {
		// patient_man is passed as the fallback image for the head view.
		CacheManager.inflateHead(photoUrl, pat_head, R.drawable.patient_man);
	}
	@Override
	public void onDetach() {
		// Dismisses the loading dialog so it does not outlive the fragment's attachment.
		super.onDetach();
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

}
