package com.dradebex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the store tests. */
final class StoreTests {

    private StoreTests() {
    }

    /** Consumes what a test bought with BillingClient.testPurchase and left owned (the hook's list outlives a test). */
    static void consumeTestPurchases() {
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((result, list) -> { }).build();
        List<Purchase> owned = new ArrayList<>();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (result, list) -> owned.addAll(list));
        shadowOf(Looper.getMainLooper()).idle();
        for (Purchase purchase : owned) {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, token) -> { });
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
