/*
 * Binds the fields of a Patient model to views. setContext must be called before
 * inflateMedicalHistory or inflateAllergyHistory, because their shared formatter loads its
 * template from mContext. The name falls back to realName when name is empty.
 */
package com.brinofen.rentarix.consult.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.util.ConsultImageUtil;

public class PatientCtl extends LogicCtl<Patient>{
	
	/**
	 * Only "1" shows the female icon. Any other non-empty value, including "0", shows the male
	 * icon.
	 */
	private final String MALE = "0";
	private final String FEMALE = "1";
	
	private Context mContext;

	public PatientCtl(Patient t) {
		super(t);
	}
	
	public void setContext(Context c){
		mContext = c;
	}
	
	public void inflateHead(ImageView iv){
		String url = m.getPhoto();
		// An empty photo URL leaves the ImageView unchanged.
		if (!TextUtils.isEmpty(url)){
			ConsultImageUtil.inflateHead(url,iv);
		}
	}

	public void inflateName(TextView tv){
		String name = m.getName();
		if (TextUtils.isEmpty(name)){
			name = m.getRealName();
		}
		setTxt(tv, name);
	}
	
	public void infalteSex(ImageView iv){
		String sex = m.getSex();
		if (TextUtils.isEmpty(sex)){
			iv.setVisibility(View.INVISIBLE);
		}else{
			if (FEMALE.equals(sex)){
				iv.setBackgroundResource(R.drawable.female);
			}
			else{
				iv.setBackgroundResource(R.drawable.male);
			}
			iv.setVisibility(View.VISIBLE);
		}
	}
	
	public void inflateMedicalHistory(TextView tv){
		String medicalHistory = m.getSickHistory();
		setTextViewFormatData(tv, medicalHistory, R.string.medical_history1);
	}
	
	public void inflateAllergyHistory(TextView tv){
		String allergyHistory = m.getSensHistory();
		setTextViewFormatData(tv, allergyHistory, R.string.allergic_history1);
	}
	
	private void setTextViewFormatData(TextView tv,String s,int strId){
		String s1 = s;
		// A missing history is formatted as an empty string, so the label still shows with nothing
		// after it.
		if (TextUtils.isEmpty(s)) s1 = "";
		tv.setText(String.format(mContext.getResources().getString(strId), s1));
	}
}
