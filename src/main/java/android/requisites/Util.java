/*
 * Static helpers for screen metrics, resources, dialogs, notifications, permissions and background
 * work. init_screen must run first: it stores the Context that the resource helpers read and fills
 * the SCREEN_* fields that getW, getH and their inverses scale against. API-level branches go
 * through version(). Both showNotification overloads build a PendingIntent and hand it to
 * showNotificationGeneric.
 */
package android.requisites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.requisites.event.BaseEvent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Screen metrics, resource and UI helpers
 */
public class Util
{
	private final static String TAG = "Util";
	
	private Util() {} //disable instantiation
	
	/**
	 * Becomes true only at the end of init_screen, after every metric field below has been filled.
	 */
	public static boolean SCREEN_INITIALIZED = false;
	/**
	 * Pixel height of the system status bar, or 0 when the platform has no such dimension.
	 */
	public static int STATUSBAR_HEIGHT;
	public static int SCREEN_X;
	public static int SCREEN_Y;
	public static float SCREEN_DENSITY;
    public static int SCREEN_DENSITY_DPI;
    
	/**
	 * Set only by init_screen; getDP, isTablet, overrideFont, the resource getters and
	 * getUniqueResourceId all dereference it.
	 */
	private static Context ContextInst; //context used by the resource helpers

	public static void init_screen(Context c)
	{
		ContextInst = c;
		
        DisplayMetrics dispMetrics = ContextInst.getResources().getDisplayMetrics();  
        SCREEN_X = dispMetrics.widthPixels;
        SCREEN_Y = dispMetrics.heightPixels;
        SCREEN_DENSITY = dispMetrics.density;
        SCREEN_DENSITY_DPI = dispMetrics.densityDpi;
        
        // getIdentifier returns 0 when the named dimen does not exist, which is why the check is
        // for a positive id.
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
        	STATUSBAR_HEIGHT = c.getResources().getDimensionPixelSize(resourceId);
        }
        else {
        	STATUSBAR_HEIGHT = 0;
        }
        
        SCREEN_INITIALIZED = true;
        
