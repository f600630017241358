/*
 * Shows the phone's contacts in a list with a search box, opens a contact's details on tap, and
 * offers SMS invitations to contacts without a SIP account. Contacts come from ContactsCache and
 * get their SIP state filled in by loadContacts, which runs when the init-contacts broadcast
 * arrives; onResume only asks the cache to reload. Typing in the search field re-filters and sorts
 * into mSearchResult and hands that list to the adapter. Item clicks read from the search result
 * or from the full list, depending on whether the field has text. Inviting opens the messaging app
 * directly for a single number, or goes through a dialog of numbers when there are several.
 */
package com.brinofen.rentarix.ui.contact;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.consult.util.ContactComparator1;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.structure.ArrayLists;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手机联系人列表
 */
public class MobileFriendUI extends CASActivity {

	private TextView mFriendEmptyTips;
	private TextView mSearchEmptyTips;
	private ListView mFriendLv;
	private static EditText et_search;
	/**
	 * Filtered, sorted contacts shown while searching; it is cleared and rebuilt on every text
	 * change.
	 */
	private List<SimpleContact> mSearchResult = new ArrayList<SimpleContact>();
	private MobileFriendApapter mApapter;
	private static Drawable mIconSearchClear;
	private static Drawable mIconSearchDefault;
	/**
	 * First phone number of the contact most recently bound in getView, used as the row label when
	 * a contact's name is blank.
	 */
	private String mainNumber;

	/**
	 * Full contact list from ContactsCache, null until loadContacts runs; both the search and the
	 * item click read from it.
	 */
	private ArrayLists<SimpleContact> mSimpleContacts;

