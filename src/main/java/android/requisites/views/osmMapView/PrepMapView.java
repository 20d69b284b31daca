/*
 * Sets up an osmdroid map view with tile settings, zoom limits and touch handling, and adds
 * markers, drawn routes and a live own-position marker to its overlays. Routes are fetched by an
 * OSRM road manager inside the RoadCreate background task, whose completion adds the polyline to
 * the overlays on the UI thread. The own-location feature keeps its marker, target and latest road
 * in fields shared between the UI thread and one polling thread. That thread is stopped before a
 * new one starts and when the view is detached. Camera moves requested before layout wait on a
 * helper thread until the view has a width.
 */
package android.requisites.views.osmMapView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.requisites.GPS;
import android.requisites.Log;
import android.requisites.R;
import android.requisites.Util;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

public class PrepMapView extends MapView {

    private final String TAG = "PrepMapView";

    /**
     * Pixel size that addBubble scales marker icons to and that CustomInfoWindow uses to offset
     * its bubble; it starts as 32 dp converted to pixels.
     */
    private int IconSize=Util.getDP(32);

    private Marker OwnLocationMark=null;
    private Polyline OwnTargetRoad=null;
    private GeoPoint OwnTargetPoint=null;
    private Thread OwnUpdateThread=null;
    /**
     * volatile so the polling thread sees the stop request that stopOwnUpdateThread writes from
     * another thread, without locking.
     */
    private volatile boolean OwnUpdateActive=false;
    /**
     * Created lazily by addRoad or updateOwnRoad and then shared by every RoadCreate task.
     */
    private RoadManager RoadMgr=null;

    public PrepMapView(Context context) {
        super(context);
        setup();
    }

    public PrepMapView(Context context, AttributeSet attrs) {
        super(context,attrs);
        setup();
    }

    /**
     * Shared by both constructors: default tiles, a zoom range of 0 to 18 with a start zoom of 16,
     * pinch zoom and the built-in zoom buttons.
     */
    private void setup() {
        setTileSource(TileSourceFactory.MAPNIK);
        setMaxZoomLevel(18);
        setMinZoomLevel(0);
        getController().setZoom(16);
        setMultiTouchControls(true);
        setBuiltInZoomControls(true);
    }

    public void setCustomMapQuestTileSource(String tilePath){
        String baseTilePaths[] = {"http://otile1.mqcdn.com/tiles/1.0.0/map/",
                "http://otile2.mqcdn.com/tiles/1.0.0/map/",
                "http://otile3.mqcdn.com/tiles/1.0.0/map/",
                "http://otile4.mqcdn.com/tiles/1.0.0/map/"};

        // Tiles are named by tilePath, cover zooms 0 to 18 and are 256 px square jpg images spread
        // over the four base paths; with the data connection off, no tiles are loaded over the
        // network, so only locally stored ones appear.
        XYTileSource mhdTilesProvider = new XYTileSource(tilePath, 0, 18, 256, ".jpg", baseTilePaths);
        setTileSource( mhdTilesProvider );
        setUseDataConnection(false);
    }

    public void reset(){
        // Removes all overlays; the own-location fields and the update thread are left as they
        // are.
        getOverlays().clear();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            // While a finger is down the parent may not intercept, so an enclosing scrolling
            // container does not take over pans; lifting the finger gives interception back.
            case MotionEvent.ACTION_DOWN: {
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }

            case MotionEvent.ACTION_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        // The event still goes to MapView for panning and zooming.
        return super.onTouchEvent(ev);
    }

    public void setIconSize(int size){
        IconSize=size;
    }

    public int getIconSize(){
        return IconSize;
    }

    public void centerCamera(final double lat, final double lng){
        centerCamera(new GeoPoint(lat,lng));
    }

