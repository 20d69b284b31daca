/*
 * Drives the app from a main-menu tile to one list entry and checks the HTML that the content
 * screen hands to its web view. openEntry and page are also used by LinksTest to reach the same
 * detail page. One test edits the app's main database before the menu is used, to see how the page
 * changes when a category row is gone. Another checks that an entry with its own URL is loaded
 * from that URL instead of from generated HTML.
 */
package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import standin.Device;

public class ContentTest extends AppTest {
    /**
     * Waits for each screen's blend before the next tap, so every tap lands on the screen just
     * opened. Returns with the entry's content screen on top.
     */
    static MainActivity openEntry(String tile, String entry) {
        MainActivity main = Device.start();
        settled(main);
        tap(main.findViewById(R.id.fragment_menu_main), tile);
        settled(main);
        tapRow(shownList(main), entry);
        settled(main);
        return main;
    }

    /**
     * Waits up to 20 s for the web view's last loadDataWithBaseURL call and returns its HTML. If
     * nothing was loaded in time, the assertNotNull fails the test instead of throwing a
     * NullPointerException.
     */
    static String page(MainActivity main) {
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.fragment_contentview_webview));
        Device.settle(() -> web.getLastLoadDataWithBaseURL() != null, 20000);
        assertNotNull(web.getLastLoadDataWithBaseURL());
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void detailPageShowsTheEntryWithItsEventsAndJobs() {
        MainActivity main = openEntry("Gastronomie", "Restaurant Seeblick");
        assertEquals("Gastronomie", headline(main));
        String page = page(main);
        for (String part : new String[]{"<h1 class='itemTitle'>Restaurant Seeblick</h1>", "Am Seeufer 10", "01968 Senftenberg",
                "Regionale Küche", "youtube.com/embed/seeblick01", "id='slickSliderGallery'", "src='bild2.png'",
                "href='tel:03573 123456'", "href='maproute'", "href='mailto:info@seeblick.example'", "href='http://www.seeblick.example'",
                "Termine an diesem Ort", "Hafenkonzert", "Drachenbootfest", "Verfügbare Jobs", "Koch / Köchin", "href='jobs_0'"})
            assertTrue(part, page.contains(part));
        // Kino im Schlosshof is at Schloßplatz 1 in the events list, so it must not appear among
        // the events at this place.
        assertTrue(!page.contains("Kino im Schlosshof"));
    }

    @Test
    public void withoutTheJobCategoryTheDetailPageSaysNoJobs() {
        MainActivity main = Device.start();
        // The row is deleted after start but before the menu is tapped, so the detail page is
        // built without category 23 and shows "Keine Jobs verfügbar".
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                android.requisites.data_mng.BaseAppData.getMainDB_File().getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM category WHERE _id=23");
        db.close();
        settled(main);
        tap(main.findViewById(R.id.fragment_menu_main), "Gastronomie");
        settled(main);
        tapRow(shownList(main), "Restaurant Seeblick");
        assertTrue(page(main).contains("Keine Jobs verfügbar"));
    }

    @Test
    public void entryWithAlternativeUrlOpensThatUrl() {
        MainActivity main = openEntry("Unterkünfte", "Pension Waldblick");
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.fragment_contentview_webview));
        // No generated HTML is expected here; the web view's last plain loadUrl must be the
        // entry's page URL.
        assertEquals("http://apps.example/media/appmanager/pages/pension-waldblick.html", web.getLastLoadedUrl());
    }
}
