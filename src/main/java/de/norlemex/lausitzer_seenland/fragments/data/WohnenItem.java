/*
 * Turns one JSON entry into a listing item with title, intro text, a creation string, two
 * pipe-separated image lists, a category with id and name, several filter strings and optional map
 * coordinates. List rows show the title on up to two lines plus the object type as a second line,
 * filled in two passes by listView_Set. getContent builds the detail HTML from the large images,
 * getMapCoords supplies the coordinates, and select opens the detail page and reports the view.
 * Image paths use the directory held in WohnenList.ImageDirectory.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseItem;
import android.requisites.data_mng.JsonData;
import android.requisites.fragments.BaseFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;
import de.norlemex.lausitzer_seenland.fragments.ContentFragment;

import java.util.List;

import org.json.JSONObject;

public class WohnenItem extends BaseItem {
    /**
     * Holds the category id and name as read from JSON; both stay null when the entry has no
     * category, and getSubCategory then returns null.
     */
    private class Category {
        public String Id;
        public String Name;
    }

    public int	Id;
    public String Title;
    public String Introtext;
    public String Created;
    public String[] ImageLarge;
    public String[] ImageSmall;
    public String FilterRooms;
    public String FilterLivingArea;
    public String FilterPrice;
    public String FilterLocation;
    public String FilterLocationZip;
    public String FilterObjectType;
    public String FilterObjectArt;
    public Location FilterLatLong;
    /**
     * Created up front so setSubCategory can write Cat.Name even when the JSON had no category.
     */
    public Category Cat = new Category();


    public WohnenItem(JSONObject dat) {
        super( BaseAppData.AppValueI("WOHNEN_ID") );
        try {
            Id = JsonData.getInt(dat, "id");
            Title = JsonData.getStringEmpty(dat, "title");
            Introtext = JsonData.getStringEmpty(dat, "introtext");
            Created = JsonData.getStringEmpty(dat, "created");

            String img = JsonData.getStringEmpty(dat, "imageLarge");
            // The escaped pipe splits the value, so "a.jpg|b.jpg" becomes {"a.jpg", "b.jpg"}; an
            // empty value leaves the array null, which getImageFull tests for.
            if (!img.isEmpty()) ImageLarge = img.split("\\|");
            else ImageLarge = null;
            // List thumbnails come from the "imageXSmall" field, while the detail page uses
            // "imageLarge".
            img = JsonData.getStringEmpty(dat, "imageXSmall");
            if (!img.isEmpty()) ImageSmall = img.split("\\|");
            else ImageSmall = null;

            if (!dat.isNull("category")) {
                JSONObject cobj = dat.getJSONObject("category");
                Cat.Id = JsonData.getStringEmpty(cobj, "id");
                Cat.Name = JsonData.getStringEmpty(cobj, "name");
            }

            // Filter values are kept as the raw strings from JSON, with no parsing of rooms, area
            // or price.
            FilterRooms = JsonData.getStringEmpty(dat, "filter_rooms");
            FilterLivingArea = JsonData.getStringEmpty(dat, "filter_livingarea");
            FilterPrice = JsonData.getStringEmpty(dat, "filter_price");
            FilterLocation = JsonData.getStringEmpty(dat, "filter_location");
            FilterLocationZip = JsonData.getStringEmpty(dat, "filter_locationzip");
            FilterObjectType = JsonData.getStringEmpty(dat, "filter_objecttype");
            FilterObjectArt = JsonData.getStringEmpty(dat, "filter_objectart");
            // Lat.Long.:

            Double lat = JsonData.getDoubleObj(dat, "filter_latitude");
            Double lng = JsonData.getDoubleObj(dat, "filter_longitude");
            // A Location is built only when both coordinates are present, with an empty provider
            // name; otherwise FilterLatLong is null, which getMapCoords passes on.
            if ((lat != null) && (lng != null)) {
                FilterLatLong = new Location("");
                FilterLatLong.setLatitude(lat);
                FilterLatLong.setLongitude(lng);
            }
            else FilterLatLong = null;
        } catch (Exception ex) {
            // On any exception the error is logged and the fields not yet read keep their default
            // values.
            Log.e(this.getClass().getSimpleName(), "WohnenItem", ex);
        }
    }

    @Override
    public int getId() { return Id; }

    @Override
    public String getTitle() { return Title; }

    @Override
    public String getImageDirectory() {
        return WohnenList.ImageDirectory;
    }

    @Override
    public String getImageFull() {
        // Uses the first small image, e.g. directory "img/" and ImageSmall {"a.jpg", "b.jpg"} give
        // "img/a.jpg"; without images the result is "".
        return ((ImageSmall != null) && !ImageSmall[0].isEmpty()) ? getImageDirectory() + ImageSmall[0] : "";
    }

    @Override
    public int getImageState() {
        return 1;
    }

    @Override
    public String getSubCategory() {
        return Cat.Name;
    }

    @Override
    public void setSubCategory(String subCat) {
        Cat.Name = subCat;
    }

    @Override
    public int getItemLayout() {
        return R.layout.data_item;
    }

    @Override
    public int listView_Set(View view, int imageType, List<Object> listvalues, Object... data) {
        // imageType 0 is the first pass, which clears the old bitmap, shows the progress indicator
        // and sets the texts; any other value hides the progress and sets the bitmap from data[0]
        // if given.
        if (imageType == 0) {
            ((ImageView)view.findViewById(R.id.data_item_image)).setImageBitmap(null);
            view.findViewById(R.id.data_item_progress).setVisibility(View.VISIBLE);

            TextView tv = (TextView)view.findViewById(R.id.data_item_rl_text);
            // Long titles are cut to two lines ending in an ellipsis.
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setMaxLines(2);
            tv.setText(getTitle());

            TextView ttv = (TextView)view.findViewById(R.id.data_item_rl_sectext);
            // A blank or whitespace-only object type hides the second line; visibility is set in
            // both branches so the row never keeps the state of an earlier call.
            if (FilterObjectType.trim().isEmpty())  ttv.setVisibility(View.GONE);
            else {
                ttv.setText(FilterObjectType);
                ttv.setVisibility(View.VISIBLE);
            }
        }
        else {
            view.findViewById(R.id.data_item_progress).setVisibility(View.GONE);
            if ((data.length > 0) && (data[0] != null))
                ((ImageView)view.findViewById(R.id.data_item_image)).setImageBitmap((Bitmap)data[0]);
        }
        return 1;
    }

    @Override
    public int listView_ImageSize() {
        return Util.getW( Util.getResourceFloat(R.dimen.list_width_image) );
    }

    @Override
    public String getContent(Context context) {
        // All large images are passed to the detail header as an array.
        String content = getDetailImageContent(context, getImageDirectory(), ImageLarge);

        content += "<div id='itemBody'>";
        // The title is always written, even when empty, and HTML-escaped, while the intro text is
        // inserted as raw markup and only when not empty.
        content += "<h1 class='itemTitle'>" + TextUtils.htmlEncode(Title) + "</h1>";
        if (!Introtext.isEmpty())        content += "<div class='itemText'>" + Introtext + "</div>";
        content += "</div><!-- #itemBody -->";
        return content;
    }

    @Override
    public Location getMapCoords() {
        return FilterLatLong;
    }

    @Override
    public void select() {
        MainActivity act = MainActivity.get();

        BaseFragment frag = new ContentFragment();
        frag.addData(act.getHeadFrag().getHeadline());
        frag.addData(this);
        act.getSodosFM().setFragmentOnTop(frag);
        // Reports the view with the media type stored by WohnenList and this item's id.
        act.sendRequestInfo(getTitle(), WohnenList.StatMediaType, Id, BaseAppData.ACTION_TYPE._Site.index());
    }

}
