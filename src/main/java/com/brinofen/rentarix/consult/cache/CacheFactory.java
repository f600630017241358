/*
 * Builds file caches that download a URL to a local path derived from a key and report progress
 * and outcome through a ProgressListener. generateFilePath fixes the target path and stores it in
 * the instance. get then either reports an existing non-empty file at once, or downloads on a pool
 * thread into a temporary file that is renamed into place. For the image type, a finished file is
 * also decoded and put into MemoryCache under the URL, so later image lookups skip the disk.
 */
package com.brinofen.rentarix.consult.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brinofen.rentarix.consult.util.file_transfered.ProgressListener;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件缓存的工厂
 */
public class CacheFactory {

	private static final String TAG = "CacheFactory";

	/** 缓存的是图片: 下载后同时放入内存缓存 */
	public static final int TYPE_IMAGE = 1;

	/**
	 * Type 0 is not TYPE_IMAGE, so files fetched through this cache are never decoded into the
	 * memory cache.
	 */
	public static IFileCache getICache(String url) {
		return new AttachFileCache(url, 0);
	}

	public static IFileCache getICache(String url, int type) {
		return new AttachFileCache(url, type);
	}

	/**
	 * 病历附件的缓存: key 为 "病历ID-附件ID-下载地址",
	 * 文件保存为 附件目录/病历ID/附件ID/文件名
	 */
	private static class AttachFileCache implements IFileCache {

		/**
		 * Applied to both the connect and the read timeout, in milliseconds.
		 */
		private static final int TIMEOUT = 15000;

		private final String mUrl;
		private final int mType;
		/**
		 * Set by generateFilePath and reused by get. Once set, later calls to get on the same
		 * instance keep using it, whatever URL they pass.
		 */
		private String mFilePath;

		AttachFileCache(String url, int type) {
			mUrl = url;
			mType = type;
		}

		@Override
		public String generateFilePath(String key) {
			if (TextUtils.isEmpty(key)) {
				return null;
			}
			String url = mUrl == null ? "" : mUrl;
			String prefix = key;
			if (url.length() > 0 && key.endsWith("-" + url)) {
				prefix = key.substring(0, key.length() - url.length() - 1);
			}
			String fileName = getFileName(url);
			int split = prefix.lastIndexOf('-');
			if (split > 0 && !TextUtils.isEmpty(fileName)) {
				mFilePath = FileAccessor.ATTACH_IMAGE + prefix.substring(0, split)
						+ File.separator + prefix.substring(split + 1)
						+ File.separator + fileName;
			} else {
				mFilePath = FileAccessor.ATTACH_IMAGE
						+ FileAccessor.getFileNameMD5(key.getBytes());
			}
			return mFilePath;
		}

		@Override
		public void get(final String url, Object tag,
				final ProgressListener listener) {
			// Without an earlier generateFilePath call, the URL itself becomes the key. Calling
			// generateFilePath with the full key first decides where the file goes.
			if (mFilePath == null) {
				generateFilePath(url);
			}
			final String path = mFilePath;
			// An empty URL or a missing path is reported as a failure with no exception, and the
			// path passed may be null.
			if (TextUtils.isEmpty(url) || path == null) {
				if (listener != null) {
					listener.onRespone(false, path, null);
				}
				return;
			}
			File file = new File(path);
			// Any existing non-empty file counts as cached. Progress 100 and success are reported
			// synchronously on the caller's thread, unlike the download branch.
			if (file.exists() && file.length() > 0) {
				cacheImage(url, path);
				if (listener != null) {
					listener.transferred(100);
					listener.onRespone(true, path, null);
				}
				return;
			}
			// The download and every callback below run on a pool thread, so listeners that touch
			// views must switch threads themselves.
			ThreadPoolManager.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					try {
						download(url, path, listener);
						cacheImage(url, path);
						if (listener != null) {
							listener.onRespone(true, path, null);
						}
					} catch (Exception e) {
						LogUtil.e(TAG, "download " + url + " failed: " + e.getMessage());
						// Removes anything at the target path, so a later get does not take a
						// leftover file as a finished download.
						new File(path).delete();
						if (listener != null) {
							listener.onRespone(false, path, e);
						}
					}
				}
			});
		}

		/**
		 * Only TYPE_IMAGE caches decode the file. A decode that yields null is dropped by
		 * MemoryCache.put.
		 */
		private void cacheImage(String url, String path) {
			if (mType != TYPE_IMAGE) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			MemoryCache.getInstance().put(url, bitmap);
		}

		private static void download(String url, String path,
				ProgressListener listener) throws Exception {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// The temp file sits in the target directory, so the target name only appears after
			// the full body is written and renamed. A half-written download never passes the
			// exists-and-non-empty check in get.
			File tmp = File.createTempFile("download", ".tmp", dir);
			InputStream is = null;
			OutputStream os = null;
			try {
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				// Any status other than 200 fails, including other 2xx codes.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new Exception("http " + conn.getResponseCode());
				}
				// Is -1 when the server sends no length. The total > 0 check below then skips
				// progress reporting instead of dividing by a bad total.
				long total = conn.getContentLength();
				is = conn.getInputStream();
				os = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					done += len;
					if (listener != null && total > 0) {
						// Integer percentage on longs, for example 8192 bytes done of 20000 gives
						// 819200 / 20000 = 40.
						listener.transferred(done * 100 / total);
					}
				}
				os.flush();
				// Closed before the rename so all buffered bytes are on disk first. Nulling it
				// keeps the finally block from closing it twice.
				os.close();
				os = null;
				// A failed rename becomes an exception, so get deletes the target and reports
				// failure.
				if (!tmp.renameTo(file)) {
					throw new Exception("rename " + tmp.getPath() + " failed");
				}
			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				conn.disconnect();
				// After a successful rename the temp file no longer exists, so this only cleans up
				// after a failure.
				tmp.delete();
			}
		}

		private static String getFileName(String url) {
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			String[] tmp = url.split("/");
			return tmp.length > 0 ? tmp[tmp.length - 1] : null;
		}
	}
}
