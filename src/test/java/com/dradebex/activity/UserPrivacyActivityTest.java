package com.dradebex.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradebex.R;
import com.dradebex.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPrivacyActivityTest {

    @Test
    public void backWaitsForConsentAndContinueSettlesIt() {
        UserPrivacyActivity activity = Robolectric.buildActivity(UserPrivacyActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.continue_consent).performClick();
        Steps.idle();
        assertTrue(activity.isFinishing());
    }
}
