/*
 * Handles MRAID 2.0 calls from ad script: expanding, resizing and closing the ad view, reporting
 * positions and sizes, orientation, feature checks, storing pictures, calendar events, video and
 * toasts. Most script-facing methods post a Runnable to the UI thread, where helpers move the ad
 * view between its parent and the activity's content view. viewState decides which restore path
 * close takes. defaultRect caches the ad's original bounds in pixels and is cleared on close.
 * Sizes and positions reach script as JSON in density-independent units through toDipSize and
 * toDipRect.
 */
package com.braneria.sdk.core.jsinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braneria.sdk.core.AdContainer;
import com.braneria.sdk.core.AdController;
import com.braneria.sdk.core.DeviceInfo;
import com.braneria.sdk.core.Logger2;
import com.braneria.sdk.core.UiThreadHandler;
import com.braneria.sdk.core.mraid.CalendarEventIntent;
import com.braneria.sdk.core.mraid.Event;
import com.braneria.sdk.core.mraid.FixedBounds;
import com.braneria.sdk.core.mraid.ResizeProperties;
import com.braneria.sdk.core.mraid.Size;
import com.braneria.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

public class MraidBridge {

	/**
	 * expand and resize set EXPANDED and RESIZED; close turns those back into DEFAULT and turns
	 * DEFAULT into HIDDEN.
	 */
	public enum ViewState {
		DEFAULT, LOADING, HIDDEN, RESIZED, EXPANDED
	}

	/**
	 * Each value is the feature name script passes to supports, where it is compared through
	 * toString.
	 */
	public enum SupportedFeature {
		SMS("sms"), TEL("tel"), CALENDAR("calendar"), STORE_PICTURE(
				"storePicture"), INLINE_VIDEO("inlineVideo");

		final String value;

		private SupportedFeature(String value) {
			this.value = value;
		}

		public String toString() {
			return this.value;
		}
	}  
	
	/**
	 * Pixel bounds of the ad before any resize or expand. captureDefaultRect fills it only while
	 * it is null, and close nulls it so the next call measures again.
	 */
	private FixedBounds defaultRect;

	/**
	 * Empty frame left in the ad's old slot while resized, sized like the ad so the surrounding
	 * layout does not shift.
	 */
	public FrameLayout resizeHolder;

	/**
	 * Replaces the activity content while resized and layers the original content under the ad.
	 */
	private FrameLayout resizeContainer;
	/**
	 * viewParent, originalContent and viewIndex are recorded by moveToResizeContainer so
	 * restoreFromResized can put each view back where it was.
	 */
	private ViewGroup viewParent;
	private ViewGroup originalContent;
	private int viewIndex;

	/**
	 * parentContainer, placeholderIndex, originalLayoutParams, placeholder and originalChild hold
	 * what expandToSize displaced. A null parentContainer means there is no expand to undo.
	 */
	private AdContainer parentContainer;
	private int placeholderIndex;
	private ViewGroup.LayoutParams originalLayoutParams;
	private FrameLayout placeholder;
	private View originalChild;  
	private ViewState viewState = ViewState.DEFAULT;
	private final String[] imageExtensions = {"jpg","png","gif","jpeg"}; 
	private boolean pendingClose;
	private AdController adController;

	public MraidBridge(AdController adController) { 
		this.adController = adController;
	} 
	 
	/**
	 * Treats the url as a local path. Returns true only when that file exists and its lowercased
	 * name ends with one of the extensions, so "photo.PNG" matches and a remote URL, which names
	 * no existing file, does not.
	 */
	private boolean isImageFile(String url){
		File file = new File(url);
		if(file.exists()){
			String name = file.getName().toLowerCase();  
			for(String ext : imageExtensions) {
				if(name.endsWith(ext)){
					return true;
				}
			}   
		}
		return false;
	} 

