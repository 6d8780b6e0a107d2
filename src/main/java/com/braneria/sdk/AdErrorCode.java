package com.braneria.sdk;

/**
 * The reason an ad could not be fetched, as listeners receive it.
 */
public interface AdErrorCode {
}
