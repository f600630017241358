/*
 * Builds a panel with two contact entries by inflating business_contact_entrance_view into itself:
 * an architecture entry that opens the enterprise view through CCPAppManager, and an employee
 * entry that starts EnterpriseContactActivity. Each constructor stores the context and then runs
 * init, which wires both entries and loads their cover images from app assets. Both entries share
 * one touch listener that hides the soft keyboard before the click is handled. Showing or hiding
 * the panel changes the inner container's visibility, not this layout's own.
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

public class MobileContactEntranceView extends RelativeLayout {

	public static final String TAG = LogUtil.getLogUtilsTag(MobileContactEntranceView.class);

	/**
	 * Kept for starting activities from the click handlers; it is the constructor's context, which
	 * need not be an activity.
	 */
	private Context mContext;
	private View mContainer;
	private View mEntranceArchitecture;
	private TextView mArchTips;
	private View mEntranceEmploye;
	private TextView mEmpTips;

	/**
	 * Returns false so the touch is not consumed and each entry's click listener still fires; the
	 * keyboard is hidden only when the hosting context is a CASActivity.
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

	public MobileContactEntranceView(Context context) {
		super(context);
		this.mContext = context;
		this.init();
	}

	public MobileContactEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.init();
	}

	public MobileContactEntranceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.init();
	}

	private void init() {
		inflate(getContext(), R.layout.business_contact_entrance_view, this);
		this.mContainer = findViewById(R.id.container);

		/**
		 * 企业信息:初始化企业架构
		 */
		this.mEntranceArchitecture = mContainer.findViewById(R.id.biz_contact_entrance_architecture);
		this.mEntranceArchitecture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CCPAppManager.doViewEnterprise(mContext);
			}
		});
		this.mEntranceArchitecture.setOnTouchListener(mOnTouchListener);

		// Each avatar id is looked up inside its own entry view, so the same ids give separate
		// image and tip views for the two entries.
		CCPMaskLayout archMaskLayout = (CCPMaskLayout) this.mEntranceArchitecture.findViewById(R.id.biz_contact_entrance_avatar_iv);
		ImageView imageView = (ImageView) archMaskLayout.getContentView();
		// 设置企业架构的封面
		AvatarStorage.getAvatarFromAssets(this.mContext, imageView, "avatar/default_contacts_family.png");
		this.mArchTips = (TextView) archMaskLayout.findViewById(R.id.tipcnt_tv);

		/**
		 * 企业信息:员工搜索
		 */
		this.mEntranceEmploye = mContainer.findViewById(R.id.biz_contact_entrance_employee);
		this.mEntranceEmploye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EnterpriseContactActivity.class);
				mContext.startActivity(intent);
			}
		});
		this.mEntranceEmploye.setOnTouchListener(mOnTouchListener);

		CCPMaskLayout empMaskLayout = (CCPMaskLayout) this.mEntranceEmploye.findViewById(R.id.biz_contact_entrance_avatar_iv);
		ImageView empImageView = (ImageView) empMaskLayout.getContentView();
		// 设置员工搜索的封面
		AvatarStorage.getAvatarFromAssets(this.mContext, empImageView, "avatar/default_contacts_administrator.png");
		this.mEmpTips = (TextView) empMaskLayout.findViewById(R.id.tipcnt_tv);
	}

	/**
	 * 显示商务沟通入口
	 */
	public void enableEntranceView() {
		setVisible(true);

	}

	/**
	 * 设置组件的可见状态
	 * 
	 * @param visible
	 *            如果为true则表示可见
	 */
	public void setVisible(boolean visible) {
		LogUtil.d(TAG, "setVisible visible = " + visible);
		// GONE rather than INVISIBLE, so a hidden panel takes no layout space while the outer
		// RelativeLayout itself stays visible.
		this.mContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
