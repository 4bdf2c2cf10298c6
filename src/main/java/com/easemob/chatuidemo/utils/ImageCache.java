/*
 * Process-wide bitmap memory cache keyed by string. It evicts the least recently used entries once
 * their total byte size passes one eighth of the heap limit.
 */
package com.easemob.chatuidemo.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** 图片内存缓存，按本地路径存取，占用不超过可用内存的八分之一 */
public class ImageCache {
	private static final ImageCache instance = new ImageCache();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Size is counted in bytes so it matches the byte-based maxMemory()/8 limit, e.g. a
			// 100x100 ARGB_8888 bitmap counts 400 row bytes times 100 rows, which is 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static ImageCache getInstance() {
		return instance;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap value) {
		cache.put(key, value);
	}
}
