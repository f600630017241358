/*
 * Shows the user's assistants in a pull-to-refresh list with swipe rows, an alphabet jump bar and
 * a search box, and lets the user open, chat with, call or delete each one. A refresh calls
 * queryHelper with the consult VoIP id. The network callbacks store the result in mHelpers and
 * post a code to the mPost handler, which passes the list through the Assistant indexer into the
 * adapter. Deletion runs long press, then confirmation dialog, then delHelper, then DEL_SUCCESS,
 * then a fresh query. Search text filters through Assistant.matchKey. An empty result opens the
 * add-assistant fragment, and a failed query closes the activity.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.MyAssistantActivity;
import com.brinofen.rentarix.consult.bean.Helper;
import com.brinofen.rentarix.consult.bean.JSONResultField;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshBase;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshListView;
import com.brinofen.rentarix.consult.swipe.SwipeLayout;
import com.brinofen.rentarix.consult.swipe.adapters.BaseSwipeAdapter;
import com.brinofen.rentarix.consult.util.ChattingMessageUtil;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.PhotoChooseDialog;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.base.AlphabetScrollBar;
import com.brinofen.rentarix.ui.base.AlphabetScrollBarAssistant;
import com.brinofen.rentarix.ui.base.VerticalScrollBar;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * 我的助理
 */
public class MyAssistantFragment extends BaseFragment {

    public static final String TAG = MyAssistantFragment.class.getSimpleName();
    public static final int INDEX = 0;

    private PullToRefreshListView  mRefreshListView;
    private AlphabetScrollBar mLetterScrollBar;
    private ListView          mListView;
    private EditText          mSearchET;
    private static Drawable   mIconSearchDefault;
    private static Drawable   mIconSearchClear;
    private AgentDoctorAdapter mAdapter;
    private PhotoChooseDialog mChooseDialog;
    private Assistant mAssistant;
    private List<Helper> mHelpers;
    private MyAssistantActivity.MyAssistantActivityClick mMyAssistantActivityClick;

    /**
     * Adapter position of the long-pressed row, read later by delAgent once the user confirms; it
     * indexes whatever list the adapter holds, so it refers to the filtered list while a search is
     * active.
     */
    private int mPosition;

    @Override
    public boolean isDownPullRefresh() {
        return true;
    }

    @Override
    protected int getFragment() {
        return R.layout.consult_agent_doctor_ui;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into mFragmentView before super runs, and super's return value is
        // what this method hands back.
        mFragmentView = inflater.inflate(getFragment(), container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // These drawables live in static fields shared by every instance and are reloaded on each
        // initView.
        mIconSearchDefault = getResources().getDrawable(R.drawable.search);
        mIconSearchClear = getResources().getDrawable(R.drawable.txt_search_clear);

        mSearchET = (EditText) findView(R.id.agent_doc_et_search);
        mLetterScrollBar = (AlphabetScrollBar) findView(R.id.agent_doc_address_scrollbar);
        mPullListView = (PullToRefreshListView) findView(R.id.agent_doc_pull_listview);

        // The inner ListView of the pull-to-refresh wrapper is what receives the adapter and the
        // click listeners below.
        mListView = mPullListView.getRefreshableView();
        mAdapter = new AgentDoctorAdapter(getActivity());
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);

        // mHelpers is still null here on first creation; the real list reaches the indexer later
        // through setDatas in the handler.
        mAssistant = new Assistant(mHelpers);

        initEvent();
    }


