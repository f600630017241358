/*
 * Shows the call-detail screen for one call-log entry, reading a serialized CallsListItem from the
 * launching intent on every resume. The caller's name and avatar come from the sip contact state
 * for the item's sipaccount, else the local contact found by rawContactId, else the item's own
 * params or number. ContactService is asked for the call records by the item's ids, and onUpdateUI
 * fills the list when a document with request key "606060" arrives. Only the first five records
 * show until the expand control is tapped. Click handlers read the mainPhone, mEntry, contact and
 * isUserSet state that onResume and handlePhotoBtn set.
 */
package com.brinofen.rentarix.consult.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.CtalkParams;
import com.brinofen.rentarix.consult.bean.ShowPhone;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.util.jurisdiction.JurisdictionManager;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.contact.ContactsException;
import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.contact.Contact;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.list.CallsListItem;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity state is rebuilt in onResume, so the chat, SMS and call buttons act on whatever item
 * the current intent carries.
 */
public class CallDetailsUI extends CASActivity implements View.OnClickListener {

    /**
     * Log tag, also used by the adapter when it logs dates and durations.
     */
    public static final String TAG = CallDetailsUI.class.getSimpleName();
    private ScrollView mScrollView;
    /**
     * Separator shown and hidden together with the expand control.
     */
    private View mCallLine;
    /**
     * Expand control; visible only while the list is truncated to five rows.
     */
    private TextView shrinkage;
    private ImageView photoBtn;
    private TextView nameTv;
    private ListView mListview;
    private CallsListItem mCallsListItem;
    /**
     * Full copy of the records from the last query result; the expand click hands it to the
     * adapter.
     */
    private List<CallsListItem> mCallsListItems;
    private CallDetailsAdapter mAdapter;
    /**
     * Rows shown before expanding: the first five records, or the same list as mCallsListItems
     * when there are five or fewer.
     */
    private List<CallsListItem> mDefaultCallsListItems;
    private Contact contact;
    private LinearLayout mCallActiveCapacity;
    private CtalkParams mCtalkParams;
    /**
     * True when the parsed call params say the user set them; then the name comes from those
     * params, the avatar stays default and net phone goes through doDialCtalkPhone.
     */
    private boolean isUserSet = false;
    /**
     * True when ConsultSQLManager reports the item's sipaccount as a managed voip account; like
     * isUserSet, it hides the SMS button and the capacity row.
     */
    private boolean isManager = false;
    private ContactState.Entry mEntry;
    /**
     * Number used by the SMS, IM, video and net phone actions; each resume sets it to the item's
     * number, and handlePhotoBtn may replace it.
     */
    private String mainPhone;
    private TextView mSmsTv;
    private TextView mImTv;
    private TextView mPhoneTv;
    private TextView mVideoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back menu item only finishes the activity.
        setDisplayShowHomeEnalbed(false);
        setActionBarTitle(R.string.contact_call_details);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CallDetailsUI.this.finish();
                return false;
            }
        });

        // initView must run first because initEvent adds a click listener to shrinkage, which
        // initView looks up.
        initView();
        initEvent();
        // The adapter is built here but attached to the ListView only in onUpdateUI, which also
        // rebuilds it if it is null.
        mAdapter = new CallDetailsAdapter(this);
    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.call_details_scrollview);
        mCallLine = findViewById(R.id.call_line);
        // Hidden until getInterceptData finds more than five records.
        mCallLine.setVisibility(View.GONE);
        photoBtn = (ImageView) findViewById(R.id.call_editPhotoBtn);
        shrinkage = (TextView) findViewById(R.id.call_shrinkage);
        shrinkage.setVisibility(View.GONE);
        nameTv = (TextView) findViewById(R.id.call_nameTv);
        mListview = (ListView) findViewById(R.id.call_listview);
        mCallActiveCapacity = (LinearLayout) findViewById(R.id.call_active_capacity);
    }

    private void initEvent() {
        mSmsTv = (TextView) findViewById(R.id.call_sms_chat);
        mSmsTv.setOnClickListener(this);
        mImTv = (TextView) findViewById(R.id.call_im_chat);
        mImTv.setOnClickListener(this);
        mPhoneTv = (TextView) findViewById(R.id.call_net_phone_chat);
        mPhoneTv.setOnClickListener(this);
        mVideoTv = (TextView) findViewById(R.id.call_video_chat);
        mVideoTv.setOnClickListener(this);
        shrinkage.setOnClickListener(this);
        // The ListView sits inside a ScrollView, so on every action except ACTION_UP the
        // ScrollView is told not to intercept, letting the list scroll itself; returning false
        // leaves the event to the ListView.
        mListview.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so name, avatar and button state are recomputed each time the
        // screen comes back.
        Intent intent = getIntent();
        if (intent != null) {
            mCallsListItem = getCallsListItem(intent);
            // Without a serialized item there is nothing to show, so the activity closes.
            if (mCallsListItem == null) {
                finish();
                return;
            }
            // Null params count as not user-set, which keeps the later mCtalkParams.getParam()
            // calls behind isUserSet.
            mCtalkParams = TextUtil.parserNickName(mCallsListItem.getCallParams());
            if (mCtalkParams == null) {
                isUserSet = false;
            } else {
                isUserSet = mCtalkParams.isUserSet();
            }
            isManager = ConsultSQLManager.getInstance().isManageVoip(
                    mCallsListItem.getSipaccount());
            // Either flag hides the SMS button and the capacity row; otherwise both are shown
            // again, so an earlier resume cannot leave them hidden.
            if (isUserSet || isManager) {
                showCallBtnVis(true);
            } else {
                showCallBtnVis(false);
            }
            // Starts from the item's own number; handlePhotoBtn may swap in a contact mobile that
            // has a sipaccount.
            mainPhone = null;
            mainPhone = mCallsListItem.getPhoneNum();
            // Lookup order: sip contact state by sipaccount, then local contact by rawContactId,
            // then the params or number with the default avatar.
            mEntry = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(
                    mCallsListItem.getSipaccount());
            if (mEntry == null) {
                long rawContactId = mCallsListItem.getRawContactId();
                contact = getContact(rawContactId);
                if (contact == null) {
                    if (isUserSet) {
                        nameTv.setText(mCtalkParams.getParam());
                    } else {
                        nameTv.setText(mCallsListItem.getPhoneNum());
                    }
                    setDefaultBitmap();
                } else {
                    updateContactUI(contact);
                }
            } else {
                updateEntryUI(mEntry);
            }
        }
        // Passes this activity with the item's ids; the list rows are only filled through
        // onUpdateUI.
        ContactService.getInstance().queryCallDetailsListById(CallDetailsUI.this,
                mCallsListItem.getIds());
        // Hands the sipaccount, the name view and the ll_view container to JurisdictionManager
        // after the name has been set.
        JurisdictionManager.doJurisdiction(mCallsListItem.getSipaccount(), nameTv,
                findViewById(R.id.ll_view));
    }

    /**
     * A true argument hides the SMS button and the capacity row; false shows both.
     */
    private void showCallBtnVis(boolean print) {
        if (print) {
            setViewVisibility(mSmsTv, View.GONE);
            setViewVisibility(mCallActiveCapacity, View.GONE);
            return;
        }
        setViewVisibility(mSmsTv, View.VISIBLE);
        setViewVisibility(mCallActiveCapacity, View.VISIBLE);
    }

    /**
     * handle entry name & photo
     * 
     * @param entry
     */
    private void updateEntryUI(ContactState.Entry entry) {
        // The entry argument is not read; the name comes from the fallback chain in
        // getDisplayName.
        nameTv.setText(getDisplayName());
        handleEntryPhoto();
    }

    /**
     * When user-set, returns the params value; otherwise tries the phone book name, then the entry
     * mobile, then the item name, then the item number, and returns "" if all are empty. Example:
     * an entry with no phone book name but a mobile gives that mobile.
     */
    private String getDisplayName() {
        String displayName = "";
        if (isUserSet) {
            displayName = mCtalkParams.getParam();
        } else {
            // The empty check is always true on this first step; the null check is what matters.
            if (TextUtils.isEmpty(displayName) && mEntry != null) {
                displayName = mEntry.getPhoneBookName();
            }
            if (TextUtils.isEmpty(displayName) && mEntry != null) {
                displayName = mEntry.getMobile();
            }
            if (TextUtils.isEmpty(displayName) && mCallsListItem != null) {
                displayName = mCallsListItem.getName();
            }
            if (TextUtils.isEmpty(displayName) && mCallsListItem != null) {
                displayName = mCallsListItem.getPhoneNum();
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = "";
            }
            LogUtil.i("getDisplayName", displayName);
        }
        return displayName;
    }

    /**
     * Prefers the item's sipaccount and falls back to the entry's, returning "" rather than null.
     */
    private String getSipaccount() {
        String sipaccount = "";
        if (TextUtils.isEmpty(sipaccount)) {
            sipaccount = mCallsListItem.getSipaccount();
        }
        if (TextUtils.isEmpty(sipaccount) && mEntry != null) {
            sipaccount = mEntry.getSipaccount();
        }
        if (TextUtils.isEmpty(sipaccount)) {
            sipaccount = "";
        }
        return sipaccount;
    }

    /**
     * Priority: entry mobile, then mainPhone, then the item number, else "". In the local-contact
     * path mEntry is null, so mainPhone decides.
     */
    private String getPhone() {
        String phone = "";
        if (mEntry != null && !TextUtils.isEmpty(mEntry.getMobile())) {
            phone = mEntry.getMobile();
        }
        if (TextUtils.isEmpty(phone)) {
            phone = mainPhone;
        }
        if (TextUtils.isEmpty(phone) && mCallsListItem != null) {
            phone = mCallsListItem.getPhoneNum();
        }
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }
        return phone;
    }

    /**
     * User-set callers keep the default avatar; otherwise CacheManager loads the head for the
     * number from getPhone, with the gray drawable as fallback.
     */
    private void handleEntryPhoto() {
        if (isUserSet) {
            setDefaultBitmap();
        } else {
            String phone = getPhone();
            CacheManager.inflateHeadByPhone(photoBtn, phone, R.drawable.icon_touxiang_persion_gray);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops references to the item, contact and record lists when the activity ends.
        super.onDestroy();
        contact = null;
        mCallsListItem = null;
        mCallsListItems = null;
        mDefaultCallsListItems = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onUpdateUI(Document document) throws Exception {
        // Documents with any other request key are ignored.
        if ("606060".equals(document.getRequestKey())) {
            List<CallsListItem> dataList = (List<CallsListItem>) document.getDataList();
            if (mAdapter == null) {
                mAdapter = new CallDetailsAdapter(CallDetailsUI.this);
            }
            // The adapter is attached even for an empty result; a null or empty list leaves the
            // rows and height unchanged.
            mListview.setAdapter(mAdapter);
            if (dataList != null && dataList.size() > 0) {
                // Copies the result into a new list so the full set kept for expanding does not
                // share the document's list.
                mCallsListItems = new ArrayList<CallsListItem>();
                for (CallsListItem cls : dataList) {
                    mCallsListItems.add(cls);
                }
                // The height is measured after setData because setListViewHeightBasedOnChildren
                // inflates each adapter row.
                mDefaultCallsListItems = getInterceptData(mCallsListItems);
                mAdapter.setData(mDefaultCallsListItems);
                setListViewHeightBasedOnChildren(mListview);
            }
        }
    }

    /**
     * More than five records gives a new list of indexes 0..4 and shows the expand controls; five
     * or fewer returns the same list and hides them. Example: 8 records show 5 rows with the
     * expand control; 5 records show all 5 without it.
     */
    private List<CallsListItem> getInterceptData(List<CallsListItem> clis) {
        List<CallsListItem> callsListItems = new ArrayList<CallsListItem>();
        if (clis.size() > 5) {
            for (int i = 0; i < 5; i++) {
                callsListItems.add(clis.get(i));
            }
            setViewVisibility(shrinkage, View.VISIBLE);
            mCallLine.setVisibility(View.VISIBLE);
        } else {
            callsListItems = clis;
            setViewVisibility(shrinkage, View.GONE);
            mCallLine.setVisibility(View.GONE);
        }
        return callsListItems;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_call_details;
    }

    /**
     * * 计算listview高度
     * 
     * @param listView
     */

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the height is left alone. Height is the sum of the measured row
        // heights plus one divider between each pair; with 3 rows of 60px and a 2px divider that
        // is 180 + 2*2 = 184px. This lets the ListView show every row inside the ScrollView.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // Reassigning the layout params makes the ListView lay out again at the new height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // listParams.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Thin wrapper so visibility changes read the same across the class.
     */
    private void setViewVisibility(View v, int visibility) {
        v.setVisibility(visibility);
    }

    /**
     * Uses the params when user-set, else the contact's display name; an empty result falls back
     * to getDisplayName before the avatar is handled.
     */
    private void updateContactUI(Contact contact) {
        String displayName = "";
        if (isUserSet) {
            displayName = mCtalkParams.getParam();
        } else {
            displayName = contact.getDisplayName();
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = getDisplayName();
        }
        nameTv.setText(displayName);
        handlePhotoBtn(contact);
    }

    /**
     * 处理联系人头像，本地电话簿和应用后台两处头像
     * 
     * @param contact
     */
    private void handlePhotoBtn(Contact contact) {
        // A stored contact icon is decoded and shown first; the phone loop then only changes the
        // avatar when that icon is null.
        if (isUserSet) {
            setDefaultBitmap();
        } else {
            byte[] icon = contact.getIcon();
            if (icon != null) {
                Bitmap photo = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                photoBtn.setImageBitmap(photo);
            }
            ArrayList<Phone> phoneList = contact.getPhoneList();
            if (phoneList != null && phoneList.size() > 0) {
                boolean isXFirend = false;
                boolean hasState = false;
                // Clearing mainPhone here means that if no mobile number has a sipaccount, SMS and
                // net phone fall back to the contact's phone list, even though onResume had set
                // the item's number.
                mainPhone = null;
                int size = phoneList.size();
                for (int i = 0; i < size; i++) {
                    Phone phone = phoneList.get(i);
                    String phoneNum = phone.getPhoneNum();
                    // Only numbers that pass checkMDN are looked up in the contact state storage;
                    // any other number can only set the default avatar.
                    boolean isMobile = CheckUtil.checkMDN(phoneNum);
                    if (isMobile) {
                        ContactState.Entry state = UserSipInfoStorage.getInstance()
                                .queryContactState(phoneNum);
                        if (state != null) {
                            // isXFirend keeps the first mobile with a non-empty sipaccount as
                            // mainPhone; later matches do not replace it.
                            if (!TextUtils.isEmpty(state.getSipaccount()) && !isXFirend) {
                                isXFirend = true;
                                mainPhone = phoneNum;
                            }
                            // Once any state is found, later numbers without state no longer reset
                            // the avatar to default, so the entry photo stays.
                            hasState = true;
                            if (icon == null) {
                                handleEntryPhoto();
                            }
                        } else if (icon == null && !hasState) {
                            setDefaultBitmap();
                        }
                    } else if (icon == null && !hasState) {
                        setDefaultBitmap();
                    }
                }
            }
        }
    }

    /*
     * 设置联系人头像
     */
    protected void setDefaultBitmap() {
        // Shared fallback avatar, also used as the placeholder in handleEntryPhoto.
        photoBtn.setImageResource(R.drawable.icon_touxiang_persion_gray);
    }

    /**
     * Lookup contact photo for the main phone number
     */
    private Bitmap loadCCPPhoto() {
        // Returns null when mainPhone is empty; otherwise returns whatever the storage yields for
        // that number.
        Bitmap photo = null;
        if (!TextUtils.isEmpty(mainPhone)) {
            photo = UserSipInfoStorage.getInstance().loadContactStatePhoto(mainPhone);
        }
        return photo;
    }

    private CallsListItem getCallsListItem(Intent intent) {
        // Reads the extra stored under key "CallsListItem"; a missing extra gives null, which
        // onResume treats as a reason to finish.
        return (CallsListItem) intent.getSerializableExtra("CallsListItem");
    }

    /**
     * 获取联系人信息
     * 
     * @param rawContactId
     * @return Contact
     */
    private Contact getContact(long rawContactId) {
        // A ContactsException finishes the activity and returns null, so onResume still takes the
        // no-contact branch and sets a name.
        Contact c = null;
        try {
            c = ContactsManager.getInstance().getContract(rawContactId);
        } catch (ContactsException e) {
            finish();
        }
        return c;
    }

    /**
     * Resource id 0 is passed to ArrayAdapter because getView inflates item_call_details itself.
     */
    public class CallDetailsAdapter extends ArrayAdapter<CallsListItem> {
        private final LayoutInflater mInflater;

        public CallDetailsAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<CallsListItem> data) {
            // Clears without a change notice, then turns notices back on so each add refreshes the
            // list.
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            if (data != null) {
                for (CallsListItem callsListItem : data) {
                    add(callsListItem);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder mViewHolder;
            // A recycled view without a ViewHolder tag is treated as new and inflated again.
            if (convertView == null || convertView.getTag() == null) {
                view = mInflater.inflate(R.layout.item_call_details, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.mCallDay = (TextView) view.findViewById(R.id.item_call_day);
                mViewHolder.mCallHours = (TextView) view.findViewById(R.id.item_call_hours);
                mViewHolder.mCallType = (TextView) view.findViewById(R.id.item_call_type);
                mViewHolder.mCallWhenLength = (TextView) view
                        .findViewById(R.id.item_call_when_length);

                view.setTag(mViewHolder);
            } else {
                view = convertView;
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row gets its type, duration and date in that order from the same item.
            CallsListItem callsListItem = getItem(position);
            divisionSpeakType(mViewHolder, callsListItem);
            setDurationDate(mViewHolder, callsListItem);
            setCallDate(mViewHolder, callsListItem, position);
            return view;
        }

        /**
         * 通话时间
         * 
         * @param mViewHolder
         * @param callsListItem
         * @param position
         */
        protected void setCallDate(ViewHolder mViewHolder, CallsListItem callsListItem, int position) {
            // callDate must parse as a long; DateUtil format 5 is split on a double space into day
            // and time. Any other part count puts the whole string in the hours view and hides the
            // day.
            String date = DateUtil.getDateString(Long.parseLong(callsListItem.getCallDate()), 5)
                    .trim();
            LogUtil.i(TAG, "date=" + date + " \ncalls_date=" + callsListItem.getCallDate());
            String[] dateArray = date.split("  ");
            if (dateArray.length != 2) {
                mViewHolder.mCallDay.setVisibility(View.GONE);
                mViewHolder.mCallHours.setText(date);
            } else {
                // The day label appears only on the first row of each day, so consecutive calls on
                // one day share one header.
                if (check(position, date)) {
                    mViewHolder.mCallDay.setVisibility(View.VISIBLE);
                    mViewHolder.mCallDay.setText(dateArray[0]);
                } else {
                    mViewHolder.mCallDay.setVisibility(View.GONE);
                }
                mViewHolder.mCallHours.setText(dateArray[1]);
            }
        }

        /**
         * Scans from the top for the first row whose day part occurs in this row's date string and
         * returns true only when that row is this position. Example: rows 0 and 1 on one day and
         * row 2 on the next give headers at 0 and 2. An empty date returns false. Each call scans
         * the whole adapter.
         */
        private boolean check(int position, String time) {
            boolean isCheck = false;
            if (!TextUtils.isEmpty(time)) {
                int checkId = -1;
                for (int i = 0; i < getCount(); i++) {
                    CallsListItem cli = getItem(i);
                    String date = DateUtil
                            .getDateString(Long.parseLong(cli.getCallDate()), 5).trim().split("  ")[0];
                    if (!TextUtils.isEmpty(date) && time.contains(date)) {
                        checkId = i;
                        break;
                    }
                }

                if (checkId == position) {
                    isCheck = true;
                } else {
                    isCheck = false;
                }
            }
            return isCheck;
        }

        /**
         * 通话时长
         * 
         * @param mViewHolder
         * @param callsListItem
         */
        protected void setDurationDate(ViewHolder mViewHolder, CallsListItem callsListItem) {
            // Expects a colon-separated duration and skips any part equal to "00". Hours and
            // minutes get 时 and 分 and the last part gets 秒. Example: "00:05:30" gives "05分30秒" and
            // "01:00:09" gives "01时09秒". An empty duration hides the view but keeps its space.
            String duration = callsListItem.getDuration();
            LogUtil.i(TAG, "duration=" + duration + " \ncalls_duration="
                    + callsListItem.getDuration());
            if (!TextUtils.isEmpty(duration)) {
                String[] durationArray = duration.split(":");
                int j = durationArray.length;
                String time = "";
                for (int i = 0; i < j; ++i) {
                    // 判断第几位上的值是否等于0
                    if (!durationArray[i].equals("00")) {
                        if (j == 3) {
                            switch (i) {
                            case 0:
                                time = durationArray[i] + "时";
                                break;
                            case 1:
                                time += durationArray[i] + "分";
                                break;
                            case 2:
                                time += durationArray[i] + "秒";
                                break;

                            default:
                                break;
                            }
                        } else if (j == 2) {
                            switch (i) {
                            case 0:
                                time = durationArray[i] + "分";
                                break;
                            case 1:
                                time += durationArray[i] + "秒";
                                break;

                            default:
                                break;
                            }
                        } else {
                            // For any part count other than 2 or 3, each non-"00" part overwrites
                            // time, so only the last one remains, followed by 秒.
                            time = durationArray[i] + "秒";
                        }
                    }
                }
                setViewVisibility(mViewHolder.mCallWhenLength, View.VISIBLE);
                // When every part is "00", time stays "" and the view is shown with no text.
                mViewHolder.mCallWhenLength.setText(time);
            } else {
                setViewVisibility(mViewHolder.mCallWhenLength, View.INVISIBLE);
            }
        }

        /**
         * 语音方式
         * 
         * @param holder
         * @param cli
         */
        private void divisionSpeakType(ViewHolder holder, CallsListItem cli) {
            // callType 1, 2 and 3 pick the incoming, outgoing and missed labels; voip_type 0 and 1
            // give the voice label and 2 the video label. Other values set no text.
            int type = cli.getCallType();
            switch (type) {
            case 1:// 呼入
                switch (cli.getVoip_type()) {
                case 0:
                    holder.mCallType.setText(getString(R.string.incoming_phone));
                    break;
                case 1:
                    holder.mCallType.setText(getString(R.string.incoming_phone));
                    break;
                case 2:
                    holder.mCallType.setText(getString(R.string.incoming_video_phone));
                    break;

                default:
                    break;
                }
                break;
            case 2:// 呼出
                switch (cli.getVoip_type()) {
                case 0:
                    holder.mCallType.setText(getString(R.string.exhale_phone));
                    break;
                case 1:
                    holder.mCallType.setText(getString(R.string.exhale_phone));
                    break;
                case 2:
                    holder.mCallType.setText(getString(R.string.exhale_video_phone));
                    break;

                default:
                    break;
                }
                break;
            case 3:// 未接
                switch (cli.getVoip_type()) {
                case 0:
                    holder.mCallType.setText(getString(R.string.missed_phone));
                    break;
                case 1:
                    holder.mCallType.setText(getString(R.string.missed_phone));
                    break;
                case 2:
                    holder.mCallType.setText(getString(R.string.missed_video_phone));
                    break;

                default:
                    break;
                }
                break;

            default:
                break;
            }
        }

        /**
         * Caches the four row views so recycled rows avoid repeated findViewById.
         */
        class ViewHolder {
            TextView mCallDay;
            TextView mCallHours;
            TextView mCallType;
            TextView mCallWhenLength;
        }
    }

    /**
     * Builds LinearLayout.LayoutParams with full width and the given height in pixels.
     */
    protected void updateListViewHeight(int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        mListview.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        // Expanding hides the controls, fixes the list at the height_280 dimension and shows the
        // full record list; the list then scrolls inside that height thanks to the touch listener.
        case R.id.call_shrinkage:
            mCallLine.setVisibility(View.GONE);
            shrinkage.setVisibility(View.GONE);
            updateListViewHeight(getResources().getDimensionPixelOffset(R.dimen.height_280));
            mAdapter.setData(mCallsListItems);
            break;
        }
        // Runs for every click; the expand control's id matches no branch in handleChat.
        handleChat(viewId);
    }

    private void handleChat(int viewId) {
        if (R.id.call_sms_chat == viewId) {
            sendSms(true);
        } else if (R.id.call_im_chat == viewId || R.id.call_video_chat == viewId) {
            sendIMAndVideo(viewId);
        } else if (R.id.call_net_phone_chat == viewId) {
            // User-set callers are dialed with number plus sipaccount; others go through the net
            // phone path.
            if (isUserSet) {
                doDialCtalkPhone();
            } else {
                callNetPhoneChat();
            }
        }
    }

    /**
     * 库内通话
     */
    private void doDialCtalkPhone() {
        // The parsed params are written to the static ShowPhone.PARAMS before dialing.
        String number = getPhone();
        String sipaccount = getSipaccount();
        if (mCtalkParams != null) {
            ShowPhone.PARAMS = mCtalkParams.toString();
        }
        CCPAppManager.getNetPhoneManager(this).doDialCtalkPhone(number, sipaccount);
    }

    /**
     * 调用虚拟电话呼出
     */
    protected void callNetPhoneChat() {
        // mainPhone is dialed directly; otherwise the contact's numbers are used: one number is
        // dialed, several open a chooser, and none shows a toast. With no contact and no mainPhone
        // nothing happens.
        if (!TextUtils.isEmpty(mainPhone)) {
            CCPAppManager.getNetPhoneManager(this).doNetPhone(mainPhone, true);
        } else {
            if (contact != null) {
                ArrayList<Phone> phoneList = contact.getPhoneList();
                if (phoneList != null && phoneList.size() != 0) {
                    int size = phoneList.size();
                    if (size != 1) {
                        String[] items = new String[size];
                        for (int i = 0; i < size; i++) {
                            items[i] = phoneList.get(i).getPhoneNum();
                        }
                        showMultiMobilePhoneChoice(R.string.contact_select_phone_num_call, items);
                    } else {
                        CCPAppManager.getNetPhoneManager(this).doNetPhone(
                                phoneList.get(0).getPhoneNum(), true);
                    }
                } else {
                    ToastUtil.showMessage(R.string.contact_none_phone_num);
                }
            }
        }
    }

    private void sendIMAndVideo(int viewId) {
        // Does nothing unless Global.IsActive is set and a contact state exists for mainPhone; the
        // session thread id is looked up by that state's sipaccount.
        if (Global.IsActive) {
            ContactState.Entry queryContactState = UserSipInfoStorage.getInstance()
                    .queryContactState(mainPhone);
            if (queryContactState != null) {
                long threadId = SQLiteManager.getInstance().querySessionIdForByContactId(
                        queryContactState.getSipaccount());

                if (R.id.call_im_chat == viewId) {
                    String displayName = "";
                    // The name comes from the entry fallback chain when there is an entry, else
                    // from the local contact, else "".
                    if (mEntry != null) {
                        displayName = getDisplayName();
                    } else if (contact != null) {
                        displayName = contact.getDisplayName();
                    }
                    CCPAppManager.startIMessageActivity(CallDetailsUI.this, threadId,
                            queryContactState.getSipaccount(), mainPhone, displayName, "", "");
                } else if (R.id.call_video_chat == viewId) {
                    CCPAppManager.getNetPhoneManager(this).startVideoCall(CallDetailsUI.this,
                            mainPhone, queryContactState.getSipaccount());
                }
            }
        }
    }

    private void sendSms(boolean isSms) {
        sendSms(isSms, false);
    }

    /**
     * Same number choice as callNetPhoneChat, but opens the system messaging screen.
     */
    private void sendSms(boolean isSms, boolean isInvite) {
        if (!TextUtils.isEmpty(mainPhone)) {
            CCPAppManager.startSystemMessage(this, mainPhone);
        } else {
            if (contact != null) {
                ArrayList<Phone> phoneList = contact.getPhoneList();
                if (phoneList != null && phoneList.size() != 0) {
                    int size = phoneList.size();
                    if (size != 1) {
                        String[] items = new String[size];
                        for (int i = 0; i < size; i++) {
                            items[i] = phoneList.get(i).getPhoneNum();
                        }
                        showMultiMobilePhoneChoice(R.string.contact_select_phone_num, items);
                    } else {
                        CCPAppManager
                                .startSystemMessage(this, phoneList.get(0).getPhoneNum());
                    }
                } else {
                    ToastUtil.showMessage(R.string.contact_none_phone_num);
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside; it has one row per number and a cancel
     * button. Its title resource id is also passed to each row listener to choose between calling
     * and messaging.
     */
    private void showMultiMobilePhoneChoice(final int id, String[] items) {

        final CCPAlertBuilder alertBuilder = new CCPAlertBuilder(CallDetailsUI.this);
        alertBuilder.setCancleble(false).setTitle(id)
                .setNegativeButton(R.string.dialog_cancel_button, null);
        View customView = View.inflate(CallDetailsUI.this, R.layout.ccp_alert_switch, null);
        final LinearLayout switchContainer = (LinearLayout) customView
                .findViewById(R.id.switcher_container);

        TextView tips = (TextView) customView.findViewById(R.id.tips_tv);
        tips.setVisibility(View.GONE);

        for (String string : items) {
            boolean netPhnoe = false;
            // The tips visibility check marks only the first row equal to mainPhone and shows the
            // tip once.
            if (!TextUtils.isEmpty(string) && string.equals(mainPhone)
                    && tips.getVisibility() == View.GONE) {
                netPhnoe = true;
                tips.setText(R.string.setting_netphone_tips);
                tips.setVisibility(View.VISIBLE);
            }
            setDialogItemView(switchContainer, string, netPhnoe, new ItemClickListener(
                    switchContainer, id));
        }

        alertBuilder.setCustomView(customView);
        CCPAlertDialog create = alertBuilder.create();
        // The dialog is stored as the container's tag so a row listener can dismiss it; this is
        // done before show, so no row can be clicked while the tag is unset.
        switchContainer.setTag(create);
        create.show();
    }

    /**
     * Performs the chosen action for a tapped row, then dismisses the dialog held in the
     * container's tag.
     */
    private final class ItemClickListener implements View.OnClickListener {
        private final LinearLayout mSwitchContainer;
        private final int mId;

        public ItemClickListener(LinearLayout switchContainer, int id) {
            this.mSwitchContainer = switchContainer;
            this.mId = id;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the number text that setDialogItemView stored on the row.
            final String mobilePhone = (String) v.getTag();
            // The call title id leads to a net phone call; any other title sends a system message.
            if (mId == R.string.contact_select_phone_num_call) {
                CCPAppManager.getNetPhoneManager(CallDetailsUI.this).doNetPhone(mobilePhone, true);
            } else {
                CCPAppManager.startSystemMessage(CallDetailsUI.this, mobilePhone);
            }
            // Dismissal is posted so it runs after the current click has been handled.
            v.post(new Runnable() {
                public void run() {
                    ((Dialog) mSwitchContainer.getTag()).dismiss();
                }
            });
        }
    }

    /**
     * Each row carries its number as both text and tag and shows a checked or plain round drawable
     * on its right.
     */
    private void setDialogItemView(LinearLayout rootView, CharSequence text, boolean phone,
                                   View.OnClickListener l) {
        TextView radioItem = (TextView) View.inflate(CallDetailsUI.this, R.layout.radio_btn_item,
                null);
        radioItem.setText(text);
        radioItem.setTag(text);
        rootView.addView(radioItem);
        radioItem.setOnClickListener(l);
        if (phone) {
            radioItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_checked,
                    0);
        } else {
            radioItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_normal,
                    0);
        }
    }
}
