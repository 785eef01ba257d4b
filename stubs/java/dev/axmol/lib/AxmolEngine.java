// Stand-in for the Axmol engine's Java side: there is no GL thread here, so work meant for it is
// posted to the main looper.
package dev.axmol.lib;

import android.os.Handler;
import android.os.Looper;

public class AxmolEngine {
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
