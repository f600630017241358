/*
 * Full-screen viewer for a chat image. It reads the message entry from the launching intent and
 * shows the first file that exists and decodes, trying the original, then the mid-size copy, then
 * the thumbnail. Tapping the image or the back menu item closes the screen, and a missing entry
 * closes it at once.
 */
package com.brinofen.rentarix.ui.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.im.ImageMsgInfoEntry;
import com.brinofen.rentarix.ui.CASActivity;

import java.io.File;

/**
 * 查看聊天中的图片：有原图显示原图，否则显示缩略图
 */
public class ImageGalleryUI extends CASActivity {

	private ImageView mImageView;

	@Override
	protected int getLayoutId() {
		return R.layout.image_gallery;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.chatting_image_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		mImageView = (ImageView) findViewById(R.id.gallery_image_iv);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The extra key must match the one used by whoever starts this screen; when the extra is
		// absent the result is null and the screen finishes.
		ImageMsgInfoEntry entry = (ImageMsgInfoEntry) getIntent().getSerializableExtra(
				"ccp@chatting_message");
		if (entry == null) {
			finish();
			return;
		}
		// Each later path is tried only when the earlier one is empty, is not a regular file, or
		// fails to decode; if all three fail, the view keeps its layout default.
		Bitmap bitmap = decode(entry.getPicurl());
		if (bitmap == null) {
			bitmap = decode(entry.getMidurl());
		}
		if (bitmap == null) {
			bitmap = decode(entry.getThumbnailurl());
		}
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}

	private Bitmap decode(String path) {
		// Checking isFile first keeps decodeFile away from a missing path or a directory;
		// decodeFile still returns null for data it cannot decode.
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
