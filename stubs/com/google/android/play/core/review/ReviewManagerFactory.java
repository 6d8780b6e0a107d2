/*
 * Stand-in for Play Core's ReviewManagerFactory. There is no Play Store here, so it gives the
 * FakeReviewManager stand-in, which shows no review UI.
 */
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.review.testing.FakeReviewManager;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
