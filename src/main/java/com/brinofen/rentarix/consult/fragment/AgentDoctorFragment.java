/*
 * Shows, inside AgentDoctorActivity, the doctors the current user assists, and opens a doctor's
 * detail on tap. initView builds the list and adapter, then queryDoctors sends the request with
 * the user's voip id. The callback parses the reply and hands either the doctor list or an error
 * to the mPost handler. The handler replaces mDoctors, which the inner adapter reads directly,
 * refreshes the list and sets the empty view's visibility from the new count.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.AgentDoctorActivity;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.JSONResultField;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.List;

/**
 * 我协助的医生列表（AgentDoctorActivity 第 0 页），点击进入医生详情
 */
public class AgentDoctorFragment extends BaseFragment {
	public static final String TAG = AgentDoctorFragment.class.getSimpleName();
	public static final int INDEX = 0;

	private ListView mListView;
	private TextView mEmptyView;
	private DoctorAdapter mAdapter;
	private List<Doctor> mDoctors;

	/**
	 * Message codes for mPost: a query result carrying the doctor list, or a failure with no
	 * payload.
	 */
	private final int WHAT_QUERY_DOCTOR_SUCCESS = 0;
	private final int WHAT_QUERY_DOCTOR_ERROR = 1;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so results posted from the
	 * network callback are handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mPost = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the isAdded check, so the dialog closes even when the fragment is
			// already detached.
			stopProgressDialog();
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case WHAT_QUERY_DOCTOR_SUCCESS:
				// The list from the reply may be null; getCount then returns 0 and the empty view
				// is shown.
				mDoctors = (List<Doctor>) msg.obj;
				mAdapter.notifyDataSetChanged();
				mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				break;
			case WHAT_QUERY_DOCTOR_ERROR:
				// On failure the previous list and empty-view state stay as they were; only a
				// toast is shown.
				ToastUtil.showMessage(getString(R.string.query_helper_error), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getFragment() {
		return R.layout.consult_agent_doctor_list;
	}

	@Override
	protected void initView() {
		super.initView();
		mListView = findViewById(R.id.agent_doctor_list);
		mEmptyView = findViewById(R.id.agent_doctor_empty);
		mAdapter = new DoctorAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				// Indexes mDoctors directly with the row position. putSerializable needs Doctor to
				// be Serializable to compile.
				b.putSerializable("com.brinofen.rentarix.action_consult_doctor_info", mDoctors.get(position));
				((AgentDoctorActivity) getActivity()).showDoctorDetail(b);
			}
		});
		// Runs on every initView, so each recreated view issues a new request.
		queryDoctors();
	}

	/**
	 * 查询我作为助理所协助的医生
	 */
	private void queryDoctors() {
		// Without consult info or a voip id, no request is made, no dialog is shown and the list
		// stays empty.
		if (mConsultInfo == null || TextUtils.isEmpty(mConsultInfo.getVoipId())) {
			return;
		}
		startProgressDialog();
		req.queryDoctors(mConsultInfo.getVoipId(), new HttpResponse() {

			@Override
			public void onSuccess(SCRequest response) {
				JSONResultField jsonResultField = SCParser.parserMyAgentDoctorList(response.getContent());
				// Only a parsed reply whose code is exactly "success" counts. A null parse result
				// or any other code is sent as an error.
				if (null != jsonResultField && "success".equals(jsonResultField.getCode())) {
					mPost.obtainMessage(WHAT_QUERY_DOCTOR_SUCCESS, jsonResultField.getDoctor()).sendToTarget();
				} else {
					mPost.sendEmptyMessage(WHAT_QUERY_DOCTOR_ERROR);
				}
			}

			@Override
			public void onError(String reason) {
				mPost.sendEmptyMessage(WHAT_QUERY_DOCTOR_ERROR);
			}
		});
	}

	/**
	 * Reads the fragment's mDoctors field on each call, so replacing that field and calling
	 * notifyDataSetChanged is enough to refresh it.
	 */
	class DoctorAdapter extends BaseAdapter {
		private Context mContext;

		DoctorAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Null-safe, so the list shows no rows before the first reply or when the reply had no
			// doctor list.
			return mDoctors != null ? mDoctors.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDoctors.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; no stable ids come from the data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			// Inflates a row only when no recycled view is given, and caches its child views in a
			// Holder on the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assistant_detail, parent, false);
				h = new Holder();
				h.mItemHead = (ImageView) convertView.findViewById(R.id.item_assistant_head);
				h.mItemName = (TextView) convertView.findViewById(R.id.item_assistant_name);
				h.mItemDuty = (TextView) convertView.findViewById(R.id.item_assistant_duty);
				h.mItemHospital = (TextView) convertView.findViewById(R.id.item_assistant_hospital);
				h.mItemDepart = (TextView) convertView.findViewById(R.id.item_assistant_depa);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			Doctor doctor = mDoctors.get(position);
			// Recycled rows are safe here because CacheManager ignores a finished download whose
			// URL is no longer the one asked for this view.
			CacheManager.inflateHead(doctor.getPhoto(), h.mItemHead, R.drawable.consult_doctor);
			h.mItemName.setText(doctor.getName());
			h.mItemDuty.setText(doctor.getDuty());
			h.mItemHospital.setText(doctor.getHospital_name());
			h.mItemDepart.setText(doctor.getDepart());
			return convertView;
		}

		class Holder {
			ImageView mItemHead;
			TextView mItemName, mItemDuty, mItemHospital, mItemDepart;
		}
	}
}
