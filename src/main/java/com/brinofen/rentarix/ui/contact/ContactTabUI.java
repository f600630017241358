/*
 * Shows the contacts from CASApplication that have at least one phone number, in a pull-to-refresh
 * list with a search box as its header and an alphabet bar for jumping by first letter. onCreate
 * builds the views and starts InitAsyncTask, which filters the contacts in the background, then
 * builds the letter index and either fills the list or reruns the current search. A search goes to
 * ContactService.queryContacts, and its answer comes back through onUpdateUI as a result list plus
 * a parallel list of highlight ranges that the adapter paints. The shared state is result (the
 * rows the adapter draws), contacts (the full filtered list) and isSearching, which switches the
 * adapter between plain and highlighted rows. Pull-to-refresh asks ContactService for verified
 * contacts, and each finish path saves a timestamp and closes the refresh spinner.
 */
package com.brinofen.rentarix.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.structure.ArrayLists;
import com.brinofen.rentarix.core.tools.NewContactPhotoLoader;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.contact.NameHighLight;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.model.list.SimpleContactHighLight;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.base.AlphabetScrollBar;
import com.brinofen.rentarix.ui.base.CCPLoadingLayout;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshBase;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.ui.base.VerticalScrollBar;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ProtocolUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Activity for the contact tab; it handles taps on rows by opening ContactDetailActivity for the
 * tapped contact.
 */
public class ContactTabUI extends CASActivity implements AdapterView.OnItemClickListener {


	/**
	 * Rows the adapter shows: the same list object as contacts when not searching, or the latest
	 * search hits when searching.
	 */
	private List<SimpleContact> result = new ArrayList<SimpleContact>();
	/**
	 * Parallel to result during a search, so index i holds the highlight ranges for result.get(i);
	 * null when no search is active.
	 */
	private ArrayList<SimpleContactHighLight> resultSchlList;// 保存查询结果的HighLight对象
	private ContactsAdapter mContactsAdapter;
	private EditText mSearchPanel;
	private ListView mSimpleContactListView;
	private RelativeLayout mSearcherView;
	private NewContactPhotoLoader mPhotoLoader;
	private CCPPullToRefreshListView mPullRefreshListView;

	/**
	 * First-letter to list-position map used by the alphabet bar; positions are offset by one for
	 * the search header.
	 */
	private HashMap<String, Integer> mFirstLetters;
	private String[] mLetterPos;
	private String[] mNamePos;

	private int screen_widthPixels;
	private final int SCREEN_WIDTHPIXELS = 320;

	private ImageView mSearchDel;
	
	// 在作检索的时候，加载联系人列表禁止滚动
	private boolean isSearching = false;
	private boolean isScolling = false;

	/**
	 * 按字母定位
	 */
	private AlphabetScrollBar mLetterScrollBar;

	/**
	 * All contacts with at least one phone, set by InitAsyncTask.onPostExecute; null until the
	 * first load finishes.
	 */
	private List<SimpleContact> contacts;

	@Override
	protected int getLayoutId() {
		return R.layout.tab_contact;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the shared contact cache only when it is still empty, so returning to the tab does
		// not reload it.
		if (ContactsCache.getInstance().getContacts() == null) {
			ContactsCache.getInstance().load();
		}
		// The pull-to-refresh list must exist before onCreateSerchView adds its header and before
		// bindContactView sets the adapter.
		mSimpleContactListView = doJoinPullDownListView(R.layout.local_contact);
		// Looks up the loading header by the fixed id 100 and relabels it only if it is present.
		CCPLoadingLayout load = (CCPLoadingLayout) findViewById(100);
		if (load != null) {
			load.setPullLabel(getString(R.string.contact_pull_to_refresh_pull_label));
			load.setReleaseLabel(getString(R.string.contact_pull_to_refresh_release_label));
			load.setRefreshingLabel(getString(R.string.contact_pull_to_refresh_refreshing_label));
		}

		registerForContextMenu(mSimpleContactListView);
		mSimpleContactListView.setOnItemClickListener(this);

		// These actions reach onReceiveBroadcast, where a contacts-init action reloads the list
		// and a logout redraws it.
		registerReceiver(new String[] { "com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS",
				"com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER",
				"com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT" });

		// 创建搜索View
		onCreateSerchView();

		// 初始化字母选择UI
		initLetterUIResourceRefs();

		// 绑定、加载联系人列表
		// 绑定UI和数据
		bindContactView();
	}

