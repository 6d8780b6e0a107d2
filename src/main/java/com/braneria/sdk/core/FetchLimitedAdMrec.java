/*
 * A VideoBannerAd that adds request parameter s=mr, and whose fetch reports FETCH_LIMIT_EXCEEDED
 * instead of fetching once markFetchLimitReached has run, until resetFetchLimit clears it.
 */
package com.braneria.sdk.core;

import android.content.Context;

/**
 * Fetch limited ad; the limit is shared by all instances of this class.
 * 
 */
public class FetchLimitedAdMrec extends VideoBannerAd {
	/**
	 * Static, so one flag covers every instance of this class.
	 */
	private static boolean fetchLimitReached = false;
	
	public FetchLimitedAdMrec(Context context) {
		super(context);
		addRequestParameter("s", "mr");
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
		if(fetchLimitReached) {
			notifyError(com.braneria.sdk.AdError2.FETCH_LIMIT_EXCEEDED);
		} else {
			super.fetch();
		}
	}
}
