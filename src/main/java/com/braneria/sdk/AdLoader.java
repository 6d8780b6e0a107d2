/*
 * Supplies the single view that displays loaded ad content.
 */
package com.braneria.sdk;

import android.view.View;

/**
 * Loads ads into one view, which an ad container shows.
 */
public interface AdLoader {
	View getAdView();
}
