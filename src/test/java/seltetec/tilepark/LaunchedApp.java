package seltetec.tilepark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import seltetec.ads.AdsManager;
import seltetec.ads.MaxInter;

import java.time.Duration;
import java.util.stream.Collectors;

/** Starts the app as Android does: the manifest's Game, then the launcher intent's activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    protected ActivityController<PlatformActivity> controller;
    protected PlatformActivity activity;

    @Before
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<PlatformActivity> cls = (Class<PlatformActivity>) Class.forName(launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(cls, launcher).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void finish() throws Exception {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        // What the stand-ins and the process keep across tests in one sandbox.
        AdsManager.setAdsEnabled(true);
        MaxAd.setTestRevenue(0);
        MaxInter.s_Revenue = 0;
        MaxInter.ADMOB_ADUNIT_ID = "";
        AppUpdateManager.setUpdateAvailable(false);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The log lines written under a tag so far, one a line. */
    protected static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /** How many times a text stands in the log lines of a tag. */
    protected static int count(String tag, String text) {
        String all = logs(tag);
        return (all.length() - all.replace(text, "").length()) / text.length();
    }

    /** Starts ads as the native game does and waits for the SDK and Firebase to come up. */
    protected void loadAds() {
        JNIHelper.loadAds(12, 3, true, false);
        idleFor(2500);
    }
}
