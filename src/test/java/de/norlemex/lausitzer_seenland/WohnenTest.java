/*
 * Tests the real-estate listing and its filter overlay. open starts the app, opens the Immobilien
 * tile, records the first rows and opens the filter. choose ticks options in a multi-choice
 * spinner dialog. search runs the filter, waits for a new adapter, reads the rows and reopens the
 * filter for the next step. Row lists start and end with an empty text, and the second row sums up
 * the active filter parts joined by " | ", ending with Kauf or Miete.
 */
package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.requisites.views.MultiSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import de.norlemex.lausitzer_seenland.fragments.ContentFragment;
import standin.Device;

public class WohnenTest extends AppTest {
    /**
     * Expected row texts: title and object type separated by " | ".
     */
    private static final String HOUSE = "Einfamilienhaus am Senftenberger See | Haus", PLOT = "Baugrundstück in Großräschen | Grundstück",
            FLAT3 = "3-Zimmer-Wohnung mit Seeblick | Wohnung", FLAT2 = "2-Zimmer-Wohnung in Hoyerswerda | Wohnung";
    /**
     * Shared by the helpers; open assigns both, so every test must call open first.
     */
    private static MainActivity main;
    private static View filter;

    private static List<String> open() {
        main = Device.start();
        settled(main);
        tap(main.findViewById(R.id.fragment_menu_main), "Immobilien");
        // More than three rows means at least one entry besides the empty first row, the summary
        // row and the empty last row.
        Device.settle(() -> shownList(main).getAdapter().getCount() > 3, 20000);
        List<String> rows = rows(shownList(main));
        settled(main);
        tap(main.findViewById(R.id.fragment_head_leftbuttons_layout), "Filter");
        // Looked up after the filter is opened, since the filter's content lives in the head
        // flipper.
        filter = main.findViewById(R.id.head_flipper_contentlayout);
        return rows;
    }

    /** Ticks the named entries in a filter's multi-choice spinner. */
    private static void choose(int spinnerId, String... labels) {
        MultiSpinner spinner = filter.findViewById(spinnerId);
        spinner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Labels are located by their index among the dialog's items, so they must match the item
        // texts exactly.
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        for (String label : labels) shadowOf(dialog).clickOnItem(items.indexOf(label));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    private static List<String> search() {
        // Completion is detected by the list getting a different adapter object, so this relies on
        // the app setting a new adapter for each search.
        Object before = shownList(main).getAdapter();
        settled(main);
        filter.findViewById(R.id.wohnungen_filter_flipper_searchbtn).performClick();
        Device.settle(() -> shownList(main).getAdapter() != before, 20000);
        List<String> rows = rows(shownList(main));
        // Reopens the filter so the next choose or search call finds the overlay open.
        tap(main.findViewById(R.id.fragment_head_leftbuttons_layout), "Filter");
        return rows;
    }

    @Test
    public void startsWithBuyingAndOpensAnEntry() {
        // Without any filter the listing starts on buying and shows both sale entries.
        assertEquals(Arrays.asList("", "Kauf", HOUSE, PLOT, ""), open());
        // Back closes the filter overlay so the list underneath can be tapped; a partial title is
        // enough for tapRow here.
        main.onBackPressed();
        settled(main);
        tapRow(shownList(main), "Einfamilienhaus");
        settled(main);
        assertEquals("Einfamilienhaus am Senftenberger See", ((ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getHeadline());
    }

    @Test
    public void roomsAreaPriceAndTypeFilterRentals() {
        open();
        ((SwitchCompat) filter.findViewById(R.id.wohnungen_filter_flipper_switch)).setChecked(true);
        assertEquals(Arrays.asList("", "Miete", FLAT3, FLAT2, ""), search());
        choose(R.id.wohnungen_filter_flipper_room_layout_spinner, "3");
        assertEquals(Arrays.asList("", "Zimmer: 3 | Miete", FLAT3, ""), search());
        // Each reset clears one criterion, and the summary lists only the criteria still set.
        filter.findViewById(R.id.wohnungen_filter_flipper_room_layout_reset).performClick();
        choose(R.id.wohnungen_filter_flipper_area_layout_spinner, "bis 30 m²", "30 – 50 m²");
        assertEquals(Arrays.asList("", "Fläche: bis 30 m², 30 – 50 m² | Miete", FLAT2, ""), search());
        filter.findViewById(R.id.wohnungen_filter_flipper_area_layout_reset).performClick();
        choose(R.id.wohnungen_filter_flipper_area_layout_spinner, "70 – 100 m²");
        choose(R.id.wohnungen_filter_flipper_price_layout_spinner, "500 – 700 €");
        assertEquals(Arrays.asList("", "Fläche: 70 – 100 m² | Preis: 500 – 700 € | Miete", FLAT3, ""), search());
        filter.findViewById(R.id.wohnungen_filter_flipper_price_layout_reset).performClick();
        choose(R.id.wohnungen_filter_flipper_price_layout_spinner, "300 – 400 €");
        // The area choice 70 – 100 m² is still active here, and together with this price no entry
        // matches, which gives the placeholder row.
        assertEquals(Arrays.asList("", "Keine Einträge gefunden", ""), search());
        filter.findViewById(R.id.wohnungen_filter_flipper_area_layout_reset).performClick();
        choose(R.id.wohnungen_filter_flipper_type_layout_spinner, "Wohnung");
        assertEquals(Arrays.asList("", "Preis: 300 – 400 € | Objekttypen: Wohnung | Miete", FLAT2, ""), search());
    }

    @Test
    public void bigAreaAndPriceRangesAreOpenEnded() {
        open();
        choose(R.id.wohnungen_filter_flipper_area_layout_spinner, "100 – 150 m²");
        // The test's name holds that the largest area and price choices have no upper bound; both
        // sale entries pass them.
        choose(R.id.wohnungen_filter_flipper_price_layout_spinner, "ab 700 €");
        assertEquals(Arrays.asList("", "Fläche: 100 – 150 m² | Preis: ab 700 € | Kauf", HOUSE, PLOT, ""), search());
    }

    @Test
    public void postCodeAndRadius() {
        open();
        ((SwitchCompat) filter.findViewById(R.id.wohnungen_filter_flipper_switch)).setChecked(true);
        TextView postCode = filter.findViewById(R.id.wohnungen_filter_flipper_city_layout_postcode);
        postCode.performClick();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(box).getView()).setText("02977");
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The typed post code becomes the "Ort" part of the summary, and only the second flat
        // matches it.
        assertEquals(Arrays.asList("", "Ort: 02977 | Miete", FLAT2, ""), search());

        postCode.performClick();
        box = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(box).getView()).setText("");
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("alle", postCode.getText().toString());
        ((SeekBar) filter.findViewById(R.id.wohnungen_filter_flipper_local_layout_seekbar)).setProgress(8);
        assertEquals(Arrays.asList("", "Suchradius: 10 km | Miete", FLAT3, ""), search());
    }
}
