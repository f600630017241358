/*
 * Process-wide LRU cache of bitmaps, with a budget counted in bytes. get returns null for an empty
 * key, and put ignores an empty key or a null bitmap.
 */
package com.brinofen.rentarix.consult.cache;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.text.TextUtils;

/**
 * 图片的内存缓存 (key: 图片地址或号码)
 */
public class MemoryCache {

	private static MemoryCache mInstance;

	private final LruCache<String, Bitmap> mCache;

	private MemoryCache() {
		// 最多用可用内存的八分之一
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// Example: a 256 MB heap limit gives a 32 MB budget. Once the total exceeds it, the least
		// recently used bitmaps are evicted.
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures each entry in bytes as row bytes times height; for example, a 100x100
				// ARGB_8888 bitmap costs 400 * 100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * Synchronized lazy creation, so threads that call it at the same time share one instance.
	 */
	public static synchronized MemoryCache getInstance() {
		if (mInstance == null) {
			mInstance = new MemoryCache();
		}
		return mInstance;
	}

	public Bitmap get(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return mCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (TextUtils.isEmpty(key) || bitmap == null) {
			return;
		}
		mCache.put(key, bitmap);
	}
}
