/*
 * Holds a list of property listings shown as rows between three fixed rows: a banner, a text row
 * and a closing image. The constructor reads its settings from a JSON string and adds the fixed
 * rows. filterItems downloads the listing feed, keeps the entries that pass every chosen filter,
 * inserts them before the closing image and writes a summary of the filters into the text row.
 * filterItems only adds, so listings from an earlier call stay unless clearItems runs first.
 * ImageDirectory and StatMediaType are static, so all instances share them and the last write
 * wins.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.location.Location;
import android.requisites.ConnectionState;
import android.requisites.DataLoader;
import android.requisites.Log;
import android.requisites.data_mng.BannerItem;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseData;
import android.requisites.data_mng.BaseItem;
import android.requisites.data_mng.ImageItem;
import android.requisites.data_mng.JsonData;
import android.requisites.data_mng.TextItem;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WohnenList extends BaseData
{
    public static final int ID_Joomla = 130;

    /**
     * Set from the feed's "site.url" on each successful filterItems run; being static, it holds
     * the value from the latest run of any instance.
     */
    public static String ImageDirectory = "";
    /**
     * Read from the constructor parameter and passed to sendRequestInfo after each successful
     * filter run; null until some instance is constructed.
     */
    public static Integer StatMediaType = null;

    private String JsonUrl;

    /**
     * Returned by itemsFound as a 0/1 flag rather than a count; it stays 0 until a filterItems run
     * adds something.
     */
    private int ItemsFound = 0;

    /**
     * param must be a JSON object with the keys jsonURL, statMediaType, bannerId and serviceOf.
     * The fixed rows go in this order, which clearItems and filterItems rely on: index 0 the
     * banner, index 1 the TextItem that later holds the search summary, and last the serviceOf
     * image. Any exception is only logged, so a bad param leaves fewer than the three fixed rows.
     */
    public WohnenList(Context context, String param)
    {
        super(0, context);
        try
        {
            JSONObject json = new JSONObject(param);
            JsonUrl = JsonData.getString(json, "jsonURL");
            StatMediaType = JsonData.getInt(json, "statMediaType");
            int bannerId = JsonData.getInt(json, "bannerId");
            String serviceOf = JsonData.getString(json, "serviceOf");
            Log.i(getClass().getSimpleName(), "JsonUrl: " + JsonUrl);

            Items.add(new BannerItem(null, BaseAppData.BANNER_URL(bannerId)));
            Items.add(new TextItem("Bitte nutzen Sie die Filterfunktion oben links", 0));
            Items.add(new ImageItem(null, serviceOf));
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "WohnenList", e);
        }
    }

    /**
     * filterItems also checks ConnectionState itself and does nothing while offline.
     */
    @Override
    public boolean needsConnection()
    {
        return true;
    }

    @Override
    public int itemsFound() {
        return ItemsFound;
    }

    /**
     * Keeps the first two rows and the last row and removes everything between them, which is the
     * listings added by filterItems. It expects the three fixed rows from the constructor; with
     * exactly three rows the list is unchanged.
     */
    public void clearItems()
    {
        BaseItem banner = Items.get(0),
                 text = Items.get(1),
                 serviceOf = Items.get(Items.size() - 1);
        Items.clear();

        Items.add(banner);
        Items.add(text);
        Items.add(serviceOf);
    }

    /**
     * Filtering happens only when type is 0 (entries whose object art is "kauf") or 1 ("miete").
     * Any other type, or no connection, leaves the list untouched. A null array or an empty
     * postCode turns that filter off, and a non-null array keeps an entry if it matches any of its
     * values. withinRadius is in meters, because it is compared with Location.distanceTo, and 0 or
     * less means no radius.
     */
    public void filterItems
    (
        String[] room,
        String[] area,
        String[] price,
        String postCode,
        float withinRadius,
        String[] objectType,
        int type
    )
    {
        if(ConnectionState.hasConnection(ContextInst) && (type == 0 || type == 1))
        {
            try
            {
                // ItemsFound becomes 1 only if this call added at least one item. It compares the
                // size before and after, not whether listings are present.
                int sizeCheck = Items.size();

                // A download or JSON failure jumps to the catch, so no rows are added, the summary
                // is not updated and no request info is sent.
                JSONObject jsonObj = new JSONObject(DataLoader.getUrlContent(JsonUrl, false, null));
                ImageDirectory = jsonObj.getJSONObject("site").getString("url");

                JSONArray items = jsonObj.getJSONArray("items");

                // One Location is reused for every entry; only its coordinates are set before each
                // distance check.
                Location loc = new Location("");
                for(int i = 0; i < items.length(); i++)
                {
                    WohnenItem item = new WohnenItem(items.getJSONObject(i));

                    if ((item.FilterObjectArt.equals("kauf") && type == 0) || (item.FilterObjectArt.equals("miete") && type == 1))
                    {
                        //Zimmerzahl
                        if (room != null)
                        {
                            boolean found = false;
                            for (int ii = 0; ii < room.length; ii++)
                            {
                                if (room[ii].equals(item.FilterRooms))
                                {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                                continue;
                        }

                        //Fläche
                        if (area != null)
                        {
                            boolean found = false;
                            for (int ii = 0; ii < area.length; ii++)
                            {
                                // The position of the matching label in this resource array
                                // decides the bounds. The first label means 0 to 30 and the last
                                // means 1000 to 100000. A middle label is parsed from its text and
                                // must look like "50 – 80 X": the number before the first space is
                                // the lower bound, and the text from two characters after the en
                                // dash up to the last space is the upper bound, giving 50 and 80.
                                String[] areaArr = MainActivity.get().getResources().getStringArray(R.array.wohnen_area);
                                float from = 0f, to = 0f;

                                // An entry whose living area can't be parsed passes the area
                                // filter.
                                Float fl = getFloat(item.FilterLivingArea);
                                if(fl == null)
                                {
                                    found = true;
                                    break;
                                }

                                for (int k = 0; k < areaArr.length; k++)
                                {
                                    if (area[ii].equals(areaArr[k]))
                                    {
                                        if (k == 0)to = 30;
                                        else if (k == areaArr.length - 1)
                                        {
                                            from = 1000;
                                            to = 100000f;
                                        }
                                        else
                                        {
                                            from = Float.parseFloat(area[ii].substring(0, area[ii].indexOf(" ")));
                                            to = Float.parseFloat(area[ii].substring(area[ii].indexOf("\u2013") + 2, area[ii].lastIndexOf(" ")));
                                        }
                                    }
                                }
                                // The bounds are inclusive, so an area of 65 passes a "50 – 80 X"
                                // label. If area[ii] matches no label, from and to stay 0 and only
                                // an area of exactly 0 passes.
                                if (fl >= from && fl <= to)
                                {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                                continue;
                        }

                        //Preis
                        if (price != null)
                        {
                            boolean found = false;
                            for (int ii = 0; ii < price.length; ii++)
                            {
                                // The price filter uses the same scheme with its own bounds: the
                                // first label is 0 to 300, the last is 700 to 100000000, and
                                // middle labels are parsed from their "from – to" text. An
                                // unparseable price passes.
                                String[] priceArr = MainActivity.get().getResources().getStringArray(R.array.wohnen_price);
                                float from = 0f, to = 0f;

                                Float fl = getFloat(item.FilterPrice);
                                if(fl == null)
                                {
                                    found = true;
                                    break;
                                }

                                for (int k = 0; k < priceArr.length; k++)
                                {
                                    if (price[ii].equals(priceArr[k]))
                                    {
                                        if (k == 0)to = 300;
                                        else if (k == priceArr.length - 1)
                                        {
                                            from = 700;
                                            to = 100000000f;
                                        }
                                        else
                                        {
                                            from = Float.parseFloat(price[ii].substring(0, price[ii].indexOf(" ")));
                                            to = Float.parseFloat(price[ii].substring(price[ii].indexOf("\u2013") + 2, price[ii].lastIndexOf(" ")));
                                        }
                                    }
                                }
                                if (fl >= from && fl <= to)
                                {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                                continue;
                        }

                        //Ort
                        if (!postCode.isEmpty() && !item.FilterLocationZip.contains(postCode))
                            continue;

                        // The postCode check above is a substring match, so "03" keeps any zip
                        // containing "03". The radius check runs only for entries with coordinates
                        // and only while an app location is known; otherwise the entry passes.
                        if (withinRadius > 0 && item.FilterLatLong != null)
                        {
                            loc.setLatitude(item.FilterLatLong.getLatitude());
                            loc.setLongitude(item.FilterLatLong.getLongitude());
                            Location appLoc = BaseAppData.getAppLoc(true);
                            if (appLoc != null)
                            {
                                if (loc.distanceTo(appLoc) > withinRadius)
                                    continue;
                            }
                        }

                        if (objectType != null)
                        {
                            boolean found = false;
                            for (int ii = 0; ii < objectType.length; ii++)
                            {
                                if (objectType[ii].equals(item.FilterObjectType))
                                {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                                continue;
                        }

                        // Inserting before the last row keeps the serviceOf image at the end and
                        // adds matches in feed order after any listings already present.
                        Items.add(Items.size() - 1, item);
                    }
                }

                //noinspection ConstantConditions
                ItemsFound = sizeCheck == Items.size() ? 0 : 1;
                // Index 1 is the TextItem added by the constructor. Its sub category shows either
                // the no-results text or the filter summary.
                TextItem ti = (TextItem) Items.get(1);
                if (ItemsFound == 0)
                    ti.setSubCategory("Keine Eintr\u00e4ge gefunden");
                else
                {
                    // Builds one part per active filter and joins them with " | ". For example,
                    // room {"2","3"} with no other filters and type 0 gives "Zimmer: 2, 3 | Kauf".
                    ArrayList<String> data = new ArrayList<>();

                    if (room != null)
                    {
                        String dataObj = "Zimmer: ";
                        for (int i = 0; i < room.length; i++)
                        {
                            dataObj += room[i];
                            if (i != room.length - 1)
                                dataObj += ", ";
                        }

                        data.add(dataObj);
                    }

                    if (area != null)
                    {
                        String dataObj = "Fl\u00e4che: ";
                        for (int i = 0; i < area.length; i++)
                        {
                            dataObj += area[i];
                            if (i != area.length - 1)
                                dataObj += ", ";
                        }

                        data.add(dataObj);
                    }

                    if (price != null)
                    {
                        String dataObj = "Preis: ";
                        for (int i = 0; i < price.length; i++)
                        {
                            dataObj += price[i];
                            if (i != price.length - 1)
                                dataObj += ", ";
                        }

                        data.add(dataObj);
                    }

                    if(!postCode.isEmpty())
                        data.add("Ort: " + postCode);

                    // The radius is shown in whole km, truncated: 15000 gives "15 km" and 1500
                    // gives "1 km".
                    if(withinRadius > 0.99f)
                        data.add("Suchradius: " + (int) (withinRadius / 1000f) + " km");

                    if (objectType != null)
                    {
                        String dataObj = "Objekttypen: ";
                        for (int i = 0; i < objectType.length; i++)
                        {
                            dataObj += objectType[i];
                            if (i != objectType.length - 1)
                                dataObj += ", ";
                        }

                        data.add(dataObj);
                    }

                    // Any type other than 0 is labeled "Miete"; because of the type check at the
                    // top, that can only be 1.
                    data.add(type == 0 ? "Kauf" : "Miete");

                    String searchText = "";
                    for (int i = 0; i < data.size(); i++)
                    {
                        searchText += data.get(i);
                        if(i != data.size() - 1)
                            searchText += " | ";
                    }

                    ti.setSubCategory(searchText);
                }

                // Runs once per successful call, even when nothing matched.
                MainActivity.get().sendRequestInfo("Immobilien", StatMediaType, -1, BaseAppData.ACTION_TYPE._Site.index());
            }
            catch (Exception e)
            {
                Log.e(getClass().getSimpleName(), "filterItems", e);
            }
        }
    }

    /**
     * Returns null instead of throwing when value is null or not a number. The area and price
     * filters treat null as a match.
     */
    private Float getFloat(String value)
    {
        Float f;
        try
        {
            f = Float.parseFloat(value);
        }
        catch (Exception e)
        {
            Log.w(getClass().getSimpleName(), "getFloat", e);
            f = null;
        }
        return f;
    }
}
