/*
 * Static helpers that place ad views into host layouts. Both first detach the ad view from any
 * earlier parent and empty the target, so an ad view sits in only one place. Banners take the
 * frame's full width and anchor at the bottom centre. Takeovers sit in a translucent vertical
 * panel filling the layout, which the skip button removes.
 */
package com.dradebex.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Puts ad views into the app's layouts: banners at the bottom of their slot, takeovers centred in
 * an overlay panel with a title and a skip button.
 */
public class TakeoverViews {

	/**
	 * Notified after the skip button has emptied the layout.
	 */
	public interface TakeoverCallback {
		void onClose();
	}

	/**
	 * Makes adView parent's only view, full width and height high (in pixels, or a LayoutParams
	 * constant such as WRAP_CONTENT), taking it out of any earlier parent first.
	 */
	public static void attachBannerToLayout(FrameLayout parent, View adView, int height) {
		if (adView.getParent() instanceof ViewGroup) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		parent.removeAllViews();
		// The gravity matters when the height is smaller than the frame, e.g. a 50 px banner in a
		// 100 px slot sits at the bottom with 50 px above it.
		parent.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/**
	 * Fills layout with a dimmed panel holding title, adView and, when showSkip is set, a skip
	 * button. The skip button empties layout and calls callback.onClose().
	 */
	public static void showTakeoverView(Context context, final RelativeLayout layout, View adView, String title,
										String skip, boolean showSkip, final TakeoverCallback callback) {
		if (adView.getParent() instanceof ViewGroup) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		layout.removeAllViews();

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		// An alpha of 0xcc (204 of 255) is about 80% opaque black, dimming what lies under the
		// layout.
		panel.setBackgroundColor(Color.argb(0xcc, 0, 0, 0));

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		panel.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		float density = context.getResources().getDisplayMetrics().density;
		// A 300x250 dp box, the standard medium-rectangle size, converted to pixels: at density
		// 2.0 it is 600x500 px.
		panel.addView(adView, new LinearLayout.LayoutParams((int) (300 * density), (int) (250 * density)));

		// Without a skip button the panel stays until the caller empties the layout.
		if (showSkip) {
			Button skipButton = new Button(context);
			skipButton.setText(skip);
			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Emptying the layout removes the panel and the ad view before the callback
					// runs; the layout itself stays VISIBLE.
					layout.removeAllViews();
					callback.onClose();
				}
			});
			panel.addView(skipButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		layout.addView(panel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Shown whatever its earlier visibility; nothing here hides it again.
		layout.setVisibility(View.VISIBLE);
	}
}
