/*
 * Frame layout that hosts an AdLoader's view. setAd detaches that view from any former parent,
 * empties this container and adds the view filling both dimensions.
 */
package com.braneria.sdk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.braneria.sdk.AdLoader;

/**
 * The view that shows an ad: it holds the ad's view as its only child, filling it.
 */
public class AdContainer extends FrameLayout {

	public AdContainer(Context context, AdLoader adLoader) {
		super(context);
		setAd(adLoader);
	}

	/**
	 * The inflation constructor sets no ad, so nothing shows until setAd is called.
	 */
	public AdContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the given ad's view here, in place of what was shown before.
	 */
	public void setAd(AdLoader ad) {
		View adView = ad.getAdView();
		// A view may have only one parent, and addView throws IllegalStateException for a child
		// that is still attached elsewhere.
		if (adView.getParent() instanceof ViewGroup) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		removeAllViews();
		addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
