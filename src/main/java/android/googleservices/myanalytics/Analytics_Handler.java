/*
 * Sends Google Analytics events and screen views through one Tracker made for the given property
 * id, and pushes each hit out right after it is queued. The constructor turns off timed dispatch,
 * so hits leave only when sendEvent or sendScreen call dispatch. Both send methods are
 * synchronized because they first set the tracker's screen name and then send, and that name stays
 * on the shared tracker for later hits.
 */
package android.googleservices.myanalytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics_Handler{
	private static final String TAG = "Analytics_Handler";
	private Tracker TrackerInst;
	private Context AppContext;
	
	public Analytics_Handler(Context c, String propId) {
		AppContext = c;
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(AppContext);
		analytics.setLocalDispatchPeriod(0);
		TrackerInst = analytics.newTracker(propId);
		TrackerInst.enableExceptionReporting(true);
	}
	
	public synchronized void sendEvent(String screenName, String cat, String action, String label, long value) {
		try {
			TrackerInst.setScreenName(screenName);
			
			TrackerInst.send(new HitBuilders.EventBuilder()
			        .setCategory(cat)
			        .setAction(action)
			        .setLabel(label)
			        .setValue(value)
			        .build());
			
			dispatch();
		} catch (Exception e) { Log.e(TAG, "sendEvent: " + e); }
	}
	
	public synchronized void sendScreen(String name) {
		try {
			TrackerInst.setScreenName(name);
			
			TrackerInst.send(new HitBuilders.ScreenViewBuilder()
         .build());
			
			dispatch();
		} catch (Exception e) { Log.e(TAG, "sendScreen: " + e); }
	}
	
	private void dispatch() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(AppContext);
		analytics.dispatchLocalHits();
	}
}
