/*
 * Callback that receives a single String result through onResult.
 */
package com.braneria.sdk.core;

interface StringCallback {
	void onResult(String result);
}
