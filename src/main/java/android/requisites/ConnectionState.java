/*
 * Answers connectivity questions from the active network reported by ConnectivityManager, and
 * fetches a URL's Last-Modified time off the calling thread. The has* checks return false when the
 * context is null, when no network is active, or when the active network is not connected or is
 * not of the asked type.
 */
package android.requisites;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ConnectionState {
	private static final String TAG = "ConnectionState";
	
	private static NetworkInfo getConnSrv(Context c) {
		if(c == null) return null;
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean hasConnection(Context c) {
		NetworkInfo netInfo = getConnSrv(c);
		return (netInfo != null && netInfo.isConnected());
	}
	
	public static boolean hasWLAN(Context c) {
		NetworkInfo netInfo = getConnSrv(c);
		return (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI); 
	}
	
	public static boolean hasBluetooth(Context c) {
		NetworkInfo netInfo = getConnSrv(c);
		return (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH);
	}
	
	public static boolean hasMobileData(Context c) {
		NetworkInfo netInfo = getConnSrv(c);
		return (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_MOBILE);
	}
	
	/**
	 * Blocks the caller on get() until the background lookup ends. Yields the header time in epoch
	 * milliseconds, 0 when the server sends none, -1 when the background fetch throws, and 0 when
	 * waiting itself fails.
	 */
	public static long urlLastModified(String url) {
		long l = 0;
		try {
			l = Util.execAsyncTask(new AsyncTask<String, Void, Long>() { 
				@Override
				protected Long doInBackground(String... params) {
					long lVal = -1;
					try {
						URL url = new URL(params[0]);
						URLConnection urlCon = url.openConnection();
						lVal = urlCon.getLastModified();
						if (urlCon instanceof HttpURLConnection) ((HttpURLConnection) urlCon).disconnect();
					} catch (Exception e) { Log.e(TAG, "urlLastModified - AsyncTask", e); }
					return lVal;
				}
				
			}, false, new String[]{url}).get();
		} catch (Exception e) { Log.e(TAG, "urlLastModified", e); }
		return l;
	}
}
