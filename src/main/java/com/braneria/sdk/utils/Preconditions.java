package com.braneria.sdk.utils;

/**
 * A false argument gives IllegalArgumentException, and a false state gives IllegalStateException.
 */
public class Preconditions {
  
  // either return silently or throw an exception otherwise
  public static void checkArgument(boolean expression, String error) {
    if (!expression) {
        throw new IllegalArgumentException(error);
    }
  }
  
  // either return silently or throw an exception otherwise
  public static void checkState(boolean expression, String error) {
    if (!expression) {
      throw new IllegalStateException(error);
    }
  }
}
