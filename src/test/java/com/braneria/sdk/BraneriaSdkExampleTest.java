/*
 * Drives the ad SDK under Robolectric through the calls an app makes. The @Before method places a
 * FetchLimitedAdBanner inside an AdLoaderRequest on a real activity layout, and a listener records
 * the callbacks as strings. The tests then check the intents that click-to-action URLs start, how
 * MRAID resize, expand and close move the ad view and which events they fire, the calendar rule
 * MraidBridge builds, and what a request builder keeps.
 */
package com.braneria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneria.sdk.core.AdLoaderRequest;
import com.braneria.sdk.core.AdRequestBuilder;
import com.braneria.sdk.core.FetchLimitedAdBanner;
import com.braneria.sdk.core.cta.CalendarAction;
import com.braneria.sdk.core.cta.ClickToActionFactory;
import com.braneria.sdk.core.cta.UnparseableUrlException;
import com.braneria.sdk.core.cta.UrlAction;
import com.braneria.sdk.core.jsinterface.MraidBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The braneria ad SDK's public calls, as an app would make them: click-to-action URLs, MRAID
 * bridge commands on the ad's web view, and building a request.
 */
@RunWith(RobolectricTestRunner.class)
public class BraneriaSdkExampleTest {

    private Activity activity;
    private FetchLimitedAdBanner ad;
    private AdLoaderRequest container;
    /**
     * Listener callbacks in the order they fire; the MRAID tests compare the whole list, so every
     * recorded callback must be expected there.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void showAdInAnActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // Without an action bar, the content view's context is the activity, as MraidBridge expects.
        controller.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        activity = controller.setup().get();
        ad = new FetchLimitedAdBanner(activity);
        // Only failure, collapse, expansion and resize are recorded, and a resize is recorded by
        // its content size alone.
        ad.addListener(new AdListener() {
            public void onAdClickthrough(Ad view) { }
            public void onFailedToFetchAd(Ad view, AdErrorCode err) { events.add("failed " + err); }
            public void onAdCollapse(Ad view) { events.add("collapse"); }
            public void onAdExpansion(Ad view) { events.add("expand"); }
            public void onAdResize(Ad view, int sourceW, int sourceH, int contentW, int contentH) {
                events.add("resize " + contentW + "x" + contentH);
            }
            public void onAdDismissal(Ad view) { }
            public void onFetchedAd(Ad view) { }
        });
        container = new AdLoaderRequest(activity, ad);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        // The 100-pixel-high text view above the container puts the ad's default position below
        // the top of the window, so the resize test can tell offsets from the window origin apart
        // from offsets from the ad.
        page.addView(new TextView(activity), new LinearLayout.LayoutParams(320, 100));
        page.addView(container, new LinearLayout.LayoutParams(320, 50));
        activity.setContentView(page);
        // Runs the layout passes posted by setContentView, so the ad view has a position in the
        // window before any test reads it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Robolectric hands each started intent out once, so consecutive calls return the intents
        // in the order the actions started them.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void clickToActionUrlsStartTheirIntents() {
        ClickToActionFactory.createAction("tel:5551234").perform(ad);
        Intent tel = started();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:5551234", tel.getDataString());

        ClickToActionFactory.createAction("sms:5551234?body=Hello").perform(ad);
        Intent sms = started();
        assertEquals("sms:5551234", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        ClickToActionFactory.createAction("mailto:me@example.com").perform(ad);
        assertEquals("mailto:me@example.com", started().getDataString());

        // The dates are month/day/year in the given time zone: 02/05/2012 14:08 UTC is
        // 1328450880000 ms and 16:00 that day is 1328457600000 ms, which the asserts below check.
        ClickToActionFactory.createAction(
                "calendar:{title:Dice night|location:Club|startDate:02/05/2012 14:08|endDate:02/05/2012 16:00|timeZone:UTC}")
                .perform(ad);
        Intent calendar = started();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Dice night", calendar.getStringExtra("title"));
        assertEquals(1328450880000L, calendar.getLongExtra("beginTime", 0));
        assertEquals(1328457600000L, calendar.getLongExtra("endTime", 0));

        ClickToActionFactory.createAction("https://example.com/game").perform(ad);
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/game", web.getDataString());
    }

    @Test
    public void unparseableUrlRaisesAndTheFactoryFallsBackToAPlainUrl() {
        // The braces are out of order, so CalendarAction refuses the string, while the factory
        // still returns an action that opens it as a plain URL.
        String url = "calendar:}x:{title:Dice night}";
        assertThrows(UnparseableUrlException.class, () -> new CalendarAction(url));
        assertTrue(ClickToActionFactory.createAction(url) instanceof UrlAction);
    }

    @Test
    public void mraidResizeKeepsOffsetsFromTheDefaultPositionAndCloseRestores() {
        MraidBridge mraid = new MraidBridge(ad);
        View adView = ad.getAdView();
        int[] start = new int[2];
        // The ad's default position in the window, taken before any resize.
        adView.getLocationInWindow(start);

        mraid.resize("{width:300,height:250,offsetX:10,offsetY:20}");
        idle();
        // The same resize twice must not add up: after both calls the margins are the default
        // position plus 10 and 20, not plus 20 and 40, and each call still reports a resize.
        mraid.resize("{width:300,height:250,offsetX:10,offsetY:20}");
        idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
        assertEquals(300, lp.width);
        assertEquals(250, lp.height);
        assertEquals(start[0] + 10, lp.leftMargin);
        assertEquals(start[1] + 20, lp.topMargin);

        mraid.close();
        idle();
        // close puts the ad view back into its container at index 0 and reports only a collapse,
        // not another resize.
        assertSame(container, adView.getParent());
        assertEquals(0, container.indexOfChild(adView));
        assertEquals(List.of("resize 300x250", "resize 300x250", "collapse"), events);
    }

    @Test
    public void mraidExpandFillsTheScreenAndCloseCollapses() {
        MraidBridge mraid = new MraidBridge(ad);
        View adView = ad.getAdView();
        ViewGroup content = activity.findViewById(android.R.id.content);

        mraid.expand();
        idle();
        // Expanding moves the ad view into the activity's content frame as its first child, over
        // the page.
        assertSame(adView, content.getChildAt(0));

        mraid.close();
        idle();
        assertSame(container, adView.getParent());
        assertEquals(List.of("expand", "collapse"), events);
    }

    @Test
    public void mraidCalendarEventGetsAnRfc5545Rule() {
        // A monthly recurrence every second month on day 5 that ends at expires becomes FREQ,
        // INTERVAL, UNTIL and BYMONTHDAY parts. Each exception date is rewritten in basic UTC form
        // and joined by commas.
        new MraidBridge(ad).createCalendarEvent("{description:'Dice night', start:'2012-02-05T14:08Z',"
                + " end:'2012-02-05T16:00Z', recurrence:{frequency:'monthly', interval:2, daysInMonth:[5],"
                + " expires:'2012-12-31T23:59Z', exceptionDates:['2012-02-19T14:08Z','2012-03-04T14:08Z']}}");
        idle();

        Intent event = started();
        assertEquals("Dice night", event.getStringExtra("title"));
        assertEquals(1328450880000L, event.getLongExtra("beginTime", 0));
        assertEquals("FREQ=MONTHLY;INTERVAL=2;UNTIL=20121231T235900Z;BYMONTHDAY=5", event.getStringExtra("rrule"));
        assertEquals("20120219T140800Z,20120304T140800Z", event.getStringExtra("exdate"));
    }

    @Test
    public void requestBuilderKeepsWhatItIsGiven() {
        AdRequestBuilder request = new AdRequestBuilder()
                .configurePreload(true, "https://example.com/click")
                .configureVerbose(false, "https://example.com/")
                .configureCache(true, "console.log('ad')")
                .setCloseable(true)
                .setMuted(true);

        // None of the calls above sets the content type, so "html" is what the builder starts
        // with.
        assertEquals("html", request.getContentType());
        assertTrue(request.isPreload() && request.isCacheEnabled() && request.isCloseable() && request.isMuted());
        assertEquals("https://example.com/click", request.getClickUrl());
        assertEquals("https://example.com/", request.getBaseUrl());
        assertEquals("console.log('ad')", request.getScript());
    }
}
