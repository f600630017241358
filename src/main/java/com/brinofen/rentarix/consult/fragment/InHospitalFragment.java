/*
 * Shows the type 0 patient list with a per-row pop-up menu of actions. onClick picks the menu
 * items from the patient's voipid and vip_level, and showPopupWindow anchors them to the row's
 * more button. onItemClick turns the chosen label into one of four actions: a registration invite
 * message, a VIP invite, or a discharge or delete request to the server. Those requests name this
 * fragment as callback, and onSuccess posts message 2 to the inherited handler when the reply code
 * is success. searchData refills the list from the local database with an optional filter key.
 */
package com.brinofen.rentarix.consult.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.PatientPageActivity;
import com.brinofen.rentarix.consult.adapter.PatientAdapter;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.PullRefreshTimeUpdateUtil;
import com.brinofen.rentarix.consult.util.SCCallManager;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.utils.Global;

import java.util.ArrayList;

/**
 * 住院病人
 */
public class InHospitalFragment extends ConsultTabFragment {
    private static final String TAG = InHospitalFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Base setup must run first; mRefresh and mListView are inherited members.
        super.onCreateView(inflater,container,savedInstanceState);

        // Reads this tab's own stored last-refresh time into the pull-to-refresh view.
        PullRefreshTimeUpdateUtil.setLastUpdateTime(CCPPreferenceSettings.MY_PATIENT_ON_HOSPITAL,mRefresh);

        // Type 0 here is the same value that searchData queries the database with.
        mAdapter = new PatientAdapter(getActivity(), 0,this);
        mListView.setAdapter(mAdapter);

        return mRefresh;
    }

    private void showPopupWindow(View parent, final String[] array,final Patient p,boolean isUp) {
        // The window, its patient tag and its items are built only while mPopWin is null. Later
        // calls show the window already built, unless mPopWin has been reset to null.
        if (mPopWin == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.window_patient_more, null);

            if(Build.VERSION.SDK_INT>=17){
                view.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_YES );
            }
            ListView listView = (ListView) view.findViewById(R.id.winListView);
            // onItemClick reads the patient back from this tag.
            listView.setTag(p);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.adapter_text, array);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            mPopWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
            // A background plus outside touchability makes taps outside the window dismiss it.
            mPopWin.setBackgroundDrawable(new BitmapDrawable());
            mPopWin.setOutsideTouchable(true);
            mPopWin.setFocusable(true);
            mPopWin.setOnDismissListener(this);
        }

        // Tapping the button while the window is up dismisses it instead of showing it again.
        if (!mPopWin.isShowing()) {
            if(isUp) {
                // For an anchor 40 px tall, the y offset is -(int)(40 × 1.4) = -56, which lifts
                // the menu so it opens over the button.
                mPopWin.showAsDropDown(parent, 0, -(int) (parent.getMeasuredHeight() * 1.4f));
            }else{
                mPopWin.showAsDropDown(parent);
            }
        } else {
            mPopWin.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Pop-up list clicks and main list clicks share this handler; the pop-up list's id
        // separates them.
        if (parent.getId() == R.id.winListView) {
            mTempPtn = (Patient) parent.getTag();

            // Labels are matched against string resources, so the four labels must all differ.
            String text = ((TextView) view).getText().toString();
            String doctorPhone = Global.getPhoneNum();
            String sickPhone = mTempPtn.getPhone();
            // Closes the menu and drops any earlier loading dialog before starting the new action.
            closePopwin();

            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
            if (getString(R.string.invite_regist_ihu).equals(text)) {
                // A text request with the invite tip goes to the patient's phone. No loading
                // dialog is shown, since no server reply is awaited here.
                SCCallManager.getInstance().sentRequestMsg(getActivity(),sickPhone,getString(R.string.invite_regist_ihu_tip),false);
            } else
            if (getString(R.string.to_out_hospital).equals(text)) {
                mLoadingDialog =  CustomProgressDialog.createDialog(getActivity(),false);
                mLoadingDialog.show();
                // The dialog is shown before the discharge request is sent; its reply comes back
                // through onSuccess.
                HttpsConnect.getInstance().updateSickOut(doctorPhone, sickPhone, this);
            } else
            if (getString(R.string.delete).equals(text)) {
                mLoadingDialog =  CustomProgressDialog.createDialog(getActivity(),false);
                mLoadingDialog.show();
                HttpsConnect.getInstance().deleteSick(doctorPhone, sickPhone, this);
            }else
            if (getString(R.string.invite_to_member).equals(text)) {
                SCCallManager.getInstance().sendVipInvite(Global.clientInfo().getVoipAccount(),mTempPtn.getVoipid());
            }
        } else {
            // The row position indexes mPatients directly and must line up with the adapter's
            // rows.
            Patient p = mPatients.get(position);

            // Starts the patient page from the application context and carries the patient as an
            // extra.
            Intent intent = new Intent(getActivity().getApplicationContext(),PatientPageActivity.class);
            intent.putExtra("com.brinofen.rentarix.action_consult_patient_info",p);
            startActivity(intent);
        }
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imgMore) {

            int location[] = new int[2];
            v.getLocationOnScreen(location);

            Patient ptn = (Patient) v.getTag();

            String[] array = null;
            // With no voipid, the menu offers the registration invite, discharge and delete. With
            // a voipid but no VIP level, the member invite replaces the registration invite. With
            // both present, only discharge is offered, and this tab never offers admission.
            if(TextUtils.isEmpty(ptn.getVoipid())){
                array = new String[]{
                        getString(R.string.invite_regist_ihu), getString(R.string.to_out_hospital),
                        getString(R.string.delete)
                };
            }else if(TextUtils.isEmpty(ptn.getVip_level())){
                array = new String[]{
                        getString(R.string.invite_to_member), getString(R.string.to_out_hospital),
                        getString(R.string.delete)
                };
            }else{
                array = new String[]{getString(R.string.to_out_hospital)};
            }
            // isUp receives the anchor's bottom screen y, its top plus its measured height; true
            // opens the menu upward. mParentActivity must be set by this point, as it is used
            // without a null check.
            if(mParentActivity.isUp(location[1]+v.getMeasuredHeight())) {
                showPopupWindow(v, array, ptn, true);
            }else{
                showPopupWindow(v, array, ptn, false);
            }
        }
    }

    @Override
    public void onSuccess(SCRequest response) {
        super.onSuccess(response);
        if(response!=null&&!TextUtils.isEmpty(response.getContent())) {

            try {
                // Only discharge and delete replies are handled, matching the requests this tab
                // can send. Message 2 is posted only for exactly "success", and parse errors are
                // printed and ignored.
                if (SCRequest.UPDATE_SICK_OUT.equals(response.getAddress()) ||
                        SCRequest.DELETE_SICK.equals(response.getAddress())) {
                    String code = SCParser.getCode(response.getContent());
                    if ("success".equals(code)) {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void searchData(String searchKey) {

        // An empty or null key loads all type 0 patients; otherwise a match query on the key is
        // made within type 0. The result must be an ArrayList for the cast to hold.
        if(TextUtils.isEmpty(searchKey)){
            mPatients = (ArrayList<Patient>)SQLiteManager.getInstance().queryPatientInfoByType("0");
        }else{
            mPatients = (ArrayList<Patient>)SQLiteManager.getInstance().queryPatientByLike("0", searchKey);
        }

        // Without an adapter, before onCreateView, only mPatients changes.
        if(mAdapter!=null){
            mAdapter.addPatient(mPatients);
            mAdapter.notifyDataSetChanged();
        }
    }
}
