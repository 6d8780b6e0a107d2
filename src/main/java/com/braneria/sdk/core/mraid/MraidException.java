/*
 * Checked exception that carries only a message, with no prefix or cause.
 */
package com.braneria.sdk.core.mraid;

@SuppressWarnings("serial")
public class MraidException extends Exception {
	public MraidException(String message) {
		super(message);
	}
}
