/*
 * Stand-in for Google Play Billing's QueryPurchasesParams: the product type of a purchases query.
 * The BillingClient stand-in has only one type of product, so it does not read it.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
