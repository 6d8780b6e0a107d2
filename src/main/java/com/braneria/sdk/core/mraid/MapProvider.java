package com.braneria.sdk.core.mraid;

import java.util.Map;

/**
 * Provides access to an underlying map.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public interface MapProvider<K, V> {
    /**
     * Returns the underlying map.
     *
     * @return the underlying map
     */
    Map<K, V> asMap();
}
