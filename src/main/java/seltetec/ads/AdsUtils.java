/*
 * Static helpers: a connectivity check that gives false for a null context, a missing
 * ConnectivityManager or no connected active network, and debug logging under the tag Ads.
 */
package seltetec.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AdsUtils {
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void log(String message) { Log.d("Ads", message); }
}
