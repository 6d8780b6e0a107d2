package com.dradebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    private Activity activity;
    private PurchaseManager manager;
    private final List<String> owned = new ArrayList<>();
    private final List<Purchase> bought = new ArrayList<>();

    private final PurchaseManager.PurchaseCallback purchaseCallback = new PurchaseManager.PurchaseCallback() {
        @Override
        public void onSuccess(Purchase purchase) {
            bought.add(purchase);
        }

        @Override
        public void onError(String errorMessage) {
            throw new AssertionError(errorMessage);
        }
    };

    @Before
    public void connect() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = PurchaseManager.getInstance();
        manager.initProducts(activity);
        manager.startConnection(activity, new PurchaseManager.ProductDetailsCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ProductDetails product(String id) {
        for (ProductDetails details : manager.getProductDetails()) {
            if (details.getProductId().equals(id)) {
                return details;
            }
        }
        throw new AssertionError(id);
    }

    private List<String> queryOwned() {
        owned.clear();
        manager.queryOwnedProducts(owned::addAll);
        shadowOf(Looper.getMainLooper()).idle();
        return owned;
    }

    @Test
    public void productsComeBackUnownedWithPrices() {
        assertEquals(4, manager.getProductDetails().size());
        assertTrue(product("com.dradebex.android.premiumupgrade").getOneTimePurchaseOfferDetails().getFormattedPrice().length() > 0);
        assertEquals("Pair statistics", manager.getProductInfo("com.dradebex.android.pairstats").title);
        assertTrue(queryOwned().isEmpty());
    }

    @Test
    public void purchaseFlowWithoutTestHookIsCancelled() {
        manager.launchPurchaseFlow(activity, product("com.dradebex.android.removedelay"), purchaseCallback);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(bought.isEmpty());
        assertTrue(queryOwned().isEmpty());
    }

    @Test
    public void purchaseReachesCallbackOnlyAfterTestHook() {
        BillingClient.testPurchase("com.dradebex.android.pairstats");
        assertEquals(List.of("com.dradebex.android.pairstats"), queryOwned());

        manager.launchPurchaseFlow(activity, product("com.dradebex.android.pairstats"), purchaseCallback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, bought.size());
        assertEquals(List.of("com.dradebex.android.pairstats"), bought.get(0).getProducts());
        assertTrue(queryOwned().isEmpty()); // consumed right after buying
    }
}
