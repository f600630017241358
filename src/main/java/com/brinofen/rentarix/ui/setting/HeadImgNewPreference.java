/*
 * Preference row that shows a user's avatar and passes taps on it to a listener set by the owning
 * screen. setHeadImageTag records the user, drops that user's cached photo and requests a rebind.
 * onBindView then shows the photo from Global.getPhoto, or the default avatar when there is none.
 */
package com.brinofen.rentarix.ui.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.tools.ContactPhotoLoader;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.utils.Global;

/**
 * 个人信息中的头像设置项
 */
public class HeadImgNewPreference extends Preference {

	private String mUserid;
	private View.OnClickListener mOnHeadImgClickListener;

	public HeadImgNewPreference(Context context) {
		this(context, null);
	}

	public HeadImgNewPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeadImgNewPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.preference_head_img);
	}

	/**
	 * @param userid 显示其头像的用户
	 */
	public void setHeadImageTag(String userid) {
		mUserid = userid;
		// 头像可能刚换过，丢掉缓存里的旧图
		ContactPhotoLoader.getInstance().removePhoto(userid);
		// Causes onBindView to run again, so the new user or refreshed photo is shown.
		notifyChanged();
	}

	public void setOnHeadImgNewPreferenceClickListener(View.OnClickListener l) {
		mOnHeadImgClickListener = l;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView headImg = (ImageView) view.findViewById(R.id.head_img_iv);
		// Until a user is set, no lookup is made and the default avatar is shown.
		Bitmap photo = mUserid == null ? null : Global.getPhoto(mUserid);
		if (photo != null) {
			headImg.setImageBitmap(photo);
		} else {
			headImg.setImageResource(R.drawable.default_nor_avatar);
		}
		// The listener is set again on every bind; a null listener leaves the image without a
		// click action.
		headImg.setOnClickListener(mOnHeadImgClickListener);
	}
}
