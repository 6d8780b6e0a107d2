/*
 * Wraps the Play Billing client for four one-time in-app products. A caller runs initProducts
 * first, to build the display map and the details query, and then startConnection, whose
 * successful setup queries product details and stores them for getProductDetails.
 * launchPurchaseFlow keeps the caller's PurchaseCallback. Play then reports through
 * onPurchasesUpdated, each returned purchase is consumed, and the consume outcome goes to that
 * callback before it is dropped. clear drops all of this state, so initProducts and
 * startConnection must run again before the next use.
 */
package com.dradebex;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the purchases listener of the client built in startConnection, so all purchase
 * updates from Play arrive in onPurchasesUpdated.
 */
public class PurchaseManager implements PurchasesUpdatedListener {
    private static final String TAG = "PurchaseManager";

    /**
     * Null until startConnection runs and again after clear. While it is null, queryOwnedProducts
     * answers with an empty list, and the other billing calls need it set.
     */
    private BillingClient billingClient;
    /**
     * Product details from the last successful query; null before that query and after clear.
     */
    private List<ProductDetails> ListaProducts;
    /**
     * Built by initProducts. The setup path in startConnection queries with it, so initProducts
     * must run before the connection finishes.
     */
    private QueryProductDetailsParams productDetailsParams;
    /**
     * Set only when a billing flow launches with response 0, and cleared after one consume result
     * has been reported.
     */
    private PurchaseCallback purchaseCallback; // Callback for purchases
    private WeakReference<Activity> activityRef;

    /**
     * Keyed by the full product id. initProducts fills it and clear sets it to null, so
     * getProductInfo needs initProducts to have run since the last clear.
     */
    private Map < String, ProductInfo > productInfoMap = new HashMap < > ();

