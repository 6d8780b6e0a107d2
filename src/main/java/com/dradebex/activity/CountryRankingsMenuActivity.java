/*
 * Lists the countries the server returns for country rankings, sorted by name with a flag each,
 * and opens the rankings submenu for the tapped country. onCreate builds the views and calls
 * fetchUserCountries. Its reply is handled on the main thread through handler: it parses one code
 * per line, drops codes AppUtils.getCountryName cannot name, sorts the rest and inflates a row for
 * each. All rows share one click listener that reads the code from the row's tag. onStart closes
 * the screen when no email or password is stored.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.widget.BackButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import com.dradebex.utils.ViewFactory;

public class CountryRankingsMenuActivity extends Activity
{

    private static final String TAG = "CountryRankingsMenu";

    private RelativeLayout relativeLayout;
    private LinearLayout countryRankingsLayout;
    private BackButton backButton;
    /**
     * A single instance serves every row; rows are told apart by the code stored as each view's
     * tag.
     */
    private CountryClickListener countryClickListener = new CountryClickListener();
    private Handler handler;

    private void checkCredentials()
    {
        // An email or password that is missing or empty (both default to "") closes the screen.
        if ((PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("")) || (PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals("")))
        {
            finish();
        }
    }

    private void loadCountryRankings()
    {
        // allow_http defaults to false and is handed to the request unchanged.
        boolean allowHttp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("allow_http", false);
        ServerRequests.fetchUserCountries(this, allowHttp, new ResponseCallback()
        {
            @Override
            public void onReply(final String data)
            {
                //call the gui stuff on main thread again
                handler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // The reply can arrive after onDestroy has nulled the layout, and this
                        // check drops it then.
                        if (countryRankingsLayout == null) return;
                        // Clearing first makes a later reply replace the list instead of adding to
                        // it.
                        countryRankingsLayout.removeAllViews();
                        // Splits on newlines, one code per line. "de\nfr\n" gives ["de", "fr"]
                        // because split drops trailing empty strings.
                        String[] curLine = data.split("\\n");
                        ArrayList<Country> countries = new ArrayList<>();

                        for (int i = 0; i < curLine.length; i++)
                        {
                            if (AppConstants.DEBUG) Log.d(TAG, curLine[i]);

                            final String countryCode = curLine[i];
                            final String countryName = AppUtils.getCountryName(countryCode);

                            // Codes with no name, or named "Unknown Country", are skipped, so
                            // every row shows a real name.
                            if (countryName == null || countryName.equals("Unknown Country")) continue;

                            Country country = new Country(countryCode, countryName);
                            countries.add(country);
                        }

                        if (!countries.isEmpty())
                        {
                            // String.compareTo orders by UTF-16 code units, so uppercase sorts
                            // before lowercase and a name starting with "Ö" sorts after "Zambia".
                            Collections.sort(countries, new CountryNameComparator());

                            for (Country country: countries)
                            {
                                if (AppConstants.DEBUG) Log.d(TAG, country.name);
                                addCountryView(country);
                            }
                        }

                        countries.clear();
                    }
                });
            }

            @Override
            public void onFailure(ServerError error)
            {
            }
        });
    }

    private void setupViews()
    {
        setContentView(R.layout.countryrankingsmenu);
        relativeLayout = findViewById(R.id.relativeLayout);
        countryRankingsLayout = findViewById(R.id.countryRankings);
        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);
    }

    private void addCountryView(Country country)
    {
        // Rows without a code are skipped; the constructor fills in a default only for a missing
        // name.
        if (country.code == null) return;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.countrymenulayout, null);
        ImageView countryImage = view.findViewById(R.id.countryImage);
        ViewGroup.LayoutParams imageParams = countryImage.getLayoutParams();
        boolean isTablet = AppUtils.isTablet(this);
        double iconRatio = (isTablet || AppUtils.isHdTv(getApplicationContext())) ? 1.2 : 1;
        // The icon is 45 dp, scaled by 1.2 on tablets and HD TVs. At density 2.0 that is 90
        // pixels, or 108 when scaled.
        imageParams.height = (int) (45 * ViewFactory.getDisplayMetrics(this).density * iconRatio);
        imageParams.width = (int) (45 * ViewFactory.getDisplayMetrics(this).density * iconRatio);
        countryImage.setLayoutParams(imageParams);
        countryImage.requestLayout();

        // The stored locale, "XX" when unset, supplies the Locale used to lowercase the code for
        // the drawable name.
        String playerCountry = PreferenceManager.getDefaultSharedPreferences(CountryRankingsMenuActivity.this.getBaseContext()).getString("locale", "XX");

        // Flags are looked up by lowercased code, so "FR" loads "fr".
        Drawable myDrawable = DrawableCache.getInstance().loadDrawable(CountryRankingsMenuActivity.this, country.getCode().toLowerCase(new Locale(playerCountry)));

        // fall back to the generic flag when none exists for the country
        countryImage.setImageDrawable(myDrawable == null ? DrawableCache.getInstance().loadDrawable(CountryRankingsMenuActivity.this, "xx") : myDrawable);
        view.setOnClickListener(countryClickListener);

        TextView countryTitle = view.findViewById(R.id.countryTitle);
        countryTitle.setText(country.getName());
        // The tag keeps the code in its original case for CountryClickListener.
        view.setTag(country.getCode());
        countryRankingsLayout.addView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        setupViews();
        loadCountryRankings();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (backButton != null)
            backButton.reset();
        AppUtils.unbindDrawables(relativeLayout);
        backButton = null;
        // Removing the rows releases the inflated views before the layout reference is dropped.
        if (countryRankingsLayout != null)
            countryRankingsLayout.removeAllViews();
        countryRankingsLayout = null;
        relativeLayout = null;
        countryClickListener = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A screen that is already finishing skips the credential check.
        if (!isFinishing())
        {
            checkCredentials();
        }
    }

    private class CountryClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Reads the code set by addCountryView and passes it to the submenu with the country
            // ranking type.
            String countryCode = (String) v.getTag();
            Intent intent = new Intent("com.dradebex.activity.RANKINGSSUBMENU");
            intent.putExtra("COUNTRY_CODE", countryCode);
            intent.putExtra("RANKING_TYPE", "RANKING_TYPE_COUNTRY");
            startActivity(intent);
        }
    }

    private class CountryNameComparator implements Comparator<Country>
    {
        @Override
        public int compare(Country country1, Country country2)
        {
            return country1.getName().compareTo(country2.getName());
        }
    }

    private class Country
    {
        private final String code;
        private final String name;

        public Country(String code, String name)
        {
            this.code = code;
            // A null name becomes "Unknown Country", which loadCountryRankings already filters
            // out.
            this.name = (name == null) ? "Unknown Country" : name;
        }

        public String getCode()
        {
            return code;
        }

        public String getName()
        {
            return name;
        }
    }
}
