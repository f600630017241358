/*
 * Lets the user invite a phone number as an assistant. The number is typed in, or filled in from a
 * broadcast, and is checked before it is sent with a fresh UUID through req.inviteHelper. The HTTP
 * callback stores the outcome in resultCode and posts a message code to mPost. mPost stops the
 * progress dialog, re-enables the submit button and shows a success or failure dialog. The failure
 * dialog can text the number through SCCallManager. The receiver registered in initView is paired
 * with the unregister in onDetach.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.MyAssistantActivity;
import com.brinofen.rentarix.consult.activity.SelectFromPhoneContacts;
import com.brinofen.rentarix.consult.bean.JSONResultField;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.util.SCCallManager;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.util.SysMsgUtil;
import com.brinofen.rentarix.consult.view.AddAssistantJumpMailListEditText;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 
 * 邀请助理类
 */
public class MyAssistantAddFragment extends BaseFragment {

	public final static int INDEX = 2;

	public static final String ISSHOWPROMPT = "isShowPrompt";

	/**
	 * Built from the activity class, giving
	 * "com.brinofen.rentarix.consult.activity.MyAssistantActivity.add_assistant"; a broadcast with
	 * this action fills the phone field.
	 */
	public static final String ADD_ASSISTANT_ACTION = MyAssistantActivity.class
			.getPackage().getName()
			+ "."
			+ MyAssistantActivity.class.getSimpleName()
			+ (".add_assistant");

	private MyAssistantActivity.MyAssistantActivityClick mMyAssistantActivityClick;

	private TextView mAddPrompt;
	private Button mSumit;
	private AddAssistantJumpMailListEditText mMailListEditText;
	/**
	 * Read from the ISSHOWPROMPT argument, defaulting to false; when true the prompt text stays
	 * visible and leaving the page finishes the activity instead of switching fragments.
	 */
	private boolean isShowPrompt = false;
	/**
	 * True only after the latest invitation reply carried code "success"; false before any reply
	 * and after any other reply.
	 */
	private boolean resultCode = false;

	private final int WHAT_INVITE_HELPER_SUCCESS = 0;
	private final int WHAT_INVITE_HELPER_ERROR = 1;
	/**
	 * Codes posted by the invite callbacks; WHAT matches no case in handleMessage, so it only
	 * clears the progress state after a toast has already been shown.
	 */
	private final int WHAT = 0x00999001;

	@SuppressLint("HandlerLeak")
	private Handler mPost = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs before the isAdded check, so the progress dialog closes and the submit button
			// re-enables even when the fragment is detached; only the result dialog is skipped
			// then.
			stopProgressDialog();
			mSumit.setClickable(true);
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case WHAT_INVITE_HELPER_SUCCESS:
				show(true);
				break;
			case WHAT_INVITE_HELPER_ERROR:
				show(false);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected int getFragment() {
		return R.layout.consult_my_assistant_add;
	}

	@Override
	protected void initView() {
		super.initView();
		if (null != getArguments())
			isShowPrompt = getArguments().getBoolean(ISSHOWPROMPT, false);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ADD_ASSISTANT_ACTION);
		// Registered on every initView call; the matching unregister happens in onDetach.
		getActivity().registerReceiver(mBroadcastReceiver, filter);

