/*
 * Stands in for android.util.Log in this package behind a switch: v, d, i and w, plus memory,
 * bigString and trace, write only after setDebug, while e always writes. Overloads without a tag
 * use CurrentTag, set by setCurrentTag. The debug switch only turns on; nothing turns it back off.
 */
package android.requisites;

public class Log {
	private static String TAG = "Log";
	/**
	 * Off by default, so only e calls reach logcat until setDebug runs.
	 */
	private static boolean Debug = false;
	private static String CurrentTag = "Not set";
	
	public static void setDebug() {
		Debug = true;
	}
	
	public static void setCurrentTag(String curTag) {
		CurrentTag = curTag;
	}
	
	public static void v(String msg) {
		if(Debug) android.util.Log.v(CurrentTag, msg);
	}
	
	public static void v(String tag, String msg) {
		if(Debug) android.util.Log.v(tag, msg);
	}
	
	public static void v(String msg, Throwable e) {
		if(Debug) android.util.Log.v(CurrentTag, msg, e);
	}
	
	public static void v(String tag, String msg, Throwable e) {
		if(Debug) android.util.Log.v(tag, msg, e);
	}
	
	public static void d(String msg) {
		if(Debug) android.util.Log.d(CurrentTag, msg);
	}
	
	public static void d(String tag, String msg) {
		if(Debug) android.util.Log.d(tag, msg);
	}
	
	public static void d(String msg, Throwable e) {
		if(Debug) android.util.Log.d(CurrentTag, msg, e);
	}
	
	public static void d(String tag, String msg, Throwable e) {
		if(Debug) android.util.Log.d(tag, msg, e);
	}
	
	public static void i(String msg) {
		if(Debug) android.util.Log.i(CurrentTag, msg);
	}
	
	public static void i(String tag, String msg) {
		if(Debug) android.util.Log.i(tag, msg);
	}
	
	public static void i(String msg, Throwable e) {
		if(Debug) android.util.Log.i(CurrentTag, msg, e);
	}
	
	public static void i(String tag, String msg, Throwable e) {
		if(Debug) android.util.Log.i(tag, msg, e);
	}
	
	public static void w(String msg) {
		if(Debug) android.util.Log.w(CurrentTag, msg);
	}
	
	public static void w(String tag, String msg) {
		if(Debug) android.util.Log.w(tag, msg);
	}
	
	public static void w(String msg, Throwable e) {
		if(Debug) android.util.Log.w(CurrentTag, msg, e);
	}
	
	public static void w(String tag, String msg, Throwable e) {
		if(Debug) android.util.Log.w(tag, msg, e);
	}
	
	public static void e(String msg) {
		android.util.Log.e(CurrentTag, msg);
	}
	
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
	
	public static void e(String msg, Throwable e) {
		android.util.Log.e(CurrentTag, msg, e);
	}
	
	public static void e(String tag, String msg, Throwable e) {
		android.util.Log.e(tag, msg, e);
	}

	public static void memory() {
		// Heap figures come in kilobytes from the Java runtime and are logged through i, so they
		// appear only in debug mode.
		long mTotalMem = Runtime.getRuntime().totalMemory()/1024;
		long mFreeMem = Runtime.getRuntime().freeMemory()/1024;
		i(TAG, "TotalMemory(kb): "+Long.toString(mTotalMem));
		i(TAG, "FreeMemory(kb): "+Long.toString(mFreeMem));
	}
	
	public static void bigString(String bigStr) {
		if(Debug) {
			int SIZE = bigStr.length();
			// Splits into 4000-character entries so each stays under logcat's per-message limit; a
			// 9000-character string logs as 0-4000, 4000-8000 and 8000-9000.
			for (int i = 0; i < SIZE; i = i + 4000) {
			    int to = i + 4000;
			    if (to >SIZE) {
			        to = SIZE;
			    }
			    i(TAG, bigStr.substring (i, to));
			}
		}
	}
	
	public static void trace() {
		if(Debug) {
			String logTrace = "TRACE\n";
			StackTraceElement[] sTE = Thread.currentThread().getStackTrace();
			// Starts at index 3 to skip, on Android, the frames for the stack capture and for
			// trace itself, so the listing opens at the caller.
			for(int i=3;i<sTE.length;i++)
				logTrace += sTE[i].getFileName()+"->"+sTE[i].getClassName()+"->"+sTE[i].getMethodName()+"("+sTE[i].getLineNumber()+")"+"\n";
			i(TAG, logTrace);
		}
	}
}
