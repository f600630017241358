/*
 * Base screen for picking entries from a list: subclasses turn a Document into rows in convert(),
 * and onProcess posts the result to the UI thread. There, setMainDatas stores the rows in mDatas,
 * Assistant fills in pinyin and index letters and sorts them, and the main adapter shows them. The
 * flags mIsComm, mIsContact and mIsGroup, read while the menu and the rows are built, control
 * sorting, row headers, checkboxes and whether a tap toggles selection. Search text, the alphabet
 * bar and row taps all go through Assistant, which reads the shared mDatas list. MyReceiver is
 * registered in init and unregistered in onDestroy, and a RETRANSEND broadcast closes the screen
 * through onBack.
 */
package com.brinofen.rentarix.ui.im.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.adapter.AdapterBase2;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.plugin.HorizontalListView;
import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.consult.view.LogicCtl;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.base.AlphabetScrollBar;
import com.brinofen.rentarix.ui.base.VerticalScrollBar.OnLettersTouchListener;
import com.brinofen.rentarix.utils.GenerateUtils;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/*
 * 转诊/转发 选择界面
 */
public abstract class AbstractRetransmissionUI extends ActionBarActivity implements
		UICallback, OnClickListener {
	/**
	 * Any broadcast with this action that arrives while the activity is registered makes
	 * MyReceiver call onBack.
	 */
	protected static final String RETRANSEND = "AbstractRetransmissionUI.retrans.end";
	protected ActionBar mActionBar;
	protected ListView mLvMain;
	protected HorizontalListView mLvTop;
	private EditText mEtSearch;
	/**
	 * These drawables are static, so every instance shares them, and each call to init loads them
	 * again.
	 */
	private static Drawable mIconSearchDefault;
	private static Drawable mIconSearchClear;
	/**
	 * Records whether the search box was empty on the last change, so afterTextChanged swaps icons
	 * only when that changes; being static, the value carries over between instances.
	 */
	private static boolean isnull = true;
	
	
	private TextView mTvJump;
	private Button mBtnOk;
	private AlphabetScrollBar mLetterScrollBar;
	protected Assistant mAssistant;
	private AdapterLvMain mAdapterMain;
	private AdapterLvTop mAdapterTop;
	/**
	 * Label of the confirm button; while it is null, setBarRight leaves the button alone.
	 */
	protected String mBarRightTxt;
	private MyReceiver mReceiver;
	protected boolean mIsComm = false;
	protected boolean mIsContact = false;
	protected boolean mIsGroup = false;

	/**
	 * One list row; fillAndSort derives pinyin and letter from name, state is the selection flag,
	 * and count is shown only in group mode.
	 */
	@SuppressWarnings("boxing")
	class Data {
		String phone;
		String name;
		String photo;
		String letter;
		String pinyin;

		String count;
		String num;

		boolean state;
	}

	protected List<Data> mDatas = new ArrayList<Data>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_retransmission);
		initActionBar();
		// init looks up views, so it has to run after setContentView.
		init();
	}
	
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 为ActionBar加上button按钮显示
		if(mBtnOk == null){
			mBtnOk = (Button) LayoutInflater.from(this).inflate(R.layout.btn_ok, null);
			// Stays disabled until setBarRight reports at least one selected entry.
			mBtnOk.setEnabled(false);
			mBtnOk.setOnClickListener(this);
			
			if (mBarRightTxt != null) {
				mBtnOk.setText(mBarRightTxt);
			}
			
			if(mIsContact){
				mBtnOk.setVisibility(View.VISIBLE);
			}else{
				mBtnOk.setVisibility(View.GONE);
			}
		}
		// Item id 1 is not handled in onOptionsItemSelected; presses reach onClick through the
		// button's own listener.
		MenuItem item=menu.add(Menu.NONE,1,0,"");
		MenuItemCompat.setActionView(item, mBtnOk);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// The Up arrow goes through onBack, which hides the soft keyboard before finishing.
		case android.R.id.home:
			onBack();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	
	protected void init() {
		mReceiver = new MyReceiver();
		IntentFilter mIFilter = new IntentFilter();
		mIFilter.addAction(RETRANSEND);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mReceiver, mIFilter);
		
		mAdapterMain = new AdapterLvMain(this);
		mAdapterTop = new AdapterLvTop(this);
		
		mLvTop = (HorizontalListView) findViewById(R.id.lv_horizontal);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mIconSearchDefault = getResources().getDrawable(R.drawable.search);
		mIconSearchClear = getResources().getDrawable(R.drawable.txt_search_clear);
		
		mTvJump = (TextView) findViewById(R.id.tv_jump);
		mLvMain = (ListView) findViewById(R.id.lv_datas);
		mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.address_scrollbar);
		
		// 字母筛选
		mAssistant = new Assistant();
		// The top strip stays hidden until updateLvTop gets a non-empty selection.
		mLvTop.setVisibility(View.GONE);
		mLvTop.setAdapter(mAdapterTop);
		// Both lists share mItemClick, which reads the row through parent.getItemAtPosition, so it
		// works for either adapter.
		mLvTop.setOnItemClickListener(mItemClick);
		mEtSearch.addTextChangedListener(mTextChangedListener);
		//editText的清除按钮
		mEtSearch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					// An ACTION_UP in the rightmost 38 pixels of a non-empty box counts as a tap
					// on the clear icon; with a width of 500, x has to be above 462.
					if (curX > v.getWidth() - 38
							&& !TextUtils.isEmpty(mEtSearch.getText())) {
						mEtSearch.setText("");
						// 做个假点击
						int cacheInputType = mEtSearch.getInputType();// backup
																		// the
																		// input
																		// type
						mEtSearch.setInputType(InputType.TYPE_NULL);
						mEtSearch.onTouchEvent(event);
						// Puts back the input type saved before the replayed touch, so later
						// typing behaves as it did before.
						mEtSearch.setInputType(cacheInputType);
						ret = true;
					}
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				}
				return ret;
			}
		});

		mTvJump.setOnClickListener(this);
		mTvJump.setVisibility(View.GONE);
		mLvMain.setAdapter(mAdapterMain);
		mLvMain.setOnItemClickListener(mItemClick);
		mLvMain.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.e("-->", String.valueOf(scrollState));
				// always repaint list-view when scrollState is SCROLL_STATE_IDLE
				// -_-!
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapterMain.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mLetterScrollBar
				.setOnLettersTouchListener(new OnLettersTouchListener() {

					@Override
					public void onLetter(String l) {
						// Gives -1 when no row carries the letter; in that case "↑" alone jumps to
						// the top.
						int pos = mAssistant.getPosByLetter(l);
						if (pos != -1) {
							mLvMain.setSelection(pos);
						} else if (l.equals("↑")) {
							mLvMain.setSelection(0);
						}
					}
				});
		// The letter bar starts hidden; a subclass shows it with activeLetterBar(true).
		activeLetterBar(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			onBarRightClick();
			break;
		case R.id.tv_jump:
			onJumpClick();
			break;
		default:
			break;
		}
	}

	protected void activeLetterBar(boolean isShow) {
		if (isShow) {
			mLetterScrollBar.setVisibility(View.VISIBLE);
		} else {
			mLetterScrollBar.setVisibility(View.GONE);
		}
	}

	/**
	 * With mBarRightTxt "Send" and num 3, the button reads "Send(3)" in white and is enabled; with
	 * 0 it reads "Send" in lblue and is disabled.
	 */
	protected void setBarRight(int num) {
		if (mBarRightTxt != null) {
			if (num > 0) {// 如果联系人选择数量大于0
				String txt = new StringBuilder(mBarRightTxt).append("(")
						.append(String.valueOf(num)).append(")").toString();
				mBtnOk.setText(txt);
				mBtnOk.setTextColor(Color.WHITE);
				mBtnOk.setEnabled(true);
			} else {
				mBtnOk.setText(mBarRightTxt);
				mBtnOk.setEnabled(false);
				mBtnOk.setTextColor(mBtnOk.getResources()
						.getColor(R.color.lblue));
			}
		}
	}

	protected void onBarRightClick() {

	}

	protected void updateLvMain(List<Data> datas) {
		mAdapterMain.setDatas(datas);

	}

	protected void updateLvTop(List<Data> datas) {
		if (datas != null && datas.size() > 0) {
			// The strip is sized to the entry count before the adapter gets the data.
			mLvTop.setGridViewParams(datas.size());
			mAdapterTop.setDatas(datas);
			mLvTop.setVisibility(View.VISIBLE);
		} else {
			mLvTop.setVisibility(View.GONE);
		}
	}

	protected void updateUIData(List<Data> datas) {
		updateLvMain(datas);
		// The top strip always shows the selected entries of the whole mDatas, not just the list
		// passed in.
		if (mIsContact) {
			updateLvTop(mAssistant.getSelectedDatas());
		} else {
			mLvTop.setVisibility(View.GONE);
		}
	}

	protected void setJump(int resId) {
		mTvJump.setVisibility(View.VISIBLE);
		mTvJump.setText(getString(resId));
	}

	protected void onJumpClick() {

	}

	protected void onItemClick(Data data) {

	}

	// =======================================================================
	protected void setMainDatas(List<Data> datas) {
		// mDatas must be assigned first because fillAndSort works on it; the sort is in place, so
		// the list passed in is the same object and ends up sorted too.
		mDatas = datas;
		mAssistant.fillAndSort();
		updateLvMain(datas);
	}
	
	/**
	 * Default returns null; subclasses override it to build the rows.
	 */
	protected List<Data> convert(Document document){
		return null;
	}

	@Override
	public void onProcess(Document document) {
		// convert runs on whatever thread calls onProcess; only setMainDatas is moved to the UI
		// thread.
		final List<Data> tmp = convert(document);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setMainDatas(tmp);
			}
		});
	}

	@Override
	public void onError(String requestKey, Exception ex) {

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

	// ===========================================================================================
	protected void onBack() {
		GenerateUtils.hideSoftInputFromWindow(mEtSearch);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	class Assistant {
		/**
		 * Compares pinyin ignoring case; it relies on fillAndSort having set pinyin on every row.
		 */
		private Comparator<Data> cmp = new Comparator<Data>() {

			@Override
			public int compare(Data lhs, Data rhs) {
				String pinyinL = lhs.pinyin;
				String pinyinR = rhs.pinyin;
				return pinyinL.compareToIgnoreCase(pinyinR);
			}
		};

		/**
		 * For each row, pinyin is the spelled name and letter is its upper-cased first character
		 * if that is A–Z, otherwise "#"; a spelling "zhang" gives "Z", one starting with "1" gives
		 * "#". An empty spelling leaves letter as it was, and a null name sets both to "#".
		 */
		public void fillAndSort() {
			if (mDatas == null) {
				return;
			}
			String pinyin;
			for (Data d : mDatas) {
				String name = d.name;
				if (name != null) {
					pinyin = CharactorParse.getSpell(name);
					d.pinyin = pinyin;
					if (pinyin.length() > 0) {
						String w = pinyin.substring(0, 1).toUpperCase(
								Locale.getDefault());
						if (w.matches("[A-Z]")) {
							d.letter = w;
						} else {
							d.letter = "#";
						}
					}
				} else {
					d.pinyin = "#";
					d.letter = "#";
				}
			}
			// In comm mode rows keep the order they arrived in.
			if(!mIsComm){
				Collections.sort(mDatas, cmp);
			}
		}

		/**
		 * An empty key returns mDatas itself, which is then sorted in place unless mIsComm.
		 * Otherwise a new list gets each row whose spelled name contains the key
		 * case-insensitively or whose raw name contains it, so "zh" matches a name spelled
		 * "zhangsan"; rows with null names never match.
		 */
		public List<Data> matchKey(String key) {
			List<Data> tmp = new ArrayList<Data>();
			String pinyin;
			String name;
			if (TextUtils.isEmpty(key)) {
				tmp = mDatas;
			} else {
				for (Data d : mDatas) {
					name = d.name;
					if (name != null) {
						pinyin = CharactorParse.getSpell(name);
						if (pinyin.toLowerCase(Locale.getDefault()).contains(
								key.toLowerCase(Locale.getDefault()))
								|| name.contains(key)) {
							tmp.add(d);
						}
					}
				}
			}
			if(!mIsComm){
				Collections.sort(tmp, cmp);
			}
			return tmp;
		}

		/**
		 * Scans all of mDatas, so entries hidden by the search filter still count.
		 */
		public List<Data> getSelectedDatas() {
			List<Data> tmp = new ArrayList<Data>();
			for (Data d : mDatas) {
				if (d.state) {
					tmp.add(d);
				}
			}
			return tmp;
		}

		public int getSelectedNum() {
			return getSelectedDatas().size();
		}

		/**
		 * Scans the rows the list view currently shows, which may be filtered, and returns the
		 * first index whose letter matches.
		 */
		public int getPosByLetter(String letter) {
			int pos = -1;
			int len = mLvMain.getCount();
			for (int i = 0; i < len; i++) {
				Data item = (Data) mLvMain.getItemAtPosition(i);
				if (letter.equals(item.letter)) {
					pos = i;
					break;
				}
			}
			return pos;
		}
	}

	class AdapterLvMain extends AdapterBase2<Data, AdapterLvMain.Holder> {

		protected AdapterLvMain(Context context) {
			super(context);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_retransmission;
		}

		@Override
		protected Holder init(int position, View v) {
			Holder h = new Holder();
			h.vsTitle = find(R.id.title, v);
			h.ivHead = find(R.id.head, v);
			h.tvName = find(R.id.name, v);
			h.cb = find(R.id.checkBox, v);
			return h;
		}

		@Override
		protected void process(final int position, Holder h) {
			Data item = mDatas.get(position);
			DataCtl ctl = new DataCtl(item);
			// The first row gets no previous row, so inflateIndex always shows its header.
			if (position == 0) {
				ctl.inflateIndex((TextView) h.vsTitle, null);
			} else {
				Data pre = mDatas.get(position - 1);
				ctl.inflateIndex((TextView) h.vsTitle, pre);
			}
			ctl.inflateName(h.tvName);
			// A checkbox tap is passed to mItemClick with this position, so it goes through the
			// same toggle path as a row tap.
			h.cb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mItemClick.onItemClick(mLvMain, null, position, 0);
				}
			});
			ctl.inflateChoice(h.cb);
			// Group rows get a fixed icon; other rows load an avatar by phone, falling back to the
			// default image.
			if (mIsGroup) {
				h.ivHead.setBackgroundResource(R.drawable.group_icon);
			} else {
				CacheManager.inflateHeadByPhone(h.ivHead, item.phone,
						R.drawable.default_nor_avatar);
			}
		}

		class Holder {
			TextView vsTitle;
			ImageView ivHead;
			TextView tvName;
			CheckBox cb;
		}
	}

	class DataCtl extends LogicCtl<Data> {

		public DataCtl(Data t) {
			super(t);
		}

		/**
		 * The header starts hidden and stays so in group mode. Row 0 shows its letter, or the comm
		 * tip in comm mode. Later rows show a header only in contact mode when their letter
		 * differs from the previous one: "Z" after "L" shows, "Z" after "Z" does not.
		 */
		public void inflateIndex(TextView tv, Data pre) {
			tv.setVisibility(View.GONE);

			if (mIsGroup) {
				return;
			}
			tv.setText(m.letter);
			if (pre == null) {
				tv.setVisibility(View.VISIBLE);
				if (mIsComm) {
					tv.setText(R.string.retrans_tip_comm);
				} else if (mIsGroup) {
					tv.setVisibility(View.GONE);
				}
			} else {
				if (mIsContact) {
					String lpre = pre.letter;
					String lcur = m.letter;
					if (!isNull(lpre) && !isNull(lcur)) {
						if (lpre.equals(lcur)) {
							tv.setVisibility(View.GONE);
						} else {
							tv.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		public void inflateName(TextView tv) {
			if (mIsGroup) {
				// A name "Team" with count "5" reads "Team(5)"; String.valueOf turns a null name
				// into "null".
				tv.setText(new StringBuilder(String.valueOf(m.name)).append("(").append(m.count)
						.append(")").toString());
			} else {
				tv.setText(m.name);
			}
		}

		public void inflateChoice(CheckBox cb) {
			cb.setChecked(m.state);
			// The checkbox reflects state but is visible only in contact mode.
			if (mIsContact) {
				cb.setVisibility(View.VISIBLE);
			} else {
				cb.setVisibility(View.GONE);
			}
		}
	}

	private TextWatcher mTextChangedListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mAssistant != null) {
				// Each change filters again through matchKey and refreshes only the main list.
				updateLvMain(mAssistant.matchKey(s.toString()));
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The icons change only when the box goes from empty to non-empty or back; while the
			// clear icon shows, an 80-pixel right padding is set.
			if (TextUtils.isEmpty(s)) {
				if(!isnull){
					mEtSearch.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault,
							null, null, null);
					isnull = true;
				}
			} else {
				if(isnull){
					mEtSearch.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault,
							null, mIconSearchClear, null);
					mEtSearch.setPadding(0, 0, 80, 0);
					isnull = false;
				}
			}

		}
	};

	private OnItemClickListener mItemClick = new OnItemClickListener() {

		@SuppressWarnings("boxing")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				Data item = (Data) parent.getItemAtPosition(position);
				// Selection toggles only in contact mode outside comm and group modes; the main
				// list then reloads from the whole mDatas and the button count is refreshed.
				if(!mIsComm && !mIsGroup && mIsContact){
					item.state = !item.state;
					updateUIData(mDatas);
					setBarRight(mAssistant.getSelectedNum());
				}
				AbstractRetransmissionUI.this.onItemClick(item);
				// Clearing the search fires the text watcher, which runs matchKey("") and shows
				// the full list again.
				mEtSearch.setText("");
			} catch (Exception e) {
				// Any exception while handling the tap is printed and swallowed, so the screen
				// stays open.
				e.printStackTrace();
			}

		}
	};

	// ----------------------------------------------------------------------------------------
	// top
	class AdapterLvTop extends AdapterBase2<Data, AdapterLvTop.Holder> {

		protected AdapterLvTop(Context context) {
			super(context);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.consult_import_sicks_top_item;
		}

		@Override
		protected Holder init(int pos, View v) {
			Holder h = new Holder();
			h.iv = find(R.id.iv, v);
			return h;
		}

		@Override
		protected void process(int pos, Holder h) {
			Data item = mDatas.get(pos);
			CacheManager.inflateHeadByPhone(h.iv, item.phone,
					R.drawable.default_nor_avatar);
		}

		class Holder {
			ImageView iv;
		}
	}

	// ----------------------------------------------------------------------------------------
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(RETRANSEND.equals(action)){
				onBack();
			}
		}
		
	}
}
