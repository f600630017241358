/*
 * Lets the user pick one phone contact from a searchable, letter-indexed list and hands its number
 * back to the caller as an activity result. bindView wires the views, creates an Assistant that
 * gives the base class each contact's letter, pinyin, name, number and ordering, attaches the
 * adapter, then calls requestData. requestData reads contacts on a worker thread and posts them to
 * mPost on the main thread, which passes them through the Assistant into the adapter or closes the
 * screen when none came back. Typing filters the list through matchKey, and tapping a row opens a
 * confirm dialog whose positive button sets the result.
 */
package com.brinofen.rentarix.consult.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.adapter.AdapterBase2;
import com.brinofen.rentarix.consult.bean.PhoneContact;
import com.brinofen.rentarix.consult.util.ContactUtil;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.consult.view.PhoneContactCtl;
import com.brinofen.rentarix.ui.base.AlphabetScrollBar;
import com.brinofen.rentarix.ui.base.AlphabetScrollBarAssistant;
import com.brinofen.rentarix.ui.base.VerticalScrollBar;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.Comparator;
import java.util.List;

public class SelectFromPhoneContacts extends AbstractActivity {
	/**
	 * Intent extra key read in bindView into index: 0 picks the recommend titles, 2 the assistant
	 * titles, and any other value leaves both titles unset.
	 */
	public static final String REQUEST_DIRECTION = "requestDirection";
	/**
	 * Result extra key under which the chosen contact's number is returned.
	 */
	public static final String SELECTEDRECOMMEND = "SelectFromPhoneContacts.SELECTEDRECOMMEND";
	private LinearLayout mTopLinear;
	private FrameLayout mContentFrame;
	private EditText mEtSearch;
	/**
	 * Static, so these values carry over to later instances of this activity; isnull starts true,
	 * meaning the box is treated as empty and the clear icon as not shown.
	 */
	private static boolean isnull = true;
	private static Drawable mIconSearchDefault, mIconSearchClear;
	private ListView mLv;
	private List<PhoneContact> mPhoneContacts;
	private PhoneContactAdapter mAdapter;
	private AlphabetScrollBar mLetterScrollBar;
	private Assistant mAssistant;

	@Override
	protected int getLayoutID() {
		return R.layout.layout_phone_contacts;
	}

