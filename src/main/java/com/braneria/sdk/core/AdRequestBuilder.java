package com.braneria.sdk.core;

/**
 * Holds optional parameters for an ad request. All setters return this
 * builder so calls can be chained.
 */
public class AdRequestBuilder {

    private static final String EMPTY = "";

    private String clickUrl;
    private String baseUrl;

    private final String contentType;
    private String customScript;

    private boolean verbose;
    private boolean cacheEnabled;
    private boolean preload;
    private boolean closeable;
    private boolean skippable;
    private boolean fullscreen;
    private boolean looping;
    private boolean muted;

    /**
     * Every flag starts false and every string starts empty, so getters return "" rather than null
     * until a configure method stores another value.
     */
    public AdRequestBuilder() {
        clickUrl = baseUrl = customScript = EMPTY;

        // Fixed at construction; no method changes the content type.
        contentType = "html";
        fullscreen = closeable = skippable = muted = looping = false;
        preload = verbose = cacheEnabled = false;
    }

    /**
     * Sets the preload flag and the click url.
     */
    public AdRequestBuilder configurePreload(boolean preLoad, String clickUrl) {
        // Each configure method sets a flag and an unrelated string together. A null string is
        // stored as given, so the matching getter can then return null.
        this.preload = preLoad;
        this.clickUrl = clickUrl;

        return this;
    }

    /**
     * Sets the verbose flag and the base url.
     */
    public AdRequestBuilder configureVerbose(boolean verbose, String baseUrl) {
        // As with configurePreload, both values are overwritten even if only one is meant to
        // change.
        this.verbose = verbose;
        this.baseUrl = baseUrl;

        return this;
    }

    /**
     * Sets whether caching is enabled and the custom script.
     */
    public AdRequestBuilder configureCache(boolean cache, String script) {
        // The script is kept as given, including null or empty.
        this.cacheEnabled = cache;
        this.customScript = script;

        return this;
    }

    private boolean isNullOrEmpty(String string) {
        if (null == string) {
            return true;
        }
        if (string.equals(EMPTY)) {
            return true;
        }
        return false;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getScript() {
        return customScript;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public boolean isPreload() {
        return preload;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Set whether the video is closeable
     */
    public AdRequestBuilder setCloseable(boolean closeable) {
        this.closeable = closeable;
        return this;
    }

    /**
     * Set whether the video is fullscreen
     */
    public AdRequestBuilder setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        return this;
    }

    /**
     * Set whether the video is skippable
     */
    public AdRequestBuilder setSkippable(boolean skippable) {
        this.skippable = skippable;
        return this;
    }

    /**
     * Set whether the video is muted
     */
    public AdRequestBuilder setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    /**
     * Set whether the video should loop
     */
    public AdRequestBuilder setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }
}
