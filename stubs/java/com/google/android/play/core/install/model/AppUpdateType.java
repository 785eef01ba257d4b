// Stand-in for Play's in-app update types.
package com.google.android.play.core.install.model;

public interface AppUpdateType {
    int FLEXIBLE = 0, IMMEDIATE = 1;
}
