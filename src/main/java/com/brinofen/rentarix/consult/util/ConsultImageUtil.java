/*
 * Downloads network images such as avatars on the shared thread pool and hands the decoded Bitmap,
 * or null on failure, to a callback. inflateHead builds on that path to show the image in an
 * ImageView on the view's UI thread.
 */
package com.brinofen.rentarix.consult.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brinofen.rentarix.consult.cb.IImageDown;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 咨询模块的网络图片(头像)下载
 */
public class ConsultImageUtil {

	private static final String TAG = "ConsultImageUtil";
	private static final int TIMEOUT = 10000;

	/**
	 * 后台线程下载图片，完成后在后台线程回调，失败时图片为null
	 */
	public static void downLoad(final String url, final IImageDown callback) {
		// The task runs on a pool thread, so onDownload is also called off the UI thread.
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = getBitmap(url);
				if (callback != null) {
					callback.onDownload(url, bitmap);
				}
			}
		});
	}

	/**
	 * 下载头像并显示
	 */
	public static void inflateHead(String url, final ImageView iv) {
		downLoad(url, new IImageDown() {
			@Override
			public void onDownload(String url, final Bitmap b) {
				// A failed download leaves whatever the ImageView already shows.
				if (b == null) {
					return;
				}
				// post moves setImageBitmap onto the view's UI thread, because the callback
				// arrives on the pool thread.
				iv.post(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(b);
					}
				});
			}
		});
	}

	private static Bitmap getBitmap(String url) {
		// A null or empty url returns null without opening a connection.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 seconds.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			LogUtil.e(TAG, "download " + url + " failed: " + e.getMessage());
			return null;
		} finally {
			// disconnect runs after success and failure alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
