/*
 * Runs a dial-pad tab that shows the call log in a pull-to-refresh list and, as digits are typed,
 * swaps that same list over to matching contacts. Typed text reaches onSearch, which asks
 * ContactService to match it against the cached contact list. Both those matches and call-log
 * reloads come back through onUpdateUI as documents, and the request key decides which adapter and
 * views are shown. The flags mSearching and _keyword, and whichever adapter is set on the list,
 * decide whether clicks, long-clicks and incoming results are handled as call-log rows or contact
 * rows. Broadcasts registered in onActivityCreated reload the call log or clear dialled digits,
 * and row clicks start voice, video or ctalk calls through CCPAppManager.
 */
package com.brinofen.rentarix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.CtalkParams;
import com.brinofen.rentarix.consult.bean.ShowPhone;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.core.contact.ContactsException;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.contact.NameHighLight;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.model.list.CallsListItem;
import com.brinofen.rentarix.model.list.ListItem;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshBase;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.ui.base.InputPadView;
import com.brinofen.rentarix.ui.plugin.CCPSubMenuHelper;
import com.brinofen.rentarix.ui.plugin.menu.ActionMenu;
import com.brinofen.rentarix.ui.tools.ListViewTools;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;
import com.brinofen.rentarix.utils.plugin.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 拨号tab
 */
