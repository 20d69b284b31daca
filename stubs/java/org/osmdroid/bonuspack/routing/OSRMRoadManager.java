// Stand-in for osmbonuspack's OSRMRoadManager, which asks a routing server that cannot be had
// here: the road runs straight through the given points, status OK, its length computed.
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class OSRMRoadManager extends RoadManager {
    public OSRMRoadManager(Context context) {
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        Road road = new Road();
        if (waypoints == null || waypoints.size() < 2) {
            road.mStatus = Road.STATUS_TECHNICAL_ISSUE;
            return road;
        }
        road.mRouteHigh.addAll(waypoints);
        for (int i = 1; i < waypoints.size(); i++)
            road.mLength += waypoints.get(i - 1).distanceTo(waypoints.get(i)) / 1000.0;
        road.mStatus = Road.STATUS_OK;
        return road;
    }
}
