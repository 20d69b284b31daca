// Does the device's part when the app runs under Robolectric, and no more: starts StartActivity
// as Android starts it, answers its permission request, gives location fixes as the GPS would,
// follows the intents the app starts and lets the main looper and background work settle.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.StartActivity;

public class Device {
    /** The app's own coordinates, the fix the start command gives. */
    public static final double LAT = 51.5017557, LNG = 13.8871113;

    /** Launches StartActivity and grants the permissions it asks for. */
    public static StartActivity launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        start.onRequestPermissionsResult(0, asked, granted);
        return start;
    }

    /** A location fix from the network provider, as the device reports one. */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(20f);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(loc);
        idle();
    }

    /** Follows the intent the activity started and creates that activity. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        settle(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) next[0] = i;
            return next[0] != null;
        }, 20000);
        if (next[0] == null)
            throw new IllegalStateException(from.getClass().getSimpleName() + " started no " + cls.getSimpleName());
        T act = Robolectric.buildActivity(cls, next[0]).setup().get();
        settle(() -> false, 700);
        return act;
    }

    /** From the launch to the main screen. */
    public static MainActivity start() {
        StartActivity start = launch();
        fix(LAT, LNG);
        return follow(start, MainActivity.class);
    }

    private static final java.util.Set<Long> Downloaded = new java.util.HashSet<>();

    /**
     * The download manager's part: fetches each enqueued download (through the stand-in host) to
     * its destination and announces it with ACTION_DOWNLOAD_COMPLETE.
     */
    public static void completeDownloads() throws Exception {
        android.app.DownloadManager dm = (android.app.DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id = 0; id <= shadowOf(dm).getRequestCount(); id++) {
            android.app.DownloadManager.Request request = shadowOf(dm).getRequest(id);
            if (request == null || !Downloaded.add(id)) continue;
            java.io.File dest = new java.io.File(shadowOf(request).getDestination().getPath());
            dest.getParentFile().mkdirs();
            try (java.io.InputStream in = new java.net.URL(shadowOf(request).getUri().toString()).openStream()) {
                java.nio.file.Files.copy(in, dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        idle();
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work run and the main looper's clock advance in 100 ms steps until the
     * condition holds or timeoutMs of looper time have passed; returns whether it held.
     */
    public static boolean settle(BooleanSupplier until, long timeoutMs) {
        for (long t = 0; t <= timeoutMs; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (until.getAsBoolean()) return true;
            try { Thread.sleep(15); } catch (InterruptedException e) { return false; }
        }
        return until.getAsBoolean();
    }
}
