/*
 * Tests the store jobs run through JNIHelper against the BillingClient class used here. That
 * class's catalogue is filled per product with setProduct before the activity starts, so billing's
 * startup query sees it. The tests cover local prices and the delayed hand-over of a purchase to
 * the game. They also cover which purchases remove ads, error alerts, restore throttling, and
 * consume or acknowledge with revenue reporting. Store page intents and the level-five review are
 * checked too, and that nothing happens without a live activity. Outcomes are read from the game,
 * BillingClient, Adjust and Firebase log tags and from the shown dialogs.
 */
package seltetec.tilepark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** Issue 5: the store jobs, run through JNIHelper as the native game does. */
public class StoreTest extends LaunchedApp {
    /**
     * coins_large is left unlisted, so the store knows three products and buying it fails.
     */
    private static final String[] LISTED = {"coins_small", "remove_ads", "vip_pass"};

    /** The store lists three of the four products of products.json before billing queries them. */
    @Before
    @Override
    public void launch() throws Exception {
        // Listing happens before super.launch so billing's query at start finds these products;
        // they are listed as not paid.
        for (String sku : LISTED) list(sku, false);
        super.launch();
    }

    @After
    public void unlist() {
        // Resets each listed product with a null price and zero micros so later tests in the same
        // sandbox start from the unset state.
        for (String sku : LISTED) BillingClient.setProduct(sku, null, 0, null, false);
    }

    private static void list(String sku, boolean paid) {
        // Prices are given in micros: 990000 / 1e6 gives "$0.99", 2990000 gives "$2.99", 9990000
        // gives "$9.99".
        long micros = sku.equals("coins_small") ? 990_000 : sku.equals("remove_ads") ? 2_990_000 : 9_990_000;
        BillingClient.setProduct(sku, "$" + micros / 1e6, micros, "USD", paid);
    }

