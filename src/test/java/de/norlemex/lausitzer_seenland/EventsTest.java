/*
 * Opens the events screen from the bottom navigation, reads its rows, opens the filter panel in
 * the head and checks what each filter search returns. openEvents sets the static main and filter,
 * which search and the tests then use, so every test calls it first. Expected day sub-titles come
 * from day(), so the rows match whatever day the tests run on. A search replaces the list's
 * adapter, and search() waits for that swap before it reads the rows.
 */
package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.requisites.views.MultiSpinner;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import de.norlemex.lausitzer_seenland.fragments.ContentFragment;
import standin.Device;

public class EventsTest extends AppTest {
    private static MainActivity main;
    private static View filter;

    /**
     * Formats today plus offset days as the list's day sub-titles read, with full German weekday
     * and month names. For example, offset 2 gives the weekday name and date two days ahead.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("EEEE, dd. MMMM yyyy", Locale.GERMAN).format(c.getTime());
    }

    /**
     * With withFix false the activity is reached through Device.launch and Device.follow instead
     * of Device.start, and the radius test then expects the GPS hint. The rows returned are those
     * shown before the filter panel is opened.
     */
    private static List<String> openEvents(boolean withFix) {
        main = withFix ? Device.start() : Device.follow(Device.launch(), MainActivity.class);
        settled(main);
        main.findViewById(R.id.fragment_navigation_ic_events_layout).performClick();
        // A condition of false makes settle simply run for the full 300 ms.
        Device.settle(() -> false, 300);
        List<String> rows = rows(shownList(main));
        tap(main.findViewById(R.id.fragment_head_leftbuttons_layout), "Filter");
        filter = main.findViewById(R.id.head_flipper_contentlayout);
        return rows;
    }

    /**
     * Keeps the old adapter and waits up to 20 s for a different one, because a search sets a new
     * adapter rather than changing the rows of the old one. settled first lets the filter panel
     * finish its blend, so the search button reacts.
     */
    private static List<String> search() {
        Object before = shownList(main).getAdapter();
        settled(main);
        filter.findViewById(R.id.events_filter_flipper_searchbtn).performClick();
        Device.settle(() -> shownList(main).getAdapter() != before, 20000);
        return rows(shownList(main));
    }

