/*
 * Base controller for a web-view ad. fetch builds the ad-server address from the accumulated query
 * parameters and loads it into the WebViewBridge. The web view client turns page completion into
 * onFetchedAd and a main-frame error into onFailedToFetchAd, for every listener. Listeners sit in
 * a list guarded by its own lock and are called over a copy, so a callback may add or remove
 * listeners. Subclasses supply onCleared and the fetch-limit hooks.
 */
package com.braneria.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braneria.sdk.Ad;
import com.braneria.sdk.AdError2;
import com.braneria.sdk.AdListener;
import com.braneria.sdk.AdLoader;
import com.braneria.sdk.core.mraid.FixedBounds;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runs one ad: its web view, the parameters of its requests, and its listeners. Must be created
 * on the UI thread.
 */
public abstract class AdController implements Ad, AdLoader {

	private final Context context;
	private final WebViewBridge webView;
	private final QueryParams requestParameters = new QueryParams();
	private final ArrayList<AdListener> listeners = new ArrayList<AdListener>();
	private BannerAdView bannerView;
	private boolean adReady;
	/**
	 * Set by a main-frame load error and cleared only by fetch; while it is set, no page
	 * completion reports a fetched ad.
	 */
	private boolean loadFailed;
	private boolean expanded;

	/**
	 * Whether the ad being fetched is to be shown; BannerAdView sets it and clears it once shown.
	 */
	boolean visibilityPending;

	public AdController(Context context) {
		this.context = context;
		// The UI handler is set up before the web view exists, because injectJavascript posts to
		// it from other threads.
		UiThreadHandler.initUiHandler();
		webView = new WebViewBridge(context);
		// The generated id is unique within the app, and getId hands it out as this controller's
		// id.
		webView.setId(View.generateViewId());
		// Scripts run by the SDK report their errors through "Log".
		webView.addJavascriptInterface(Logger2.getBridge(), "Log");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Once adReady is set, later page completions notify nobody until fetchAd or
				// disconnect clears it, so onFetchedAd fires at most once per successful fetch.
				if (!adReady && !loadFailed) {
					adReady = true;
					for (AdListener listener : copyListeners()) {
						listener.onFetchedAd(AdController.this);
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Failures of subresources such as images are ignored; only a failure of the page
				// itself fails the fetch.
				if (request.isForMainFrame()) {
					loadFailed = true;
					notifyError(AdError2.NETWORK_ERROR);
				}
			}
		});
	}

	/**
	 * The snapshot is taken under the lock, so callbacks run without holding it and may change the
	 * listener list.
	 */
	private ArrayList<AdListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<AdListener>(listeners);
		}
	}

	public WebViewBridge getWebView() {
		return webView;
	}

	@Override
	public View getAdView() {
		return webView;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The activity the ad is shown in, or null when it is not known.
	 */
	public Context getActivityContext() {
		if (bannerView != null && bannerView.getContext() instanceof Activity) {
			return bannerView.getContext();
		}
		return context instanceof Activity ? context : null;
	}

	public int getId() {
		return webView.getId();
	}

	public void setBannerView(BannerAdView bannerView) {
		this.bannerView = bannerView;
	}

	/**
	 * Adds a parameter that every following request sends.
	 */
	public void addRequestParameter(String name, String value) {
		requestParameters.put(name, value);
	}

	/**
	 * A fact about the user that the ad gave (age, gender); it goes with the following requests.
	 */
	public void setUserParameter(String name, String value) {
		addRequestParameter(name, value);
	}

	@Override
	public boolean isAdReady() {
		return adReady;
	}

	@Override
	public void addListener(AdListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(AdListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Fetches a new ad; listeners hear onFetchedAd or onFailedToFetchAd.
	 */
	public void fetchAd() {
		// Clearing adReady first lets the next page completion announce the new ad; calling fetch
		// directly keeps the old flag, so a ready ad would not be announced again.
		adReady = false;
		fetch();
	}

	/**
	 * Loads the ad server's page with the request parameters as its query.
	 */
	public void fetch() {
		String server = SdkSettings.get(SdkSettings.Key.AD_SERVER_URL);
		// Without a configured server the listeners get NETWORK_ERROR at once, no page is loaded
		// and loadFailed keeps its earlier value.
		if (server == null) {
			Logger2.warn("No ad server set, so no ad is fetched");
			notifyError(AdError2.NETWORK_ERROR);
			return;
		}
		// Cleared before loading, so a new page can report success even after an earlier failure.
		loadFailed = false;
		String query = requestParameters.toQueryString();
		// The '?' is added only when there are parameters, so an empty query loads the bare server
		// page.
		webView.loadUrl(query.isEmpty() ? server : server + "?" + query);
	}

	protected void notifyError(AdError2 error) {
		for (AdListener listener : copyListeners()) {
			listener.onFailedToFetchAd(this, error);
		}
	}

	/**
	 * Called when the current ad has been dropped.
	 */
	public abstract void onCleared();

	public abstract void markFetchLimitReached();

	protected abstract void resetFetchLimit();

	/**
	 * Drops the current ad: stops its page and hides it until the next ad is shown.
	 */
	public void disconnect() {
		// The view is hidden rather than removed, so it stays in its container and onShown can
		// make it visible again.
		webView.stopLoading();
		webView.setVisibility(View.INVISIBLE);
		// Cleared so isAdReady reports false and the next page completion announces a fetched ad
		// again.
		adReady = false;
		onCleared();
	}

	public void onShown() {
		webView.setVisibility(View.VISIBLE);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void onExpanded() {
		for (AdListener listener : copyListeners()) {
			listener.onAdExpansion(this);
		}
	}

	public void onCollapsed() {
		for (AdListener listener : copyListeners()) {
			listener.onAdCollapse(this);
		}
	}

	/**
	 * The ad is about to take the given bounds; listeners get its size before and after.
	 */
	public void onResized(FixedBounds bounds) {
		for (AdListener listener : copyListeners()) {
			// The source size is the web view's current pixel size and the content size is the
			// target bounds, e.g. current 320x50 and bounds 320x250.
			listener.onAdResize(this, webView.getWidth(), webView.getHeight(), bounds.getWidth(), bounds.getHeight());
		}
	}

	/**
	 * A click action could not be started; the ad hears it as a failed "open".
	 */
	public void onActionFailed() {
		fireErrorEvent("No application can open this link", "open");
	}

	public void onPictureStored() {
		Logger2.info("MRAID-2.0: picture stored");
	}

	/**
	 * Tells the ad's script that the given MRAID action failed.
	 */
	public void fireErrorEvent(String message, String action) {
		// JSONObject.quote turns each string into a quoted, escaped literal, so quotes or newlines
		// in the message cannot break the script. The try/catch sends an error from a missing
		// mraid object to the Log bridge.
		webView.injectJavascript("try {mraid.fireErrorEvent(" + JSONObject.quote(message) + ", " + JSONObject.quote(action)
				+ ");} catch(err) {Log.d('fireErrorEvent: ' + err);}");
	}
}
