/*
 * Fills ImageViews from a fixed order of sources while stopping recycled views from showing stale
 * results. Each request records its key for the view in sRequests. inflate then tries MemoryCache,
 * then a local file: either the given path, or an MD5-named file under the avatar directory. Only
 * after that does it call ConsultImageUtil.downLoad. A downloaded bitmap goes into memory and is
 * saved as PNG under that MD5 name, so later calls find it on disk. The view is updated on the
 * main thread only if it still asks for the same URL.
 */
package com.brinofen.rentarix.consult.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brinofen.rentarix.consult.cb.IImageDown;
import com.brinofen.rentarix.consult.util.ConsultImageUtil;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 头像和图片的加载: 先显示默认图片, 再依次从内存缓存、本地文件、网络取图片显示;
 * 下载的图片存入内存缓存和头像目录. 按号码显示时先取本地保存的头像, 再取号码的头像地址
 */
public class CacheManager {

	private static final String TAG = "CacheManager";

	/**
	 * Bound to the main looper, so download results can update views whatever thread the callback
	 * arrives on.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/** 每个ImageView最后一次请求的图片, 图片返回时已不是它的不再显示 */
	private static final Map<ImageView, String> sRequests = new WeakHashMap<ImageView, String>();

	/**
	 * 显示网络(或本地文件)头像
	 * @param url 图片地址, 以 / 开头或 file:// 为本地文件
	 * @param iv 显示的控件
	 * @param defRes 默认图片, -1(或0) 不设置
	 */
	public static void inflateHead(String url, ImageView iv, int defRes) {
		// Same call as inflateImage: default shown first, image set as foreground.
		inflate(url, iv, defRes, false, true);
	}

	/**
	 * 显示网络(或本地文件)图片
	 */
	public static void inflateImage(String url, ImageView iv, int defRes) {
		inflate(url, iv, defRes, false, true);
	}

	/**
	 * 显示网络(或本地文件)图片, 作为控件背景
	 */
	public static void inflateImageToBackground(String url, ImageView iv,
			int defRes) {
		// Same flow, but both the default and the loaded bitmap are set as the background, leaving
		// the view's foreground image untouched.
		inflate(url, iv, defRes, true, true);
	}

	/**
	 * 按手机号显示联系人头像: 本地保存的头像、号码的头像地址, 都没有时显示默认图片
	 */
	public static void inflateHeadByPhone(ImageView iv, String phone, int defRes) {
		inflateHeadByPhone(iv, phone, defRes, true);
	}

	/**
	 * @param showDefault true 加载前先显示默认图片, false 只在没有头像时显示默认图片
	 */
	public static void inflateHeadByPhone(ImageView iv, String phone,
			int defRes, boolean showDefault) {
		if (iv == null) {
			return;
		}
		// Runs before the request is recorded, so a false value leaves whatever the view showed
		// until a result or the no-avatar default arrives.
		if (showDefault) {
			setDefault(iv, defRes, false);
		}
		// Recording the phone also makes any earlier pending download for this view drop its
		// result, since the stored value no longer equals that download's URL.
		sRequests.put(iv, phone);
		if (TextUtils.isEmpty(phone)) {
			setDefault(iv, defRes, false);
			return;
		}
		// 本地头像可能被修改(设置头像), 每次重新读
		Bitmap bitmap = loadPhoneAvatar(phone);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		String url = null;
		try {
			// A storage error is logged and treated like having no URL, so the default image is
			// shown.
			url = UserSipInfoStorage.getInstance().queryPhotoUrl(phone);
		} catch (Exception e) {
			LogUtil.e(TAG, "query photo url of " + phone + " " + e.getMessage());
		}
		if (TextUtils.isEmpty(url)) {
			setDefault(iv, defRes, false);
			return;
		}
		// Passes showDefault through. With false, a missing image still ends in the default via
		// inflate's empty or failed branches.
		inflate(url, iv, defRes, false, showDefault);
	}

