/*
 * Static lookup of SDK configuration from JVM system properties, with keys named by the Key enum.
 * Nothing is cached, so each get reads the property again.
 */
package com.braneria.sdk.core;

/**
 * SDK settings. Each key is read from the system property "braneria." followed by the key's name
 * in lower case, e.g. "braneria.log_level"; an unset key gives null.
 */
public class SdkSettings {

	public enum Key {
		/**
		 * One of the Logger2 levels, as a number.
		 */
		LOG_LEVEL,
		/**
		 * The ad server page that AdController.fetch loads, without a query.
		 */
		AD_SERVER_URL
	}

	public static String get(Key key) {
		return System.getProperty("braneria." + key.name().toLowerCase());
	}

	private SdkSettings() {}
}
