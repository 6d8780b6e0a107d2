/*
 * Contract for building a T from a JSONObject, allowed to throw any Exception.
 */
package com.braneria.sdk.core.mraid;

import org.json.JSONObject;

public interface JsonParser<T> {
	public T parse(JSONObject json) throws Exception;
}
