/*
 * Mutable pair of two strings, held in public fields exactly as given.
 */
package com.dradebex;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String inFirst, String inSecond) {
        first = inFirst;
        second = inSecond;
    }
}
