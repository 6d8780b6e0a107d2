/*
 * Empty final class in the ads package that declares no members.
 */
package com.dradebex.ads;

public final class AdConstants {
}
