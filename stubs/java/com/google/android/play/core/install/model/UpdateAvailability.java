// Stand-in for Play's in-app update availability values.
package com.google.android.play.core.install.model;

public interface UpdateAvailability {
    int UPDATE_NOT_AVAILABLE = 1, UPDATE_AVAILABLE = 2;
}
