package com.braneria.sdk;

/**
 * Reasons a fetch fails.
 */
public enum AdError2 implements AdErrorCode {
	/**
	 * The fetch limit of this kind of ad was reached, so nothing was requested.
	 */
	FETCH_LIMIT_EXCEEDED,
	/**
	 * The ad page could not be loaded, or no ad server is set.
	 */
	NETWORK_ERROR
}
