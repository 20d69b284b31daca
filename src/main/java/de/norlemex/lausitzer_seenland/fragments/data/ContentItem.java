/*
 * Turns one row of the item query into a list entry and a detail page. The constructor reads the
 * columns of DB_ColumnItems by position, so the column order of that string and the read order in
 * the constructor must stay in step. listView_Set fills a list row in two passes: the text first,
 * then the loaded bitmap. getContent builds the detail page as one HTML string and on first use
 * creates the event and job lists, which it keeps in fields. select either opens that page in a
 * new ContentFragment or, after setServiceClicked, passes the selection on to one entry of those
 * stored lists.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.requisites.Util;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseItem;
import android.requisites.fragments.BaseFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;
import de.norlemex.lausitzer_seenland.fragments.ContentFragment;

import java.io.File;
import java.util.List;

public class ContentItem extends BaseItem {
    /**
     * Column list used by both ContentList queries, giving 24 columns read by index 0 to 23. The
     * two subqueries join every image or file name of an item with '|' into one string, e.g.
     * 'a.jpg|b.jpg', which the constructor splits again.
     */
    public static final String DB_ColumnItems =
            "i._id,i.title,i.image_dir," +
                    "(SELECT GROUP_CONCAT(filename, '|') FROM item_upload WHERE item_id==i._id AND type=='image') AS images," +
                    "(SELECT GROUP_CONCAT(filename, '|') FROM item_upload WHERE item_id==i._id AND type=='file') AS files," +
                    "i.company,i.name,i.phone,i.website,i.email,i.street,i.number,i.zip_postal,i.city,i.latitude," +
                    "i.longitude,i.fulltext_de,i.fulltext_en,i.fulltext_pl,i.fulltext_cz,i.youtube,i.lausitz_jobs," +
                    "i.lausitz_termine,i.alt_url";

    /**
     * Names taken from the '|' lists; Images stays null when the item has no images, and
     * getImageFull uses Images[0] as the list picture.
     */
    public String[]	Images = null,
            Files = null;

    //If additional item views are defined for the content fragment this is the interaction point
    //
    private int ServiceClicked = -1,
            ServiceItemId = -1;

    /**
     * Built on the first getContent call and reused afterwards. select reads entries from these
     * lists by index, so getContent must have built them before a service click arrives.
     */
    private JobList LausitzJobItems = null;
    private EventList LausitzEventItems = null;


    //SQL Data
    public int Id; //DB_ColumnItems[0]
    public String Title, //DB_ColumnItems[1]
                  ImageDirectory,
                  Company, //DB_ColumnItems[5]
                  Name, //DB_ColumnItems[6]
                  Phone, //DB_ColumnItems[7]
                  Website, //DB_ColumnItems[8]
                  EMail, //DB_ColumnItems[9]
                  Street, //DB_ColumnItems[10]
                  Number, //DB_ColumnItems[11]
                  ZipPostal, //DB_ColumnItems[12]
                  City, //DB_ColumnItems[13]
                  FullText_de, //DB_ColumnItems[16]
                  FullText_en, //DB_ColumnItems[17]
                  FullText_pl, //DB_ColumnItems[18]
                  FullText_cz, //DB_ColumnItems[19]
                  Youtube, //DB_ColumnItems[20]
                  LausitzJobs, //DB_ColumnItems[21]
                  LausitzEvents, //DB_ColumnItems[22]
                  AltUrl;

    /**
     * Null when either coordinate column is empty; getContent shows the map button only when this
     * is set.
     */
    public Location ContentLocation; //DB_ColumnItems[14,15]
    public String SubCategory;

    /**
     * Reads the cursor's current row with an increasing column counter, so every read has to keep
     * the DB_ColumnItems order. A coordinate that is not a number makes Double.parseDouble throw,
     * which ContentList.fillEntry catches and logs.
     */
    public ContentItem(Cursor c) throws Exception {
        super(BaseAppData.AppValueI("CONTENT_ID"));

        int cCtr = 0;
        Id = c.getInt(cCtr++); //DB_ColumnItems[0]
        Title = c.getString(cCtr++); //DB_ColumnItems[1]
        // Keeps the folder relative to the app data place, e.g. image_dir 'item12' becomes
        // 'item12/images'; getImageDirectory puts the base path in front.
        ImageDirectory = c.getString(cCtr++) + File.separator + "images"; //DB_ColumnItems[2]
        String images = c.getString(cCtr++); //DB_ColumnItems[3]
        // The split pattern is a character class because a bare '|' is regex alternation;
        // 'a.jpg|b.jpg' gives two names. A null or empty column leaves Images null.
        if (images != null && !images.isEmpty())
            Images = images.split("[|]");
        String files = c.getString(cCtr++); //DB_ColumnItems[4]
        if (files != null)
            Files = files.split("[|]");
        Company = c.getString(cCtr++); //DB_ColumnItems[5]
        Name = c.getString(cCtr++); //DB_ColumnItems[6]
        Phone = c.getString(cCtr++); //DB_ColumnItems[7]
        Website = c.getString(cCtr++); //DB_ColumnItems[8]
        EMail = c.getString(cCtr++); //DB_ColumnItems[9]
        Street = c.getString(cCtr++); //DB_ColumnItems[10]
        Number = c.getString(cCtr++); //DB_ColumnItems[11]
        ZipPostal = c.getString(cCtr++); //DB_ColumnItems[12]
        City = c.getString(cCtr++); //DB_ColumnItems[13]
        String lat = c.getString(cCtr++), //DB_ColumnItems[14]
                lng = c.getString(cCtr++); //DB_ColumnItems[15]
        // A location is built only when both coordinate strings are non-empty.
        if (!lat.isEmpty() && !lng.isEmpty()) {
            ContentLocation = new Location("");
            ContentLocation.setLatitude(Double.parseDouble(lat));
            ContentLocation.setLongitude(Double.parseDouble(lng));
        }
        else
            ContentLocation = null;
        FullText_de = c.getString(cCtr++); //DB_ColumnItems[16]
        FullText_en = c.getString(cCtr++); //DB_ColumnItems[17]
        FullText_pl = c.getString(cCtr++); //DB_ColumnItems[18]
        FullText_cz = c.getString(cCtr++); //DB_ColumnItems[19]
        Youtube = c.getString(cCtr++); //DB_ColumnItems[20]
        LausitzJobs = c.getString(cCtr++); //DB_ColumnItems[21]
        LausitzEvents = c.getString(cCtr++); //DB_ColumnItems[22]
        AltUrl = c.getString(cCtr); //DB_ColumnItems[23]

        // No subcategory at first; setSubCategory assigns one later.
        SubCategory = null;
    }

    /**
     * itemId is the index written into the 'events_' or 'jobs_' links by getContent, which already
     * includes any banner offset, so select can pass it straight to getItem.
     */
    public void setServiceClicked(int svc, int itemId) {
        ServiceClicked = svc;
        ServiceItemId = itemId;
        select();
    }


    //BASE ITEM FUNCTIONS

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public String getTitle() { return Title; }

    @Override
    public String getImageDirectory() {
        // Full path with a trailing separator, so a file name can be appended directly, as
        // getImageFull does.
        return BaseAppData.APP_DATA_PLACE_ITEM() + ImageDirectory + File.separator;
    }

    @Override
    public String getImageFull() {
        // First image as the list picture, or an empty string when there is none.
        if (Images != null && !Images[0].isEmpty())
            return getImageDirectory() + Images[0];
        else
            return "";
    }

    @Override
    public String getSubCategory() { return SubCategory; }

    @Override
    public void setSubCategory(String subCat) {
        SubCategory = subCat;
    }

    @Override
    public int getItemLayout() {
        return R.layout.data_item;
    }

    /**
     * Runs twice per row. With viewState 0 it sets the title, clears any old bitmap and shows the
     * progress spinner. With any other state image loading has finished and data[0] holds the
     * bitmap. additionalData[0] tells whether the list shows images at all.
     */
    @Override
    public int listView_Set(View view, int viewState, List<Object> additionalData, Object... data) {
        if (viewState == 0) {
            //ListView is set so set non-image stuff to view
            ImageView iv = (ImageView)view.findViewById(R.id.data_item_image);
            iv.setImageBitmap(null);
            view.findViewById(R.id.data_item_progress).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.data_item_rl_text)).setText(getTitle());
            if (!(Boolean)additionalData.get(0)) {
                //We have no-image list so hide image view and correct view paddings
                view.findViewById(R.id.data_item_image).setVisibility(View.GONE);
                int pad = Util.getResourceDP(R.dimen.list_padding_leftright);
                // Without the image the text gets the side padding on the left and half of it at
                // top and bottom, e.g. a 16 px padding gives 16, 8, 0, 8.
                view.findViewById(R.id.data_item_layout).setPadding(pad, pad / 2, 0, pad / 2);
            }
        }
        else {
            //Image loading is done so put the image in the view
            view.findViewById(R.id.data_item_progress).setVisibility(View.GONE);
            // A null or missing bitmap only hides the spinner and leaves the image view empty.
            if (data.length > 0 && data[0] != null) {
                ImageView iv = (ImageView)view.findViewById(R.id.data_item_image);
                iv.setImageBitmap((Bitmap)data[0]);
            }
        }
        return 1;
    }

    @Override
    public int listView_ImageSize() {
        return Util.getW(Util.getResourceFloat(R.dimen.list_width_image));
    }

    /**
     * Builds the page in order: the image part from getDetailImageContent, then title, address
     * lines, German text, video and contact buttons, then an optional box of linked events and
     * jobs. Field values are inserted as they are. The text columns used here are checked with
     * isEmpty, so they are expected to be non-null.
     */
    @Override
    public String getContent(Context c) {
        String contUrl = getDetailImageContent(c, getImageDirectory(), Images);
        contUrl += "<div id='itemBody'>";
        if (!Title.isEmpty()) {
            contUrl += "<h1 class='itemTitle'>" + Title + "</h1>";
        }
        if (!Company.isEmpty()) {
            contUrl += "<div class='itemAddressLine'>" + Company + "</div>";
        }
        if (!Name.isEmpty()) {
            contUrl += "<div class='itemAddressLine'>" + Name + "</div>";
        }
        if (!Street.isEmpty()) {
            // Street and house number share one line, as do postal code and city below.
            contUrl += "<div class='itemAddressLine'>" + Street + " " + Number + "</div>";
        }
        if (!City.isEmpty()) {
            contUrl += "<div class='itemAddressLine'>" + ZipPostal + " " + City + "</div>";
        }
        contUrl += "<div class='clr'></div>";
        if (!FullText_de.isEmpty()) {
            contUrl += "<div class='itemText'>" + FullText_de + "</div>";
        }
        if (!Youtube.isEmpty()) {
            //Add Youtube video
            contUrl += "<div class='itemVideo'>" + addYoutubeVideo() + "</div>";
        }
        contUrl += "<div class='itemContactButtonBox'>";
        if (!Phone.isEmpty()) {
            //Add phone call button
            contUrl += "<a class='itemContactButton' href='tel:" + Phone + "'>Anrufen</a>";
        }
        if (ContentLocation != null) {
            //Add button to show on map
            contUrl += "<a class='itemContactButton' href='maproute'>auf Karte anzeigen</a>";
        }
        if (!EMail.isEmpty()) {
            //Add button to send a mail
            contUrl += "<a class='itemContactButton' href='mailto:" + EMail + "'>EMail</a>";
        }
        if (!Website.isEmpty()) {
            //Add button to open WebSite
            contUrl += "<a class='itemContactButton' href='http://" + Website + "'>Zur Webseite</a>";
        }
        contUrl += "</div>";
        contUrl += "<div class='clr'></div>";
        contUrl += "</div><!-- #itemBody -->";

        //Check if we have additional services
        //
        boolean bWithEvents = !LausitzEvents.equals("-1"),
                bWithJobs = !LausitzJobs.equals("-1");
        // A column value of '-1' leaves its section out entirely. An empty value still shows the
        // section with its 'none' message. Any other value lists ids.
        if (bWithEvents || bWithJobs) {
            //We got something
            contUrl += "<div class='itemServiceBox'>";
            //Add additional service events
            //
            if (bWithEvents) {
                //Add the connected events
                //
                contUrl += "<div class='itemServiceBoxTitle'>";
                contUrl += "<div class='itemServiceBoxTitleImage'>" +
                        "<img src='file:///android_asset/images/nav_img_termine.png'/>" + "</div>";
                if (!LausitzEvents.isEmpty()) {
                    // Filtered once and kept, so later getContent calls reuse the same list and
                    // the link indices stay valid for select.
                    if (LausitzEventItems == null) {
                        LausitzEventItems = new EventList(c, false);

                        // Window from now to one week ahead in Unix seconds, e.g. a cTime of
                        // 1,000,000 gives a pTime of 1,604,800.
                        long cTime = (System.currentTimeMillis() / 1000),
                                pTime = cTime + 604800; //7 Days, means a week

                        // The column holds comma-separated location ids, e.g. '12, 7' becomes {12,
                        // 7} after trimming; a non-numeric part makes parseInt throw out of
                        // getContent.
                        String[] splLoc = LausitzEvents.split(",");
                        int[] locIds = new int[splLoc.length];
                        for (int il = 0; il < splLoc.length; il++) {
                            locIds[il] = Integer.parseInt(splLoc[il].trim());
                        }
                        LausitzEventItems.filterItems(LausitzEventItems.getParamRangedEvents(cTime, pTime),
                                null, -1.0f, locIds, null);
                    }
                    if (LausitzEventItems.itemsFound() > 0) {
                        // If the first entry has the banner ID it is treated as a banner, and all indices
                        // are shifted by one past it.
                        int wBanner =
                                (LausitzEventItems.getItem(0).ID == BaseAppData.DATAMNG_BANNER_ID ? 1 : 0);
                        contUrl += "<span>Termine an diesem Ort</span></div>";
                        for (int ln = 0; ln < LausitzEventItems.itemsFound(); ln++) {
                            int i_wb = ln + wBanner;
                            EventItem ei = (EventItem) LausitzEventItems.getItem(i_wb);
                            // The link carries the shifted index, so a click resolves the same
                            // entry through getItem; odd rows get the extra class 'second' for
                            // alternating styles.
                            contUrl += "<a href='events_" + i_wb + "'>";
                            contUrl += "<div class='itemServiceBoxContent" + ((ln % 2 == 1) ? " second" : "") + "'>";
                            contUrl += "<div class='itemServiceBoxText'>" + ei.getTitle() + "</div>";
                            contUrl += "<div class='itemServiceBoxText'>" + ei.DateStr + " | " + ei.TimeStr + "</div>";
                            contUrl += "</div>";
                            contUrl += "</a>";
                        }
                    }
                    else
                        contUrl += "<span>Keine Termine an diesem Ort</span></div>";
                }
                else
                    contUrl += "<span>Keine Termine an diesem Ort</span></div>";
            }

            //Add additional service jobs
            //
            if (bWithJobs) {
                //Add the connected jobs
                //
                contUrl += "<div class='itemServiceBoxTitle'>";
                contUrl += "<div class='itemServiceBoxTitleImage'>" +
                        "<img src='file:///android_asset/images/icon_jobs.png'/></div>";
                if (!LausitzJobs.isEmpty()) {
                    // Built once and kept, like the event list. The parameters of category row 23
                    // go to JobList together with this item's job id, e.g. '&laj_id=5'.
                    if (LausitzJobItems == null) {
                        //We first need the Job list maker category
                        Cursor cParam = BaseAppData.getMainDB().getEntries(
                                "SELECT parameters FROM category WHERE _id=23");
                        if (cParam.moveToFirst()) {
                            LausitzJobItems = new JobList(c, cParam.getString(0), "&laj_id=" + LausitzJobs, false);
                        }
                        // The cursor is closed whether or not the row was found.
                        cParam.close();
                    }

                    // Without the job category row there is no job list, and no jobs are shown.
                    if (LausitzJobItems != null && LausitzJobItems.itemsFound() > 0) {
                        int wBanner =
                                (LausitzJobItems.getItem(0).ID == BaseAppData.DATAMNG_BANNER_ID ? 1 : 0);
                        contUrl += "<span>Verfügbare Jobs</span></div>";
                        for (int ln = 0; ln < LausitzJobItems.itemsFound(); ln++) {
                            int i_wb = ln + wBanner;
                            JobItem ji = (JobItem) LausitzJobItems.getItem(i_wb);
                            contUrl += "<a href='jobs_" + i_wb + "'>";
                            contUrl += "<div class='itemServiceBoxContent" + ((ln % 2 == 1) ? " second" : "") + "'>";
                            contUrl += "<div class='itemServiceBoxText'>" + ji.getTitle() + "</div>";
                            contUrl += "<div class='itemServiceBoxText'>" + ji.Model + "</div>";
                            contUrl += "</div>";
                            contUrl += "</a>";
                        }
                    }
                    else
                        contUrl += "<span>Keine Jobs verfügbar</span></div>";
                }
                else
                    contUrl += "<span>Keine Jobs verfügbar</span></div>";
            }
            // Closes the itemServiceBox opened above.
            contUrl += "</div>";
        }
        return contUrl;
    }

    @Override
    public Location getMapCoords() {
        return ContentLocation;
    }

    @Override
    public void select() {
        MainActivity act = MainActivity.get();
        if (ServiceClicked != -1) {
            //Act on the service we have chosen (0 = jobs, 1 = events)
            //
            switch (ServiceClicked) {
                case 0:
                    LausitzJobItems.getItem(ServiceItemId).doSelect();
                    break;
                case 1:
                    LausitzEventItems.getItem(ServiceItemId).doSelect();
                    break;
            }
            // Reset so the next select without setServiceClicked opens this item's own page again.
            ServiceClicked = -1;
        }
        else {
            //This part is responsible for selection management of items. It is only called if an
            //item of a list is selected.
            //
            BaseFragment bf = new ContentFragment();
            bf.addData(act.getHeadFrag().getHeadline());
            bf.addData(this);
            if (!AltUrl.isEmpty())
                bf.addData(AltUrl);     // ContentFragment loads an alternative URL as its root page
            act.getSodosFM().setFragmentOnTop(bf);
            act.sendRequestInfo(getTitle());
        }
    }

    /**
     * Turns a watch link into an embed link for the iframe, e.g. '.../watch?v=abc' becomes
     * '.../embed/abc'; any other form passes through unchanged.
     */
    private String addYoutubeVideo() {
        return "<iframe src='" +
                Youtube.replace("watch?v=", "embed/") + "'></iframe>";
    }
}
