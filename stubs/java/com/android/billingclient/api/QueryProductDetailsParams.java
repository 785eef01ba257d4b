// Stand-in for Play Billing's product query: the product ids asked for; each is its own builder.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the product ids, in order, and setProductType is ignored.
 */
public class QueryProductDetailsParams {
    final List<String> productIds = new ArrayList<>();

    public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(); }

    public QueryProductDetailsParams setProductList(List<Product> products) {
        for (Product product : products) productIds.add(product.productId);
        return this;
    }

    public QueryProductDetailsParams build() { return this; }

    public static class Product {
        private String productId;

        public static Product newBuilder() { return new Product(); }

        public Product setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Product setProductType(String productType) { return this; }

        public Product build() { return this; }
    }
}
