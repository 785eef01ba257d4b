/*
 * A Play Billing client connects on create. When setup succeeds it loads INAPP details for each
 * configured product, builds a price string for the game and, 5 s later, restores owned purchases.
 * startPurchase launches the store flow for a loaded product, and the store reports results to
 * onPurchasesUpdated. That method alerts on cancel, already-owned, error or pending purchases, and
 * passes completed ones to handlePurchase at one-second intervals. handlePurchase hands the
 * purchase JSON to native code and may turn ads off. acknowledgePurchase consumes or acknowledges
 * by token and, unless told to skip, reports the price to Adjust and Firebase. Until details load,
 * mProductDetails is null.
 */
package seltetec.tilepark;

import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import dev.axmol.lib.AxmolEngine;

import seltetec.ads.AdsManager;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity registers itself as the purchase listener through setListener, so every store
 * purchase result arrives in onPurchasesUpdated.
 */
public abstract class BillingActivity extends GameActivity implements PurchasesUpdatedListener {
    /**
     * Set when a restore starts and cleared by a 5 s timer, not when the query finishes.
     */
    boolean mRestoringPurchase = false;
    private BillingClient mBillingClient = null;
    /**
     * Null until a product query succeeds; purchase and restore refuse to run while it is null.
     */
    private List<ProductDetails> mProductDetails = null;
    /**
     * Empty until details load; later holds "id:price" pairs joined by "&".
     */
    private String mLocalizedPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pending purchases are enabled for one-time products, which is why onPurchasesUpdated can
        // see PENDING states.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .setListener(BillingActivity.this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Products are queried only on a successful setup; the disconnect callback is
                    // empty, so no reconnect or re-query follows.
                    queryItems();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The connection is closed before the superclass tears down the activity.
        mBillingClient.endConnection();
        super.onDestroy();
    }

    private void queryItems() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        // Each configured product becomes one INAPP entry keyed by its sku.
        for (IProduct iProduct : mIProducts) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(iProduct.sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // On failure the previous details and price string stay as they were.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }

                    mProductDetails = productDetailsList;
                    mLocalizedPrice = "";

                    // Builds "sku:price&sku:price&..."
                    for (ProductDetails productDetails : productDetailsList) {
                        // E.g. products "coins_100" and "no_ads" give
                        // "coins_100:$0.99&no_ads:$2.99" once the trailing "&" is removed; a
                        // product without a one-time offer makes requireNonNull throw.
                        String priceEntry = productDetails.getProductId() + ":" + Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice() + "&";
                        mLocalizedPrice += priceEntry;
                    }

                    if (mLocalizedPrice.endsWith("&")) {
                        mLocalizedPrice = mLocalizedPrice.substring(0, mLocalizedPrice.length() - 1);
                    }

                    // Owned purchases are restored automatically 5 s after details load, unless
                    // the activity is gone by then.
                    runDelayed(() -> {
                        if (!isDestroyed()) {
                            if (mProductDetails != null) {
                                restorePurchase();
                            }
                        }
                    }, 5000);
                }
        );
    }

    @Override
    public String getLocalizedPrice() {
        return mLocalizedPrice;
    }

    /**
     * Runs on the main thread: Err1 means details are not loaded, and Err2 means the id matched no
     * loaded product, compared ignoring case.
     */
    @Override
    public void startPurchase(String productId) {
        run(() -> {
            if (mProductDetails == null) {
                alert("Unable to complete your purchase! Err1");
                return;
            }

            ProductDetails productDetails = null;

            for (ProductDetails pDetails : mProductDetails) {
                if (pDetails.getProductId().equalsIgnoreCase(productId)) {
                    productDetails = pDetails;
                    break;
                }
            }

            if (productDetails == null) {
                alert("Unable to complete your purchase! Err2");
                return;
            }

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // The outcome is not returned here; the client reports it later to onPurchasesUpdated.
            mBillingClient.launchBillingFlow(this, billingFlowParams);
        });
    }

    @Override
    public void restorePurchase() {
        run(() -> {
            // Calls within 5 s of a restore are dropped: an automatic restore at load followed by
            // a user tap 2 s later runs the query once.
            if (mRestoringPurchase) return;

            mRestoringPurchase = true;
            runDelayed(() -> mRestoringPurchase = false, 5000);

            if (mProductDetails != null) {
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (billingResult, purchases) -> {
                            // Only PURCHASED entries are handled, and each product id inside one
                            // purchase is handled separately with the same JSON.
                            for (Purchase purchase : purchases) {
                                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    for (String productID : purchase.getProducts()) {
                                        IProduct product = getIProduct(productID);
                                        handlePurchase(productID, purchase.getOriginalJson(), product.consumable);
                                    }
                                }
                            }
                        }
                );
            } else {
                alert("Unable to restore your purchase!");
            }
        });
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Checks run in order: cancel is silent, already-owned and errors alert, and only an OK
        // result with a non-null list goes on.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            return;
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            alert("Already purchased! Please try restore purchase!");
            return;
        }

        // An OK result with a null list also shows this alert.
        if (purchases == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            alert("Unable to complete your purchase! BillingResponseCode:" + billingResult.getResponseCode());
            return;
        }

        // Completed purchases are handled one second apart
        int tid = 0;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                alert("Your purchase isn't completed successfully. Please try restore purchase after sometime.");
                continue;
            }

            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            // Completed purchases are handled 1 s, 2 s, 3 s after this call; pending and other
            // states are skipped without advancing the counter.
            runDelayed(() -> {
                for (String productID : purchase.getProducts()) {
                    IProduct product = getIProduct(productID);
                    handlePurchase(productID, purchase.getOriginalJson(), product.consumable);
                }
            }, ++tid * 1000L);
        }
    }

    @Override
    public void acknowledgePurchase(String token, String productID, boolean skip) {
        run(() -> {
            IProduct product = getIProduct(productID);

            // Consumables are consumed and all other products acknowledged; both result callbacks
            // are empty, so failures are not reported.
            if (product.consumable) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

                mBillingClient.consumeAsync(consumeParams, (builtResult, outToken) -> {
                });
            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> {
                });
            }

            // With skip set, only the consume or acknowledge step runs and no revenue is reported.
            if (!skip) {
                ProductDetails productDetails = null;

                for (ProductDetails pDetails : mProductDetails) {
                    // This match is case-sensitive, unlike the one in startPurchase; an id with no
                    // loaded details reports nothing.
                    if (pDetails.getProductId().equals(productID)) {
                        productDetails = pDetails;
                        break;
                    }
                }

                if (productDetails == null) return;

                String currency = Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails()).getPriceCurrencyCode();
                long amount = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                // Prices come in micros, so 990000 becomes 0.99.
                double price = amount / 1000000.0;

                // Every reported purchase uses the same revenue token, whatever the product.
                AdjustManager.trackRevenueEvent("kc1pfh", price, currency);

                Bundle bundle = new Bundle();
                bundle.putDouble("value", price);
                bundle.putString("currency", currency);

                FirebaseManager.trackEvent("gplay_purchase", bundle);
                FirebaseManager.trackEvent("iap_proxy1", bundle);
            }
        });
    }

    private void handlePurchase(String productID, String json, boolean isConsumable) {
        IProduct iProduct = getIProduct(productID);

        // The purchase JSON and consumable flag go to native code on the GL thread.
        AxmolEngine.runOnGLThread(() -> JNIHelper.handlePurchase(json, isConsumable));

        // Ads are turned off for any non-consumable, and for types "Remove Ads" or "VIP" (ignoring
        // case) even when consumable.
        if (!isConsumable || iProduct.type.equalsIgnoreCase("Remove Ads") || iProduct.type.equalsIgnoreCase("VIP")) {
            AdsManager.setAdsEnabled(false);
        }
    }
}
