// Stand-in for DT's ad spot. Its requests carry no Context, so
// there is no network check: a request always answers loaded, on the main looper.
package com.fyber.inneractive.sdk.external;

import android.util.Log;

import com.applovin.sdk.StandIn;

/**
 * Unlike the Inneractive SDK, which fetches an ad over the network and may report a failure, a
 * request here never fails.
 */
public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);
        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController controller;
    private RequestListener listener;
    boolean ready;

    InneractiveAdSpot() {}

    public void addUnitController(InneractiveUnitController controller) {
        this.controller = controller;
        controller.spot = this;
    }

    public void setRequestListener(RequestListener listener) { this.listener = listener; }

    public void requestAd(InneractiveAdRequest request) {
        Log.d("DT", "request " + request.spotId + ": loaded");
        StandIn.post(() -> {
            if (listener == null) return;
            ready = true;
            listener.onInneractiveSuccessfulAdRequest(this);
        });
    }

    public boolean isReady() { return ready; }
    public InneractiveUnitController getSelectedUnitController() { return controller; }

    public void destroy() {
        Log.d("DT", "destroy spot");
        listener = null;
        ready = false;
        if (controller != null) controller.spot = null;
    }
}
