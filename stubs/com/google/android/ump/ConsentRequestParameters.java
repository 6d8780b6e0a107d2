/*
 * Stand-in for the User Messaging Platform's ConsentRequestParameters (com.google.android.ump):
 * what a consent-info update is asked with. The stand-in's update needs none, so it holds nothing.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
