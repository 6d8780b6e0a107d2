/*
 * Renders the string table as key=value pairs joined by '&', in the table's enumeration order,
 * without URL encoding.
 */
package com.braneria.sdk.core;

import java.util.Enumeration;
import java.util.Hashtable;

public class QueryParams extends Hashtable<String, String> {
	public String toQueryString() {
		// Returning early matters because deleteCharAt(0) would throw on an empty builder.
		if (isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		final Enumeration<String> keys = keys();
		while (keys.hasMoreElements()) {
			final String k = keys.nextElement();
			final String v = get(k);
			builder.append('&');
			builder.append(k);
			builder.append('=');
			builder.append(v);
		}
		// delete first ampersand
		builder.deleteCharAt(0);
		return builder.toString();
	}
}
