/*
 * Feeds a Gallery on WhatsNewUI with four full-size guidance images, one per position. The
 * constructor also sets the activity's mRootView to its main_layout view, so it must be created
 * after that layout is inflated.
 */
package com.brinofen.rentarix.ui.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.plugin.whatsnew.WhatsNewUI;

public class PageControlAdapter extends BaseAdapter {

	private WhatsNewUI mContext;
	private int[] mWizzard = { R.drawable.guidance_page_one,
			R.drawable.guidance_page_two, R.drawable.guidance_page_three,
			R.drawable.guidance_page_four };

	public PageControlAdapter(WhatsNewUI context) {
		mContext = context;
		mContext.mRootView = (View) mContext.findViewById(R.id.main_layout);

	}

	@Override
	public int getCount() {

		return mWizzard.length;
	}

	@Override
	public Object getItem(int position) {

		// Both getItem and getItemId return the position itself, not the drawable id.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh ImageView is built on every call; the image and layout are set only when no view
		// is offered for reuse.
		ImageView imageView = new ImageView(mContext);
		
		if (convertView == null) {
			imageView.setBackgroundResource(mWizzard[position]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		}

		return imageView;
	}

}
