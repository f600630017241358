/*
 * Shows the out-of-hospital patient list (patient type "1") and handles its per-row "more" popup
 * menu. A row's more-button builds menu options from the patient's voipid and VIP level and shows
 * them above or below the button. A chosen option either sends a message or invite, or starts a
 * move-to-in-hospital or delete request with this fragment as callback. onSuccess then signals
 * mHandler when either request reports success. searchData reloads mPatients from SQLite by type
 * or by a search term.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class OutHospitalFragment extends ConsultTabFragment {
	
	private static final String TAG = OutHospitalFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The super call must run first because it supplies mRefresh and mListView, which are used
		// right after.
		super.onCreateView(inflater, container, savedInstanceState);
		PullRefreshTimeUpdateUtil.setLastUpdateTime(CCPPreferenceSettings.MY_PATIENT_OUT_HOSPITAL,mRefresh);
		// Type 1 matches the "1" that searchData passes to the SQLite queries.
		mAdapter = new PatientAdapter(getActivity(), 1, this);
		mListView.setAdapter(mAdapter);
		return mRefresh;
	}
	
	/**
	 * 显示PopupWindow 
	 * @param v 显示在哪个View的下方或上方
	 * @param array 弹出菜单的选项
	 * @param patient 菜单所对应的病人
	 * @param isUP 显示在上方还是下方 true 显示在上方   false  显示在下方
	 */
	private void showPopupWindow(View v,String[] array,Patient patient,boolean isUP){
		// The popup is built only when none exists, so array and patient are applied only on
		// creation; a later call while it exists reuses the old menu and tag.
		if(mPopWin==null){
			LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View pop = mLayoutInflater.inflate(R.layout.window_patient_more, null);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
			pop.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			ListView listView = (ListView) pop.findViewById(R.id.winListView);
			// The patient rides on the list's tag so onItemClick can recover it without a field.
			listView.setTag(patient);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.adapter_text, array);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			mPopWin = new PopupWindow(pop,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
			mPopWin.setOutsideTouchable(true);
			mPopWin.setFocusable(true);
			mPopWin.setOnDismissListener(this);
		}
		// Calls toggle the popup: when it is hidden it is shown; when it is showing it is
		// dismissed and discarded, so the next call rebuilds it with fresh options.
		if(mPopWin!=null){
			if(!mPopWin.isShowing()){
				// With isUP the y offset is minus 1.4 times the anchor height; for a 100 px button
				// that is -140, lifting the popup from below the button to 40 px above its top.
				if(isUP)
				  mPopWin.showAsDropDown(v,0,-(int)(v.getMeasuredHeight()*1.4f));
				else 
				  mPopWin.showAsDropDown(v);
			}else{
				mPopWin.dismiss();
				mPopWin=null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.imgMore){
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			LogUtil.e(TAG, "====>"+location[0]+"//"+location[1]); 
			Patient ptn = (Patient) v.getTag();
			int height = v.getVerticalScrollbarPosition();
			String[] array ;
			// A patient without a voipid gets the register invite, one with a voipid but no VIP
			// level gets the member invite, and a VIP patient can only be moved in hospital.
			if(TextUtils.isEmpty(ptn.getVoipid())){ /*  没有voipid  提示注册集成会商  */
				array = new String[]{getString(R.string.invite_regist_ihu),getString(R.string.to_on_hospital),getString(R.string.delete)};
			}else if(TextUtils.isEmpty(ptn.getVip_level())) {  /* VIP级别为空   提示发送邀请*/
				array = new String[]{getString(R.string.invite_to_member),getString(R.string.to_on_hospital),getString(R.string.delete)};
			}else{
				array = new String[]{getString(R.string.to_on_hospital)};
			}
			// location[1] plus the measured height is the button's bottom edge in screen
			// coordinates, which the parent activity uses to choose the side.
			if(mParentActivity.isUp(location[1]+v.getMeasuredHeight())){ /* 显示在上方 */
				showPopupWindow(v, array, ptn, true);
			}else{
				showPopupWindow(v, array, ptn, false);
			}
		}
	}
	
	
	/*  PopupWindow菜单项的点击执行对应操作，列表项的点击打开病人详情  */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup's list and the patient list share this listener, so the parent's id tells them
		// apart.
		if(parent.getId()==R.id.winListView){
			mTempPtn = (Patient) parent.getTag();
			String text = ((TextView) view).getText().toString();
			String from = Global.getPhoneNum();
			String sickno = mTempPtn.getPhone();
			// The popup is closed and any earlier loading dialog dropped before a new request may
			// open its own dialog.
			closePopwin();
			if(mLoadingDialog!=null){
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			// Options are matched by their displayed text against the same string resources used
			// to build the menu.
			if(getString(R.string.invite_regist_ihu).equals(text)){
				 SCCallManager.getInstance().sentRequestMsg(getActivity(), sickno, getString(R.string.invite_regist_ihu_tip), false);
			}else if(getString(R.string.to_on_hospital).equals(text)){  /*  分配到在院的病人中  */
			   mLoadingDialog = CustomProgressDialog.createDialog(getActivity(),false);
			   mLoadingDialog.show();
			   // Passing this routes the server reply to onSuccess.
			   HttpsConnect.getInstance().updateSickIn(from, sickno, OutHospitalFragment.this);
			}else if(getString(R.string.delete).equals(text)){
				mLoadingDialog = CustomProgressDialog.createDialog(getActivity(),false);
				mLoadingDialog.show();
				HttpsConnect.getInstance().deleteSick(from,sickno, this);
			}else if(getString(R.string.invite_to_member).equals(text)){  /* 成为VIP会员 */
				SCCallManager.getInstance().sendVipInvite(Global.clientInfo().getVoipAccount(), mTempPtn.getVoipid());
			}
		}else{
			// position indexes mPatients directly, so the adapter must hold the same list in the
			// same order.
			Patient p = mPatients.get(position);
			Intent intent = new Intent(getActivity(),PatientPageActivity.class);
			intent.putExtra("com.brinofen.rentarix.action_consult_patient_info", p);
			startActivity(intent);
		}
	}
	
	/*   转入院或删除病人成功后刷新列表  */
	@Override
	public void onSuccess(SCRequest response) {
		super.onSuccess(response);
		if(response!=null&&!TextUtils.isEmpty(response.getContent())){
			try {
				// Replies for other addresses and any code other than "success" are ignored; parse
				// errors are printed and swallowed.
				if(SCRequest.UPDATE_SICK_IN.equals(response.getAddress())||SCRequest.DELETE_SICK.equals(response.getAddress())){
					String code = SCParser.getCode(response.getContent());
					if("success".equals(code)){
						mHandler.sendEmptyMessage(2);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void searchData(String searchText){
		// An empty or null term returns every type "1" patient; otherwise a LIKE match on the term
		// is run.
		if(TextUtils.isEmpty(searchText)){
			 mPatients = (ArrayList<Patient>) SQLiteManager.getInstance().queryPatientInfoByType("1");
		}else{
			 mPatients = (ArrayList<Patient>) SQLiteManager.getInstance().queryPatientByLike("1", searchText);
		} 
		// Before onCreateView the adapter is null, so the list is only stored and not shown.
		if(mAdapter!=null){
			mAdapter.addPatient(mPatients);
			mAdapter.notifyDataSetChanged();  
		}
	} 

}
