/*
 * Process-wide memory cache of response strings, reached through the lazily created singleton from
 * getInstance.
 */
package com.brivatia.beebox.utils;

import android.util.LruCache;

/** 请求结果的内存缓存，键为 url?参数 */
public class LruJsonCache {
	private static LruJsonCache instance;
	private LruCache<String, String> cache = new LruCache<String, String>(1024 * 1024) {
		@Override
		protected int sizeOf(String key, String value) {
			// Size is counted in characters, so about 1,048,576 characters fit before the least
			// recently used entries are evicted.
			return value.length();
		}
	};

	public static synchronized LruJsonCache getInstance() {
		if (instance == null)
			instance = new LruJsonCache();
		return instance;
	}

	public void addJsonToMemoryCache(String key, String json) {
		// LruCache rejects null keys and values, so such pairs are ignored here.
		if (key != null && json != null)
			cache.put(key, json);
	}

	public String getJsonFromMemCache(String key) {
		return cache.get(key);
	}
}