    // Singleton pattern
    private static PurchaseManager instance;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards; the
     * public constructor still allows separate instances.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized(PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    // Callback interfaces

    public interface OwnedProductsCallback {
        /**
         * The list holds product ids taken from the four known ids, one entry per matched
         * purchased item, and may be empty.
         */
        void onOwnedProducts(List < String > ownedProductIds);
    }

    /**
     * onSuccess fires after a purchase has been consumed; onError fires when the consume call
     * returns a non-OK result.
     */
    public interface PurchaseCallback {
        void onSuccess(Purchase purchase);

        void onError(String errorMessage);
    }

    /**
     * onSuccess means the product-details query after connection succeeded. onError also covers
     * setup failure and disconnection, and in those cases the message can be null.
     */
    public interface ProductDetailsCallback {
        void onSuccess();

        void onError(String errorMessage);
    }

    /**
     * Display data for one product: icon resource name, localized title and description, and a
     * short sku string. As an inner class, each instance keeps a reference to the PurchaseManager
     * that created it.
     */
    public class ProductInfo {
        public String sku;
        public String title;
        public String description;
        public String icon;
        public boolean owned;

        public ProductInfo(String icon, String title, String description, String sku) {
            this.icon = icon;
            this.title = title;
            this.description = description;
            this.sku = sku;
        }
    }

    /**
     * Adds one product id for each purchase whose state is 1 (purchased), matching ids by
     * substring in the purchase's toString text. When the response code is not 0 (OK) the list
     * stays empty, and the callback runs in every case.
     */
    private static void handleOwnedPurchases(List list, OwnedProductsCallback callback, BillingResult billingResult, List purchasesList) {
        Log.d(TAG, "queryPurchasesAsync " + billingResult);
        if (billingResult.getResponseCode() == 0) {
            for (Object obj: purchasesList) {
                Purchase purchase = (Purchase) obj;
                if (AppConstants.DEBUG) {
                    Log.d(TAG, "Purchase: " + purchase.toString());
                    Log.d(TAG, "SKU_HUNDREDGAMES: " + purchase.toString().contains("com.dradebex.android.hundredgames"));
                    Log.d(TAG, "SKU_PAIRSTATS: " + purchase.toString().contains("com.dradebex.android.pairstats"));
                    Log.d(TAG, "SKU_PREMIUM: " + purchase.toString().contains("com.dradebex.android.premiumupgrade"));
                    Log.d(TAG, "SKU_REMOVEDELAY: " + purchase.toString().contains("com.dradebex.android.removedelay"));
                    Log.d(TAG, "state: " + (purchase.getPurchaseState() == 1));
                }
                // Pending and unspecified states are skipped, so a purchase that is still awaiting
                // payment is not reported as owned.
                if (purchase.getPurchaseState() == 1) {
                    // Only the first id that matches, checked in the order hundredgames,
                    // pairstats, premiumupgrade, removedelay, is added for each purchase.
                    if (purchase.toString().contains("com.dradebex.android.hundredgames")) {
                        list.add("com.dradebex.android.hundredgames");
                    } else if (purchase.toString().contains("com.dradebex.android.pairstats")) {
                        list.add("com.dradebex.android.pairstats");
                    } else if (purchase.toString().contains("com.dradebex.android.premiumupgrade")) {
                        list.add("com.dradebex.android.premiumupgrade");
                    } else if (purchase.toString().contains("com.dradebex.android.removedelay")) {
                        list.add("com.dradebex.android.removedelay");
                    }
                }
            }
        }
        callback.onOwnedProducts(list);
    }

    /**
     * Answers at once with an empty list when there is no client; otherwise it answers from the
     * asynchronous purchases query.
     */
    public void queryOwnedProducts(OwnedProductsCallback callback) {
        List list = Lists.newArrayList();
        BillingClient billingClient = this.billingClient;
        if (billingClient == null) {
            callback.onOwnedProducts(list);
        } else {
            // Only the inapp product type is queried, which matches the four one-time products.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, purchasesList) -> {
                handleOwnedPurchases(list, callback, billingResult, purchasesList);
            });
        }
    }

    /**
     * Consuming completes the purchase and makes the item buyable again; the outcome reaches the
     * stored PurchaseCallback through handleConsumeResult.
     */
    void consumePurchase(Purchase purchase) {
        this.billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (billingResult, str) -> {
            handleConsumeResult(purchase, billingResult, str);
        });
    }

    /**
     * Reports to the callback stored by launchPurchaseFlow and then clears it. When one update
     * holds several purchases, only the first consume result to arrive is delivered.
     */
    private void handleConsumeResult(Purchase purchase, BillingResult billingResult, String str) {
        if (billingResult.getResponseCode() == 0) {
            PurchaseCallback purchaseCallback = this.purchaseCallback;
            if (purchaseCallback != null) {
                purchaseCallback.onSuccess(purchase);
            }
        } else {
            PurchaseCallback purchaseCallback2 = this.purchaseCallback;
            if (purchaseCallback2 != null) {
                purchaseCallback2.onError("BillingResult not OK");
            }
        }
        this.purchaseCallback = null;
    }

    /**
     * Static entry point used by the setup listener to start the details query on the given
     * manager.
     */
    static void onBillingConnected(PurchaseManager manager, ProductDetailsCallback callback) {
        manager.queryProductDetails(callback);
    }

    private void queryProductDetails(ProductDetailsCallback callback) {
        PurchaseManager manager = PurchaseManager.this;
        this.billingClient.queryProductDetailsAsync(this.productDetailsParams, (billingResult, list) -> {
            manager.handleProductDetailsResult(callback, billingResult, list);
        });
    }

    /**
     * On response 0 it stores the returned list as-is, replacing any earlier list, and calls
     * onSuccess; any other code gives onError with a fixed message.
     */
    private void handleProductDetailsResult(ProductDetailsCallback callback, BillingResult billingResult, List list) {
        Log.d(TAG, "onProductDetailsResponse " + billingResult);
        if (billingResult.getResponseCode() == 0) {
            Log.d(TAG, "onProductDetailsResponse list  " + Arrays.toString(list.toArray()));
            this.ListaProducts = list;
            callback.onSuccess();
        }
        else {
            Log.d(TAG, "Gick inte att hämta " + billingResult);
            callback.onError("Unable to fetch products from Google Play Store");
        }
    }

    public PurchaseManager() {}

    /**
     * Rebuilds the display map from the activity's string resources and prepares the details query
     * for all four ids. It recreates the map when clear has set it to null.
     */
    public void initProducts(Activity activity) {
        this.activityRef = new WeakReference < > (activity);
        if (this.productInfoMap == null) {
            this.productInfoMap = new HashMap < > ();
        }
        this.productInfoMap.clear();
        // Each entry maps the full Play product id to its icon name, title, description and short
        // sku.
        this.productInfoMap.put("com.dradebex.android.premiumupgrade", new ProductInfo("store_icons_premium", activity.getString(R.string.premium), activity.getString(R.string.premium_descr), "android_premium"));
        this.productInfoMap.put("com.dradebex.android.hundredgames", new ProductInfo("store_icons_unlock100", activity.getString(R.string.hundredgames), activity.getString(R.string.hundredgames_descr), "android_hundredgames"));
        this.productInfoMap.put("com.dradebex.android.removedelay", new ProductInfo("store_icons_removedelay", activity.getString(R.string.remove_delay), activity.getString(R.string.remove_delay_descr), "android_removedelay"));
        this.productInfoMap.put("com.dradebex.android.pairstats", new ProductInfo("store_icons_pairstatistics", activity.getString(R.string.pair_statistics), activity.getString(R.string.pair_statistics_descr), "android_pairstats"));
        // The query lists the same four ids as the map, all of the inapp type.
        this.productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId("com.dradebex.android.removedelay").setProductType("inapp").build(), QueryProductDetailsParams.Product.newBuilder().setProductId("com.dradebex.android.pairstats").setProductType("inapp").build(), QueryProductDetailsParams.Product.newBuilder().setProductId("com.dradebex.android.hundredgames").setProductType("inapp").build(), QueryProductDetailsParams.Product.newBuilder().setProductId("com.dradebex.android.premiumupgrade").setProductType("inapp").build())).build();
    }

    /**
     * Opens Play's purchase screen for one product. The callback is stored only when the launch
     * returns 0, so a failed launch keeps any earlier callback and reports nothing.
     */
    public void launchPurchaseFlow(Activity activity, ProductDetails productDetails, PurchaseCallback callback) {
        Log.d(TAG, "getSubscriptionOfferDetails " + productDetails);

        ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setIsOfferPersonalized(true)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult responseCode = this.billingClient.launchBillingFlow(activity, billingFlowParams);
        if (responseCode.getResponseCode() == 0) {
            Log.d(TAG, "Påbörjade köp");

            this.purchaseCallback = callback;
        }
    }

    /**
     * Drops the client, details, query parameters and display map. getProductDetails has handed
     * out the same list object that is cleared here.
     */
    public void clear() {
        this.activityRef = null;
        Map < String, ProductInfo > map = this.productInfoMap;
        if (map != null) {
            map.clear();
        }
        this.productInfoMap = null;
        this.billingClient = null;
        List<ProductDetails> list = this.ListaProducts;
        if (list != null) {
            list.clear();
        }
        this.ListaProducts = null;
        this.productDetailsParams = null;
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        Log.d(TAG, "onPurchasesUpdated billingResult " + billingResult + " -" + list);
        if (billingResult.getResponseCode() == 0) {
            for (Purchase purchase: list) {
                consumePurchase(purchase);
            }
        }
    }

    /**
     * Builds a new billing client with this object as the purchase listener and pending purchases
     * enabled, then connects. After a successful setup the details query runs and its result goes
     * to callback.
     */
    public void startConnection(Activity activity, ProductDetailsCallback callback) {
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        Log.d(TAG, "startConnection " + this.billingClient.getConnectionState());
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected ");
                // A disconnect that comes after a successful setup also sends onError to this same
                // callback.
                callback.onError("Billing Service Disconnected");
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished " + billingResult);
                if (billingResult.getResponseCode() == 0) {
                    PurchaseManager.onBillingConnected(PurchaseManager.this, callback);
                } else {
                    String errorMessage = null;
                    // Code 3 (billing unavailable) gets a sign-in hint; every other failure code
                    // passes a null message.
                    if (billingResult.getResponseCode() == 3) {
                        errorMessage = "Check that you are logged in to Google Play Store.";
                    }
                    callback.onError(errorMessage);
                }
            }
        });
    }

    /**
     * Key is the full product id, for example "com.dradebex.android.pairstats". Unknown ids give
     * null.
     */
    public ProductInfo getProductInfo(String sku) {
        return this.productInfoMap.get(sku);
    }

    /**
     * Null until the details query succeeds, and again after clear.
     */
    public List < ProductDetails > getProductDetails() {
        return this.ListaProducts;
    }
}
