/*
 * Shows one doctor, taken from the fragment arguments, above a swipeable list of that doctor's
 * helpers loaded from the server. initView reads the Doctor and binds the views, then setData
 * fills the header and starts queryHelperList. Its callback stores the list in mHelpers and posts
 * to mPost, whose handler gives the list to AgentDetailAdapter, so row clicks and the adapter
 * index the same list. Tapping a row opens MyAssistantActivity for that helper unless it is the
 * current user; swiping reveals chat and call actions.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.AgentDoctorActivity;
import com.brinofen.rentarix.consult.activity.MyAssistantActivity;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.Helper;
import com.brinofen.rentarix.consult.bean.JSONResultField;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.swipe.SwipeLayout;
import com.brinofen.rentarix.consult.swipe.adapters.BaseSwipeAdapter;
import com.brinofen.rentarix.consult.util.ChattingMessageUtil;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class AgentDoctorDetailFragment extends BaseFragment {
	/**
	 * Also sent as the direction_key extra when a helper row is opened.
	 */
	public static final String TAG = AgentDoctorDetailFragment.class.getSimpleName();
	public static final int INDEX = 1;
	private ImageView mDetailHead;
	private TextView mDetailName;
	private TextView mDetailHospital;
	private TextView mDetailDepa;
	private ListView mListView;
	private AgentDetailAdapter mAdapter;
	/**
	 * Null until a query succeeds. The adapter reports zero rows meanwhile, so row clicks cannot
	 * reach it while it is null.
	 */
	private List<Helper> mHelpers;
	private AgentDoctorActivity.AgentDoctorActivityClick mAgentDoctorActivityClick;
	private Doctor mDoctor;

	private final int WHAT_QUERY_HELPER_SUCCESS = 0;
	private final int WHAT_QUERY_HELPER_ERROR = 1;
	/**
	 * Uses the looper of the thread that creates the fragment, so setDatas runs there whichever
	 * thread delivers the network callback. WHAT_QUERY_HELPER_ERROR falls to the default branch
	 * and changes nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mPost = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_QUERY_HELPER_SUCCESS:
					mAdapter.setDatas(mHelpers);
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected int getFragment() {
		return R.layout.consult_agent_doc_detail;
	}

	/**
	 * The arguments must carry a Doctor under this key, as setData reads its fields without a null
	 * check.
	 */
	@Override
	protected void initView() {
		super.initView();
		if (getArguments() == null) {
			getActivity().finish();
			// finish() does not end this method, so the return keeps the rest of the setup from
			// running.
			return;
		}
		mDoctor = (Doctor) getArguments().getSerializable("com.brinofen.rentarix.action_consult_doctor_info");
		mDetailHead = (ImageView) findView(R.id.agent_detail_head);
		mDetailName = (TextView) findView(R.id.agent_detail_name);
		mDetailHospital = (TextView) findView(R.id.agent_detail_hospital);
		mDetailDepa = (TextView) findView(R.id.agent_detail_depa);
		mListView = (ListView) findView(R.id.agent_detail_swipemenu);
		mAdapter = new AgentDetailAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 是自己不能点击
				if (isMy(position)) {
					ToastUtil.showMessage(getString(R.string.my_not_allow), 0);
				} else {
					// The chosen Helper goes under Helper.TAG and must be Serializable for the
					// cast to succeed.
					Intent myAssIntent = new Intent(getActivity(), MyAssistantActivity.class);
					Bundle b = new Bundle();
					b.putInt(MyAssistantActivity.FRAGMENT_INDEX, AgentDoctorDetailFragment.INDEX);
					b.putString("direction_key", AgentDoctorDetailFragment.TAG);
					b.putSerializable(Helper.TAG, (Serializable) mHelpers.get(position));
					myAssIntent.putExtras(b);
					startActivity(myAssIntent);
				}
			}

		});

		// Both action-bar handlers do nothing. The host must be an AgentDoctorActivity, as the
		// cast that registers them requires.
		mAgentDoctorActivityClick = new AgentDoctorActivity.AgentDoctorActivityClick() {

			@Override
			public void onActionBarRightClick() {

			}

			@Override
			public void onActionBarLeftClick() {

			}
		};
		((AgentDoctorActivity) getActivity()).setAgentDoctorActivityClick(mAgentDoctorActivityClick);

		setData();
	}

	/**
	 * Compares the helper's VoIP ID with the one in the inherited mConsultInfo. A null helper VoIP
	 * ID would throw NullPointerException.
	 */
	private boolean isMy(int position) {
		return mHelpers.get(position).getHelperVoip().equals(mConsultInfo.getVoipId());
	}

	private void setData() {
		// 设置头像
		setHead(mDetailHead, mDoctor.getPhoto(), R.drawable.consult_doctor);
		setTextViewText(mDetailName, mDoctor.getName());
		setTextViewText(mDetailHospital, mDoctor.getHospital_name());
		setTextViewText(mDetailDepa, mDoctor.getDepart());
		queryHelperList();
	}

	/**
	 * 设置头像
	 *
	 * @param iv
	 * @param url
	 * @param backid 默认头像资源
	 */
	private void setHead(ImageView iv, String url, int backid) {
		// 设置头像
		if (backid > 0) {
			// A positive backid first loads the head with that placeholder, and the -1 load below
			// always follows. Such calls therefore reach CacheManager.inflateHead twice for the
			// same view and URL.
			CacheManager.inflateHead(url, iv, backid);
		}
		CacheManager.inflateHead(url, iv, -1);
	}

	/**
	 * 设置文本信息
	 *
	 * @param tv
	 * @param text
	 */
	private void setTextViewText(TextView tv, String text) {
		if (TextUtils.isEmpty(text)) {
			tv.setText("");
		} else {
			tv.setText(text);
		}
	}

	/**
	 * 查询医生小助手列表
	 */
	private void queryHelperList() {
		// Both callbacks stop the progress dialog first. Success needs a non-null JSONResultField
		// whose code is exactly "success", and every other outcome posts WHAT_QUERY_HELPER_ERROR.
		startProgressDialog();
		req.queryMyHelperList(mDoctor.getVoipid(), new HttpResponse() {

			@Override
			public void onSuccess(SCRequest response) {
				stopProgressDialog();
				JSONResultField jsonResultField = SCParser.parserMyHelperList(response.getContent());
				if ((jsonResultField != null) && (jsonResultField.getCode().equals("success"))) {
					// mHelpers is set before the message is posted, so the handler gives the
					// adapter the new list.
					mHelpers = jsonResultField.getHelper();
					mPost.sendEmptyMessage(WHAT_QUERY_HELPER_SUCCESS);
				} else {
					mPost.sendEmptyMessage(WHAT_QUERY_HELPER_ERROR);
				}
			}

			@Override
			public void onError(String error) {
				LogUtil.v(TAG, error);
				stopProgressDialog();
				mPost.sendEmptyMessage(WHAT_QUERY_HELPER_ERROR);
			}

		});
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Swipe adapter for helper rows. generateView builds a row with its chat and call actions and
	 * a Holder tag, and fillValues binds the helper's head and name into it.
	 */
	class AgentDetailAdapter extends BaseSwipeAdapter {
		private Context mContext;
		private List<Helper> mHels;

		public AgentDetailAdapter(Context context) {
			this.mContext = context;
		}

		public void setDatas(List<Helper> helpers) {
			this.mHels = helpers;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows, which keeps getItem and both row actions from
			// indexing an absent list.
			return mHels != null && mHels.size() > 0 ? mHels.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mHels != null && mHels.size() > 0 ? mHels.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {

			return R.id.swipe;
		}

		@Override
		public View generateView(final int position, ViewGroup parent) {
			// 创建一个条目view，同时完成相应的数据设置显示，还有对相应子控件相关事件的绑定 ，加载条目的时候调用
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_agent_detail, parent, false);
			final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			v.findViewById(R.id.send_msg_menu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ChattingMessageUtil.openChatroom(mHels.get(position).getHelperVoip(), mHels.get(position).getPhone(),
							mHels.get(position).getHelperName(), getActivity());
					swipeLayout.close();
				}
			});
			v.findViewById(R.id.call_menu).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Calls the helper's phone through the app's net-phone manager, then closes
					// the row.
					CCPAppManager.getNetPhoneManager(getActivity()).doNetPhone(mHels.get(position).getPhone(), true);
					swipeLayout.close();
				}
			});
			// The Holder set as the tag lets fillValues reach the head and name views without
			// searching the row again.
			Holder h = new Holder();
			h.mItemHead = (ImageView) v.findViewById(R.id.item_agent_detail_head);
			h.mItemName = (TextView) v.findViewById(R.id.item_agent_detail_name);
			v.setTag(h);
			return v;
		}

		class Holder {
			ImageView mItemHead;
			TextView mItemName;
		}

		@Override
		public void fillValues(int position, View convertView) {
			Holder h = (Holder) convertView.getTag();
			// Helper heads fall back to R.drawable.doctorhead, through the same double load as in
			// setHead.
			setHead(h.mItemHead, mHels.get(position).getWebPhotoPath(), R.drawable.doctorhead);
			setTextViewText(h.mItemName, mHels.get(position).getHelperName());
		}

	}

}
