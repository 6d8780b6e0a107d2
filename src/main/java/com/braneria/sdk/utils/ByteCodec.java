/*
 * Base64 decoding that reports malformed input as a checked IOException carrying the decoder's
 * message, instead of an unchecked exception.
 */
package com.braneria.sdk.utils;

import android.util.Base64;

import java.io.IOException;

/**
 * Decodes data embedded in the SDK as Base64 text.
 */
public class ByteCodec {

	public static byte[] decode(String encoded) throws IOException {
		try {
			return Base64.decode(encoded, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad Base64 data: " + e.getMessage());
		}
	}

	private ByteCodec() {}
}