	/**
	 * Measures only while defaultRect is null. It sums offsets up the view tree and subtracts the
	 * status bar when the activity is not fullscreen, so an ad 300 px down under a 75 px status
	 * bar gets y = 225. Any exception, for example a content context that is not an Activity,
	 * falls back to the origin with the current size.
	 */
	private void captureDefaultRect() {
		View adView = adController.getAdView();
		if (defaultRect == null) {
			try {
				DeviceInfo deviceInfo = DeviceInfo.getInstance(adController.getContext());
				View root = adView.getRootView();
				View content = root.findViewById(
						android.R.id.content);
				Activity a = (Activity) content.getContext();
				int x = getLeftOffset(adView);
				int y = deviceInfo.isFullScreen(a) ? getTopOffset(adView) : getTopOffset(adView) - deviceInfo.getStatusBarHeight(a);
				defaultRect = new FixedBounds(x, y, adView.getWidth(), adView.getHeight());
			} catch (Exception e) {
				defaultRect = new FixedBounds(0, 0, adView.getWidth(), adView.getHeight());
			}
		}
	}

	/**
	 * Reverses expandToSize. It puts the ad back in its container at placeholderIndex, sized from
	 * defaultRect, and restores the original content child with its saved layout params. It does
	 * nothing off the main thread or when no expand was recorded.
	 */
	private void restoreFromExpanded() {
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			return;
		} 
		if(parentContainer == null){
			return;
		}

		View adView = adController.getAdView();
		ViewGroup content = adView.getRootView().findViewById(android.R.id.content); 
		// expandToSize inserted the ad at index 0, so this removes the ad itself.
		content.removeViewAt(0);

		parentContainer.removeView(placeholder);
		parentContainer.addView(adView, placeholderIndex, new ViewGroup.LayoutParams(defaultRect.getWidth(), defaultRect.getHeight()));
		content.addView(originalChild, originalLayoutParams);

		// Clearing parentContainer makes a repeat call return early.
		originalChild = null;
		parentContainer = null;

