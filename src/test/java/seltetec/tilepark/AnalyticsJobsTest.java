/*
 * Tests that the game's analytics calls through JNIHelper reach Firebase Analytics, Adjust,
 * Firestore, Crashlytics, Remote Config, Messaging and the in-app update and review flows. Each
 * result is judged only by the log lines those SDK classes write under their own tags. Every test
 * starts with the launcher activity up, as LaunchedApp sets it, and moves time by hand on the main
 * looper. That lets exact delays, such as the 300 ms before an event is logged, be checked to the
 * millisecond. Most tests call loadAds first, because events sent before it are held and only
 * logged once it has run.
 */
package seltetec.tilepark;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import seltetec.ads.MaxInter;

public class AnalyticsJobsTest extends LaunchedApp {
    private static String fa() { return logs("FirebaseAnalytics"); }

    private static void ev(String name, String json) { JNIHelper.trackEvent(name, json); }

    /**
     * Returns the rest of the first log line under the tag that follows the prefix. The appended
     * "\n" gives indexOf an end when the match sits on the last line, so logs "getId abc\nx" with
     * prefix "getId " yield "abc".
     */
    private static String after(String tag, String prefix) {
        String l = logs(tag);
        int i = l.indexOf(prefix) + prefix.length();
        return l.substring(i, (l + "\n").indexOf('\n', i));
    }

    @Test
    public void trackEventSendsTypedFirebaseEventAndAdjustMilestones() {
        loadAds();
        // The payload mixes string, int, double, boolean and a nested object; the expected bundle
        // below holds only the four plain keys, in sorted order, so the nested object is dropped.
        ev("level_start", "{\"s\":\"a b\",\"i\":7,\"d\":2.5,\"b\":true,\"o\":{\"x\":1}}");
        // After 299 ms nothing is logged, and one more millisecond logs it, so the event goes out
        // exactly 300 ms after the call.
        idleFor(299);
        assertFalse(fa().contains("level_start"));
        idleFor(1);
        assertTrue(fa().contains("logEvent level_start {b=true, d=2.5, i=7, s=a b}"));
        // Milestones come both as named events and as level_completed payloads. The Adjust checks
        // below expect two tokens to be present and a third to appear exactly once.
        ev("level_10_completed", "");
        ev("fs_ad_view_20", "");
        ev("level_completed", "{\"level\":10}");
        ev("level_completed", "{\"level\":7}");
        ev("level_5_completed", "");
        idleFor(1000);
        String adjust = logs("Adjust");
        assertTrue(adjust.contains("trackEvent j0u1sf") && adjust.contains("trackEvent occby5"));
        assertEquals(1, count("Adjust", "trackEvent jq9jl4"));
        // A level_completed payload is still forwarded to Firebase as a plain event, whatever its
        // level.
        assertTrue(fa().contains("logEvent level_completed {level=7}"));
        // level_5_completed also starts the review flow on the live activity.
        assertTrue(logs("ReviewManager").contains("launchReviewFlow PlatformActivity"));
    }

    @Test
    public void trackEventEmptyBadPendingAndWithoutActivity() {
        ev("level_start", "{\"level\":1}");
        ev("level_completed", "{\"level\":2}");
        ev("tutorial_done", "");
        idleFor(1000);
        assertFalse(fa().contains("logEvent"));
        // Once loadAds has run, the held events are flushed with their payloads, and the empty
        // payload becomes an empty bundle.
        loadAds();
        idleFor(1000);
        String f = fa();
        assertTrue(f, f.contains("logEvent level_start {level=1}") && f.contains("logEvent level_completed {level=2}")
                && f.contains("logEvent tutorial_done {}"));
        ev("empty", "");
        // Malformed JSON makes the event be dropped entirely, while the empty string still logs an
        // empty bundle.
        ev("bad", "{level:");
        idleFor(400);
        assertTrue(fa().contains("logEvent empty {}"));
        assertFalse(fa().contains("logEvent bad"));
        // With the activity destroyed, a new event is not logged even after the usual delay.
        controller.pause().stop().destroy();
        ev("gone", "");
        idleFor(400);
        assertFalse(fa().contains("gone"));
    }

    @Test
    public void addDataStoresPlainValuesWithInstallationIdAndSeconds() {
        loadAds();
        JNIHelper.addData("progress", "{\"level\":5,\"name\":\"x\",\"ok\":false,\"o\":{\"a\":1},\"arr\":[1]}");
        // A payload that is not JSON adds no document, so exactly one add is counted.
        JNIHelper.addData("progress", "not json");
        idle();
        long now = System.currentTimeMillis() / 1000;
        String id = after("FirebaseInstallations", "getId ");
        String line = after("Firestore", "add progress/");
        assertEquals(1, count("Firestore", "add "));
        // The Firestore line reads "progress/<id> {…}", so the text after the first space is the
        // stored map.
        String doc = line.substring(line.indexOf(' ') + 1);
        long ts = Long.parseLong(doc.replaceAll(".*time_stamp=(\\d+).*", "$1"));
        // The stamp is in seconds, so it must lie within one second of now/1000.
        assertTrue(Math.abs(ts - now) <= 1);
        assertEquals("{firebase_id=" + id + ", level=5, name=x, ok=false, time_stamp=" + ts + "}", doc);
    }

