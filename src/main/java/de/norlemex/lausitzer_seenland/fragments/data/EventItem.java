/*
 * Turns one JSON event record into a list row and a detail page. The constructor reads the
 * "Event", "Category" and "Location" sub-objects and turns the "start" timestamp into German date
 * and time strings. It also sets a type: 2 for top events, 1 for tips and 0 otherwise. That type
 * picks the row layout and row background, and decides whether a weekday subcategory is kept.
 * listView_Set fills text first and the image later, getContent renders the detail HTML, and
 * select opens that HTML in a new content fragment.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.requisites.ConnectionState;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventItem extends BaseItem
{
    /**
     * Read from "Event.id"; returned by getId and sent as the item id when select reports a view.
     */
    public int EventId;
    public String Name;
    public String Description;
    public String DateStr;
    public String TimeStr;
    public String SubCategory;
    public String Image;
    public int Hits;
    /**
     * Values below 2 use the normal row layout and keep a weekday subcategory; 2 uses the top
     * layout and never has one.
     */
    public int EventType;
    public String Teaser;

    public String Place;
    public String Address;
    public String AddressPlace;
    /**
     * Stays null when either coordinate is missing or is the literal text "null"; when set, it
     * enables the map button in getContent and the distance filter in EventList.
     */
    public Location EventLocation;
    public int LocationId;

    public String CategoryName;
    /**
     * True only when "Event.activated" is 1; EventList discards items where this is false.
     */
    public boolean Activated;

    public EventItem(JSONObject e, boolean is_top)
    {
        super(BaseAppData.AppValueI("EVENT_ID"));

        // One try wraps all parsing, so a failure at any step is logged and every field after it
        // keeps its default of null or 0.
        try
        {
            JSONObject ev = e.getJSONObject("Event");
            Activated = JsonData.getInt(ev, "activated") == 1;

            JSONArray ca = e.getJSONArray("Category");

            // isNull is also true when the array is empty, so an event with no category gets a
            // null CategoryName.
            if (!ca.isNull(0))
            {
                CategoryName = ca.getJSONObject(0).getString("name");
            }
            else
                CategoryName = null;

            JSONObject loc = e.getJSONObject("Location");
            LocationId = JsonData.getInt(loc, "id");
            String lat = JsonData.getString(loc, "lat");
            String lng = JsonData.getString(loc, "lng");

            // Coordinates arrive as strings; a non-numeric value makes parseDouble throw into the
            // catch below.
            if (lat != null && !lat.equals("null") &&
                    lng != null && !lng.equals("null"))
            {
                this.EventLocation = new Location("");
                this.EventLocation.setLatitude(Double.parseDouble(lat));
                this.EventLocation.setLongitude(Double.parseDouble(lng));
            }
            else
                this.EventLocation = null;

            this.EventId = JsonData.getInt(ev, "id");
            this.Name = JsonData.getStringEmpty(ev, "name");

            // The input has the form year-month-day hour:minute:second. DateStr becomes the day, a
            // dot, the German month name and the year. TimeStr becomes the 24-hour hour and
            // minute.
            SimpleDateFormat sdf_dayStampDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
            SimpleDateFormat sdf_date = new SimpleDateFormat("dd. MMMM yyyy", Locale.GERMAN);
            SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm", Locale.GERMAN);
            // An empty or malformed "start" makes parse throw, so Image, Teaser, Description,
            // Hits, the type and the address fields stay unset.
            Date df = sdf_dayStampDate.parse(JsonData.getStringEmpty(ev, "start"));

            this.DateStr = sdf_date.format(df);
            this.TimeStr = sdf_time.format(df);

            this.Image = JsonData.getStringEmpty(ev, "image");
            // The literal text "null" is normalised to empty so getImageFull and listView_Set
            // treat it as having no image.
            if (Image.equals("null"))
                Image = "";

            this.Teaser = JsonData.getStringEmpty(ev, "teaser");
            this.Description = JsonData.getStringEmpty(ev, "description");
            this.Hits = JsonData.getInt(ev, "hits");

            // is_top takes priority, so a top event that is also marked as a tip still gets type
            // 2.
            if (is_top)
                EventType = 2;
            else
                EventType = JsonData.getInt(ev, "is_tip") == 1 ? 1 : 0;

            this.Place = JsonData.getStringEmpty(loc, "name");
            this.Address = JsonData.getStringEmpty(loc, "address");
            this.AddressPlace =JsonData.getStringEmpty(loc, "place");

            if (EventType < 2)
            {
                // getDayOfWeek re-parses DateStr, so it must run after DateStr is set; the result
                // reads as weekday name, comma, formatted date.
                this.SubCategory = getDayOfWeek() + ", " + DateStr;
            }
            else
                this.SubCategory = null;
        }
        catch (Exception ex)
        {
            Log.e(getClass().getSimpleName(), "EventItem", ex);
        }
    }

    public int getId()
    {
        return this.EventId;
    }

    public String getTitle()
    {
        return this.Name;
    }

    public String getImageDirectory()
    {
        return EventList.ImageDirectory;
    }

    public String getImageFull()
    {
        // Joins the static directory from the last EventList load with the file name; empty when
        // the event has no image.
        return (this.Image != null && !this.Image.isEmpty()) ? getImageDirectory() + this.Image : "";
    }

    public int getImageState()
    {
        return 1;
    }

    public String getSubCategory()
    {
        return this.SubCategory;
    }

    /**
     * Calls are ignored for top events, so their subcategory stays null.
     */
    public void setSubCategory(String sub)
    {
        if (EventType < 2)
            this.SubCategory = sub;
    }

    public int getItemLayout()
    {
        return (this.EventType == 2) ? R.layout.event_item_top : R.layout.event_item;
    }

    /**
     * Index 0 fills the text and shows the progress spinner. Any other index hides the spinner and
     * shows dat[0] as a Bitmap when one is given. Both paths return 1.
     */
    public int listView_Set(View v, int index, List<Object> dataUrls, Object... dat)
    {
        if (index == 0)
        {
            if (getItemLayout() == R.layout.event_item_top)
            {
                // Top Event
                v.findViewById(R.id.events_item_top_progress).setVisibility(View.VISIBLE);

                ((TextView)v.findViewById(R.id.events_item_top_title)).setText(getTitle());
                ((TextView)v.findViewById(R.id.events_item_top_address)).setText(this.Address);
                ((TextView)v.findViewById(R.id.events_item_top_text)).setText(this.Teaser);
            }
            else if (getItemLayout() == R.layout.event_item)
            {
                // Normal Event
                if (!Image.isEmpty())
                {
                    // For normal events, the spinner and teaser are shown only when an image
                    // exists; without an image both are hidden.
                    v.findViewById(R.id.events_item_progress).setVisibility(View.VISIBLE);

                    if (!Teaser.isEmpty())
                    {
                        TextView mTxtV = ((TextView)v.findViewById(R.id.events_item_text));
                        mTxtV.setVisibility(View.VISIBLE);
                        mTxtV.setText(Teaser);
                    }
                    else
                        v.findViewById(R.id.events_item_text).setVisibility(View.GONE);
                }
                else
                {
                    v.findViewById(R.id.events_item_progress).setVisibility(View.GONE);
                    v.findViewById(R.id.events_item_text).setVisibility(View.GONE);
                }

                ((TextView)v.findViewById(R.id.events_item_title)).setText(getTitle());
                ((TextView)v.findViewById(R.id.events_item_clock)).setText(this.TimeStr);
                ((TextView)v.findViewById(R.id.events_item_address)).setText(this.Address);

                // Tips get the extended selector background. Because both branches set a
                // background, the result never depends on what the view showed before.
                if (this.EventType == 1)
                {
                    Util.setViewBackground(v.findViewById(R.id.events_item_layout_main), Util.getResDrawable(R.drawable.data_list_selector_ext));
                }
                else
                    Util.setViewBackground(v.findViewById(R.id.events_item_layout_main), Util.getResDrawable(R.drawable.data_list_selector));
            }
        }
        else
        {
            if (getItemLayout() == R.layout.event_item_top)
            {
                // Top Event
                v.findViewById(R.id.events_item_top_progress).setVisibility(View.GONE);

                // dat[0] is cast to Bitmap, so any other non-null type would throw
                // ClassCastException.
                if (dat.length > 0 && dat[0] != null)
                    ((ImageView)v.findViewById(R.id.events_item_top_image)).setImageBitmap((Bitmap)dat[0]);
            }
            else if (getItemLayout() == R.layout.event_item)
            {
                // Normal Event
                v.findViewById(R.id.events_item_progress).setVisibility(View.GONE);

                if (dat.length > 0 && dat[0] != null)
                    ((ImageView)v.findViewById(R.id.events_item_image)).setImageBitmap((Bitmap)dat[0]);
            }
        }

        return 1;
    }

    public int listView_ImageSize()
    {
        return 0;
    }

    public String getContent(Context c)
    {
        // The helper supplies the image header; the body HTML is appended after it.
        String ret = getDetailImageContent(c, getImageDirectory(), this.Image);

        ret += "<div id='itemBody'>";

        ret += "<h1 class='itemTitle'>" + TextUtils.htmlEncode(Name) + "</h1>";

        // Description is inserted as raw HTML, unlike the encoded name, and the literal text
        // "null" becomes empty.
        ret += "<p>" + (Description.equals("null") ? "" : Description) + "</p>";

        ret += "<p><b>Adresse:</b><br />";
        ret += TextUtils.htmlEncode(Place) + " | " + TextUtils.htmlEncode(Address) + "</p>";

        ret += "<p><b>Datum:</b><br />";
        ret += DateStr + "</p>";

        ret += "<p><b>Beginn:</b><br />";
        ret += TimeStr + "</p>";

        ret += "<div class='clr'></div>";

        // The map link appears only when the event has coordinates and the device has a
        // connection; its href is the bare token maproute.
        if (this.EventLocation != null && ConnectionState.hasConnection(c))
        {
            ret += "<div class='itemContactButtonBox'>";
            ret += "<a class='itemContactButton' href='maproute'>auf Karte anzeigen</a>";
            ret += "</div>";

            ret += "<div class='clr'></div>";
        }

        return ret + "</div><!-- #itemBody -->";
    }

    public Location getMapCoords()
    {
        return this.EventLocation;
    }

    public void select()
    {
        // Pushes a ContentFragment holding the current headline and this item, then reports the
        // view only when a media type is configured.
        MainActivity act = MainActivity.get();
        BaseFragment bf = new ContentFragment();
        bf.addData(act.getHeadFrag().getHeadline());
        bf.addData(this);

        act.getSodosFM().setFragmentOnTop(bf);

        if (EventList.StatMediaType != null)
            act.sendRequestInfo(this.getTitle(), EventList.StatMediaType, this.EventId, BaseAppData.ACTION_TYPE._Site.index());
    }

    /**
     * Parses DateStr back with the same pattern it was formatted with, then formats only the
     * weekday. If that fails, for example because DateStr is null, the error is logged and an
     * empty string is returned.
     */
    public String getDayOfWeek()
    {
        try
        {
            SimpleDateFormat sdf_date = new SimpleDateFormat("dd. MMMM yyyy", Locale.GERMAN);
            SimpleDateFormat sdf_dayDate = new SimpleDateFormat("EEEE", Locale.GERMAN);
            Date df = sdf_date.parse(this.DateStr);

            return sdf_dayDate.format(df);
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "getDayOfWeek", e);
        }

        return "";
    }
}
