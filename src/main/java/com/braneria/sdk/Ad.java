/*
 * Common contract for an ad: a readiness check plus registration of AdListener callbacks.
 */
package com.braneria.sdk;

/**
 * An ad that can be asked whether it is ready and that reports its events to listeners.
 */
public interface Ad {
	boolean isAdReady();

	void addListener(AdListener listener);

	void removeListener(AdListener listener);
}