		mMyAssistantActivityClick = new MyAssistantActivity.MyAssistantActivityClick() {

			@Override
			public void onBackClick() {
				resultActivity();
			}

			@Override
			public void onActionBarRightVisibility(MenuItem mMenuItem) {
				// The right action-bar item is hidden on this page, so onActionBarRightClick has
				// nothing to do.
				if (null != mMenuItem)
					mMenuItem.setVisible(false);
			}

			@Override
			public void onActionBarRightClick() {

			}

			@Override
			public void onActionBarLeftClick() {
				resultActivity();
			}
		};
		((MyAssistantActivity) getActivity())
				.setMyAssistantActivityClick(mMyAssistantActivityClick);
		initView(getActivity());
	}

	/**
	 * Both parts of the first test require isShowPrompt, so the outcome depends only on that flag:
	 * true finishes the activity and false switches to fragment 0. For example, isShowPrompt false
	 * with resultCode true still returns to fragment 0.
	 */
	private void resultActivity() {
		if (isShowPrompt && !resultCode || (isShowPrompt && resultCode)) {
			getActivity().finish();
		} else if (isShowPrompt && resultCode) {
			getActivity().finish();
		} else {
			((MyAssistantActivity) getActivity()).replaceFragment(0, null);
		}
	}

	private void initView(Context context) {
		mSumit = findViewById(R.id.add_assistant_sumit);
		mAddPrompt = findViewById(R.id.add_assistant_prompt);
		mMailListEditText = findViewById(R.id.add_assistant_et);
		initEvent();
		// Without the prompt flag the prompt text is removed from the layout, not just hidden.
		if (!isShowPrompt)
			mAddPrompt.setVisibility(View.GONE);
	}

	private void initEvent() {
		mMailListEditText
				.setCompoundDrawablesRightClick(new AddAssistantJumpMailListEditText.CompoundDrawablesRightClick() {

					@Override
					public void onRightClick() {
						Intent mIntent = new Intent();
						mIntent.setClass(getActivity(),SelectFromPhoneContacts.class);
						// Opens the contacts picker with requestDirection 2 and request code 1.
						mIntent.putExtra("requestDirection", 2);
						startActivityForResult(mIntent, 1);

					}
				});

		mSumit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inviteHelper();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		((MyAssistantActivity) getActivity()).menuVisibility(INDEX);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context,Intent intent) {
			String action = intent.getAction();
			// The filter registers only ADD_ASSISTANT_ACTION, so this check matches every
			// delivery; the extra replaces whatever was typed.
			if (action.equals(ADD_ASSISTANT_ACTION)) {
				mMailListEditText.setText(intent.getStringExtra("SelectFromPhoneContacts.SELECTEDRECOMMEND"));
			}
		}
	};

	/**
	 * Checks run in order: the number must pass CheckUtil.checkMDN, then it must differ from
	 * Global.getPhoneNum(). Either failure shows a toast and sends nothing.
	 */
	private void inviteHelper() {
		String phone = mMailListEditText.getText().toString();
		if (!CheckUtil.checkMDN(phone)) {
			ToastUtil.showMessage(getString(R.string.add_assistant_phone_error),Toast.LENGTH_SHORT);
		} else if (phone.equals(Global.getPhoneNum())) {
			ToastUtil.showMessage(getString(R.string.add_assistant_apply_my_error),Toast.LENGTH_SHORT);
		} else {
			// A new UUID is made for each attempt; it is sent to the server and, on success,
			// stored locally with the phone.
			String uuid = SysMsgUtil.getUUid();
			startProgressDialog();
			// Disabling the button blocks a second request while one is pending; every reply path
			// posts to mPost, which re-enables it.
			mSumit.setClickable(false);
			req.inviteHelper(uuid, mConsultInfo.getVoipId(), phone,
					new HttpResponse() {

						@Override
						public void onSuccess(SCRequest response) {
							JSONResultField jsonResultField = SCParser
									.parserInviteHelper(response.getContent());
							// A null parse result, or any code other than "success", counts as
							// failure.
							if (null != jsonResultField
									&& jsonResultField.getCode().equals(
											"success"))
								resultCode = true;
							else
								resultCode = false;
							if (resultCode) {
								// The server's update time, the UUID and the phone are recorded
								// before the success dialog is posted.
								SCCallManager.getInstance().insertInviteHelper(
										jsonResultField.getUpdateTime(), uuid,
										phone);
								mPost.sendEmptyMessage(WHAT_INVITE_HELPER_SUCCESS);
							} else {
								// Result "-1" gets its own toast and no dialog. Any other failure,
								// including a null parse result, shows the failure dialog.
								if (null != jsonResultField
										&& !TextUtils.isEmpty(jsonResultField
										.getResult())
										&& jsonResultField.getResult().equals(
												"-1")) {
									ToastUtil
											.showMessage(
													getString(R.string.add_assistant_result_error),
													Toast.LENGTH_SHORT);
									mPost.sendEmptyMessage(WHAT);
								} else
									mPost.sendEmptyMessage(WHAT_INVITE_HELPER_ERROR);
							}
						}

						@Override
						public void onError(String reason) {
							ToastUtil
									.showMessage(
											getString(R.string.add_assistant_apply_error),
											Toast.LENGTH_SHORT);
							// A network error shows a toast and posts WHAT, so no dialog appears;
							// the button simply becomes clickable again.
							mPost.sendEmptyMessage(WHAT);
						}
					});
		}
	}

	@SuppressLint("InflateParams")
	private void show(boolean code) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_add_assistant, null);
		dialog.setView(v);
		v.findViewById(R.id.dialog_add_ass_yes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The field is reformatted with TextUtil.formatPhone and checked again
						// before the message is sent. An invalid number only shows a toast, and
						// the dialog closes either way.
						String phone = TextUtil
								.formatPhone(mMailListEditText.getText()
										.toString());
						if (CheckUtil.checkMDN(phone)) {
							SCCallManager.getInstance()
									.sentRequestMsg(
											getActivity(),
											phone,
											getString(R.string.send_message_template),
											false);
						} else {
							ToastUtil
									.showMessage(
											getString(R.string.add_assistant_phone_error),
											Toast.LENGTH_SHORT);
						}
						dialog.dismiss();
					}
				});
		v.findViewById(R.id.dialog_add_ass_no).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		v.findViewById(R.id.dialog_add_ass_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		if (code) {
			((TextView) v.findViewById(R.id.dialog_add_ass_tv_1))
					.setText(getString(R.string.add_assistant_success1));
			((TextView) v.findViewById(R.id.dialog_add_ass_tv_2))
					.setText(getString(R.string.add_assistant_success2));
			((ImageView) v.findViewById(R.id.dialog_add_ass_iv))
					.setBackgroundResource(R.drawable.add_assistant_success);
			v.findViewById(R.id.dialog_add_ass_linear).setVisibility(View.GONE);
			v.findViewById(R.id.dialog_add_ass_confirm).setVisibility(
					View.VISIBLE);
		} else {
			((TextView) v.findViewById(R.id.dialog_add_ass_tv_1))
					.setText(getString(R.string.add_assistant_error1));
			((TextView) v.findViewById(R.id.dialog_add_ass_tv_2))
					.setText(getString(R.string.add_assistant_error2));
			((ImageView) v.findViewById(R.id.dialog_add_ass_iv))
					.setBackgroundResource(R.drawable.add_assistant_error);
			v.findViewById(R.id.dialog_add_ass_linear).setVisibility(
					View.VISIBLE);
			v.findViewById(R.id.dialog_add_ass_confirm).setVisibility(View.GONE);
		}
		dialog.show();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
