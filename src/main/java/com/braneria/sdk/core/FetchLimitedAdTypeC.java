/*
 * A VideoBannerAd that adds request parameter s=mb; fetch reports FETCH_LIMIT_EXCEEDED instead of
 * fetching after markFetchLimitReached, until resetFetchLimit clears the flag.
 */
package com.braneria.sdk.core;

import android.content.Context;

public class FetchLimitedAdTypeC extends VideoBannerAd {
	private static boolean fetchLimitReached = false; // static across all instances of this class
	
	public FetchLimitedAdTypeC(Context context) {
		super(context);
		addRequestParameter("s", "mb");
	}
	
	@Override
	public void onCleared() {
	}

	@Override
	public void markFetchLimitReached() {
		fetchLimitReached = true;
	}

	@Override
	protected void resetFetchLimit() {
		fetchLimitReached = false;
	}

	@Override
	public void fetch() {
		// A limit reached through any instance blocks fetches on all of them.
		if(fetchLimitReached) {
			notifyError(com.braneria.sdk.AdError2.FETCH_LIMIT_EXCEEDED);
		} else {
			super.fetch();
		}
	}
}