    @Test
    public void firstOpenListsTodaysEventsTopFirstUnderDaySubTitles() {
        List<String> rows = openEvents(true);
        assertEquals("Termine", headline(main));
        // The first and last rows show no text. The top event comes first, then today's sub-title,
        // then timed entries by hour, including the top event again at 10:00.
        assertEquals(Arrays.asList("", "Seefest Senftenberg | Großkoschener Straße 2 | Drei Tage Musik am Wasser", day(0),
                "10:00 | Seefest Senftenberg | Großkoschener Straße 2 | Drei Tage Musik am Wasser",
                "18:00 | Stadtführung am Abend | Markt 1", "21:00 | Kino im Schlosshof | Schloßplatz 1 | Open-Air-Kino", ""), rows);
        // The host records every request; the range request for events must carry an
        // oauth_signature parameter.
        String request = host.requests().stream().filter(r -> r.contains("/api/eventsByRangeWithTopEvents/")).findFirst().get();
        assertTrue(request, request.contains("oauth_signature="));

        main.onBackPressed();
        tapRow(shownList(main), "Stadtführung am Abend");
        settled(main);
        assertEquals("Stadtführung am Abend", ((ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getHeadline());
    }

    @Test
    public void filterByCategoryAndDateRange() {
        openEvents(true);
        MultiSpinner spinner = filter.findViewById(R.id.events_filter_flipper_cat_layout_spinner);
        spinner.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The categories come in this order, so clickOnItem(1) picks "Konzert". The search then
        // keeps Hafenkonzert and Sommernachtskonzert under their days, while the top event Seefest
        // still heads the list.
        assertEquals(Arrays.asList("Fest", "Konzert", "Führung", "Sport", "Kino"), Arrays.asList(shadowOf(choice).getItems()).stream().map(Object::toString).toList());
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();

        filter.findViewById(R.id.events_filter_flipper_date_layout_dsplbtn).performClick();
        // An end date of today plus 2 makes the range reach the day(1) and day(2) sub-titles
        // expected below.
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_from_to_datepicker_to)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        ShadowDialog.getLatestDialog().findViewById(R.id.date_from_to_datepicker_accept).performClick();

        List<String> rows = search();
        assertEquals(Arrays.asList("", "Seefest Senftenberg | Großkoschener Straße 2 | Drei Tage Musik am Wasser",
                "Hafenkonzert | Hafenstraße 1 | Blasmusik am Stadthafen", day(1),
                "19:00 | Hafenkonzert | Hafenstraße 1 | Blasmusik am Stadthafen", day(2), "20:00 | Sommernachtskonzert | Großkoschener Straße 2", ""), rows);
    }

    @Test
    public void startAfterEndIsRefused() {
        openEvents(true);
        filter.findViewById(R.id.events_filter_flipper_date_layout_dsplbtn).performClick();
        Calendar from = Calendar.getInstance();
        // The start date is moved 3 days ahead while the end date is left as it is, so the search
        // shows this message instead of loading.
        from.add(Calendar.DAY_OF_MONTH, 3);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_from_to_datepicker_from)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ShadowDialog.getLatestDialog().findViewById(R.id.date_from_to_datepicker_accept).performClick();
        settled(main);
        filter.findViewById(R.id.events_filter_flipper_searchbtn).performClick();
        assertEquals("Anfangsdatum später als Enddatum", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void radiusKeepsNearEventsAndNoMatchSaysSo() {
        openEvents(true);
        SeekBar seek = filter.findViewById(R.id.events_filter_flipper_local_layout_seekbar);
        // Progress 3 reads "3 km", while 16 reads "50 km" and 8 reads "10 km" in the next test, so
        // the steps are not linear. With a location fix, no hint dialog appears. Only Stadtführung
        // at Markt 1 stays among today's timed events.
        seek.setProgress(3);
        assertEquals("3 km", ((TextView) filter.findViewById(R.id.events_filter_flipper_local_layout_display)).getText().toString());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("", "Seefest Senftenberg | Großkoschener Straße 2 | Drei Tage Musik am Wasser", day(0),
                "18:00 | Stadtführung am Abend | Markt 1", ""), search());

        tap(main.findViewById(R.id.fragment_head_leftbuttons_layout), "Filter");
        ((MultiSpinner) filter.findViewById(R.id.events_filter_flipper_cat_layout_spinner)).performClick();
        // Index 3 is "Sport" in the listed order; with the 3 km radius still set, the search finds
        // nothing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(search().contains("Keine Einträge gefunden"));
    }

    @Test
    public void radiusWithoutLocationHintsAtGpsOnce() {
        // Without a location fix, the first move of the seek bar shows the "Umkreissuche" hint.
        // The second move shows no new dialog, because the latest dialog is still the same object.
        openEvents(false);
        SeekBar seek = filter.findViewById(R.id.events_filter_flipper_local_layout_seekbar);
        seek.setProgress(16);
        assertEquals("50 km", ((TextView) filter.findViewById(R.id.events_filter_flipper_local_layout_display)).getText().toString());
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Umkreissuche", shadowOf(hint).getTitle().toString());
        seek.setProgress(8);
        assertEquals("10 km", ((TextView) filter.findViewById(R.id.events_filter_flipper_local_layout_display)).getText().toString());
        assertEquals(hint, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutConnectionSaysSoAndGoesBack() {
        main = Device.start();
        settled(main);
        // The connection is dropped only after the menu has settled, so only the events request
        // meets the missing network.
        offline();
        main.findViewById(R.id.fragment_navigation_ic_events_layout).performClick();
        assertNoConnectionThenBackToMenu(main);
    }
}
