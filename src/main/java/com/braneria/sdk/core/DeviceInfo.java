/*
 * Process-wide singleton over the application context that answers MRAID's device questions.
 * Screen size and density come from the resources' display metrics, and window state comes from an
 * Activity the caller passes in. Support for sms, tel and calendar depends on whether any
 * installed activity resolves a matching intent; storing pictures depends on the storage
 * permission.
 */
package com.braneria.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen metrics and device features that MRAID reports to the ad.
 */
public class DeviceInfo {

	/**
	 * Created lazily by the synchronized getInstance, so at most one instance exists.
	 */
	private static DeviceInfo instance;

	private final Context context;

	private DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * The application context of the first caller is kept.
	 */
	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			// Because it keeps the application context, the singleton never holds an Activity, and
			// later callers' contexts are ignored.
			instance = new DeviceInfo(context.getApplicationContext());
		}
		return instance;
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	public float getDensity() {
		return getDisplayMetrics().density;
	}

	public int getWidthPixels() {
		return getDisplayMetrics().widthPixels;
	}

	public int getHeightPixels() {
		return getDisplayMetrics().heightPixels;
	}

	public boolean isFullScreen(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		// A nonzero masked value means the window's layout flags include FLAG_FULLSCREEN.
		return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * The height of the status bar: the top of the part of the window that is not covered by it.
	 */
	public int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top edge of the visible frame is taken as the bar's height, e.g. a frame starting at
		// y=63 gives 63.
		return frame.top;
	}

	/**
	 * The activity's current orientation as a requested-orientation value.
	 */
	public int getCurrentOrientation(Activity activity) {
		// Any configuration other than landscape, including undefined, maps to portrait.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public boolean supportsSms() {
		return canHandle(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
	}

	public boolean supportsTel() {
		return canHandle(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:")));
	}

	public boolean supportsCalendar() {
		// ACTION_EDIT with the event item MIME type matches apps that can create calendar events.
		return canHandle(new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event"));
	}

	/**
	 * Videos play in a VideoView inside the ad.
	 */
	public boolean supportsInlineVideo() {
		return true;
	}

	public boolean supportsStorePicture() {
		// True only when the permission is granted; a denied permission gives false.
		return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when at least one activity can take the intent; flags 0 applies no MATCH_DEFAULT_ONLY
	 * filter.
	 */
	private boolean canHandle(Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
