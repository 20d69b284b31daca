/*
 * Tests the map view's markers, own-location route and info window by reading what lands in its
 * osmdroid overlay list. The first test adds a marker, shows the own position at a simulated GPS
 * fix with a line to a target, and then resets the map. The second test opens an info window on a
 * marker and checks its texts, its more-info tap and its closing tap.
 */
package requisites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.requisites.GPS;
import android.requisites.R;
import android.requisites.Util;
import android.requisites.views.osmMapView.CustomInfoWindow;
import android.requisites.views.osmMapView.PrepMapView;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.Device;

/**
 * Installs the ZoomControls shadow, whose enable calls do nothing, for both tests in this class.
 */
@Config(shadows = ZoomControls.class)
public class MapViewTest extends LibraryTest {
    /**
     * Filters the map's overlays down to markers, keeping overlay order; the first test relies on
     * that order to find the own-location marker at index 1.
     */
    private static List<Marker> markers(PrepMapView map) {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) out.add((Marker) o);
        return out;
    }

    /**
     * The same filter for polylines, which the first test reads as the drawn route.
     */
    private static List<Polyline> roads(PrepMapView map) {
        List<Polyline> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Polyline) out.add((Polyline) o);
        return out;
    }

    @Test
    public void markersOwnLocationRouteAndReset() throws Exception {
        PrepMapView map = new PrepMapView(activity);
        Marker marker = map.addBubble(Util.getResDrawable(R.drawable.default_icon), "Stadthafen", "Hafenstraße 1", "Senftenberg", null, 51.507, 13.88);
        // Reads the marker's icon through its private field to check that addBubble scaled the
        // drawable to 32 dp wide.
        java.lang.reflect.Field icon = Marker.class.getDeclaredField("mIcon");
        icon.setAccessible(true);
        assertEquals(Util.getDP(32), ((BitmapDrawable) icon.get(marker)).getBitmap().getWidth());

        GeoPoint target = new GeoPoint(51.523, 13.966);
        map.showOwnLocation(new GeoPoint(51.50, 13.88), target, false);
        GPS.enableUpdate(activity, false);
        Device.fix(51.51, 13.89);
        map.showOwnLocation(null, target, false);           // at the GPS fix
        // Waits up to 5000 ms of looper time for exactly one line starting at the fix latitude
        // 51.51, so the route drawn from 51.50 has been replaced rather than joined by a second
        // one.
        Device.settle(() -> roads(map).size() == 1 && roads(map).get(0).getPoints().get(0).getLatitude() == 51.51, 5000);
        // Two markers: the bubble and the own-location marker, which sits at the fix 51.51 and not
        // at the 51.50 given earlier.
        assertEquals(2, markers(map).size());
        assertEquals("Ihr Standort", markers(map).get(1).getTitle());
        assertEquals(51.51, markers(map).get(1).getPosition().getLatitude(), 1e-9);
        assertEquals(1, roads(map).size());
        Polyline road = roads(map).get(0);
        // The route is a straight two-point line from the fix to the target.
        assertEquals(List.of(new GeoPoint(51.51, 13.89), target), road.getPoints());
        assertEquals(ContextCompat.getColor(activity, R.color.red), road.getColor());
        assertEquals(8f, road.getWidth(), 0f);

        // Reset removes every overlay, markers and route alike.
        map.reset();
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void infoWindowShowsTheMarkerAndClosesOnTap() {
        PrepMapView map = new PrepMapView(activity);
        activity.setContentView(map);
        // addBubble accepts a null icon here.
        Marker marker = map.addBubble(null, "Stadthafen", "Hafenstraße 1", "Senftenberg", null, 51.507, 13.88);
        CustomInfoWindow bubble = new CustomInfoWindow(de.norlemex.lausitzer_seenland.R.layout.osm_bubble, map);
        // One-element array so the click listener lambda can record that it ran.
        boolean[] more = {false};
        // Binds the window to the marker and registers the more-info listener; with a listener
        // given, the more-info button is expected to be visible.
        bubble.setOpen(marker, v -> more[0] = true);
        View view = bubble.getView();
        assertTrue(bubble.isOpen());
        assertEquals("Stadthafen", ((TextView) view.findViewById(R.id.bubble_title)).getText().toString());
        assertEquals("Hafenstraße 1", ((TextView) view.findViewById(R.id.bubble_description)).getText().toString());
        assertEquals("Senftenberg", ((TextView) view.findViewById(R.id.bubble_subdescription)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.bubble_moreinfo).getVisibility());
        view.findViewById(R.id.bubble_moreinfo).performClick();
        assertTrue(more[0]);
        // A tap on the bubble's layout background closes the window.
        view.findViewById(R.id.bubble_layout).performClick();
        assertFalse(bubble.isOpen());
    }
}
