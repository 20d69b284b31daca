/*
 * Opens main-menu tiles and checks the list rows as the adapter draws them. It covers database
 * categories with and without entries, JSON lists grouped under sub-titles with banner and service
 * rows, a load that finishes after the user has left the screen, behaviour offline, categories
 * holding a single item, and the Immobilien tile. openTile starts the app and taps a tile. back
 * returns to the menu, so one test can visit several tiles in turn.
 */
package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import de.norlemex.lausitzer_seenland.fragments.ContentFragment;
import de.norlemex.lausitzer_seenland.fragments.data.CategoryItem;
import de.norlemex.lausitzer_seenland.fragments.data.JobList;
import de.norlemex.lausitzer_seenland.fragments.data.NewsList;
import de.norlemex.lausitzer_seenland.fragments.wohnen.WohnenFragment;
import standin.Device;

public class ListsTest extends AppTest {
    /**
     * Does not wait for the tapped screen; callers follow it with settled or shownList.
     */
    private static MainActivity openTile(String title) {
        MainActivity main = Device.start();
        settled(main);
        tap(main.findViewById(R.id.fragment_menu_main), title);
        return main;
    }

    @Test
    public void categoryWithoutSubCategoriesListsEntriesWithImages() {
        MainActivity main = openTile("Freizeit & Erholung");
        settled(main);
        // "Strände" has no sub-categories, so tapping it lists its entries directly.
        tapRow(shownList(main), "Strände");
        assertEquals("Strände", headline(main));
        ListView list = shownList(main);
        assertEquals(List.of("Strandbad Senftenberger See"), rows(list));
        ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.data_item_image);
        // settle returns whether its condition came true, so the assert fails if the bitmap is not
        // set within 10 s.
        assertTrue(Device.settle(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
    }

    @Test
    public void emptyCategorySaysNoEntries() {
        MainActivity main = openTile("Freizeit & Erholung");
        settled(main);
        tapRow(shownList(main), "Radwege");
        assertEquals(List.of("Keine Einträge gefunden"), rows(shownList(main)));
    }

    @Test
    public void jsonListsAreGroupedUnderSubTitlesWithBannerAndServiceImage() {
        MainActivity main = openTile("Nachrichten");
        ListView list = shownList(main);
        // The empty first and last rows are the banner (view type 2) and the service image (view
        // type 1), as layoutAt checks. Entries are grouped under sub-titles such as "Tourismus"
        // and "Umwelt".
        assertEquals(List.of("", "Tourismus", "Neue Radwegekarte erschienen", "Saisonstart im Stadthafen", "Umwelt",
                "Wasserqualität sehr gut", ""), rows(list));
        assertEquals(R.layout.data_item_banner, layoutAt(list, 0));
        assertEquals(R.layout.data_item_image, layoutAt(list, 6));
        android.view.View bannerRow = list.getAdapter().getView(0, null, list);
        // Passing the banner's row as convertView for the sub-title at position 1 must give a view
        // with only "Tourismus", so a view of another type is not reused.
        assertEquals(List.of("Tourismus"), texts(list.getAdapter().getView(1, bannerRow, list)));   // not drawn into the banner's row
        // JSON that has only serviceOf yields one row, the service image item.
        NewsList serviceOnly = new NewsList(main, "{\"serviceOf\":\"http://apps.example/media/appmanager/service/service.png\"}");
        assertEquals(1, serviceOnly.getCount());
        assertTrue(serviceOnly.getItem(0) instanceof android.requisites.data_mng.ImageItem);

        back(main, "Jobs");
        assertEquals(List.of("", "Koch / Köchin", "Rettungsschwimmer/in", ""), rows(shownList(main)));
        back(main, "Lauter");
        assertEquals(List.of("", "Ausgaben", "Lauter-Ausgabe Juni", "Menschen", "Porträt: Der Fährmann", ""), rows(shownList(main)));
        back(main, "Lausebande");
        assertEquals(List.of("", "Basteln", "Bastelnachmittag", "Rätsel", "Rätsel am See", ""), rows(shownList(main)));
    }

    /** Back to the menu, then into another tile. */
    private static void back(MainActivity main, String tile) {
        settled(main);
        main.onBackPressed();
        settled(main);
        tap(main.findViewById(R.id.fragment_menu_main), tile);
    }

    private static int layoutAt(ListView list, int position) {
        // Maps the adapter's view type to a layout: 2 to the banner, 1 to the image row, and any
        // other type to 0.
        return ((de.norlemex.lausitzer_seenland.fragments.data.DataListAdapter) list.getAdapter()).getItemViewType(position) == 2
                ? R.layout.data_item_banner : ((de.norlemex.lausitzer_seenland.fragments.data.DataListAdapter) list.getAdapter()).getItemViewType(position) == 1
                ? R.layout.data_item_image : 0;
    }

    @Test
    public void listStillLoadingWhenTheUserLeavesAndComesBackIsShownOnce() {
        MainActivity main = Device.start();
        settled(main);
        // Holding the serial executor keeps the news list from loading while the user goes to
        // search and then back to the menu. After countDown the held work runs, and row 2 must be
        // the first news entry, as on a normal open.
        java.util.concurrent.CountDownLatch loading = holdSerialWork();
        tap(main.findViewById(R.id.fragment_menu_main), "Nachrichten");
        settled(main);
        main.findViewById(R.id.fragment_navigation_ic_search_layout).performClick();
        settled(main);
        main.findViewById(R.id.fragment_navigation_ic_menu_layout).performClick();
        settled(main);
        loading.countDown();
        assertEquals("Neue Radwegekarte erschienen", rows(shownList(main)).get(2));
    }

    @Test
    public void jsonListsWithoutConnectionSaySoAndGoBack() {
        JobList.StatMediaType = null;                  // as in a fresh process that never loaded a job list
        MainActivity main = Device.start();
        offline();
        // Each tile ends at the "Keine Verbindung" dialog and its Ok back to the menu, so the next
        // tile is tapped from the menu.
        for (String tile : new String[]{"Jobs", "Nachrichten"}) {
            settled(main);
            tap(main.findViewById(R.id.fragment_menu_main), tile);
            assertNoConnectionThenBackToMenu(main);
        }
    }

    @Test
    public void categoryOfASingleItemOpensThatItem() {
        MainActivity main = openTile("Tourist-Information");
        settled(main);
        ContentFragment page = (ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertEquals("Tourist-Information Senftenberg", page.getHeadline());

        main.onBackPressed();                               // the same category, its parameters column NULL
        settled(main);
        // Builds a row with the CategoryItem columns and a null last column. select() on it must
        // open the same single item that the tile opened.
        android.database.MatrixCursor row = new android.database.MatrixCursor(CategoryItem.DB_ColumnItems.split(","));
        row.addRow(new Object[]{4, "Tourist-Information", "", "", "menu", "", 5, null});
        row.moveToFirst();
        new CategoryItem(row).select();
        settled(main);
        assertEquals("Tourist-Information Senftenberg", ((ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getHeadline());
    }

    @Test
    public void immobilienOpensTheRealEstateScreen() {
        // This tile opens WohnenFragment under the headline "Immobilien & Wohnen" rather than a
        // list screen.
        MainActivity main = openTile("Immobilien");
        settled(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof WohnenFragment);
        assertEquals("Immobilien & Wohnen", headline(main));
    }
}
