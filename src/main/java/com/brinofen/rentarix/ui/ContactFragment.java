/*
 * Shows contacts that have at least one phone number in a list with a search header, an alphabet
 * scroll bar and photos loaded in the background. onCreate builds the search header and scroll
 * bar, then bindContactView sets the adapter and starts InitAsyncTask. That task filters the
 * application's contact list off the main thread, and its onPostExecute stores the list in
 * contacts, rebuilds the letter index and, when the search box is blank, points result at it. The
 * adapter reads its rows from result, and item clicks index result shifted by one for the header
 * view. Contact-change broadcasts clear the photo cache and rerun the load.
 */
package com.brinofen.rentarix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.structure.ArrayLists;
import com.brinofen.rentarix.core.tools.NewContactPhotoLoader;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.contact.NameHighLight;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.model.list.SimpleContactHighLight;
import com.brinofen.rentarix.ui.base.AlphabetScrollBar;
import com.brinofen.rentarix.ui.base.VerticalScrollBar;
import com.brinofen.rentarix.ui.contact.ContactDetailActivity;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactFragment extends CASActivity implements AdapterView.OnItemClickListener{

	@Override
	protected int getLayoutId() {
		return R.layout.tab_contact;
	}
	/**
	 * Contacts that have at least one phone number, replaced after each load; setAlphaIndex builds
	 * the scroll bar index from this list.
	 */
	private List<SimpleContact> contacts;
	private ContactsAdapter mContactsAdapter;
	/**
	 * List the adapter reads its rows from. It starts empty, so getCount is 0 before the first
	 * load. It is pointed at contacts whenever the search box is blank, and onDestroy sets it to
	 * null.
	 */
	private List<SimpleContact> result = new ArrayList<SimpleContact>();
	/**
	 * Highlight data that getView reads by row position, and only while searching; it is cleared
	 * and set to null when the search text becomes blank.
	 */
	private ArrayList<SimpleContactHighLight> resultSchlList;
	private EditText	mSearchPanel;
	private ListView mSimpleContactListView;
	private RelativeLayout mSearcherView;
	private NewContactPhotoLoader  mPhotoLoader;

	private InitAsyncTask mInitAsyncTask;
	private int screen_widthPixels;
	/**
	 * Threshold for highlighted names: at or below it the name width is capped at 200, above it at
	 * 1000, compared against screen_widthPixels.
	 */
	private final int SCREEN_WIDTHPIXELS= 320;
	/**
	 * True while the search box holds non-blank text; together with a non-null resultSchlList it
	 * switches getView to highlighted rendering.
	 */
	private boolean isSearching = false;
	private AlphabetScrollBar mLetterScrollBar;
	/**
	 * Maps an index letter to the list position of its first contact, already counting the header
	 * row, so the scroll bar can pass it straight to setSelection.
	 */
	private HashMap<String, Integer> mFirstLetters;
	/**
	 * Indexed by list position with the header at 0, which is why both arrays have
	 * contacts.size()+1 slots.
	 */
	private String[] mLetterPos ,mNamePos;
	private boolean isScolling = false;
	private ImageView mSearchDel ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pans the window instead of resizing it when the keyboard opens over the search box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The shared cache is loaded only if it has no contacts yet.
		if (ContactsCache.getInstance().getContacts() == null) {
			ContactsCache.getInstance().load();
		}

		mSimpleContactListView = (ListView) findViewById(R.id.address_contactlist);
		registerForContextMenu(mSimpleContactListView);
		mSimpleContactListView.setOnItemClickListener(this);
		// onReceiveBroadcast handles the contact-init and logout actions; the activation action in
		// this list is not matched by this class's override.
		registerReceiver(new String[]{
				"com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS",
				"com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER",
				"com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT"
		});
		// The search header is added before bindContactView calls setAdapter, since older Android
		// versions require addHeaderView to come first.
		onCreateSerchView();
		initLetterUIResourceRefs();
		bindContactView();
	}

	/**
	 * 通讯录右滑条
	 */
	private void initLetterUIResourceRefs() {
		if(mLetterScrollBar == null){
			mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.address_scrollbar);
			mLetterScrollBar.setOnLettersTouchListener(new VerticalScrollBar.OnLettersTouchListener() {

				@Override
				public void onLetter(String letter) {
					// Letters with no contacts are ignored. E.g. if the first B contact is
					// contacts[3], the map holds 4 and row 4 is selected.
					if (mFirstLetters != null && mFirstLetters.get(letter) != null) {
						int position = mFirstLetters.get(letter);
						mSimpleContactListView.setSelection(position);
					}
				}
			});
		}
	}

	private void bindContactView(){
		LogUtil.v("The initializer list data , then binding to ListView");
		// The adapter is created once and reused across reloads.
		if (mContactsAdapter == null){
			mContactsAdapter = new ContactsAdapter();
		}
		mSimpleContactListView.setAdapter(mContactsAdapter);
		// A cancelled AsyncTask does not run onPostExecute, so only the newest load publishes its
		// contacts.
		if(mInitAsyncTask != null){
			mInitAsyncTask.cancel(true);
		}
		mInitAsyncTask = new InitAsyncTask();
		mInitAsyncTask.execute();
	}

	/**
	 * Builds the filtered list on a background thread and publishes it on the UI thread; cs,
	 * newContacts and newResult carry the data between the two steps.
	 */
	private class InitAsyncTask extends AsyncTask<Void, Void, Void> {
		ArrayList<SimpleContact> newContacts = new ArrayList<SimpleContact>();
		ArrayList<SimpleContact> newResult = new ArrayList<SimpleContact>();
		ArrayLists<SimpleContact> cs;

		public InitAsyncTask() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (newContacts != null) {
				newContacts.clear();
			} else {
				newContacts = new ArrayList<SimpleContact>();
			}

			if (newResult != null) {
				newResult.clear();
			}
			// From here on newResult and newContacts are the same list, so after a load without
			// search text result and contacts share one instance.
			newResult = newContacts;

			// If cs is null, onPostExecute does nothing: the loading tip and the previous list
			// stay in place.
			cs = CASApplication.getInstance().getContacts();
			if(cs!=null){
				for (SimpleContact sc : cs) {//只排除无手机号的
					// Contacts with a null or empty phone list are skipped; e.g. 5 contacts of
					// which 2 have no numbers give 3 rows.
					if (sc.getPhoneList()==null||sc.getPhoneList().size()==0) {
						continue;
					}
					newContacts.add(sc);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			if (cs != null) {

				findViewById(R.id.loading_tips_area).setVisibility(View.GONE);
				contacts = newContacts;
				// The letter index is rebuilt from the new contacts before any redraw.
				setAlphaIndex();
				String keywords;
				// When search text is present, result is left as it is and only the searching
				// state and clear button are restored; otherwise the adapter switches to the new
				// full list.
				if (mSearchPanel != null
						&& (keywords = mSearchPanel.getText().toString().trim()).length() > 0) {
					isSearching = true;
					mSearchDel.setVisibility(View.VISIBLE);
				} else {
					
					result = newResult;
					mContactsAdapter.notifyDataSetChanged();
				}
				
				if (mSearchPanel != null) {
					// The hint shows how many contacts have numbers, e.g. 3 in the example above.
					mSearchPanel.setHint(getString(R.string.contact_count,
							newContacts.size()));
				}
			}
		}
	}

	private void onCreateSerchView() {
		// The guard ensures the header view is added to the list only once.
		if (mSearcherView == null) {
			mSearcherView = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_search, null);
			mSimpleContactListView.addHeaderView(mSearcherView);
			mSearchPanel = (EditText) mSearcherView.findViewById(R.id.searchEt);
			mSearchDel = (ImageView) mSearcherView.findViewById(R.id.search_del);
			mSearchDel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Clearing the text triggers SearchTextWatcher with a blank keyword, which
					// restores the full list.
					mSearchPanel.getText().clear();
				}
			});
			mSearchPanel.addTextChangedListener(new SearchTextWatcher(true));
		}
	}

	/**
	 * Tracks whether the search box is blank. Non-blank text sets isSearching and shows the clear
	 * button. Blank text restores the full list and drops the highlight data.
	 */
	private class SearchTextWatcher implements TextWatcher {
		private boolean isAllContacts = true;

		public SearchTextWatcher(boolean isAllContacts) {
			super();
			this.isAllContacts = isAllContacts;
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String keyword = s.toString().trim();
			if (isAllContacts) {
				if (keyword.length() > 0) {
					
					isSearching=true;
					mSearchDel.setVisibility(View.VISIBLE);
				} else {

					isSearching = false;
					// Falls back to an empty list if the text is cleared before the first load
					// finishes, so getCount still has a list to read.
					result = contacts != null ? contacts : new ArrayList<SimpleContact>();
					if (resultSchlList != null) {
						resultSchlList.clear() ;
						resultSchlList = null;
					}
					mContactsAdapter.notifyDataSetChanged();
					mSearchDel.setVisibility(View.INVISIBLE);
				}
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
	 * Draws rows from result; builder is one reused span buffer that is cleared before each
	 * highlighted name or number is built.
	 */
	private class ContactsAdapter extends BaseAdapter {
		private SpannableStringBuilder builder = new SpannableStringBuilder();
		private Bitmap mDefaultPhotoBitmap;
		public ContactsAdapter() {
			mDefaultPhotoBitmap =Global.getCacheBitmap( "icon_touxiang_persion_gray");
			// The adapter constructor creates the fragment's photo loader. Its callback redraws
			// the whole list when a photo arrives.
			mPhotoLoader = new NewContactPhotoLoader(getApplicationContext(), new NewContactPhotoLoader.PhotoLoadCallBack() {
						@Override
						public void onPhotoLoaded() {
							notifyDataSetChanged();
						}
					});
		}

		public int getCount() {
			// The header view is not counted; ListView adds it above these rows.
			return result.size();
		}

		public Object getItem(int position) {
			return result.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			
			ViewHolder holder = null;
			// A recycled view without a ViewHolder tag cannot be reused, so a new row is inflated.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_contact_item, null);
				holder = new ViewHolder();
				holder.photoIv = (ImageView) convertView.findViewById(R.id.ImageView_Photo);
				holder.xFriendIv = (ImageView) convertView.findViewById(R.id.ImageView_x_friend);
				holder.xFriendIv.setImageBitmap(Global.getCacheBitmap("icon_x_sign"));
				holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.pyNameTv = (TextView) convertView.findViewById(R.id.tv_pyName);
				holder.numTv = (TextView) convertView.findViewById(R.id.tv_num);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			final SimpleContact contact = result.get(position);
			
			String name = contact.getName();
			List<Phone> phoneList = contact.getPhoneList();
			String isOnline = null;
			boolean isXFriend = false;
			if (Global.IsActive) {
				isXFriend = true;
			}

			// Highlighted rendering needs both the searching flag and highlight data whose entries
			// line up with the positions in result.
			if (isSearching && resultSchlList != null) {
				SimpleContactHighLight schl = resultSchlList.get(position);
				// 需要高亮显示
				builder.clear();
				if (name != null && name.trim().length() > 0) {
					List<NameHighLight> namehlList = schl.namehlList;
					// When the name's letters matched, the getQpNameStr text is shown under the
					// name. Each NameHighLight colours its own begin–end range blue, so several
					// separate matches show at once.
					if (namehlList != null && namehlList.size() > 0) { // 姓名的拼音需要高亮显示
						holder.nameTv.setText(name);
						holder.nameTv.setMaxWidth(120);
						builder.append(contact.getQpNameStr());
						for (NameHighLight hl : namehlList) {// 多处高亮显示
							builder.setSpan(new ForegroundColorSpan(
									Color.BLUE), hl.begin, hl.end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						holder.pyNameTv.setText(builder);
						holder.pyNameTv.setVisibility(View.VISIBLE);
					} else {// 姓名的汉字需要高亮显示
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
							builder.setSpan(
									new ForegroundColorSpan(Color.BLUE),
									schl.nameBegin,
									schl.nameEnd,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.nameTv.setText(builder);
						} else {
							holder.nameTv.setText(name);
						}
						holder.pyNameTv.setVisibility(View.INVISIBLE);
					}

				}
				if (phoneList != null && phoneList.size() > 0) {
					// phoneIndex picks which of the contact's numbers matched, so the number shown
					// can differ from the first one.
					Phone phone = phoneList.get(schl.phoneIndex);
					String number = phone.getPhoneNum();
					isOnline = phone.getOnline();
					if (schl.phoneEnd >= 0) {
						builder.clear();
						builder.append(number);
						builder.setSpan(new ForegroundColorSpan(Color.BLUE),
								schl.phoneBegin, schl.phoneEnd,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.numTv.setText(builder);
					} else {
						holder.numTv.setText(number);
					}
					// A contact without a name shows the number in the name field instead.
					if (name == null || name.trim().length() == 0) {
						holder.nameTv.setText(number);
					}
				} else {
					holder.numTv.setText("");
					if (name == null || name.trim().length() == 0)
						holder.nameTv.setText("(未知)");
				}
			} else {
				holder.nameTv.setMaxWidth(1000);

				if (name != null && name.trim().length() > 0) {
					holder.pyNameTv.setVisibility(View.INVISIBLE);
					holder.nameTv.setText(name);

				}
				if (phoneList != null && phoneList.size() > 0) {
					// Outside a search, the first number is shown and its online value decides the
					// badge.
					String mainNumber = phoneList.get(0).getPhoneNum();
					isOnline = phoneList.get(0).getOnline();
					for (Phone phone : phoneList) {
						if (phone == null || phone.getPhoneNum() == null) {
							continue;
						}
						phone.getPhoneNum().length();
					}
					if (!TextUtil.isEmpty(mainNumber)) {
						holder.numTv.setText(mainNumber);
						if (name == null || name.trim().length() == 0) {
							holder.nameTv.setText(mainNumber);
						}
					}

				} else {
					holder.numTv.setText("");
					if (name == null || name.trim().length() == 0)
						holder.nameTv.setText("(未知)");
				}

			}
			// A cached photo is used directly. Otherwise the default image is shown and a load is
			// queued only if photoId is non-zero; onPhotoLoaded later redraws the list.
			if(mPhotoLoader.getPhoto(contact.getId())!=null){
				holder.photoIv.setImageBitmap(mPhotoLoader.getPhoto(contact.getId()));
			}else{
				holder.photoIv.setImageBitmap(mDefaultPhotoBitmap);
				if(contact.getPhotoId()!=0){//此处首先判断是否有头像，如无头像，则无需加入后台载入队列
					mPhotoLoader.load(contact);
				}
			}
			// The badge needs both the global active flag and a non-empty online value from the
			// number shown.
			if(isXFriend &&!TextUtil.isEmpty(isOnline)){
				holder.xFriendIv.setVisibility(View.VISIBLE);
			}else{
				holder.xFriendIv.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView photoIv;
			ImageView xFriendIv;
			TextView nameTv;
			TextView pyNameTv;
			TextView numTv;
		}
	}

	/**
	 * Each run of consecutive contacts that share a first letter records where that run starts,
	 * shifted by one for the header. E.g. getQpNameStr values "an", "bo", "bu" give A→1 and B→2.
	 */
	private void setAlphaIndex() {
		mFirstLetters = new HashMap<String, Integer>();
		mLetterPos = new String[contacts.size()+1];
		mNamePos = new String[contacts.size()+1];
		// The "%" key maps to position 0, the header row.
		mFirstLetters.put("%", 0);
		for (int i = 0; i < contacts.size(); i++) {
			String currentStr = getAlpha(contacts.get(i).getQpNameStr());
			String previewStr = (i - 1) >= 0 ? getAlpha(contacts.get(i - 1).getQpNameStr()) : " ";
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha(contacts.get(i).getQpNameStr());
				mFirstLetters.put(name, i+1);
				mLetterPos[i+1]= name;
			}
			String name =  getNameAlpha(contacts.get(i).getName());
			// Stores the first character of the display name for each row, with no letter check.
			mNamePos[i+1]= name;
		}
	}
	
	/**
	 * Returns the upper-cased first character of the trimmed string if it is an ASCII letter,
	 * otherwise "#"; null or blank input also gives "#". E.g. " zhang" gives "Z" and "3d" gives
	 * "#".
	 */
	private String getAlpha(String str) {
		String str1;
		if (str == null||str.trim().length()==0) {
			str1 =  "#";
			return str1;
		}else{
			str1 = str.trim().substring(0, 1);
		}

		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		Matcher matcher = pattern.matcher(str1);

		if (matcher.matches()) {
			str1 = str1.toUpperCase();
		} else {
			str1 =  "#";
		}
		return str1;
	}
	/**
	 * Returns the first character of the trimmed name as it is, or "#" for null or blank input.
	 */
	private String getNameAlpha(String str) {
		String str1;
		if (str == null||str.trim().length()==0) {
			str1 =  "#";
			return str1;
		}else{
			str1 = str.trim().substring(0, 1);
		}
		return str1;
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		// An intent that is null or has no action is ignored.
		if (null == intent || null == intent.getAction())
			return;

		String action = intent.getAction();
		LogUtil.v("receive action : " + action);
		// Both contact actions drop cached photos and reload the list; ACTION_NULL_CONTACTS_NUMBER
		// is not among the actions registered in onCreate.
		if ("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS"
				.equals(action)
				|| "com.brinofen.rentarix.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER"
						.equals(action)) {
			mPhotoLoader.clearCache();
			bindContactView();
		} else if ("com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT".equals(action)) {
			// Logout only redraws the rows and does not reload the contacts.
			if (null != mContactsAdapter)
				mContactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(getLogUtilsTag(ContactFragment.class), "onDestroy");
		// When no search was active, result is the same list as contacts, so clearing it empties
		// contacts too.
		if (null != result) {
			result.clear();
			result = null;
		} 

		if(mLetterScrollBar != null){
			mLetterScrollBar.releaseLetterTouchListener();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the search header, so rows start at 1 and result is read at position - 1;
		// e.g. tapping position 3 opens result.get(2).
		if (position > 0) {
			SimpleContact sc = result.get(position - 1);
			long contact_id = sc.getId();
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra("rawContactId", contact_id); // 传递的联系人id
			startActivity(intent);
		}
		
	}
	@Override
	protected void onUpdateUI(Document document) throws Exception {

	}

}
