// Stand-in for Play's in-app update status.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) { this.availability = availability; }

    public int updateAvailability() { return availability; }

    /**
     * Any update type is allowed whenever an update is available.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return availability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
