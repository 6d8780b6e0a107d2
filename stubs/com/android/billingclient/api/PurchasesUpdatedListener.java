/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener: the outcome of a purchase flow
 * (see BillingClient). The list is null when the flow was cancelled.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
