/*
 * Lists jobs by passing the page URL, an extra URL parameter and the image key "imageURL" to
 * JsonData. fillEntry adds one JobItem per JSON record. setData stores the stats media type and
 * image directory in statics that every JobItem reads.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.JsonData;

import de.norlemex.lausitzer_seenland.MainActivity;

import org.json.JSONObject;

public class JobList extends JsonData
{
    public final static int ID_Joomla = 120;

    /**
     * Null until setData runs, so the constructor skips reporting before that.
     */
    public static Integer StatMediaType;

    public static String ImageDirectory;

    public JobList(Context context, String pageUrl, String addUrlParam, boolean sendRequests)
    {
        super(BaseAppData.AppValueI("JOB_ID"), context, pageUrl, addUrlParam, "imageURL", null);

        if (sendRequests && StatMediaType != null)     // unknown until a list was loaded (offline: none)
            MainActivity.get().sendRequestInfo("Jobs", StatMediaType, -1, BaseAppData.ACTION_TYPE._Site.index());
    }

    public boolean needsConnection()
    {
        return true;
    }

    protected void fillEntry(JSONObject dat)
    {
        this.Items.add( new JobItem(dat) );
    }

    protected void setData(Integer statMT, String imgUrlDir)
    {
        // Both statics are shared, so each call overwrites the values for every JobList and
        // JobItem.
        JobList.StatMediaType = statMT;
        JobList.ImageDirectory = imgUrlDir;
    }
}
