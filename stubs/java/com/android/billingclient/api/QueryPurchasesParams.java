// Stand-in for Play Billing's purchases query: the product type; it is its own builder.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() { return this; }
}
