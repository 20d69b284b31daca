// Stand-in for Google Play services' analytics (com.google.android.gms.analytics), which cannot
// be had here: only the members Analytics_Handler calls. Hits are logged, nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics Instance;
    private int DispatchPeriod = 1800;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (Instance == null)
            Instance = new GoogleAnalytics();
        return Instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        DispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Nothing is queued, so there is nothing to send. */
    public void dispatchLocalHits() {
        android.util.Log.i(Tracker.TAG, "dispatchLocalHits (dispatch period " + DispatchPeriod + " s): nothing is sent");
    }
}
