/*
 * Shows the category list for one ranking type, friend, world or country, and opens
 * RankingsListActivity with the chosen period and title. onCreate reads RANKING_TYPE and
 * COUNTRY_CODE from the launching intent into fields, sets the title and header text to match,
 * then appends rows in three groups split by blank spacer views: score tables, current-month and
 * all-time rankings, then current-month and all-time win ratios. Each row's click listener copies
 * the stored type and country code into an explicit intent when tapped. The "enable_yahtzee"
 * preference adds an extra score row and moves the Maxi row from BOTTOM to MIDDLE. onStart
 * finishes the screen when the stored credentials are empty.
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
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

public class RankingsSubMenuActivity extends Activity
{
    private BackButton backButton;

    private RelativeLayout relativeLayout;

    /**
     * Same rule as the top menu: an empty or absent email or password closes the screen.
     */
    private void requireCredentials() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("") || PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals("")) {
            finish();
        }
    }

    private void initViews() {
        // Set first so the lookups below find their views; onCreate relies on these fields for the
        // title text.
        setContentView(R.layout.rankingssubmenu);

        relativeLayout = findViewById(R.id.relativeLayout);

        topRankings = findViewById(R.id.topRankings);
        rankingsSubMenuTitle = findViewById(R.id.rankingsSubMenuTitle);
        rankingsHeader = findViewById(R.id.rankingsHeader);

        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);
    }

    /**
     * The Maxi row closes the score group only when no Yahtzee row follows it: with
     * "enable_yahtzee" true it is MIDDLE and addTopYahtzeeRow supplies the BOTTOM row, otherwise
     * it is BOTTOM itself. Both methods read the preference with the same false default, so the
     * group always has exactly one BOTTOM row.
     */
    private void addMaxiYatzyRow()
    {
        ViewFactory.RowPosition rowPosition;
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getBoolean("enable_yahtzee", false))
        {
            rowPosition = ViewFactory.RowPosition.MIDDLE;
        }
        else {
            rowPosition =  ViewFactory.RowPosition.BOTTOM;
        }
        // Row height is 45 dp turned into pixels by screen density, e.g. 45 * 3.0 = 135 px; the
        // density itself is also passed as its own argument.
        topRankings.addView(ViewFactory.createMenuView(
                getApplicationContext(),
                rowPosition,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                "trophy",
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(R.string.top_maxi_yatzy_scores),
                ViewFactory.getDisplayMetrics(this).density,
                new MaxiScoreClickListener()));
    }

    /**
     * Adds an empty TextView as a gap between row groups; its height comes from the TextView's
     * default text sizing rather than a fixed value.
     */
    private void addSpacer()
    {
        TextView spacerText = new TextView (this);
        spacerText.setText("");

        topRankings.addView(spacerText);
    }

    private void addAllTimeRow()
    {
        topRankings.addView(ViewFactory.createMenuView(
                getApplicationContext(),
                ViewFactory.RowPosition.BOTTOM,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                "trophy",
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(R.string.top_rankings_all_time),
                ViewFactory.getDisplayMetrics(this).density,
                new AllTimeRankingsClickListener()));
    }

    /**
     * TOP row of the rankings group; addAllTimeRow supplies its BOTTOM.
     */
    private void addCurrentMonthRow()
    {
        topRankings.addView(ViewFactory.createMenuView(
                getApplicationContext(),
                ViewFactory.RowPosition.TOP,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                "trophy",
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(R.string.top_rankings_current_month),
                ViewFactory.getDisplayMetrics(this).density,
                new MonthRankingsClickListener()));
    }

    /**
     * First row of the score group, added before the Maxi and optional Yahtzee rows.
     */
    private void addTopYatzyRow()
    {
        topRankings.addView(ViewFactory.createMenuView(
                getApplicationContext(),
                ViewFactory.RowPosition.MIDDLE,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                "trophy",
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(R.string.top_yatzy_scores),
                ViewFactory.getDisplayMetrics(this).density,
                new TopScoreClickListener()));
    }

    private void addWinRatiosAllTimeRow()
    {
        topRankings.addView(ViewFactory.createMenuView(
                getApplicationContext(),
                ViewFactory.RowPosition.BOTTOM,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                "trophy",
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(R.string.win_ratios_all_time),
                ViewFactory.getDisplayMetrics(this).density,
                new AllTimeRatioClickListener()));
    }

    /**
     * TOP row of the ratio group, paired with addWinRatiosAllTimeRow as its BOTTOM.
     */
    private void addWinRatiosCurrentMonthRow()
    {
        topRankings.addView(ViewFactory.createMenuView(
                getApplicationContext(),
                ViewFactory.RowPosition.TOP,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                "trophy",
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(R.string.win_ratios_current_month),
                ViewFactory.getDisplayMetrics(this).density,
                new MonthRatioClickListener()));
    }

    /**
     * Adds nothing when "enable_yahtzee" is false or unset. The label fills the string resource's
     * placeholder with the stored "yahtzee_title", falling back to "American Yatzy" when none is
     * stored.
     */
    private void addTopYahtzeeRow()
    {
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getBoolean("enable_yahtzee", false))
        {
            return;
        }
        topRankings.addView(ViewFactory.createMenuView(
                getApplicationContext(),
                ViewFactory.RowPosition.BOTTOM,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                "trophy",
                (int)(45 * ViewFactory.getDisplayMetrics(this).density),
                getString(
                        R.string.top_yahtzee_scores,
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy")),
                ViewFactory.getDisplayMetrics(this).density,
                new TopYahtzeeClickListener()));
    }

    private TextView rankingsHeader;
    private TextView rankingsSubMenuTitle;

    private LinearLayout topRankings;
    /**
     * Copied from the launching intent in onCreate and forwarded by every list intent; countryCode
     * may be null when the extra was not sent, as from the friend and world rows.
     */
    private String rankingType;
    private String countryCode;

    /**
     * All listeners build an explicit intent to RankingsListActivity and differ only in
     * RANKINGS_PERIOD and RANKING_TITLE; RANKING_TYPE and COUNTRY_CODE are read from the fields at
     * click time.
     */
    private class AllTimeRankingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (RankingsSubMenuActivity.this, RankingsListActivity.class);
            intent.putExtra ("RANKINGS_PERIOD", "RANKINGS_PERIOD_ALL");
            intent.putExtra ("RANKING_TYPE", rankingType);
            intent.putExtra ("COUNTRY_CODE", countryCode);
            intent.putExtra ("RANKING_TITLE", "RANKING_TITLE_TOP_RANKINGS_ALL");
            startActivity (intent);
        }
    }

    private class MonthRankingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (RankingsSubMenuActivity.this, RankingsListActivity.class);
            intent.putExtra ("RANKINGS_PERIOD", "RANKINGS_PERIOD_MONTH");
            intent.putExtra ("RANKING_TYPE", rankingType);
            intent.putExtra ("COUNTRY_CODE", countryCode);
            intent.putExtra ("RANKING_TITLE", "RANKING_TITLE_TOP_RANKINGS_MONTH");
            startActivity (intent);
        }
    }

    /**
     * Same month period as MonthRankingsClickListener; the list screen tells them apart only by
     * RANKING_TITLE.
     */
    private class MonthRatioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (RankingsSubMenuActivity.this, RankingsListActivity.class);
            intent.putExtra ("RANKINGS_PERIOD", "RANKINGS_PERIOD_MONTH");
            intent.putExtra ("RANKING_TYPE", rankingType);
            intent.putExtra ("COUNTRY_CODE", countryCode);
            intent.putExtra ("RANKING_TITLE", "RANKING_TITLE_RATIO_RANKINGS_MONTH");
            startActivity (intent);
        }
    }

    private class AllTimeRatioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (RankingsSubMenuActivity.this, RankingsListActivity.class);
            intent.putExtra ("RANKINGS_PERIOD", "RANKINGS_PERIOD_ALL");
            intent.putExtra ("RANKING_TYPE", rankingType);
            intent.putExtra ("COUNTRY_CODE", countryCode);
            intent.putExtra ("RANKING_TITLE", "RANKING_TITLE_RATIO_RANKINGS_ALL");
            startActivity (intent);
        }
    }

    /**
     * The score tables, Maxi, Yahtzee and top score, all send the all-time period.
     */
    private class MaxiScoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (RankingsSubMenuActivity.this, RankingsListActivity.class);
            intent.putExtra ("RANKINGS_PERIOD", "RANKINGS_PERIOD_ALL");
            intent.putExtra ("RANKING_TYPE", rankingType);
            intent.putExtra ("COUNTRY_CODE", countryCode);
            intent.putExtra ("RANKING_TITLE", "RANKING_TITLE_TOP_MAXI_SCORE");
            startActivity (intent);
        }
    }

    private class TopYahtzeeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (RankingsSubMenuActivity.this, RankingsListActivity.class);
            intent.putExtra ("RANKINGS_PERIOD", "RANKINGS_PERIOD_ALL");
            intent.putExtra ("RANKING_TYPE", rankingType);
            intent.putExtra ("COUNTRY_CODE", countryCode);
            intent.putExtra ("RANKING_TITLE", "RANKING_TITLE_TOP_YAHTZEE_SCORE");
            startActivity (intent);
        }
    }

    private class TopScoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (RankingsSubMenuActivity.this, RankingsListActivity.class);
            intent.putExtra ("RANKINGS_PERIOD", "RANKINGS_PERIOD_ALL");
            intent.putExtra ("RANKING_TYPE", rankingType);
            intent.putExtra ("COUNTRY_CODE", countryCode);
            intent.putExtra ("RANKING_TITLE", "RANKING_TITLE_TOP_SCORE");
            startActivity (intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are set up before the extras check so the title and header fields exist when set
        // below.
        initViews();

        Bundle extras = getIntent().getExtras();
        // Without extras there is no ranking type, so the screen closes and no rows are built.
        if (extras == null)
        {
            finish();
            return;
        }
        rankingType = extras.getString("RANKING_TYPE");
        countryCode = extras.getString("COUNTRY_CODE");
        // A type matching none of the three branches leaves the title and header with whatever
        // text the layout defines.
        if (rankingType.equals("RANKING_TYPE_FRIEND"))
        {
            rankingsSubMenuTitle.setText(getString(R.string.friends));
            rankingsHeader.setText(getString(R.string.friends_top_rankings));
        }
        else if (rankingType.equals("RANKING_TYPE_WORLD"))
        {
            rankingsSubMenuTitle.setText(getString(R.string.world));
            rankingsHeader.setText(getString(R.string.world_top_ranking));
        }
        else if (rankingType.equals("RANKING_TYPE_COUNTRY"))
        {
            // Both texts use the country name looked up from the code; the header inserts it
            // through a format string.
            rankingsSubMenuTitle.setText(AppUtils.getCountryName(countryCode));
            rankingsHeader.setText(String.format(getString(R.string._top_rankings), AppUtils.getCountryName(countryCode)));
        }

        // Call order sets the visual order and which rows open and close each group; the two
        // spacers divide the three groups.
        addTopYatzyRow();
        addMaxiYatzyRow();
        addTopYahtzeeRow();
        addSpacer();
        addCurrentMonthRow();
        addAllTimeRow();
        addSpacer();
        addWinRatiosCurrentMonthRow();
        addWinRatiosAllTimeRow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (backButton != null) {
            backButton.reset();
        }
        // Only the drawable cache is cleared here; the bitmap cache is left as it is.
        DrawableCache.getInstance().clear();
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

        // An activity already finishing skips the credential check.
        if (!isFinishing()) {
            requireCredentials();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
