/*
 * Covers the start flow that obtains the database before the main screen appears. The cases are a
 * saved copy while offline, a fresh download, a fallback to the saved copy when downloads fail,
 * and a problem dialog when neither works. Tests create or leave out the database file in the
 * app's files directory. They steer the network through the offline helper or the JVM's HTTP proxy
 * port, then compare the first menu texts with the expected tiles.
 */
package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.requisites.data_mng.BaseAppData;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import standin.Device;
import standin.SampleDatabase;

public class StartTest extends AppTest {
    /**
     * The first nine menu texts in order; tests compare a prefix of the menu texts with this list,
     * so extra sections after the tiles do not matter.
     */
    private static final List<String> TILES = Arrays.asList("Freizeit & Erholung", "Gastronomie", "Unterkünfte", "Jobs",
            "Nachrichten", "Lauter", "Lausebande", "Immobilien", "Tourist-Information");

    /**
     * Location the app downloads into and reads from; SampleDatabase writes it here to stand for a
     * copy kept from an earlier run.
     */
    private static File saved() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "database-72.sqlite");
    }

    @Test
    public void savedDatabaseWithoutNetworkLeadsToMainScreenWithTiles() throws Exception {
        SampleDatabase.build(saved());
        offline();
        MainActivity main = Device.follow(Device.launch(), MainActivity.class);

        assertEquals("Lausitzer Seenland", ((TextView) main.findViewById(R.id.fragment_head_headline)).getText().toString());
        for (int id : new int[]{R.id.fragment_navigation_ic_menu_layout, R.id.fragment_navigation_ic_events_layout,
                R.id.fragment_navigation_ic_search_layout, R.id.fragment_navigation_ic_media_layout})
            assertTrue(main.findViewById(id).isShown());
        assertEquals(TILES, texts(main.findViewById(R.id.fragment_menu_main)).subList(0, TILES.size()));
    }

    @Test
    public void downloadsTheDatabaseThroughTheHost() {
        MainActivity main = Device.start();

        // The test host logs each request as method and URL; the database must have been fetched
        // through it and written as a non-empty file.
        assertTrue(host.requests().contains("GET http://apps.example/media/appmanager/database/database-72.sqlite"));
        assertTrue(saved().length() > 0);
        assertEquals(TILES, texts(main.findViewById(R.id.fragment_menu_main)).subList(0, TILES.size()));
    }

    /** Points the JVM's proxy at a closed port, so every download fails. */
    private static String breakDownloads() throws Exception {
        // Binding to port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so connections through the proxy are refused. The previous value is
        // returned so the caller can restore it in finally.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(s.getLocalPort()));
        }
        return port;
    }

    @Test
    public void brokenDownloadFallsBackToTheSavedCopy() throws Exception {
        SampleDatabase.build(saved());
        String port = breakDownloads();
        try {
            MainActivity main = Device.follow(Device.launch(), MainActivity.class);
            assertEquals(TILES, texts(main.findViewById(R.id.fragment_menu_main)).subList(0, TILES.size()));
            // moveToFirst returns true only if the query has a row, showing the saved copy's
            // category table is in use and not empty.
            assertTrue(BaseAppData.getMainDB().getEntries("SELECT _id FROM category").moveToFirst());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void brokenDownloadWithoutSavedCopyShowsProblemAndFinishes() throws Exception {
        String port = breakDownloads();
        try {
            StartActivity start = Device.launch();
            Device.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Problem", shadowOf(dialog).getTitle().toString());
            // Confirming the problem dialog must finish the start activity.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.idle();
            assertTrue(start.isFinishing());
            // Any activity the start activity still launched must have no component set, so no
            // explicit screen such as the main activity was opened.
            for (Intent i; (i = shadowOf(start).getNextStartedActivity()) != null; )
                assertEquals(null, i.getComponent());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