	/**
	 * 号码的本地头像: 头像目录下的文件(设置头像时保存), 否则数据库中的头像
	 */
	private static Bitmap loadPhoneAvatar(String phone) {
		// Uses the same MD5-named file and directory scheme as getCacheFile, but keyed by phone
		// bytes instead of the URL.
		String fileName = FileAccessor.getFileNameMD5(phone.getBytes());
		File file = new File(FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR,
				fileName), fileName);
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		// Falls back to the database photo when the file is missing or cannot be decoded.
		if (bitmap == null) {
			try {
				bitmap = UserSipInfoStorage.getInstance().loadContactStatePhoto(phone);
			} catch (Exception e) {
				LogUtil.e(TAG, "load photo of " + phone + " " + e.getMessage());
			}
		}
		return bitmap;
	}

	private static void inflate(final String url, final ImageView iv,
			final int defRes, final boolean background, boolean showDefault) {
		if (iv == null) {
			return;
		}
		if (showDefault) {
			setDefault(iv, defRes, background);
		}
		// Stored before any early return, so an empty URL still cancels older pending downloads
		// for this view.
		sRequests.put(iv, url);
		if (TextUtils.isEmpty(url)) {
			setDefault(iv, defRes, background);
			return;
		}
		// Memory first, then disk. A disk hit is promoted into memory. A null result is ignored by
		// put, so misses are not cached.
		Bitmap bitmap = MemoryCache.getInstance().get(url);
		if (bitmap == null) {
			bitmap = loadLocal(url);
			MemoryCache.getInstance().put(url, bitmap);
		}
		if (bitmap != null) {
			setBitmap(iv, bitmap, background);
			return;
		}
		// A local path that failed to load is never downloaded; the default is shown instead.
		if (isLocalFile(url)) {
			setDefault(iv, defRes, background);
			return;
		}
		ConsultImageUtil.downLoad(url, new IImageDown() {
			@Override
			public void onDownload(String u, final Bitmap b) {
				// Caching and saving happen on the callback's thread before posting, so the file
				// is written even if the view has moved on.
				if (b != null) {
					MemoryCache.getInstance().put(url, b);
					saveToFile(url, b);
				}
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// Drops results for views that were reused. For example, a list row asked
						// for URL A, then was rebound to URL B; A's result finds B stored and
						// returns without touching the view.
						if (!url.equals(sRequests.get(iv))) {
							return;
						}
						if (b != null) {
							setBitmap(iv, b, background);
						} else {
							setDefault(iv, defRes, background);
						}
					}
				});
			}
		});
	}

	private static boolean isLocalFile(String url) {
		return url.startsWith("/") || url.startsWith("file://");
	}

	/**
	 * 本地文件, 或已下载到缓存目录的网络图片
	 */
	private static Bitmap loadLocal(String url) {
		File file = isLocalFile(url) ? new File(url.replaceFirst("^file://", ""))
				: getCacheFile(url);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private static File getCacheFile(String url) {
		// The file name is the MD5 of the URL bytes, and the directory is derived from that name
		// under the avatar directory.
		String fileName = FileAccessor.getFileNameMD5(url.getBytes());
		return new File(FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR,
				fileName), fileName);
	}

	private static void saveToFile(String url, Bitmap bitmap) {
		File file = getCacheFile(url);
		FileOutputStream fos = null;
		try {
			// Creates missing parent directories. mkdirs returning false is not checked, so an
			// unwritable directory surfaces as the stream exception below.
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			LogUtil.e(TAG, "save " + url + " failed: " + e.getMessage());
			// Deletes a possibly partial file so loadLocal does not decode a broken image later.
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static void setBitmap(ImageView iv, Bitmap bitmap, boolean background) {
		if (background) {
			iv.setBackgroundDrawable(new BitmapDrawable(iv.getResources(), bitmap));
		} else {
			iv.setImageBitmap(bitmap);
		}
	}

	private static void setDefault(ImageView iv, int defRes, boolean background) {
		// Zero or negative means no default, so the view keeps whatever it showed.
		if (defRes <= 0) {
			return;
		}
		if (background) {
			iv.setBackgroundResource(defRes);
		} else {
			iv.setImageResource(defRes);
		}
	}
}
