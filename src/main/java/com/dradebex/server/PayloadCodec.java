/*
 * Wraps a value as random characters around a URL-safe Base64 body and unwraps it by the pad
 * counts alone, so the pad characters themselves carry nothing. An instance's pads are fixed at
 * construction and must be used both for formatPadding and for decoding the matching reply, while
 * the static decode needs them passed back in. The format helpers join values with SEPARATOR and
 * do not escape it, so values must not contain it if they are to be split apart again.
 */
package com.dradebex.server;

import android.util.Base64;

import com.braneria.sdk.utils.Digests;
import com.dradebex.utils.AppUtils;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The protocol encoding of marked request fields and of replies. A codec holds two pads, each
 * 0-9: formatPadding() sends them to the server (field edpv, or a draw's pad field) as two digits,
 * left then right. encode(s) is the URL-safe Base64 of s's UTF-8 bytes, with left random
 * characters before it and right ones after it; decode(s, left, right) undoes that and returns
 * null for text that is not such an encoding. Both ends of the protocol use this class.
 */
public class PayloadCodec {

    /** Separator of the values in formatPair/formatTriple/formatQuad. */
    public static final String SEPARATOR = "|";

    /**
     * With no padding and no line breaks the body's length alone decides the split, and URL_SAFE
     * uses - and _ in place of + and /.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final Random random = new Random();

    private final int leftPad;
    private final int rightPad;

    public PayloadCodec() {
        // nextInt(10) gives each pad 0 to 9, so formatPadding always yields exactly two digits.
        this(random.nextInt(10), random.nextInt(10));
    }

    /** A codec with the given pads (0-9), e.g. the ones a request's edpv names. */
    public PayloadCodec(int leftPad, int rightPad) {
        this.leftPad = leftPad;
        this.rightPad = rightPad;
    }

    public int getLeftPad() {
        return leftPad;
    }

    public int getRightPad() {
        return rightPad;
    }

    /** The two pad digits, left then right. */
    public String formatPadding() {
        // String.valueOf forces string concatenation, since 3 + 2 would otherwise add to 5;
        // example: pads 3 and 2 give "32".
        return String.valueOf(leftPad) + rightPad;
    }

    public String encode(String value) {
        // A null value is encoded as an empty one.
        String body = Base64.encodeToString((value == null ? "" : value).getBytes(StandardCharsets.UTF_8), FLAGS);
        // Example: "hi" has the Base64 body aGk, so with pads 3 and 2 the result is three random
        // letters, aGk and two random letters, eight characters in all.
        return AppUtils.generateRandomString(leftPad) + body + AppUtils.generateRandomString(rightPad);
    }

    public String formatPair(String first, String second) {
        return first + SEPARATOR + second;
    }

    public String formatTriple(String first, String second, int third) {
        return first + SEPARATOR + second + SEPARATOR + third;
    }

    public String formatQuad(int first, int second, int third, int fourth) {
        return first + SEPARATOR + second + SEPARATOR + third + SEPARATOR + fourth;
    }

    /** Undoes encode for the given pads; null when value is not an encoding. */
    public static String decode(String value, int leftPad, int rightPad) {
        // Negative pads, or a value shorter than both pads together, return null before substring
        // could throw.
        if (value == null || leftPad < 0 || rightPad < 0 || value.length() < leftPad + rightPad) return null;
        try {
            // Only the middle part is decoded; the pad characters are dropped by position,
            // whatever they are.
            byte[] bytes = Base64.decode(value.substring(leftPad, value.length() - rightPad), FLAGS);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Lower-case hex MD5, as passwords are sent. */
    public static String md5Hex(String value) {
        return Digests.md5(value);
    }
}
