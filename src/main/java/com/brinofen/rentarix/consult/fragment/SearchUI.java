/*
 * Searches doctors by text and lists them. onTextChange sends a request for non-empty text,
 * HttpsConnect calls back onSuccess or onError on this fragment, and those post a message code to
 * mHandler, which updates the adapter, the empty-state label or the list footer. mDoctors is the
 * result list shared between the callbacks and the handler; page 0 replaces it and later pages
 * append to it. Tapping a row opens MyDoctorDetail with the chosen Doctor as an extra.
 */
package com.brinofen.rentarix.consult.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.MyDoctorDetail;
import com.brinofen.rentarix.consult.adapter.AdapterDoctors;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCLog;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchUI extends Fragment implements HttpResponse{

    private View mLayout;
    private ListView mDefaultSearchLv;

    /**
     * Sent unchanged with both doctor-list requests.
     */
    public final static int MAX_COLUM_NUM = 2000;
    /**
     * Page index of the last request; 0 makes onSuccess replace mDoctors instead of appending to
     * it.
     */
    private int mPage = 0;
    private String mSearchStr;
    private AdapterDoctors mDoctorAdapter;
    private Button mMoreBtn;
    private TextView mEmptyView;
    public CCPProgressDialog mProgressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the empty-state label once; the null check stops later calls from creating a second
     * label.
     */
    private void intEmptyView(){
        if(mEmptyView == null){
            mEmptyView = new TextView(getActivity());
            mEmptyView.setGravity(Gravity.CENTER);
            mEmptyView.setTextColor(Color.BLACK);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            mEmptyView.setLayoutParams(params);
        }
    }

    /**
     * Creates the load-more button, whose click increments mPage before requesting that page.
     */
    private void initMoreButton(){
        mMoreBtn = new Button(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT
        );
        mMoreBtn.setText(R.string.click_load_more);

        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent while mPage is still 0 or while search text is set.
                if(mPage == 0 || !TextUtil.isEmpty(mSearchStr)){
                    return;
                }
                mPage ++;
                if(mProgressDialog != null){
                    mProgressDialog.show();
                }
                HttpsConnect.getInstance().doDefaultDoctorsList(mPage, "", "", mSearchStr, MAX_COLUM_NUM, SearchUI.this);

            }
        });
        mMoreBtn.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The inflated layout is cached in mLayout, so a recreated view reuses it along with its
       // list, adapter and empty label.
       if(mLayout == null){
           intEmptyView();
            mLayout = inflater.inflate(R.layout.fragment_search_ui, null);
           mDefaultSearchLv = (ListView)mLayout.findViewById(R.id.search_ui_result);
           mEmptyView.setVisibility(View.VISIBLE);
           ((ViewGroup)mDefaultSearchLv.getParent()).addView(mEmptyView);
           mEmptyView.setText(R.string.no_data);
           mDefaultSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   Doctor doctor = (Doctor) mDoctorAdapter.getItem(position);
                   Intent intent = new Intent();
                   // Passing the Doctor as an extra requires Doctor to be Serializable or
                   // Parcelable.
                   intent.putExtra("com.brinofen.rentarix.action_consult_doctor_info", doctor);
                   intent.setClass(getActivity(), MyDoctorDetail.class);
                   startActivity(intent);
               }
           });
           ViewGroup mViewRoot = (ViewGroup)mLayout.getParent();
           if(mViewRoot != null){
               mViewRoot.removeView(mLayout);
           }
       }
        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreate because the list view only exists once onCreateView
        // has run.
        mDoctorAdapter = new AdapterDoctors(getActivity());
        mDefaultSearchLv.setAdapter(mDoctorAdapter);
        mProgressDialog = CCPProgressDialog.showCCPProgressDialog(getActivity(), getString(R.string.tab_loading));
    }
    /**
     * Empty text sends nothing and leaves the current results shown; non-empty text always
     * requests page 0.
     */
    public void onTextChange(String txt){
        mSearchStr = txt;
        if(!TextUtil.isEmpty(mSearchStr)){
            if(mProgressDialog != null){
                mProgressDialog.show();
            }
            HttpsConnect.getInstance().doDefaultDoctorsList(0, "", "", mSearchStr, MAX_COLUM_NUM, this);
        }

    }

    private List<Doctor> mDoctors = new ArrayList<Doctor>();

    /**
     * Drops null entries and doctors flagged hidden, and turns a null list into an empty one so
     * callers never get null. Example: [A, null, B(hidden)] becomes [A].
     */
    private List<Doctor> getDoctorForWork(List<Doctor> tmp){
        List<Doctor> doctors = new ArrayList<Doctor>();
        if(tmp == null){
            return doctors;
        }
        for(Doctor doctor : tmp){
            if(doctor != null && !doctor.isHide()){
                doctors.add(doctor);
            }
        }
        return doctors;
    }
    @Override
    public void onSuccess(SCRequest response) {
        String data = response.getContent();
        // Empty content is only logged and no message is posted, so the handler never runs and the
        // progress dialog is not dismissed.
        if(TextUtil.isEmpty(data)){
            SCLog.e("DoctorsListUI", " acquire data is null");
            return ;
        }
        try {
            // Only replies from the doctor-query address are handled; any other address is
            // ignored.
            if(SCRequest.QUERY_DOCTOR.equals(response.getAddress())){
                List<Doctor> tmp = getDoctorForWork(SCParser.getDoctors(data));
                // An empty later page means there is nothing more, so the footer is removed and
                // the list is left alone; an empty page 0 still takes the update path and shows
                // the empty label.
                if(tmp.size() == 0 && mPage != 0){
                    mHandler.sendEmptyMessage(WHAT_DELETE_LISTVIEW_FOOTER);
                }else{
                    if(mPage != 0){
                        for(int i = 0; i < tmp.size(); i++){
                            mDoctors.add(tmp.get(i));
                        }
                    }else{
                        // Page 0 replaces the list object itself rather than clearing it.
                        mDoctors = tmp;
                    }
                    mHandler.sendEmptyMessage(WHAT_DOCTOR_UPDATE);
                }
            }
        } catch (Exception e) {
            // Any parse failure is reported to the handler as an error.
            SCLog.e("DoctorsListUI", e.toString());
            mHandler.sendEmptyMessage(WHAT_ERROR);
        }
    }

    @Override
    public void onError(String reason) {
        SCLog.e("DoctorsListUI", "" + reason);
        mHandler.sendEmptyMessage(WHAT_ERROR);
    }


    /**
     * Message codes passed from the HTTP callbacks to mHandler.
     */
    private final int WHAT_DOCTOR_UPDATE = 0;
    private final int WHAT_ERROR = 1;
    private final int WHAT_DELETE_LISTVIEW_FOOTER = 2;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each message, whatever its code, ends the loading state first.
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }
            switch (msg.what) {
                case WHAT_DOCTOR_UPDATE:
                    mDoctorAdapter.addDatas(mDoctors);
                    if(mDoctors.size() == 0){
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setText(R.string.no_data);
                    }else{
                        mEmptyView.setVisibility(View.GONE);
                    }

                    break;
                case WHAT_ERROR:
                    // On error any loaded results stay visible; the empty label appears only when
                    // nothing was loaded.
                    if(mDoctors.size() == 0){
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setText(R.string.no_data);
                    }
                    ToastUtil.showMessage(R.string.download_data_error);
                    break;

                case WHAT_DELETE_LISTVIEW_FOOTER:
                    if(mDefaultSearchLv != null){
                        mDefaultSearchLv.removeFooterView(mMoreBtn);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a message handled after destruction skips the dialog through the null
        // check.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }
}
