/*
 * Stand-in for Play Core's ReviewInfo: the handle that requestReviewFlow hands to launchReviewFlow.
 */
package com.google.android.play.core.review;

public class ReviewInfo {

    public int describeContents() {
        return 0;
    }
}
