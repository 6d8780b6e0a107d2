/*
 * Receives a takeover's outcome: onLoaded passes the takeover itself, onFailedLoad a message.
 */
package com.dradebex.ads;

/**
 * Hears what becomes of an AdTakeover: loaded, closed by the user, or no ad.
 */
public interface AdTakeoverListener {
	void onLoaded(AdTakeover adTakeover);

	void onClose();

	void onFailedLoad(String message);
}
