/*
 * Shows a centred white-text TextView whose background and text step together through parallel
 * image and text tables. A main-looper Handler reposts a rotation runnable for as long as the
 * banner is resumed. Call setAdViewToRoot to place the view, resume and suspend with the screen,
 * and destroy to detach it. After destroy the view reference is null, so resume and showImage do
 * nothing.
 */
package com.dradebex.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradebex.R;

/**
 * The app's own banner, shown in the games list while no network banner is on screen. It walks
 * through a few house messages, one every ROTATE_MS while resumed.
 */
public class WbgBannerView {
	private static final long ROTATE_MS = 10000;
	/**
	 * IMAGES and TEXTS are read with the same index, so both tables must keep the same length and
	 * order.
	 */
	private static final int[] IMAGES = {R.drawable.wbg_banner_1, R.drawable.wbg_banner_2, R.drawable.wbg_banner_3};
	private static final int[] TEXTS = {R.string.wbg_banner_1, R.string.wbg_banner_2, R.string.wbg_banner_3};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextView bannerView;
	private int imageIndex = 0;
	private boolean running = false;

	/**
	 * Reposts itself after each step, so one resume yields a step every ROTATE_MS until suspend
	 * removes the pending post.
	 */
	private final Runnable rotation = new Runnable() {
		@Override
		public void run() {
			nextImage();
			handler.postDelayed(this, ROTATE_MS);
		}
	};

	public WbgBannerView(Activity activity) {
		bannerView = new TextView(activity);
		bannerView.setGravity(Gravity.CENTER);
		bannerView.setTextColor(Color.WHITE);
		showImage();
	}

	/**
	 * Fills parent's width at the bottom, 50 dp high.
	 */
	public void setAdViewToRoot(FrameLayout parent) {
		int height = (int) (50 * parent.getResources().getDisplayMetrics().density);
		TakeoverViews.attachBannerToLayout(parent, bannerView, height);
	}

	public void resume() {
		// The running flag stops a second resume from queuing a second copy of the runnable
		// alongside the first.
		if (!running && bannerView != null) {
			running = true;
			handler.postDelayed(rotation, ROTATE_MS);
		}
	}

	public void suspend() {
		running = false;
		handler.removeCallbacks(rotation);
	}

	public void nextImage() {
		// Wraps around: with three images, index 2 steps to 0.
		imageIndex = (imageIndex + 1) % IMAGES.length;
		showImage();
	}

	public void destroy() {
		suspend();
		// getParent can be null or a non-ViewGroup when the view was never attached; the
		// instanceof test covers both before removeView.
		if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
			((ViewGroup) bannerView.getParent()).removeView(bannerView);
		}
		bannerView = null;
	}

	private void showImage() {
		// The null check lets nextImage run harmlessly after destroy.
		if (bannerView != null) {
			bannerView.setBackgroundResource(IMAGES[imageIndex]);
			bannerView.setText(TEXTS[imageIndex]);
		}
	}
}