	@Override
	protected void bindView() {
		if (getIntent() != null) {
			// A missing extra gives 0, so the recommend titles are used by default.
			index = getIntent().getIntExtra(REQUEST_DIRECTION, 0);
		}
		if (index == 0) {
			setActionbar(R.string.select_recommend, true, false);
		}else if (index == 2){
			setActionbar(R.string.select_assistant, true, false);
		}
		mIconSearchDefault = getResources().getDrawable(R.drawable.search);
		mIconSearchClear = getResources()
				.getDrawable(R.drawable.txt_search_clear);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.address_scrollbar);
		mLv = (ListView) findViewById(R.id.lv_datas);
		mTopLinear = (LinearLayout) findViewById(R.id.top);
		mContentFrame = (FrameLayout) findViewById(R.id.content);
		// mPhoneContacts is still null here because contacts only arrive later through mPost,
		// which then refills the Assistant with setDatas.
		mAssistant = new Assistant(mPhoneContacts);
		mAdapter = new PhoneContactAdapter(this);
		mLv.setAdapter(mAdapter);
		mAdapter.setDatas(mAssistant.getDatas());
		mEtSearch.addTextChangedListener(mTextChangedListener);
		mEtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				boolean handle = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					// A release within 38 pixels of the right edge counts as a tap on the clear
					// icon, but only when there is text to clear.
					if (curX > v.getWidth() - 38
							&& !TextUtils.isEmpty(mEtSearch.getText())) {
						mEtSearch.setText("");
						// The current input type is kept so it can be restored right after the
						// touch is forwarded.
						int cacheInputType = mEtSearch.getInputType();
						mEtSearch.setInputType(InputType.TYPE_NULL);
						mEtSearch.onTouchEvent(event); // 调用EditText的onTouchEvent()显示
														// 光标，弹出键盘等
						mEtSearch.setInputType(cacheInputType);
						// Consuming the event here stops the EditText from handling the same
						// release a second time; other touches return false and are handled
						// normally.
						handle = true;
					}
					break;
				}
				return handle;
			}
		});
		mLetterScrollBar.setOnLettersTouchListener(new VerticalScrollBar.OnLettersTouchListener() {
			@Override
			public void onLetter(String w) {
				// getPosByLetter gives -1 when no row matches the letter; in that case only "↑"
				// does anything, jumping to the top.
				int pos = mAssistant.getPosByLetter(w);
				if (pos != -1) {
					mLv.setSelection(pos);
				} else if (w.equals("↑")) {
					mLv.setSelection(0);
				}
			}
		});
		mLv.setOnItemClickListener(mItemClick);
		requestData();
	}

	/**
	 * Hides the content and shows the progress dialog, then loads contacts off the main thread;
	 * the list is delivered to mPost, which runs on the main thread that created it.
	 */
	private void requestData() {

		this.setViewVis(false);
		startProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<PhoneContact> sanitaryWares = ContactUtil
						.getPhoneContact(SelectFromPhoneContacts.this, true);
				Message msg = mPost.obtainMessage();
				msg.what = WHAT_SUCCESS;
				msg.obj = sanitaryWares;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Message code the worker thread in requestData sends with the loaded list.
	 */
	private final int WHAT_SUCCESS = 1;
	private final int WHAT_ERROR = WHAT_SUCCESS + 1;
	private Handler mPost = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before the message is examined.
			stopProgressDialog();
			switch (msg.what) {
			case WHAT_SUCCESS:
				mPhoneContacts = (List<PhoneContact>) msg.obj;
				// A null or empty list shows a "no contacts" toast and closes the activity without
				// setting a result.
				if (mPhoneContacts != null && mPhoneContacts.size() > 0) {
					mAssistant.setDatas(mPhoneContacts);
					mAdapter.setDatas(mAssistant.getDatas());
					setHint();
					setViewVis(true);
				} else {
					ToastUtil.showMessage("没有联系人", Toast.LENGTH_SHORT);
					finish();
				}
				break;
			}
		}

	};

	/**
	 * Puts the contact count into the hint string resource, so with 42 contacts the hint carries
	 * "42".
	 */
	private void setHint() {
		int num = mAssistant.getContactsNum();
		String tips = String.format(
				getString(R.string.enterprise_all_contact_search_hint),
				String.valueOf(num));
		mEtSearch.setHint(tips);
	}

	/**
	 * INVISIBLE hides the views but keeps their space in the layout while loading.
	 */
	private void setViewVis(boolean vis) {
		if (vis) {
			mTopLinear.setVisibility(View.VISIBLE);
			mContentFrame.setVisibility(View.VISIBLE);
		} else {
			mTopLinear.setVisibility(View.INVISIBLE);
			mContentFrame.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// super is still called after finish() for the home button.
		return super.onOptionsItemSelected(item);
	}

	private TextWatcher mTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mAssistant != null) {
				// Each text change replaces the adapter data with the matchKey result for the
				// whole current text.
				updateLvMain(mAssistant.matchKey(s.toString()));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Icons are only reset when the box moves between empty and non-empty, as tracked by
			// isnull; the 80 right padding makes room for the clear icon.
			if (TextUtils.isEmpty(s)) {
				if (!isnull) {
					mEtSearch.setCompoundDrawablesWithIntrinsicBounds(
							mIconSearchDefault, null, null, null); // 设置默认图标
					isnull = true;
				}
			} else {
				if (isnull) {
					mEtSearch.setCompoundDrawablesWithIntrinsicBounds(
							mIconSearchDefault, null, mIconSearchClear, null); // 设置清空内容的图标
					mEtSearch.setPadding(0, 0, 80, 0);
					isnull = false;
				}
			}
		}

	};

	private void updateLvMain(List<PhoneContact> matchKey) {
		mAdapter.setDatas(matchKey);
	}

	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// The item comes from the list's adapter, so after filtering it is the contact
				// shown in that row; any exception is caught and printed.
				final PhoneContact item = (PhoneContact) parent
						.getItemAtPosition(position);
				
				
				show(item, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						// Only the phone number goes back, with RESULT_OK, and the activity
						// finishes without dismissing the dialog first.
						data.putExtra(SELECTEDRECOMMEND, item.getNum());
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Set from REQUEST_DIRECTION in bindView and read again by show to choose the dialog title.
	 */
	private int index=0;

	@SuppressLint("InflateParams")
	private void show(final PhoneContact data, View.OnClickListener lis){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		dialog.setView(v);
		v.findViewById(R.id.btn_pos).setOnClickListener(lis);
		v.findViewById(R.id.btn_neg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		((TextView) v.findViewById(R.id.tv_msg)).setText(data.getName());
		TextView titleTv = (TextView) v.findViewById(R.id.tv_title);
		if (index == 0) {
			titleTv.setText(R.string.dialog_title_txt);
		} else if (index == 2) {
			titleTv.setText(R.string.add_assistant_title_txt);
		}
		dialog.show();
	}
	

	class PhoneContactAdapter extends
			AdapterBase2<PhoneContact, PhoneContactAdapter.Holder> {

		protected PhoneContactAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_phone_contacts;
		}

		@Override
		protected Holder init(int position, View v) {
			Holder holder = new Holder();
			holder.tvIndex = find(R.id.index, v);
			holder.tvName = find(R.id.name, v);
			holder.tvPhoneNum = find(R.id.phone_num, v);
			holder.vIndexDivider = find(R.id.index_divider, v);
			return holder;

		}

		@Override
		protected void process(int position, Holder h) {
			// Null entries are skipped, leaving the recycled row's old text in place.
			PhoneContact pc = mDatas.get(position);
			if (pc != null) {
				PhoneContactCtl ctl = new PhoneContactCtl(pc);
				// The first row gets null as its previous contact, every other row gets the
				// contact just above it, so inflateIndex can set the index header and divider by
				// comparing the two.
				if (position == 0) {
					ctl.inflateIndex(h.tvIndex, h.vIndexDivider, null);
				} else {
					ctl.inflateIndex(h.tvIndex, h.vIndexDivider,
							mDatas.get(position - 1));
				}
				ctl.inflateName(h.tvName);
				ctl.inflateNum(h.tvPhoneNum);
			}

		}

		class Holder {
			TextView tvIndex, tvName, tvPhoneNum;
			View vIndexDivider;
		}

	}

	/**
	 * Adapts PhoneContact to AlphabetScrollBarAssistant by exposing its letter, pinyin, name and
	 * number, the list view, and an ordering.
	 */
	class Assistant extends AlphabetScrollBarAssistant<PhoneContact> {

		public Assistant(List<PhoneContact> datas) {
			super(datas);
		}

		@Override
		public String getLetter(PhoneContact t) {
			return t.getLetter();
		}

		@Override
		public ListView getListView() {
			return mLv;
		}

		@Override
		public void setLetter(PhoneContact t, String w) {
			t.setLetter(w);
		}

		@Override
		public void setPinyin(PhoneContact t, String pinyin) {
			t.setPinyin(pinyin);
		}

		@Override
		public String getName(PhoneContact t) {
			return t.getName();
		}

		@Override
		public String getNum(PhoneContact t) {
			return t.getNum();
		}

		@Override
		public Comparator<PhoneContact> getComparator() {
			return new Comparator<PhoneContact>() {

				@Override
				public int compare(PhoneContact lhs, PhoneContact rhs) {
					// Orders by pinyin ignoring case, e.g. "zhang" against "Li" compares 'z' with
					// 'l', gives a positive value, and puts Li first; a contact whose pinyin is
					// unset would throw here.
					String pinyinL = lhs.getPinyin();
					String pinyinR = rhs.getPinyin();
					return pinyinL.compareToIgnoreCase(pinyinR);
				}
			};
		}

	}

	protected CustomProgressDialog customProgressDialog = null;

	/**
	 * Dismisses and drops the dialog only while it is showing, so the next start builds a new one.
	 */
	protected void stopProgressDialog() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}

	protected void startProgressDialog() {
		// Stopping first keeps a showing dialog from being stacked; one that exists but is not
		// showing is reused.
		stopProgressDialog();
		if (customProgressDialog == null) {
			customProgressDialog = CustomProgressDialog.createDialog(this, true);
		}
		customProgressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses a progress dialog that is still showing when the activity is destroyed.
		stopProgressDialog();
	}

}
