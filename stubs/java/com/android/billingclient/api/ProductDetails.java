// Stand-in for Play Billing's product details: id and one-time price.
package com.android.billingclient.api;

/**
 * getOneTimePurchaseOfferDetails never returns null here, unlike Play Billing for products that
 * are not one-time.
 */
public class ProductDetails {
    private final String productId, formattedPrice, currency;
    private final long priceMicros;

    ProductDetails(String productId, String formattedPrice, long priceMicros, String currency) {
        this.productId = productId;
        this.formattedPrice = formattedPrice;
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    public String getProductId() { return productId; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return new OneTimePurchaseOfferDetails(); }

    @Override
    public String toString() { return productId + ":" + formattedPrice; }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() { return formattedPrice; }

        public long getPriceAmountMicros() { return priceMicros; }

        public String getPriceCurrencyCode() { return currency; }
    }
}
