/*
 * Launches the app from its launcher intent and echoes every log line to stdout. It then calls
 * each JNIHelper entry point in turn and prints the call with an answer read one second later.
 * Alarms and started activities are read through Robolectric shadows, so the output shows where
 * notifications, store pages and permission requests led.
 */
package seltetec.tilepark;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import dev.axmol.lib.AxmolGLSurfaceView;

import java.util.function.Supplier;

/**
 * The README's start command (not part of the test run): starts the app from its launcher intent,
 * plays the native game's part through JNIHelper and prints every log line to stdout.
 */
public class StartApp extends LaunchedApp {
    /**
     * Lines logged while the application was created are printed first. Setting ShadowLog.stream
     * then makes each later line print as it is written, before super.launch starts the activity.
     */
    @Before
    @Override
    public void launch() throws Exception {
        // The application was created before this runs: its lines are printed first.
        ShadowLog.getLogs().forEach(line -> System.out.println(line.tag + ": " + line.msg));
        ShadowLog.stream = System.out;
        super.launch();
        System.out.println("---- started: " + activity.getLocalClassName() + " resumed, GL view focused: "
                + AxmolGLSurfaceView.getInstance().isFocused() + ", products: " + activity.mIProducts.size());
    }

    /** Lets a second pass, then prints the call and what it led to. */
    private static void game(String call, Supplier<Object> result) {
        // Waits one second so delayed work has run before the result is read. A null supplier or a
        // null answer prints only the call.
        idleFor(1000);
        Object answer = result != null ? result.get() : null;
        System.out.println("---- JNIHelper." + call + (answer != null ? " -> " + answer : ""));
    }

    @Test
    public void run() throws Exception {
        // loadAds gets three seconds here, plus the second inside game, for the SDK and Firebase
        // to come up.
        JNIHelper.loadAds(12, 3, true, false);
        idleFor(3000);
        game("loadAds(12, 3, true, false)", null);
        game("isAdAvailable(0)", () -> JNIHelper.isAdAvailable(0));
        JNIHelper.showInterstitialAd();
        game("showInterstitialAd()", null);
        JNIHelper.showRewardedVideo("shop", "coins");
        game("showRewardedVideo(shop, coins)", null);
        JNIHelper.showBannerAd();
        game("showBannerAd()", () -> JNIHelper.getBannerAdHeight());
        JNIHelper.showNativeAd();
        game("showNativeAd()", () -> JNIHelper.getMrecAdHeight());
        JNIHelper.muteAds(true);
        game("muteAds(true)", null);
        game("getCountryMAX()", () -> JNIHelper.getCountryMAX());
        game("getRevenueRatioRI()", () -> JNIHelper.getRevenueRatioRI());
        JNIHelper.trackEvent("level_completed", "{\"level\":5,\"stars\":3}");
        game("trackEvent(level_completed, {level:5, stars:3})", null);
        JNIHelper.trackEvent("level_5_completed", "");
        game("trackEvent(level_5_completed)", null);
        JNIHelper.addData("progress", "{\"level\":5}");
        game("addData(progress, {level:5})", null);
        JNIHelper.scheduleNotif(1, "Level up", "Come back and play", 60);
        game("scheduleNotif(1, Level up, Come back and play, 60)", null);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Fires the scheduled alarm by hand so the printed result lists the posted notification.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        game("scheduleNotif: the alarm fires", () -> shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()
                .stream().map(n -> n.getChannelId() + ": " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT)).toList());
        JNIHelper.reqNotifPermission();
        // getNextStartedActivity takes the intent off the shadow's queue, so each later read shows
        // only what was started since.
        game("reqNotifPermission()", () -> shadowOf(activity).getNextStartedActivity());
        game("getLocalPrice()", () -> JNIHelper.getLocalPrice());
        JNIHelper.startPurchase("remove_ads");
        // The purchase's outcome is read from the message of the latest alert dialog.
        game("startPurchase(remove_ads)", () -> "alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        JNIHelper.restorePurchase();
        game("restorePurchase()", null);
        JNIHelper.rateApp();
        game("rateApp()", () -> shadowOf(activity).getNextStartedActivity());
        JNIHelper.moreApps();
        game("moreApps()", () -> shadowOf(activity).getNextStartedActivity());
        game("isConnected()", () -> JNIHelper.isConnected());
        JNIHelper.performHapticFeedback(1);
        game("performHapticFeedback(1)", null);
        game("getTopNotchHeight()", () -> JNIHelper.getTopNotchHeight());
        game("getAppStore()", () -> JNIHelper.getAppStore());
    }
}
