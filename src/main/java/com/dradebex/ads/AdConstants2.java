/*
 * Declares an empty final class with no fields or methods.
 */
package com.dradebex.ads;

public final class AdConstants2 {
}
