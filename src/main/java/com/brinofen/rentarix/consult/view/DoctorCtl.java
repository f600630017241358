/*
 * Binds the fields of a Doctor model, held in m by LogicCtl, to Android views. Most inflate
 * methods read one string field, match it against fixed codes and set a matching drawable, text or
 * visibility on the view passed in. Codes they don't recognise usually leave the view as it was.
 * The methods don't depend on each other, so callers can build one controller per Doctor and call
 * them in any order. A few methods do more: setAttention writes attention_state, which isAttention
 * and inflateAttention then read back; convert copies fields into a ConsultInfo; and ctlEnabled
 * toggles a view's enabled state.
 */
package com.brinofen.rentarix.consult.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.utils.LogUtil;

public class DoctorCtl extends LogicCtl<Doctor>{

    /**
     * setAttention stores these two values in attention_state, and isAttention and
     * inflateAttention compare against them.
     */
    public final static String ATTENTION_Y="yes";
    public final static String ATTENTION_N="no";
	private final String IN = "in";
	/**
	 * getStarId compares only GOLDMEDAL and SILVERMEDAL, so DIAMONDS, null and any other grade all
	 * fall through to its last branch.
	 */
	private final String DIAMONDS="1";
	private final String GOLDMEDAL="2";
	private final String SILVERMEDAL="3";
	
	public DoctorCtl(Doctor t) {
		super(t);
	}
	
	public void inflateGrade(ImageView iv,boolean marker){
		String grade=m.getGrade();
		iv.setBackgroundResource(getStarId(marker,grade));
	}
	
	/**
	 * marker picks one of two drawable families: true gives the *_star images and false the star*
	 * images. For example, grade "2" with marker false gives startwo, and an unknown grade with
	 * marker true gives five_star.
	 */
	private int getStarId(boolean marker,String grade){
		if(SILVERMEDAL.equals(grade)){
			return marker?R.drawable.three_star:R.drawable.starone;
		}else if(GOLDMEDAL.equals(grade)){
			return marker?R.drawable.four_star:R.drawable.startwo;
		}
		return marker?R.drawable.five_star:R.drawable.starthree;
	}
	
	public void inflateHead(ImageView iv){
		CacheManager.inflateHead(m.getPhoto(), iv, R.drawable.consult_doctor);
	}
	
	public void inflateAuthentication(ImageView iv){
		String agreed=m.getAuthentication_state();
		if(!TextUtils.isEmpty(agreed)){
			// -1 means the state was not recognised. In that case the ImageView keeps its current
			// background instead of being cleared.
			int resId=-1;
			if("Authentication".equals(agreed)){
				resId=R.drawable.icon_authen_success;
			}else if("NoAuthentication".equals(agreed)){
				resId=R.drawable.icon_authen_failure;
			}else if("AuthenticationIng".equals(agreed)){
				resId=R.drawable.icon_authen_ing;
			}
			if(resId!=-1)
				iv.setBackgroundResource(resId);
		}
	}
	
	public void inflateName(TextView tv){
		setTxt(tv, m.getName());
	}
	
	public void inflateHosName(TextView tv){
		setTxt(tv, m.getHospital_name());
	}
	
	public void inflateDepartment(TextView tv){
		setTxt(tv, m.getDepart());
	}
	
	public void inflateDuty(TextView tv){
		setTxt(tv, m.getDuty());
	}
	
	public void inflateOnlineState(ImageView v){
		String online=m.getOnline();
		if(!TextUtils.isEmpty(online)){
			// Same -1 convention as inflateAuthentication: an unmatched online value leaves the
			// background unchanged.
			int resId=-1;
			if("Diagnosis".equals(online)){
				resId=R.drawable.consult_state_on;
			}else if("StopDiagnosis".equals(online)){
				resId=R.drawable.consult_state_off;
			}else if("Invisible".equals(online)){
				resId=R.drawable.consult_state_hide;
			}
			if(resId!=-1)
				v.setBackgroundResource(resId);
		}
	}
	
	public void inflateAttention(ImageView iv){
		String attention=m.getAttention_state();
		// An empty value hides the view with INVISIBLE, so it keeps its layout space. A non-empty
		// value other than yes or no changes nothing. This method never sets the view back to
		// VISIBLE.
		if(!TextUtils.isEmpty(attention)){
			if(ATTENTION_Y.equals(attention))iv.setBackgroundResource(R.drawable.consult_attention_y);
			if(ATTENTION_N.equals(attention))iv.setBackgroundResource(R.drawable.consult_attention_n);
		}else{
			iv.setVisibility(View.INVISIBLE);
		}
	}
	
