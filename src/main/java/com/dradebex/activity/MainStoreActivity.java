/*
 * Runs the in-app store screen. onCreate initializes products, builds the views and shows a
 * loading dialog. onStart checks the saved credentials and connects the purchase manager; on
 * success it posts a refresh that rebuilds one row per known product and dismisses the dialog.
 * Tapping a row opens the upgrade activity unless that product's preference flag already marks it
 * as owned. The restore button queries owned products, merges them into preference flags, reports
 * the flags to the server and refreshes the list, and all view work is posted to a main-looper
 * handler.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.billingclient.api.ProductDetails;
import com.dradebex.PurchaseManager;
import com.dradebex.PurchaseManager.ProductDetailsCallback;
import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainStoreActivity extends Activity {
    private static final String TAG="MainStoreActivity";

    private RelativeLayout mainLayout;
    private LinearLayout inappsContainer;
    private Button restoreButton;
    private BackButton backButton;

    /**
     * Bound to the main looper in onCreate; every callback that touches views, dialogs or the
     * restore button goes through it.
     */
    private Handler mainHandler;
    /**
     * Shown in onCreate and dismissed either by refreshItems or by the error path of the
     * connection in onStart.
     */
    private ProgressDialog loadingDialog;

    // Set when at least one owned product was returned by the restore query
    private final AtomicBoolean restoring = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        PurchaseManager.getInstance().initProducts(this);

        initViews();
        restoreButton.setEnabled(true);

        mainHandler = new Handler(Looper.getMainLooper());
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();

        restoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled to block repeated taps while a restore runs; it is enabled again after
                // a successful server update or by refreshItems.
                restoreButton.setEnabled(false);
                PurchaseManager.getInstance().queryOwnedProducts(purchases ->
                        onPurchasesQueried(purchases));
                Log.d(TAG, "Restored completed");
            }

            private void onPurchasesQueried(List<String> purchases) {
                // Reset before the results are examined so the flag reflects only this query; the
                // loop sets it for every returned entry, including SKUs that match none of the
                // four products.
                restoring.set(false);
                // The result is handed to the main thread because the next step writes
                // preferences, shows dialogs and re-enables the button.
                mainHandler.post(() -> applyRestoredPurchases(purchases));
            }

            private void applyRestoredPurchases(List<String> purchases) {
                if (isFinishing()) {
                    return;
                }
                SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = data.edit();
                // The stored flags are the starting point, so a product recorded as owned earlier
                // is still reported as owned even if this query omits it.
                boolean purchasedHundredgames = data.getBoolean("hundredgames", false);
                boolean removedelay = data.getBoolean("removedelay", false);
                boolean set_pair_stats = data.getBoolean("pair_statistics", false);
                boolean set_premium = data.getBoolean("premiumApp", false);

                // Each match sets both the plain key and its android_ key. Example: a list holding
                // only the pairstats SKU sets pair_statistics and android_pairstats, while the
                // other three values stay as read.
                for (String sku : purchases) {
                    restoring.set(true);
                    Log.d(TAG, "item to restore "+sku);
                    if (sku.equals("com.dradebex.android.hundredgames")) {
                        editor.putBoolean("hundredgames",true);
                        editor.putBoolean("android_hundredgames", true);
                        purchasedHundredgames=true;
                    } else if (sku.equals("com.dradebex.android.pairstats")) {
                        editor.putBoolean("pair_statistics",true);
                        editor.putBoolean("android_pairstats", true);
                        set_pair_stats=true;
                    } else if (sku.equals("com.dradebex.android.removedelay")) {
                        editor.putBoolean("removedelay",true);
                        editor.putBoolean("android_removedelay", true);
                        removedelay=true;
                    } else if (sku.equals("com.dradebex.android.premiumupgrade")) {
                        editor.putBoolean("premiumApp",true);
                        editor.putBoolean("android_premium", true);
                        set_premium=true;
                    }
                }
                // An empty purchase list leaves the flag false, so only the failure dialog is
                // shown; preferences and the server are not touched.
                if (restoring.get()) {
                    // These read from data before the commit, so each line logs the merged value
                    // next to the previously stored one.
                    Log.d(TAG,(purchasedHundredgames ? 1 : 0)+" "+data.getBoolean("hundredgames",false));
                    Log.d(TAG,(removedelay ? 1 : 0)+" "+data.getBoolean("removedelay",false));
                    Log.d(TAG,(set_pair_stats ? 1 : 0)+" "+data.getBoolean("pair_statistics",false));
                    Log.d(TAG,(set_premium ? 1 : 0)+" "+data.getBoolean("premiumApp",false));
                    // commit writes synchronously before the server request starts, so the
                    // restored flags are kept even if the request fails.
                    editor.commit();
                    // The stored email and password identify the account; the four flags go as 0
                    // or 1 in the order remove delay, pair statistics, hundred games, premium.
                    ServerRequests.updatePurchases(MainStoreActivity.this,
                            PreferenceManager.getDefaultSharedPreferences(MainStoreActivity.this).getString("email", ""),
                            PreferenceManager.getDefaultSharedPreferences(MainStoreActivity.this).getString("password", ""),
                            removedelay ? 1 : 0,
                            set_pair_stats ? 1 : 0,
                            purchasedHundredgames ? 1 : 0,
                            set_premium ? 1 : 0,
                            new ResponseCallback() {
                                @Override
                                public void onReply(String info) {
                                    AppUtils.showMessageDialog(MainStoreActivity.this, getString(R.string.yatzy_world),getString(R.string.restored));
                                    // Rebuilds the product rows from the current product details
                                    // after the server accepted the restored flags.
                                    scheduleRefresh();
                                    restoreButton.setEnabled(true);
                                }

                                @Override
                                public void onFailure(ServerError error) {
                                    AppUtils.showMessageDialog(MainStoreActivity.this, getString(R.string.yatzy_world), "Unable to restore purchases!");
                                }
                            });
                } else {
                    AppUtils.showMessageDialog(MainStoreActivity.this, getString(R.string.yatzy_world),"Unable to restore purchases!");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners, cached drawables and child views are released and the fields cleared, so the
        // destroyed screen's layout is not held; the null checks cover a screen that was never
        // fully built.
        if(backButton!=null) {
            backButton.reset();
        }

        DrawableCache.getInstance().clear();

        AppUtils.unbindDrawables(mainLayout);

        backButton = null;
        restoreButton = null;

        if(inappsContainer != null) {
            inappsContainer.removeAllViews();
        }
        inappsContainer = null;

        mainLayout = null;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Missing credentials finish the activity; the purchase connection below is still started
        // in either case.
        if(!isFinishing()) {
            checkCredentials();
        }

        PurchaseManager.getInstance().startConnection(this, new ProductDetailsCallback() {
            @Override
            public void onSuccess() {
                scheduleRefresh();
            }

            @Override
            public void onError(String info) {
                // Errors go to the main thread, where the loading dialog is dismissed and the
                // message is shown, with a null info replaced by an empty string.
                mainHandler.post(() -> showPurchaseError(info));
            }

            private void showPurchaseError(String info) {
                loadingDialog.dismiss();
                String errorDetails = info == null ? "" : info;
                AppUtils.showMessageDialog(MainStoreActivity.this, getString(R.string.yatzy_world),
                        "Unable to purchase items at the moment. Please try again later or contact Dice Studio for support.\n\n" + errorDetails);
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.main_store);
        mainLayout = this.findViewById(R.id.relativeLayout);

        inappsContainer = this.findViewById(R.id.inapps);

        restoreButton = this.findViewById(R.id.restoreButton);

        backButton = this.findViewById(R.id.backButton);
        backButton.bindActivity(this);
    }

    private void checkCredentials() {
        // An empty email or an empty password is enough to close the store, since the restore flow
        // sends both to the server.
        if(PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("") || PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals("")) {
            finish();
        }
    }

    /**
     * Builds one row. The icon size is 60 density-independent pixels converted to pixels (density
     * 2.0 gives 120), the next size is the bare density, and the purchased state is the boolean
     * preference keyed by the product's sku.
     */
    public View createItemView(PurchaseManager.ProductInfo purchaseData, ProductDetails productDetail, ViewFactory.RowPosition position) {
        Log.d(TAG, "purchaseData.prefKey "+purchaseData.sku+" "+PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(purchaseData.sku, false));
        return ViewFactory.createPurchaseView(getBaseContext(), position,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                purchaseData.icon,
                (int)(ViewFactory.getDisplayMetrics(this).density * 60),
                (int)(ViewFactory.getDisplayMetrics(this).density ), purchaseData.title, purchaseData.description,productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice(),
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(purchaseData.sku, false), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPurchase(purchaseData, productDetail, v);
                    }
                });
    }

    private void startPurchase(PurchaseManager.ProductInfo purchaseData, ProductDetails productDetail, View viewBeingClicked) {
        Log.d(TAG, "Vill k\u00f6pa "+purchaseData.sku);
        // Ownership is checked again at tap time, so a product whose flag became true after its
        // row was built is not sent to purchase.
        if(!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(purchaseData.sku, false)) {
            // The upgrade screen is opened through an action string, with the product id passed in
            // the purchaseitem extra.
            Intent intent = new Intent("com.dradebex.activity.UPGRADE");
            intent.putExtra("purchaseitem", productDetail.getProductId());
            startActivityForResult(intent, 10001);
        } else {
            AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), getString(R.string.upgrade_already_purchased));
        }
    }

    private void refreshItems() {
        // A posted refresh can run after finish(), for example when checkCredentials closed the
        // activity during onStart.
        if (isFinishing()) {
            return;
        }

        // Clearing first stops rows from being duplicated, since a refresh is posted after each
        // successful connection and after each restore.
        inappsContainer.removeAllViews();

        Collection<ProductDetails> details =
                PurchaseManager.getInstance().getProductDetails();

        // Each stream takes any one matching product, so rows always appear in the order remove
        // delay, pair stats, hundred games, premium, whatever the collection order; a product
        // missing from the details gets no row.
        details.stream().filter(d -> isRemoveDelay(d)).findAny().ifPresent(d -> addRemoveDelayItem(d));
        details.stream().filter(d -> isPairStats(d)).findAny().ifPresent(d -> addPairStatsItem(d));
        details.stream().filter(d -> isHundredGames(d)).findAny().ifPresent(d -> addHundredGamesItem(d));
        details.stream().filter(d -> isPremiumUpgrade(d)).findAny().ifPresent(d -> addPremiumItem(d));

        loadingDialog.dismiss();
        restoreButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Refreshes are always posted to the main handler because they are started from
     * purchase-manager and server callbacks.
     */
    private void scheduleRefresh() {
        mainHandler.post(() -> refreshItems());
    }

    private static boolean isRemoveDelay(ProductDetails details) {
        return details.getProductId().equals("com.dradebex.android.removedelay");
    }

    private void addRemoveDelayItem(ProductDetails details) {
        inappsContainer.addView(createItemView(
                PurchaseManager.getInstance().getProductInfo(details.getProductId()),
                details,
                ViewFactory.RowPosition.MIDDLE));
    }

    private static boolean isPairStats(ProductDetails details) {
        return details.getProductId().equals("com.dradebex.android.pairstats");
    }

    private void addPairStatsItem(ProductDetails details) {
        inappsContainer.addView(createItemView(
                PurchaseManager.getInstance().getProductInfo(details.getProductId()),
                details,
                ViewFactory.RowPosition.MIDDLE));
    }

    private static boolean isHundredGames(ProductDetails details) {
        return details.getProductId().equals("com.dradebex.android.hundredgames");
    }

    private void addHundredGamesItem(ProductDetails details) {
        inappsContainer.addView(createItemView(
                PurchaseManager.getInstance().getProductInfo(details.getProductId()),
                details,
                ViewFactory.RowPosition.MIDDLE));
    }

    private static boolean isPremiumUpgrade(ProductDetails details) {
        return details.getProductId().equals("com.dradebex.android.premiumupgrade");
    }

    /**
     * Premium is always added last, so it alone uses the BOTTOM row position while the others use
     * MIDDLE.
     */
    private void addPremiumItem(ProductDetails details) {
        inappsContainer.addView(createItemView(
                PurchaseManager.getInstance().getProductInfo(details.getProductId()),
                details,
                ViewFactory.RowPosition.BOTTOM));
    }
}
