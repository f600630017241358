/*
 * Shows the contact tab: a pull-to-refresh list of contacts under two entrance header rows, with a
 * letter index bar and a search box. An AsyncTask reads the application's contacts off the main
 * thread and keeps those with phones and a sip account. It computes each one's pinyin and hands
 * the list to the adapter after setAlphaIndex has built the letter positions and catalog headings
 * that the adapter and the scroll bar read. Search text goes through matchKey, which filters the
 * shared result list into mSearchResult and rebinds the adapter. Pull-to-refresh asks the contact
 * service to verify the device's mobiles; either outcome sends the init-contacts broadcast, which
 * this fragment's own receiver answers by reloading the list.
 */
package com.brinofen.rentarix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.consult.util.ContactComparator1;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.CoreServiceListener;
import com.brinofen.rentarix.core.structure.ArrayLists;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.model.list.SimpleContactHighLight;
import com.brinofen.rentarix.model.nat.SysPacket;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.base.AlphabetScrollBar;
import com.brinofen.rentarix.ui.base.CCPLoadingLayout;
import com.brinofen.rentarix.ui.base.CCPMaskLayout;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshBase;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.ui.base.VerticalScrollBar;
import com.brinofen.rentarix.ui.contact.BizContactEntranceView;
import com.brinofen.rentarix.ui.contact.ChatroomContactEntranceView;
import com.brinofen.rentarix.ui.contact.ContactDetailActivity;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.ui.tools.ListViewTools;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.GenerateUtils;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ProtocolUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

// 联系人Tab 的UI处理类 
public class ContactUI  extends TabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CoreServiceListener
{

    public View allenterpriseView;
    public View enterpriseView;
    public View groupView;

    /**
     * Set by doJoinPullDownListView; the refresh listener, the update-time label, onResume and
     * stopPullDownListView all go through it, so it must be assigned before any of them run.
     */
    private CCPPullToRefreshListView mPullRefreshListView;
    
    private AlphabetScrollBar mLetterScrollBar;
    private Animation mFadedinAnimation;
    private Animation mFadedOutAnimation;
    
    /**
     * Bound to the looper of the thread that constructs the fragment; onTriggerAction posts
     * through it.
     */
    Handler mHandler = new Handler();
    private ListView mSimpleContactListView;
    private ChatroomContactEntranceView mChatroomContactEntranceView;
    private BizContactEntranceView mBusContactEntranceView;

    private ContactsAdapter mContactsAdapter;
    /**
     * Maps each index letter to the list position of its first contact, header rows included, so
     * it can be passed straight to setSelection; rebuilt on every setAlphaIndex call.
     */
    private HashMap<String, Integer> mFirstLetters;
    /**
     * Slot i+1 holds the catalog heading for adapter row i, or null when row i has the same letter
     * as row i-1; slot 0 is never written.
     */
    private String[] mLetterPos;
    /**
     * Slot i+1 holds the first character of row i's display name, filled alongside mLetterPos.
     */
    private String[] mNamePos;
    /**
     * Static, so these drawables and the search box are shared by every instance of this fragment
     * and replaced each time onActivityCreated runs.
     */
    private static Drawable mIconSearchDefault;
    private static Drawable mIconSearchClear;
    private    static EditText et_search;
    /**
     * Highlight list paired one to one with result; onUpdateUI replaces both only when they arrive
     * with equal sizes.
     */
    private ArrayList<SimpleContactHighLight> resultSchlList;   
    /**
     * Full contact list that matchKey filters; refilled in place by InitAsyncTask and replaced by
     * onUpdateUI.
     */
    private List<SimpleContact> result = new ArrayList<SimpleContact>();
    /**
     * What matchKey last handed to the adapter; onItemClick reads rows from it while the search
     * box has text.
     */
    private List<SimpleContact> mSearchResult = new ArrayList<SimpleContact>();
    /**
     * The newest load task; bindContactView and onDestroy cancel it before it is replaced or the
     * fragment goes away.
     */
    private InitAsyncTask mInitAsyncTask;
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.tab_contact;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        et_search =(EditText)findViewById(R.id.search_name1);  
        
       Resources  res=getResources();
        mIconSearchDefault = res.getDrawable(R.drawable.search);
        mIconSearchClear =res.getDrawable(R.drawable.txt_search_clear);
       
