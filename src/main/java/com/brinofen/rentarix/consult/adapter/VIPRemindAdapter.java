/*
 * Lists VIP reminders, one row per entry, with the doctor name, a membership badge and the date
 * part of the end time. The list is held by reference and replaced through setArrays, which
 * redraws; a null list counts as empty. Rows are display-only, since every position reports itself
 * disabled.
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
import com.brinofen.rentarix.consult.bean.Vip;

import java.util.List;

public class VIPRemindAdapter extends BaseAdapter {

	private List<Vip> vips = null;
	private Context mContext;

	public VIPRemindAdapter(Context context, List<Vip> vips) {
		mContext = context;
		this.vips = vips;
	}
	
	public void setArrays(List<Vip> vips) {
		this.vips = vips;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getView is never asked for a
		// position.
		return vips != null && vips.size() != 0 ? vips.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return vips != null && vips.size() != 0 ? vips.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return vips != null && vips.size() != 0 ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled view without a tag is inflated afresh rather than cast.
		if (null == convertView || convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.vipremind_listitem, null);

			holder = new ViewHolder();
			holder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
			holder.vipImageView = (ImageView) convertView.findViewById(R.id.vip_imageview);
			holder.remind = (TextView) convertView.findViewById(R.id.vip_remind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.doctorName.setText(vips.get(position).getDoctorName());
		int drawId;
		// Level "1" shows diamond, "2" shows gold, and any other level shows silver.
		if (vips.get(position).getLevel().equals("1")) {
			drawId = R.drawable.icon_diamonds;
		}else if (vips.get(position).getLevel().equals("2")) {
			drawId = R.drawable.icon_gold_medal;
		} else {
			drawId = R.drawable.icon_silver_medal;
		}
		holder.vipImageView.setBackgroundResource(drawId);
		// Only the text before the first space is shown; for example, "A B" gives "A".
		holder.remind.setText(vips.get(position).getEndTime().split(" ")[0]);

		return convertView;
	}

	private class ViewHolder {
		private TextView doctorName;
		private ImageView vipImageView;
		private TextView remind;
	}
}
