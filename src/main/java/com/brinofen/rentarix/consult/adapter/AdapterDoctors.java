/*
 * Adapter for doctor list rows. addDatas replaces the whole list and refreshes it. getView
 * inflates a row once and caches its six views in a ViewHolder stored as the row's tag. On every
 * bind it wraps the doctor in a DoctorCtl, which fills the head image, online state, name, duty,
 * hospital and department.
 */
package com.brinofen.rentarix.consult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.view.DoctorCtl;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生列表（找医生、搜索）
 */
public class AdapterDoctors extends BaseAdapter {

	private Context mContext;
	private List<Doctor> mDoctors = new ArrayList<Doctor>();

	public AdapterDoctors(Context context) {
		mContext = context;
	}

	/**
	 * 显示这些医生（替换原有的）
	 */
	public void addDatas(List<Doctor> doctors) {
		// Items are copied into the adapter's own list, so later changes to the caller's list
		// don't show here; null just empties the list.
		mDoctors.clear();
		if (doctors != null) {
			mDoctors.addAll(doctors);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDoctors.size();
	}

	@Override
	public Object getItem(int position) {
		return mDoctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.consult_adapter_doctor, parent, false);
			holder = new ViewHolder();
			holder.imgHead = (ImageView) convertView.findViewById(R.id.doctor_item_head);
			holder.imgOnline = (ImageView) convertView.findViewById(R.id.doctor_item_online);
			holder.txtName = (TextView) convertView.findViewById(R.id.doctor_item_name);
			holder.txtDuty = (TextView) convertView.findViewById(R.id.doctor_item_duty);
			holder.txtHospital = (TextView) convertView.findViewById(R.id.doctor_item_hospital);
			holder.txtDepart = (TextView) convertView.findViewById(R.id.doctor_item_depart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new DoctorCtl is made per bind, and each inflate call sets one view, so all six views
		// are rewritten when a row is recycled.
		DoctorCtl ctl = new DoctorCtl(mDoctors.get(position));
		ctl.inflateHead(holder.imgHead);
		ctl.inflateOnlineState(holder.imgOnline);
		ctl.inflateName(holder.txtName);
		ctl.inflateDuty(holder.txtDuty);
		ctl.inflateHosName(holder.txtHospital);
		ctl.inflateDepartment(holder.txtDepart);
		return convertView;
	}

	/**
	 * Holds the looked-up views of one row so findViewById runs only when the row is first
	 * inflated.
	 */
	static class ViewHolder {
		ImageView imgHead, imgOnline;
		TextView txtName, txtDuty, txtHospital, txtDepart;
	}
}
