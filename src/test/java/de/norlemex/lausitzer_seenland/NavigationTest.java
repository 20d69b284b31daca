/*
 * Drives MainActivity's bottom tabs, the search dialog, the media tab, the back button and the
 * settings popup. The activity sits in a static field so the tab, search and back helpers can act
 * on it; each test must assign it first via Device.start. Helpers wait until the main looper is
 * idle before clicking, then run the UI for a fixed time. That lets later assertions see the
 * finished transition.
 */
package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

import android.support.v7.widget.PopupMenu;
import de.norlemex.lausitzer_seenland.fragments.CategoryFragment;
import de.norlemex.lausitzer_seenland.fragments.ContentFragment;
import de.norlemex.lausitzer_seenland.helper.ImageChange;
import standin.Device;

/** Search, Mediathek, the navigation tabs, back and the settings menu. */
public class NavigationTest extends AppTest {
    /**
     * Set at the start of every test; the helpers read it and fail if a test forgets to set it.
     */
    private static MainActivity main;

    /**
     * A settle condition that is never true simply lets the UI run for the full 300 ms, so the tab
     * switch finishes.
     */
    private static void tab(int id) {
        settled(main);
        main.findViewById(id).performClick();
        Device.settle(() -> false, 300);
    }

    /**
     * Opens the search dialog from the search tab. With a term, it types and confirms it. With
     * null, it returns the dialog still open so the caller can press a different button.
     */
    private static AlertDialog search(String term) {
        tab(R.id.fragment_navigation_ic_search_layout);
        Device.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (term != null) {
            ((EditText) shadowOf(dialog).getView()).setText(term);
            settled(main);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.settle(() -> false, 300);
        }
        return dialog;
    }

    @Test
    public void searchListsMatchingEntriesOrSaysNoEntries() {
        main = Device.start();
        // The expected rows show that search looks beyond titles: "wellness" and a web address
        // both find entries whose titles do not contain them.
        search("Strand");
        assertEquals(List.of("Strandbad Senftenberger See"), rows(shownList(main)));
        assertEquals("Suche", headline(main));
        // Back, then the menu tab, returns to the root before each new search, so every search
        // starts from the same screen.
        main.onBackPressed();
        tab(R.id.fragment_navigation_ic_menu_layout);
        search("wellness");
        assertEquals(List.of("Hotel Seeschlösschen"), rows(shownList(main)));
        main.onBackPressed();
        tab(R.id.fragment_navigation_ic_menu_layout);
        search("seeblick.example");
        assertEquals(List.of("Restaurant Seeblick"), rows(shownList(main)));
        main.onBackPressed();
        tab(R.id.fragment_navigation_ic_menu_layout);
        search("zzz");
        // A term without matches gives a single placeholder row, not an empty list.
        assertEquals(List.of("Keine Einträge gefunden"), rows(shownList(main)));
    }

    @Test
    public void searchCancelGoesBack() {
        main = Device.start();
        AlertDialog dialog = search(null);
        settled(main);
        // Cancelling the search must leave the app on the root headline, not on a search result
        // screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle(() -> false, 600);
        assertEquals("Lausitzer Seenland", headline(main));
    }

    @Test
    public void mediathekTabShowsItsCategory() {
        main = Device.start();
        tab(R.id.fragment_navigation_ic_media_layout);
        assertEquals("Mediathek", headline(main));
        assertEquals(List.of("Film: Das Seenland von oben"), rows(shownList(main)));
    }

    @Test
    public void tabsSwitchBranchesAndSecondTapReturnsToRoot() {
        main = Device.start();
        tab(R.id.fragment_navigation_ic_events_layout);
        assertEquals("Termine", headline(main));
        tab(R.id.fragment_navigation_ic_menu_layout);
        assertEquals("Lausitzer Seenland", headline(main));
        tap(main.findViewById(R.id.fragment_menu_main), "Freizeit & Erholung");
        settled(main);
        // Opening a subcategory here sets up the branch state that the tab switches below must
        // keep.
        tapRow(shownList(main), "Strände");
        assertEquals("Strände", headline(main));
        tab(R.id.fragment_navigation_ic_events_layout);
        assertEquals("Termine", headline(main));
        tab(R.id.fragment_navigation_ic_menu_layout);
        // Returning to the menu tab restores the branch where it was left; tapping the already
        // active menu tab again resets it to the root.
        assertEquals("Strände", headline(main));
        tab(R.id.fragment_navigation_ic_menu_layout);
        Device.settle(() -> false, 600);
        assertEquals("Lausitzer Seenland", headline(main));
    }