        Log.i(TAG, "Screen_Width - " + Integer.toString(SCREEN_X));
        Log.i(TAG, "Screen_Height - " + Integer.toString(SCREEN_Y));
        Log.i(TAG, "Screen_Density - " + Float.toString(SCREEN_DENSITY)); 
        Log.i(TAG, "Screen_DensityDpi - " + Integer.toString(SCREEN_DENSITY_DPI)); 
        Log.i(TAG, "Screen_ScaledDensity - " + Float.toString(dispMetrics.scaledDensity)); 
        Log.i(TAG, "Screen_xdpi - " + Float.toString(dispMetrics.xdpi)); 
        Log.i(TAG, "Screen_ydpi - " + Float.toString(dispMetrics.ydpi));
        Log.i(TAG, "StatusBar_Height - " + Integer.toString(STATUSBAR_HEIGHT));
    }
	
    //call before any actions that require particular permissions (from AndroidManifest.xml)
	@SuppressLint("NewApi") 
	public static boolean setupPermissions(Activity a, String... perm)
	{
		// Below API 23, permissions are granted at install time, so there is nothing to request.
		// An empty perm array also ends up returning true.
		if (!version(23)) {
			return true;
		}
		boolean ask = false;
		for (int i = 0; i < perm.length; i++) {
			if (!hasPermission(a, perm[i])) {
				ask = true;
				break;
			}
		}
		if (ask) {
			// All permissions in perm are requested, not just the missing ones, with request code
			// 0. The answer arrives later through the Activity's permission-result callback, so
			// false means "asked, not yet known".
			a.requestPermissions(perm, 0);
			return false;
		} else {
			return true;
		}
	}
	@SuppressLint("NewApi") 
	public static boolean hasPermission(Activity a, String perm)
	{
		// checkSelfPermission exists only from API 23, so callers must guard as setupPermissions
		// does.
		return (a.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
	}

	public static int getDP(float dp)
	{
		// Converts dp to pixels and truncates. For example, 3 dp at density 1.5 gives 4.5, which
		// becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ContextInst.getResources().getDisplayMetrics());
	}
	
	public static int getW(float d)
	//get int width from screensize ratio -> [0;1]
	{
		// For example, SCREEN_X 1080 and d 0.25 give 270. Before init_screen, SCREEN_X is 0, so
		// the result is 0.
		return (int)(SCREEN_X * d);
	}
	public static int getH(float d)
	//get int height from screensize ratio -> [0;1]
	{
		return (int)(SCREEN_Y * d);
	}
	//------------------------------------------------
	public static float getW_f(int px)
	{
		// Inverse of getW, up to truncation: 270 / 1080 gives 0.25. With SCREEN_X still 0, the
		// float division yields Infinity, or NaN when px is 0.
		return ((float)(px)) / Util.SCREEN_X;
	}
	public static float getH_f(int px)
	{
		return ((float)(px)) / Util.SCREEN_Y;
	}
	
	public static boolean isTablet()
	//true if the screen layout size is large or bigger
	{
		// The mask isolates the size bucket of screenLayout, so both LARGE and XLARGE count as
		// tablets.
		return ((ContextInst.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	//--------------------------------------------------------
	//get text width
	public static float getTextLen(String compStr, float textSize, Typeface typeface)
	{
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		paint.setSubpixelText(true);
		float textLen = paint.measureText(compStr);
		// Adds 3 pixels of slack to the measured width.
		return textLen + 3;
	}
	public static float getTextSizeSmaller(String compStr, float compWidth, float textSize, Typeface typeface)
	//scale text (textSize) to have len smaller than compWidth
	{
		float nextSize = textSize;
		Paint paint = new Paint();
		paint.setTextSize(nextSize);
		paint.setTypeface(typeface);
		paint.setSubpixelText(true);
		
		float textLen = paint.measureText(compStr);
		// Shrinks by 0.5 until the text fits, so the result is the first such step at or below
		// textSize. For example, 20 shrinks to 19.5, then 19, and so on. If the text already fits,
		// textSize comes back unchanged.
		while (textLen > compWidth) {
			nextSize -= 0.5f; //size...
			paint.setTextSize(nextSize);
			textLen = paint.measureText(compStr);
		}
		
		return nextSize;
	}
	
	//-------------------------------------------------------------
	//replace a static Typeface field (e.g. "SANS_SERIF") with a font from assets
	public static void overrideFont(String defaultFontNameToOverride, String customFontFileNameInAssets)
	{
	    try {
	        final Typeface customFontTypeface = Typeface.createFromAsset(ContextInst.getAssets(), customFontFileNameInAssets);

	        final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
	        defaultFontTypefaceField.setAccessible(true);
	        // The null receiver works because the target is a static field. After this, every
	        // later read of that Typeface constant in the process sees the asset font.
	        defaultFontTypefaceField.set(null, customFontTypeface);
	    } catch (Exception e) {
	        // A missing asset, an unknown field name or a reflection denial all end here, leaving
	        // the original typeface in place.
	        Log.e(TAG, "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride);
	    }
	}
	
	//--------------------------------------------------------
	public static float getResourceFloat(int resId)
	{
		TypedValue outValue = new TypedValue();
		// Passing true for resolveRefs means a resource that points at another resource is
		// followed to its final value before getFloat reads it.
		ContextInst.getResources().getValue(resId, outValue, true);
		float fv = outValue.getFloat();
		return fv;
	}
	
	public static int getResourceDP(int resId)
	//get dimension resource in pixels
	{
		// Pixel size of a dimension resource, rounded to whole pixels by the platform.
		return ContextInst.getResources().getDimensionPixelSize(resId);
	}
	//--------------------------------------------------------
	public static Bitmap getBitmapScaled(Bitmap bmp, int desiredSize, boolean sizeType)
	{
 		int bwidth = bmp.getWidth();
		int bheight = bmp.getHeight();
		int newWidth, newHeight;

		// When sizeType is true, the width is fixed and the height follows the aspect ratio. For
		// example, 400x300 with desiredSize 200 gives 200x150. When false, the height is fixed
		// instead.
		if (sizeType) { //новая ширина
			newWidth = desiredSize;
			newHeight = (int)Math.floor((double)bheight * ((double)newWidth / (double)bwidth));
		} else { //новая высота
			newHeight = desiredSize;
			newWidth =  (int)Math.floor((double)bwidth * ((double)newHeight / (double)bheight));
		}

		return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
	}
	
	public static void Sleep(long ms)
	{
		try {
			// An interruption is caught and logged, so the caller returns normally and cannot tell
			// that the sleep was cut short.
			Thread.sleep(ms); 
		} catch (Exception e) {
			Log.e(TAG, "Sleep", e);
		}
	}
	
	public static void ThreadJoin(Thread thrd)
	{
		try {
			// Waits for the thread to finish; an interrupted join is logged and swallowed just
			// like in Sleep.
			thrd.join();
		} catch (Exception e) {
			Log.e(TAG, "ThreadJoin", e);
		}
	}
	
	/**
	 * Holds the last id handed out, so successive calls continue upward rather than restarting at
	 * 1.
	 */
	private static int RES_ID = 0; //resources id start
	public static int getUniqueResourceId()
	{
		// Pre-increments and keeps probing until getResourceName fails. The first id with no
		// matching resource is kept and returned.
		while (UniqueResource(++RES_ID)) {}
		return RES_ID;
	}
	private static boolean UniqueResource(int resId)
	//check if value is resource id (false - this is good, id is unique)
	{
		try
		{
			// Succeeds only when resId names an existing resource. It throws NotFoundException
			// otherwise, which maps to false.
			ContextInst.getResources().getResourceName(resId);
			return true;
		}
		catch (Resources.NotFoundException e)
		{
			return false;
		}
	}
	
	public static boolean version(int v)
	//check android version (v)
	{
		return (Build.VERSION.SDK_INT >= v);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	public static void setViewBackground(View mView, Drawable mDrawable) //setup background
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //new API_LEVEL
			mView.setBackground(mDrawable);
		} else { //old API_LEVEL
			mView.setBackgroundDrawable(mDrawable);
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	public static Drawable getResDrawable(int id)
	{
		// The two-argument getDrawable exists from API 21. Passing a null theme loads the drawable
		// without theme attributes.
		return version(21)? ContextInst.getResources().getDrawable(id, null) : ContextInst.getResources().getDrawable(id);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	public static Spanned fromHtml(String txt)
	//support HTML
	{
		// From API 24, fromHtml takes a mode flag; LEGACY keeps the parsing of the older
		// one-argument form.
		return version(24)? Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(txt);
	}
	
	//-------------------------------------------------------------------
	
	public static void showNotification(Context c, Class cl, int iconId, String title, String message, int notiId)
	{
		// FLAG_ONE_SHOT lets the PendingIntent fire once. Request code 0 is shared by both
		// overloads.
		PendingIntent i = PendingIntent.getActivity(c, 0, new Intent(c, cl), PendingIntent.FLAG_ONE_SHOT);
		 
		showNotificationGeneric(i, c, iconId, title, message, notiId);
	}
	
	public static void showNotification(Context c, String appName, int iconId, String title, String message, int notiId)
	{
		// Opens the named package's launcher activity rather than a specific class.
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(appName);
		PendingIntent i = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		
		showNotificationGeneric(i, c, iconId, title, message, notiId);
	}
	
	private static void showNotificationGeneric(PendingIntent pIntent, Context c, int iconId, String title, String message, int notiId)
	{
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
 
		NotificationCompat.Builder notificationBuilder = 
					new NotificationCompat.Builder(c)
						.setSmallIcon(iconId)
						.setContentTitle(title)
						.setContentText(message)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pIntent);
		
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same notiId replaces the earlier notification instead of adding a
		// second one.
		notificationManager.notify(notiId, notificationBuilder.build());		
	}
	//-------------------------------------------------------------------
	//alert one/many
	public static void showMessage(Context c, String title, String message, String[] buttons, DialogInterface.OnClickListener ocl, DialogInterface.OnCancelListener ocancl)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
        builder.setMessage(message);
        if (buttons != null && buttons.length > 0) {
	        // When no listener is given, one is installed that just logs the "which" code of the
	        // pressed button.
	        if (ocl == null) {
	        	ocl = new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    Log.i(TAG, "which: " + Integer.toString(which));
	                }
	            };
	        }
	        
	        // Up to three buttons are mapped in order to positive, neutral and negative; any
	        // further entries are ignored. With null or empty buttons, the dialog shows no
	        // buttons.
	        builder.setPositiveButton(buttons[0], ocl); //first = positive
	        if (buttons.length > 1) builder.setNeutralButton(buttons[1], ocl); //second = neutral
	        if (buttons.length > 2) builder.setNegativeButton(buttons[2], ocl); //third = negative
        }
        
        if (ocancl != null) builder.setOnCancelListener(ocancl);
        
        AlertDialog alert = builder.create();
        alert.show();
	}
	public static void showTextBox(Context c, String title, int inputType, final BaseEvent.Event1<String> ocl_evt, DialogInterface.OnCancelListener ocancl)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);

		final EditText input = new EditText(c);
		input.setInputType(inputType);
		builder.setView(input);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // Reads the field at the moment OK is pressed and passes the text to ocl_evt.
		        ocl_evt.doStuff(input.getText().toString());
		    }
		});

		if (ocancl != null) builder.setOnCancelListener(ocancl);

		builder.show();
	}
	
	public static boolean isIntentAvailable(Context c, Intent i, String failMsg)
	{
		boolean ret;
		try {
			PackageManager packageManager = c.getPackageManager();
			// MATCH_DEFAULT_ONLY counts only activities that accept the default category, matching
			// those that startActivity could launch.
			List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			ret = (list.size() > 0);
			// The dialog appears only when failMsg is given and no activity matched. Any exception
			// also yields false, without the dialog.
			if (failMsg != null && !ret) {
				showMessage(c, "Problem", failMsg, new String[] { "Ok" }, null, null);
			}
		} catch (Exception e) {
			Log.e(TAG, "isIntentAvailable", e);
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * The SynchronousQueue holds no tasks, so each submission goes to an idle thread or to a new
	 * one. With a core size of 0, the pool can drop to no threads at all.
	 */
	private static final ThreadPoolExecutor ParallelExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execAsyncTask(AsyncTask<Params, Progress, Result> task, boolean parallel, Params... params)
	{
		try {
			// Parallel tasks share one pool that starts each task at once and ends threads idle
			// for 10 s. Any failure is logged and rethrown as NullPointerException.
			return (parallel && version(11)) ? task.executeOnExecutor(ParallelExecutor, params) :
					task.execute(params);
		} catch (Exception e) {
			Log.e(TAG, "execAsyncTask", e);
			throw new NullPointerException("execAsyncTask...");
		}
	}
	
}
