/*
 * An empty final class with no members or behaviour.
 */
package com.dradebex.widget;

public final class LogoutClickStub {
}
