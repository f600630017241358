/*
 * Lists income or payment records, one row each, with the other party's name, the amount, the time
 * and a membership badge. addIncomes replaces the held copy and redraws. getView reads the current
 * user's role from Global to choose whose name to show and whether the amount gets a plus sign.
 * Rows need the Context constructor, because the no-argument one leaves mContext null for the
 * inflater lookup.
 */
package com.brinofen.rentarix.consult.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.IncomeDetailItem;
import com.brinofen.rentarix.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailAdapter extends BaseAdapter {

	private List<IncomeDetailItem> mIncomes = new ArrayList<IncomeDetailItem>();
	private Context mContext;

	public IncomeDetailAdapter() {
	}
	
	public IncomeDetailAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Copies the items into the adapter's own list, so later changes to the caller's list do not
	 * show; a null or empty list clears the rows.
	 */
	public void addIncomes(List<IncomeDetailItem> list) {
		mIncomes.clear();
		
		if (list == null || list.size() == 0) {
			notifyDataSetChanged();
			return;
		}
		
		for (int i = 0; i < list.size(); i++) {
			mIncomes.add(list.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mIncomes.size();
	}

	@Override
	public Object getItem(int position) {
		return mIncomes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_income, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtSum = (TextView) convertView.findViewById(R.id.txtSum);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IncomeDetailItem income = (IncomeDetailItem) getItem(position);
		// Doctors see the patient name and an amount prefixed with "+"; other users see the doctor
		// name and the bare amount.
		if (Global.consultUserInfo().isDoctor()) {
			holder.txtName.setText(changeFormat(income.getSickName(), false));
		} else {
			holder.txtName.setText(changeFormat(income.getDoctorName(), false));
		}
		
		if (Global.consultUserInfo().isDoctor()) {
			holder.txtSum.setText("+" + changeFormat(income.getCostMoney(), true));
		} else {
			holder.txtSum.setText(changeFormat(income.getCostMoney(), true));
		}
		if (!TextUtils.isEmpty(income.getStartTime())) {
			StringBuffer sb = new StringBuffer(income.getStartTime());
			// Drops the three characters before the last one, so "abcdefgh" becomes "abcdh"; the
			// text needs at least four characters.
			sb.delete(sb.length() - 4, sb.length() - 1);
			holder.txtDate.setText(sb.toString());
		} else {
			holder.txtDate.setText("未知");
		}
		
		if (!TextUtils.isEmpty(income.getLevel())) {
			//0:暂无标记  1:钻石VIP  2:金牌VIP 3:银牌VIP 4:医顾问 5:旗帜标识
			int resId = R.drawable.icon_silver_medal;
			// Unlisted levels, including "0", keep the silver medal default set just above.
			if ("1".equals(income.getLevel())) {
				resId = R.drawable.icon_diamonds;
			} else if ("2".equals(income.getLevel())) {
				resId = R.drawable.icon_gold_medal;
			} else if ("3".equals(income.getLevel())) {
				resId = R.drawable.icon_silver_medal;
			} else if ("4".equals(income.getLevel())) {
				resId = R.drawable.icon_advisory;
			} else if ("5".equals(income.getLevel())) {
				resId = R.drawable.icon_flag;
			}
			holder.imgLevel.setImageResource(resId);
		} else {
			holder.imgLevel.setImageDrawable(null);
		}
		return convertView;
	}
	
	/**
	 * Fills blanks: an empty amount becomes "0" and empty text becomes the placeholder "未知"; any
	 * other value passes through unchanged.
	 */
	private String changeFormat(String data, boolean isNumber) {
		String result = "未知";
		
		if (TextUtils.isEmpty(data)) {
			if (isNumber) {
				result = "0";
			}
		} else {
			result = data;
		}
		return result;
	}

	private class ViewHolder {
		private TextView txtName;
		private TextView txtSum;
		private TextView txtDate;
		private ImageView imgLevel;
	}
}