public class DialTabUI extends TabFragment implements android.widget.AdapterView.OnItemClickListener, View.OnClickListener,
        InputPadView.OnDialPadViewSearchListener, ActionMenu.OnActionMenuItemSelectedListener {

    /**
     * 通话记录adapter
     */
    CallLogApapter mAdapter;
    /** 搜索联系人adapter */
    ContactSeacherApapter mSeacherApapter;
    /** 通话记录listview */
    private ListView mListView;
    /**
     * Loaded lazily by getContactCache and passed to every dial search as the list that the typed
     * digits are matched against.
     */
    private ArrayList<SimpleContact> mContacts;//联系人
    /** 拨号键盘 */
    private InputPadView mDialpadView;
    /** 通话记录是否为空 */
    private View mCallEmptyView;

    /**
     * Told when the list switches to search results or the search empty view (start), and when the
     * keyword is cleared (stop); it may be null, so every call is guarded.
     */
    private OnSearchListenr mSearchListenr;
    /** 长按提示菜单 */
    private CCPSubMenuHelper mSubMenuHelper;
    /** 是否正在搜索联系人名字/电话 */
    private boolean mSearching = false;
    /** 上次点击时间，防止重复点击 **/
    private long lastDialTime = 0L;

    /**
     * Last non-empty search result set; an empty result leaves it unchanged and shows the empty
     * view instead.
     */
    private ArrayList<SimpleContact> mSeacherContacts;

    /**
     * Callback pair fired by onUpdateUI, doSearchEmptyView and onSearch as the tab enters or
     * leaves contact-search mode.
     */
    public static interface OnSearchListenr {
        void OnSearchStartRequest();

        void OnSearchStopRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_dail;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化拨号键盘
        if (mDialpadView == null) {
            // 搜索
            mDialpadView = (InputPadView) findViewById(R.id.dialpad_view);
            // The pad reports each change of its digits to onSearch through this listener.
            mDialpadView.setOnDialPadViewSearchListener(this);
        }
        mDialpadView.setVisibility(View.VISIBLE);
        // The keyboard button only toggles the pad; hiding it from list taps is done separately by
        // hideKeyBoard.
        findViewById(R.id.showKeybord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialpadView.switchDialPadVisibility();
            }
        });

        // 注册相关广播,注册广播接收
        registerReceiver(new String[]{"com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS",
                "com.brinofen.rentarix.intent.CASIntent.ACTION_COMMON_DIAL_CALL",
                "com.brinofen.rentarix.intent.CASIntent.ACTION_CALL_LOG_INIT"});
        // mListView is null only on the first pass, so list, adapter and listeners are built once.
        // On a later call the views are reused and only the contact cache is refreshed.
        if (mListView == null) {
            mSubMenuHelper = new CCPSubMenuHelper(getActivity());
            CCPPullToRefreshListView mPullRefreshListView = (CCPPullToRefreshListView) findViewById(R.id.pull_refresh_list);
            // The pull-to-refresh wrapper inflates the dial_listview layout itself; the inner
            // ListView is fetched from it afterwards.
            mPullRefreshListView.setListView(getActivity(), R.layout.dial_listview);
            // Tapping the list area hides the dial pad so that more rows are visible.
            mPullRefreshListView.setOnFViewClick(new CCPPullToRefreshBase.OnFViewClick() {
                @Override
                public void onFViewClick() {
                    hideKeyBoard();
                }
            });

            mListView = (ListView) mPullRefreshListView.getRefreshableView();
            // 通话记录为空
            mCallEmptyView = findViewById(R.id.tv_call_log_empty);
            mListView.setOnItemClickListener(this);
            // Long-click is detached while contact results are shown and reattached when call-log
            // data arrives in onUpdateUI.
            mListView.setOnItemLongClickListener(mViewItemLongClickListener);
            mAdapter = new CallLogApapter(getActivity());
            mListView.setAdapter(mAdapter);
        } else {// 联系人加载完成，开始初始化Adapter
            getContactCache();
        }
    }

    /**
     * Posts the hide to the pad's message queue instead of calling it directly; nothing happens
     * when the pad is already hidden or invisible.
     */
    private void hideKeyBoard() {
        if (mDialpadView.getVisibility() == View.VISIBLE) {
            LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()), "hide dial keybord");
            mDialpadView.post(new Runnable() {
                @Override
                public void run() {
                    mDialpadView.doSwitchDialPad(View.GONE);
                }
            });
        }
    }

    /** ListView长按监听 */
    private final AdapterView.OnItemLongClickListener mViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Header rows have no call-log item behind them, so they only log and get no context
            // menu; returning true consumes the long press in both cases.
            if (position < mListView.getHeaderViewsCount()) {
                // header view
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "on long click header view");
            } else {
                hideKeyBoard();
                // The helper builds the menu by calling back into onCreateContextMenu, then routes
                // the chosen item to OnActionMenuSelected.
                mSubMenuHelper.registerForContextMenu(view, position, id, DialTabUI.this, DialTabUI.this);
            }
            return true;
        }
    };

    /**
     * Builds the long-press menu for a call-log row: the header is the caller's name, or the
     * number when the name is empty, followed by delete, then view-contact or add-contact, then
     * call.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo menuInfoIn;
        // Without adapter position info the row cannot be resolved, so the menu is left empty.
        try {
            menuInfoIn = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("bad menuInfoIn--->", e.getMessage());
            return;
        }

        // Reads from the call-log adapter directly, which is why long-click is disabled while
        // contact search results fill the list.
        CallsListItem callsListItem = (CallsListItem) mAdapter.getItem(menuInfoIn.position);
        if (callsListItem == null) {
            return;
        }
        String callerName = TextUtils.isEmpty(callsListItem.getName()) ? callsListItem
                .getPhoneNum() : callsListItem.getName();
        menu.setHeaderTitle(callerName);
        menu.add(menuInfoIn.position, R.id.item_del_record, 0, R.string.menu_item_del_record);
        String params = callsListItem.getCallParams();
        // Rows with user-set call params or a managed VoIP account get neither view-contact nor
        // add-contact.
        if (TextUtil.isUserSet(params)
                || ConsultSQLManager.getInstance().isManageVoip(
                callsListItem.getSipaccount())) {
            menu.removeItem(R.id.item_add_contact);
            // Uses the static display text most recently written by CallLogApapter.getView for a
            // row with user-set params.
            menu.setHeaderTitle(display);
        } else {
            // View-contact needs both a name and a positive raw contact id. For example, a row
            // named but with id 0 gets add-contact instead.
            if (!TextUtils.isEmpty(callsListItem.getName()) && callsListItem.getRawContactId() > 0) {
                menu.add(menuInfoIn.position, R.id.item_view_contact, 0, R.string.menu_item_view_contact);
            } else {
                menu.add(menuInfoIn.position, R.id.item_add_contact, 0, R.string.menu_item_add_contact);
            }
        }
        menu.add(menuInfoIn.position, R.id.item_call, 0, R.string.menu_item_call);
    }

    /**
     * Shared by every adapter instance and this fragment; assigned only in CallLogApapter.getView
     * when a row's params are user-set.
     */
    private static String display;

    /** 显示键盘时，响应返回时事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEdit;
        // A back press while digits are being edited clears them and is consumed, so the tab stays
        // open; any other key goes to the parent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && mDialpadView != null && mDialpadView.isDigitsEdit()) {
            mDialpadView.clearDigitsEdit();
            isEdit = true;
        } else {
            isEdit = super.onKeyDown(keyCode, event);
        }
        return isEdit;
    }

    /**
     * Restores pad state on return. If digits are still present the pad is put in model 0 and the
     * search re-runs; otherwise the digits are cleared and the call log is reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        mDialpadView.onResume();
        if (!TextUtils.isEmpty(mDialpadView.getEditText().getText().toString().trim())) {
            mDialpadView.setModel(0);
        } else {
            mDialpadView.clearDigitsEdit();
        }
        // getDigitsEditText returns trimmed text, so whitespace-only input counts as empty and
        // loads the call log.
        if (!TextUtils.isEmpty(this.getDigitsEditText()))
            onSearch(this.getDigitsEditText());
        else
            ContactService.getInstance().reloadCallLog(this);// 联系人加载完成后，开始加载通话数据
    }


    /**
     * Puts the pad in model 1 while the tab is not in the foreground; onResume sets model 0 again
     * if digits remain.
     */
    @Override
    public void onPause() {
        super.onPause();
        mDialpadView.onPause();
        mDialpadView.setModel(1);
    }

    /**
     * Receives results by request key. Keys 101018 and 101019 carry a list of call-log items and
     * key 101027 carries a list of contacts matched by the dial search.
     */
    @Override
    protected void onUpdateUI(Document document) throws Exception {
        if ("101018".equals(document.getRequestKey())
                || "101019".equals(document.getRequestKey())) {

            // The long-click listener was removed while search results were shown; call-log rows
            // need it again for the context menu.
            if (null == mListView.getOnItemLongClickListener()) {
                mListView.setOnItemLongClickListener(mViewItemLongClickListener);
            }

            List<CallsListItem> mVoIPcalls = (List<CallsListItem>) document.getDataList();
            if (mAdapter == null) {
                mAdapter = new CallLogApapter(this.getActivity());
            }
            // Switches back from the search adapter only when needed, so an unchanged adapter is
            // not reset on every reload.
            if (!(mListView.getAdapter() instanceof CallLogApapter)) {
                mListView.setAdapter(mAdapter);
            }
            showListView();
            // The view is made visible before the data is set, so any search empty view is hidden
            // first.
            mAdapter.setData(mVoIPcalls);
        } else if ("101027".equals(document.getRequestKey())) {
            try {
                // Contact results that arrive after the keyword was cleared are dropped here, so a
                // late reply cannot replace the call log.
                if (mSearching) {
                    // Contact rows must not open the call-log context menu, which reads positions
                    // from mAdapter.
                    if (mListView.getOnItemLongClickListener() != null) {
                        mListView.setOnItemLongClickListener(null);
                    }
                    ArrayList<SimpleContact> newResult = (ArrayList<SimpleContact>) document.getDataList();
                    // A null or empty result shows the no-match view rather than an empty list.
                    if (newResult != null && !newResult.isEmpty()) {
                        mSeacherContacts = newResult;
                        long t = System.currentTimeMillis();
                        showListView();
                        LogUtil.d(LogUtil.getLogUtilsTag(DialTabUI.class), "showListView time :" + (System.currentTimeMillis() - t));
                        if (mSeacherApapter == null) {
                            mSeacherApapter = new ContactSeacherApapter(getActivity());
                        }
                        // The start callback fires only when the adapter actually changes, not for
                        // each refined result set.
                        if (!(mListView.getAdapter() instanceof ContactSeacherApapter)) {
                            mListView.setAdapter(mSeacherApapter);
                            if (mSearchListenr != null)
                                mSearchListenr.OnSearchStartRequest();
                        }
                        mSeacherApapter.setData(mSeacherContacts);
                    } else {
                        // The stored result set is left as it was; only the views change.
                        doSearchEmptyView();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @TODO 初始化无联系人view
     */
    private void doSearchEmptyView() {
        // mSearchEmptyViewStub inflate为null 让其放大的时候不在找控件，无意义
        ViewStub mSearchEmptyViewStub = (ViewStub) findViewById(R.id.stub_search_contact_empty);
        // findViewById finds the ViewStub only until its first inflate, after which the stub is
        // replaced by its layout. The first call inflates it; later calls look up the
        // already-inflated views directly.
        if (mSearchEmptyViewStub != null) {
            View v = mSearchEmptyViewStub.inflate();
            mSearchEmptyLayout = (LinearLayout) v.findViewById(R.id.list_item_dial_search_nullview);
            mNewContact = (TextView) v.findViewById(R.id.search_nullview_new_contact);
            mMessage = (TextView) v.findViewById(R.id.search_nullview_send_sms);
        } else {
            mSearchEmptyLayout = (LinearLayout) findViewById(R.id.list_item_dial_search_nullview);
            mNewContact = (TextView) findViewById(R.id.search_nullview_new_contact);
            mMessage = (TextView) findViewById(R.id.search_nullview_send_sms);
        }

        // Clicks on the two buttons go to onClick, which uses the current digits.
        if (mSearchListenr != null)
            mSearchListenr.OnSearchStartRequest();
        mNewContact.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mSearchEmptyLayout.setVisibility(View.VISIBLE);
        // Both the result list and the call-log empty view are hidden, so only the no-match panel
        // is shown.
        mListView.setVisibility(View.GONE);
        mCallEmptyView.setVisibility(View.GONE);
    }
    /**
     * Filled by doSearchEmptyView; null until the empty-search stub has been inflated, which is
     * why showListView checks it.
     */
    private LinearLayout mSearchEmptyLayout;
    private TextView mNewContact;
    private TextView mMessage;
    View mSearchEmptyView;

    /** 初始化空view */
    public void showListView() {
        /**
         * 1、空view存在 2、logView存在 3、刷新显示 4、清除显示
         */
        if (mSearchEmptyLayout != null) {
            // Hides the no-match panel and shows the list and the call-log empty view; the caller
            // then decides which adapter feeds the list.
            mSearchEmptyLayout.setVisibility(View.GONE);
        }
        mListView.setVisibility(View.VISIBLE);
        mCallEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the dial pad between VISIBLE and GONE; INVISIBLE is treated like VISIBLE and becomes
     * GONE.
     */
    public void onTabClick(int index) {
        if (null != mDialpadView) {
            mDialpadView.setVisibility(mDialpadView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    private void doNetPhone(AdapterView<?> parent, View v, ListItem item) {
        // Allows one call per 2000 ms. For example, a call at 10000 ms sets lastDialTime; a tap at
        // 11500 ms (difference 1500) shows a toast, and a tap at 12001 ms dials.
        if (System.currentTimeMillis() - lastDialTime > 2000L) {
            lastDialTime = System.currentTimeMillis();
            // 拨电电话
            CCPAppManager.getNetPhoneManager(parent.getContext()).doNetPhone(item.getPhoneNum(), true);
        } else {
            ToastUtil.showMessage(v.getContext().getString(R.string.talk_room_network_failed));
        }
    }

    /**
     * Dispatches on the list's current adapter: call-log rows are redialled with their recorded
     * type, and contact rows dial the contact's first number.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CallsListItem callsListItem = null;
        Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        if (adapter instanceof CallLogApapter) {
            try {
                if (parent != null && position >= 0) {
                    if (null == parent.getItemAtPosition(position)) {
                        return;
                    }
                    // In search mode the row is read as a contact; the call-log handling below
                    // reads callsListItem, and any exception in this branch is only printed.
                    if (!mSearching) {
                        callsListItem = (CallsListItem) parent.getItemAtPosition(position);
                    } else {
                        SimpleContact c = (SimpleContact) parent.getItemAtPosition(position);
                    }

                    // No call is started unless Global.IsActive is set.
                    if (Global.IsActive) {

                        // User-set params or a managed VoIP account go through the ctalk path,
                        // which receives the number and SIP account. The params are first stored
                        // in the static ShowPhone.PARAMS for that path to read.
                        String params = callsListItem.getCallParams();
                        if (TextUtil.isUserSet(params)
                                || ConsultSQLManager.getInstance().isManageVoip(
                                callsListItem.getSipaccount())) {
                            ShowPhone.PARAMS = callsListItem.getCallParams();
                            CCPAppManager.getNetPhoneManager(getActivity()).doDialCtalk(
                                    new String[]{callsListItem.getPhoneNum(),
                                            callsListItem.getSipaccount()});
                        } else {
                            // VoIP type 2 starts a video call; any other type places a network
                            // voice call.
                            if (2 == callsListItem.getVoip_type()) {
                                CCPAppManager.getNetPhoneManager(getActivity()).startVideoCall(
                                        getActivity(), callsListItem.getPhoneNum(),
                                        callsListItem.getSipaccount());
                            } else {
                                // 拨电电话
                                CCPAppManager.getNetPhoneManager(getActivity()).doNetPhone(
                                        callsListItem.getPhoneNum(), true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (adapter instanceof ContactSeacherApapter) {
            // The search adapter only holds contacts with a non-null phone list (see setData), but
            // an empty list would make get(0) throw, and that is caught and printed.
            if (parent != null && position >= 0) {
                try {
                    SimpleContact simpleContact;
                    if (null != parent.getItemAtPosition(position)) {
                        simpleContact = (SimpleContact) parent.getItemAtPosition(position);
                    } else {
                        return;
                    }
                    if (Global.IsActive) {
                        // 拨电电话
                        Phone phone = simpleContact.getPhoneList().get(0);
                        // Only the first number is dialled, even when the row shows a different
                        // matched number.
                        CCPAppManager.getNetPhoneManager(getActivity()).doNetPhone(phone.getPhoneNum(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the three actions registered in onActivityCreated. The contact-init and
     * call-log-init actions reload the call log and re-run the search; the common dial-call action
     * clears the typed digits.
     */
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // 接收联系人加载成功后，开始加载通话搜友
        if ("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS".equals(intent.getAction())
                || "com.brinofen.rentarix.intent.CASIntent.ACTION_CALL_LOG_INIT".equals(intent.getAction())) {
            ContactService.getInstance().reloadCallLog(this);
            // onSearch skips a keyword equal to the last one, so this only queries again when the
            // digits differ from the previous search.
            if (!TextUtils.isEmpty(this.getDigitsEditText()))
                onSearch(this.getDigitsEditText());
        }
        // 收到拨号呼叫广播时，需要清空前面拨打的记录
        else if ("com.brinofen.rentarix.intent.CASIntent.ACTION_COMMON_DIAL_CALL".equals(intent.getAction())) {
            // Clearing the editable also notifies the pad's text listeners, which pass the
            // now-empty text to onSearch.
            if (null != mDialpadView)
                mDialpadView.getEditText().getEditableText().clear();

        }
    }

    @Override
    protected void releaseUIUpdated(Document document) {

    }

    @Override
    public void onClick(View v) {
        Editable mEditText = mDialpadView.getEditText().getText();
        // Both buttons act only when digits are present; after the insert-contact or SMS screen is
        // launched the digits are cleared.
        if (null != mEditText && mEditText.length() != 0) {
            switch (v.getId()) {
                case R.id.search_nullview_new_contact:
                    CCPAppManager.doInsertContactAction(getActivity(), mEditText.toString());
                    break;
                case R.id.search_nullview_send_sms:
                    CCPAppManager.startSystemMessage(getActivity(), mEditText.toString());
                    break;
            }
            // The clear also runs for any other clicked id while digits are present.
            mEditText.clear();
        }
    }

    /**
     * Trimmed text of the pad, or "" before the pad exists, so callers can test emptiness without
     * checking for null.
     */
    public CharSequence getDigitsEditText() {
        return null == mDialpadView ? "" : mDialpadView.getEditText().getText().toString().trim();
    }

    /**
     * Refetches from ContactsCache whenever the local copy is null or empty, so contacts that load
     * later are picked up on the next search.
     */
    public ArrayList<SimpleContact> getContactCache() {
        // A null returned from the cache leaves mContacts null, and onSearch then skips the query.
        if (mContacts == null || mContacts.isEmpty()) {
            mContacts = ContactsCache.getInstance().getContacts();
        }
        return mContacts;
    }

    /**
     * Last keyword searched; used to skip repeated searches for the same digits.
     */
    private String _keyword = null;

    /**
     * Called for each change of the pad text. A non-empty keyword starts an asynchronous contact
     * query whose result returns to onUpdateUI; an empty one leaves search mode at once and puts
     * the call-log adapter back.
     */
    @Override
    public void onSearch(CharSequence text) {
        String _keyword_tmp = text.toString().trim();

        // Only a repeat of the same non-empty keyword is skipped. For example, "12" followed by
        // "12" returns early, but "" followed by "" runs again because an empty stored keyword
        // never matches the check.
        if (TextUtils.isEmpty(_keyword) || !_keyword.equals(_keyword_tmp)) {
            _keyword = _keyword_tmp;
        } else {
            return;
        }
        LogUtil.d(LogUtil.getLogUtilsTag(DialTabUI.class), "onSearch keyword " + _keyword_tmp);
        // mSearching is set before the query is sent, so onUpdateUI accepts its reply.
        if (_keyword_tmp.length() > 0) {
            mSearching = true;
            if (null != getContactCache())
                ContactService.getInstance().queryContactsByDial(this, _keyword_tmp,
                        getContactCache());
        } else {
            // Clearing mSearching first makes onUpdateUI ignore any contact results still pending.
            mSearching = false;
            if (mSearchListenr != null) {
                mSearchListenr.OnSearchStopRequest();
            }
            showListView();
            // Uses the existing call-log adapter with its last data; no reload is requested here.
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Opens a details screen from a list item: call-log items open call details, other items are
     * cast to SimpleContact and open that contact.
     */
    @SuppressWarnings("unused")
    static void skipCallDetails(ListItem info) {
        CallsListItem li = null;
        boolean isEnterprise = false;
        // Items other than CallsListItem are cast to SimpleContact, so any other ListItem subtype
        // would throw ClassCastException.
        if (info instanceof CallsListItem) {
            li = (CallsListItem) info;
            CCPAppManager.doViewCallDetailsUI(CASApplication.getInstance().getApplicationContext(), li);
        } else {
            SimpleContact c = (SimpleContact) info;
            long l = c.getId();
            // A contact id of -1 skips the contact view.
            if (l != -1) {
                CCPAppManager.doViewContactAction(CASApplication.getInstance().getApplicationContext(), l);
            } else {
                if (isEnterprise) {
                    Employee contactData = DeptEmploSQlManager.getInstance().queryEmployeeName(
                            li.getPhoneNum());
                    if (contactData != null) {
                        CCPAppManager.doViewEnterpriseContactDetail(CASApplication.getInstance()
                                .getApplicationContext(), contactData.getId());
                    }
                }
            }
        }
    }


    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnSearchListenr(OnSearchListenr l) {
        mSearchListenr = l;
    }

    /************************************/
    // TODO 各种adapter
    /************************************/

    public static class CallLogApapter extends ArrayAdapter<CallsListItem> {

        /**
         * Call-log adapter: each row shows a head image, name, number, call count, date and a type
         * icon, coloured red-style when missed. Its data is replaced wholesale through setData.
         */
        private final LayoutInflater mInflater;
        /**
         * Index 0 holds the normal text colour and index 1 the missed-call colour;
         * getCallDisplayColor picks between them.
         */
        private ColorStateList[] colorStateLists;

        public CallLogApapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            colorStateLists = new ColorStateList[2];
            // 普通项
            colorStateLists[0] = ResourceHelper.getColorStateList(context,
                    R.color.normal_text_color);
            // 未接来电
            colorStateLists[1] = ResourceHelper.getColorStateList(context,
                    R.color.ccp_list_textcolor_callmiss);
        }

        /**
         * Replaces all rows. Notification is off during clear so the list is not redrawn empty,
         * and each add afterwards notifies, because ArrayAdapter.add notifies when
         * notify-on-change is on.
         */
        public void setData(List<CallsListItem> data) {

            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);

            // A null list just leaves the adapter empty.
            if (data != null) {
                for (CallsListItem appEntry : data) {
                    add(appEntry);
                }
            }
        }

        /**
         * Recycles row views through the ViewHolder tag, then fills in missing name and number on
         * the item itself before binding text, date, icon, colours and head image.
         */
        @Override
        public View getView(int indxe, View mView, ViewGroup container) {
        	View retView = mView;
        	ViewHolder mViewHolder;
            // A recycled view without a tag is not trusted as a holder and is inflated again.
            if (mView == null || mView.getTag() == null) {
            	retView = mInflater.inflate(R.layout.list_item_call_log, container, false);
                mViewHolder = new ViewHolder();
                // 头像
                mViewHolder.mCallHead = (RoundAngleImageView) retView.findViewById(R.id.tv_head);
                mViewHolder.mCallName = (TextView) retView.findViewById(R.id.tv_name);
                mViewHolder.mCallCount = (TextView) retView.findViewById(R.id.tv_all_count);
                mViewHolder.mCallDateDay = (TextView) retView.findViewById(R.id.tv_date_day);
                mViewHolder.mCallDateHours = (TextView) retView.findViewById(R.id.tv_date_hours);
                mViewHolder.mCallPhone = (TextView) retView.findViewById(R.id.tv_phone);
                mViewHolder.mCallType = (ImageView) retView.findViewById(R.id.iv_type);
                mViewHolder.mCallArrow = (ImageView) retView.findViewById(R.id.ivArrow);
                retView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) retView.getTag();
            }
            final CallsListItem voipCall = getItem(indxe);
            // Fills an empty name from Global.getDisplayName and falls back to the "unknown"
            // string. Because the item itself is changed, the name stays set for later bindings
            // and for the context menu.
            if (TextUtils.isEmpty(voipCall.getName())) {

                String nickName = Global.getDisplayName(voipCall.getPhoneNum());
                if (!TextUtils.isEmpty(nickName)) {
                    voipCall.setName(nickName);
                } else {
                    voipCall.setName(getContext().getString(R.string.unknown));
                }
            }
            // An empty number is derived from the SIP account and stored on the item.
            if (TextUtils.isEmpty(voipCall.getPhoneNum())) {
                String phone = Global.getPhoneNumberBySip(voipCall.getSipaccount());
                voipCall.setPhoneNum(phone);
            }

            // 名字
            mViewHolder.mCallName.setText(TextUtils.isEmpty(voipCall.getName()) ? voipCall
                    .getPhoneNum() : voipCall.getName());
            // 通话次数
            mViewHolder.mCallCount.setText(getContext().getString(R.string.voip_call_nums,
                    voipCall.getNum()));
            // 通话日期
            String[] dates = DateUtil.getDateString(Long.parseLong(voipCall.getCallDate()), 1).trim()
                    .split("  ");
            if (dates.length == 1) {
                mViewHolder.mCallDateDay.setVisibility(View.GONE);
                mViewHolder.mCallDateHours.setText(dates[0]);
            } else {
                mViewHolder.mCallDateDay.setVisibility(View.VISIBLE);
                mViewHolder.mCallDateDay.setText(dates[0]);
                mViewHolder.mCallDateHours.setText(dates[1]);
            }
            // 电话
            mViewHolder.mCallPhone.setText(!TextUtils.isEmpty(voipCall.getName()) ? voipCall
                    .getPhoneNum() : "");

            // Sets the type icon and the name and count colours; the count is shown only for two
            // or more calls.
            setDisplayType(mViewHolder, voipCall);
            if (voipCall.getNum() > 1) {
                mViewHolder.mCallCount.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.mCallCount.setVisibility(View.GONE);
            }
            // The arrow gets its own click handler bound to this row's item, separate from the row
            // click handled by the fragment.
            mViewHolder.mCallArrow.setOnClickListener(new DialTabUICallLogApapterClosure(this, voipCall));

            /**
             * 特殊处理: 显示手机用户自定义信息，不显示真实名字
             */
            String params = voipCall.getCallParams();
            // When params parse to a user-set value, that value replaces both the name and the
            // number text and is also kept in the static display for the context menu header.
            if (!TextUtils.isEmpty(params) && TextUtil.parserNickName(params) != null) {
                CtalkParams ctalkParams = TextUtil.parserNickName(params);
                if (ctalkParams.isUserSet()) {
                    display = ctalkParams.getParam();
                    mViewHolder.mCallName.setText(display);
                    mViewHolder.mCallPhone.setText(display);
                }
            }
            // 显示头像
            if (TextUtil.isUserSet(params)) {
                CacheManager.inflateHeadByPhone(mViewHolder.mCallHead, "",
                        R.drawable.default_nor_avatar);
            } else
                CacheManager.inflateHeadByPhone(mViewHolder.mCallHead, voipCall.getPhoneNum(),
                        R.drawable.default_nor_avatar);
            return retView;
        }


        /**
         * VoIP type 2 always gets the video icon; other rows take their icon from the call type.
         * The colour comes from the call type in both cases.
         */
        private void setDisplayType(ViewHolder itemView, CallsListItem mCallsListItem) {
            int mCallType = mCallsListItem.getCallType();
            if (2 == mCallsListItem.getVoip_type()) {
                BitmapDrawable bd = (BitmapDrawable) itemView.mCallType.getResources().getDrawable(
                        R.drawable.icon_c_dial_video);
                itemView.mCallType.setImageBitmap(bd.getBitmap());
            } else {
                // 3: 未接来电
                if (mCallType == 3) {
                    // Hiding is not undone elsewhere in this adapter, so a recycled row that was
                    // once missed keeps its icon view gone.
                    itemView.mCallType.setVisibility(View.GONE);
                } else {
                    itemView.mCallType.setImageBitmap(getCallTypeImage(mCallType));
                }
                itemView.mCallType.setImageBitmap(getCallTypeImage(mCallType));
            }
            ColorStateList sl = getCallDisplayColor(mCallType);
            itemView.mCallName.setTextColor(sl);
            itemView.mCallCount.setTextColor(sl);
        }

        /**
         * 获取不同类型通话记录主要文本颜色
         *
         */
        private ColorStateList getCallDisplayColor(int callType) {
            // Only call type 3 selects the missed-call colour; every other value uses the normal
            // colour.
            return callType == 3 ? colorStateLists[1]
                    : colorStateLists[0];
        }

        /**
         * Maps type 1 to the incoming icon, 3 to the missed icon, and 2 or any other value to the
         * outgoing icon.
         */
        private Bitmap getCallTypeImage(int callType) {
            if (callType == 1) {
                return Global.getCacheBitmap("icon_c_dial_come");
            } else if (callType == 2) {
                return Global.getCacheBitmap("icon_c_dial_call");
            } else if (callType == 3) {
                return Global.getCacheBitmap("icon_c_dial_miss");
            }
            return Global.getCacheBitmap("icon_c_dial_call");

        }

        /**
         * Caches the child views of one list_item_call_log row so getView does not look them up
         * again for a recycled view.
         */
        class ViewHolder {
            // 头像
            RoundAngleImageView mCallHead;
            TextView mCallName;
            // 通话次数
            TextView mCallCount;
            // 通话日期
            TextView mCallDateDay;
            TextView mCallDateHours;
            // 通话类型
            ImageView mCallType;
            // 电话
            TextView mCallPhone;
            // 查看详情小箭头
            ImageView mCallArrow;
        }
    }

    /**
     * Adapter for dial-search results: each row shows the contact name, an optional pinyin line
     * and the matched number, with the matched ranges coloured with the highlight colour.
     */
    public static class ContactSeacherApapter extends ArrayAdapter<SimpleContact> {

        /**
         * One builder is reused for every row and cleared before each use, so spans from a
         * previous row do not leak into the next.
         */
        private SpannableStringBuilder builder;
        private final int mHighlight;
        private final LayoutInflater mInflater;

        public ContactSeacherApapter(Context context) {
            super(context, 0);
            mHighlight = context.getResources().getColor(R.color.highlight);
            builder = new SpannableStringBuilder();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Contacts whose phone list is null are dropped, so every row has a phone list to read.
         */
        public void setData(List<SimpleContact> data) {
            clear();
            if (data != null) {
                for (SimpleContact appEntry : data) {
                    if (appEntry.getPhoneList() != null) {
                        add(appEntry);
                    }
                }
            }
        }



        @Override
        public View getView(int indxe, View mView, ViewGroup container) {
        	View v = mView;
        	ViewHolder mViewHolder;
            // Same recycling rule as the call-log adapter: a view without a tag is inflated again.
            if (v == null || v.getTag() == null) {
                v = mInflater.inflate(R.layout.list_item_dial_search, container, false);
                mViewHolder = new ViewHolder();
                mViewHolder.mCallName = (TextView) v.findViewById(R.id.tvName);
                mViewHolder.mPyNameTv = (TextView) v.findViewById(R.id.tvPinyin);
                mViewHolder.mCallPhone = (TextView) v.findViewById(R.id.tvPhone);
                mViewHolder.mCallArrow = (ImageView) v.findViewById(R.id.ivArrow);
                v.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) v.getTag();
            }

            SimpleContact info = this.getItem(indxe);
            if (info != null) {
                String name = info.getName();
                builder.clear();
                // When pinyin highlight ranges exist, the plain name is shown and the highlights
                // go on the pinyin line. Otherwise the name itself is highlighted from nameBegin
                // to nameEnd.
                List<NameHighLight> nHlList = info.getNamehlList();
                if (nHlList != null && nHlList.size() > 0) {
                    mViewHolder.mCallName.setText(name);
                    builder.append(info.getQpNameStr());
                    // Each begin and end pair is a character range in the pinyin string; setSpan
                    // throws if it falls outside that string.
                    for (NameHighLight h : nHlList) {
                        builder.setSpan(new ForegroundColorSpan(mHighlight), h.begin, h.end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mViewHolder.mPyNameTv.setText(builder);
                    mViewHolder.mPyNameTv.setVisibility(View.VISIBLE);
                } else {
                    // A negative nameEnd means the name had no match, so it is shown without a
                    // span.
                    if (info.getNameEnd() >= 0) {
                        builder.append(name);
                        builder.setSpan(new ForegroundColorSpan(mHighlight), info.getNameBegin(),
                                info.getNameEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mViewHolder.mCallName.setText(builder);
                    } else {
                        mViewHolder.mCallName.setText(name);
                    }
                }

                // getPhoneIndex selects the number that matched, which can differ from the first
                // number dialled by onItemClick.
                List<Phone> phoneList = info.getPhoneList();
                if (phoneList != null && phoneList.size() > 0) {
                    String number = phoneList.get(info.getPhoneIndex()).getPhoneNum();
                    // A number match is highlighted from phoneBegin to phoneEnd and hides the
                    // pinyin line with INVISIBLE, so the row keeps its height.
                    if (info.getPhoneEnd() >= 0) {
                        builder.clear();
                        builder.append(number);
                        builder.setSpan(new ForegroundColorSpan(mHighlight), info.getPhoneBegin(),
                                info.getPhoneEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mViewHolder.mCallPhone.setText(builder);
                        mViewHolder.mPyNameTv.setVisibility(View.INVISIBLE);
                    } else {
                        mViewHolder.mCallPhone.setText(number);
                    }
                    // The arrow handler is bound to this contact; rows with an empty phone list
                    // get no new handler here.
                    mViewHolder.mCallArrow.setOnClickListener(new DialTabUIContactSeacherApapterClosure(this, info));
                }
            }

            return v;
        }

        /**
         * Caches the four child views of one list_item_dial_search row.
         */
        class ViewHolder {
            TextView mCallName;
            TextView mPyNameTv;
            TextView mCallPhone;
            // 详情
            ImageView mCallArrow;
        }
    }

    /**
     * The lifecycle overrides from here on only call the parent and log the stage.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d(getLogUtilsTag(DialTabUI.class), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(getLogUtilsTag(DialTabUI.class), "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(getLogUtilsTag(DialTabUI.class), "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(getLogUtilsTag(DialTabUI.class), "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(getLogUtilsTag(DialTabUI.class), "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(getLogUtilsTag(DialTabUI.class), "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(getLogUtilsTag(DialTabUI.class), "onDetach");
    }

    @Override
    protected void onReleaseTabUI() {

    }

    /**
     * Handles the context-menu choice for a call-log row: call, view contact, add contact, or
     * delete after a confirmation dialog.
     */
    @Override
    public void OnActionMenuSelected(MenuItem item, int which) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            // The position in the menu info indexes mAdapter, the same adapter used to build the
            // menu.
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("bad menuInfoIn--->", e.getMessage());
            return;
        }
        final CallsListItem callsListItem = mAdapter.getItem(menuInfo.position);
        if (callsListItem == null) {
            return;
        }

        switch (item.getItemId()) {
            case R.id.item_call:
                CCPAppManager.getNetPhoneManager(getActivity()).doNetPhone(
                        callsListItem.getPhoneNum(), true);
                break;
            case R.id.item_view_contact:
                CCPAppManager.doViewContactAction(getActivity(), callsListItem.getRawContactId());
                break;
            case R.id.item_add_contact:
                CCPAppManager.doInsertContactAction(getActivity(), callsListItem.getPhoneNum());
                break;
            case R.id.item_del_record:
                // For user-set params the number shown comes from the params and the name is
                // blanked, so the dialog shows that value; otherwise an empty or null name falls
                // back to the number.
                String name = callsListItem.getName();
                String phoneNum = callsListItem.getPhoneNum();
                if (TextUtil.isUserSet(callsListItem.getCallParams())) {
                    phoneNum = TextUtil.getUserSetData(callsListItem.getCallParams());
                    name = "";// 直接显示电话和账号
                }

                if (name == null || name.equals("")) {
                    name = phoneNum;
                } else {
                    name = callsListItem.getName();
                }
                String message = getString(R.string.dial_dialog_deleSingleCall_boday, name);
                CCPAlertBuilder alertBuilder = new CCPAlertBuilder(getActivity());
                // Nothing is deleted until OK is pressed; cancel just closes the dialog.
                alertBuilder.setMessage(message).setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Deletes the stored calls by SIP account, which can cover several
                            // records. Only this adapter row is removed, and only when the delete
                            // reports more than zero rows.
                            int deleteState = SQLiteManager.getInstance().deleteUserVoipCalls(
                                    callsListItem.getSipaccount());
                            if (deleteState > 0) {
                                mAdapter.remove(callsListItem);
                            }
                        } catch (ContactsException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
                CCPAlertDialog dialog = alertBuilder.create();
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * A tab re-click scrolls the list to the top; it does nothing before the list has been
     * created.
     */
    @Override
    protected void onTabFragmentClick() {
        LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "request to top");
        if (mListView != null) {
            ListViewTools.requestListViewToTop(mListView);
        }
    }

}