    @Test
    public void remoteConfigSetsAdUnitsAndReachesGame() {
        // Seeded with a value so the check below shows that Remote Config overwrote it with an
        // empty string.
        MaxInter.ADMOB_ADUNIT_ID = "stale";
        loadAds();
        assertTrue(logs("FirebaseRemoteConfig").contains("fetchAndActivate"));
        assertTrue(logs("Ads").contains("SetRvAdUnits"));
        assertEquals("", MaxInter.ADMOB_ADUNIT_ID);
        // The game receives the fetched config as one JSON object with these five keys.
        assertTrue(logs("game").contains("handleRemoteConfig {\"iap_premium\":0,\"diff_flow\":0,\"restore_progress\":\"{}\","
                + "\"lvl_complete_collect_v13\":\"\",\"more_apps_set_v15\":0}"));
    }

    @Test
    public void appUpdateStartsOncePerVersionAboveCurrent() {
        loadAds();
        FirebaseManager fm = FirebaseManager.getInstance();
        // With no update available, neither version starts a flow.
        fm.checkForAppUpdate(10107);
        fm.checkForAppUpdate(10108);
        idleFor(1000);
        assertEquals(0, count("AppUpdateManager", "startUpdateFlow"));
        // Once an update is available, the calls for 10107, 10108 and a repeat of 10108 together
        // start exactly one immediate flow, and its shown event is logged once.
        AppUpdateManager.setUpdateAvailable(true);
        fm.checkForAppUpdate(10107);
        fm.checkForAppUpdate(10108);
        idleFor(1000);
        fm.checkForAppUpdate(10108);
        idleFor(1000);
        assertEquals(1, count("AppUpdateManager", "startUpdateFlow IMMEDIATE PlatformActivity"));
        assertEquals(1, count("FirebaseAnalytics", "logEvent gplay_app_update_shown {}"));
        // A higher version starts the flow again, taking the count to two.
        fm.checkForAppUpdate(10109);
        idleFor(1000);
        assertEquals(2, count("AppUpdateManager", "startUpdateFlow"));
    }

    @Test
    public void installationIdAndPushTokenReachCrashlyticsAndAdjust() {
        loadAds();
        // The installation id becomes the Crashlytics user id, and the messaging token becomes
        // Adjust's push token.
        assertEquals(after("FirebaseInstallations", "getId "), after("FirebaseCrashlytics", "setUserId "));
        assertEquals(after("FirebaseMessaging", "getToken "), after("Adjust", "setPushToken "));
    }

    @Test
    public void adjustAttributionReachesFirebaseOnceAndIsKept() {
        // Adjust is initialised when the application is created, before the test calls loadAds.
        assertTrue(logs("Adjust").contains("initSdk appToken=" + Constants.ADJUST_APP_TOKEN));
        loadAds();
        idleFor(6000);
        // After six seconds the Organic attribution is logged to Firebase exactly once, with its
        // empty fields kept as empty values.
        assertEquals(1, count("FirebaseAnalytics", "logEvent adjust_attribution {adgroup=, campaign=, creative=, network=Organic, trackerName=Organic, trackerToken="));
        Context app = RuntimeEnvironment.getApplication();
        // The tracker name is kept in the default shared preferences, named after the package with
        // "_preferences".
        assertEquals("Organic", app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getString("adjust_tracker_name", null));
        controller.pause().stop().destroy();
        // The application is created again and given 11 s, yet the whole test records one
        // getAttribution, so the kept name stops a second request.
        RuntimeEnvironment.getApplication().onCreate();
        idleFor(11000);
        AdjustManager.destroy();
        assertEquals(1, count("Adjust", "getAttribution"));
    }

    @Test
    public void adjustFollowsActivityAndGetsDeepLinks() {
        controller.pause();
        controller.resume();
        // The deep link arrives both through a new intent on a running activity and as the launch
        // intent of a fresh one; both reach Adjust.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("puzzlegame://next")));
        idle();
        controller.pause().stop().destroy();
        ActivityController<PlatformActivity> c = Robolectric.buildActivity(PlatformActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("puzzlegame://launch"))).setup();
        idle();
        c.pause().stop().destroy();
        String a = logs("Adjust");
        assertTrue(a, a.indexOf("onResume") < a.indexOf("onPause") && count("Adjust", "onResume") == 3 && count("Adjust", "onPause") == 3);
        assertTrue(a.contains("processDeeplink puzzlegame://next") && a.contains("processDeeplink puzzlegame://launch"));
    }

    @Test
    public void messagingServiceIsDeclaredAndReceivesMessages() {
        Context app = RuntimeEnvironment.getApplication();
        Intent i = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest must route the MESSAGING_EVENT action to FirMessagingService, which is the
        // first service matched.
        assertEquals(FirMessagingService.class.getName(), app.getPackageManager().queryIntentServices(i, 0).get(0).serviceInfo.name);
        Bundle b = new Bundle();
        b.putString("k", "v");
        Robolectric.buildService(FirMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        assertTrue(logs("FirebaseMessaging").contains("onMessageReceived Bundle[{k=v}]"));
    }
}
