// Stand-in for Play's in-app updates: the store reports no update unless a test calls
// setUpdateAvailable; starting the update flow succeeds, with no UI.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    private static boolean updateAvailable;

    AppUpdateManager() {}

    /** Test hook: makes the store report an update, or none again. */
    public static void setUpdateAvailable(boolean available) {
        Log.d("AppUpdateManager", "setUpdateAvailable " + (updateAvailable = available));
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        Log.d("AppUpdateManager", "getAppUpdateInfo " + (updateAvailable ? "UPDATE_AVAILABLE" : "UPDATE_NOT_AVAILABLE"));
        return Tasks.forResult(new AppUpdateInfo(updateAvailable
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    public Task<Integer> startUpdateFlow(AppUpdateInfo info, Activity activity, AppUpdateOptions options) {
        Log.d("AppUpdateManager", "startUpdateFlow " + (options.appUpdateType == AppUpdateType.IMMEDIATE
                ? "IMMEDIATE " : "FLEXIBLE ") + activity.getClass().getSimpleName());
        return Tasks.forResult(Activity.RESULT_OK);
    }
}
