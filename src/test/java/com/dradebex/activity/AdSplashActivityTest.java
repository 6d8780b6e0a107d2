/*
 * Drives the delay splash screen under Robolectric. A tip list is written to the default shared
 * preferences before each screen is built. The main looper's clock is then advanced to walk the
 * countdown from its first face to its end. The first test follows one screen through the
 * countdown until it closes, and the second opens many screens to see which tips appear.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.utils.DrawableCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdSplashActivityTest {

    /**
     * Writes the pipe-separated tip list that the screen reads when it is created, so it must run
     * before buildActivity. commit writes it synchronously, so the value is in place before the
     * next line.
     */
    private static void tips(String list) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("delay_tip_list", list).commit();
    }

    @Test
    public void theDelayCountsDownThenCloses() {
        tips("Buy Remove delay in the store.");
        AdSplashActivity splash = Robolectric.buildActivity(AdSplashActivity.class).setup().get();
        View die = splash.findViewById(R.id.dice_countdowni);
        View close = splash.findViewById(R.id.close);
        View upgrade = splash.findViewById(R.id.upgrade_premium);

        assertEquals("Buy Remove delay in the store.", ((TextView) splash.findViewById(R.id.upgrade_info)).getText().toString());
        assertSame(DrawableCache.getInstance().loadDrawable(splash, "dice_5"), die.getBackground());
        assertFalse(close.isEnabled());
        assertEquals(View.INVISIBLE, upgrade.getVisibility());
        // A back press during the countdown must leave the screen open.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // Four seconds in, the die shows its last face. Three more seconds end the countdown,
        // seven in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(DrawableCache.getInstance().loadDrawable(splash, "dice_1"), die.getBackground());
        assertEquals(View.VISIBLE, die.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, die.getVisibility());
        assertTrue(close.isEnabled() && close.getVisibility() == View.VISIBLE);
        assertTrue(upgrade.isEnabled() && upgrade.getVisibility() == View.VISIBLE);
        close.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void everyTipCanShowAndNoneIsSkipped() {
        // The pipe separates the list into two tips.
        tips("First tip|Second tip");
        Set<String> shown = new HashSet<>();
        // Thirty openings give each tip many chances to appear. The set must end with exactly both
        // tips, so a tip that never shows, or text from outside the list, fails the test.
        for (int i = 0; i < 30; i++) {
            AdSplashActivity splash = Robolectric.buildActivity(AdSplashActivity.class).setup().get();
            shown.add(((TextView) splash.findViewById(R.id.upgrade_info)).getText().toString());
        }
        assertEquals(Set.of("First tip", "Second tip"), shown);
    }
}