    private void initEvent(){

        // Handed to the host so its action bar and back presses act on this fragment; the cast
        // below requires the host to be MyAssistantActivity.
        mMyAssistantActivityClick = new MyAssistantActivity.MyAssistantActivityClick() {

            @Override
            public void onActionBarRightClick() {

            }

            @Override
            public void onActionBarLeftClick() {
                getActivity().finish();
            }

            @Override
            public void onActionBarRightVisibility(MenuItem mMenuItem) {
                if(mMenuItem != null){
                    mMenuItem.setVisible(true);
                }
            }

            @Override
            public void onBackClick() {
                getActivity().finish();
            }
        };
        ((MyAssistantActivity)getActivity()).setMyAssistantActivityClick(mMyAssistantActivityClick);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull-down reloads; pull-up does nothing.
                requestUser();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        mSearchET.addTextChangedListener(mTextChangedListener);

        // Only this drawable's intrinsic width is used, as the width of the tap zone at the right
        // edge of the search box.
        final Drawable mClear = getResources().getDrawable(R.drawable.search);

        mSearchET.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        // A release at or right of width minus right padding minus icon width
                        // counts as tapping the clear icon; e.g. width 600, padding 16, icon 40
                        // gives x >= 544.
                        if (curX >= v.getWidth() - v.getPaddingRight() - mClear.getIntrinsicWidth()) {
                            if(!TextUtils.isEmpty(mSearchET.getText())){
                                mSearchET.setText("");
                                // The saved input type is restored right after the touch is
                                // replayed on the field under TYPE_NULL.
                                int cacheInputType = mSearchET.getInputType();
                                mSearchET.setInputType(InputType.TYPE_NULL);
                                mSearchET.onTouchEvent(event);
                                mSearchET.setInputType(cacheInputType);
                                // True only when text was cleared; any other touch is left for the
                                // EditText to handle normally.
                                handled = true;
                            }
                        }
                        break;

                    default:
                        break;
                }
                return handled;
            }
        });

        mLetterScrollBar.setOnLettersTouchListener(new VerticalScrollBar.OnLettersTouchListener() {
            @Override
            public void onLetter(String l) {
                // getPosByLetter returns -1 when no entry has that letter, and then only the "↑"
                // entry scrolls to the top.
                int pos = mAssistant.getPosByLetter(l);
                if (pos != -1) {
                    mListView.setSelection(pos);
                } else if (l.equals("↑")) {
                    mListView.setSelection(0);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes any dialog still showing before a new one replaces mChooseDialog.
                stopDialog();
                if (position != -1) {
                    mPosition = position;
                    // The title is formatted with the helper's name, and the delete label is
                    // coloured crimson.
                    startDialog( String.format(getString(R.string.myassistant_del_title) , ((Helper) mAdapter.getItem(position)).getHelperName()),
                            getString(R.string.safe_device_del), R.color.choose_dialog_txt_crimson);
                }
                // Returning true consumes the long press, so the item click below does not also
                // fire.
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // The tapped Helper is passed to fragment 1, with this class's simple name under
                // "direction_key".
                b.putSerializable(Helper.TAG, (Serializable) mAdapter.getItem(position));
                b.putString("direction_key",TAG);
				((MyAssistantActivity) getActivity()).replaceFragment(1,b);
            }
        });
    }

    /**
     * 在搜索框提示中显示联系人数量
     */
    private void setHint(){
        if(isAdded()){
            // The isAdded check matters because getActivity is needed to format the hint and may
            // be null once the fragment is detached.
            int num = mAssistant.getContactsNum();
            String tips = String.format(getActivity().getString(R.string.enterprise_all_contact_search_hint),String.valueOf(num));
            mSearchET.setHint(tips);
        }
    }

    private void requestUser(){
        queryHelper(mConsultInfo.getVoipId());
    }

    private void delAgent(){
        // The progress dialog stays up until the handler: DEL_ERROR closes it, while DEL_SUCCESS
        // leaves it for the next query's result to close.
        startProgressDialog();
        delHelper(((Helper) mAdapter.getItem(mPosition)).getAssDocRelationId());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a programmatic pull refresh and asks the host to set its menu
        // visibility with 0.
        mPullListView.doPullRefreshing(true, 300);
        ((MyAssistantActivity) getActivity()).menuVisibility(0);
    }

    private void addAssistant(){
		Bundle b = new Bundle();
		// Opens fragment 2 with isShowPrompt set; the handler calls this when the query returns no
		// assistants.
		b.putBoolean("isShowPrompt", true);
		((MyAssistantActivity) getActivity()).replaceFragment(2,b);
    }

    @SuppressWarnings("deprecation")
    private void startDialog(String title, String photoSubmit, int colorId){
        mChooseDialog = new PhotoChooseDialog(getActivity(), getActivity());
        mChooseDialog.setIPhotoChooseDialogCallback(new PhotoChooseDialog.IPhotoChooseDialogCallback() {
            @Override
            public void onDoctorPhotoSubmit(String text) {
                // delAgent deletes the row stored in mPosition at long-press time, then the dialog
                // is closed.
                delAgent();
                stopDialog();
            }

        });
        mChooseDialog.setDoctorTitle(title);
        mChooseDialog.setDoctorPhotoSubmitText(photoSubmit);
        mChooseDialog.setDoctorPhotoSubmitColor(getResources().getColor(colorId));
        mChooseDialog.show();
    }

    private void stopDialog(){
        if(mChooseDialog != null && mChooseDialog.isShowing()){
            mChooseDialog.dismiss();
        }
    }

    private TextWatcher mTextChangedListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mAssistant != null) {
                // Each change replaces the adapter's list with the result of matchKey.
                updateLvMain(mAssistant.matchKey(s.toString()));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // isnull records which icons are showing, so drawables and padding change only on a
            // transition between empty and non-empty text.
            if (TextUtils.isEmpty(s)) {
                if (!isnull) {
                    mSearchET.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, null, null);
                    isnull = true;
                }
            } else if (isnull) {
                // The clear icon appears on the right, and the 8dp right padding keeps text off
                // it.
                mSearchET.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, mIconSearchClear, null);
                mSearchET.setPadding(0, 0, (int) getResources().getDimension(R.dimen.margin_8), 0);
                isnull = false;
            }
        }
    };
    /**
     * Static, so it is shared across instances; it starts true to match an empty search box.
     */
    private static boolean isnull = true;



    /**
     * Adapts Helper to the generic alphabet indexer: name and phone are supplied for matching, and
     * the computed letter and pinyin are written back onto each Helper.
     */
    class Assistant extends AlphabetScrollBarAssistant<Helper> {


        public Assistant(List<Helper> datas) {
            super(datas);
        }

        @Override
        public void setLetter(Helper t, String w) {
            t.setLetter(w);
        }

        @Override
        public void setPinyin(Helper t, String pinyin) {
            t.setPinyin(pinyin);
        }

        @Override
        public String getName(Helper t) {
            return t.getHelperName();
        }

        @Override
        public String getNum(Helper t) {
            return t.getPhone();
        }

        @Override
        public Comparator<Helper> getComparator() {
            return new Comparator<Helper>() {

                @Override
                public int compare(Helper lhs, Helper rhs) {
                    String pinyinL = lhs.getPinyin();
                    String pinyinR = rhs.getPinyin();
                    // Sorts case-insensitively by pinyin, so each Helper's pinyin must already be
                    // set through setPinyin when this runs.
                    return pinyinL.compareToIgnoreCase(pinyinR);
                }
            };
        }

        @Override
        public ListView getListView() {
            return mListView;
        }

        @Override
        public String getLetter(Helper t) {
            return t.getLetter();
        }

    }

    /**
     * Codes the network callbacks post to mPost; handleMessage switches on them.
     */
    private final int QUERY_HELPER_SUCCESS = 0;
    private final int QUERY_HELPER_ERROR = 1;
    private final int DEL_SUCCESS = 2;
    private final int DEL_ERROR = 3;
    @SuppressLint("HandlerLeak")
    private Handler mPost = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Messages arriving after detach are dropped, since the cases below need getActivity
            // and getString.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case QUERY_HELPER_SUCCESS:
                    stopProgressDialog();
                    setPullDownRefreshComplete(mPullListView, CCPPreferenceSettings.AGENT_DOCTOR_REFRESH_TIMER);
                    // The indexer takes the list first, and the adapter then shows the indexer's
                    // output rather than the raw mHelpers.
                    mAssistant.setDatas(mHelpers);
                    mAdapter.setDatas(mAssistant.getDatas());
                    setHint();
                    // A null or empty list opens the add-assistant fragment instead of leaving an
                    // empty screen.
                    if(mHelpers==null ||mHelpers.size()<=0){
                        addAssistant();
                    }
                    break;
                case QUERY_HELPER_ERROR:
                    stopProgressDialog();
                    setPullDownRefreshComplete(mPullListView,CCPPreferenceSettings.AGENT_DOCTOR_REFRESH_TIMER);
                    // A failed query closes the whole activity.
                    getActivity().finish();
                    break;
                case DEL_SUCCESS:
                    // After a delete the list is reloaded, and that query's result closes the
                    // progress dialog left open by delAgent.
                    requestUser();

                    break;
                case DEL_ERROR:
                    stopProgressDialog();
                    ToastUtil.showMessage(getString(R.string.del_my_assistant_error),Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    private void queryHelper(String voipid){
        req.queryMyHelperList(voipid, new HttpResponse() {
            @Override
            public void onSuccess(SCRequest response) {
                try {
                    JSONResultField jsonResultField  = SCParser.parserQueryHelperList(response.getContent());
                    // A null parse result or any code other than "success" is treated as a failed
                    // query.
                    if(jsonResultField == null || !jsonResultField.getCode().equals("success")){
                        mPost.sendEmptyMessage(QUERY_HELPER_ERROR);
                        return;
                    }
                    mHelpers = jsonResultField.getHelper();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached when parsing throws; mHelpers then keeps its previous value and the
                // success path redraws it.
                mPost.sendEmptyMessage(QUERY_HELPER_SUCCESS);
            }

            @Override
            public void onError(String reason) {
                mPost.sendEmptyMessage(QUERY_HELPER_ERROR);
            }
        });
    }


    private void delHelper(String id){
        req.deleteAgentDoctor(id, new HttpResponse() {
            @Override
            public void onSuccess(SCRequest response) {
                JSONResultField jsonResultField  = SCParser.parserDeleteHelperOnMyAssistant(response.getContent());
                // The same rule applies to deletes: only code "success" counts, and anything else
                // posts DEL_ERROR.
                if(jsonResultField == null || !jsonResultField.getCode().equals("success")){
                    mPost.sendEmptyMessage(DEL_ERROR);
                    return;
                }

                mPost.sendEmptyMessage(DEL_SUCCESS);
            }

            @Override
            public void onError(String reason) {
                mPost.sendEmptyMessage(DEL_ERROR);
            }
        });
    }


    /**
     * Changes only what the adapter shows; the indexer's data is not passed here.
     */
    private void updateLvMain(List<Helper> data) {
        mAdapter.setDatas(data);
    }


    /**
     * Swipe adapter for assistant rows: generateView builds each row and its chat and call menus,
     * and fillValues fills name, phone and avatar.
     */
    class AgentDoctorAdapter extends BaseSwipeAdapter {


        private Context mContext;
        private List<Helper> mHels;


        class Holder {
            ImageView mHead;
            TextView  mName;
            TextView  mPhone;
        }

        public AgentDoctorAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, which is the state before the first query succeeds.
            return mHels != null ? mHels.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            return mHels != null ? mHels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {
            // The menu listeners capture this position and read mHels when clicked, so they act on
            // whichever list is current at that moment.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_agent_doctor, parent, false);
            final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            v.findViewById(R.id.send_msg_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChattingMessageUtil.openChatroom(mHels.get(position).getHelperVoip(), mHels.get(position).getPhone(), mHels.get(position).getHelperName(),getActivity());
                    // The swipe row closes again after the chat opens.
                    swipeLayout.close();
                }
            });
            v.findViewById(R.id.call_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CCPAppManager.getNetPhoneManager(getActivity()).doNetPhone(mHels.get(position).getPhone(), true);
                    // The swipe row closes again after the call starts.
                    swipeLayout.close();
                }
            });
            Holder h = new Holder();
            h.mHead = (ImageView) v.findViewById(R.id.item_agent_head);
            h.mName = (TextView)v.findViewById(R.id.item_agent_name);
            h.mPhone = (TextView)v.findViewById(R.id.item_agent_phone);
            // The Holder is stored as the view's tag so fillValues can reach the child views
            // without looking them up again.
            v.setTag(h);
            return v;
        }

        @Override
        public void fillValues(int position, View convertView) {
            Holder h = (Holder)convertView.getTag();
            Helper helper = mHels.get(position);
            if(helper != null){
                // inflateHead loads the helper's web photo into the head view, with doctorhead as
                // the fallback image.
                CacheManager.inflateHead(helper.getWebPhotoPath(),h.mHead,R.drawable.doctorhead);
                h.mName.setText(helper.getHelperName());
                h.mPhone.setText(helper.getPhone());
            }
        }

        public void setDatas(List<Helper> helper){
            this.mHels = helper;
            // The list is replaced without copying, and notifyDataSetInvalidated tells the
            // ListView to rebuild its rows.
            notifyDataSetInvalidated();
        }
    }

    private int dp2px(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels with the display density; e.g. 8dp at density 2.0 gives 16px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed before the fragment goes away so no dialog window outlives
        // it.
        stopDialog();
        stopProgressDialog();
        super.onDestroy();
    }
}
