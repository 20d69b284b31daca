/*
 * Shows a bubble for one map marker with its title, snippet and sub-description, plus an optional
 * more-info button. setOpen stores the marker and listener, then opens the window above the marker
 * using the map view's icon size. onOpen reads that stored state to fill the layout, so setOpen
 * must run before the window opens. A tap anywhere on the bubble layout closes it again.
 */
package android.requisites.views.osmMapView;

import android.requisites.R;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class CustomInfoWindow extends InfoWindow {

    private Marker mapMarker;
    private View.OnClickListener moreInfoClickListener=null;

    public CustomInfoWindow(int layoutResId, PrepMapView mapView) {
        super(layoutResId, mapView);
    }

    public void setOpen(Marker marker, View.OnClickListener moreInfoListener){
        this.mapMarker=marker;
        this.moreInfoClickListener=moreInfoListener;
        PrepMapView prepMV = (PrepMapView)mMapView;
        // Offsets are taken from the marker position: the bubble moves left by a quarter and up by
        // a whole icon size, e.g. 8 and 32 px for a 32 px icon.
        open(mapMarker, mapMarker.getPosition(), -prepMV.getIconSize()/4 ,-prepMV.getIconSize());

    }
    @Override
    public void onOpen(Object item) {

        LinearLayout layout = (LinearLayout)mView.findViewById(R.id.bubble_layout);
        Button btnMoreInfo = (Button)mView.findViewById(R.id.bubble_moreinfo);
        TextView txtTitle = (TextView)mView.findViewById(R.id.bubble_title);
        TextView txtDescription = (TextView)mView.findViewById(R.id.bubble_description);
        TextView txtSubdescription = (TextView)mView.findViewById(R.id.bubble_subdescription);

        // Without a listener the button is hidden, so no earlier marker's action stays on it.
        if(moreInfoClickListener!=null){
            btnMoreInfo.setOnClickListener(moreInfoClickListener);
            btnMoreInfo.setVisibility(View.VISIBLE);
        }
        else btnMoreInfo.setVisibility(View.GONE);

        // The texts come from the marker stored by setOpen, not from the item argument.
        txtTitle.setText(mapMarker.getTitle());
        txtDescription.setText(mapMarker.getSnippet());
        txtSubdescription.setText(mapMarker.getSubDescription());

        layout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CustomInfoWindow.this.close();
            }
        });

    }

    @Override
    public void onClose() {
    }
}
