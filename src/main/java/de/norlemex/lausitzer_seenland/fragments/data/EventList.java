/*
 * Loads events from a signed REST API into the inherited Items list, which keeps a banner as the
 * first entry and an image entry as the last. The constructor reads the base URL and an OAuth key
 * pair from resources, then adds the two fixed entries; clearItems brings the list back to just
 * those two. filterItems fetches a path built by the getParam helpers and sets the static
 * ImageDirectory that EventItem reads. It inserts activated top events, then the regular events
 * that pass the filters, all before the last entry. It counts the regular events, adds a
 * placeholder text when there are none, and can report the page view. Errors are logged, and
 * anything inserted before the error stays in the list.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.requisites.ConnectionState;
import android.requisites.DataLoader;
import android.requisites.Log;
import android.requisites.data_mng.BannerItem;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseData;
import android.requisites.data_mng.BaseItem;
import android.requisites.data_mng.ImageItem;
import android.requisites.data_mng.TextItem;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventList extends BaseData
{
    /**
     * Set by filterItems from "img_thumb_url" and shared by every EventItem, so it reflects the
     * most recent load that returned events.
     */
    public static String ImageDirectory;
    public static Integer StatMediaType = BaseAppData.MEDIA_TYPE._Events.index();

    /**
     * Counts only the regular events added by the last filterItems call that returned events; it
     * keeps its previous value when there is no connection or no "Events" key.
     */
    private int ItemsFound = 0;
    /**
     * When true, filterItems reports a page view after each load.
     */
    private boolean SendRequests;

    private String ApiUrl;
    private OAuthConsumer Consumer;

    public EventList(Context context, boolean sendRequests)
    {
        super(BaseAppData.AppValueI("EVENT_ID"), context);

        SendRequests = sendRequests;

        // If this fails, ApiUrl and Consumer stay null and later requests fail inside their own
        // try blocks, where the error is logged.
        try
        {
            Resources r = context.getResources();
            ApiUrl = r.getString(R.string.events_api_url);

            Consumer = new CommonsHttpOAuthConsumer(
                    r.getString(R.string.events_api_public_key),
                    r.getString(R.string.events_api_private_key));
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "EventList", e);
        }

        // The banner must stay at index 0 and the image entry at the last index, because
        // clearItems and every insert at size() - 1 rely on that order.
        this.Items.add(new BannerItem(null, BaseAppData.BANNER_URL(50)));
        this.Items.add(new ImageItem(null, "http://apps.app-maker.example/service_la_termine.png"));
    }

    public boolean needsConnection()
    {
        return true;
    }

    public int itemsFound()
    {
        return this.ItemsFound;
    }

    public void clearItems()
    {
        // Keeps only the first and last entries and drops every event and placeholder between
        // them.
        BaseItem bannerItem = this.Items.get(0);
        BaseItem imageItem = this.Items.get(this.Items.size() - 1);

        this.Items.clear();

        this.Items.add(bannerItem);
        this.Items.add(imageItem);
    }

    public String getParamRangedAndTopEvents(long stamp, long stamp_to, int topEventsMaxCount)
    {
        // Builds path segments in the order given, e.g. 100, 200 and 3 give
        // "eventsByRangeWithTopEvents/100/200/3".
        return "eventsByRangeWithTopEvents/" + stamp + "/" + stamp_to + "/" + topEventsMaxCount;
    }

    public String getParamRangedEvents(long stamp, long stamp_to)
    {
        return "eventsByRange/" + stamp + "/" + stamp_to;
    }

    public String getParamTopEvents(int maxCount)
    {
        return "topEvents/?limit=" + maxCount;
    }

    public String getParamEvent(int evtId)
    {
        return "eventById/" + evtId;
    }

    public String[] getCategories()
    {
        try
        {
            // sign returns the URL with OAuth parameters added; the response body is read as one
            // string.
            String urlResp = DataLoader.getUrlContent(Consumer.sign(ApiUrl + "categories"), false, null);
            Log.i(this.getClass().getSimpleName(), "getCategories - Cats: " + urlResp);

            // "Categories" maps keys to names; the names come back in the object's key order, and
            // null is returned on any failure.
            JSONObject jsonCats = new JSONObject(urlResp).getJSONObject("Categories");
            JSONArray jsonCatsNames = jsonCats.names();

            String[] retCats = new String[jsonCatsNames.length()];

            for (int i = 0; i < jsonCatsNames.length(); i++)
            {
                retCats[i] = jsonCats.getString(jsonCatsNames.getString(i));
            }

            return retCats;
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "getCategories", e);
        }

        return null;
    }

    public void filterItems(String urlParam, String[] catNameIncl, float maxDistOwnLocInt, int[] inclLocatIds, String place)
    {
        // Without a connection nothing changes: Items, ItemsFound and ImageDirectory all stay as
        // they were.
        final boolean hasConnection = ConnectionState.hasConnection(ContextInst);

        try
        {
            if (hasConnection)
            {
                String getStr = ApiUrl + urlParam;
                getStr = Consumer.sign(getStr);

                String urlResp = DataLoader.getUrlContent(getStr, false, null);
                JSONObject json = new JSONObject(urlResp);
                Log.bigString(urlResp);

                // A missing or null "Events" key also leaves everything unchanged, including
                // ImageDirectory.
                if (!json.isNull("Events"))
                {
                    if (!json.isNull("img_thumb_url"))
                    {
                        ImageDirectory = json.getString("img_thumb_url");
                    }
                    else
                        ImageDirectory = "";

                    JSONArray eAry;

                    try
                    {
                        // "Events" is either an object with top and ranged events or a plain event array

                        JSONObject evts = json.getJSONObject("Events");

                        // Top events are not filtered; each activated one is inserted before the
                        // last entry, in response order.
                        if (!evts.isNull("topEvents"))
                        {
                            JSONArray topEvtsAry = evts.getJSONArray("topEvents");

                            for (int j = 0; j < topEvtsAry.length(); j++)
                            {
                                EventItem cEvt = new EventItem(topEvtsAry.getJSONObject(j), true);

                                if (cEvt.Activated)
                                    Items.add(Items.size() - 1, cEvt);
                            }
                        }

                        // If "Events" is an object without "eventsByStamp", the fallback
                        // getJSONArray also throws and the outer catch logs it. Top events already
                        // added remain in the list.
                        eAry = evts.getJSONArray("eventsByStamp");
                    }
                    catch (JSONException e)
                    {
                        Log.w(getClass().getSimpleName(), "filterItems - another param...", e);

                        eAry = json.getJSONArray("Events");
                    }

                    // Taken after the top events, so the difference computed later counts only
                    // regular events.
                    final int sizeCheck = this.Items.size(); //used to determine filter

                    for (int i = 0; i < eAry.length(); i++)
                    {
                        EventItem cEvt = new EventItem(eAry.getJSONObject(i), false);

                        if (cEvt.Activated)
                        {
                            // Filters run in order: category, distance, place, then location ids.
                            // A null or non-positive argument turns its filter off, and failing
                            // any one filter skips the event.
                            if (catNameIncl != null)
                            {
                                boolean catNameInclFnd = false;

                                for (int j = 0; j < catNameIncl.length; j++)
                                {
                                    // equals(null) is false, so when a category list is given,
                                    // events without a category are excluded.
                                    if (catNameIncl[j].equals(cEvt.CategoryName))
                                    {
                                        catNameInclFnd = true;
                                        break;
                                    }
                                }

                                if (!catNameInclFnd)
                                    continue;
                            }

                            // Events without coordinates, or any event when the app has no own
                            // location, pass this filter. distanceTo is in metres, so a limit of
                            // 5000 skips an event 7200 m away.
                            if (maxDistOwnLocInt > 0 && cEvt.EventLocation != null)
                            {
                                Location ownLoc = BaseAppData.getAppLoc(true);

                                if (ownLoc != null)
                                {
                                    if (cEvt.EventLocation.distanceTo(ownLoc) > maxDistOwnLocInt)
                                        continue;
                                }
                            }

                            // This is a case-sensitive substring test, so an empty place matches
                            // every event.
                            if (place != null && !cEvt.AddressPlace.contains(place))
                                continue;

                            if (inclLocatIds != null)
                            {
                                boolean inclLocFnd = false;

                                for (int j = 0; j < inclLocatIds.length; j++)
                                {
                                    if (inclLocatIds[j] == cEvt.LocationId)
                                    {
                                        inclLocFnd = true;
                                        break;
                                    }
                                }

                                if (!inclLocFnd)
                                    continue;
                            }

                            this.Items.add(this.Items.size() - 1, cEvt);
                        }
                    }

                    // Example: 2 fixed entries plus 3 top events give sizeCheck 5; if 4 regular
                    // events pass, the size becomes 9 and ItemsFound is 4.
                    this.ItemsFound = this.Items.size() - sizeCheck;

                    // The placeholder is added even when top events were inserted, because only
                    // regular events are counted.
                    if (this.ItemsFound == 0)
                    {
                        TextItem ti = new TextItem("Keine Einträge gefunden", 1);
                        this.Items.add(this.Items.size() - 1, ti);
                    }

                    if (SendRequests)
                    {
                        MainActivity act = MainActivity.get();
                        // Reports the list page under the navigation label with item id -1.
                        act.sendRequestInfo(act.getResources().getString(R.string.nav_ic_events), StatMediaType, -1, BaseAppData.ACTION_TYPE._Site.index());
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "filterItems", e);
        }
    }
}
