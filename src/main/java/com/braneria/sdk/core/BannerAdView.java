package com.braneria.sdk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import com.braneria.sdk.Ad;
import com.braneria.sdk.AdErrorCode;
import com.braneria.sdk.AdListener;

/**
 * Base view for banner ads. Fades the current ad out, loads a new one and
 * fades it back in when it has been fetched.
 */
public abstract class BannerAdView extends AdContainer implements Ad {

    private VideoBannerAd ad;
    private boolean autoload;

    private AdEventListener adListener;
    private Animation showAnimation;

    /**
     * Instantiates a new BannerAdView. The "autoload" attribute is read from
     * the given attributes and defaults to true.
     */
    public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Read only when attributes are given. A view built with null attributes keeps
            // autoload false.
            this.autoload = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.braneria.sdk", "autoload", true);
        }
    }

    @Override
    public boolean isAdReady() {
        if (null == ad) {
            return false;
        } else {
            return ad.isAdReady();
        }
    }

    @Override
    public void removeListener(AdListener listener) {
        if (null != ad) {
            ad.removeListener(listener);
        }
    }

    @Override
    public void addListener(AdListener listener) {
        if (null != ad) {
            ad.addListener(listener);
        }
    }
    
    /**
     * Both paths detach the video bridge first. Showing fades the current content out and fetches
     * only when that fade ends. Hiding drops the event listener and fetches at once, so no fade-in
     * runs.
     */
    public void animateVisibility(boolean visibility, Animation animateIn, Animation animateOut) {
        if (null == ad) {
            return;
        }
        ad.disconnect();
        detachFromAd();
        // Stays set until onFetchedAd clears it after the new ad is shown.
        ad.visibilityPending = visibility;
        if (visibility) {
            setAnimationIn(animateIn);
            startFade(animateOut);
        } else {
            removeAdListener();
            ad.fetchAd();
        }
    }

    protected void setBannerAd(VideoBannerAd banner) {
        this.ad = banner;
        super.setAd(banner);
        // The ad is assigned above first, because detachFromAd returns early while it is null.
        ad.setBannerView(this);
        detachFromAd();
    }

    public void hide() {
        animateVisibility(false, null, null);
    }

    /**
     * Get the ad bound to this view.
     * 
     * @return VideoBannerAd
     */
    protected VideoBannerAd getAd() {
        return this.ad;
    }

    /**
     * Get whether this view is set to autoload the ad. This is set through the xml
     * of the view.
     * 
     * @return boolean
     */
    protected boolean getAutoload() {
        return this.autoload;
    }

    @Override
    public int getId() {
        // Requires setBannerAd to have been called first.
        return ad.getId();
    }

    public void show(Animation animateIn, Animation animateOut) {
        animateVisibility(true, animateIn, animateOut);
    }

    public void changeVisibility(final boolean visibility) {
        animateVisibility(visibility, null, null);
    }

    /**
     * Lets the ad's video bridge restore its original view for this
     * {@code BannerAdView}.
     */
    private void detachFromAd() {
        if (null == ad) {
            return;
        }
        this.ad.videoJsInterface.setContainer(this);
    }

    private void startFade(Animation animateOut) {
        if (animateOut != null) {
            animateOut.setAnimationListener(new AnimationEndListener());
            startAnimation(animateOut);

        } else {
            // Default fade is 500 ms from opaque to transparent. It holds the end state so the
            // view stays hidden until the fade-in.
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new AnimationEndListener());
            startAnimation(fadeOut);
        }
    }

    private void removeAdListener() {
        // Does nothing unless setAnimationIn registered a listener; clears the view's animation
        // along with it.
        if (adListener != null) {
            clearAnimation();
            removeListener(adListener);
            adListener = null;
        }
    }

    private void setAnimationIn(Animation animateIn) {
        if (animateIn != null) {
            showAnimation = animateIn;
        } else {
            showAnimation = new AlphaAnimation(0, 1);
            showAnimation.setDuration(500);
            showAnimation.setFillAfter(true);
        }
        // Registered at most once, so repeated show calls reuse one listener instead of stacking
        // duplicates.
        if (adListener == null) {
            adListener = new AdEventListener();
            addListener(adListener);
        }
    }

    /**
     * Internal class that handles events for the ad.
     */
    private class AdEventListener implements AdListener {

        @Override
        public void onAdClickthrough(Ad view) {
            // Ignore for now
        }

        @Override
        public void onFailedToFetchAd(Ad view, AdErrorCode err) {
            // Ignore for now
        }

        @Override
        public void onAdCollapse(Ad view) {
            // Ignore for now
        }

        @Override
        public void onAdExpansion(Ad view) {
            // Ignore for now
        }

        @Override
        public void onAdResize(Ad view, int sourceW, int sourceH, int contentW, int contentH) {
            // Ignore for now
        }

        @Override
        public void onAdDismissal(Ad view) {
            // Ignore for now
        }

        @Override
        public void onFetchedAd(Ad view) {
            // Animate in here
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimation(showAnimation);
                    ad.visibilityPending = false;
                    ad.onShown();
                }
            });
        }

    }

    /**
     * When a fade animation ends, call this listener.
     */
    private class AnimationEndListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Ignore
        }

        @Override
        public void onAnimationEnd(Animation arg) {
            // Fetch only after the fade-out has finished. The listener is then removed so a reused
            // caller animation does not fetch again.
            ad.fetchAd();
            arg.setAnimationListener(null);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
            // Ignore
        }
    }
}
