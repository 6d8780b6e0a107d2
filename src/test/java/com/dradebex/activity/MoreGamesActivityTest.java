/*
 * Tests the more-games list and the help page. Before each test a user is logged in, and the
 * new-app indicator `android_new_app` is set to 1 so that clearing it can be observed. The first
 * test adds an app to the server's list, waits for both lists and the server-side reset, then
 * checks the rows and the link opened. The second only checks the page the help screen loads.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;
import com.dradebex.standin.StoreEndpoints;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesActivityTest {

    private StandInServer server;
    private StandInState.User ann;

    @Before
    public void logIn() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("android_new_app", 1).commit();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void moreGamesListsTheServersAppsThenClearsTheNewAppIndicator() {
        // The second field becomes the row title and the fourth the link opened on click, as the
        // asserts below show.
        StoreEndpoints.apps(server).add("5|Yacht Club|The oldest dice game.|https://play.example/yacht|com.dradebex.yacht|1.0|0");
        MoreGamesActivity more = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
        LinearLayout apps = more.findViewById(R.id.apps);
        LinearLayout recommended = more.findViewById(R.id.rec_apps);
        // Lists and the server-side reset arrive asynchronously, so the wait needs three apps, two
        // recommended apps and `android_new_app` at "0" in the server config.
        Steps.await(() -> apps.getChildCount() == 3 && recommended.getChildCount() == 2
                && "0".equals(StoreEndpoints.config(ann).get("android_new_app")));


        assertEquals("Dice Poker", ((TextView) apps.getChildAt(0).findViewById(R.id.gameTitle)).getText().toString());
        // The added app is the third row, after the server's existing entries.
        assertEquals("Yacht Club", ((TextView) apps.getChildAt(2).findViewById(R.id.gameTitle)).getText().toString());
        assertEquals(View.VISIBLE, apps.getChildAt(0).findViewById(R.id.newstar).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.recwbgHeader).getVisibility());
        // The local indicator is also reset from 1 to 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(more).getInt("android_new_app", 1));

        apps.getChildAt(2).performClick();
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.example/yacht", view.getDataString());
    }

    @Test
    public void helpLoadsTheOnlineHelpPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView page = help.findViewById(R.id.webView1);
        assertEquals("http://www.gamesite.example/yw/help/help.html", shadowOf(page).getLastLoadedUrl());
        // The help screen stays open after loading.
        assertTrue(!help.isFinishing());
    }
}
