/*
 * Callback set for an ad's life: fetch result, clickthrough, expansion and collapse, resizing with
 * old and new sizes, and dismissal.
 */
package com.braneria.sdk;

/**
 * Receives the events of an {@link Ad}; every call names the ad it comes from.
 */
public interface AdListener {
	void onAdClickthrough(Ad view);

	void onFailedToFetchAd(Ad view, AdErrorCode err);

	void onAdCollapse(Ad view);

	void onAdExpansion(Ad view);

	void onAdResize(Ad view, int sourceW, int sourceH, int contentW, int contentH);

	void onAdDismissal(Ad view);

	void onFetchedAd(Ad view);
}
