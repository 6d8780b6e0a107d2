/*
 * Declares an empty final class with no fields or methods.
 */
package com.dradebex.activity;

public final class ReservedMarkerE {
}
