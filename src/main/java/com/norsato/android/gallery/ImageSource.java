/*
 * Wraps one file path and loads it through BitmapLoader, either at full size or scaled to a
 * maximum size. Scaled results are kept in a cache that every instance shares.
 */
package com.norsato.android.gallery;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.norsato.android.image.BitmapLoader;

/**
 * A picture file to show, with a small cache of its scaled copies.
 */
public class ImageSource {

    /**
     * Holds at most eight bitmaps, counted per entry because sizeOf is not overridden.
     */
    static final LruCache<String, Bitmap> CACHE = new LruCache<>(8);
    String path;

    public ImageSource(String path) {
        this.path = path;
    }

    public Bitmap loadBitmap() {
        return BitmapLoader.loadBitmap(path, 0);
    }

    public Bitmap loadScaledBitmap(int maxSize) {
        // Keyed by path and size, for example "/a.jpg@1080", so each size of a file is cached
        // separately.
        String key = path + "@" + maxSize;
        Bitmap bitmap = CACHE.get(key);
        // A recycled bitmap is loaded again and replaces the stale entry.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapLoader.loadBitmap(path, maxSize);
            if (bitmap != null) CACHE.put(key, bitmap);
        }
        return bitmap;
    }

    public LruCache<String, Bitmap> getCache() {
        return CACHE;
    }
}