    /**
     * Waits for idle before pressing back and runs the UI 600 ms afterwards, so fragment
     * transitions have completed before the next check.
     */
    private static void back() {
        settled(main);
        main.onBackPressed();
        Device.settle(() -> false, 600);
    }

    @Test
    public void backClosesOverlayThenStepsBackThenLeaves() {
        main = Device.start();
        tab(R.id.fragment_navigation_ic_events_layout);
        ViewFlipper flipper = main.findViewById(R.id.head_flipper);
        // The filter opens an overlay in child 1 of the head flipper. The first back closes it but
        // stays on the events screen, and the second back returns to the root.
        tap(main.findViewById(R.id.fragment_head_leftbuttons_layout), "Filter");
        assertEquals(1, flipper.getDisplayedChild());
        back();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals("Termine", headline(main));
        back();
        assertEquals("Lausitzer Seenland", headline(main));

        tap(main.findViewById(R.id.fragment_menu_main), "Gastronomie");
        settled(main);
        tapRow(shownList(main), "Restaurant Seeblick");
        // The shadow web view records loads and history instead of rendering, so the test builds a
        // history by hand.
        WebView web = main.findViewById(R.id.fragment_contentview_webview);
        ShadowWebView shadow = shadowOf(web);
        Device.settle(() -> shadow.getLastLoadDataWithBaseURL() != null, 20000);
        Object built = shadow.getLastLoadDataWithBaseURL();
        // The built page is represented as an about:blank history entry. Two followed links are
        // passed through the web view client and pushed on top, giving the view something to go
        // back to.
        shadow.pushEntryToHistory("about:blank");                 // the engine shows the built page
        for (String link : new String[]{"http://www.seeblick.example/", "http://www.seeblick.example/karte.html"}) {
            shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
            shadow.pushEntryToHistory(link);
        }
        // The first back steps back once in web history and stays in the content fragment.
        back();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ContentFragment);
        // The second back does not call goBack again. Instead the built page is loaded anew, which
        // the test detects by the last loaded data no longer being the same object.
        back();
        assertEquals(1, shadow.getGoBackInvocations());
        Device.settle(() -> shadow.getLastLoadDataWithBaseURL() != built, 20000);
        assertTrue(shadow.getLastLoadDataWithBaseURL() != built);     // back to the built page: it is built anew
        // Reporting that the about:blank page finished clears the web history, so the next back
        // leaves the content page for the category list.
        shadow.getWebViewClient().onPageFinished(web, "about:blank");   // the root page clears the history
        back();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof CategoryFragment);
        assertEquals("Gastronomie", headline(main));
        back();
        assertEquals("Lausitzer Seenland", headline(main));
        assertFalse(main.isFinishing());
        // Back on the root with nothing left to step back to finishes the activity.
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsMenuSwitchesTheAnimation() throws Exception {
        main = Device.start();
        main.openOptionsMenu();
        Device.idle();
        // The popup is only reachable through the private field MyPopup, so it is read by
        // reflection.
        Field f = MainActivity.class.getDeclaredField("MyPopup");
        f.setAccessible(true);
        PopupMenu popup = (PopupMenu) f.get(main);
        MenuItem item = popup.getMenu().findItem(R.id.settings_showanimation);

        // Each selection of the animation item flips ImageChange.PlayAnimation and the item's
        // check mark; switching it on also shows a dialog titled "Hinweis".
        popup.getMenu().performIdentifierAction(R.id.settings_showanimation, 0);
        assertTrue(ImageChange.PlayAnimation);
        assertTrue(item.isChecked());
        assertEquals("Hinweis", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        popup.getMenu().performIdentifierAction(R.id.settings_showanimation, 0);
        assertFalse(ImageChange.PlayAnimation);
        assertFalse(item.isChecked());
    }
}
