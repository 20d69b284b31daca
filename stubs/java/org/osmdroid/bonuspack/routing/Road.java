// Stand-in for osmbonuspack's Road (org.osmdroid.bonuspack.routing), which no registry serves:
// only the members PrepMapView and the stand-in road managers use.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class Road {
    public static final int STATUS_OK = 0;
    public static final int STATUS_TECHNICAL_ISSUE = 2;

    public int mStatus;
    /** Length in km. */
    public double mLength;
    public ArrayList<GeoPoint> mRouteHigh = new ArrayList<>();
}
