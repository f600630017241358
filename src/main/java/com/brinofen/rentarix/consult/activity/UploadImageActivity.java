/*
 * Lets the user replace their consultation profile picture by choosing a gallery image or taking a
 * photo, and uploads it as a file. bindView shows the current head image, and the two buttons
 * start the chosen CameraUtils flow. onActivityResult gets the result: a camera result goes on to
 * cropping, while a gallery result is decoded into a Bitmap and passed to upload. upload writes
 * the bitmap to a PNG in the cache directory, shows it at once, and sends it with the user's phone
 * number behind a progress dialog. The response is handled on the main thread.
 */
package com.brinofen.rentarix.consult.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.file_transfered.ParamsUpload;
import com.brinofen.rentarix.consult.util.file_transfered.ProgressListener;
import com.brinofen.rentarix.consult.util.file_transfered.TransferUtil;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.ui.tools.CameraUtils;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 更换医患头像：相册或拍照，裁剪后上传到文件服务器（UploadPhotoAPI，表单 phone、file）
 */
public class UploadImageActivity extends AbstractActivity implements View.OnClickListener {

	private static final String TAG = LogUtil.getLogUtilsTag(UploadImageActivity.class);

	private ImageView mHead;
	private CustomProgressDialog mDialog;
	/**
	 * Bound to the main looper so the upload callback, whatever thread it arrives on, can touch
	 * the dialog and views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected int getLayoutID() {
		return R.layout.consult_upload_image;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_upload_head, true, false);
		mHead = (ImageView) findViewById(R.id.upload_image_head);
		ConsultInfo info = Global.consultUserInfo();
		// When no consult user info is cached, null is passed as the photo address;
		// R.drawable.consult_doctor is handed over as the fallback image.
		CacheManager.inflateHead(info == null ? null : info.getPhoto(), mHead, R.drawable.consult_doctor);
		findViewById(R.id.upload_image_gallery).setOnClickListener(this);
		findViewById(R.id.upload_image_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.upload_image_gallery) {
			CameraUtils.doPickPhotoFromGallery(this);
		} else if (v.getId() == R.id.upload_image_camera) {
			CameraUtils.doTakePhoto(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks and captures end here, so no upload starts.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CameraUtils.REQUEST_CODE_TAKE_PHOTO) {
			// The captured photo is not uploaded directly; it goes to the crop step, using the
			// path the camera wrote to.
			CameraUtils.doCropPhoto(this, FileAccessor.getTackPicFilePath());
		} else if (requestCode == CameraUtils.REQUEST_CODE_PICK_PHOTO && data != null) {
			// Some pickers return a small bitmap in the "data" extra; if it is absent, the image
			// is read from the returned content URI instead.
			Bitmap photo = data.getParcelableExtra("data");
			if (photo == null && data.getData() != null) {
				try {
					InputStream in = getContentResolver().openInputStream(data.getData());
					photo = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					LogUtil.e(TAG, "read photo " + e);
				}
			}
			// If decoding fails, photo stays null and nothing is uploaded; the error is only
			// logged.
			if (photo != null) {
				upload(photo);
			}
		}
	}

	private void upload(Bitmap photo) {
		// A millisecond timestamp in the name gives each attempt its own file in the app's cache
		// directory.
		File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// Writing the file failed, so no upload is attempted and the current picture stays as
			// it was.
			ToastUtil.showMessage(R.string.h12b_upload_fail);
			return;
		}
		// The new picture is shown before the server answers; on failure it stays on screen while
		// the activity is open.
		mHead.setImageBitmap(photo);
		ParamsUpload params = new ParamsUpload(false);
		params.url = SCRequest.COMMIT_HEAD_PHOTO;
		params.sickPhone = Global.getPhoneNum();
		params.file = file;
		mDialog = CustomProgressDialog.createDialog(this, false);
		mDialog.show();
		// Progress values are ignored; only the final response is acted on.
		TransferUtil.uploadAnnex(params, new ProgressListener() {
			@Override
			public void transferred(long percent) {
			}

			@Override
			public void onRespone(final boolean isSuccess, String content, Exception e) {
				mHandler.post(new Runnable() {
					public void run() {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// On success the profile is fetched again so the new head address is
						// picked up, then the screen closes; on failure it stays open for another
						// try.
						if (isSuccess) {
							// 重新取个人资料（新头像地址）
							HttpsConnect.getInstance().updateConsultInfo(UploadImageActivity.this, Global.getPhoneNum());
							ToastUtil.showMessage(R.string.save_success);
							finish();
						} else {
							ToastUtil.showMessage(R.string.h12b_upload_fail);
						}
					}
				});
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
