/*
 * Shows patient rows with photo, name, gender, age, end time and badges, styled by a patient type
 * chosen at construction. addPatient and clearData change the list without calling
 * notifyDataSetChanged, so the caller must do so afterwards. Each row's more button shares one
 * click listener and carries its Patient as a tag, so the listener can tell which patient was
 * tapped. Types 0 and 1 badge patients that have a voip ID, type 2 adds an in-hospital or
 * out-of-hospital icon, and type 3 hides the status icon and the more button.
 */
package com.brinofen.rentarix.consult.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.consult.view.PatientCtl;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PatientAdapter extends BaseAdapter {

	private List<Patient> patients = new ArrayList<Patient>();
	private Context mContext;
	/**
	 * Values 0 to 3 select the badge rules in getView; any other value sets no badges.
	 */
	private int patientType;
	private View.OnClickListener mOnClick;

	public PatientAdapter(Context context, int _patientType, View.OnClickListener listener) {
		mContext = context;
		patientType = _patientType;
		mOnClick = listener;
	}

	/**
	 * Replaces the list with a copy of the given items; a null or empty list leaves it empty.
	 */
	public void addPatient(List<Patient> list) {
		patients.clear();
		
		if (list == null || list.size() <= 0) {
			return;
		}
		
		for (Patient patient : list) {
			patients.add(patient);
		}
	}
	
	public void clearData() {
		patients.clear();
	}

	@Override
	public int getCount() {
		return patients.size();
	}

	@Override
	public Patient getItem(int position) {
		return patients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_patient, null);
			convertView.setTag(position);
			
			holder = new ViewHolder();
			holder.imgView = (RoundAngleImageView) convertView.findViewById(R.id.imgHead);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.imgGender = (ImageView) convertView.findViewById(R.id.imgGender);
			holder.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
			holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
			holder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			holder.imgFlag = (ImageView) convertView.findViewById(R.id.imgFlag);
			holder.imgMore = (Button) convertView.findViewById(R.id.imgMore);
			// The listener is attached once per inflated row; only the button's tag changes as
			// rows are reused.
			holder.imgMore.setOnClickListener(mOnClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Patient patient = patients.get(position);
		String url = patient.getPhoto();
		CacheManager.inflateHead(url, holder.imgView, R.drawable.icon_patient_default);
		// Keeps the button from taking focus, so the rest of the row can still receive list item
		// clicks.
		holder.imgMore.setFocusable(false);
		
		PatientCtl ctl = new PatientCtl(patient);
		ctl.inflateName(holder.txtName);
		if (!TextUtils.isEmpty(patient.getEndTime())) {
			holder.txtDate.setText(patient.getEndTime());
		}
		
		//设置性别
		String sex = patient.getSex();
		// A blank value or "0" means male; any other value shows the female icon.
		if (TextUtils.isEmpty(sex) || "0".equals(sex)) {
			mContext.getString(R.string.sex_male);
			holder.imgGender.setBackgroundResource(R.drawable.icon_male);
		} else {
			holder.imgGender.setBackgroundResource(R.drawable.icon_female);
		}
		
		//设置年纪
		if (TextUtils.isEmpty(patient.getAge())) {
			holder.txtAge.setVisibility(View.GONE);
		} else {
			holder.txtAge.setVisibility(View.VISIBLE);
			holder.txtAge.setText(patient.getAge());
		}
		
		//如果是vip,显示旗帜标识
		if ("5".equals(patient.getLevelFlag())) {
			holder.imgFlag.setVisibility(View.VISIBLE);
		} else {
			holder.imgFlag.setVisibility(View.GONE);
		}
		
		//设置时间
		if (!TextUtils.isEmpty(patient.getEndTime())) {
			holder.txtDate.setText(patient.getEndTime());
		}
		
		holder.imgMore.setTag(patient);
		
		// Types 0 and 1 run the same code: a patient with a voip ID gets the plain tag when no VIP
		// level is set and its VIP badge otherwise; without a voip ID the badge is hidden.
		if (patientType == 0) {
			holder.imgStatus.setVisibility(View.GONE);
			//如果是ihu患者（普通用户)，显示标志
			if (!TextUtils.isEmpty(patient.getVoipid())) {
				holder.imgLevel.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(patient.getVip_level())) {
					holder.imgLevel.setBackgroundResource(R.drawable.icon_ihu_tag);//普通用户使用。
				} else {
					setVipLevelImg(holder.imgLevel, patient.getVip_level());
				}
			} else {
				holder.imgLevel.setVisibility(View.GONE);
			}
		} else if (patientType == 1) {
			holder.imgStatus.setVisibility(View.GONE);
			//如果是ihu患者（普通用户)，显示标志
			if (!TextUtils.isEmpty(patient.getVoipid())) {
				holder.imgLevel.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(patient.getVip_level())) {
					holder.imgLevel.setBackgroundResource(R.drawable.icon_ihu_tag);//普通用户使用。
				} else {
					setVipLevelImg(holder.imgLevel, patient.getVip_level());
				}
			} else {
				holder.imgLevel.setVisibility(View.GONE);
			}
		} else if (patientType == 2) {
			// Only "in" and "out" pick an icon; any other non-empty state makes the view visible
			// without setting a new image.
			if (!TextUtils.isEmpty(patient.getHospital_state())) {
				holder.imgStatus.setVisibility(View.VISIBLE);
				if ("in".equals(patient.getHospital_state())) {
					holder.imgStatus.setImageResource(R.drawable.icon_in_hospital);
				} else if ("out".equals(patient.getHospital_state())) {
					holder.imgStatus.setImageResource(R.drawable.icon_out_hospita_item);
				}
			} else {
				holder.imgStatus.setVisibility(View.GONE);
			}
			setVipLevelImg(holder.imgLevel, patient.getVip_level());
		} else if (patientType == 3) {
			holder.imgStatus.setVisibility(View.GONE);
			holder.imgMore.setVisibility(View.GONE);
			setVipLevelImg(holder.imgLevel, patient.getVip_level());
		}
		
		return convertView;
	}
	
	/**
	 * Maps VIP levels "1" to "4" to badge backgrounds; any other value, null included, clears the
	 * background and logs it. Does nothing when the view is null.
	 */
	private void setVipLevelImg(ImageView img, String level) {
		//0:暂无标记  1:钻石VIP   2:金牌VIP  3:银牌VIP  4:医顾问 
		if (img != null) {
			if ("1".equals(level)) {
				img.setBackgroundResource(R.drawable.icon_diamonds);
			} else if ("2".equals(level)) {
				img.setBackgroundResource(R.drawable.icon_gold_medal);
			} else if ("3".equals(level)) {
				img.setBackgroundResource(R.drawable.icon_silver_medal);
			} else if ("4".equals(level)) {
				img.setBackgroundResource(R.drawable.icon_advisory);
			} else {
				img.setBackgroundResource(0);
				LogUtil.i("patient vip level is null");
			}
		}
	}
	
	private class ViewHolder {
		private RoundAngleImageView imgView;
		private TextView txtName;
		private TextView txtDate;
		private ImageView imgGender;
		private ImageView imgLevel;
		private ImageView imgStatus;
		private TextView txtAge;
		private ImageView imgFlag;
		private Button imgMore;
	}
}
