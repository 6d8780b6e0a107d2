/*
 * Web view with JavaScript on. injectJavascript runs a script in the current page by loading a
 * javascript: URL, always on the UI thread, whichever thread calls it.
 */
package com.braneria.sdk.core;

import android.content.Context;
import android.webkit.WebView;

import com.braneria.sdk.utils.ThreadUtils;

/**
 * The ad's web view. JavaScript is on, so the SDK's bridges can be reached from the ad, and the
 * SDK can run script in the ad.
 */
public class WebViewBridge extends WebView {

	public WebViewBridge(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Runs the given script in the page that is loaded. From another thread it is posted to the UI
	 * thread, where the web view must be used.
	 */
	public void injectJavascript(final String script) {
		if (ThreadUtils.isMainThread()) {
			// A javascript: URL runs the script against the loaded page without replacing it.
			loadUrl("javascript:" + script);
		} else {
			UiThreadHandler.post(new Runnable() {
				public void run() {
					loadUrl("javascript:" + script);
				}
			});
		}
	}
}