	public void inflateBegoodat(TextView tv){
		String speciality=m.getSpeciality();
		// An empty speciality becomes "", so String.format doesn't put the word "null" into the
		// consult_be_good_at template.
		if(TextUtils.isEmpty(speciality))speciality="";
		String sInfoFormat=tv.getResources().getString(R.string.consult_be_good_at);
		String sFinalInfo=String.format(sInfoFormat, speciality);
		tv.setText(sFinalInfo);
	}

	public void inflateDate(TextView tv){
		// Shows the whole out_of_date string, unlike inflateExpirationTime. When the value is
		// empty the previous text stays.
		if(!TextUtils.isEmpty(m.getOut_of_date())){
			tv.setText(m.getOut_of_date());
		}
	}
	
	public void inflateExpirationTime(TextView tv){
		String time=m.getOut_of_date();
		if(TextUtils.isEmpty(time))time="";
		// Keeps only the text before the first space, so "day time" shows "day". An empty string
		// splits into a single empty element, so index 0 exists.
		time=time.split(" ")[0];
		if(TextUtils.isEmpty(time))time="";
		tv.setText(time);
	}
	
	public boolean isVip(){
		String vip=m.getVip_level();
		// Any non-empty vip_level counts, including levels that getVipResId doesn't map to an
		// icon.
		return !TextUtils.isEmpty(vip);
	}
	
	public void inflateVipIcon(ImageView iv){
		if(isVip()){
			String vip=m.getVip_level();
			// Levels outside "1" to "3" give -1, and the image is then left untouched.
			int resId=getVipResId(vip);
			if(resId!=-1)
				iv.setImageResource(resId);
		}
	}
	/**
	 * 设置ui相关(爱心动画)
	 * @param v
	 * @param unitPrice
	 */
	public void inflateUnitPriceIcon(View v,String unitPrice) {
		int resid;
		// The price comes in as a parameter rather than from m. Empty, "0", "1" and any unknown
		// value all get love_energy_1_back.
		if(TextUtils.isEmpty(unitPrice))unitPrice="0";
		if(unitPrice.equals("5")){
			resid = R.drawable.love_energy_5_back;			
		}else if(unitPrice.equals("2")){
			resid = R.drawable.love_energy_2_back;
		}else if(unitPrice.equals("3")){
			resid = R.drawable.love_energy_3_back;
		}else if(unitPrice.equals("4")){
			resid = R.drawable.love_energy_4_back;
		}else{
			resid = R.drawable.love_energy_1_back;
		}
		v.setBackgroundResource(resid);
	}
	

