/*
 * Keeps the latest device location in static state that a single LocationListener writes and
 * getLocation reads. enableUpdate picks the network provider if the device lists it, else gps, and
 * asks for updates with a 10-second minimum interval and a 1-metre minimum distance. The listener
 * clears the stored location when its provider goes temporarily unavailable, out of service or
 * disabled, so locAvailable turns false until the next fix arrives.
 */
package android.requisites;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

public class GPS {
	private static final String TAG = "GPS";
	private static Location UserLocation = null;
	private static LocationManager LocationMgr = null;
	
	public static Location getLocation() {
		return UserLocation;
	}

	public static boolean locAvailable() {
		return (getLocation() != null);
	}
	
	/**
	 * Registers the listener only once per process. Once that has worked, later calls do nothing
	 * and may pass any context; a call that failed (no permission or provider yet) is tried again.
	 */
	public static void enableUpdate(Context c, boolean locationMsg) {
		try {
	    	// LocationMgr doubles as the registered flag, which is why the catch below sets it
	    	// back to null.
	    	if(LocationMgr == null) {
	        		
		        LocationMgr = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
		        
		        LocationListener locLstner = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) { 
						UserLocation = location;
						Log.i(TAG, "onLocationChanged: "+UserLocation.getLatitude()+"|"+UserLocation.getLongitude());
					}
					
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						// AVAILABLE keeps the old fix; the other two states drop it, so callers
						// see no location rather than the last fix.
						switch (status) {
						case LocationProvider.AVAILABLE:
							Log.i(TAG, "onStatusChanged: "+provider+" | AVAILABLE");
							break;
						case LocationProvider.TEMPORARILY_UNAVAILABLE:
			    	    	UserLocation = null; 
							Log.i(TAG, "onStatusChanged: "+provider+" | TEMPORARILY_UNAVAILABLE");
							break;
						case LocationProvider.OUT_OF_SERVICE: 
			    	    	UserLocation = null; 
							Log.i(TAG, "onStatusChanged: "+provider+" | OUT_OF_SERVICE");
							break;
						}
					}
					
					@Override
					public void onProviderEnabled(String provider) {
						Log.i(TAG, "onProviderEnabled: "+provider);
					}
					
					@Override
					public void onProviderDisabled(String provider) {
			    	    UserLocation = null; 
						Log.i(TAG, "onProviderDisabled: "+provider);
					}
				};
		        
		    	String provider = "";
		        if(LocationMgr.getAllProviders().contains("network")) provider = "network";
		        else if(LocationMgr.getAllProviders().contains("gps")) provider = "gps";
		        
		        LocationMgr.requestLocationUpdates(provider, 10000, 1, locLstner);
		    }
		} catch(Exception e) { LocationMgr = null; Log.e(TAG, "enableUpdate", e); }
	}
}
