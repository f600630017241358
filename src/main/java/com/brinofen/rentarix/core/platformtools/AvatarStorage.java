/*
 * Loads a bundled image from the app's assets into an ImageView at the screen density; a missing
 * asset is only logged.
 */
package com.brinofen.rentarix.core.platformtools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brinofen.rentarix.utils.LogUtil;

import java.io.IOException;

/**
 * <p>Description: 内置头像（assets）</p>
 */
public class AvatarStorage {

	/**
	 * Show the avatar image of assets/path in the view.
	 */
	public static void getAvatarFromAssets(Context context, ImageView imageView, String path) {
		try {
			// decodeStream closes the asset stream. A null bitmap leaves the view's current image
			// unchanged.
			Bitmap bitmap = BitmapUtil.decodeStream(context.getAssets().open(path),
					context.getResources().getDisplayMetrics().density);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			LogUtil.e("AvatarStorage", "no avatar in assets: " + path);
		}
	}
}
