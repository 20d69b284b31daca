package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;

import java.util.List;

import de.norlemex.lausitzer_seenland.fragments.ContentFragment;
import standin.Device;

public class MenuTest extends AppTest {
    /**
     * Caption expected for the first slideshow photo; the test expects it in the menu texts only
     * while toggled on.
     */
    private static final String COPYRIGHT = "\u00a9 Platzhalterfoto 1 / Lausitzer Seenland";

    /**
     * Returns the menu fragment's root view. In these tests child 0 holds the slideshow images,
     * and child 1 is a ScrollView whose first layout's first child is the caption toggle.
     */
    private static View menu(MainActivity main) {
        return main.findViewById(R.id.fragment_menu_main);
    }

    @Test
    public void slideshowShowsAssetPhotoAndTapTogglesItsCopyright() {
        MainActivity main = Device.start();
        ViewGroup menu = (ViewGroup) menu(main);
        ViewGroup imageLayout = (ViewGroup) menu.getChildAt(0);
        // Set if any image child shows a bitmap exactly 640 pixels wide. Non-image children and
        // non-bitmap drawables are skipped by the instanceof checks, and the OR keeps a single
        // match.
        boolean photo = false;
        for (int i = 0; i < imageLayout.getChildCount(); i++)
            if (imageLayout.getChildAt(i) instanceof ImageView && ((ImageView) imageLayout.getChildAt(i)).getDrawable() instanceof BitmapDrawable)
                photo |= ((BitmapDrawable) ((ImageView) imageLayout.getChildAt(i)).getDrawable()).getBitmap().getWidth() == 640;
        assertTrue(photo);

        // Tapping this view shows the caption and tapping it again hides it, so an even number of
        // clicks returns to the starting state.
        View placeHolder = ((LinearLayout) ((ScrollView) menu.getChildAt(1)).getChildAt(0)).getChildAt(0);
        assertFalse(texts(menu).contains(COPYRIGHT));
        placeHolder.performClick();
        assertTrue(texts(menu).contains(COPYRIGHT));
        placeHolder.performClick();
        assertFalse(texts(menu).contains(COPYRIGHT));
    }

    @Test
    public void tileOpensItsCategory() {
        MainActivity main = Device.start();
        tap(menu(main), "Freizeit & Erholung");
        assertEquals("Freizeit & Erholung", headline(main));
        assertEquals(List.of("Strände", "Radwege"), rows(shownList(main)));
    }

    @Test
    public void nearbyListsThreeClosestEntriesWithDistanceAndCategory() {
        MainActivity main = Device.start();
        // The nearby heading appears only after the distances are worked out, so the test waits up
        // to 20000 ms for it.
        Device.settle(() -> texts(menu(main)).contains("In der N\u00e4he"), 20000);
        List<String> shown = texts(menu(main));
        // The nine texts after the heading are three triples of distance, name and category.
        // Distances under a kilometre are shown in metres, for example 764m, and larger ones in
        // kilometres with a comma decimal, for example 6,0 km.
        int at = shown.indexOf("In der N\u00e4he");
        // the hotel is in two categories: the first of them is shown
        assertEquals(List.of("764m", "Café am Hafen", "Gastronomie", "6,0 km", "Restaurant Seeblick", "Gastronomie",
                "5,6 km", "Hotel Seeschlösschen", "Freizeit & Erholung"), shown.subList(at + 1, at + 10));

        settled(main);
        tap(menu(main), "Restaurant Seeblick");
        settled(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ContentFragment);
        assertEquals("Restaurant Seeblick", ((ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getHeadline());
    }

    @Test
    public void withoutLocationThereIsNoNearbySection() {
        // Launches the start activity and follows it into MainActivity instead of using
        // Device.start. The soon heading serves as a sign that the menu has finished loading,
        // after which the nearby heading must still be absent.
        MainActivity main = Device.follow(Device.launch(), MainActivity.class);
        Device.settle(() -> texts(menu(main)).contains("In K\u00fcrze"), 20000);
        assertFalse(texts(menu(main)).contains("In der N\u00e4he"));
    }

    @Test
    public void soonListsAtMostThreeSenftenbergEventsAndOpensThem() {
        MainActivity main = Device.start();
        Device.settle(() -> texts(menu(main)).contains("In K\u00fcrze"), 20000);
        List<String> shown = texts(menu(main));
        // Everything after the soon heading is taken as the event list, so this relies on that
        // section being the last one in the menu.
        List<String> soon = shown.subList(shown.indexOf("In K\u00fcrze") + 1, shown.size());
        // Nine texts means exactly three events of three texts each: time until the event, title
        // and place.
        assertEquals(9, soon.size());
        for (int i = 0; i < 9; i += 3) {
            // The first text of each triple is a relative time such as "45 min", "3 h" or "2
            // Tage"; the text itself is the failure message.
            assertTrue(soon.get(i), soon.get(i).matches("\\d+ (min|h|Tage)"));
            assertTrue(List.of("Stadthafen", "Amphitheater", "Marktplatz").contains(soon.get(i + 2)));
        }
        settled(main);
        // Index 1 is the first event's title; tapping it must open a content page with that title
        // as headline.
        tap(menu(main), soon.get(1));
        settled(main);
        assertEquals(soon.get(1), ((ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getHeadline());
    }
}
