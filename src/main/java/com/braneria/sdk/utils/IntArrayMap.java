/*
 * Maps small non-negative int keys to non-negative int values in a fixed-size array indexed
 * directly by key, with -1 marking an empty slot. Keys must lie in 0 to capacity - 1, and each key
 * can be written only once.
 */
package com.braneria.sdk.utils;

import java.util.Arrays;

public class IntArrayMap {
    private static final int DEFAULT_CAPACITY = 32;
    
    private final int capacity;
    private int[] values;
    
    public IntArrayMap() {
        capacity = DEFAULT_CAPACITY;
        values = new int[DEFAULT_CAPACITY];
        Arrays.fill(values, -1);
    }
    
    public IntArrayMap(int capacity) {
        Preconditions.checkState(capacity > 0, "'capacity must > 0");
        this.capacity = capacity;
        values = new int[capacity];
        Arrays.fill(values, -1);
    }

    public boolean containsKey(int key) {
        Preconditions.checkArgument(key >= 0 && key < capacity, "'key' is out of range");
        return values[key] != -1;
    }
    
    public int get(int key) {
        Preconditions.checkArgument(key >= 0 && key < capacity, "'key' is out of range");
        // Returns -1 for a key that was never put.
        return values[key];
    }
    
    public void put(int key, int value) {
        Preconditions.checkArgument(key >= 0 && key < capacity, "'key' is out of range");
        // Zero is accepted despite the message, while negative values are refused because -1 means
        // absent.
        Preconditions.checkArgument(value >= 0, "'value' must be a positive integer");
        Preconditions.checkState(values[key] == -1, "'key' already existed");        
        values[key] = value;
    }
}
