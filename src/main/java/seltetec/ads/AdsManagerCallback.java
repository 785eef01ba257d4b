package seltetec.ads;

import android.os.Bundle;

/**
 * Receives AdsManager's ad events on the main looper; info may be null.
 */
public interface AdsManagerCallback {
    void onNewAdEvent(String event, Bundle info);
}
