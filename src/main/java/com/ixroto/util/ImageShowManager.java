/*
 * The maps of thumbnails through a two-level cache keyed by file path: a process-wide in-memory
 * LruCache and PNG files on disk. Callers check memory first, then disk, and store results back
 * into both. One instance is shared through from().
 */
package com.ixroto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缩略图缓存：内存（LruCache，占可用内存的1/8）加磁盘（应用缓存目录下的thumbs），
 * 以图片/视频路径为键
 */
public class ImageShowManager {
	private static ImageShowManager instance;

	/**
	 * Sized in kilobytes: both the capacity and sizeOf use KB, so the limit is one eighth of the
	 * heap ceiling.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	private final File diskDir;

	private ImageShowManager(Context context) {
		// For example, a 256 MB heap ceiling gives 268435456 / 1024 / 8 = 32768 KB of cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Must return KB to match the capacity unit; returning bytes would let far fewer
				// bitmaps fit.
				return bitmap.getByteCount() / 1024;
			}
		};
		// The application context is used so the singleton does not keep an Activity alive.
		diskDir = new File(context.getApplicationContext().getCacheDir(), "thumbs");
	}

	/**
	 * Synchronized so two threads calling for the first time still share one instance. The context
	 * of the first caller decides the directory.
	 */
	public static synchronized ImageShowManager from(Context context) {
		if (instance == null) {
			instance = new ImageShowManager(context);
		}
		return instance;
	}

	public Bitmap getBitmapFromMemory(String url) {
		if (url == null)
			return null;
		return memoryCache.get(url);
	}

	/**
	 * An existing entry is kept, not replaced, so the first bitmap stored for a path stays until
	 * the cache evicts it.
	 */
	public void putBitmapToMemery(String url, Bitmap bitmap) {
		if (url == null || bitmap == null)
			return;
		if (memoryCache.get(url) == null) {
			memoryCache.put(url, bitmap);
		}
	}

	/**
	 * Returns null when the file is absent or cannot be decoded; a hit here is not added to memory
	 * automatically.
	 */
	public Bitmap getBitmapFormDisk(String url) {
		if (url == null)
			return null;
		File file = diskFile(url);
		if (!file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Files are written only after the directory exists or has been created; if mkdirs fails, the
	 * bitmap is silently not saved.
	 */
	public void putBitmapToDisk(String url, Bitmap bitmap) {
		if (url == null || bitmap == null)
			return;
		if (!diskDir.exists() && !diskDir.mkdirs())
			return;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(diskFile(url));
			// PNG is lossless, so the quality value 100 has no effect on the result.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The name is the hex hash of the path plus its length, for example "1a2b3c4d_42.png". Two
	 * paths share a file only if both their hash and their length are equal.
	 */
	private File diskFile(String url) {
		return new File(diskDir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
	}
}
