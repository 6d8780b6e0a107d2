// Stand-in for the Google Mobile Ads mediation test suite
// (com.google.android.ads.mediationtestsuite.MediationTestSuite): there is no suite screen here,
// so launch only logs.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.util.Log;

public class MediationTestSuite {
    public static void launch(Context context) {
        Log.d("MediationTestSuite", "launch (stand-in: no test suite screen)");
    }
}