	/**
	 * 设置ui相关(爱心图标)
	 * @param v
	 * @param flag true hides the view
	 */
	public void inflateUnitIcon(View v,boolean flag) {
		String unitPrice=m.getUnitPrice();
		// The visibility set in the "0" branch is always overwritten by the flag check below, so
		// the final visibility depends only on flag. Values above "4" or non-numeric values use
		// love_energy_5_love.
		if(TextUtils.isEmpty(unitPrice))unitPrice="0";
		if(unitPrice.equals("0")){
			v.setVisibility(View.INVISIBLE);
		}else if(unitPrice.equals("1")){
			v.setBackgroundResource(R.drawable.love_energy_1_love);
		}else if(unitPrice.equals("2")){
			v.setBackgroundResource(R.drawable.love_energy_2_love);
		}else if(unitPrice.equals("3")){
			v.setBackgroundResource(R.drawable.love_energy_3_love);
		}else if(unitPrice.equals("4")){
			v.setBackgroundResource(R.drawable.love_energy_4_love);
		}else{
			v.setBackgroundResource(R.drawable.love_energy_5_love);
		}
		if(flag){
			v.setVisibility(View.INVISIBLE);
		}else{
			v.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * 设置ui相关(热情气泡)
	 * @param tv
	 * @param flag true shows the price greyed out and struck through
	 */
	public void inflateUnit(TextView tv,boolean flag) {
		String unitPrice=m.getUnitPrice();
		if(TextUtils.isEmpty(unitPrice))unitPrice="0";
		String sInfoFormat=tv.getResources().getString(R.string.consult_unit_price);
		// Fills the consult_unit_price template with the raw string. An empty price shows as "0".
		String sFinalInfo=String.format(sInfoFormat, unitPrice);
		tv.setText(sFinalInfo);
		tv.setBackgroundResource(R.drawable.consult_unit_bg);
		tv.setTextColor(tv.getResources().getColor(R.color.consult_orange));
		
		// The drawable padding and view padding are raw pixel values. The background and colour
		// set above are replaced by whichever flag branch runs next.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.love_start, 0);
		tv.setCompoundDrawablePadding(30);
		tv.setPadding(30, 8, 30, 8);
		if(flag){
			tv.setBackgroundResource(R.drawable.consult_unit_grey_bg);
			// setFlags replaces every paint flag rather than adding one. That is why the else
			// branch's DEV_KERN_TEXT_FLAG also removes the strike-through when the same TextView
			// is later shown with flag false.
			tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加删除线
			tv.setTextColor(tv.getResources().getColor(R.color.grey));
		}else{
			tv.setBackgroundResource(R.drawable.consult_unit_bg);
			tv.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
			tv.setTextColor(tv.getResources().getColor(R.color.consult_orange));
		}
	}
	
		
	public boolean isAttention(){
		String attention=m.getAttention_state();
		// Only the exact value "yes" counts, so null, empty and "no" all return false.
		return ATTENTION_Y.equals(attention);
	}
	
	public void setAttention(boolean f){
		if(f)m.setAttention_state(ATTENTION_Y);
		else m.setAttention_state(ATTENTION_N);
	}
	
	/**
	 * 从后台数据（vip_level）判断vip类型显示图标,显示vip
     */
	public void setVipLevelImg(ImageView img,TextView tv,View layout,View line){
		// Levels "1" to "3" show an icon and a label, and "4" shows a label. Anything else,
		// including null, hides the layout and the line with GONE.
		if("1".equals(m.getVip_level())){
			layout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.icon_diamonds);
			tv.setText("钻石会员");
		}else if("2".equals(m.getVip_level())){
			layout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.icon_gold_medal);
			tv.setText("金牌会员");
		}else if("3".equals(m.getVip_level())){
			layout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.icon_silver_medal);
			tv.setText("银牌会员");
		}else if("4".equals(m.getVip_level())){
			layout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			img.setImageResource(-1);
			tv.setText("电话咨询(3日)");
		}else{
			layout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			// This message is logged for any unmatched level, not only null.
			LogUtil.i( "patient vip level is null");
		}
	}

	/**
	 * Clears ll's children and adds up to three icons. A private-doctor icon is added when
	 * vip_level is non-empty. An ImageView is added when hospital_state is non-empty, with the
	 * in_hospital background only for "in". A flag ImageView is always added last, left GONE
	 * unless levelFlag is "5". The return value is true only when the VIP icon was added.
	 */
	public boolean inflateRelationIcon(LinearLayout ll){
		if (ll != null){
			ll.removeAllViews();
		}
		String vip_level = m.getVip_level();
		String hospital_state = m.getHospital_state();
		boolean f = false;

		Context context = ll.getContext();
		if (!TextUtils.isEmpty(vip_level)){
			ImageView iv = getIv(context);
			iv.setBackgroundResource(R.drawable.patient_private_doctor);
			f = true;
			ll.addView(iv);
		}
		if (!TextUtils.isEmpty(hospital_state)){
			ImageView iv = getIv(context);
			
			if (IN.equals(hospital_state)){
				iv.setBackgroundResource(R.drawable.in_hospital);
			}
			// A hospital_state other than "in" still adds an ImageView with no background, which
			// takes up only its left margin.
			ll.addView(iv);
		}
		
		ImageView iv = getIv(context);
		if ("5".equals(m.getLevelFlag())) {
			iv.setBackgroundResource(R.drawable.icon_flag);
		} else {
			iv.setVisibility(View.GONE);
		}
		ll.addView(iv);
		return f;
	}
	
	/**
	 * Uses the same mapping as setVipLevelImg for "1" to "3". Every other value, including null,
	 * returns -1, which callers check before using.
	 */
	public int getVipResId(String vip){
		if ("1".equals(vip)){
			return R.drawable.icon_diamonds;
		} else if ("2".equals(vip)){
			return R.drawable.icon_gold_medal;
		}
		else if ("3".equals(vip)){
			return R.drawable.icon_silver_medal;
		}
		return -1;
	}
	
	private ImageView getIv(Context context){
		ImageView iv = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// getDimension returns pixels as a float, and the cast drops the fraction. Each icon gets
		// this left margin and wraps its content.
		params.setMargins((int)context.getResources().getDimension(R.dimen.margin_6_66), 0, 0, 0);
		iv.setLayoutParams(params);
		return iv;
	}
	
	public ConsultInfo convert(){
		// Only identity ("doctor"), name, photo, hospital name and voip id are set; every other
		// ConsultInfo field keeps its default.
		ConsultInfo c = new ConsultInfo();
		c.setIdentity("doctor");
		c.setName(m.getName());
		c.setPhoto(m.getPhoto());
		c.setHosName(m.getHospital_name());
		c.setVoipId(m.getVoipid());
		
		return c;
	}
	
	public void ctlEnabled(final View v){
		// The toggle is posted to the view's queue, so it runs later on the UI thread rather than
		// immediately. Each call flips the state, so two calls bring it back.
		v.post(new Runnable() {
			
			@Override
			public void run() {
				v.setEnabled(!v.isEnabled());
			}
		});
	}
}
