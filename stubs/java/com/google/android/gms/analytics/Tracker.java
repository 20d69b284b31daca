// Stand-in for Google Play services' analytics Tracker: only the members Analytics_Handler
// calls. Every hit is written to the log under the tag "GAv4" and not sent anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    static final String TAG = "GAv4";

    private final String TrackingId;
    private String ScreenName;
    private boolean ExceptionReporting;

    Tracker(String trackingId) {
        TrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        ExceptionReporting = enable;
    }

    public void setScreenName(String screenName) {
        ScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        android.util.Log.i(TAG, "hit " + TrackingId + " screen=" + ScreenName + " " + params
                + (ExceptionReporting ? " (exception reporting on)" : ""));
    }
}
