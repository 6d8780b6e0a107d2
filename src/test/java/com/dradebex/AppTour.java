package com.dradebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradebex.activity.UserAgreementActivity;
import com.dradebex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app: {@code mvn -B test -Dtest=AppTour}. Brings up the stand-in game server, runs
 * the launcher activity under Robolectric on a fresh install and follows every activity it
 * starts, printing each screen's visible texts and every dialog. On the user agreement it
 * presses "I agree", as a user would. Not part of the normal test run (its name is no test name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppTour {

    /**
     * Number of dialogs already printed; Robolectric's list of shown dialogs keeps growing across
     * screens, so printing starts at this index.
     */
    private int dialogsShown;

    @Test
    public void tour() throws Exception {
        StandInServer.start();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent next = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The ten-screen bound stops a loop of screens that keep starting each other.
        for (int step = 0; step < 10 && next != null; step++) {
            ResolveInfo info = pm.resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
            Class<? extends Activity> screen;
            try {
                // An activity named in the manifest but missing from the classpath ends the tour
                // instead of failing it.
                screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("== " + info.activityInfo.name + " (not in the build yet)");
                break;
            }
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            Steps.idle();
            System.out.println("== " + screen.getSimpleName());
            for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
                System.out.println("   " + text);
            }
            if (activity instanceof UserAgreementActivity) {
                System.out.println("   (the tour presses \"I agree\")");
                activity.findViewById(R.id.agree).performClick();
            }
            // A null intent ends the loop, as does the tenth screen.
            next = follow(activity);
        }
        System.out.println("== end of the tour");
        StandInServer.stop();
    }

    /** Idles until the activity starts another one (returned), or waits on a dialog, or ends. */
    private Intent follow(Activity activity) {
        // quietSince moves forward whenever a new dialog appears, so the 2 s grace below counts
        // from the last dialog, not from the start.
        long quietSince = System.currentTimeMillis();
        for (long end = quietSince + 30000; System.currentTimeMillis() < end; Steps.idle()) {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (; dialogsShown < dialogs.size(); dialogsShown++) {
                Dialog dialog = dialogs.get(dialogsShown);
                System.out.println("   [dialog] " + String.join(" | ", texts(dialog.getWindow().getDecorView(), new ArrayList<String>())));
                quietSince = System.currentTimeMillis();
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            boolean waiting = false;
            for (Dialog dialog : dialogs) {
                // A progress dialog does not count as waiting, since it usually closes by itself
                // when its work ends.
                waiting |= dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
            }
            // Stops only after 2 s without new dialogs, e.g. a dialog shown 5 s in ends the wait a
            // little after 7 s. With neither a dialog nor finishing, the loop runs the full 30 s.
            if ((waiting || activity.isFinishing()) && System.currentTimeMillis() - quietSince > 2000) break;
        }
        return null;
    }

    private static List<String> texts(View view, List<String> out) {
        // A hidden view hides its whole subtree, so its children are never visited.
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are TextViews, so they are listed too, marked with a prefix.
            out.add((view instanceof android.widget.Button ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
