/*
 * Decoded pictures are held in one shared LRU memory cache, and saveBitmap also writes them to
 * JPEG files, so a picture can be reloaded after its memory copy is evicted. get, put and remove
 * ignore null keys, and put also ignores null pictures. decodeSampledBitmap picks a power-of-two
 * sample size from the file's bounds, and createThumbnail then scales that result down to fit
 * THUMBNAIL_SIZE.
 */
package com.dradebex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.dradebex.AppConstants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Process-wide singleton memory cache of pictures (profile pictures, app icons), keyed by
 * AppUtils.toCacheKey. saveBitmap also writes the picture to "&lt;key&gt;.jpg" in the app's files
 * directory, where ProfilePictureManager looks before it asks the server.
 */
public final class BitmapCache {

	private static final String TAG = "BitmapCache";

	// Side in pixels that thumbnails and sampled pictures are reduced to.
	private static final int THUMBNAIL_SIZE = 100;

	private static BitmapCache instance;

	// Sized in kilobytes: an eighth of the memory the VM may use.
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// The size is counted in kilobytes so that it matches the kilobyte capacity. A 100x100
			// ARGB_8888 picture has 40000 bytes and counts as 39, and Math.max keeps a picture
			// under 1 KB from counting as zero.
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	private BitmapCache() {
	}

	/**
	 * Synchronized so that two threads calling this first at the same time still get one instance
	 * and share one cache.
	 */
	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	// Drops the memory copy only; the file stays.
	public void remove(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}

	public void clear() {
		cache.evictAll();
	}

	/** Writes the picture to "&lt;key&gt;.jpg" in the files directory and keeps it in memory. */
	public boolean saveBitmap(Context context, String key, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		// The memory copy is stored before the write, so it stays even when the file write fails
		// and false is returned.
		put(key, bitmap);
		try (FileOutputStream out = new FileOutputStream(context.getFileStreamPath(key + ".jpg"))) {
			// Writes JPEG at quality 90 and returns the result of compress, so false can also mean
			// that encoding failed.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "saveBitmap " + key + ": " + e);
			return false;
		}
	}

	/** The picture in the file, reduced to at most THUMBNAIL_SIZE on each side; null if unreadable. */
	public Bitmap createThumbnail(String fileName) {
		Bitmap bitmap = decodeSampledBitmap(new File(fileName));
		if (bitmap == null) {
			return null;
		}
		if (bitmap.getWidth() > THUMBNAIL_SIZE || bitmap.getHeight() > THUMBNAIL_SIZE) {
			// The tighter side sets the scale so the aspect ratio is kept: 125x100 gives min(0.8,
			// 1.0) = 0.8 and so 100x80. Math.max keeps a very thin picture from rounding to zero
			// width or height.
			float scale = Math.min((float) THUMBNAIL_SIZE / bitmap.getWidth(), (float) THUMBNAIL_SIZE / bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	/** Puts the cached picture of key into the ImageView tagged with key inside layout. */
	public void showImageByTag(Activity activity, ViewGroup layout, String key) {
		if (activity.isFinishing() || layout == null) {
			return;
		}
		View view = layout.findViewWithTag(key);
		// The view is found by the raw key, but the picture is looked up by its cache key, which
		// is how ProfilePictureManager stores pictures.
		Bitmap bitmap = get(AppUtils.toCacheKey(key));
		if (view instanceof ImageView && bitmap != null) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}

	/** Decodes the file, sampled down by powers of two while both sides stay at least THUMBNAIL_SIZE; null if unreadable. */
	public static Bitmap decodeSampledBitmap(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This call only reads the size. If the file can't be decoded, the sides are -1, the loop
		// below doesn't run, and the full decode then returns null.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		// The sample doubles while both halved sides stay at least THUMBNAIL_SIZE: 1000x800 goes
		// to 2, 4 and then 8 (125x100), and stops before 16 (62x50).
		while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
			sample *= 2;
		}
		// A fresh Options object leaves inJustDecodeBounds off, so the real pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
