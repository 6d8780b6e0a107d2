/*
 * Shows a server-supplied game catalogue in two lists, a main list and a recommended list, and
 * opens a game's link when its row is tapped. onCreate builds the views, two main-thread handlers
 * and the icon loader, then loadApps sends two requests. Each reply is posted to the main thread,
 * split into lines and turned into rows tagged with their package name. When an icon finishes
 * loading, IconCallback posts to the update handler, finds the row by that tag and sets its image.
 * onDestroy nulls the view fields, so every posted runnable rechecks isFinishing() and the fields
 * it uses.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.WbgAppFactory;
import com.dradebex.WbgAppInfo;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.ViewFactory;
import com.dradebex.utils.ViewFactory.RowPosition;
import com.dradebex.widget.BackButton;

public class MoreGamesActivity extends Activity {
    private static final String TAG = "MoreGamesActivity";

    private BackButton backButton;
    private LinearLayout appsLayout;
    private LinearLayout recAppsLayout;
    private LinearLayout recAppTable;
    private TextView recHeader;

    private RelativeLayout rootLayout;

    /**
     * Both handlers run on the main looper: this one carries server replies, updateHandler carries
     * icon updates, and both only exist after onCreate.
     */
    private Handler mainHandler;
    private Handler updateHandler;

    /**
     * Built at field initialisation so it already exists when onCreate hands it to the icon
     * loader.
     */
    private IconCallback iconListener = new IconCallback();
    private ProfilePictureManager appIconLoader = null;

    /**
     * A missing key reads as "", so a user with no stored email or no stored password has the
     * screen closed at once; called from onStart.
     */
    private void checkCredentials() {
        if(PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("") || PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals("")) {
            finish();
        }
    }

    /**
     * Must run before anything reads the view fields; bindActivity ties the back button to this
     * screen.
     */
    private void initViews() {
        setContentView(R.layout.moregames);

        rootLayout = findViewById(R.id.relativeLayout);
        appsLayout = findViewById(R.id.apps);
        recAppsLayout = findViewById(R.id.rec_apps);
        recHeader = findViewById(R.id.recwbgHeader);
        recAppTable = findViewById(R.id.rec_app_table);
        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);
    }

    /**
     * Each line is parsed separately; lines that do not parse are skipped and the rest are still
     * shown.
     */
    private void addAppsToLayout(LinearLayout appsLayout, String[] apps) {
        try {
            for(int i = 0; i < apps.length; i++) {
                WbgAppInfo app = WbgAppFactory.parse(apps[i]);
                if(app != null) {
                    RowPosition rp;
                    // Row shape follows the raw index: a single entry is BOTTOM; otherwise each
                    // entry before the last is MIDDLE and the last is BOTTOM, so three entries
                    // give MIDDLE, MIDDLE, BOTTOM.
                    if(apps.length == 1) {
                        rp = RowPosition.BOTTOM;
                    } else {
                        if((i+1) < apps.length) {
                            rp = RowPosition.MIDDLE;
                        } else {
                            rp = RowPosition.BOTTOM;
                        }
                    }

                    final String appUrl = app.getAppUrl();
                    // The loader is asked for the icon by package name, with corners rounded at
                    // radius 20; onPictureReady later fills the image in, finding the row through
                    // the tag set below.
                    Bitmap image = DrawableCache.roundCorners(appIconLoader.getProfilePicture(app.getPackageName()), 20);
                    LayoutInflater linflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The 60 passed here is in dp: at density 2.0 it becomes 120 px, and the
                    // density argument after it is truncated to an int (1.5 becomes 1).
                    View appView = ViewFactory.createMoreGamesView(
                            getApplicationContext(),
                            rp,
                            linflater,
                            image,
                            (int)(60 * ViewFactory.getDisplayMetrics(this).density),
                            (int)ViewFactory.getDisplayMetrics(this).density,
                            app.getAppName(),
                            app.getDescription(),
                            app.getAppUrl(),
                            app.getNewFlag(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // appUrl is a final copy taken per row, so each listener opens
                                    // its own game's link.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                                    startActivity(intent);
                                }
                            }
                    );
                    // The package-name tag is how IconCallback finds this row when its icon is
                    // ready.
                    appView.setTag(app.getPackageName());
                    appsLayout.addView(appView);
                    appsLayout.forceLayout();
                } else {
                    if(AppConstants.DEBUG_LOGGING)
                        Log.d(TAG, "Not a valid WBGApp?");
                }
            }
        } catch(Exception ex) {
            if(AppConstants.DEBUG_LOGGING)
                ex.printStackTrace();
        }
    }

    /**
     * The two requests are independent and may answer in either order; both read allow_http, which
     * defaults to false.
     */
    private void loadApps() {
        // The catalogue arrives in onReply's string, one entry per line. onFailure closes the
        // screen instead.
        ServerRequests.fetchWbgApps(this, PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("allow_http", false) , new ResponseCallback() {
                    @Override
                    public void onReply(final String err) {
                        // Checked before posting and again inside the runnable, because the screen
                        // can start finishing while the post waits in the queue.
                        if(isFinishing()) {
                            return;
                        }

                        if(getMainHandler() == null) {
                            return ;
                        }

                        getMainHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(isFinishing()) {
                                                            return;
                                                        }

                                                        if(AppConstants.DEBUG_LOGGING)
                                                            Log.d(TAG, err);

                                                        // Splitting a reply with no newline gives one entry;
                                                        // a reply of only newlines gives an empty array,
                                                        // which the length check below skips.
                                                        String[] apps = err.split("\\n");
                                                        if(apps.length > 0) {
                                                            populateLayout(getAppsLayout(), apps);
                                                        }
                                                        // After the list is shown, the stored new-app count
                                                        // is reset to 0 with a synchronous commit, and the
                                                        // server is asked to clear its new-game indicator
                                                        // for the stored email, with no callback.
                                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                                        editor.putInt("android_new_app", 0);
                                                        editor.commit();
                                                        ServerRequests.disableNewGameIndicator(MoreGamesActivity.this, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""), null);
                                                    }
                                                });
                    }

                    @Override
                    public void onFailure(ServerError err) {
                        // A failed catalogue request closes the screen rather than showing an
                        // empty list.
                        finish();
                    }
                });

        ServerRequests.fetchRecommendedApps(this, PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("allow_http", false) , new ResponseCallback() {
            @Override
            public void onReply(final String err) {
                if(isFinishing()) {
                    return;
                }

                if(getMainHandler() == null) {
                    return ;
                }

                getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(isFinishing()) {
                                                    return;
                                                }

                                                if(AppConstants.DEBUG_LOGGING)
                                                    Log.d(TAG, err);

                                                String[] recApps = err.split("\\n");
                                                // The recommended table and header are made visible
                                                // only when there are at least two lines: "a\nb"
                                                // gives two entries and is shown, while a one-line
                                                // reply is not. The null check covers a reply
                                                // arriving after onDestroy.
                                                if(recApps.length > 1 && getRecAppTable() != null) {
                                                    getRecAppTable().setVisibility(View.VISIBLE);
                                                    getRecHeader().setVisibility(View.VISIBLE);
                                                    populateLayout(getRecAppsLayout(), recApps);
                                                }
                                            }
                                        });
            }

            @Override
            public void onFailure(ServerError err) {
                // A failed recommended request also closes the whole screen, even when the main
                // list has loaded.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Handlers must exist before loadApps, because the reply callbacks return early when
        // getMainHandler() is null.
        mainHandler = new Handler(Looper.getMainLooper());
        updateHandler = new Handler(Looper.getMainLooper());
        // Created before loadApps, since building each row calls getProfilePicture on this loader.
        appIconLoader = new ProfilePictureManager(this, iconListener);
        loadApps();
    }

    /**
     * After this, the view fields are null. Runnables that are still queued check isFinishing()
     * and the view fields to avoid using them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drawables are unbound from rootLayout before it is nulled; after this block every view
        // field, the listener and the loader are null.
        if(backButton != null)
            backButton.reset();
        DrawableCache.getInstance().clear();
        AppUtils.unbindDrawables(rootLayout);
        backButton = null;
        if(appsLayout != null) {
            appsLayout.removeAllViews();
        }
        recAppsLayout = null;
        appsLayout = null;
        rootLayout = null;
        iconListener = null;
        recAppTable = null;
        recAppsLayout = null;
        appIconLoader = null;
        recHeader = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Credentials are checked on every start, including a return to this screen, unless it is
        // already finishing.
        if(!isFinishing()) {
            checkCredentials();
        }
    }

    /**
     * ************************getters***********************
     */
    LinearLayout getAppsLayout() {return appsLayout;}
    Handler getMainHandler() {return mainHandler;}
    Handler getUpdateHandler() {return updateHandler;}
    LinearLayout getRecAppTable() { return recAppTable; }
    LinearLayout getRecAppsLayout() { return recAppsLayout; }
    TextView getRecHeader() { return recHeader; }
    /**
     * Package-visible entry point that the reply runnables use to add rows to either list.
     */
    void populateLayout(LinearLayout layout, String[] apps) { addAppsToLayout(layout, apps); }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives icon-ready notices from the loader and redraws the icon of each matching row in
     * both lists.
     */
    private class IconCallback implements ProfilePictureManager.ProfilePictureListener {

        @Override
        public void onPictureReady(final String packageName) {
            if(isFinishing()) {
                return;
            }

            if (getUpdateHandler() == null) {
                return;
            }

            getUpdateHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Both layouts are required because the runnable scans both; either being null
                    // means onDestroy has run.
                    if(isFinishing() || getAppsLayout() == null || getRecAppsLayout() == null) {
                        return;
                    }

                    int childs = getAppsLayout().getChildCount();
                    DisplayMetrics d = ViewFactory.getDisplayMetrics(MoreGamesActivity.this);
                    for (int i = 0; i < childs; i++) {
                        View child = getAppsLayout().getChildAt(i);
                        String tag = (String)child.getTag();
                        if (tag != null && tag.equals(packageName)) {
                            ImageView image = child.findViewById(R.id.image);
                            if (image != null) {
                                ViewGroup.LayoutParams lp = image.getLayoutParams();

                                // Icon size is 60 dp scaled by screen class: tablets take 1.2,
                                // otherwise large screens take 1.1, else 1. At density 2.0 that is
                                // 144, 132 or 120 px.
                                double multiplier = 1;
                                if(AppUtils.isTablet(MoreGamesActivity.this))
                                    multiplier = 1.2;
                                else {
                                    if(AppUtils.isLargeScreen(getApplicationContext())) {
                                        multiplier = 1.1;
                                    }
                                }

                                lp.height = (int)(60 * d.density * multiplier);
                                lp.width = (int)(60 * d.density * multiplier);
                                image.setLayoutParams(lp);

                                // The icon comes from the bitmap cache under the package's cache
                                // key, rounded at radius 20; a null result shows the "world"
                                // drawable instead.
                                Bitmap bitmap = DrawableCache.roundCorners(BitmapCache.getInstance().get(AppUtils.toCacheKey(packageName)), 20);
                                if (bitmap != null) {
                                    image.setImageBitmap(bitmap);
                                } else {
                                    image.setImageDrawable(DrawableCache.getInstance().loadDrawable(MoreGamesActivity.this, "world"));
                                }
                                image.requestFocus();
                            }
                            // Only the first row carrying the tag is updated in each list.
                            break;
                        }
                    }
                    // The same update repeats for the recommended list, so a package shown in both
                    // lists gets its icon in both.
                    childs = getRecAppsLayout().getChildCount();
                    for (int i = 0; i < childs; i++) {
                        View child = getRecAppsLayout().getChildAt(i);
                        String tag = (String)child.getTag();
                        if (tag != null && tag.equals(packageName)) {
                            ImageView image = child.findViewById(R.id.image);
                            if (image != null) {
                                ViewGroup.LayoutParams lp = image.getLayoutParams();

                                double multiplier = 1;
                                if(AppUtils.isTablet(MoreGamesActivity.this))
                                    multiplier = 1.2;
                                else {
                                    if(AppUtils.isLargeScreen(getApplicationContext())) {
                                        multiplier = 1.1;
                                    }
                                }

                                lp.height = (int)(60 * d.density * multiplier);
                                lp.width = (int)(60 * d.density * multiplier);
                                image.setLayoutParams(lp);

                                Bitmap bitmap = DrawableCache.roundCorners(BitmapCache.getInstance().get(AppUtils.toCacheKey(packageName)), 20);
                                if (bitmap != null) {
                                    image.setImageBitmap(bitmap);
                                } else {
                                    image.setImageDrawable(DrawableCache.getInstance().loadDrawable(MoreGamesActivity.this, "world"));
                                }
                                image.requestFocus();
                            }
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public void onPictureUpdated(String packageName) {
        }
    }
}
