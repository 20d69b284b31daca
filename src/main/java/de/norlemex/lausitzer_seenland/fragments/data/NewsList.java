/*
 * Loads the news list over a connection through JsonData and wraps each JSON entry in a NewsItem.
 * setData keeps the media type and image directory in static fields that every NewsItem reads for
 * image paths and view reports, and reports the list view itself under "Nachrichten" with item id
 * -1.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.JsonData;

import de.norlemex.lausitzer_seenland.MainActivity;

import org.json.JSONObject;

public class NewsList extends JsonData {
    public static final int ID_Joomla = 119;
    public static Integer StatMediaType = null;
    public static String ImageDirectory = null;

    public NewsList(Context context, String param) {
        super(BaseAppData.AppValueI("NEWS_ID"), context, param, "", "url", "site");
    }
    @Override
    public boolean needsConnection() { return true; }

    @Override
    protected void fillEntry(JSONObject jObj) {
        Items.add( new NewsItem(jObj) );
    }

    @Override
    protected void setData(Integer mediaType, String imgDirectory) {
        StatMediaType = mediaType;
        ImageDirectory = imgDirectory;
        MainActivity act = MainActivity.get();

        act.sendRequestInfo("Nachrichten", mediaType, -1, BaseAppData.ACTION_TYPE._Site.index());
    }
}
