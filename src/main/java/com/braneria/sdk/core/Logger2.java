package com.braneria.sdk.core;

import android.util.Log;
import android.webkit.JavascriptInterface;

/*
 * A wrapper around Android's Log class. The level is read from the LOG_LEVEL
 * setting, using values like Logger2.VERBOSE; without that setting nothing
 * is logged.
 *
 * getBridge() returns an object for WebView.addJavascriptInterface, whose
 * a, d, e, i, v and w methods log at assert, debug, error, info, verbose
 * and warn level.
 */

public class Logger2 {
	public static final String TAG = "Conversant";
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;
	/**
	 * Lower numbers are more verbose, and no message level reaches OFF, so the default logs
	 * nothing.
	 */
	public static final int OFF = 99;
	
	static final int DEFAULT_LEVEL = OFF;
	
	static class JsLogBridge {
		/**
		 * The constructor is private, so instances come only through getBridge.
		 */
		private JsLogBridge() { }
		@JavascriptInterface
		public void a(String message) {
			Logger2.wtf(message);
		}
		@JavascriptInterface
		public void d(String message) {
			Logger2.debug(message);
		}
		@JavascriptInterface
		public void e(String message) {
			// Script errors go through errorForScript, which also logs the current level first.
			errorForScript(message);
		}
		@JavascriptInterface
		public void i(String message) {
			Logger2.info(message);
		}
		@JavascriptInterface
		public void v(String message) {
			Logger2.verbose(message);
		}
		@JavascriptInterface
		public void w(String message) {
			Logger2.warn(message);
		}
	}
	
	private static JsLogBridge bridge;
	
	/**
	 * A missing or non-numeric LOG_LEVEL falls back to OFF, so a bad setting silences logging
	 * rather than throwing.
	 */
	private static int currentLogLevel() {
		int ret = DEFAULT_LEVEL;
		try {
			if(SdkSettings.get(SdkSettings.Key.LOG_LEVEL) != null)
				ret = Integer.parseInt(SdkSettings.get(SdkSettings.Key.LOG_LEVEL));
		} catch (Exception ex) { }
		return ret;
	}
	
	/**
	 * A throwable's message and stack trace are printed before the text message, each as its own
	 * entry.
	 */
	private static void log(int logLevel, Throwable t, String message, Object... formatArgs) {
		if (t != null) {
			if (t.getMessage() != null) {
				Log.println(logLevel, TAG, t.getMessage());
			}
			Log.println(logLevel, TAG, Log.getStackTraceString(t));
		}
		if (message != null) {
			if (formatArgs.length > 0) {
				try {
					message = String.format(message, formatArgs);
				} catch (Exception ex) {
					message = String.format("Error formatting log message "
							+ "(level=%d): %s", logLevel, message);
					logLevel = ERROR;
				}
			}
			Log.println(logLevel, TAG, message);
		}
	}
	
	/**
	 * Mostly for script errors, always treated as error level.
	 */
	@JavascriptInterface
	public static void errorForScript(String message, Object... formatArgs) {
		if (currentLogLevel() <= ERROR) {
			// The level line is formatted with the same arguments, and String.format ignores the
			// unused ones.
			log(ERROR, null, "Log level = " + currentLogLevel(), formatArgs);
			log(ERROR, null, message, formatArgs);
		}
	}	
	
	/**
	 * Errors.
	 */
	public static void error(String message, Throwable t, Object... formatArgs) {
		if (currentLogLevel() <= ERROR) {
			log(ERROR, t, message, formatArgs);
		}
	}

	/**
	 * Warnings.
	 */
	public static void warn(String message, Object... formatArgs) {
		if (currentLogLevel() <= WARN) {
			log(WARN, null, message, formatArgs);
		}
	}
	
	/**
	 * Warnings.
	 */
	public static void warn(String message, Throwable t, Object... formatArgs) {
		if (currentLogLevel() <= WARN) {
			log(WARN, t, message, formatArgs);
		}
	}
	
	/**
	 * Informational.
	 */
	public static void info(String message, Object... formatArgs) {
		if (currentLogLevel() <= INFO) {
			log(INFO, null, message, formatArgs);
		}
	}
	
	/**
	 * Informational.
	 */
	public static void info(String message, Throwable t, Object... formatArgs) {
		if (currentLogLevel() <= INFO) {
			log(INFO, t, message, formatArgs);
		}
	}	
	
	/**
	 * Debugging.
	 */
	public static void debug(String message, Object... formatArgs) {
		if (currentLogLevel() <= DEBUG) {
			log(DEBUG, null, message, formatArgs);
		}
	}
	
	/**
	 * Debugging.
	 */
	public static void debug(String message, Throwable t, Object... formatArgs) {
		if (currentLogLevel() <= DEBUG) {
			log(DEBUG, t, message, formatArgs);
		}
	}	

	/**
	 * Verbose.
	 */
	public static void verbose(String message, Object... args) {
		if(currentLogLevel() <= VERBOSE)
			log(VERBOSE, null, message, args);
	}

	/**
	 * Verbose.
	 */
	public static void verbose(String message, Throwable t, Object... args) {
		if(currentLogLevel() <= VERBOSE)
			log(VERBOSE, t, message, args);
	}
	
	public static void wtf(String message, Object... formatArgs) {
		if (currentLogLevel() <= ASSERT) {
			log(ASSERT, null, message, formatArgs);
		}
	}
	
	public static void wtf(String message, Throwable t, Object... formatArgs) {
		if (currentLogLevel() <= ASSERT) {
			log(ASSERT, t, message, formatArgs);
		}
	}

	/**
	 * Returns an object to expose to a WebView's JavaScript, which can then
	 * log through its a, d, e, i, v and w methods.
	 */
	public static JsLogBridge getBridge() {
		if(bridge == null) {
			bridge = new JsLogBridge();
		}
		return new JsLogBridge();
	}
	
	/**
	 * Whether a message at the given level would be logged.
	 */
	public static boolean isLoggable(int level) {
		return level >= currentLogLevel();
	}
}
