/*
 * Loads a list over a connection through JsonData and wraps each JSON entry in an LBItem. setData
 * keeps the media type and image directory in static fields that every LBItem reads for image
 * paths and view reports, and reports the list view itself with item id -1.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.JsonData;

import de.norlemex.lausitzer_seenland.MainActivity;

import org.json.JSONObject;

public class LBList extends JsonData {
    public static final int ID_Joomla = 126;
    public static Integer StatMediaType = null;
    public static String ImageDirectory = null;

    public LBList(Context context, String param) {
        super(BaseAppData.AppValueI("LB_ID"), context, param, "", "url", "site");
    }
    @Override
    public boolean needsConnection() { return true; }

    @Override
    protected void fillEntry(JSONObject jObj) {
        Items.add( new LBItem(jObj) );
    }

    @Override
    protected void setData(Integer mediaType, String imgDirectory) {
        StatMediaType = mediaType;
        ImageDirectory = imgDirectory;
        MainActivity act = MainActivity.get();
        act.sendRequestInfo("Lausebande", mediaType, -1, BaseAppData.ACTION_TYPE._Site.index());
    }

}
