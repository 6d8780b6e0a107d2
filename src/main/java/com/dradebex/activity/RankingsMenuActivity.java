/*
 * Builds a three-row rankings menu and sends each tap to another screen by intent action. onCreate
 * sets the layout and wires the back button, then appends the friend, country and world rows to
 * the topRankings container in that order, so the world row, marked BOTTOM, ends the list. The
 * friend and world rows open the submenu action with a RANKING_TYPE extra, while the country row
 * opens a separate country menu with no extras. onStart closes the screen when the stored email or
 * password is empty, and onDestroy clears the shared image caches and drops its view references.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradebex.R;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

public class RankingsMenuActivity extends Activity
{
    private BackButton backButton;

    private RelativeLayout relativeLayout;

    /**
     * Finishes the activity when either stored credential is empty; an absent key reads as ""
     * through the default, so missing and empty are treated alike.
     */
    private void requireCredentials() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("") || PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals("")) {
            finish();
        }
    }

    private void initViews() {
        // The layout must be set before the findViewById lookups below, which would otherwise find
        // nothing.
        setContentView(R.layout.rankingsmenu);

        relativeLayout = findViewById(R.id.relativeLayout);

        topRankings = findViewById(R.id.topRankings);

        backButton = findViewById(R.id.backButton);
        // Hands this activity to the back button; onDestroy calls reset on it before dropping the
        // reference.
        backButton.bindActivity(this);
    }

    private void addCountryRow()
    {
        // The country row's icon name comes from the stored "locale" preference, lowercased, so
        // with no locale stored it is "xx". Row height is 45 density-independent pixels turned
        // into pixels, e.g. 45 * 2.0 = 90 px on a density-2 screen.
        topRankings.addView(ViewFactory.createRankingMenuView(
                getApplicationContext(),
                ViewFactory.RowPosition.MIDDLE,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                PreferenceManager.getDefaultSharedPreferences (getBaseContext()).getString ("locale", "XX").toLowerCase(),
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(R.string.country_top_rankings),
                getString(R.string.top_players_per_country),
                new CountryRankingsClickListener()));
    }

    private void addFriendRow()
    {
        topRankings.addView(ViewFactory.createRankingMenuView(
                getApplicationContext(),
                ViewFactory.RowPosition.MIDDLE,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                "settings_friends",
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(R.string.friend_top_rankings),
                getString(R.string.you_vs_your_friends),
                new FriendRankingsClickListener()));
    }

    private void addWorldRow()
    {
        topRankings.addView(ViewFactory.createRankingMenuView(
                getApplicationContext(),
                ViewFactory.RowPosition.BOTTOM,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                "world",
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(R.string.world_top_rankings),
                getString(R.string.top_players_in_yatzy_world),
                new WorldRankingsClickListener()));
    }

    /**
     * Opens the submenu by an implicit action string, so the target must be registered for that
     * action; the submenu reads RANKING_TYPE to pick its titles.
     */
    private class WorldRankingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent ("com.dradebex.activity.RANKINGSSUBMENU");
            intent.putExtra ("RANKING_TYPE", "RANKING_TYPE_WORLD");
            startActivity (intent);
        }
    }

    private class FriendRankingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent ("com.dradebex.activity.RANKINGSSUBMENU");
            intent.putExtra ("RANKING_TYPE", "RANKING_TYPE_FRIEND");
            startActivity (intent);
        }
    }

    private LinearLayout topRankings;

    /**
     * Unlike the friend and world listeners, this starts a separate country menu and passes no
     * ranking type.
     */
    private class CountryRankingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent ("com.dradebex.activity.COUNTRYRANKINGSMENU");
            startActivity (intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // Rows are appended in call order, and only the last one is given the BOTTOM position, so
        // reordering these calls changes which row ends the list.
        addFriendRow();
        addCountryRow();
        addWorldRow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (backButton != null) {
            backButton.reset();
        }
        // These caches are process-wide singletons, so clearing them also drops images other
        // screens had loaded.
        BitmapCache.getInstance().clear();
        DrawableCache.getInstance().clear();
        // Runs before relativeLayout is set to null, since it needs the root view to walk.
        AppUtils.unbindDrawables(this.relativeLayout);

        backButton = null;
        if (topRankings != null) {
            topRankings.removeAllViews();
        }
        topRankings = null;
        relativeLayout = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // An activity already finishing needs no credential check, so finish is not requested
        // again.
        if (!isFinishing()) {
            requireCredentials();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
