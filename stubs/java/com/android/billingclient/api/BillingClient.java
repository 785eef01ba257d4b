// Stand-in for Google Play Billing's client. The store lists no product and nothing is paid unless a
// test calls setProduct. Answers come on the main looper. It is its own builder.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Keeps the catalogue and the paid purchases in static maps that every client shares and only
 * setProduct fills. Every callback is posted to the main looper. Unlike Play Billing,
 * startConnection always succeeds and neither query looks at the product type. launchBillingFlow
 * shows no screen and reports USER_CANCELED unless the product was set as paid. Acknowledging
 * changes nothing, and consuming removes the purchase, so queryPurchasesAsync stops returning it.
 */
public class BillingClient {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    /** The paid, not yet consumed purchase of each listed product. */
    private static final Map<String, Purchase> paid = new LinkedHashMap<>();
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;

    /** Test hook: lists sku with its price and, if paid, a paid purchase of it; a null price unlists it. */
    public static void setProduct(String sku, String formattedPrice, long priceMicros, String currency, boolean isPaid) {
        paid.remove(sku);
        products.remove(sku);
        if (formattedPrice != null) products.put(sku, new ProductDetails(sku, formattedPrice, priceMicros, currency));
        if (formattedPrice != null && isPaid) paid.put(sku, Purchase.paid(sku, UUID.randomUUID().toString()));
        log("setProduct " + sku + " " + formattedPrice + " " + priceMicros + " " + currency + " paid=" + isPaid);
    }

    private static void log(String line) { Log.d("BillingClient", line); }

    public static BillingClient newBuilder(Context context) { return new BillingClient(); }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) { return this; }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() { return this; }

    public void startConnection(BillingClientStateListener l) {
        log("startConnection OK");
        main.post(() -> l.onBillingSetupFinished(OK));
    }

    public void endConnection() { log("endConnection"); }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, BiConsumer<BillingResult, List<ProductDetails>> l) {
        List<ProductDetails> found = new ArrayList<>();
        for (String id : params.productIds) if (products.containsKey(id)) found.add(products.get(id));
        log("queryProductDetails " + params.productIds + " -> " + found);
        main.post(() -> l.accept(OK, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.productDetails.getProductId();
        Purchase purchase = paid.get(sku);
        log("launchBillingFlow " + sku + " -> " + (purchase == null ? "USER_CANCELED" : "OK " + purchase.getOriginalJson()));
        main.post(() -> listener.onPurchasesUpdated(purchase == null
                ? BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build() : OK,
                purchase == null ? null : List.of(purchase)));
        return OK;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, BiConsumer<BillingResult, List<Purchase>> l) {
        List<Purchase> purchases = new ArrayList<>(paid.values());
        log("queryPurchases " + params.productType + " -> " + paid.keySet());
        main.post(() -> l.accept(OK, purchases));
    }

    /** Consuming takes the purchase away, so it is no longer restored. */
    public void consumeAsync(ConsumeParams params, BiConsumer<BillingResult, String> l) {
        paid.values().removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        log("consume " + params.purchaseToken + " OK");
        main.post(() -> l.accept(OK, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, Consumer<BillingResult> l) {
        log("acknowledge " + params.purchaseToken + " OK");
        main.post(() -> l.accept(OK));
    }

    public interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, ERROR = 6, ITEM_ALREADY_OWNED = 7;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }
}
