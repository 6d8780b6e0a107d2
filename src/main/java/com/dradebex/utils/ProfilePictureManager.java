/*
 * Repeat downloads are avoided by checking memory first, then the file, and only then queuing a
 * fetch. A shared pending set, guarded by its own lock, makes concurrent callers for the same key
 * return null rather than queue the key twice. The listener is told only after the picture is both
 * cached and written to file.
 */
package com.dradebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.dradebex.server.ServerApi;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands out account pictures by e-mail (the key). A picture is looked up in BitmapCache, then in
 * "&lt;AppUtils.toCacheKey(key)&gt;.jpg" in the files directory; when neither has it, it is
 * fetched in the background with ServerApi.getAccountPicture, saved to both, and the listener's
 * onPictureReady(key) is called from that background thread.
 */
public class ProfilePictureManager {

	public interface ProfilePictureListener {
		void onPictureReady(String key);
		void onPictureUpdated(String key);
	}

	// One download at a time, app-wide; a key being fetched is not asked for again.
	private static final ExecutorService downloader = Executors.newSingleThreadExecutor();
	private static final Set<String> pending = new HashSet<String>();

	private final Context context;
	private final ProfilePictureListener listener;

	public ProfilePictureManager(Context context) {
		this(context, null);
	}

	public ProfilePictureManager(Context context, ProfilePictureListener listener) {
		// Uses the application context, so a manager kept alive by a queued download doesn't hold
		// on to an activity.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	/** The picture if it is cached in memory or on file; otherwise null, and it is fetched. */
	public Bitmap getProfilePicture(final String key) {
		final String cacheKey = AppUtils.toCacheKey(key);
		Bitmap bitmap = BitmapCache.getInstance().get(cacheKey);
		if (bitmap != null) {
			return bitmap;
		}
		File file = context.getFileStreamPath(cacheKey + ".jpg");
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// A file that can't be decoded falls through to a fresh download, and saveBitmap then
			// rewrites the same path.
			if (bitmap != null) {
				BitmapCache.getInstance().put(cacheKey, bitmap);
				return bitmap;
			}
		}
		synchronized (pending) {
			// add returns false when the key is already being fetched, so this caller just gets
			// null.
			if (!pending.add(cacheKey)) {
				return null;
			}
		}
		downloader.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The encryption setting is true when the preference was never set.
					boolean encrypt = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_encryption", true);
					Bitmap picture = ServerApi.getInstance().getAccountPicture(key, encrypt);
					// The raw key is sent to the server, while the cache key is used for storage.
					// If the download or the save fails, the listener is not called.
					if (picture != null && BitmapCache.getInstance().saveBitmap(context, cacheKey, picture) && listener != null) {
						listener.onPictureReady(key);
					}
				} finally {
					synchronized (pending) {
						// Removed in finally so that a failed fetch or an exception still lets a
						// later call try again.
						pending.remove(cacheKey);
					}
				}
			}
		});
		return null;
	}
}
