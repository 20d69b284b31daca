/*
 * Checks what the app reports as statistics: hits posted to the test host as form fields, and
 * screen chains written to the log under tag GAv4. hit builds an expected field map, received
 * waits for it to arrive, and screens pulls screen names out of the log lines. The last test shows
 * that with BaseAppData.AppDebug set, nothing is posted or logged.
 */
package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.requisites.data_mng.BaseAppData;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.Device;

public class StatisticsTest extends AppTest {
    /**
     * Field "m" is fixed to "3" in every expectation. contains compares with Map equality, so a
     * received hit must carry exactly these four fields with these values.
     */
    private static Map<String, String> hit(String mt, String c, String a) {
        return Map.of("mt", mt, "m", "3", "c", c, "a", a);
    }

    private static boolean received(Map<String, String> hit) {
        return Device.settle(() -> host.hits().contains(hit), 10000);
    }

    private static List<String> screens() {
        // Keeps log messages starting with "hit " and cuts out the text between "screen=" and "
        // {t=screenview". A message without that pattern passes through unchanged.
        return ShadowLog.getLogsForTag("GAv4").stream().map(l -> l.msg).filter(m -> m.startsWith("hit "))
                .map(m -> m.replaceAll(".*screen=(.*) \\{t=screenview.*", "$1")).collect(Collectors.toList());
    }

    @Test
    public void remoteListEntryReportsItsMediaTypeAndId() {
        ContentTest.openEntry("Nachrichten", "Neue Radwegekarte erschienen");
        // Opening a list entry sends two hits with the same mt and a: first with c set to -1, then
        // with the entry's id.
        assertTrue(received(hit("4", "-1", "1")));
        assertTrue(received(hit("4", "31", "1")));
        assertTrue(screens().contains("MainView > Nachrichten > Neue Radwegekarte erschienen"));
    }

    @Test
    public void jobReportsItsId() {
        ContentTest.openEntry("Jobs", "Koch / Köchin");
        assertTrue(received(hit("3", "101", "1")));
    }

    @Test
    public void eventReportsItsId() {
        MainActivity main = Device.start();
        settled(main);
        main.findViewById(R.id.fragment_navigation_ic_events_layout).performClick();
        Device.settle(() -> false, 300);
        settled(main);
        tapRow(shownList(main), "Stadtführung am Abend");
        assertTrue(received(hit("1", "-1", "1")));
        assertTrue(received(hit("1", "502", "1")));
        // A screen chain names each screen from the root down, joined by " > ".
        assertTrue(screens().contains("Termine > Stadtführung am Abend"));
    }

    @Test
    public void screensReportTheirChain() {
        ContentTest.openEntry("Gastronomie", "Restaurant Seeblick");
        List<String> screens = screens();
        assertTrue(screens.toString(), screens.containsAll(List.of("MainView", "MainView > Gastronomie", "MainView > Gastronomie > Restaurant Seeblick")));
    }

    @Test
    public void nothingIsSentInDebugMode() throws Exception {
        MainActivity main = Device.start();
        // setStatic comes from AppTest. The flag is reset in finally so later tests run with
        // reporting on again.
        setStatic(BaseAppData.class, "AppDebug", true);
        try {
            int hits = host.hits().size();
            // The log is cleared and the hit count noted, so only what happens while debug mode is
            // on is compared.
            ShadowLog.clear();
            settled(main);
            tap(main.findViewById(R.id.fragment_menu_main), "Nachrichten");
            settled(main);
            tapRow(shownList(main), "Neue Radwegekarte erschienen");
            Device.settle(() -> false, 1000);
            assertEquals(hits, host.hits().size());
            assertEquals(List.of(), screens());
        } finally {
            setStatic(BaseAppData.class, "AppDebug", false);
        }
    }
}
