// Stand-in for DT's fullscreen unit controller: a show posts
// the impression, then the dismissal; nothing once its spot is destroyed.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.StandIn;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListenerWithImpressionData listener;

    /**
     * The content controller is ignored here, while the Inneractive SDK uses it to play video
     * content.
     */
    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        Log.d("DT", "content controller added");
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData listener) {
        this.listener = listener;
    }

    /**
     * Nothing is drawn here: the impression and dismissal arrive back to back, and no click or
     * error event ever fires.
     */
    public void show(Activity activity) {
        InneractiveAdSpot shown = spot;
        Log.d("DT", "show" + (shown == null || !shown.ready ? ": not ready" : ""));
        if (shown == null || !shown.ready) return;
        shown.ready = false;
        StandIn.post(() -> {
            if (spot == null || listener == null) return;
            listener.onAdImpression(shown, new ImpressionData());
            listener.onAdDismissed(shown);
        });
    }
}
