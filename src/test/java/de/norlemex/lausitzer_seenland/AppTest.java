package de.norlemex.lausitzer_seenland;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.requisites.GPS;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.norlemex.lausitzer_seenland.helper.ImageChange;
import standin.AppStart;
import standin.Device;
import standin.StandInHost;

/** Runs the app against the stand-in host; resets the app's static state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInHost host;

    @Before
    public void freshApp() throws Exception {
        if (host == null) host = StandInHost.start();
        setStatic(MainActivity.class, "MainAct", null);
        setStatic(GPS.class, "UserLocation", null);
        setStatic(GPS.class, "LocationMgr", null);
        ImageChange.PlayAnimation = false;
    }

    /** Lets the test's background work finish while its activity is still the app's, not the next test's. */
    @After
    public void drain() {
        Device.settle(() -> false, 2000);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The "Keine Verbindung" message is shown; its Ok goes back to the main menu. */
    protected static void assertNoConnectionThenBackToMenu(MainActivity main) {
        Device.settle(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        org.junit.Assert.assertEquals("Keine Verbindung", shadowOf(dialog).getTitle().toString());
        settled(main);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle(() -> false, 600);
        org.junit.Assert.assertEquals("Lausitzer Seenland", headline(main));
    }

    /** Installs an app whose activity handles VIEW intents matching the filter. */
    protected static void installApp(String pkg, android.content.IntentFilter filter) {
        android.content.ComponentName activity = new android.content.ComponentName(pkg, pkg + ".Main");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /** Holds the serial background executor, where downloads and URL reads run, until the latch is counted down. */
    protected static java.util.concurrent.CountDownLatch holdSerialWork() {
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        android.requisites.Util.execAsyncTask(new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try { hold.await(); } catch (InterruptedException ignored) { }
                return null;
            }
        }, false);
        return hold;
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static List<String> texts(View root) {
        return AppStart.texts(root);
    }

    protected static String headline(MainActivity act) {
        return ((TextView) act.findViewById(R.id.fragment_head_headline)).getText().toString();
    }

    /** Waits until the fragment on top has finished its blend, so the app takes the next step. */
    protected static void settled(MainActivity act) {
        Device.settle(() -> act.getSodosFM().isLoaded(), 5000);
    }

    /** Taps the view that shows this text (or its nearest clickable parent). */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("not shown: " + text + " in " + texts(root));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Device.settle(() -> false, 300);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The rows of a list as its adapter draws them, each as its texts joined by " | ". */
    protected static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    /** Taps the first row of the list whose texts contain the given one. */
    protected static void tapRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Device.settle(() -> false, 300);
                return;
            }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The list a list screen shows, once it is attached. */
    protected static ListView shownList(MainActivity act) {
        Device.settle(() -> listIn(act) != null, 20000);
        return listIn(act);
    }

    private static ListView listIn(MainActivity act) {
        ViewGroup layout = act.findViewById(R.id.fragment_listoverview_layout);
        if (layout == null) return null;
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof ListView && ((ListView) layout.getChildAt(i)).getAdapter() != null)
                return (ListView) layout.getChildAt(i);
        return null;
    }
}
