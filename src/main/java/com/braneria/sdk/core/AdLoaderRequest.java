/*
 * Hands the context and AdLoader to AdContainer's constructor, adding no behaviour.
 */
package com.braneria.sdk.core;

import android.content.Context;

public final class AdLoaderRequest extends AdContainer {
	
	public AdLoaderRequest(Context context, com.braneria.sdk.AdLoader adLoader) {
		super(context, adLoader);
	}
}