		adController.setExpanded(false);
		adController.onCollapsed();
	}

	/**
	 * Reverses moveToResizeContainer. The ad goes back into viewParent at viewIndex, sized from
	 * defaultRect, and the original content fills the content view again. It needs
	 * moveToResizeContainer to have run, because resizeContainer and viewParent are dereferenced.
	 */
	private void restoreFromResized() {
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			return;
		}

		View adView = adController.getAdView(); 
		View root = adView.getRootView();
		ViewGroup content = root.findViewById(android.R.id.content);
		content.removeView(resizeContainer);

		// Both children must leave resizeContainer before they are re-added elsewhere, since
		// Android refuses to add a view that still has a parent.
		resizeContainer.removeView(adView);
		resizeContainer.removeView(originalContent);
		viewParent.removeView(resizeHolder);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(defaultRect.getWidth(), defaultRect.getHeight());
		viewParent.addView(adView, viewIndex, lp);  
		content.addView(originalContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		content.requestLayout();
		content.invalidate();

		this.resizeContainer = null;
		this.resizeHolder = null;

		adController.onCollapsed();
	}

	/**
	 * Records where the ad sits, works out its screen position, then rebuilds the hierarchy. The
	 * ad ends up floating at the same spot above the original content inside a new FrameLayout,
	 * and a same-sized holder keeps its old slot.
	 */
	private void moveToResizeContainer(){ 
		View adView = adController.getAdView();

		View root = adView.getRootView();
		ViewGroup content = root.findViewById(android.R.id.content); 
		originalContent = (ViewGroup) content.getChildAt(0);

		viewParent = (ViewGroup) adView.getParent();

		// If the ad is not found, viewIndex keeps whatever value it already had.
		int count = viewParent.getChildCount();
		for (int i = 0; i < count; i++) {
			if (viewParent.getChildAt(i) == adView) {
				viewIndex = i;
				break;
			}
		}

		DeviceInfo deviceInfo = DeviceInfo.getInstance(adController.getContext());
		Activity a = (Activity) content.getContext();

		int x = getLeftOffset(adView);
		int y = getTopOffset(adView);
		// Need to see if we have status bar there
		if (!deviceInfo.isFullScreen(a)) {
			y -= deviceInfo.getStatusBarHeight(a);
		}

		// Now we are going to move views around:
		// content holds resizeContainer, which layers originalContent
		// below adView (most top)
		content.removeView(originalContent); 
		viewParent.removeView(adView);
		resizeHolder = new FrameLayout(adView.getContext()); 
		viewParent.addView(this.resizeHolder, viewIndex, new FrameLayout.LayoutParams(adView.getWidth(), adView.getHeight()));  // we put original place holder for ad.
		resizeContainer = new FrameLayout(adView.getContext()); 
		resizeContainer.addView(originalContent);  
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(adView.getWidth(), adView.getHeight());
		// These margins put the ad exactly where it was on screen; resizeTo later replaces the
		// layout params with margins relative to defaultRect.
		lp.leftMargin = x;
		lp.topMargin = y;
		resizeContainer.addView(adView, lp);  

		adView.startAnimation(createFadeInAnimation());

		// Add resizeContainer to content in place of the original content
		content.addView(resizeContainer);
		content.requestLayout();
		content.invalidate();
	} 
	  
	/**
	 * Copies in 512-byte chunks until read returns -1. An IOException is rethrown unchecked,
	 * carrying only its message.
	 */
	private void copyStream(InputStream input, OutputStream output) {
		byte[] buffer = new byte[512];
		int bytesRead = 0;
		try {
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage()); 
		}
	} 
	
	/**
	 * A three-second fade from transparent to opaque that slows down toward the end.
	 */
	private AnimationSet createFadeInAnimation(){
		Animation anim = new AlphaAnimation(0, 1);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(3 * 1000);

		AnimationSet as = new AnimationSet(false);
		as.addAnimation(anim);
		return as;
	} 


	/**
	 * The ad scales up from zero while it moves from the centre of the replaced content to its
	 * origin, both over 500 ms, so it seems to open out of the middle.
	 */
	private AnimationSet createExpandAnimation(View mOriginalContent) {
		Animation anim = new TranslateAnimation(Animation.ABSOLUTE, mOriginalContent.getWidth()/2, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, mOriginalContent.getHeight()/2, Animation.ABSOLUTE, 0.0f);
		anim.setDuration(500);
		Animation scaleAnimaton = new ScaleAnimation(0, 1, 0, 1);
		scaleAnimaton.setDuration(500);
		scaleAnimaton.setFillBefore(false);

		AnimationSet as = new AnimationSet(false);
		as.addAnimation(anim);
		as.addAnimation(scaleAnimaton);
		return as;
	}
 
	/**
	 * Swaps the content view's first child for the ad at the clamped size. A placeholder is left
	 * in the ad's container, and the displaced child and its params are kept for
	 * restoreFromExpanded. It runs only on the main thread. The cast fails if the parent is not an
	 * AdContainer, and expand's handler catches that.
	 */
	private void expandToSize(Size in) { 
		if (!ThreadUtils.isMainThread()) {
			return;
		}
		
		View adView = adController.getAdView();

		ViewGroup content = adView.getRootView().findViewById(android.R.id.content); 
		originalChild = content.getChildAt(0);
		originalLayoutParams = originalChild.getLayoutParams();

		parentContainer = (AdContainer) adView.getParent();
		if (parentContainer == null) {
			originalChild = null;
			parentContainer = null;
			return;
		}

		// Create and put placeholder where the ad view was
		placeholder = new FrameLayout(adView.getContext());
		int count = parentContainer.getChildCount();
		// Defaults to count, so if the ad is not found the placeholder is appended at the end.
		int index = count;
		for (int i = 0; i < count; i++) {
			if (parentContainer.getChildAt(i) == adView) {
				index = i;
				break;
			}
		}

		placeholderIndex = index;
		// The placeholder goes in before the ad, pushing the ad to the next index, so the ad is
		// then removed by reference, not by index.
		parentContainer.addView(placeholder, placeholderIndex, new ViewGroup.LayoutParams(adView.getWidth(), adView.getHeight()));

		Size sz = clampSize(in);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sz.getWidth(), sz.getHeight());
		AnimationSet as = createExpandAnimation(originalChild);

		// Replace the content's first child with the ad view
		content.removeViewAt(0);
		parentContainer.removeView(adView);
		content.addView(adView, 0, lp);
		adView.startAnimation(as);
		adController.onExpanded();
	}
 
	/**
	 * Scales the dp properties by density, flooring each value, and adds the offsets to the
	 * default pixel position. At density 2, a width of 320 and offsetX of 10 with default x 0 give
	 * 640 px and leftMargin 20. The controller is told the new bounds before the view is re-added.
	 * The parent must be a FrameLayout, which holds once moveToResizeContainer has run.
	 */
	private void resizeTo(FixedBounds defaultRect, ResizeProperties resizeProperties) {
		if (!ThreadUtils.isMainThread()) {
			return;
		} 
		
		View adView = adController.getAdView(); 
		FrameLayout parent = (FrameLayout) adView.getParent();


		float scale = DeviceInfo.getInstance(adController.getContext()).getDensity();
		int w = (int) Math.floor(resizeProperties.getWidth() * scale);
		int h = (int) Math.floor(resizeProperties.getHeight() * scale);
		int x = (int) Math.floor(resizeProperties.getOffsetX() * scale);
		int y = (int) Math.floor(resizeProperties.getOffsetY() * scale);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.leftMargin = defaultRect.getX() + x; 
		lp.topMargin = defaultRect.getY() + y;

		this.adController.onResized(new FixedBounds(lp.leftMargin, lp.topMargin, w, h));
		
		parent.removeView(adView);
		parent.addView(adView, lp); 
		adView.setAnimation(createFadeInAnimation());
		parent.requestLayout();
		parent.invalidate();
	} 
	
	/**
	 * Converts dp to pixels, rounding up. A side that is zero or negative, or wider than the max
	 * size, becomes FILL_PARENT. At density 1.5 a width of 300 gives 450 px, which stays if the
	 * max is 1080, while expand's (-1, -1) fills both axes.
	 */
	private Size clampSize(Size in) {
		float scale = DeviceInfo.getInstance(adController.getContext()).getDensity();
		int width = (int) Math.ceil(in.getWidth() * scale);
		int height = (int) Math.ceil(in.getHeight() * scale);

		Size max = getMaxSizeInternal();
		if (in.getWidth() <= 0 || width > max.getWidth()) {
			width = ViewGroup.LayoutParams.FILL_PARENT;
		}
		if (in.getHeight() <= 0 || height > max.getHeight()) {
			height = ViewGroup.LayoutParams.FILL_PARENT;
		}

		return new Size(width, height);
	}

	/**
	 * Same measurement as captureDefaultRect but uncached, so it reflects wherever the ad is now.
	 */
	private FixedBounds getCurrentRect() {
		View adView = adController.getAdView();

		DeviceInfo deviceInfo = DeviceInfo.getInstance(adView.getContext());

		try {
			View root = adView.getRootView();
			View content = root.findViewById(
					android.R.id.content);
			Activity a = (Activity) content.getContext();

			int x = getLeftOffset(adView);
			int y = deviceInfo.isFullScreen(a) ? getTopOffset(adView) : getTopOffset(adView) - deviceInfo.getStatusBarHeight(a);
			return new FixedBounds(x, y, adView.getWidth(), adView.getHeight());
		} catch (Exception e) {
			return new FixedBounds(0, 0, adView.getWidth(), adView.getHeight());
		}
	}

	/**
	 * Calculates the left offset for the given view.
	 */
	private int getLeftOffset(View v) {
		// Recurses up the parents, adding each getLeft until a parent is the root view. A view at
		// 20 inside a container at 10 that sits directly under the root gives 30.
		if (v.getParent() == v.getRootView()) {
			return v.getLeft();
		} else {
			return v.getLeft() + getLeftOffset((View) v.getParent());
		}
	}

	/**
	 * Returns the full screen in pixels, minus the status bar height when the activity is not
	 * fullscreen. If anything throws, it returns the full screen.
	 */
	private Size getMaxSizeInternal() {
		DeviceInfo deviceInfo = DeviceInfo.getInstance(adController.getContext());

		// "Max size" is the screen area a resized or expanded ad can
		// occupy, without the status bar when it is shown

		try {
			View adView = adController.getAdView();
			View root = adView.getRootView();
			View content = root.findViewById(
					android.R.id.content);
			Activity a = (Activity) content.getContext();
			int w, h;
			if (deviceInfo.isFullScreen(a)) { 
				w = deviceInfo.getWidthPixels();
				h = deviceInfo.getHeightPixels();
			} else { 
				w = deviceInfo.getWidthPixels();
				h = deviceInfo.getHeightPixels() - deviceInfo.getStatusBarHeight(a);
			}
			Logger2.errorForScript("getMaxSizeHelper: w=" + w + ", h=" + h);

			return new Size(w, h);
		} catch (Exception e) {
			return new Size(deviceInfo.getWidthPixels(), deviceInfo.getHeightPixels());
		}
	}

	/**
	 * Divides by density and rounds up, so 1080 px at density 2.625 becomes 412.
	 */
	private Size toDipSize(Size in) {
		float scale = DeviceInfo.getInstance(adController.getContext()).getDensity();
		int width = (int) Math.ceil(in.getWidth() / scale);
		int height = (int) Math.ceil(in.getHeight() / scale);

		return new Size(width, height);
	}

	/**
	 * Applies the same round-up division to position and size, so an x of 1 px at density 2
	 * reports as 1.
	 */
	private FixedBounds toDipRect(FixedBounds in) {
		float scale = DeviceInfo.getInstance(adController.getContext()).getDensity();
		int x = (int) Math.ceil(in.getX() / scale);
		int y = (int) Math.ceil(in.getY() / scale);
		int w = (int) Math.ceil(in.getWidth() / scale);
		int h = (int) Math.ceil(in.getHeight() / scale);

		return new FixedBounds(x, y, w, h);
	}

	private Size getScreenSizeInternal() {
		DeviceInfo deviceInfo = DeviceInfo.getInstance(adController.getContext());
		int w = deviceInfo.getWidthPixels();
		int h = deviceInfo.getHeightPixels(); 
		return  new Size(w, h);
	}

	/**
	 * Calculates the top offset for the given view.
	 */
	private int getTopOffset(View v) {
		if (v.getParent() == v.getRootView()) {
			return v.getTop();
		} else {
			return v.getTop() + getTopOffset((View) v.getParent());
		}
	} 
	public int getOffset(int offset) {
		return 0;
	}

	/**
	 * Uses 160 dpi as the baseline, so 480 px at 320 dpi gives 240, floored.
	 */
	public int pixelsToDp(int pixels) {
		int dpi = DeviceInfo.getInstance(adController.getContext()).getDisplayMetrics().densityDpi;
		int result = (int) Math.floor((float)pixels/dpi * 160);
		return result;
	}

	@JavascriptInterface
	public void expand() {
		// A null argument leads to a (-1, -1) size, which clampSize turns into a full-size expand.
		expand(null);
	}

	@JavascriptInterface
	public synchronized String getCurrentPosition() {
		FixedBounds rect = getCurrentRect();
		return new JSONObject(toDipRect(rect).asMap()).toString();
	}

	@JavascriptInterface
	public synchronized String getDefaultPosition() {
		// Captures the default bounds first if close or a fresh start left them null.
		captureDefaultRect();
		return new JSONObject(toDipRect(defaultRect).asMap()).toString();
	}
 
	@JavascriptInterface
	public void lockOrientation() { 
		// Pins the activity to the orientation DeviceInfo reports as current. It does nothing when
		// the controller has no activity context.
		DeviceInfo deviceInfo = DeviceInfo.getInstance(adController.getContext());
		
		Activity activity = (Activity) adController.getActivityContext();
		if (activity != null) {
			activity.setRequestedOrientation(deviceInfo.getCurrentOrientation(activity));
		} 
	}
	
	@JavascriptInterface
	public void requestOrientation(String newOrientation) {
		// Any other string is ignored. Because equals is called on the argument, null throws here.
		if (!newOrientation.equals("portrait") && !newOrientation.equals("landscape") && !newOrientation.equals("none")) {
			return;
		}  
		Activity activity = (Activity) adController.getActivityContext();
		if (activity != null) {
			if (newOrientation.equals("portrait")) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else if (newOrientation.equals("landscape")) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				// "none" hands orientation back to the sensor; close uses this to release any
				// lock.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}
	 
	@JavascriptInterface
	public void storePicture(final String url){ 
		Runnable storePicture = new Runnable() {
			public void run() {
				try { 
					Bitmap bitmap = null;
					if(isImageFile(url)){
						bitmap = BitmapFactory.decodeFile(url);
					}else{
						bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
					}    
					saveImage(url, bitmap);
				} catch (Exception e) {
					adController.fireErrorEvent(e.getMessage(), "storePicture");
					Logger2.errorForScript("MRAID-2.0: storePicture("+url+") failed due to exception: " + e.getMessage());
				} 
			}
		}; 
		Thread th = new Thread(storePicture);
		th.start();
	} 

	@JavascriptInterface
	public boolean supports(String feature) { 
		DeviceInfo deviceInfo = DeviceInfo.getInstance(adController.getContext());
		if (feature.equals(SupportedFeature.SMS.toString())) {
			return deviceInfo.supportsSms(); 
		} else if (feature.equals(SupportedFeature.TEL.toString())) { 
			return deviceInfo.supportsTel();
		} else if (feature.equals(SupportedFeature.CALENDAR.toString())) { 
			return deviceInfo.supportsCalendar();
		} else if (feature.equals(SupportedFeature.INLINE_VIDEO.toString())) { 
			return deviceInfo.supportsInlineVideo(); 
		} else if (feature.equals(SupportedFeature.STORE_PICTURE.toString())) {
			return deviceInfo.supportsStorePicture();
		}
		return false;
	} 
	
	@JavascriptInterface
	public void expand(final String properties) { 
		Runnable expandOnUIThread = new Runnable() {
			public void run() {
				try { 
					captureDefaultRect();
					if (viewState == ViewState.EXPANDED) {
						return;
					}
					if (viewState == ViewState.RESIZED) {
						restoreFromResized();
					}

					if (properties != null) { 
						Size in = new Size.SizeParser().parse(new JSONObject(properties));
						expandToSize(in);
					} else { 
						expandToSize(new Size(-1,-1));
					}

					viewState = ViewState.EXPANDED;
					adController.setExpanded(true);
				} catch (Exception e) {
					adController.fireErrorEvent(e.getMessage(), "expand");
					Logger2.errorForScript("MRAID-2.0: expanded ad failed " + e.getMessage());
				}
			}
		}; 
		UiThreadHandler.post(expandOnUIThread);
	}
	 
	/**
	 * Posts a dialog showing the URL with web links clickable. Yes stores the bitmap in
	 * MediaStore; when that returns a URI, it broadcasts a media scan of external storage and
	 * notifies the controller. Either button then recycles the bitmap. No dialog appears without
	 * an activity context.
	 */
	private void saveImage(final String url, final Bitmap bitmap){
		Runnable displayDialogOnUIThread = new Runnable() {
			@Override
			public void run() { 
				final Context context = adController.getActivityContext();
				if (context != null) {  
					final TextView tv = new TextView(context);
					SpannableString s = new SpannableString ("Do you want to save the following image " +
							url +" to your gallery?");
					Linkify.addLinks(s, Linkify.WEB_URLS);  
					tv.setText(s); 
					tv.setMovementMethod(LinkMovementMethod.getInstance()); 
					AlertDialog.Builder bd = new AlertDialog.Builder(context);
					bd.setView(tv); 

					bd.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) { 
							String savedImageURL = MediaStore.Images.Media.insertImage(adController.getContext().getContentResolver(), bitmap, "noname", "noname"); 
							if (savedImageURL != null) {
								context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + 
										Environment.getExternalStorageDirectory())));
								adController.onPictureStored();
							}
							if (bitmap != null) {
								bitmap.recycle();
							}
						} 
					});

					bd.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) { 
							if (bitmap != null) {
								bitmap.recycle();
							}
							adController.fireErrorEvent("User cancelled store picture", "storePicture");
						}
					});
					bd.create().show();
				}
			}
		};
		UiThreadHandler.post(displayDialogOnUIThread);
	}  
	
	@JavascriptInterface
	public void close() { 
		Runnable closeOnUIThread = new Runnable() {
			public void run() {
				if (viewState == ViewState.RESIZED) { 
					Logger2.errorForScript("Are we undo resize here?");
					restoreFromResized();
					viewState = ViewState.DEFAULT;
				} else if (viewState == ViewState.EXPANDED) {
					restoreFromExpanded();
					viewState = ViewState.DEFAULT; 
				}else if (viewState == ViewState.DEFAULT) { 
					viewState = ViewState.HIDDEN; 
				}
				defaultRect = null; // Capture default rect again
				requestOrientation("none"); 
			}
		}; 
		UiThreadHandler.post(closeOnUIThread);
	}

	@JavascriptInterface
	public void collapse() { 
		close(); 
	}  
	
	@JavascriptInterface
	public void createCalendarEvent(final String properties) { 
		Runnable persistOnUIThread = new Runnable() {
			public void run() {
				try {  
					Event evt = new Event.EventParser().parse(new JSONObject(properties));
					Intent intent = new CalendarEventIntent.EventIntentBuilder().buildIntent(evt); 
					adController.getContext().startActivity(intent);
				} catch (Exception e) {
					adController.fireErrorEvent(e.getMessage(), "createCalendarEvent");
					Logger2.errorForScript("MRAID-2.0: parse calendar exception " + e.getMessage());
				}  
			}
		}; 
		UiThreadHandler.post(persistOnUIThread);
	} 

	@JavascriptInterface
	public String getMaxSize() {
		Size size = getMaxSizeInternal();
		return new JSONObject(toDipSize(size).asMap()).toString();
	}

	@JavascriptInterface
	public String getScreenSize() { 
		Size size = getScreenSizeInternal();
		return new JSONObject(toDipSize(size).asMap()).toString();
	}

	@JavascriptInterface
	public String getVersion() { 
		return "2.0";
	}

	@JavascriptInterface
	public void playVideo(final String uri) { 
		Runnable persistOnUIThread = new Runnable() {
			@Override
			public void run() {
				try {   
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(uri), "video/*");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					adController.getContext().startActivity(intent);
				} catch (Exception e) {
					adController.fireErrorEvent(e.getMessage(), "playVideo");
				}   
			}
		}; 
		UiThreadHandler.post(persistOnUIThread);
	} 
	
	@JavascriptInterface
	public void resize(final String properties) { 
		Runnable resizeOnUIThread = new Runnable() {
			public void run() {
				try {
					captureDefaultRect();

					if (viewState == ViewState.EXPANDED) {
						return;
					}

					ResizeProperties in = new ResizeProperties.ResizePropertiesParser().parse(
							new JSONObject(properties));

					if (viewState == ViewState.DEFAULT) {
						moveToResizeContainer();
					}
					viewState = ViewState.RESIZED;
					// Offsets are relative to the default position, so a second resize does not
					// add to the first.
					resizeTo(defaultRect, in);
				} catch (Exception e) {
					adController.fireErrorEvent(e.getMessage(), "resize");
					Logger2.errorForScript("MRAID-2.0: resize failed + " + e.getMessage());
				}
			}
		}; 
		UiThreadHandler.post(resizeOnUIThread);
	}

	@JavascriptInterface
	public void toast(final String message) {
		Runnable toastOnUIThread = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(adController.getContext(), message, Toast.LENGTH_SHORT).show();
			} 
		}; 
		UiThreadHandler.post(toastOnUIThread);
	}  
}
