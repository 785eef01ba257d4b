// Stand-in for Play Billing's purchase-flow request: the product to buy; each is its own builder.
package com.android.billingclient.api;

import java.util.List;

/**
 * Keeps only the first entry's product details and drops any later entries in the list.
 */
public class BillingFlowParams {
    ProductDetails productDetails;

    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
        productDetails = list.get(0).productDetails;
        return this;
    }

    public BillingFlowParams build() { return this; }

    public static class ProductDetailsParams {
        private ProductDetails productDetails;

        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public ProductDetailsParams build() { return this; }
    }
}