    public void centerCamera(final GeoPoint pos){
        // Before the first layout the width is 0, so a helper thread polls every 100 ms until
        // layout and then reposts the same call to the main thread, where this check now passes.
        if(getWidth()>0){
            getController().setCenter(pos);
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while(getWidth()<=0) Util.Sleep(100);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            centerCamera(pos);
                        }
                    });
                }
            }).start();
        }
    }

    public void centerCamera(final GeoPoint start, final GeoPoint end){
        if(getWidth()>0){
            // Spans are in microdegrees: a start latitude of 48.0 and an end of 48.01 give diffLat
            // 10000; the view is centered on the midpoint and then zoomed so both spans fit.
            int diffLat=Math.abs(end.getLatitudeE6()-start.getLatitudeE6());
            int diffLon=Math.abs(end.getLongitudeE6()-start.getLongitudeE6());
            centerCamera(new GeoPoint((start.getLatitude()+end.getLatitude())/2,(start.getLongitude()+end.getLongitude())/2));
            getController().zoomToSpan(diffLat,diffLon);
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (getWidth() <= 0) Util.Sleep(100);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            centerCamera(start, end);
                        }
                    });
                }
            }).start();
        }
    }

    public void showOwnLocation(GeoPoint pos, GeoPoint target, boolean autoUpdate){
        // Without a position the current GPS fix is used.
        if(pos==null){
            pos = new GeoPoint(GPS.getLocation().getLatitude(),GPS.getLocation().getLongitude());
        }
        // The previous marker and road are removed first, so repeated calls leave only one of
        // each.
        if(OwnLocationMark!=null) getOverlays().remove(OwnLocationMark);
        if(OwnTargetRoad!=null) getOverlays().remove(OwnTargetRoad);
        OwnLocationMark=addBubble(Util.getResDrawable(R.drawable.osm_person) , "Ihr Standort", "", "", null, pos);
        // A route is requested only when a target is given; the target is stored for later
        // refreshes by the poller.
        if(target!=null){
            OwnTargetPoint=target;
            updateOwnRoad(pos);
        }

        // Any running poller is stopped and joined first, so at most one update thread exists at a
        // time.
        stopOwnUpdateThread();
        if(autoUpdate) {
            OwnUpdateActive=true;
            OwnUpdateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // Refresh the own position every 30 seconds, checking for stop every 100 ms.
                        for (int i = 0; i < 300; i++) if(!OwnUpdateActive){ return; } else Util.Sleep(100);
                        final GeoPoint gp = new GeoPoint(GPS.getLocation().getLatitude(), GPS.getLocation().getLongitude());
                        // The marker and the overlays are changed on the UI thread only.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread through View.post; the road is refreshed
                                // only when one has already been drawn.
                                OwnLocationMark.setPosition(gp);
                                if(OwnTargetRoad!=null) updateOwnRoad(gp);
                                invalidate();
                            }
                        });
                    }
                }});
            OwnUpdateThread.start();
        }
    }

    /**
     * The route to OwnTargetPoint is built in the background, so the UI thread never waits for it.
     * Its overlay replaces the previous own road once it is there.
     */
    private void updateOwnRoad(GeoPoint start){
        // The start and the stored target are copied into a fresh list that becomes the task's
        // single parameter.
        if(RoadMgr==null)  RoadMgr = new OSRMRoadManager(getContext());
        Util.execAsyncTask(new RoadCreate() {
            @Override
            protected void onPostExecute(Polyline roadOverlay) {
                // A failed lookup yields null and leaves the current road in place.
                if(roadOverlay==null) return;
                if(OwnTargetRoad!=null) getOverlays().remove(OwnTargetRoad);
                OwnTargetRoad=roadOverlay;
                // The superclass step adds the new overlay and redraws.
                super.onPostExecute(roadOverlay);
            }
        }, false, new ArrayList<>(Arrays.asList(start, OwnTargetPoint)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Polling stops when the view leaves the window, so the thread no longer posts to a
        // detached view.
        stopOwnUpdateThread();
    }

    private void stopOwnUpdateThread(){
        // Clearing the flag makes the poller return within about 100 ms; the join waits for that,
        // so the old thread has ended before a new one can start.
        if(OwnUpdateThread!=null) {
            OwnUpdateActive=false;
            Util.ThreadJoin(OwnUpdateThread);
            OwnUpdateThread=null;
            Log.i(TAG,"stopOwnUpdateThread: THREAD STOPPED");
        }
    }

    public Marker addBubble(Drawable icon, String bubbleTitle, String bubbleDesc, String bubbleSubDesc, Drawable bubbleImage,  double lat, double lng){
        return addBubble(icon,bubbleTitle,bubbleDesc,bubbleSubDesc,bubbleImage, new GeoPoint(lat, lng));
    }
    public Marker addBubble(Drawable icon, String bubbleTitle, String bubbleDesc, String bubbleSubDesc, Drawable bubbleImage,  GeoPoint gp){
        Drawable iconImage=null;
        // The icon must be a BitmapDrawable; its bitmap is scaled to IconSize and wrapped again. A
        // null icon leaves the marker with a null icon.
        if(icon!=null) iconImage=new BitmapDrawable(getResources(),Util.getBitmapScaled(((BitmapDrawable)icon).getBitmap(),IconSize,true));
        Marker node=new Marker(this);
        node.setPosition(gp);
        // Anchored at the horizontal center and bottom edge, so the icon sits above gp, centered
        // on it.
        node.setAnchor(0.5f,1f);
        node.setIcon(iconImage);
        node.setTitle(bubbleTitle);
        node.setSnippet(bubbleDesc);
        node.setSubDescription(bubbleSubDesc);
        node.setImage(bubbleImage);
        // Added at once; callers keep the returned marker to move or remove it later, as
        // showOwnLocation does.
        getOverlays().add(node);
        return node;
    }

    public void addPath(Polyline path){
        getOverlays().add(path);
    }

    public Polyline addRoad(double startLat, double startLng, double endLat, double endLng, boolean getRoad){
        return addRoad(new GeoPoint(startLat,startLng) ,new GeoPoint(endLat,endLng), getRoad);
    }

    public Polyline addRoad(GeoPoint start, GeoPoint end, boolean getRoad){
        if(RoadMgr==null)  RoadMgr = new OSRMRoadManager(getContext());

        ArrayList<GeoPoint> points=new ArrayList<>();
        points.add(start);
        points.add(end);
        try {
            // With getRoad true the caller blocks until the route is built and gets the polyline.
            // Otherwise it returns null at once. Either way the task adds the overlay itself, on
            // the UI thread.
            if(getRoad) return Util.execAsyncTask(new RoadCreate(),false,points).get(); else Util.execAsyncTask(new RoadCreate(),false,points);
        }catch(Exception e){
            // Exceptions from waiting on the task, including an interrupted wait, are logged and
            // the method returns null.
            Log.e(TAG,"addRoad",e);
        }
        return null;
    }

    /**
     * Takes one list of route points in params[0], builds the route in the background and returns
     * its polyline or null; onPostExecute then adds it to this view on the UI thread.
     */
    private class RoadCreate extends AsyncTask<ArrayList<GeoPoint>,Void,Polyline> {
        @Override
        protected Polyline doInBackground(ArrayList<GeoPoint>... params) {
            Polyline roadOverlay=null;
            try {
                Road road = RoadMgr.getRoad(params[0]);
                // A road whose status is not OK, or any exception during the lookup, is logged and
                // gives null.
                if (road.mStatus!= Road.STATUS_OK){
                    Log.e(TAG,"Road status is not ok");
                }else {
                    // Drawn in the red colour resource at width 8.
                    roadOverlay = RoadManager.buildRoadOverlay(road, ContextCompat.getColor(getContext(), R.color.red), 8, getContext());
                }
            }catch(Exception e){Log.e(TAG,""+e);}
            return roadOverlay;
        }

        @Override
        protected void onPostExecute(Polyline roadOverlay) {
            // A null result adds nothing.
            if(roadOverlay!=null){
                PrepMapView.this.getOverlays().add(roadOverlay);
                invalidate();
            }
        }
    }
}
