/*
 * Keeps one cache object per cache directory and creates that directory under the app's cache
 * directory on first use. get is synchronized, so concurrent callers share a single instance for
 * the same absolute path.
 */
package com.daldavo.client.android.cache;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局文件缓存：每个缓存目录一个实例，目录在应用的缓存目录下。
 */
public class ACache {

	private static final String CACHE_DIR = "ACache";
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		// The result of mkdirs is not checked; a directory that already exists is left unchanged.
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), CACHE_DIR);
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}
}
