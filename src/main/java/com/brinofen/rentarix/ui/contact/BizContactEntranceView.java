/*
 * Compound view that inflates a layout with two entry rows, gives each row an avatar loaded from
 * assets and a tip label, and wires them to navigation. Clicking the first row calls
 * CCPAppManager.doViewEnterprise, and clicking the second starts EnterpriseContactActivity. Either
 * click hides both tips, and setVisible shows both again. Both rows share one touch listener that
 * hides the soft keyboard when the host context is a CASActivity.
 */
package com.brinofen.rentarix.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.platformtools.AvatarStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.base.CCPMaskLayout;
import com.brinofen.rentarix.ui.enterprise.EnterpriseContactActivity;
import com.brinofen.rentarix.utils.LogUtil;

public class BizContactEntranceView extends RelativeLayout {
	public static final String TAG = LogUtil.getLogUtilsTag(BizContactEntranceView.class);
	private Context mContext;
	private View mContainer;
	private View mEntranceArchitecture;
	private View mEntranceEmploye;
	private TextView mArchTips;
	private TextView mEmpTips;

	/**
	 * Returns false so the touch is not consumed and the rows' click listeners still fire.
	 */
	private final OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mContext instanceof CASActivity) {
				((CASActivity) mContext).hideSoftKeyboard();
			}
			return false;
		}
	};
	/**
	 * Every constructor stores the context before init, because init's listeners and avatar
	 * loading read mContext.
	 */
	public BizContactEntranceView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BizContactEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public BizContactEntranceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init() {
		View.inflate(getContext(),
				R.layout.business_contact_entrance_view, this);
		mContainer = this.findViewById(R.id.container);

		// Rows are looked up under mContainer, the root of the inflated layout.
		mEntranceArchitecture = mContainer
				.findViewById(R.id.biz_contact_entrance_architecture);
		mEntranceArchitecture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both tips are hidden after navigating, not just the tip of the clicked row.
				CCPAppManager.doViewEnterprise(mContext);
				mArchTips.setVisibility(View.GONE);
				mEmpTips.setVisibility(View.GONE);
			}
		});
		mEntranceArchitecture.setOnTouchListener(mOnTouchListener);
		// Both rows use the same avatar id, so each lookup is scoped to its own row to reach that
		// row's mask layout.
		CCPMaskLayout archMaskLayout = (CCPMaskLayout) mEntranceArchitecture
				.findViewById(R.id.biz_contact_entrance_avatar_iv);
		ImageView archImageView = (ImageView) archMaskLayout.getContentView();
		AvatarStorage.getAvatarFromAssets(mContext, archImageView, "avatar/default_contacts_family.png");
		// The first row's tip is tipcnt_tv, while the second row's below is tipcnt_two_tv.
		mArchTips = (TextView) archMaskLayout.findViewById(R.id.tipcnt_tv);
		mEntranceEmploye = mContainer
				.findViewById(R.id.biz_contact_entrance_employee);
		mEntranceEmploye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EnterpriseContactActivity.class);
				mContext.startActivity(intent);
				mArchTips.setVisibility(View.GONE);
				mEmpTips.setVisibility(View.GONE);
			}
		});
		mEntranceEmploye.setOnTouchListener(mOnTouchListener);
		CCPMaskLayout empMaskLayout = (CCPMaskLayout) mEntranceEmploye
				.findViewById(R.id.biz_contact_entrance_avatar_iv);
		ImageView empImageView = (ImageView) empMaskLayout.getContentView();
		AvatarStorage.getAvatarFromAssets(mContext, empImageView, "avatar/default_contacts_administrator.png");
		mEmpTips = (TextView) empMaskLayout.findViewById(R.id.tipcnt_two_tv);
	}
	
	/**
	 * Takes no argument and only shows both tips; the fields are always set because every
	 * constructor runs init.
	 */
	public void setVisible() {
		mArchTips.setVisibility(View.VISIBLE);
		mEmpTips.setVisibility(View.VISIBLE);
	}
}
