/*
 * Lazily creates one shared FontCache and loads fonts/myfont.ttf from assets on the first
 * getInstance call; later calls ignore their Activity and reuse that Typeface.
 */
package com.dradebex.utils;

import android.app.Activity;
import android.graphics.Typeface;

/**
 * A cache for Typeface.
 */
public class FontCache {

	private static Typeface typeface;
	private static FontCache instance;

	public static FontCache getInstance(Activity activity){
		if(instance==null){
			instance = new FontCache();
			typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/myfont.ttf");
		}
		return instance;
	}

	public Typeface getTypeface(){
		return typeface;
	}
}
