/*
 * Contract that ElementView, MyPagerAdapger and MyPersonInfo share: display strings for name,
 * money and counts, two child lists of people, and a pop-up flag.
 */
package com.brinofen.rentarix.consult.util.recommend;

import android.widget.TextView;

import java.util.List;

public interface PersonInfo {

	public String getName();

	public String getMoney();

	public String getMoney(int level, TextView txtMoney);

	public List<PersonInfo> getDirectly();

	public List<PersonInfo> getRecommend();

	public String getDirectPersonNum();

	public String getIndirectPersonNum();

	public String getDiamondsNum();

	public String getGoldNum();

	public String getSilverNum();

	public boolean isPopShow();
	
	public String getPhoneNum();

}
