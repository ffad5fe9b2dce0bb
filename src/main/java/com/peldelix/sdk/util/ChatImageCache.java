/*
 * Process-wide map from URL to bitmap held by weak references, so cached bitmaps can still be
 * garbage-collected. get returns null both for unknown URLs and for bitmaps already collected;
 * entries are never removed.
 */
package com.peldelix.sdk.util;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ChatImageCache {
	
	private static Map<String, WeakReference<Bitmap>> cache = 
			new HashMap<String, WeakReference<Bitmap>>();
	
	public static void add(String url, Bitmap bitmap) {
		cache.put(url, new WeakReference<Bitmap>(bitmap));
	}
	
	public static Bitmap get(String url) {
		WeakReference<Bitmap> bitmapReference = cache.get(url);
		if (bitmapReference != null)
			return bitmapReference.get();
		return null;
	}
	
}
