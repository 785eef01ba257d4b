// Stand-in for Play's in-app review: request and launch succeed, with no UI.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {}

    /**
     * Completes at once; Play answers asynchronously and may fail.
     */
    public Task<ReviewInfo> requestReviewFlow() {
        Log.d("ReviewManager", "requestReviewFlow");
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.d("ReviewManager", "launchReviewFlow " + activity.getClass().getSimpleName() + " (no UI)");
        return Tasks.forResult(null);
    }
}
