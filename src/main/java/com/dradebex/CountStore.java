/*
 * Process-wide singleton that maps friend ids to integer counts, locking the map on every read and
 * write.
 */
package com.dradebex;

import java.util.HashMap;

public class CountStore {
    private static final CountStore instance = new CountStore();
    private final HashMap<String, Integer> counts = new HashMap<>();

    private CountStore() {}

    public int getCount(String friendId) {
        synchronized (counts) {
            Integer count = counts.get(friendId);
            // An id that was never set reads as 0 rather than null, so callers cannot tell "unset"
            // from a stored zero.
            return count != null ? count : 0;
        }
    }

    public void setCount(String friendId, int count) {
        synchronized (counts) {
            counts.remove(friendId);
            counts.put(friendId, count);
        }
    }

    public static CountStore getInstance() {
        return instance;
    }
}
