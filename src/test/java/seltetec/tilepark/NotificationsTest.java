/*
 * Tests notification scheduling, the notification permission request and device queries, all made
 * through JNIHelper. The queries are connectivity, haptics, notch height, store name, country code
 * and alerts. Their effects are read from Robolectric shadows of the alarm, notification,
 * connectivity and telephony services and of the GL view. A last test checks that each call does
 * nothing, or answers false or zero, once the activity is destroyed.
 */
package seltetec.tilepark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.*;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.List;

/** Issue 6: notifications and device answers, run through JNIHelper as the native game does. */
public class NotificationsTest extends LaunchedApp {
    /**
     * The only permission requested; it is compared against the extras of the permission request
     * intent.
     */
    private static final String[] PERM = {Manifest.permission.POST_NOTIFICATIONS};

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /**
     * Sends the next alarm's PendingIntent and runs the looper so the notification is posted.
     * getNextScheduledAlarm also takes the alarm off the shadow's list. Exactly one notification
     * must then exist, so a later fire replacing an earlier one is checked as well.
     */
    private Notification fire() throws Exception {
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        List<Notification> all = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Samples the centre pixel of the large icon and reports whether green outweighs red, which
     * tells the two schedulable icons apart.
     */
    private static boolean greenIcon(Notification n) {
        Bitmap b = n.getLargeIcon().getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.green(c) > Color.red(c);
    }

    @Test
    public void scheduledNotificationReplacesTheLastAndShowsItsTextAndIcon() throws Exception {
        JNIHelper.scheduleNotif(1, "Level up", "Come back", 60);
        // The second schedule replaces the first alarm, so one alarm remains. It is due at now +
        // 120 × 1000 = 120000 ms of elapsed realtime.
        JNIHelper.scheduleNotif(2, "Spin", "Wheel ready", 120);
        idle();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(SystemClock.elapsedRealtime() + 120_000, alarms().peekNextScheduledAlarm().triggerAtTime);
        // The text of the latest schedule is kept in the default preferences under push_txt.
        assertEquals("Wheel ready", activity.getSharedPreferences("seltetec.tilepark_preferences", 0).getString("push_txt", ""));
        Notification n = fire();
        assertEquals("general_notif", n.getChannelId());
        assertEquals("Spin", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Wheel ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat, n.getSmallIcon().getResId());
        assertEquals(PlatformActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(greenIcon(n));
        // Rescheduling id 1 after the first notification fired still leaves one notification,
        // carrying id 1's text and the green icon.
        JNIHelper.scheduleNotif(1, "Level up", "Come back", 60);
        idle();
        n = fire();
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(greenIcon(n));
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhileDeniedAndTheAnswerTracked() {
        loadAds();
        // While the permission is granted, asking starts no request.
        shadowOf(activity.getApplication()).grantPermissions(PERM);
        JNIHelper.reqNotifPermission();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity.getApplication()).denyPermissions(PERM);
        JNIHelper.reqNotifPermission();
        idle();
        // Once denied, the request goes out with request code 1 and exactly the notification
        // permission.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, ask.requestCode);
        assertArrayEquals(PERM, ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Denied then granted answers are each tracked, in that order, once 300 ms have passed.
        activity.onRequestPermissionsResult(1, PERM, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, PERM, new int[]{PackageManager.PERMISSION_GRANTED});
        idleFor(300);
        assertTrue(logs("FirebaseAnalytics").contains(
                "logEvent notification_permission_denied {}\nlogEvent notification_permission_granted {}"));
    }

    @Test
    public void deviceAnswers() {
        assertTrue(JNIHelper.isConnected());
        // With no active network the answer turns false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(JNIHelper.isConnected());
        ShadowView gl = shadowOf(activity.getGLSurfaceView());
        // Type 1 maps to VIRTUAL_KEY and type 2 to KEYBOARD_TAP on the GL view.
        JNIHelper.performHapticFeedback(1);
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, gl.lastHapticFeedbackPerformed());
        JNIHelper.performHapticFeedback(2);
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, gl.lastHapticFeedbackPerformed());
        // With no cutout the height is 0. Feeding the insets controller a state with an 80 px top
        // cutout makes it 80.
        assertEquals(0, JNIHelper.getTopNotchHeight());
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(40, 0, 60, 80), null, null));
        root.getInsetsController().onStateChanged(state);
        idle();
        assertEquals(80, JNIHelper.getTopNotchHeight());
        assertEquals("gplay", JNIHelper.getAppStore());
        ShadowTelephonyManager tm = shadowOf(activity.getSystemService(TelephonyManager.class));
        // A two-letter network country is upper-cased, while a three-letter one gives an empty
        // string.
        tm.setNetworkCountryIso("de");
        assertEquals("DE", BaseGameActivity.getCountryCode(activity));
        tm.setNetworkCountryIso("deu");
        assertEquals("", BaseGameActivity.getCountryCode(activity));
        activity.alert("Hello");
        idle();
        assertEquals("Hello", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void withoutLiveActivityCallsDoNothingOrAnswerZero() {
        ShadowView gl = shadowOf(activity.getGLSurfaceView());
        controller.pause().stop().destroy();
        JNIHelper.scheduleNotif(1, "Level up", "Come back", 60);
        JNIHelper.reqNotifPermission();
        JNIHelper.performHapticFeedback(1);
        activity.alert("Hello");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(JNIHelper.isConnected());
        assertEquals(0, JNIHelper.getTopNotchHeight());
        assertEquals(-1, gl.lastHapticFeedbackPerformed());
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