            et_search.addTextChangedListener(new TextWatcher()
            {
               
              
                @Override
                
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                   // Every change reruns the filter over the whole result list; an empty key makes
                   // matchKey show every contact again.
                   matchKey(s.toString());
                }    
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after)
                {}
    
                @Override
                public void afterTextChanged(Editable editable)
                {  
                    // An empty box shows only the search icon; any text adds the clear icon on the
                    // right, which the touch listener below treats as a button.
                    if(TextUtils.isEmpty(editable)){
                       et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, null, null);
                    }else{
                        et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, mIconSearchClear, null);
                        et_search.setPadding(10, 0, 18, 0);
                       
                    }
                }
            });
            
        et_search.setOnTouchListener(new View.OnTouchListener() {   
            public boolean onTouch(View v, MotionEvent event) {
                boolean rel =false;
                int actionPointedid = event.getAction();
                switch(actionPointedid){
                    case MotionEvent.ACTION_UP:
                        // Only ACTION_UP is handled, so the clear tap counts when the finger
                        // lifts.
                        int curX =(int)event.getX();
                        // 点击右侧清除图标时清空输入
                        if(curX>v.getWidth()-38){
                            if( !TextUtils.isEmpty(et_search.getText())){
                                
                            
                                et_search.setText("");
                                // Clearing also starts the same network refresh as a pull-down.
                                doRefreshPullDownListView();
                          
                                   // The event is replayed with the input type set to TYPE_NULL,
                                   // which keeps the field from requesting the soft keyboard, and
                                   // the saved type is put back right after.
                                   int cacheInputType = et_search.getInputType();
                                  et_search.setInputType(InputType.TYPE_NULL);
                                  et_search.onTouchEvent(event);
                                 et_search.setInputType(cacheInputType);
                                 // Returning true consumes the tap; any other touch returns false
                                 // and the EditText handles it as usual.
                                 rel =true;
                            }
                            
                        }
                        break; 
                                    
}
                           
        return rel;
            } 
           
        }); 
        //如果联系人缓存为空，则重新加载
        if (ContactsCache.getInstance().getContacts() == null) {
            // Loading the cache here gives InitAsyncTask data to read through CASApplication later
            // in this method.
            ContactsCache.getInstance().load();
        }
        
        // When this method runs again, the old adapter and both headers are detached from the list
        // view kept from the earlier call before new ones are made.
        if(mSimpleContactListView != null){
            mSimpleContactListView.setAdapter(null);
            if(mBusContactEntranceView != null){
                mSimpleContactListView.removeHeaderView(mBusContactEntranceView);
            }
            if(mChatroomContactEntranceView != null){
                mSimpleContactListView.removeHeaderView(mChatroomContactEntranceView);
            }
        }
        
        // Both headers are added before bindContactView sets the adapter, which older ListView
        // versions require; their count, two here, is later subtracted from click positions and
        // added to letter positions.
        mSimpleContactListView = doJoinPullDownListView(R.layout.local_contact);
        mChatroomContactEntranceView = new ChatroomContactEntranceView(getActivity());
        mSimpleContactListView.addHeaderView(mChatroomContactEntranceView);
        mBusContactEntranceView = new BizContactEntranceView(getActivity());
        mSimpleContactListView.addHeaderView(mBusContactEntranceView);
        mSimpleContactListView.setOnItemClickListener(this);
        
        
        // Looks up the loading layout by the numeric id 100; when it is absent the default pull
        // labels stay.
        CCPLoadingLayout load = (CCPLoadingLayout)this.findViewById(100);
        if(load != null){
            load.setPullLabel(getString(R.string.contact_pull_to_refresh_pull_label));
            load.setReleaseLabel(getString(R.string.contact_pull_to_refresh_release_label));
            load.setRefreshingLabel(getString(R.string.contact_pull_to_refresh_refreshing_label));
        }
        
        registerForContextMenu(mSimpleContactListView);
        //  设置广播接收器，使用查询数据后，通过广播刷新界面。
        registerReceiver(new String[]{ "com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS", "com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER","com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT" ,"com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_CONTACT_NOTICE"});
        // Order matters: the letter bar listener is set up first, then the adapter is bound and
        // the background load starts, then the network refresh begins.
        initLetterUIResourceRefs();
        bindContactView();
        doRefreshPullDownListView();
    }
    
  //根据输入框输入值的改变来过滤搜索
    private void matchKey(String key) {
        // Recreates the list if it was nulled, then empties it so each call starts from nothing.
        if(mSearchResult == null){
            mSearchResult = new ArrayList<SimpleContact>();
        }
        mSearchResult.clear();
        if(!(TextUtils.isEmpty(key))){
            // The key goes through the same CharactorParse.getSpell conversion that onPostExecute
            // applies to names, and ContactComparator1.contains decides whether a contact matches.
            String consequence = CharactorParse.getSpell(key);
            for (SimpleContact o : result) {
                if (ContactComparator1.contains(o, consequence)) {
                    mSearchResult.add(o);
                }
            }
        }else {
            for(SimpleContact s : result){
                mSearchResult.add(s);
            }
        }
        // Sorting follows filtering, so filtered and full lists share ContactComparator1 order;
        // setAlphaIndex must run before setData because getView reads mLetterPos for every row it
        // draws.
        Collections.sort(mSearchResult, new ContactComparator1());
        setAlphaIndex(mSearchResult);
        mContactsAdapter.setData(mSearchResult);
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is the first header row and is ignored.
        if (position > 0) {
            final int _invalid_count = mSimpleContactListView.getHeaderViewsCount();
            if (position >= _invalid_count) {
                // Subtracting the header count turns a list position into an adapter index; e.g.
                // with two headers, position 5 maps to index 3.
                int _position = position - _invalid_count;
                SimpleContact sc;
                // While the box has text the row comes from mSearchResult, the list matchKey last
                // gave the adapter.
                if(et_search !=null && !TextUtils.isEmpty(et_search.getText().toString())){
                    sc = mSearchResult.get(_position);
                }else{
                    sc = (SimpleContact) mContactsAdapter.getItem(_position);
                }
                if (sc == null) {
                    LogUtil.e(LogUtil.getLogUtilsTag(getClass()), "null user at position = " + _position);
                    return;
                }
                long contact_id = sc.getId();
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                // The detail screen receives the contact id under rawContactId and mobileInPhone
                // set to true.
                intent.putExtra("rawContactId", contact_id);
                intent.putExtra("mobileInPhone", true);
                startActivity(intent);

            }
        }
    }

    
    
    @Override
    public void onClick(View v)
    {
    }




    @Override
    protected void onUpdateUI(Document document) throws Exception
    {

		// Request key 101025 delivers a new contact list with its highlight list; 101016 ends the
		// refresh through stopContactUpdateOver.
		if ("101025".equals(document.getRequestKey())) {
			try {
				// The casts check only the ArrayList type, not the element type; a
				// ClassCastException is caught below and the old lists are kept.
				ArrayList<SimpleContact> newResult = (ArrayList<SimpleContact>)document.getDataList();
				ArrayList<SimpleContactHighLight> newResultSchlList = (ArrayList<SimpleContactHighLight>)document.getObject();
				// 数据为空或数量不一致时不更新
				if(newResult == null || newResultSchlList == null){
					return ;
				}
				if (newResult.size() != newResultSchlList.size()) {
					return ;
				}
				// Both fields are replaced together, keeping their sizes equal.
				result = newResult;
				resultSchlList = newResultSchlList;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Reapplies the current search text so the new data shows already filtered.
			matchKey(et_search.getText().toString());
		} else if ("101016".equals(document.getRequestKey())) {
					stopContactUpdateOver();
				}
    }

    /**
     * Shared end of a contact update: sends the init-contacts broadcast, which this fragment
     * answers by reloading the list, stores the time, shows it on the list and stops the refresh
     * animation.
     */
    private void  stopContactUpdateOver(){
        try{
            
            getActivity().sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS"));
            final long currentTimeMillis = System.currentTimeMillis();
            // savePreference declares InvalidClassException; if it throws, the broadcast has been
            // sent but the label is not updated, and the refresh still stops below.
            CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE, currentTimeMillis, true);
            // Posted to the list view so the label changes on the UI thread, since this method can
            // be called from the HTTP callbacks.
            mPullRefreshListView.post(new Runnable() {
                @Override
                public void run()
                {
                    mPullRefreshListView.setUpdatetime(DateUtil.getDateString(currentTimeMillis, 3));
                }
            });
        }catch(InvalidClassException e){
            e.printStackTrace();
        }
        stopPullDownListView(false);
    }
    
    private void initLetterUIResourceRefs() {
        // Runs its body once; later calls keep the existing bar and listener.
        if (mLetterScrollBar == null) {
            mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.address_scrollbar);
            mLetterScrollBar.setOnLettersTouchListener(new VerticalScrollBar.OnLettersTouchListener() {
                @Override
                public void onLetter(String s) {
                    if (mFirstLetters != null && mFirstLetters.get(s) != null) {
                        int position = mFirstLetters.get(s);
                        mSimpleContactListView.setSelection(position);
                    } else if (s.equals("\u2191")) {
                        mSimpleContactListView.setSelection(0);
                    }
                }
            });
        }
    }
    
    
    
    
  /**
   * Binds the pull-to-refresh wrapper, inflates the given layout into it and returns its inner
   * ListView; as a side effect it sets mPullRefreshListView, which the other refresh methods
   * depend on.
   */
  protected final ListView doJoinPullDownListView(int layout_id){
       
        mPullRefreshListView = (CCPPullToRefreshListView)findViewById(R.id.pull_refresh_list);
       
        mPullRefreshListView.setListView(getActivity(), layout_id, true);
        // 设置手动刷新的监听事件
        mPullRefreshListView.setOnRefreshListener(new CCPPullToRefreshBase.OnRefreshListener(){
            public void onRefresh() {
                doRefreshPullDownListView();
            }
        });
        
        return mPullRefreshListView.getRefreshableView();
    }
    
    /**
     * Each branch ends the refresh, either at once or from the request callbacks.
     */
    protected void doRefreshPullDownListView(){
        
    	if (!ProtocolUtil.isConnected()) {
			ToastUtil.showMessage(R.string.current_network_unreachable);
			stopPullDownListView(false);
			return;
		}
    	
        // Only an active account with at least one mobile from CheckUtil.getMobiles sends the
        // verify request.
        if (Global.IsActive) {
        	String[] mobiles = CheckUtil.getMobiles(0, null);
        	if(mobiles != null && mobiles.length > 0){
        		// Success and error are handled alike: both record the update time, reload the
        		// list and end the refresh.
        		ContactService.getInstance().getVerifyIcalls(new HttpResponse() {
    				
    				@Override
    				public void onSuccess(SCRequest response) {
    					stopContactUpdateOver();
    				}
    				
    				@Override
    				public void onError(String reason) {
    					stopContactUpdateOver();
    				}
    			}, null , mobiles);
        	}else{
        		stopPullDownListView(false);
        	}
        }else{
            stopPullDownListView(false);
        }
    }
    
    /**
     * Runs on getHandler's thread; clearing the search box fires the TextWatcher, which reruns
     * matchKey with an empty key and shows the full list.
     */
    protected final void stopPullDownListView(final boolean showNetError) {
        getHandler().post(new Runnable() {
            public void run() {
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onRefreshComplete();
                    
                    et_search.setText("");
                    if (mPullRefreshListView.isControl_Refresh_Loading()) {
                              if (showNetError) {
                            }
                    }
                }
            }
        });
    }

	private void bindContactView() {
		LogUtil.v("The initializer list data , then binding to ListView");
		// The adapter is created once and reused; each call rebinds it and restarts the load.
		if(mContactsAdapter == null){
		    mContactsAdapter = new ContactsAdapter();
		}
        mSimpleContactListView.setAdapter(mContactsAdapter);
        
        // 取消之前的加载任务后重新加载
        if(mInitAsyncTask != null){
            mInitAsyncTask.cancel(true);
            mInitAsyncTask = null;
        }
        mInitAsyncTask = new InitAsyncTask();
        mInitAsyncTask.execute();
    }
	
    
    /**
     * Arrays are one longer than the list so slot i+1 belongs to row i. A heading is written only
     * where a row's letter differs from the row above; e.g. names Amy, Alan, Bob with two headers
     * give mLetterPos [null, A, null, B] and mFirstLetters A to 2, B to 4.
     */
    private void setAlphaIndex(List<SimpleContact> list) {
        mFirstLetters = new HashMap<String, Integer>();
        mLetterPos = new String[list.size()+1];
        mNamePos = new String[list.size()+1];
        // % is preset to list position 0.
        mFirstLetters.put("%", 0);
        for (int i = 0; i < list.size(); i++) {
            String currentStr = getAlpha(list.get(i).getQpNameStr());
            // Row 0 compares against a space, which getAlpha never returns, so the first row
            // always gets a heading.
            String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getQpNameStr()) : " ";
            if (!previewStr.equals(currentStr)) {
                String name = getAlpha(list.get(i).getQpNameStr());
                // The header count is added so the stored value is a ListView position, not an
                // adapter index.
                mFirstLetters.put(name, i + mSimpleContactListView.getHeaderViewsCount());
                mLetterPos[i+1] = name;
            }

            String name = getNameAlpha(list.get(i).getName());
            mNamePos[i+1] = name;
        }
    }
    
    /**
     * 获取姓名首位（#,A-Z）
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // Returns the uppercase first character when the trimmed string starts with a letter A to
        // Z in either case, otherwise #; e.g. " zoe" gives Z, while "9x", blank and null give #.
        String  sortStr;
        if(str==null||str.trim().length()==0){
            sortStr = "#";
        }else{
            sortStr = str.trim().substring(0, 1);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(sortStr).matches()) {
                sortStr = sortStr.toUpperCase();
            } else {
                sortStr = "#";
            }
        }
        return sortStr;
    }
    
    /**
     * Like getAlpha but keeps the first trimmed character as it is, with no case change or letter
     * check; blank or null still give #.
     */
    private String getNameAlpha(String str) {
        String  sortStr;
        if(str==null||str.trim().length()==0){
            sortStr = "#";
        }else{
            sortStr = str.trim().substring(0, 1);    
        }
        return sortStr;
    }
    
    /**
     * 联系人列表适配器
     */
    private class ContactsAdapter extends BaseAdapter {
        private static final String TAG = "ContactsAdapter.class";
        /**
         * setData keeps the caller's list by reference, so later changes to result or
         * mSearchResult show on the next redraw.
         */
        private List<SimpleContact> datas = new ArrayList<SimpleContact>();
        private final int mHighlight = getResources().getColor(R.color.highlight);
        private SpannableStringBuilder builder = new SpannableStringBuilder();
        private Bitmap mDefaultPhotoBitmap = Global.getCacheBitmap("icon_touxiang_persion_gray");
        
        public void setData(List<SimpleContact> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a ViewHolder tag is treated as new and inflated again.
            final boolean isViewCached = convertView != null && convertView.getTag() != null;
            if (isViewCached) {
                holder = (ViewHolder) convertView.getTag();
            } else{
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_contact_item_address, null);
                holder = new ViewHolder();
                holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                CCPMaskLayout maskLayout = (CCPMaskLayout)convertView.findViewById(R.id.contact_avatar_iv);
                holder.photoIv = (RoundAngleImageView)maskLayout.getContentView();
                holder.xFriendIv = (ImageView) convertView.findViewById(R.id.ImageView_x_friend);
                holder.xFriendIv.setImageResource(R.drawable.icon_ihu_tag);
                holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
                holder.contactitemLayout = convertView.findViewById(R.id.contactitem_layout);
                
                convertView.setTag(holder);
            }

            final SimpleContact contact = datas.get(position);
            String name = contact.getName();
            List<Phone> phoneList = contact.getPhoneList();
            boolean isXFriend = false;
            String isOnline = null;

            // With an active account a row may show the tag; it then needs an online value from
            // one of its phones.
            if (Global.IsActive) {
                isXFriend = true;
            }

            // Reads this row's heading from slot position+1, as setAlphaIndex laid it out; a null
            // slot means the same letter as the row above, so the heading is hidden.
            if ((position+1) < mLetterPos.length && mLetterPos[position+1] == null) {
                holder.tvCatalog.setVisibility(View.GONE);
            }else{
                holder.tvCatalog.setVisibility(View.VISIBLE);
                holder.tvCatalog.setText(mLetterPos[position+1]);
            }
            
            LogUtil.d(TAG, " item index position " + (position + 2)+" , length:"+mLetterPos.length);
            
            holder.nameTv.setMaxWidth(1000);
            // A non-blank name wins; with a blank name the first phone's number is shown, and with
            // no phones at all the (未知) placeholder.
            if (name != null && name.trim().length() >0) {
                holder.nameTv.setText(name);
            }
            
            if (null != phoneList && phoneList.size() > 0) {
                // mainNumber is taken from the first phone before the loop skips empty numbers.
                String mainNumber = phoneList.get(0).getPhoneNum();
                for (Phone phone : phoneList) {
                    if (phone == null || phone.getPhoneNum() == null || phone.getPhoneNum().length() <= 0) {
                        continue;
                    }
                    
                    // Stops at the first phone whose stored contact state has a sip account, and
                    // that phone's online value decides the tag; with no match isOnline stays null
                    // and the tag is hidden.
                    ContactState.Entry state = UserSipInfoStorage.getInstance().queryContactState(phone.getPhoneNum());
                    if (state != null && !TextUtils.isEmpty(state.getSipaccount())) {
                    	isOnline = phone.getOnline();
                        break;
                    }
                }
                
                if(!TextUtil.isEmpty(mainNumber) && (name == null || name.trim().length() == 0)){
                    holder.nameTv.setText(mainNumber);
                }
            } else {
                // 如果没有手机号码且没有名字，则显示(未知)字符
                if (name == null || name.trim().length() == 0) {
                    holder.nameTv.setText("(未知)");
                }
            }
            
            // The avatar is looked up by the phone GenerateUtils.getVoipPhone picks from the list,
            // with default_nor_avatar as the fallback resource.
            CacheManager.inflateHeadByPhone(holder.photoIv, GenerateUtils.getVoipPhone(phoneList), R.drawable.default_nor_avatar);
            
            // Each row sets the tag's visibility on every bind, so a recycled row never keeps an
            // older state; INVISIBLE keeps the tag's space in the layout.
            if (isXFriend && !TextUtil.isEmpty(isOnline)) {
                holder.xFriendIv.setVisibility(View.VISIBLE);
                holder.xFriendIv.setImageResource(R.drawable.icon_ihu_tag);
            }else{
                holder.xFriendIv.setVisibility(View.INVISIBLE);
            }
            
            return convertView;
        }
        
        /**
         * Caches the row's child views in the row tag so findViewById runs only when a row is
         * inflated.
         */
        private class ViewHolder {
            TextView tvCatalog;
            TextView nameTv;
            ImageView xFriendIv;
            RoundAngleImageView photoIv;
            View contactitemLayout;
        }
        
    }
    
    /**
     * 处理注册的广播
     */
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		// A null intent or action is ignored after the base class has seen it.
		final String action = (intent == null ? null : intent.getAction());
		if (action == null) {
			return;
		}
		// Both contact actions rebind and reload the list; logout only redraws the current rows;
		// the update notice shows the business entrance and sets the address book refresh flag.
		LogUtil.v("receive action : " + action);
		
		if ("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS".equals(action)
				|| "com.brinofen.rentarix.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER".equals(action)) {
			// 加载联系人到界面
			bindContactView();
		} else if ("com.brinofen.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT".equals(action)) {
			// 退出时刷新UI
			if (mContactsAdapter != null) {
				mContactsAdapter.notifyDataSetChanged();
			}
		} else if ("com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_CONTACT_NOTICE".equals(intent.getAction())) {
			// mBusContactEntranceView is set in onActivityCreated before the receiver is
			// registered.
			mBusContactEntranceView.setVisible();
			enterpriseRefersh();
			
		}
	}

	/**
	 * Stores true under ADDRESS_BOOK_REFERSH; an InvalidClassException from savePreference is only
	 * logged.
	 */
	private void enterpriseRefersh() {
		try {
			CCPPreferences.savePreference(CCPPreferenceSettings.ADDRESS_BOOK_REFERSH, true, true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}

	}

    @Override
    public void onResume() {
        // For an active account, shows the stored update time, or hides the label when the stored
        // value is 0 or less.
        if (Global.IsActive) {
            // The default comes from the preference setting itself and is unboxed as a Long.
            long updateTime = CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE.getId(), (Long) CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE.getDefaultValue());
            if (updateTime > 0) {
                mPullRefreshListView.setUpdatetime(DateUtil.getDateString(updateTime, 3));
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
        
        // Clearing result also empties the adapter's data when the adapter holds this same list.
        if (result != null) {
            result.clear();
            result = null;
        }
      //去这些东西[可能引起内存泄漏]
        if (mLetterScrollBar != null ) {
            mLetterScrollBar.releaseLetterTouchListener();
        }
        
        
        // Cancelling keeps onPostExecute from running after the fragment is destroyed.
        if(mInitAsyncTask != null){
            mInitAsyncTask.cancel(true);
            mInitAsyncTask = null;
        }
        
        
        mLetterPos = null;
        
    }
    
    public void setAlphabetScrollBarEnabled(boolean enableValue) {
        if (mLetterScrollBar != null) {
            // Both animations are loaded once, set to 200 ms and reused.
            if (mFadedinAnimation == null) {
                mFadedinAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.faded_in);
                mFadedinAnimation.setDuration(200);
            }
            if (mFadedOutAnimation == null) {
                mFadedOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.faded_out);
                mFadedOutAnimation.setDuration(200);
            }
            
            // Visibility changes before the animation starts, and nothing happens when the bar is
            // already in the requested state.
            if (!enableValue) {
                if (mLetterScrollBar.getVisibility() != View.GONE) {
                    mLetterScrollBar.setVisibility(View.GONE);
                    mLetterScrollBar.startAnimation(mFadedOutAnimation);
                }
            }else{
                if (mLetterScrollBar.getVisibility() != View.VISIBLE) {
                    mLetterScrollBar.setVisibility(View.VISIBLE);
                    mLetterScrollBar.startAnimation(mFadedinAnimation);
                }
            }
        }
    }
    
	@Override
	public void onError(String requestKey, Exception ex) {
		super.onError(requestKey, ex);
		// Any failed request ends the pull-down refresh.
		stopPullDownListView(false);
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute on the UI thread, where the shared
	 * fields are touched.
	 */
	private class InitAsyncTask extends AsyncTask< Void, Void, ArrayList<SimpleContact> >{
	    
	    ArrayLists<SimpleContact> cs ;
	    ArrayList<SimpleContact> newContacts =new ArrayList<SimpleContact>();
        @Override
        protected void onPreExecute() {
            
        }

        @Override
        protected ArrayList<SimpleContact> doInBackground(Void... params) {
            newContacts.clear();
             cs = CASApplication.getInstance().getContacts();
            
            if(cs != null){
                // Contact states are queried for the whole list before the filter below reads
                // getSipaccount.
                UserSipInfoStorage.getInstance().queryAllContactState(cs);  
                for (SimpleContact sc : cs) {
                    // Keeps only non-null contacts with at least one phone and a non-empty sip
                    // account.
                    if (sc == null || sc.getPhoneList()==null||sc.getPhoneList().size()==0 ||TextUtils.isEmpty(sc.getSipaccount()) ) {
                        continue;
                    }
                    
                    newContacts.add(sc);
                }
                
	        return newContacts;
	        }else{
	            
	            // With no contact list in the application, null is returned and onPostExecute
	            // leaves the screen as it is.
	            return null;
	        }
        }

        @Override
        protected void onPostExecute( ArrayList<SimpleContact> results ) {
            ///填充UI
            if(results != null){ 
                // The loading tips are hidden once data has arrived.
                View view  = findViewById(R.id.loading_tips_area);
                if(view != null){
                    view.setVisibility(View.GONE);
                }
                // result is refilled in place rather than replaced, so an adapter already holding
                // this list sees the new rows.
                result.clear();
                for (SimpleContact s : results) {                        
                    String name = s.getName();
                    // Nameless contacts get # as pinyin; others get CharactorParse.getSpell of the
                    // name, the same conversion matchKey applies to the search key.
                    if (TextUtils.isEmpty(name)) {
                        s.pinyin = "#";
                    } else {
                        s.pinyin = CharactorParse.getSpell(name);
                    }
                    result.add(s);
                }
                // The index is built before setData so getView finds headings for every row.
                setAlphaIndex(result);
                mContactsAdapter.setData(result);
                // The hint is formatted with the loaded count as a string; e.g. 42 contacts pass
                // "42".
                et_search.setHint(getResources().getString(R.string.enterprise_all_contact_search_hint, ""+result.size()));
                  
            }
        }
	    
	    
	    
	}

    @Override
    protected void onReleaseTabUI()
    {}
    
    @Override
    protected void onTabFragmentClick()
    {
        // Tapping the already selected tab scrolls the list back to the top.
        LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "request to top");
        if(mSimpleContactListView != null){
            ListViewTools.requestListViewToTop(mSimpleContactListView);
        }
    }
    

	@Override
	public void onContactsStateChanged(ArrayList<ContactState.Entry> entry) {
		
	}
    
    
    @Override
    public void onRequestError(int errorCode, String errorMsg)
    {
        
    }

    @Override
    public void onUpdateVersion(SysPacket sys)
    {
        
       
    }

    @Override
    public void onTriggerAction(int action)
    {
        
        mHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            { 
            }
        });
    }

    @Override
    public void onShowToast(CharSequence msg) {
        
    }
   

}
