/*
 * Shows one assistant taken from the arguments: photo, name and phone at the top, and below them a
 * list of doctors fetched by that assistant's VoIP id. initView reads the Helper and a return
 * direction, then binds the views and callbacks. setData fills the header and starts queryDoctors.
 * The reply stores mDoctors and posts a code to mPost, which hands the list to the adapter or
 * shows a toast. The message and phone rows open a chat with the assistant or place a network call
 * to them. Back navigation depends on the direction value.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.MyAssistantActivity;
import com.brinofen.rentarix.consult.adapter.AdapterBase2;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.Helper;
import com.brinofen.rentarix.consult.bean.JSONResultField;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.util.ChattingMessageUtil;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.List;

/**
 * 
 * 我的助理详情
 */
public class MyAssistantDetailFragment extends BaseFragment {

	/**
	 * Names the page that opened this one; resultFragment compares it with MyAssistantFragment.TAG
	 * and AgentDoctorDetailFragment.TAG.
	 */
	public final static String DIRECTION_KEY = "direction_key";

	public final static int INDEX = 1;

	private LinearLayout mMsgLinear, mPhoneLinear;
	private ImageView mDetailHead;
	private TextView mDetailName, mDetailPhone;
	private ListView mListView;
	private AssistantDetailAdapter mAdapter;
	private Helper mHelper;
	/**
	 * Written by the query callback and read by both the handler and the adapter's process, so it
	 * backs every row.
	 */
	private List<Doctor> mDoctors;
	private MyAssistantActivity.MyAssistantActivityClick mMyAssistantActivityClick;
	private String mDirectionValue = "";

	private final int WHAT_QUERY_DOCTOR_SUCCESS = 0;
	private final int WHAT_QUERY_DOCTOR_ERROR = 1;

