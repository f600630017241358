/*
 * Starts the system activities for picking, taking or cropping an avatar photo. Picking and
 * cropping share putCropExtras, which asks for a square crop returned in the result data, and both
 * report under request code 3021. Taking a photo writes the picture to the path from FileAccessor
 * and reports under 3023; doCropPhoto can then crop that file. All three go through start, which
 * ignores a null activity and shows a toast when no app handles the intent.
 */
package com.brinofen.rentarix.ui.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.File;

/**
 * 头像: 从图库选图或拍照, 裁剪为 96x96
 */
public class CameraUtils {

	private static final String TAG = LogUtil.getLogUtilsTag(CameraUtils.class);

	/** 选图(裁剪后)的请求码 */
	public static final int REQUEST_CODE_PICK_PHOTO = 3021;
	/** 拍照的请求码, 照片在 FileAccessor.getTackPicFilePath() */
	public static final int REQUEST_CODE_TAKE_PHOTO = 3023;

	/**
	 * Output width and height, in pixels, requested from the crop activity.
	 */
	private static final int PHOTO_SIZE = 96;

	/**
	 * 从图库选一张图并裁剪, 结果以 3021 返回 (data.getData() 和 "data" 中的图片)
	 */
	public static void doPickPhotoFromGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		putCropExtras(intent);
		start(activity, intent, REQUEST_CODE_PICK_PHOTO);
	}

	/**
	 * 拍照, 照片存到 FileAccessor.getTackPicFilePath(), 结果以 3023 返回
	 */
	public static void doTakePhoto(Activity activity) {
		File file = new File(FileAccessor.getTackPicFilePath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Asks the camera to write the picture to this file instead of returning it in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		start(activity, intent, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * 裁剪一张图片, 结果同选图以 3021 返回
	 */
	public static void doCropPhoto(Activity activity, String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Crops a file given by its path, such as the picture written by doTakePhoto.
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		putCropExtras(intent);
		start(activity, intent, REQUEST_CODE_PICK_PHOTO);
	}

	private static void putCropExtras(Intent intent) {
		// Aspect 1:1 with a 96x96 output gives a square crop, and return-data asks for the bitmap
		// in the result instead of a file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", PHOTO_SIZE);
		intent.putExtra("outputY", PHOTO_SIZE);
		intent.putExtra("return-data", true);
	}

	private static void start(Activity activity, Intent intent, int requestCode) {
		// A null activity is silently ignored and nothing is started.
		if (activity == null) {
			return;
		}
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			LogUtil.e(TAG, "no activity for " + intent + " " + e.getMessage());
			ToastUtil.showMessage(R.string.photo_picker_not_found);
		}
	}
}
