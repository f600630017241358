/*
 * Holds one person's raw strings and two child lists, and hands them out as display-ready values.
 * Empty fields read as "0" or "". Over-long counts are capped to strings such as "999+". Money is
 * formatted to two decimals or capped, depending on the level asked for. The list getters never
 * return null.
 */
package com.brinofen.rentarix.consult.util.recommend;

import android.text.TextUtils;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyPersonInfo implements PersonInfo {

	private String name;
	private String money;
	private String direct;
	private String indirect;

	private String diamondsNum;
	private String goldNum;
	private String silverNum;

	private List<PersonInfo> mDictoryPeople;
	private List<PersonInfo> mRecommendPeople;

	private String phoneNum;

	private boolean isPopShow;

	@Override
	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	public String getDirectPersonNum() {
		String d = "0";
		if (!TextUtils.isEmpty(direct)) {
			// More than five characters, as in "123456", becomes "99999+". The field itself is
			// overwritten, so the raw value is lost.
			if (direct.length() > 5)
				direct = "99999+";
			d = direct;
		}
		return d;
	}

	public void setDirectPersonNum(String direct) {
		this.direct = direct;
	}

	@Override
	public String getIndirectPersonNum() {
		String i = "0";
		if (!TextUtils.isEmpty(indirect)) {
			if (indirect.length() > 5)
				indirect = "99999+";
			i = indirect;
		}
		return i;
	}

	public void setIndirectPersonNum(String indirect) {
		this.indirect = indirect;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	@Override
	public String getName() {
		if (TextUtils.isEmpty(name))
			return "";
		else {
			if (name.length() > 4) {
				// Five or more characters keep the first two, so "Abcdef" becomes "Ab..".
				return name.substring(0, 2) + "..";
			} else
				return name;
		}
	}

	@Override
	public String getMoney() {
		return TextUtils.isEmpty(money) ? "0" : money;
	}

	@Override
	public String getMoney(int level, TextView txtMoney) {

		String monney = getMoney();
		// At level 1, over nine characters returns "999999+" and over seven returns the raw string
		// unformatted. Either way, a given TextView's size is shrunk to a quarter or a fifth of
		// its current size.
		if (level == 1) {
			if (monney.length() > 9) {
				if (txtMoney != null)
					txtMoney.setTextSize(txtMoney.getTextSize() / 4);
				return "999999+";
			} else if (monney.length() > 7) {
				if (txtMoney != null)
					txtMoney.setTextSize(txtMoney.getTextSize() / 5);
				return monney;
			}
		} else if (level == 2) {
			// At level 2, more than seven raw characters returns "9999+". Any other level falls
			// through to formatting.
			if (monney.length() > 7)
				return "9999+";
		}

		try {
			// "12.5" becomes "12.50". If the text cannot be parsed as a float, the stack trace is
			// printed and the unformatted string is returned. The default locale decides the
			// decimal separator.
			DecimalFormat fnum = new DecimalFormat("0.00");
			monney = fnum.format(Float.valueOf(monney));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return monney;
	}

	@Override
	public List<PersonInfo> getDirectly() {
		// An empty list passed to setDirectly is swapped for a new one, so the caller's list
		// object is not kept.
		if (mDictoryPeople == null || mDictoryPeople.size() == 0)
			mDictoryPeople = new ArrayList<PersonInfo>();
		return mDictoryPeople;
	}

	public void setDiamondsNum(String diamondsNum) {
		this.diamondsNum = diamondsNum;
	}

	public void setGoldNum(String goldNum) {
		this.goldNum = goldNum;
	}

	public void setSilverNum(String silverNum) {
		this.silverNum = silverNum;
	}

	public void setDirectly(List<PersonInfo> directly) {
		mDictoryPeople = directly;
	}

	@Override
	public List<PersonInfo> getRecommend() {
		if (mRecommendPeople == null || mRecommendPeople.size() == 0)
			mRecommendPeople = new ArrayList<PersonInfo>();
		return mRecommendPeople;
	}

	public void setRecommend(List<PersonInfo> recommend) {
		mRecommendPeople = recommend;
	}

	@Override
	public String getDiamondsNum() {
		// More than three characters, as in "1000", becomes "999+". The same rule holds for gold
		// and silver.
		return TextUtils.isEmpty(diamondsNum) ? "0" : diamondsNum.length() > 3 ? "999+" : diamondsNum;
	}

	@Override
	public String getGoldNum() {
		return TextUtils.isEmpty(goldNum) ? "0" : goldNum.length() > 3 ? "999+" : goldNum;
	}

	@Override
	public String getSilverNum() {
		return TextUtils.isEmpty(silverNum) ? "0" : silverNum.length() > 3 ? "999+" : silverNum;
	}

	@Override
	public boolean isPopShow() {
		return isPopShow;
	}

	public void setPopShow(boolean isPopShow) {
		this.isPopShow = isPopShow;
	}
}
