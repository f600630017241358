/*
 * Shows a searchable list of chat groups for one of two tabs, private or public, chosen by the
 * "index" argument that newInstance stores and onCreate reads. On resume and after network
 * replies, determinationLoadingMode asks ContactService to load groups, and the results come back
 * through onUpdateUI as keyed Documents. Network replies are written to SQLite, stamped with the
 * current time in preferences, and then reloaded locally. The local reply fills mAllEmployees,
 * which the search box filters into the GroupApapter. Tapping a row opens a chat for a private
 * group or the detail screen for a public group.
 */
package com.brinofen.rentarix.ui.group;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.CCPListFragment;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群组列表界面（私有群 / 公有群）
 */
public class PublicGroupsFragment extends CCPListFragment {
	/**
	 * Tab selector: INDEX_PRIVATE (0) or INDEX_PUBLIC (1); it decides which loads, labels and
	 * click actions apply.
	 */
	public int mIndex;

	/**
	 * 私有群
	 */
	public static final int INDEX_PRIVATE = 0;
	
	/**
	 * 公有群
	 */
	public static final int INDEX_PUBLIC = 1;

	public static final String GROUP_INDEX = "com.brinofen.rentarix.GROUP_INDEX";
	
	private EditText et_search;
	
	/**
	 * True while the search box shows only the default icon, so drawables are swapped only when
	 * the text moves between empty and non-empty.
	 */
	private boolean isnull = true;
	/**
	 * Static, so shared by every instance; each onActivityCreated reloads both icons from
	 * resources.
	 */
	private static Drawable mIconSearchDefault;
	private static Drawable mIconSearchClear;
	/**
	 * Full, pinyin-sorted copy of the last locally loaded groups; filterContactData always filters
	 * from this and never from the adapter's current contents.
	 */
	private List<IMGroup> mAllEmployees = new ArrayList<IMGroup>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.tab_listview;
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		findViewById(R.id.loading_tips_area).setVisibility(View.GONE);
		// "201010" and "201015" replies are stored with group type 0 and 1 respectively, and their
		// stamps are saved under the public and private settings. Each then reloads the matching
		// tab through determinationLoadingMode.
		if ("201010".equals(document.getRequestKey())|| "201015".equals(document.getRequestKey())) {
			List<IMGroup> mGroups = (List<IMGroup>)document.getDataList();
			int groupType = "201010".equals(document.getRequestKey())?0:1;
			SQLiteManager.getInstance().updateIMGroupAllInfos(mGroups,groupType);
			long currentTimeMillis = System.currentTimeMillis();
			if("201010".equals(document.getRequestKey())){
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_PUBLIC_GROUPS, currentTimeMillis, true);
				determinationLoadingMode(1);
			}else{
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_PRIVATE_GROUPS, currentTimeMillis, true);
				determinationLoadingMode(0);
			}
			LogUtil.d(LogUtil.getLogUtilsTag(PublicGroupsFragment.class), "update group mills "+currentTimeMillis);
			setUpdatetime(currentTimeMillis);
			
		} else if ("201012".equals(document.getRequestKey())) {
			List<IMGroup> mGroups = (List<IMGroup>)document.getDataList();
			recordData(mGroups);
			mGroupAdapter.setData(mGroups);
			mGroupAdapter.notifyDataSetChanged();
			if(isResumed()){
         		setListShown(true);
         	}else{
         		setListShownNoAnimation(true);
         	}
		}
		// Runs for every request key, so the pull-down header always resets after a reply.
		stopPullDownListView(false);
	}

	/**
	 * 记录所有数据
	 * @param datas
	 */
	private void recordData(final List<IMGroup> datas) {
		// Copies the entries instead of keeping the caller's list, so filtering later cannot
		// change the list handed to the adapter.
		mAllEmployees.clear();
		for (IMGroup o : datas) {
			mAllEmployees.add(o);
		}
		if (mAllEmployees != null) {
			for (IMGroup p : mAllEmployees) {
				String name = p.getName();
				if (name != null) {
					// Groups with a null name keep whatever pinyin they already had.
					String pinyin = CharactorParse.getSpell(name);
					p.setPinyin(pinyin);
				}
			}
			Collections.sort(mAllEmployees, new GroupComparator());
		}
	}
	
	@Override
	protected void doRefreshPullDownListView() {
		super.doRefreshPullDownListView();
		switch (mIndex) {
		case PublicGroupsFragment.INDEX_PRIVATE:
			doQueryPrivateGroups();
			break;
		case PublicGroupsFragment.INDEX_PUBLIC:
			long mGroupUpdateMills = CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_PUBLIC_GROUPS.getId(), (Long)CCPPreferenceSettings.SETTINGS_PUBLIC_GROUPS.getDefaultValue());
			ContactService.getInstance().doQueryPublicGroups(this, String.valueOf(mGroupUpdateMills));
			break;
		default:
			break;
		}		
	}
	
	private void doQueryPrivateGroups(){
		ContactService.getInstance().doQueryPrivateGroups(this);
	}
	

	@Override
	public void onError(String requestKey, Exception ex) {
		super.onError(requestKey, ex);
		stopPullDownListView();
	}

	/**
	 * The tab index goes into the fragment arguments so it survives recreation; onCreate falls
	 * back to 0 (private) when there are no arguments.
	 */
	static PublicGroupsFragment newInstance(int index) {
		PublicGroupsFragment f = new PublicGroupsFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIndex = getArguments() != null ? getArguments().getInt("index") : 0;
	}
	
	/**
	 * An empty key restores every recorded group. Otherwise the key is first converted with
	 * CharactorParse.getSpell and matched through GroupComparator.contains, so typed characters
	 * and their spelling can both match.
	 */
	public void filterContactData(String key){
		List<IMGroup> tmp = new ArrayList<IMGroup>();
		tmp.clear();
		if (TextUtils.isEmpty(key)) {
			for (IMGroup o : mAllEmployees) {
				tmp.add(o);
			}
		} else {
			String result = CharactorParse.getSpell(key);
			for(IMGroup mImGroup : mAllEmployees){
				if(GroupComparator.contains(mImGroup, result)){
					tmp.add(mImGroup);
				}
			}
		}
		Collections.sort(tmp, new GroupComparator());
		mGroupAdapter.setData(tmp);
		mGroupAdapter.notifyDataSetChanged();
	}
	
	private GroupApapter mGroupAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		et_search = (EditText) findViewById(R.id.search_name2);
		setEmptyText(getString(R.string.main_empty_group));
		
		Resources res = getResources();
		mIconSearchDefault = res.getDrawable(R.drawable.search);
		mIconSearchClear = res.getDrawable(R.drawable.txt_search_clear);
		et_search
				.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						filterContactData(s.toString());
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						if (TextUtils.isEmpty(s)) {
							if (!isnull) {
								et_search
										.setCompoundDrawablesWithIntrinsicBounds(
												mIconSearchDefault, null, null,
												null);
								isnull = true;
							}
						} else {
							if (isnull) {
								et_search
										.setCompoundDrawablesWithIntrinsicBounds(
												mIconSearchDefault, null,
												mIconSearchClear, null);
								et_search.setPadding(10, 0, 18, 0);
								isnull = false;
							}
						}
					}
				});

		et_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 点击右侧清除图标时清空输入内容
					int curX = (int) event.getX();
					// Only a release within 38 px of the right edge counts as a tap on the clear
					// icon. On a 400 px wide box, x = 370 clears the text and x = 300 does not.
					if (curX > v.getWidth() - 38) {
						if (!TextUtils.isEmpty(et_search.getText())) {
							et_search.setText("");

							// The event is passed on while the input type is TYPE_NULL, which
							// stops the tap from opening the soft keyboard; the original type is
							// then restored. Returning true consumes the event.
							int cacheInputType = et_search.getInputType();
							et_search.setInputType(InputType.TYPE_NULL);
							et_search.onTouchEvent(event);
							et_search.setInputType(cacheInputType);
							return true;
						}
					}
					break;
				}
				return false;
			}
		});
		
		setPullRefreshText();
		
		mGroupAdapter = new GroupApapter(getActivity());
		setListAdapter(mGroupAdapter);
		// The list stays hidden until the first local load reply arrives in onUpdateUI.
		setListShown(false);
	}
	
	private void setPullRefreshText(){
		setPullNormalLabel(getString(R.string.pull_to_refresh_group_pull_label));
		setPullReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		setPullRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume. Because the public tab only queries the server when its stamp
		// is over ten minutes old, it does not hit the network each time.
		determinationLoadingMode(mIndex);
		if (Global.IsActive) {
			long tmpGroupM;
			if (mIndex == PublicGroupsFragment.INDEX_PRIVATE) {
				tmpGroupM = CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_PRIVATE_GROUPS.getId(), 
						(Long)CCPPreferenceSettings.SETTINGS_PRIVATE_GROUPS.getDefaultValue());
			}else{
				tmpGroupM = CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_PUBLIC_GROUPS.getId(), 
						(Long)CCPPreferenceSettings.SETTINGS_PUBLIC_GROUPS.getDefaultValue());
			}
			// A stored time of 0 or less means this tab was never synced, so the "updated" label
			// is hidden.
			if (tmpGroupM > 0) {
				setUpdatetime(tmpGroupM);
			} else {
				hideUpdatetime();
			}
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		LogUtil.d(LogUtil.getLogUtilsTag(PublicGroupsFragment.class), "onListItemClick tabIndex " + mIndex + " ,position " + position);
		/**
		 * list有headerview 要减offset！
		 */
		if (getListView() == null) {
			return;
		}
		int headerViewsCount = getListView().getHeaderViewsCount();
		
		// Taps on list header views are ignored. Past them, position minus headerViewsCount
		// indexes the adapter, whose item 0 is the placeholder row. With one header, position 1
		// gives item 0, which is null and returns early; position 2 gives the first group.
		if (position < headerViewsCount) {
			return;
		}
		
		int _position = position - headerViewsCount;
		
		IMGroup imGroup = (IMGroup) getListAdapter().getItem(_position);
		if (imGroup == null) {
			return;
		}

		switch (mIndex){
		case PublicGroupsFragment.INDEX_PRIVATE:
			Intent intent = new Intent(getActivity(), ChattingUI.class);
			// Thread id 0 is passed with the group id as recipient, leaving ChattingUI to resolve
			// the conversation.
			intent.putExtra("thread_id", 0L);
			intent.putExtra("recipients", imGroup.getGroupId());
			intent.putExtra("contact_user", imGroup.getName());
			startActivity(intent);
			break;
		case PublicGroupsFragment.INDEX_PUBLIC:
			// Whether the user has joined the group is passed as the admin flag of the detail
			// screen.
			boolean mIsAdmin = SQLiteManager.getInstance().isJoinGroup(imGroup.getGroupId());
			CCPAppManager.doViewForGroupDetail(getActivity(), imGroup.getGroupId(), imGroup.getName(), mIsAdmin);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onReleaseTabUI() {
	}

	@Override
	public int getTitleLayoutId() {
		// -1 asks the base class for no title layout.
		return -1;
	}

	/**
	 * 设置Title子类型点击事件
	 */
	@Override
	protected void onTabFragmentClick() {
	}

	/**
	 * Private tab: local load with argument 1. Public tab: local load with argument 0, then a
	 * server query only if more than 600000 ms (10 minutes) passed since the last public stamp.
	 * For example, a stamp 11 minutes old gives 660000 > 600000 and queries the server.
	 */
	public void determinationLoadingMode(int index) {
		switch (index) {
		case PublicGroupsFragment.INDEX_PRIVATE:
			ContactService.getInstance().doLoadGroups(this, 1);
			break;
		case PublicGroupsFragment.INDEX_PUBLIC:
			long mGroupUpdateMills = CCPPreferences.getSharedPreferences()
					.getLong(
							CCPPreferenceSettings.SETTINGS_PUBLIC_GROUPS.getId(),
							(Long) CCPPreferenceSettings.SETTINGS_PUBLIC_GROUPS
									.getDefaultValue());
			ContactService.getInstance().doLoadGroups(this, 0);
			if(System.currentTimeMillis() - mGroupUpdateMills > 10 * 60 * 1000){
				ContactService.getInstance().doQueryPublicGroups(this, String.valueOf(mGroupUpdateMills));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Row 0 is always a placeholder that shows the empty-list message; group rows follow at
	 * position 1 and up.
	 */
	public class GroupApapter extends ArrayAdapter<IMGroup> {
		private final LayoutInflater mInflater;
		private List<IMGroup> mFillData = new ArrayList<IMGroup>();
		private DisplayMetrics displayMetrics;
		
		public GroupApapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			displayMetrics = PublicGroupsFragment.this.getActivity().getResources().getDisplayMetrics();
		}

		/**
		 * Replaces both the ArrayAdapter's storage and mFillData. A non-null list also puts the
		 * group count into the search hint. A null list leaves both empty and keeps the old hint.
		 */
		public void setData(List<IMGroup> getmGroupListRes) {
			clear();
			mFillData.clear();
			if (getmGroupListRes != null) {
				for (IMGroup appEntry : getmGroupListRes) {
					add(appEntry);
					mFillData.add(appEntry);
				}
				et_search.setHint(PublicGroupsFragment.this.getResources().getString(R.string.enterprise_all_group_search_hint, getmGroupListRes.size() + ""));
			}
		}

		@Override
		public int getCount() {
			// The +1 accounts for the placeholder row at position 0, so an empty adapter still
			// reports one row.
			return super.getCount()+1;
		}
		
		@Override
		public IMGroup getItem(int position) {
			// Position 0 yields null; other positions shift down by one into the real items.
			return position == 0 ? null : super.getItem(position - 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// The placeholder is inflated fresh each time and never recycled, because it gets no
			// ViewHolder tag. Recycled group rows always carry one.
			if (0 == position) {
				view = mInflater.inflate(R.layout.listview_empty_view, parent, false);
				TextView emptyTextV = (TextView) view.findViewById(R.id.ccp_empty_conversation_tv);
				if(mIndex == PublicGroupsFragment.INDEX_PRIVATE){
					emptyTextV.setText(R.string.main_empty_group);
				}else{
					emptyTextV.setText(R.string.main_empty_pub_group);
				}
				// getCount() minus the placeholder is zero only when there are no groups, which is
				// the only case that shows the empty text.
				if (this.getCount()-1 == 0) {
					emptyTextV.setVisibility(View.VISIBLE);
				} else {
					emptyTextV.setVisibility(View.GONE);
				}
			} else {
				ViewHolder mViewHolder;
				if (convertView != null && convertView.getTag() != null) {

					view = convertView;
					mViewHolder = (ViewHolder) view.getTag();
				} else {
					view = mInflater.inflate(R.layout.group_item, parent, false);
					mViewHolder = new ViewHolder();
					mViewHolder.name_tv = (TextView)view.findViewById(R.id.name_tv);
					mViewHolder.tv_all_count = (TextView)view.findViewById(R.id.tv_all_count);
					mViewHolder.avatar_iv = (ImageView)view.findViewById(R.id.avatar_iv);
					view.setTag(mViewHolder);
				}
				
				IMGroup imGroup = getItem(position);
				if(imGroup != null){
					mViewHolder.name_tv.setText(imGroup.getName());
					// The member count is only written when it is non-zero.
					if(imGroup.getCount()!=0){
						mViewHolder.tv_all_count.setText("(" + imGroup.getCount() + ")");
					}
				}
			}
			return view;
		}
		
		class ViewHolder {
			ImageView avatar_iv;
			TextView name_tv;
			TextView tv_all_count;
		}
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		// Turns on pull-to-refresh in the base list, which leads to doRefreshPullDownListView.
		return true;
	}
}