	@SuppressLint("HandlerLeak")
	private Handler mPost = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs before the isAdded check, so the progress dialog closes even after the fragment
			// is detached.
			stopProgressDialog();
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case WHAT_QUERY_DOCTOR_SUCCESS:
				mAdapter.setDatas(mDoctors);
				break;
			case WHAT_QUERY_DOCTOR_ERROR:
				ToastUtil
						.showMessage(
								getString(R.string.query_helper_error),
								Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected int getFragment() {
		return R.layout.consult_my_assistant_detail;
	}

	@Override
	protected void initView() {
		super.initView();

		// Without arguments, mHelper stays null and mDirectionValue stays empty. getString may
		// also return null, which TextUtils.isEmpty treats as empty.
		Bundle b = getArguments();
		if (null != b) {
			mHelper = (Helper) b.getSerializable(Helper.TAG);
			mDirectionValue = b.getString(DIRECTION_KEY);
		}
		initView(getActivity());
	}

	private void initView(Context context) {
		mDetailHead = findViewById(R.id.assistant_detail_head);
		mDetailName = findViewById(R.id.assistant_detail_name);
		mDetailPhone = findViewById(R.id.assistant_detail_phone);
		mListView = findViewById(R.id.assistant_detail_lv);
		mAdapter = new AssistantDetailAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mMsgLinear = findViewById(R.id.msg);
		mMsgLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChattingMessageUtil.openChatroom(mHelper.getHelperVoip(),
						mHelper.getPhone(), mHelper.getHelperName(),
						getActivity());
			}
		});
		mPhoneLinear = findViewById(R.id.phone);
		mPhoneLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls only when both objects exist and the user's own VoIP id differs from the
				// assistant's, so users cannot dial themselves; otherwise call_my_error is shown.
				if (null != mConsultInfo
						&& null != mHelper
						&& !mConsultInfo.getVoipId().equals(
								mHelper.getHelperVoip())) {
					CCPAppManager
							.getNetPhoneManager(getActivity())
							.doNetPhone(mHelper.getPhone(), true);
				} else
					ToastUtil.showMessage(
							getString(R.string.call_my_error),
							Toast.LENGTH_SHORT);
			}
		});

		mMyAssistantActivityClick = new MyAssistantActivity.MyAssistantActivityClick() {

			@Override
			public void onBackClick() {
				resultFragment();
			}

			@Override
			public void onActionBarRightVisibility(MenuItem mMenuItem) {
				if (null != mMenuItem)
					mMenuItem.setVisible(false);
			}

			@Override
			public void onActionBarRightClick() {

			}

			@Override
			public void onActionBarLeftClick() {
				resultFragment();
			}
		};
		((MyAssistantActivity) getActivity())
				.setMyAssistantActivityClick(mMyAssistantActivityClick);
		setData();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MyAssistantActivity) getActivity()).menuVisibility(INDEX);
	}

	/**
	 * An empty or null direction, or MyAssistantFragment.TAG, returns to fragment 0.
	 * AgentDoctorDetailFragment.TAG finishes the activity. Any other non-empty value does nothing.
	 */
	protected void resultFragment() {
		if (!TextUtils.isEmpty(mDirectionValue)) {
			if (mDirectionValue.equals(MyAssistantFragment.TAG))
				((MyAssistantActivity) getActivity()).replaceFragment(
						0, null);
			else if (mDirectionValue.equals(AgentDoctorDetailFragment.TAG))
				getActivity().finish();
		} else
			((MyAssistantActivity) getActivity()).replaceFragment(
					0, null);
	}

	private void setData() {
		setHead(mDetailHead, mHelper.getWebPhotoPath(), R.drawable.consult_doctor);
		setTextViewText(mDetailName, mHelper.getHelperName());
		setTextViewText(mDetailPhone, mHelper.getPhone());
		queryHelperList();
	}

	/**
	 * A positive backid first loads the image with that placeholder; a second load with -1 follows
	 * in every case.
	 */
	private void setHead(ImageView iv, String url, int backid) {
		if (backid > 0) {
			CacheManager.inflateHead(url, iv, backid);
		}
		CacheManager.inflateHead(url, iv, -1);
	}

	/**
	 * Null or empty text clears the view but keeps it visible, unlike setTextViewTextOnVis, which
	 * hides it.
	 */
	private void setTextViewText(TextView tv, String text) {
		if (TextUtils.isEmpty(text)) {
			tv.setText("");
		} else
			tv.setText(text);
	}

	/**
	 * Used for list rows, so a doctor missing a field has that line collapsed instead of left
	 * blank.
	 */
	private void setTextViewTextOnVis(TextView tv, String text) {
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}

	private void queryHelperList() {
		startProgressDialog();
		// The query is keyed by the assistant's VoIP id. Success means a non-null parse result
		// with code "success"; any other reply, or a network error, posts the error code.
		req.queryDoctors(mHelper.getHelperVoip(), new HttpResponse() {

			@Override
			public void onSuccess(SCRequest response) {
				JSONResultField jsonResultField = SCParser
						.parserMyAgentDoctorList(response.getContent());
				if (null != jsonResultField
						&& jsonResultField.getCode().equals("success")) {
					mDoctors = jsonResultField.getDoctor();
					mPost.sendEmptyMessage(WHAT_QUERY_DOCTOR_SUCCESS);
				} else
					mPost.sendEmptyMessage(WHAT_QUERY_DOCTOR_ERROR);
			}

			@Override
			public void onError(String reason) {

				mPost.sendEmptyMessage(WHAT_QUERY_DOCTOR_ERROR);
			}
		});
	}

	class AssistantDetailAdapter extends
			AdapterBase2<Doctor, AssistantDetailAdapter.Holder> {

		protected AssistantDetailAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_assistant_detail;
		}

		@Override
		protected Holder init(int position,View v) {
			Holder h = new Holder();
			h.mItemHead = (ImageView) v.findViewById(R.id.item_assistant_head);
			h.mItemName = (TextView) v.findViewById(R.id.item_assistant_name);
			h.mItemDuty = (TextView) v.findViewById(R.id.item_assistant_duty);
			h.mItemHospital = (TextView) v
					.findViewById(R.id.item_assistant_hospital);
			h.mItemDepart = (TextView) v.findViewById(R.id.item_assistant_depa);
			return h;
		}

		@Override
		protected void process(int position,Holder h) {
			// Reads the fragment's mDoctors by position; this is the same list passed to setDatas
			// on success, so position must stay within it.
			Doctor doctor = mDoctors.get(position);
			h.mItemName.setIncludeFontPadding(false);
			setHead(h.mItemHead, doctor.getPhoto(), R.drawable.consult_doctor);
			setTextViewTextOnVis(h.mItemName, doctor.getName());
			setTextViewTextOnVis(h.mItemDuty, doctor.getDuty());
			setTextViewTextOnVis(h.mItemHospital, doctor.getHospital_name());
			setTextViewTextOnVis(h.mItemDepart, doctor.getDepart());
		}

		class Holder {
			ImageView mItemHead;
			TextView mItemName, mItemDuty, mItemHospital, mItemDepart;
		}
	}
}
