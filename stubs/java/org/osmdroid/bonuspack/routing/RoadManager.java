// Stand-in for osmbonuspack's RoadManager: only the members PrepMapView calls.
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

public abstract class RoadManager {
    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    /** A polyline along the road's points, in the given colour and width. */
    public static Polyline buildRoadOverlay(Road road, int color, float width, Context context) {
        Polyline roadOverlay = new Polyline();
        roadOverlay.setColor(color);
        roadOverlay.setWidth(width);
        roadOverlay.setPoints(road.mRouteHigh);
        return roadOverlay;
    }
}
