/*
 * Opens the detail page of "Restaurant Seeblick" through ContentTest and hands URLs straight to
 * the web view's client, as a click on a link would. Each test then checks what follows: a started
 * intent, a dialog, a hit reported to the host, or a URL loaded in the web view. openPage sets the
 * static main and web, and web is looked up again after going back. installApp registers apps, so
 * the same link can be tried with and without an app that handles it.
 */
package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Map;

import de.norlemex.lausitzer_seenland.fragments.ContentFragment;
import standin.Device;

/** Links on the detail page of "Restaurant Seeblick", as the web view hands them to its client. */
public class LinksTest extends AppTest {
    /**
     * Relative hrefs of the page, such as 'maproute' and 'events_1', are followed with this
     * prefix.
     */
    private static final String BASE = "http://apps.example/media/appmanager/items/2/images/";
    private static MainActivity main;
    private static WebView web;

    private static void openPage() {
        main = ContentTest.openEntry("Gastronomie", "Restaurant Seeblick");
        ContentTest.page(main);
        web = main.findViewById(R.id.fragment_contentview_webview);
    }

    /**
     * Requires the client to take the URL itself (true) rather than let the web view load it, then
     * gives the handling 300 ms.
     */
    private static void follow(String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        Device.settle(() -> false, 300);
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one,
        // or null when none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mapLinkRoutesFromTheLocationOrSaysNoApp() {
        openPage();
        follow(BASE + "maproute");
        assertEquals("Keine passende App dafür gefunden", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, started());

        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addDataScheme("http");
        // Once some app handles http VIEW intents, the route goes to that package. saddr is the
        // current location and daddr is the entry's coordinates and name.
        installApp("com.google.android.apps.maps", maps);
        follow(BASE + "maproute");
        Intent route = started();
        assertEquals("com.google.android.apps.maps", route.getPackage());
        assertEquals("http://maps.google.com/maps?saddr=51.5017557,13.8871113 (Your location)&daddr=51.523,13.966 (Restaurant Seeblick)",
                route.getData().toString());
        assertEquals(null, android.requisites.data_mng.BaseAppData.getAppLocStr(false));   // no fixed place outside debug mode
    }

    @Test
    public void eventAndJobLinksOpenThatEventOrJob() {
        openPage();
        // The test does not rely on which event events_1 is. It checks that the page title matches
        // the new screen's headline and that the address is one of the two events at this place.
        follow(BASE + "events_1");
        settled(main);
        ContentFragment event = (ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(ContentTest.page(main).contains("<h1 class='itemTitle'>" + event.getHeadline() + "</h1>"));
        assertTrue(ContentTest.page(main).contains("Hafenstraße 1") || ContentTest.page(main).contains("Großkoschener Straße 2"));

        main.onBackPressed();
        settled(main);
        // After going back, the web view is looked up again and its page is awaited before jobs_0
        // is followed.
        web = main.findViewById(R.id.fragment_contentview_webview);
        ContentTest.page(main);
        follow(BASE + "jobs_0");
        settled(main);
        assertEquals("Koch / Köchin", ((ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getHeadline());
    }

    private static Map<String, String> lastHit(String action) {
        // Waits up to 10 s until the host's latest hit has the wanted "a" value, then returns that
        // hit's parameters.
        Device.settle(() -> !host.hits().isEmpty() && host.hits().get(host.hits().size() - 1).get("a").equals(action), 10000);
        return host.hits().get(host.hits().size() - 1);
    }

    @Test
    public void contactLinksReportAHitThenDialMailOrOpen() {
        openPage();
        follow("tel:03573 123456");
        // Each contact link reports a hit before its intent starts. Only "a" differs: 3 for the
        // phone link, 4 for mail and 5 for the web link.
        assertEquals(Map.of("mt", "-1", "m", "3", "c", "2", "a", "3"), lastHit("3"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03573 123456", dial.getData().toString());

        follow("mailto:info@seeblick.example");
        assertEquals(Map.of("mt", "-1", "m", "3", "c", "2", "a", "4"), lastHit("4"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@seeblick.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        follow("http://www.seeblick.example");
        assertEquals(Map.of("mt", "-1", "m", "3", "c", "2", "a", "5"), lastHit("5"));
        assertEquals("http://www.seeblick.example", shadowOf(web).getLastLoadedUrl());
        follow("http://www.seeblick.example/events");        // a web page, not an event link
        assertEquals("http://www.seeblick.example/events", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageAskingForTheLocationGetsItOnlyWhenTheUserAllows() {
        openPage();
        android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        java.util.List<Boolean> answers = new java.util.ArrayList<>();
        // The callback only records the allow flag. Nothing is answered until a button is pressed,
        // so after Deny and then Allow the answers are [false, true].
        chrome.onGeolocationPermissionsShowPrompt("http://www.seeblick.example", (origin, allow, retain) -> answers.add(allow));
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://www.seeblick.example möchte Ihren Standort verwenden.", shadowOf(ask).getMessage().toString());
        assertTrue(answers.isEmpty());
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        chrome.onGeolocationPermissionsShowPrompt("http://www.seeblick.example", (origin, allow, retain) -> answers.add(allow));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(java.util.List.of(false, true), answers);
    }

    @Test
    public void pdfLinkIsDownloadedAndOpenedWhenDone() throws Exception {
        openPage();
        follow("http://apps.example/media/appmanager/files/speisekarte.pdf");
        // completeDownloads finishes the pending download. With no app for PDFs installed, the app
        // shows this message instead of starting an intent.
        Device.completeDownloads();
        assertEquals("Es wurde keine App zum Öffnen von PDF-Dateien gefunden.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataScheme("file");
        pdf.addDataType("application/pdf");
        // The viewer matches file URIs of type application/pdf. After the second download, the
        // VIEW intent points at the non-empty downloaded speisekarte.pdf.
        installApp("de.example.pdfviewer", pdf);
        follow("http://apps.example/media/appmanager/files/speisekarte.pdf");
        Device.completeDownloads();
        Intent view = started();
        assertEquals("application/pdf", view.getType());
        File file = new File(view.getData().getPath());
        assertEquals("speisekarte.pdf", file.getName());
        assertTrue(file.length() > 0);
    }
}
