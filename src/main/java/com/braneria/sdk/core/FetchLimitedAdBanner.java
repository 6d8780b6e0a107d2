package com.braneria.sdk.core;

import android.content.Context;

/**
 * Fetch limited ad; the limit is shared by all instances of this class.
 * 
 */
public class FetchLimitedAdBanner extends VideoBannerAd {
	private static boolean fetchLimitReached = false; // static across all instances of this class
	
	public FetchLimitedAdBanner(Context context) {
		super(context);
		addRequestParameter("s", "lb");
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
		// Once any instance marks the limit, every instance reports FETCH_LIMIT_EXCEEDED instead
		// of fetching, until resetFetchLimit clears it.
		if(fetchLimitReached) {
			notifyError(com.braneria.sdk.AdError2.FETCH_LIMIT_EXCEEDED);
		} else {
			super.fetch();
		}
	}
}
