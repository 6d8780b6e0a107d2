/*
 * Exercises the ad test screen by clicking its buttons and reading the log text view it writes to.
 * The main looper is idled after each click so the posted ad callbacks run. One test checks the
 * medium ad placed into the takeover layout and removed by its skip button. The other checks that
 * each fullscreen button gives exactly one loading, loaded and close sequence.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

    @Test
    public void mediumTakeoverShowsAndCloses() {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        RelativeLayout takeover = activity.findViewById(R.id.takeover);
        TextView log = activity.findViewById(R.id.logg);

        activity.findViewById(R.id.medium_am).performClick();
        // Idling runs the posted load callback; without it the log would not yet hold onLoaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.getText().toString().contains("AdMob Medium onLoaded"));
        assertEquals(1, takeover.getChildCount());

        // The panel holds the title, the ad and the skip button.
        ViewGroup panel = (ViewGroup) takeover.getChildAt(0);
        // Index 2 relies on the child order of the panel noted above.
        Button skip = (Button) panel.getChildAt(2);
        assertEquals(activity.getString(R.string.skip_ad), skip.getText().toString());
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Skipping removes the whole panel, which leaves the takeover empty.
        assertEquals(0, takeover.getChildCount());
        assertTrue(log.getText().toString().contains("AdMob Medium onClose"));
    }

    @Test
    public void eachFullscreenPressShowsOneAd() {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TextView log = activity.findViewById(R.id.logg);

        activity.findViewById(R.id.fullscreen_am).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fullscreen_fb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String text = log.getText().toString();
        // Cutting the log at the first AdMob loading line drops whatever the screen logged
        // earlier. The rest must match exactly, so a repeated show or a missing close fails.
        assertEquals("AdMob Intersitital loading\nAdMob Intersitital onLoaded\nAdMob Intersitital onClose\n"
                + "Facebook Intersitital loading\nFacebook Intersitital onLoaded\nFacebook Intersitital onClose",
                text.substring(text.indexOf("AdMob Intersitital loading")));
    }
}
