/*
 * Stand-in for Google Play Billing's ConsumeResponseListener: the answer of
 * BillingClient.consumeAsync, with the consumed purchase token (see BillingClient).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
