/*
 * Compile-time constants for this build: a release build with debugging off, version code 609,
 * named 6.14.
 */
package com.dradebex;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradebex";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 609;
  public static final String VERSION_NAME = "6.14";
}