    /**
     * Runs the looper, then joins the messages of every dialog shown so far with "|", in the order
     * they appeared.
     */
    private static String alerts() {
        idle();
        return ShadowDialog.getShownDialogs().stream()
                .map(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage())).collect(Collectors.joining("|"));
    }

    /**
     * A banner height above zero is taken to mean ads are still shown.
     */
    private static boolean adsShown() {
        return JNIHelper.getBannerAdHeight() > 0;
    }

    /**
     * Hands a billing result straight to the activity's purchase listener.
     */
    private void answer(int code, List<Purchase> purchases) {
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases);
    }

    @Test
    public void localPriceListsTheProductsTheStoreKnows() {
        // The unlisted coins_large is absent from the answer.
        assertEquals("coins_small:$0.99&remove_ads:$2.99&vip_pass:$9.99", JNIHelper.getLocalPrice());
    }

    @Test
    public void paidPurchaseReachesTheGameAfterTheDelayAndRemovesAds() {
        list("remove_ads", true);
        JNIHelper.startPurchase("remove_ads");
        // Nothing reaches the game for 999 ms. At 1000 ms the non-consumable purchase is handed
        // over with consumable=false and the banner is gone.
        idleFor(999);
        assertEquals("", logs("game"));
        assertTrue(adsShown());
        idleFor(1);
        assertTrue(logs("game"), logs("game").matches("handlePurchase \\{.*\"productId\":\"remove_ads\".*} consumable=false"));
        assertFalse(adsShown());
        assertEquals("", alerts());
    }

    @Test
    public void unpaidGrantsNothingAndOnlyVipOrNonConsumablesRemoveAds() {
        // Left unpaid, remove_ads hands nothing over; after 1500 ms the game log has no
        // handlePurchase.
        JNIHelper.startPurchase("remove_ads");
        idleFor(1500);
        list("coins_small", true);
        JNIHelper.startPurchase("coins_small");
        idleFor(1000);
        // A paid consumable reaches the game but leaves ads showing.
        assertTrue(logs("game"), logs("game").matches("handlePurchase \\{.*\"coins_small\".*} consumable=true"));
        assertTrue(adsShown());
        list("vip_pass", true);
        JNIHelper.startPurchase("vip_pass");
        idleFor(1000);
        assertEquals(2, count("game", "handlePurchase"));
        // vip_pass arrives marked consumable, yet it still removes ads.
        assertTrue(logs("game").endsWith("consumable=true"));
        assertFalse(adsShown());
        assertEquals("", alerts());
    }

    @Test
    public void purchaseErrorsShowAlerts() throws Exception {
        // Alerts follow the calls in order. Buying unlisted coins_large gives Err2,
        // ITEM_ALREADY_OWNED gives "Already purchased", and ERROR shows its code 6. An OK purchase
        // in purchaseState 2 gives the not-completed alert.
        JNIHelper.startPurchase("coins_large");
        idle();
        answer(BillingResponseCode.ITEM_ALREADY_OWNED, null);
        answer(BillingResponseCode.ERROR, null);
        answer(BillingResponseCode.OK, List.of(new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":2}", "")));
        idleFor(2000);
        assertEquals("", logs("game"));
        // A new activity whose billing query has not answered yet.
        controller.pause().stop().destroy();
        // Built with create only, so the billing query has not answered. A purchase now gives Err1
        // and a restore fails, before start and resume run.
        controller = Robolectric.buildActivity(PlatformActivity.class, activity.getIntent()).create();
        activity = controller.get();
        JNIHelper.startPurchase("remove_ads");
        JNIHelper.restorePurchase();
        controller.start().resume().visible();
        assertEquals("Unable to complete your purchase! Err2|Already purchased! Please try restore purchase!"
                + "|Unable to complete your purchase! BillingResponseCode:6"
                + "|Your purchase isn't completed successfully. Please try restore purchase after sometime."
                + "|Unable to complete your purchase! Err1|Unable to restore your purchase!", alerts());
    }

    @Test
    public void restoreHandsPaidPurchasesAgainAtMostOnceInFiveSeconds() {
        list("remove_ads", true);
        // With remove_ads paid, it is handed to the game once within the first five seconds.
        idleFor(5000);
        assertEquals(1, count("game", "handlePurchase"));
        assertTrue(logs("game").contains("\"remove_ads\""));
        assertFalse(adsShown());
        JNIHelper.restorePurchase();
        // Through 4999 ms a restore hands nothing more. A call made once 5000 ms have passed hands
        // the purchase over again at once.
        idleFor(4999);
        assertEquals(1, count("game", "handlePurchase"));
        idleFor(1);
        JNIHelper.restorePurchase();
        idle();
        assertEquals(2, count("game", "handlePurchase"));
    }

    @Test
    public void acknowledgeConsumesOrAcknowledgesAndReportsRevenueUnlessSkipped() {
        loadAds();
        // t1 (coins_small, false) is consumed and reported with its listed 0.99 USD to Adjust and
        // twice to Firebase. t2 (remove_ads, true) is acknowledged and reported nowhere, hence the
        // single counts.
        JNIHelper.acknowledgePurchase("t1", "coins_small", false);
        JNIHelper.acknowledgePurchase("t2", "remove_ads", true);
        idle();
        assertTrue(logs("BillingClient").contains("consume t1 OK\nacknowledge t2 OK"));
        assertEquals(1, count("Adjust", "kc1pfh"));
        assertTrue(logs("Adjust").contains("trackEvent kc1pfh revenue=0.99 USD"));
        assertEquals(1, count("FirebaseAnalytics", "gplay_purchase"));
        assertTrue(logs("FirebaseAnalytics").contains(
                "logEvent gplay_purchase {currency=USD, value=0.99}\nlogEvent iap_proxy1 {currency=USD, value=0.99}"));
    }

    @Test
    public void rateAndMoreAppsOpenStorePagesAndLevelFiveRunsTheReview() {
        // Rate opens the store details page for this package, and more apps opens the constant
        // store URL.
        JNIHelper.rateApp();
        idle();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        JNIHelper.moreApps();
        idle();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Constants.MORE_APPS_GPLAY, more.getDataString());
        loadAds();
        // A level-five completion requests and then launches the review, and logs success rather
        // than failure.
        JNIHelper.trackEvent("level_5_completed", "");
        idleFor(300);
        assertTrue(logs("ReviewManager").contains("requestReviewFlow\nlaunchReviewFlow PlatformActivity"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent gplay_rate_successful {}"));
        assertFalse(logs("FirebaseAnalytics").contains("gplay_rate_fail"));
    }

    @Test
    public void withoutLiveActivityStoreCallsDoNothing() {
        controller.pause().stop().destroy();
        JNIHelper.startPurchase("remove_ads");
        JNIHelper.restorePurchase();
        JNIHelper.acknowledgePurchase("t1", "coins_small", false);
        JNIHelper.rateApp();
        JNIHelper.moreApps();
        idle();
        // With no live activity the price list is empty and no intent, dialog or consume follows
        // from the calls above.
        assertEquals("", JNIHelper.getLocalPrice());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", alerts());
        assertFalse(logs("BillingClient").contains("consume"));
    }
}