	/**
	 * 初始化视图引用
	 */
	private void initLetterUIResourceRefs() {
		// Runs only once, so repeated calls do not stack a second letter listener.
		if (null == mLetterScrollBar) {
			mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.address_scrollbar);
			mLetterScrollBar.setOnLettersTouchListener(new VerticalScrollBar.OnLettersTouchListener() {

				@Override
				public void onLetter(String letter) {
					// Letters with no contacts are absent from mFirstLetters and are ignored, so
					// touching them does not move the list.
					if (mFirstLetters != null && mFirstLetters.get(letter) != null) {
						int position = mFirstLetters.get(letter);
						mSimpleContactListView.setSelection(position);
					}

				}

			});
		}

	}

	/**
	 * 创建下拉刷新列表
	 */
	protected final ListView doJoinPullDownListView(int layout_id) {
		mPullRefreshListView = (CCPPullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setListView(this, layout_id, true);
		mPullRefreshListView.setOnRefreshListener(new CCPPullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRefreshPullDownListView();
			}
		});
		return mPullRefreshListView.getRefreshableView();
	}

	/**
	 * Gives up early and closes the spinner when there is no network, while a search is shown, or
	 * when Global.IsActive is false; otherwise the spinner stays open until the request callback
	 * runs.
	 */
	protected void doRefreshPullDownListView() {
		if (!ProtocolUtil.isConnected()) {
			ToastUtil.showMessage(R.string.current_network_unreachable);
			stopPullDownListView(false);
			return;
		}

		if (isSearching || !Global.IsActive) {
			stopPullDownListView(false);
			return;
		}

		// Success and error both finish the same way, so the spinner closes and the update time is
		// saved even when the request fails.
		ContactService.getInstance().getVerifyIcalls(new HttpResponse() {

			@Override
			public void onSuccess(SCRequest response) {
				stopContactUpdateOver();
			}

			@Override
			public void onError(String reason) {
				stopContactUpdateOver();
			}
		}, null, CheckUtil.getMobiles(0, null));
	}

	/**
	 * Stores the refresh time in preferences and shows it as the list's update time; the label is
	 * posted to the list view so it runs on the UI thread.
	 */
	private void stopContactUpdateOver() {
		try {
			final long currentTimeMillis = System.currentTimeMillis();
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE, currentTimeMillis, true);
			mPullRefreshListView.post(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.setUpdatetime(DateUtil.getDateString(currentTimeMillis, 3));
				}
			});
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
		// Runs even when saving the preference throws, so the spinner is always closed.
		stopPullDownListView(false);
	}

	/**
	 * Posts to the activity handler so it can be called from network callback threads; every
	 * caller shown passes false, which restores the list background when the view reports
	 * isControl_Refresh_Loading.
	 */
	protected final void stopPullDownListView(final boolean showNetError) {
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
					boolean control_Refresh_Loading = mPullRefreshListView.isControl_Refresh_Loading();
					if (control_Refresh_Loading) {
						if (!showNetError) {
							if (mPullRefreshListView != null) {
								ListView v = (ListView) mPullRefreshListView.getAdapterView();
								v.setBackgroundResource(R.drawable.dialup_common_list_view);
							}
						}
					}
				}
			}

		});
	}

	/**
	 * 绑定数据到联系人页面list上
	 */
	private void bindContactView() {
		LogUtil.v("The initializer list data , then binding to ListView");
		if (mContactsAdapter == null) {
			mContactsAdapter = new ContactsAdapter();
		}

		mSimpleContactListView.setAdapter(mContactsAdapter);

		// Cancels an earlier load still running; a cancelled AsyncTask does not call
		// onPostExecute, so an older load cannot overwrite a newer one.
		if (mInitAsyncTask != null) {
			mInitAsyncTask.cancel(true);
		}
		mInitAsyncTask = new InitAsyncTask();
		mInitAsyncTask.execute();
	}

	private void onCreateSerchView() {

		if (mSearcherView == null) {
			// The search bar is added as list header 0, which is why item positions and letter
			// positions are shifted by one.
			mSearcherView = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_search, null);
			mSimpleContactListView.addHeaderView(mSearcherView);
			mSearchPanel = (EditText) mSearcherView.findViewById(R.id.searchEt);
			mSearchDel = (ImageView) mSearcherView.findViewById(R.id.search_del);
			mSearchDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the text fires SearchTextWatcher with an empty keyword, which
					// restores the full list.
					mSearchPanel.getText().clear();
				}
			});
			mSearchPanel.addTextChangedListener(new SearchTextWatcher(true));
		}
	}

	/**
	 * Builds the letter index from the pinyin-name initials of contacts, in list order. Example:
	 * names Anna, Alex, Bob, 9x give A→1, B→3, #→4, and "%"→0 points at the search header. Arrays
	 * have size+1 so slot i+1 matches list position i+1. A letter only gets an entry where it
	 * differs from the contact before it; if the same letter appears again after another one, its
	 * entry is replaced by the later start.
	 */
	private void setAlphaIndex() {
		mFirstLetters = new HashMap<String, Integer>();
		mLetterPos = new String[contacts.size() + 1];
		mNamePos = new String[contacts.size() + 1];
		mFirstLetters.put("%", 0);
		for (int i = 0; i < contacts.size(); i++) {
			String p = getAlpha(contacts.get(i).getQpNameStr());
			String prev = i - 1 >= 0 ? getAlpha(contacts.get(i - 1).getQpNameStr()) : " ";
			if (!prev.equals(p)) {
				String s = getAlpha(contacts.get(i).getQpNameStr());
				mFirstLetters.put(s, i + 1);
				mLetterPos[i + 1] = s;
			}
			String name = getNameAlpha(contacts.get(i).getName());
			mNamePos[i + 1] = name;
		}
	}

	/**
	 * Returns the upper-cased first non-blank character when it is an ASCII letter, and "#" for
	 * digits, other scripts, null or blank input; for example " bob" gives "B".
	 */
	private String getAlpha(String str) {
		String alpha = "#";
		if (str == null || str.trim().length() == 0) {
			return alpha;
		}
		String c = str.trim().substring(0, 1);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c).matches()) {
			alpha = c.toUpperCase();
		}
		return alpha;
	}

	/**
	 * Like getAlpha but keeps the first trimmed character as it is, whatever it is, with "#" only
	 * for null or blank input.
	 */
	private String getNameAlpha(String str) {
		String alpha = "#";
		if (str == null || str.trim().length() == 0) {
			return alpha;
		}
		alpha = str.trim().substring(0, 1);
		return alpha;
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);

		if (intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		LogUtil.v("receive action : " + action);
		// Clears cached photos before rebinding so rows fetch fresh pictures; mPhotoLoader exists
		// because the adapter constructor created it during onCreate.
		if ("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS".equals(action)
				|| "com.brinofen.rentarix.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER".equals(action)) {
			mPhotoLoader.clearCache();
			bindContactView();
			return;
		} else if ("com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT".equals(action)) {
			if (mContactsAdapter != null) {
				mContactsAdapter.notifyDataSetChanged();
			}
			return;
		}
	}

	@Override
	public void onContactsStateChanged(ArrayList<ContactState.Entry> entryList) {
		super.onContactsStateChanged(entryList);
		// Tells this screen, through its own receiver, to reload the contacts, then records the
		// update time and closes the spinner as a finished refresh does.
		sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS"));
		final long currentTimeMillis = System.currentTimeMillis();
		try {
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE, currentTimeMillis, true);
			mPullRefreshListView.post(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.setUpdatetime(DateUtil.getDateString(currentTimeMillis, 3));
				}
			});
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
		stopPullDownListView(false);
	}

	@Override
	protected void onResume() {
		// Shows the saved last-update time when it is above zero, and hides the label when nothing
		// has been saved yet.
		if (Global.IsActive) {
			SharedPreferences sharedPreferences = CCPPreferences.getSharedPreferences();
			long lastContactUpdateTime = sharedPreferences.getLong(CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE.getId(),
					(Long) CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE.getDefaultValue());
			if (lastContactUpdateTime > 0L) {
				mPullRefreshListView.setUpdatetime(DateUtil.getDateString(lastContactUpdateTime, 3));
			} else {
				mPullRefreshListView.hideUpdatetime();
			}
		}
		super.onResume();
	}

	@Override
	protected void releaseUIUpdated(Document doc) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(getLogUtilsTag(ContactTabUI.class), "onDestroy");
		if (result != null) {
			result.clear();
			result = null;
		}
		if (mLetterScrollBar != null) {
			mLetterScrollBar.releaseLetterTouchListener();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position 0 is the search header, so row n maps to result.get(n - 1).
		if (position > 0) {
			SimpleContact sc = result.get(position - 1);
			long contact_id = sc.getId();
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra("rawContactId", contact_id);
			startActivity(intent);
		}
	}

	private InitAsyncTask mInitAsyncTask;

	/**
	 * load contact在解析的耗时操作
	 */
	private class InitAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Filtered contacts built off the UI thread; the main thread reads it only in
		 * onPostExecute.
		 */
		ArrayList<SimpleContact> newContacts = new ArrayList<SimpleContact>();
		ArrayLists<SimpleContact> cs;
		ArrayList<SimpleContact> newResult = new ArrayList<SimpleContact>();

		public InitAsyncTask() {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// After the first run newResult is the same object as newContacts, so the clear on it
			// empties that shared list too.
			if (newContacts != null) {
				newContacts.clear();
			} else {
				newContacts = new ArrayList<SimpleContact>();
			}
			if (newResult != null) {
				newResult.clear();
			}
			// From here newResult and newContacts are one list, so the full list and the shown
			// list start out as the same object.
			newResult = newContacts;
			cs = CASApplication.getInstance().getContacts();
			if (cs != null) {
				for (SimpleContact sc : cs) {
					// Contacts without any phone number are left out of the tab.
					if (sc.getPhoneList() == null || sc.getPhoneList().size() == 0) {
						continue;
					}
					newContacts.add(sc);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// A null contact source leaves the screen unchanged, with the loading tips still
			// showing.
			if (cs != null) {
				findViewById(R.id.loading_tips_area).setVisibility(View.GONE);
				contacts = newContacts;
				setAlphaIndex();

				String keywords;
				// If the user typed while loading, the search is run again against the new list
				// and its result arrives later through onUpdateUI.
				if (mSearchPanel != null
						&& (keywords = mSearchPanel.getText().toString().trim()).length() > 0) {// 如果输入框有内容，继续查询列表
					isSearching = true;
					ContactService.getInstance().queryContacts(ContactTabUI.this, keywords, contacts,
							new ArrayList<SimpleContactHighLight>());
					mSearchDel.setVisibility(View.VISIBLE);
				} else {
					result = newResult;
					mContactsAdapter.notifyDataSetChanged();
				}

				if (mSearchPanel != null)
					mSearchPanel.setHint(getString(R.string.contact_count, newContacts.size()));
			}

		}
	}

	private class SearchTextWatcher implements TextWatcher {
		boolean isAllContacts = true;

		public SearchTextWatcher(boolean isAllContacts) {
			this.isAllContacts = isAllContacts;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String keyword = s.toString().trim();

			// isAllContacts is true for the one watcher created here, so each edit is handled.
			if (isAllContacts) {
				if (keyword.length() > 0) {
					isSearching = true;
					// The query is asynchronous; result is not changed here but in onUpdateUI when
					// the answer arrives.
					ContactService.getInstance().queryContacts(ContactTabUI.this, keyword, contacts,
							new ArrayList<SimpleContactHighLight>());
					mSearchDel.setVisibility(View.VISIBLE);
				} else {
					isSearching = false;
					// Restores the full list; before the first load completes contacts is null, so
					// an empty list is shown instead.
					result = contacts != null ? contacts : new ArrayList<SimpleContact>();
					if (resultSchlList != null) {
						resultSchlList.clear();
						resultSchlList = null;
					}
					mContactsAdapter.notifyDataSetChanged();
					mSearchDel.setVisibility(View.INVISIBLE);
				}
			}
			if (mPullRefreshListView != null) {
				// Pull-to-refresh is blocked while searching so a refresh cannot run under the
				// search results.
				mPullRefreshListView.setDisableScroll(isSearching);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		// Search answer: dataList holds the matched contacts and getObject the highlight entry for
		// each of them, in the same order.
		if ("101025".equals(doc.getRequestKey())) {// 查询联系人
			// 用户检索结果处理
			try {
				ArrayList<SimpleContact> newResult = (ArrayList) doc.getDataList();
				ArrayList<SimpleContactHighLight> newResultSchlList = (ArrayList) doc.getObject();
				if (newResult == null || newResultSchlList == null) {
					return;
				}
				// The lists must be the same size because getView looks up resultSchlList by the
				// row position of result; a mismatched reply is dropped and the old rows stay.
				if (newResult.size() != newResultSchlList.size()) {
					return;
				}
				result = newResult;
				resultSchlList = newResultSchlList;
			} catch (Exception e) {
				e.printStackTrace();

				return;
			}
			mContactsAdapter.notifyDataSetChanged();
		} else if ("101016".equals(doc.getRequestKey())) {// 返回已经审核过的Icalls联系人一览
			if (doc instanceof ContactState) {
				ContactState doc2 = (ContactState) doc;
				UserSipInfoStorage.getInstance().addContactState(doc2.getEntryList());
				sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS"));
			}

			long currentTimeMillis = System.currentTimeMillis();
			try {
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE, currentTimeMillis, true);
				final long temp = currentTimeMillis;
				mPullRefreshListView.post(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.setUpdatetime(DateUtil.getDateString(temp, 3));
					}
				});
			} catch (InvalidClassException e) {
				e.printStackTrace();
			}
			// Closes the spinner whether or not the reply was a ContactState.
			stopPullDownListView(false);
		}
	}

	@Override
	public void onError(String requestKey, Exception ex) {
		super.onError(requestKey, ex);
		// Closes the spinner on request failures so pull-to-refresh does not stay stuck
		// refreshing.
		stopPullDownListView(false);
	}

	@Override
	public void onRequestError(int event, String reason) {
		super.onRequestError(event, reason);
		stopPullDownListView(false);
	}

	private class ContactsAdapter extends BaseAdapter {

		private class ViewHolder {
			ImageView photoIv;
			ImageView xFriendIv;
			TextView nameTv;
			TextView pyNameTv;// 拼音名称
			TextView numTv;
		}

		/**
		 * Highlight color read once from resources and used for every match span.
		 */
		private final int mHighlight;

		private Bitmap mDefaultPhotoBitmap;
		/**
		 * One builder is reused for every row and cleared before each use; the spans are placed by
		 * character offsets into the text just appended.
		 */
		private SpannableStringBuilder builder;

		public ContactsAdapter() {
			mHighlight = getResources().getColor(R.color.highlight);
			builder = new SpannableStringBuilder();
			mDefaultPhotoBitmap = Global.getCacheBitmap("icon_touxiang_persion_gray");
			// The photo loader is created with the adapter; each finished photo redraws the list,
			// and getView then finds it in the cache.
			mPhotoLoader = new NewContactPhotoLoader(getApplicationContext(), new NewContactPhotoLoader.PhotoLoadCallBack() {
				@Override
				public void onPhotoLoaded() {
					ContactsAdapter.this.notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return result.size();
		}

		@Override
		public Object getItem(int position) {
			return result.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Reuses the row views kept in the tag, and inflates and caches them only for new
			// rows.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.list_contact_item, null);
				holder = new ViewHolder();
				holder.photoIv = (ImageView) convertView.findViewById(R.id.ImageView_Photo);
				holder.xFriendIv = (ImageView) convertView.findViewById(R.id.ImageView_x_friend);
				holder.xFriendIv.setImageResource(R.drawable.icon_ihu_tag);
				holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.pyNameTv = (TextView) convertView.findViewById(R.id.tv_pyName);
				holder.numTv = (TextView) convertView.findViewById(R.id.tv_num);
				convertView.setTag(holder);
			}

			SimpleContact contact = result.get(position);

			String name = contact.getName();
			List<Phone> phoneList = contact.getPhoneList();

			boolean isXFriend = false;
			String isOnline = null;

			if (Global.IsActive) {
				isXFriend = true;
			}

			// Highlighted layout is used only while searching and after onUpdateUI has supplied
			// the highlight list.
			if (isSearching && resultSchlList != null) {
				SimpleContactHighLight schl = resultSchlList.get(position);
				builder.clear();
				if (name != null && name.trim().length() > 0) {
					List<NameHighLight> namehlList = schl.namehlList;

					// A pinyin match paints each begin..end range over the pinyin string and shows
					// it under the name; the offsets must lie inside the pinyin string or setSpan
					// throws.
					if (namehlList != null && namehlList.size() > 0) {
						holder.nameTv.setText(name);
						holder.nameTv.setMaxWidth(120);
						builder.append(contact.getQpNameStr());
						for (NameHighLight hl : namehlList) {
							builder.setSpan(new ForegroundColorSpan(mHighlight), hl.begin, hl.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						holder.pyNameTv.setText(builder);
						holder.pyNameTv.setVisibility(View.VISIBLE);
					} else {
						if (screen_widthPixels > SCREEN_WIDTHPIXELS) {
							holder.nameTv.setMaxWidth(1000);
						} else {
							holder.nameTv.setMaxWidth(200);
						}

						holder.pyNameTv.setText(contact.getQpNameStr());
						// A negative nameEnd means the name itself has no match, so it is shown
						// without a span.
						if (schl.nameEnd >= 0) {
							builder.append(name);
							builder.setSpan(new ForegroundColorSpan(mHighlight), schl.nameBegin, schl.nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.nameTv.setText(builder);
						} else {
							holder.nameTv.setText(name);
						}
						holder.pyNameTv.setVisibility(View.INVISIBLE);
					}
				}

				if (phoneList != null && phoneList.size() > 0) {
					// Shows the phone that matched, chosen by phoneIndex, rather than the first
					// one; its online flag also decides the tag icon below.
					Phone phone = phoneList.get(schl.phoneIndex);
					String number = phone.getPhoneNum();
					isOnline = phone.getOnline();
					if (schl.phoneEnd >= 0) {// 号码中有匹配内容
						builder.clear();
						builder.append(number);
						builder.setSpan(new ForegroundColorSpan(mHighlight), schl.phoneBegin, schl.phoneEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.numTv.setText(builder);
					} else {
						holder.numTv.setText(number);
					}
					if (name == null || name.trim().length() == 0) {
						holder.nameTv.setText(number);
					}
				} else {
					holder.numTv.setText("");
					if (name == null || name.trim().length() == 0) {
						// A contact with neither a name nor a phone is shown as "(未知)".
						holder.nameTv.setText("(未知)");
					}
				}
			} else {
				holder.nameTv.setMaxWidth(1000);
				if (name != null && name.trim().length() > 0) {
					holder.pyNameTv.setVisibility(View.INVISIBLE);
					holder.nameTv.setText(name);
				}
				if (phoneList != null && phoneList.size() > 0) {
					// Outside a search the first phone is shown, and it also stands in for a
					// missing name.
					String mainNumber = phoneList.get(0).getPhoneNum();
					for (Phone phone : phoneList) {
						if (phone == null || phone.getPhoneNum() == null || phone.getPhoneNum().length() <= 0) {
							continue;
						}
					}
					if (!TextUtil.isEmpty(mainNumber)) {
						holder.numTv.setText(mainNumber);
						if (name == null || name.trim().length() == 0) {
							holder.nameTv.setText(mainNumber);
						}
					}
				} else {
					holder.numTv.setText("");
					if (name == null || name.trim().length() == 0) {
						holder.nameTv.setText("(未知)");
					}
				}
			}

			// A cached photo is used when there is one; otherwise the default picture is shown and
			// a load is started only for contacts whose photo id is non-zero.
			if (mPhotoLoader.getPhoto(contact.getId()) != null) {
				holder.photoIv.setImageBitmap(mPhotoLoader.getPhoto(contact.getId()));
			} else {
				holder.photoIv.setImageBitmap(mDefaultPhotoBitmap);
				if (contact.getPhotoId() != 0) {
					mPhotoLoader.load(contact);
				}
			}

			// isOnline is set only in the search branch, so the tag shows only on search rows
			// whose phone has an online value while Global.IsActive.
			if (isXFriend && !TextUtil.isEmpty(isOnline)) {
				holder.xFriendIv.setVisibility(View.VISIBLE);
				if ("1".equals(isOnline)) {
					holder.xFriendIv.setImageResource(R.drawable.icon_ihu_tag);
				} else {
					holder.xFriendIv.setImageResource(R.drawable.icon_ihu_tag);
				}
			} else {
				holder.xFriendIv.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
