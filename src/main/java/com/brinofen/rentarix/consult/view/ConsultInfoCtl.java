/*
 * Fills views from the wrapped ConsultInfo's getters: head photo, name, sex icon, medical history
 * and allergy history, with text fields written through setTxt.
 */
package com.brinofen.rentarix.consult.view;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.util.ConsultImageUtil;

public class ConsultInfoCtl extends LogicCtl<ConsultInfo> {
	private final String MALE = "0";
	private final String FEMALE = "1";
	
	public ConsultInfoCtl(ConsultInfo t) {
		super(t);
	}

	public void inflateHead(ImageView iv) {
		String url = m.getPhoto();
		// A null or empty photo URL leaves the ImageView untouched, so it keeps whatever image it
		// already showed.
		if (!TextUtils.isEmpty(url)) {
			ConsultImageUtil.inflateHead(url, iv);
		}
	}
	
    public void inflateName(TextView tv) {
    	String name = m.getName();
    	setTxt(tv, name);
	}
	
	public void infalteSex(ImageView iv) {
		String sex = m.getSex();
		// Sex "0" shows the male icon and "1" the female icon; any other value, null included,
		// leaves the background unchanged.
		if (MALE.equals(sex)) {
			iv.setBackgroundResource(R.drawable.male);
			
		} else if (FEMALE.equals(sex)) {
			iv.setBackgroundResource(R.drawable.female);
		}
	}
	
    public void inflateMedicalHistory(TextView tv) {
    	String medicalHistory = m.getSickHistory();
    	setTxt(tv, medicalHistory);
	}
	
    public void inflateAllergyHistory(TextView tv) {
    	String allergyHistory = m.getSensHistory();
    	setTxt(tv, allergyHistory);
	}

}