	@Override
	protected void onUpdateUI(Document doc) throws Exception {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.mobile_friend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 读取联系人
	 */
	private void loadContacts() {
		this.mSimpleContacts = ContactsCache.getInstance().getContacts();
		if (null != this.mSimpleContacts) {
			// Fills in each contact's SIP state from storage, which getView later reads through
			// getSipaccount to choose between the invite button and the added label.
			UserSipInfoStorage.getInstance().queryAllContactState(mSimpleContacts);
		}
		mApapter.setData(this.mSimpleContacts);
		// The hint shows the contact count, so 12 loaded contacts put "12" into the hint string; a
		// null list counts as 0.
		et_search.setHint(
				this.getResources().getString(R.string.enterprise_all_contact_search_hint,
						"" + (mSimpleContacts == null ? 0 : mSimpleContacts.size())));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is not refilled here but in loadContacts, when the init-contacts broadcast
		// arrives.
		ContactsCache.getInstance().reload();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Both actions are handled in onReceiveBroadcast: the delete action closes the screen and
		// the init action loads the contacts.
		registerReceiver(new String[] { "com.brinofen.rentarix.intent.CASIntent.ACTION_DELETE_CONATCT_FROM_PHONEBOOK",
				"com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS" });
		mFriendEmptyTips = (TextView) findViewById(R.id.mobile_friend_empty_msg_tip_tv);
		mFriendEmptyTips.setText(R.string.mobile_friend_empty_qmsg_tip);
		mSearchEmptyTips = (TextView) findViewById(R.id.empty_mobile_friend_search_tip_tv);
		mSearchEmptyTips.setText(R.string.mobile_search_no_friend);
		mFriendLv = (ListView) findViewById(R.id.mobile_friend_lv);
		et_search = (EditText) findViewById(R.id.search_name1);
		Resources res = getResources();
		mIconSearchDefault = res.getDrawable(R.drawable.search);
		mIconSearchClear = res.getDrawable(R.drawable.txt_search_clear);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit re-runs the search, so clearing the text brings back the full sorted
				// list.
				matchKey(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, null, null);
				} else {
					et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, mIconSearchClear, null);
					et_search.setPadding(10, 0, 18, 0);
				}
			}
		});
		et_search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// 判断是否点击了右侧的清除图标
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					// The clear icon is treated as the right 38 pixels of the field: on a
					// 500-pixel-wide field, a release at x above 462 with text present clears the
					// field.
					if (curX > v.getWidth() - 38 && !TextUtils.isEmpty(et_search.getText())) {
						// 清除搜索内容
						et_search.setText("");
						// 临时关闭输入类型，避免弹出软键盘
						int cacheInputType = et_search.getInputType();
						et_search.setInputType(InputType.TYPE_NULL);
						et_search.onTouchEvent(event);
						et_search.setInputType(cacheInputType);
						// Returning true consumes this release so the EditText's own touch
						// handling is skipped for it; every other touch returns false and falls
						// through.
						flag = true;
					}
					break;
				}
				return flag;
			}
		});

		mFriendLv.setEmptyView(mFriendEmptyTips);
		setDisplayShowHomeEnalbed(false);
		setActionBarTitle(R.string.find_friends_by_other_way);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return true;
			}
		});
		mApapter = new MobileFriendApapter(this);
		mFriendLv.setAdapter(mApapter);
		mFriendLv.setOnItemClickListener(this.mItemClickListener);
	}

	/**
	 * 模糊搜索
	 * 
	 * @param key
	 *            搜索匹配的关键字
	 */
	private void matchKey(String key) {
		if (mSearchResult == null) {
			mSearchResult = new ArrayList<SimpleContact>();
		}
		mSearchResult.clear();
		if (mSimpleContacts != null) {
			if (!TextUtils.isEmpty(key)) {
				// The key is converted by CharactorParse.getSpell before matching, and each
				// contact is tested against that converted form through
				// ContactComparator1.contains.
				String consequence = CharactorParse.getSpell(key);
				for (Object o : mSimpleContacts) {
					if (ContactComparator1.contains((SimpleContact) o, consequence)) {
						mSearchResult.add((SimpleContact) o);
					}
				}
			} else {
				// An empty key copies every contact into the result, so the sort below reorders
				// mSearchResult and not the cache's own list.
				for (SimpleContact s : mSimpleContacts) {
					mSearchResult.add(s);
				}
			}
		}
		// Sorting runs on every call, so both filtered and unfiltered results follow
		// ContactComparator1 order.
		Collections.sort(mSearchResult, new ContactComparator1());
		mApapter.setData(mSearchResult);
	}

	/**
	 * onItemClick
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < 0) {
				return;
			}
			int headerViewsCount = mFriendLv.getHeaderViewsCount();
			if (position < headerViewsCount) {
				// 点击的是HeaderView
				return;
			} else {// 此处需要减去HeaderView，因为adapter是不包含HeaderView的。
				// The list position counts header rows that the adapter does not hold, so with one
				// header, position 3 maps to adapter index 2.
				position = position - headerViewsCount;
			}
			SimpleContact sc = null;
			if (mSimpleContacts != null && mSimpleContacts.size() > 0) {
				// Non-empty search text means the row is read from mSearchResult; otherwise the
				// index is read from the full contact list.
				if (!(et_search == null || TextUtils.isEmpty(et_search.getText().toString()))) {
					sc = mSearchResult.get(position);
				} else {
					sc = mSimpleContacts.get(position);
				}
			}

			if (sc == null) {
				LogUtil.e(LogUtil.getLogUtilsTag(getClass()), "null user at position = " + position);
				return;
			}
			long contact_id = sc.getId();
			Intent intent = new Intent(MobileFriendUI.this, ContactDetailActivity.class);
			// The detail screen receives the contact id as rawContactId and mobileInPhone set to
			// true.
			intent.putExtra("rawContactId", contact_id);
			intent.putExtra("mobileInPhone", true);
			startActivity(intent);
		}
	};

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		if ("com.brinofen.rentarix.intent.CASIntent.ACTION_DELETE_CONATCT_FROM_PHONEBOOK".equals(intent.getAction())) {
			finish();
		} else if ("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS".equals(intent.getAction())) {
			loadContacts();
		}
	}

	/**
	 * 为联系人发邀请短信
	 * 
	 * @param phoneList
	 *            联系人电话号码列表
	 */
	private void sendSms(List<Phone> phoneList) {
		// No numbers only shows a toast, one number opens the messaging app with the invite text,
		// and more numbers let the user pick one from a dialog.
		if (phoneList == null || phoneList.size() == 0) {
			ToastUtil.showMessage(R.string.contact_none_phone_num);
			return;
		}
		int count = phoneList.size();
		if (count == 1) {
			CCPAppManager.startSystemMessage(this, phoneList.get(0).getPhoneNum(), getString(R.string.invite_body));
			return;
		}
		String[] items = new String[count];
		for (int i = 0; i < items.length; i++) {
			items[i] = phoneList.get(i).getPhoneNum();
		}
		showMultiMobilePhoneChoice(R.string.contact_select_phone_invite_num, items);
	}

	private void showMultiMobilePhoneChoice(final int id, String[] items) {

		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(MobileFriendUI.this);

		alertBuilder.setCancleble(false).setTitle(id)

				.setNegativeButton(R.string.dialog_cancel_button, null);

		View customView = View.inflate(MobileFriendUI.this, R.layout.ccp_alert_switch, null);

		LinearLayout switchContainer = (LinearLayout) customView.findViewById(R.id.switcher_container);

		TextView tipsTv = (TextView) customView.findViewById(R.id.tips_tv);
		tipsTv.setVisibility(View.GONE);

		final int length = (items).length;

		for (int index = 0; index < length; index++) {
			final String set = items[index];
			// Each row gets its own listener bound to the container and the title id; on click,
			// the id decides whether an invite is sent.
			setDialogItemView(switchContainer, set, false, new ItemClickListener(switchContainer, id));
		}
		alertBuilder.setCustomView(customView);

		final CCPAlertDialog create = alertBuilder.create();
		// The dialog is stored on the container's tag so ItemClickListener can dismiss it; the tag
		// is set before show, so it is present by the time any row can be tapped.
		switchContainer.setTag(create);
		create.show();
	}

	private void setDialogItemView(LinearLayout rootView, CharSequence text, boolean netPhone, View.OnClickListener l) {

		TextView textView = (TextView) View.inflate(MobileFriendUI.this, R.layout.radio_btn_item, null);

		textView.setText(text);
		// The row text doubles as its tag, so the click handler reads the phone number back from
		// the view.
		textView.setTag(text);

		rootView.addView(textView);

		textView.setOnClickListener(l);

		// netPhone only picks the checked or the normal round drawable on the right; the one call
		// in this class passes false.
		if (netPhone) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_checked, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_normal, 0);
		}
	}

	/**
	 * Click handler for one number row of the invite dialog; it sends the invitation only when the
	 * dialog was opened with the invite title id.
	 */
	private final class ItemClickListener implements View.OnClickListener {

		private final LinearLayout mSwitchContainer;
		private final int mId;

		public ItemClickListener(LinearLayout switchContainer, int id) {
			this.mSwitchContainer = switchContainer;
			this.mId = id;
		}

		@Override
		public void onClick(final View v) {
			String mobilePhone = (String) v.getTag();
			if (mId == R.string.contact_select_phone_invite_num) {
				CCPAppManager.startSystemMessage(MobileFriendUI.this, mobilePhone, getString(R.string.invite_body));
			}

			// Dismissal is posted so it runs after the current click handling ends, and it fetches
			// the dialog from the container's tag.
			v.post(new Runnable() {

				@Override
				public void run() {
					((Dialog) mSwitchContainer.getTag()).dismiss();
				}
			});
		}
	}

	/**
	 * Adapter whose rows show a contact's label and either an invite button or an added mark;
	 * setData replaces its contents as a whole.
	 */
	public class MobileFriendApapter extends ArrayAdapter<SimpleContact> {
		private final LayoutInflater mInflater;

		public MobileFriendApapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * 设置需要显示的列表数据，并通知listview刷新
		 * 
		 * @param data
		 *            需要显示的列表数据
		 */
		public void setData(List<SimpleContact> data) {

			// 清空数据
			setNotifyOnChange(false);
			// Clearing with notifications off avoids redrawing an empty list; turning them back on
			// makes each add below notify the list, and a null list leaves it empty.
			clear();
			setNotifyOnChange(true);

			if (data != null) {
				for (SimpleContact appEntry : data) {
					add(appEntry);
				}
			}
		}

		class ViewHolder {
			TextView friendName;
			TextView friendAddstate;
			TextView friendInvite;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View view;

			// A recycled view without a holder tag is inflated anew, so every reused row has its
			// three text views cached.
			if (convertView == null || convertView.getTag() == null) {
				view = mInflater.inflate(R.layout.mobile_friend_item, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.friendName = (TextView) view.findViewById(R.id.mobile_friend_name);
				mViewHolder.friendAddstate = (TextView) view.findViewById(R.id.mobile_friend_add_state);
				mViewHolder.friendInvite = (TextView) view.findViewById(R.id.mobile_friend_invite_tv);
				view.setTag(mViewHolder);
			} else {
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			}
			final SimpleContact item = getItem(position);
			if (item != null) {
				String name = item.getName();
				List<Phone> phoneList = item.getPhoneList();
				if (null == phoneList || phoneList.size() == 0) {
					mViewHolder.friendName.setText(item.getName());
				} else {
					Phone phone = phoneList.get(0);
					mainNumber = phone.getPhoneNum();
				}

				// A non-blank name is shown; with a blank name and a non-empty mainNumber, that
				// number is shown instead.
				if (null != name && name.trim().length() > 0) {
					mViewHolder.friendName.setText(item.getName());
				}
				if (!TextUtil.isEmpty(mainNumber) && (name == null || name.trim().length() == 0)) {
					mViewHolder.friendName.setText(mainNumber);
				}
				// Contacts without a SIP account get the invite button, and those with one get the
				// added label instead.
				if (TextUtils.isEmpty(item.getSipaccount())) {
					mViewHolder.friendInvite.setVisibility(View.VISIBLE);
					mViewHolder.friendAddstate.setVisibility(View.GONE);
				} else {
					mViewHolder.friendInvite.setVisibility(View.GONE);
					mViewHolder.friendAddstate.setVisibility(View.VISIBLE);
					mViewHolder.friendAddstate.setText(R.string.friend_added);
				}
				// The listener is set on every bind, so a recycled row's button always invites the
				// contact the row currently shows.
				mViewHolder.friendInvite.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendSms(item.getPhoneList());
					}
				});
			}
			return view;
		}
	}

}
