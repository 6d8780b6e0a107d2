/*
 * Declares an empty final class in this package with no fields or methods.
 */
package com.dradebex.activity;

public final class IdleActivityStub {
}
