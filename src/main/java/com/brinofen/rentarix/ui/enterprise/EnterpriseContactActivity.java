/*
 * Shows a company's employee directory. It adds either a permission fragment or, when the client's
 * company invite value is "3", a list fragment. The list fragment asks ContactService for
 * employees and receives them in onUpdateUI. There it keeps a copy for filtering, fills the
 * adapter and records the refresh time. A search box filters that copy as the user types, and an
 * alphabet bar jumps to a letter's first row. The adapter, search field, icons and isnull flag are
 * static fields that onActivityCreated assigns and that onUpdateUI and the listeners read, so the
 * list only works once onActivityCreated has run.
 */
package com.brinofen.rentarix.ui.enterprise;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.SettingNumberDisplay;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.consult.util.ContactComparator;
import com.brinofen.rentarix.consult.util.jurisdiction.JurisdictionManager;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.enterprise.Department;
import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.CCPListFragment;
import com.brinofen.rentarix.ui.base.AlphabetScrollBar;
import com.brinofen.rentarix.ui.base.VerticalScrollBar;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnterpriseContactActivity extends CASActivity implements OnDepartmentClickListener {
    
    
    /**
     * Index meaning "whole company"; doUpdateData treats 0 as a request for all contacts rather
     * than one department's.
     */
    public static final int INDEX_ENTERPRISE_ALL = 0;
    
    /**
     * 10 * 1000 * 1000 = 10,000,000, passed as the count argument to both ContactService loaders.
     */
    public static final int MAX_CONTACTS_NUMBER = 10 * 1000 * 1000;
    
    /**
     * Shared adapter, replaced each time the list fragment's onActivityCreated runs; onUpdateUI,
     * the filter and the letter bar all write to or read from it.
     */
    public static EnterpriseContactAdapter mEnterpriseApapter;
    
    static EditText et_search;
    static Drawable mIconSearchDefault;
    static Drawable mIconSearchClear;
    
    /**
     * True while the search box is empty and shows only the search icon; the text watcher flips it
     * so icons are reset only on empty/non-empty transitions.
     */
    static boolean isnull = true;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        FragmentManager fm = getSupportFragmentManager();
        // Fragments are only added when the container is empty, so a recreated activity keeps the
        // fragment it restored instead of stacking a second one.
        if(null == fm.findFragmentById(R.id.ccp_root_view)) {
            // Any invite value other than "3" shows the permission fragment with a "from"="book"
            // argument and returns early, so the settings menu item below is not added in that
            // case.
            if(!"3".equals(Global.clientInfo().getCompanyInvite())) {
                EnterprisePemissionActivity.EnterprisePemissionFragment f = new EnterprisePemissionActivity.EnterprisePemissionFragment();
                Bundle b = new Bundle();
                b.putString("from", "book");
                f.setArguments(b);
                fm.beginTransaction().add(R.id.ccp_root_view, f).commit();
                return;
            }
            fm.beginTransaction().add(R.id.ccp_root_view, EnterpriseContactListFragment.newInstance(INDEX_ENTERPRISE_ALL)).commit();
        }
        
        // Menu item that opens SettingNumberDisplay and reports the click as handled.
        setActionMenuItem(0, R.string.top_item_desc_more, R.drawable.setting_phone_up, new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(EnterpriseContactActivity.this,SettingNumberDisplay.class);
                EnterpriseContactActivity.this.startActivity(intent);
                return true;
            }
        });
    }
    
    private void initTitleBar() {
        setDisplayShowHomeEnalbed(false);
        setActionBarTitle(R.string.enterprise_all_contacts);
        // The back item just finishes the activity.
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }
        });
    }
    
    
    
    @Override
    protected void onUpdateUI(Document pDocument) throws Exception {
        
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.enterpriseui_activity_container;
    }
    
    @Override
    public void onDepartmentClick(Department pDepartmentDetails) {
       

        
    }

    @Override
    public void OnEnterpriseInit() {
        
    }
    
    
    /**
     * Adapter for employee rows; mFillData mirrors the ArrayAdapter's contents in the same order
     * so getPosition can search them by index.
     */
    public static class EnterpriseContactAdapter extends ArrayAdapter<Employee> {
        private final LayoutInflater mInflater;
        private List<Employee> mFillData = new ArrayList<Employee>();
        
        public EnterpriseContactAdapter(Context pContext) {
            super(pContext, 0);
            mInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Replaces all rows; a null list leaves the adapter empty.
         */
        public void setData(List<Employee> pData) {
            clear();
            mFillData.clear();
            if(pData != null) {
                for(Employee appEntry : pData) {
                    add(appEntry);
                    mFillData.add(appEntry);
                }
            }
        }

        
        /**
         * Returns the first row whose letter equals word ignoring case, or 0 when no row matches,
         * so tapping a letter with no entries scrolls to the top. Example: rows with letters A, B,
         * B and word "b" give 1.
         */
        public int getPosition(String word) {
            for (int i = 0; i < mFillData.size(); i++) {
                Employee user = mFillData.get(i);
                if (word.equalsIgnoreCase(user.letter)) {
                    return i;
                }
            }
            return 0;
        }
       
        
        /**
         * Holds a row's views in the row's tag so reused rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView name_tv;
            TextView tv_number;
            ImageView avatar_iv;
            TextView tvCatalog;
        }
        
        
        
        
        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
            View rowView;
            ViewHolder mViewHolder;

            // A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh
            // row is inflated and tagged.
            if (pConvertView != null && pConvertView.getTag() != null) {
                rowView = pConvertView;
                mViewHolder = (ViewHolder) rowView.getTag();
            } else {
                rowView = mInflater.inflate(R.layout.list_contact_item, pParent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.name_tv = (TextView) rowView.findViewById(R.id.tv_name);
                mViewHolder.tv_number = (TextView) rowView.findViewById(R.id.tv_num);
                mViewHolder.avatar_iv = (ImageView) rowView.findViewById(R.id.ImageView_Photo);
                mViewHolder.tvCatalog = (TextView) rowView.findViewById(R.id.contactitem_catalog);
                rowView.setTag(mViewHolder);
            }
            

            Employee contact = getItem(pPosition);
            
            if(contact != null) {
                // The letter header shows on the first row and wherever the letter differs from
                // the previous row's. Example: letters A, A, B show headers at positions 0 and 2
                // only. This relies on the list being grouped by letter.
                if(pPosition != 0) {
                    if(contact.letter.equals(getItem(pPosition - 1).letter)) {
                        mViewHolder.tvCatalog.setVisibility(View.GONE);
                    } else {
                        mViewHolder.tvCatalog.setVisibility(View.VISIBLE);
                        mViewHolder.tvCatalog.setText(contact.letter);
                    }
                } else {
                    mViewHolder.tvCatalog.setVisibility(View.VISIBLE);
                    mViewHolder.tvCatalog.setText(contact.letter);
                }
                
                mViewHolder.name_tv.setText(contact.getDisplayName());
                mViewHolder.tv_number.setText(contact.getMobileNum());
                // Loads the avatar by mobile number with a default image, then looks up the VoIP
                // id for the same number and hands it with the number view to
                // JurisdictionManager.doJurisdiction.
                CacheManager.inflateHeadByPhone(mViewHolder.avatar_iv, contact.getMobileNum(), R.drawable.default_nor_avatar);
                String id = UserSipInfoStorage.getInstance().queryVoipIdByPhone(contact.getMobileNum());
                JurisdictionManager.doJurisdiction(id, mViewHolder.tv_number, null);
            }
            return rowView;
        }
    }
    
    
    
    /**
     * List of employees with pull-to-refresh, search filtering and an alphabet bar; mIndex picks
     * whole company (0) or one department.
     */
    public static class EnterpriseContactListFragment extends CCPListFragment {
        
        public int mIndex;
        private AlphabetScrollBar mLetterScrollBar;
        
        /**
         * Own copy of the last loaded employees; the search filter always works from this rather
         * than from what the adapter currently shows.
         */
        private List<Employee> tempmeEmployees = new ArrayList<Employee>();
        public List<Employee> getData() {
            return tempmeEmployees;
        };
        @Override
        protected void onUpdateUI(Document pDocument) throws Exception {
            
            // Only results for the two request keys listed update the list; every result, matched
            // or not, ends the pull-down refresh state.
            if("201022".equals(pDocument.getRequestKey()) || "201025".equals(pDocument.getRequestKey())) {
                @SuppressWarnings("unchecked")
                List<Employee> meEmployees = (List<Employee>)pDocument.getDataList();
                tempmeEmployees.clear();
                // Copies elements so later changes to the result list do not change the stored
                // copy.
                for(int i=0;i<meEmployees.size();i++) {
                    tempmeEmployees.add(meEmployees.get(i));
                }
                // The hint carries the employee count; with 25 employees the string is formatted
                // with "25".
                et_search.setHint(getResources().getString(R.string.enterprise_all_contact_search_hint,"" + tempmeEmployees.size()));
                mEnterpriseApapter.setData(meEmployees);
                // Animates the list in only while resumed; otherwise it is shown without
                // animation.
                if(isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
                long currentTimeMillis =System.currentTimeMillis();
                // Saves the load time so setPullRefreshText can show it as the last update time
                // after a restart.
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP, currentTimeMillis, true);
                setUpdatetime(currentTimeMillis);
            }
            stopPullDownListView(false);
        }

        
        /**
         * Stores the index in the arguments, which onCreate reads back into mIndex (0 when there
         * are no arguments).
         */
        static EnterpriseContactListFragment newInstance(int index) {
            EnterpriseContactListFragment f = new EnterpriseContactListFragment();
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }
        
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mIndex = getArguments() != null ? getArguments().getInt("index") : 0;
            
            // Subscribes to the enterprise-init broadcast handled in handleReceiver.
            registerReceiver(new String[]{"com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT"});
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.enterprise_contact, null);
            doJoinPullDownListView(rootView, R.layout.ccp_contact_listview);
            return rootView;
        }
        
        @Override
        protected void handleReceiver(Context pContext, Intent pIntent) {
            // Only the enterprise-init action reloads data and stops the pull-down; any other
            // intent returns without touching the list.
            boolean isHandler = true;
            
            if(pIntent != null) {
                if("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(pIntent.getAction())) {
                    doUpdateData();
                    isHandler = false;
                }
            }
            
            if(isHandler) {
                return;
            }
            stopPullDownListView(false);
        }
        
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Drops the letter listener and the reference so initLetterUIResourceRefs looks up the
            // bar again for the next view.
            if(mLetterScrollBar != null) {
                mLetterScrollBar.releaseLetterTouchListener();
                mLetterScrollBar = null;
            }
        } 
        
       
        /**
         * Filters the stored employees by the query and shows the result sorted with
         * ContactComparator. An empty query uses tempmeEmployees itself, so the sort reorders the
         * stored list in place. Otherwise the query goes through CharactorParse.getSpell and
         * contacts are kept where ContactComparator.contains matches.
         */
        public void filterContactData(String s) { 

            List<Employee> sorselist = new ArrayList<Employee>();
            sorselist.clear();
            if(TextUtils.isEmpty(s)) {
                sorselist = tempmeEmployees;
            } else {
                String result = CharactorParse.getSpell(s);
                for(Employee contact : tempmeEmployees) {
                    if (ContactComparator.contains(contact, result)) {
                        sorselist.add(contact);
                    }				
                }	
            }
            
            Collections.sort(sorselist, new ContactComparator());
            mEnterpriseApapter.setData(sorselist);
        }

        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getString(R.string.enterprise_contact_empty));
            setPullRefreshText();
            // The adapter is created and attached before doUpdateData, since onUpdateUI writes
            // results into it.
            mEnterpriseApapter = new EnterpriseContactAdapter(getActivity());
            setListAdapter(mEnterpriseApapter);
            setListShown(false);
            doUpdateData();
            
            // Must follow the adapter assignment, because the letter listener reads
            // mEnterpriseApapter.getPosition.
            initLetterUIResourceRefs();
            
			
            et_search = (EditText)findViewById(R.id.search_name);
            
            Resources res = getResources();
            mIconSearchDefault = res.getDrawable(R.drawable.search);
            mIconSearchClear = res.getDrawable(R.drawable.txt_search_clear);
            
            // Each text change refilters; afterTextChanged then swaps the right-hand clear icon on
            // or off.
            et_search.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence seq, int start, int before, int count) {
                    filterContactData(seq.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence seq, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        if (!isnull) {
                            et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, null, null);
                            isnull = true;
                        }
                    } else {
                        if (isnull) {
                            // Shows the clear icon and sets padding 10 left, 18 right when text
                            // first appears.
                            et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, mIconSearchClear, null);
                            et_search.setPadding(10, 0, 18, 0);
                            isnull = false;
                        }
                    }
                }

            });
            
            et_search.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean processed = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // A tap on the clear icon at the right edge empties the search text
                            int curX = (int) event.getX();
                            // The clear zone is the rightmost 38 pixels; with a width of 400 a
                            // release at x greater than 362 clears the text. The touch is consumed
                            // only when the field had text; otherwise false lets the EditText
                            // handle it normally.
                            if (curX > v.getWidth() - 38
                                    && !TextUtils.isEmpty(et_search.getText())) {
                                et_search.setText("");
                                int inputType = et_search.getInputType();
                                et_search.setInputType(InputType.TYPE_NULL);
                                // Call this to handle a normal touch event
                                et_search.onTouchEvent(event);
                                // so changing the input type will trigger a
                                // redraw of the soft keyboard.
                                et_search.setInputType(inputType);
                                processed = true;
                            }
                            break;
                        default:
                            break;
                    }
                    return processed;
                }
            });

            // A stored refresh flag triggers one automatic pull-refresh and is then reset to false
            // so it runs once; a failure to save is only printed.
            boolean enterpriseRefersh = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.ADDRESS_BOOK_REFERSH.getId(), false);
            if(enterpriseRefersh) {
                getPullBaseView().automaticallyRefresh();
                try{
                	CCPPreferences.savePreference(CCPPreferenceSettings.ADDRESS_BOOK_REFERSH, false, true);
                }catch(InvalidClassException e){
                	e.printStackTrace();
                }
            }
        }
        
        private void setPullRefreshText() {
            setPullNormalLabel(getString(R.string.pull_to_refresh_enb_pull_label));
            setPullReleaseLabel(getString(R.string.pull_to_refresh_release_label));
            setPullRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
            // Reads the time saved in onUpdateUI, falling back to the setting's default value when
            // none is stored.
            long lastreqTime = CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP.getId(), (Long)CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP.getDefaultValue());

            setUpdatetime(lastreqTime);
        }

        private void doUpdateData() {
            // Index 0 loads the whole company; any other value is passed as a department id.
            if(mIndex == 0) {
                ContactService.getInstance().loadEnterpriseContactsPage(this, MAX_CONTACTS_NUMBER);
            } else {
                ContactService.getInstance().loadEnterpriseContactsByDeptid(this, MAX_CONTACTS_NUMBER, mIndex);
            }
        }
        
        @Override
        protected void doRefreshPullDownListView() {
                // A pull-down asks HttpsConnect for updated contacts.
                HttpsConnect.getInstance().reqContactsWithUpdate();
        }
        
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseContactListFragment.class), "onListItemClick tabIndex " + mIndex + " ,position " + position);
            if(getListView() == null) {
                return;
            }
            // List positions count header views, so they are subtracted before reading the
            // adapter. Example: with one header, position 3 maps to adapter item 2, and taps on
            // the header are ignored.
            final int headerViewsCount = getListView().getHeaderViewsCount();
            if(position < headerViewsCount) {
                return;
            }
            int _position = position - headerViewsCount;
            Employee employee = (Employee) getListAdapter().getItem(_position);
            if (employee != null) {
                CCPAppManager.doViewEnterpriseContactDetail(getActivity(), employee.getId());
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if(isVisibleToUser) {
                LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseContactListFragment.class), "isVisibleToUser");
            }
        }

        @Override
        public int getTitleLayoutId() {
            // Returns -1 for the title layout id.
            return -1;
        }

        @Override
        protected void onReleaseTabUI() {
        }

        @Override
        protected void onTabFragmentClick() {
        }

        @Override
        protected boolean isPullRefreshEnabled() {
            // Enables the pull-down refresh that calls doRefreshPullDownListView.
            return true;
        }
        
        private void initLetterUIResourceRefs() {
            // Looks up the bar only once per view; the listener moves the list to the first row of
            // the touched letter.
            if(mLetterScrollBar == null) {
                mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.address_scrollbar);
                mLetterScrollBar.setOnLettersTouchListener(new VerticalScrollBar.OnLettersTouchListener() {
                    
                    @Override
                    public void onLetter(String letter) {
                        ListView mListView = getListView();
                        if(mListView != null) {
                            mListView.setSelection(mEnterpriseApapter.getPosition(letter));
                        }
                    }
                });
            }
        }
        
        
        
    }

    
}
