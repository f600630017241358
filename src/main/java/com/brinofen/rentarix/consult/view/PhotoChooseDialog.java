/*
 * Bottom-anchored, full-width dialog with a title, one confirm item and a cancel item, all taken
 * from a fixed layout in the constructor. Callers set the title, confirm text and colour, and a
 * callback. A confirm click passes the confirm item's current text to the callback; any other
 * click closes the dialog.
 */
package com.brinofen.rentarix.consult.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brinofen.rentarix.R;

/**
 * 底部弹出的选择对话框：标题、确认项和取消
 */
public class PhotoChooseDialog extends Dialog implements View.OnClickListener {

	private final Activity mActivity;
	private final TextView mTitle;
	private final TextView mSubmit;
	private IPhotoChooseDialogCallback mCallback;

	public PhotoChooseDialog(Context context, Activity activity) {
		super(context, R.style.loading_dialog);
		mActivity = activity;
		// Content must be set before the findViewById calls below, otherwise they find no views.
		setContentView(R.layout.photo_choose_dialog);
		mTitle = (TextView) findViewById(R.id.photo_choose_title);
		mSubmit = (TextView) findViewById(R.id.photo_choose_submit);
		mSubmit.setOnClickListener(this);
		findViewById(R.id.photo_choose_cancel).setOnClickListener(this);
		// Gravity and layout go on the window after the content is set, so the dialog sits at the
		// bottom and spans the screen width.
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setCanceledOnTouchOutside(true);
	}

	public void setIPhotoChooseDialogCallback(IPhotoChooseDialogCallback callback) {
		mCallback = callback;
	}

	public void setDoctorTitle(String title) {
		mTitle.setText(title);
		// Only null hides the title; an empty string leaves an empty but visible title.
		mTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	public void setDoctorPhotoSubmitText(String text) {
		mSubmit.setText(text);
	}

	public void setDoctorPhotoSubmitColor(int color) {
		mSubmit.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		// Confirm does not dismiss the dialog, so the callback has to close it if needed; the
		// cancel item, the only other listener here, dismisses.
		if (v.getId() == R.id.photo_choose_submit) {
			if (mCallback != null) {
				mCallback.onDoctorPhotoSubmit(mSubmit.getText().toString());
			}
		} else {
			dismiss();
		}
	}

	@Override
	public void show() {
		// Skips showing while the owning activity is finishing; with a null activity it always
		// shows.
		if (mActivity == null || !mActivity.isFinishing()) {
			super.show();
		}
	}

	public interface IPhotoChooseDialogCallback {
		void onDoctorPhotoSubmit(String text);
	}
}
