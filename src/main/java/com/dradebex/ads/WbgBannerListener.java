/*
 * Callbacks through which a banner reports loading success or failure and later lifecycle events.
 */
package com.dradebex.ads;

/**
 * Hears what becomes of a banner. onRefresh and onResume are only logged by their users.
 */
public interface WbgBannerListener {
	void onFailedLoad(String message);

	void onLoaded(AdBannerBase adBanner);

	void onClose();

	void onRefresh();

	void onResume();
}
