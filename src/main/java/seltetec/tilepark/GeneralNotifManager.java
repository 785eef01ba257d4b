/*
 * Schedules a single local reminder. scheduleNotif sets an alarm that broadcasts to this receiver,
 * and onReceive reads the title, text and type stored beforehand in shared preferences and posts a
 * notification on the general channel. On API 26 and above, that channel must exist for the
 * notification to show, and GameActivity creates it in onCreate.
 */
package seltetec.tilepark;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

public class GeneralNotifManager extends BroadcastReceiver {

    public static void createNotifChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String DESC = "General notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(Constants.NOTIF_CHANNEL_GENERAL, DESC, importance);
            channel.setDescription(DESC);
            channel.enableLights(true);
            channel.setLightColor(0xffff00ff);
            channel.enableVibration(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void cancelNotif(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Built with the same request code 1 and the same target as in scheduleNotif, so it
        // matches the pending alarm and cancels it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, GeneralNotifManager.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(alarmIntent);
    }

    public static void scheduleNotif(Context context, int seconds)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, GeneralNotifManager.class), PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; e.g. seconds 3600
        // fires about 3,600,000 ms from now. The 1000L factor keeps the product in long
        // arithmetic.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (1000L * seconds), alarmIntent);
    }

    private static void createNotif(Context context, int type, String text, String title)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Constants.NOTIF_CHANNEL_GENERAL);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setAutoCancel(true);
        mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
        mBuilder.setSmallIcon(R.drawable.ic_stat);

        // Type 1 picks the level-up image; any other type uses the fortune-wheel image.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), type == 1 ? R.drawable.notification_icon_level_up : R.drawable.notification_icon_fortune_wheel);
        mBuilder.setLargeIcon(bm);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Tapping the notification opens PlatformActivity.
        Intent i = new Intent(context, PlatformActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed ID 1, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(1 /* ID of notification */, mBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults are type 1 and an empty title and text when nothing was stored.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String title = prefs.getString("push_title", "");
        String txt = prefs.getString("push_txt", "");
        createNotif(context, prefs.getInt("push_type", 1), txt, title);
    }
}
