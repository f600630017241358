/*
 * Drives a two-level pick list in a PopSelector fragment, used for either area (province, then
 * city) or department (group, then sub-department). The fragment is added once in the constructor
 * and hidden as soon as its lists load. Each show call puts that mode's adapters on lv1 and lv2
 * and shows the fragment through a fresh transaction. The two click listeners share isArea,
 * mDeliver and the level flags: a left pick fills the right list, and a right pick hands the
 * chosen item to the callback once and hides the selector. Calling the same show method again
 * while it is open closes it.
 */
package com.brinofen.rentarix.consult.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.adapter.AdapterPPWListView;
import com.brinofen.rentarix.consult.bean.DepartGroup;
import com.brinofen.rentarix.consult.bean.Province;
import com.brinofen.rentarix.consult.cb.DeliverResult;
import com.brinofen.rentarix.consult.fragment.PopSelector;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PopWindowManager {
	
	/* 管理TitleBar部分的弹出框 */
	
	private Activity act;
	private Context context;
	private TextView tvArea, tvDepartment;
	private PopupWindow ppwTitlebar;
	private AdapterPPWListView adapterProvince, adapterCity;
	private AdapterPPWListView adapterDepartment, adapterSubDepart;
	private View view;

	private PopSelector popSelector;
	private final int popSelectorHeight = 1000;
	private ListView lv1, lv2;
	/**
	 * These flags record which selector is open; each show method clears the other's flag first,
	 * so at most one is true after a show call.
	 */
	private boolean flagLevel1 = false, flagLevel2 = false;
	private boolean isArea = true;
	private List<Province> mProvinces = new ArrayList<Province>();
	private List<DepartGroup> mDepartGroups = new ArrayList<DepartGroup>();
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private DeliverResult mDeliver;

	public PopWindowManager(ActionBarActivity act) {
		this.act = act;
		context = act;
		manager = act.getSupportFragmentManager();
		transaction = manager.beginTransaction();
		// lv1 and lv2 are assigned only in onLoaded, so the show methods rely on the fragment
		// having loaded before they are called.
		popSelector = new PopSelector(new PopSelector.OnPopSelectorLoaded() {

			@Override
			public void onLoaded() {
				lv1 = popSelector.getLv1();
				lv2 = popSelector.getLv2();
				// Hides the fragment once its lists exist, so it starts hidden and the down arrows
				// are set.
				hideAllPopwin();
			}
		});
		transaction.add(R.id.pop_selector, popSelector);
		transaction.commit();

		tvArea = (TextView) act.findViewById(R.id.tv_level1);
		tvDepartment = (TextView) act.findViewById(R.id.tv_level2);
		ppwTitlebar = createPPWTitlebar();
		adapterProvince = new AdapterPPWListView(act);
		adapterDepartment = new AdapterPPWListView(act);
		adapterDepartment.setLeft(true);
		adapterSubDepart = new AdapterPPWListView(act);
		adapterCity = new AdapterPPWListView(act);
	}
	
	private AdapterView.OnItemClickListener lvItemLis1 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isArea) {// 选择地区的左边的listview
				adapterProvince.setSelected(position);
				adapterCity.setData(mProvinces.get(position).getCitys(), 1);
				
			} else {// 选择科室的左边的listview
				adapterDepartment.setSelected(position);
				DepartGroup tmp = mDepartGroups.get(position);
				// The "其它" group has no sub-list; it is delivered at once, and clearing mDeliver
				// lets the callback fire at most once for this show call.
				if (tmp.toString().equals("其它")) {
					if (mDeliver != null) {
						mDeliver.onDeliver("其它");
						mDeliver = null;
						hideTvLevel1Pop();
					}
					
					return;
				}
				adapterSubDepart.setData(mDepartGroups.get(position).getDeparts(), 3);
			}
			
			lv2.setVisibility(View.VISIBLE);
			lv2.setSelection(0);
			// The right list is scrolled to the top and given its listener only after a left item
			// is picked.
			lv2.setOnItemClickListener(lvItemLis2);
		}
	};

	
	private AdapterView.OnItemClickListener lvItemLis2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mDeliver != null) {
				if (isArea) {//地区选择
					mDeliver.onDeliver(adapterCity.getItem(position));
				} else {//科室选择
					mDeliver.onDeliver(adapterSubDepart.getItem(position));
				}
			}
			// Cleared even when no item was delivered, so each later delivery needs a new callback
			// from the next show call.
			mDeliver = null;
			hideTvLevel2Pop();
		}
	};
	
	
	/**
	 * 地区选择
	 * @param provinces
	 * @param cb
	 */
	public void showTvLevel1Pop(List<Province> provinces, DeliverResult cb) {
		isArea = true;
		mProvinces = provinces;
		mDeliver = cb;
		// If the department selector was open, its flag is cleared so that this call opens the
		// area list instead of treating it as a toggle.
		if(flagLevel2){
			flagLevel2 = false;
			reSetArrow();
		}
		// A second call while this mode is open only closes the selector; cb stays stored but
		// nothing is delivered.
		if (flagLevel1) {
			hideTvLevel1Pop();
		} else {
			flagLevel1 = true;
			showSelector();
			
			tvArea.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.consult_arrow_up, 0);
			lv2.setVisibility(View.VISIBLE);
			lv2.setAdapter(adapterCity);
			adapterProvince.setData(mProvinces, 0);
			lv1.setAdapter(adapterProvince);
			lv1.setOnItemClickListener(lvItemLis1);
		}
	}
	
	private void hideTvLevel1Pop() {
		
		flagLevel1 = false;
		flagLevel2 = false;
		hideSelector();
	}
	

	/**
	 * 科室选择
	 * @param mDepartGroups
	 * @param cb
	 */
	public void showTvLevel2Pop(List<DepartGroup> mDepartGroups,
			final DeliverResult cb) {
		isArea = false;
		mDeliver = cb;
		this.mDepartGroups = mDepartGroups;
		
		if(flagLevel1){
			flagLevel1 = false;
			reSetArrow();
		}
		
		// Works the same way as the area toggle, with the roles of the two flags swapped.
		if (flagLevel2) {
			hideTvLevel2Pop();
		} else {
			flagLevel2 = true;
			showSelector();
			
			tvDepartment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.consult_arrow_up, 0);
			
			lv2.setVisibility(View.VISIBLE);
			lv2.setAdapter(adapterSubDepart);
			lv1.setAdapter(adapterDepartment);
			adapterDepartment.setData(this.mDepartGroups, 2);
			lv1.setOnItemClickListener(lvItemLis1);
		}

	}
	
	private void hideTvLevel2Pop() {
		flagLevel1 = false;
		flagLevel2 = false;
		hideSelector();
	}
	

	private void showSelector() {
		// A new transaction is begun each time because a committed FragmentTransaction cannot be
		// committed again.
		transaction = manager.beginTransaction();
		transaction.show(popSelector).commit();
	}
	
	private void hideSelector(){
		// Every hide path goes through here, so both title arrows point down again whenever the
		// selector closes.
		reSetArrow();
		transaction = manager.beginTransaction();
		transaction.hide(popSelector).commit();
	}
	
	private void reSetArrow(){
		tvArea.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, R.drawable.consult_arrow_down, 0);
		tvDepartment.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, R.drawable.consult_arrow_down, 0);
		
	}
	public void hideAllPopwin() {
		hideSelector();
		if (ppwTitlebar.isShowing())
			ppwTitlebar.dismiss();
	}
	
	public boolean isShowing(){
		// Reports only the fragment's hidden state; ppwTitlebar is not considered.
		return !popSelector.isHidden();
	}

	/**
	 * Builds a full-screen, non-focusable popup with an empty view and a translucent dark
	 * background; in this class it is only ever dismissed, in hideAllPopwin.
	 */
	private PopupWindow createPPWTitlebar() {
		PopupWindow tmp = new PopupWindow(
				new View(context), 
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);

		tmp.setFocusable(false);
		tmp.setOutsideTouchable(false);
		tmp.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		tmp.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		return tmp;
	}

}
