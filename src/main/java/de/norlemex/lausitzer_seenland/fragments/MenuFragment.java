/*
 * Builds the app's start screen: a rotating header photo behind a scroll view that holds a spacer,
 * a three-column grid of category tiles and, below them, refreshed sections of nearby places and
 * upcoming events. createView builds these views once, keeps them in MenuScroll and ImgAnim, and
 * on each later call only re-attaches them to the fragment_menu_main layout, while destroyView
 * detaches them again. Two AsyncTasks run alongside: ImageAnimation wakes up periodically and
 * hands a cross-fade step to a main-thread Runnable, and UpdateNearbyAndEventItems builds the
 * nearby and event rows in the background and swaps them in on the UI thread. The lifecycle
 * methods pause and resume the photo rotation through ThreadBlock and start a new ImageChange task
 * on every resume.
 */
package de.norlemex.lausitzer_seenland.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.requisites.DataLoader;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseItem;
import android.requisites.data_mng.RawList;
import android.requisites.event.BaseEvent;
import android.requisites.fragments.BaseFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.iptc.IptcDirectory;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;
import de.norlemex.lausitzer_seenland.fragments.data.CategoryItem;
import de.norlemex.lausitzer_seenland.fragments.data.CategoryList;
import de.norlemex.lausitzer_seenland.fragments.data.ContentItem;
import de.norlemex.lausitzer_seenland.fragments.data.ContentList;
import de.norlemex.lausitzer_seenland.fragments.data.EventItem;
import de.norlemex.lausitzer_seenland.fragments.data.EventList;
import de.norlemex.lausitzer_seenland.helper.ImageChange;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MenuFragment extends BaseFragment
{


    //////////////////////////////
    //   INSTANCE ATTRIBUTES   //
    ////////////////////////////
    //////////////////////////////
    //  VIEW SPECIFIC STUFF    //
    ////////////////////////////
    private ImageChange ImageChangeInst;
    /**
     * Scroll view holding the whole menu column; it also marks that the views were already built,
     * since createView only builds while it is null.
     */
    private MenuScroller MenuScroll = null;
    /**
     * Header photo rotation; its ImageLayout sits under MenuScroll in the same RelativeLayout, and
     * the empty spacer at the top of the scroll content lets it show through.
     */
    private ImageAnimation ImgAnim = null;
    /**
     * Kept so onDestroy can cancel the background refresh loop.
     */
    private UpdateNearbyAndEventItems UpdateTask = null;

    //////////////////////////////
    //       CONSTRUCTOR       //
    ////////////////////////////
    public MenuFragment()
    {
        super(BaseAppData.AppValueI("FRAG_MENU_ID"), R.layout.fragment_menu);
    }

    //////////////////////////////
    ///         METHODS       ///
    ////////////////////////////
    public String getHeadline()
    {
        // Also passed to sendRequestInfo in setupView.
        return "MainView";
    }

    public void onPause()
    {
        super.onPause();
                // change the ThreadBlock attribute in order to notice the Thread that it should stop
        ImgAnim.setThreadBlocked(true);
        // The running ImageChange is cancelled without interrupting and dropped; onResume starts a
        // new one, so the field is set only while resumed. This relies on ImgAnim having been
        // created by createView before the first pause.
        ImageChangeInst.cancel(false);
        ImageChangeInst = null;
    }

    public void onResume()
    {
        super.onResume();
                // change the ThreadBlock attribute to false if the fragment is resumed
        ImgAnim.setThreadBlocked(false);
        // A new ImageChange is created for the fragment_menu_main view on each resume and kept in
        // ImageChangeInst so onPause can cancel it.
        Util.execAsyncTask(ImageChangeInst = new ImageChange(getActivity().findViewById(R.id.fragment_menu_main)), true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // cancel(false) does not interrupt the worker, so the loop in doWork only stops once its
        // current Util.Sleep returns and isCancelled is checked, which can take up to 180 s.
        if (UpdateTask != null) UpdateTask.cancel(false);
    }

    protected void destroyView()
    {
        // Blocking first keeps the rotation from publishing a step while the image layout is
        // detached; MenuScroll and ImgAnim keep their children, so a later createView just re-adds
        // them.
        ImgAnim.setThreadBlocked(true);
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.fragment_menu_main);
        layout.removeView(MenuScroll);
        layout.removeView(ImgAnim.ImageLayout);
    }

    protected void setupView()
    {
        MainActivity.get().getHeadFrag().setHeadline("Lausitzer Seenland");
        MainActivity.get().sendRequestInfo(getHeadline());
        createView();       // createView() creates the fragments GUI if needed and then adds the created GUI
    }

    private void createView()
    {
        // Views are built only on the first call; afterwards MenuScroll is non-null and only the
        // attach steps at the end run.
        if(MenuScroll == null)
        {
            ImgAnim = new ImageAnimation();
            // Every photo is registered with dayState 2, so the day and night lists in ImgAnim
            // receive the same twelve images in the same order.
            ImgAnim.addImageView("images/IMG_1192.jpg", 2);
            ImgAnim.addImageView("images/IMG_1201.jpg", 2);
            ImgAnim.addImageView("images/IMG_2265.jpg", 2);
            ImgAnim.addImageView("images/IMG_2509.jpg", 2);
            ImgAnim.addImageView("images/IMG_2526.jpg", 2);
            ImgAnim.addImageView("images/IMG_2588.jpg", 2);
            ImgAnim.addImageView("images/IMG_2652.jpg", 2);
            ImgAnim.addImageView("images/IMG_2751.jpg", 2);
            ImgAnim.addImageView("images/IMG_5391.jpg", 2);
            ImgAnim.addImageView("images/P7091191_1.jpg", 2);
            ImgAnim.addImageView("images/P7091208.jpg", 2);
            ImgAnim.addImageView("images/P7091209.jpg", 2);

            // startAnimation shows the first photo and starts the background timer, so all photos
            // must be added before this call.
            ImgAnim.startAnimation();
            MenuScroll = new MenuScroller(getContext());
            MenuScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // the Menu Layout has to wrap around the image above it and the box that contains the maincontent (infos and tiles)
            LinearLayout menuLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            menuLayout.setLayoutParams(params);
            // 10 dp in pixels, used as the side padding here, as extra height of the spacer and,
            // halved, to shrink each tile.
            int sideMargin = Util.getDP(10);
            menuLayout.setPadding(sideMargin, 0, sideMargin, 0);
            menuLayout.setOrientation(LinearLayout.VERTICAL);
            MenuScroll.addView(menuLayout);

            // empty space above the tiles that keeps the top image visible; a click on it toggles the copyright notice
            View placeHolder = new View(getContext());
            // The spacer is as tall as the header photo area (BaseImageHeight) plus sideMargin, so
            // the first tile row starts just under the photo.
            placeHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sideMargin+BaseAppData.AppValueF("BaseImageHeight").intValue()));
            placeHolder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImgAnim.showCopyright(!ImgAnim.CopyRightShown);
                }
            });
            menuLayout.addView(placeHolder);

            // Tiles are square with this side length; the category rows are appended right after
            // the spacer.
            addCategoryItems(Util.getW(0.33F)-(sideMargin/2));
            // Started only after the category rows exist, because the task records the child count
            // of menuLayout at its start as the boundary above which it replaces rows.
            Util.execAsyncTask(UpdateTask = new UpdateNearbyAndEventItems(), true);
        }
        // Attach order matters: ImageLayout first, then MenuScroll, so the scroll view draws above
        // the photo.
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.fragment_menu_main);
        layout.addView(ImgAnim.ImageLayout);
        layout.addView(MenuScroll);
        // Releases the rotation again after destroyView blocked it.
        ImgAnim.setThreadBlocked(false);
    }

    @SuppressLint("NewApi")
    private void addCategoryItems(int itemSize)
    {
        // Counts tiles in the current row: 0 means a new row must be started, and it wraps back to
        // 0 after the third tile.
        int itemCounter = 0;

        LinearLayout menuLayout = (LinearLayout) MenuScroll.getChildAt(0);
        final CategoryList CatList = new CategoryList(getActivity());

        final FragmentActivity act = getActivity();
        LinearLayout row = null;
        // The background alternates per tile; since it is toggled before use, the first tile gets
        // selector2, the second selector1, and so on.
        int drawableId = R.drawable.menu_button_selector1;
        for(int i=0; i<CatList.getCount(); i++)
        {
            if (itemCounter == 0)
            {
                row = new LinearLayout(act);
                row.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                row.setOrientation(LinearLayout.HORIZONTAL);
                menuLayout.addView(row);
            }
            if (drawableId == R.drawable.menu_button_selector1) {
                drawableId = R.drawable.menu_button_selector2;
            } else {
                drawableId = R.drawable.menu_button_selector1;
            }
            // Example with seven categories: rows are filled with 3, 3 and 1 tiles, and
            // itemCounter ends at 1.
            itemCounter++;
            if (itemCounter == 3) {
                itemCounter = 0;
            }

            final CategoryItem item = (CategoryItem) CatList.getItem(i);
            RelativeLayout entry = createEntry(itemSize, drawableId);
            entry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    item.select();
                }
            });
            // Background and icon file names are resolved relative to the category data folder
            // plus the item's ImageDirectory.
            String imageBaseUrl = BaseAppData.APP_DATA_PLACE_CATEGORY() + item.ImageDirectory + File.separator;
            if(!item.ImageName.isEmpty())
            {
                ImageView bgIV = new ImageView(act);
                bgIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                setImageToView(bgIV, imageBaseUrl + item.ImageName);
                bgIV.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // setImageAlpha exists from API 16; older versions fall back to the ImageView
                // setAlpha(int). 127 of 255 draws the photo at about half opacity behind the
                // title.
                if(Util.version(16))
                {
                    bgIV.setImageAlpha(127);
                } else
                {
                    bgIV.setAlpha(127);
                }
                entry.addView(bgIV);
            }
            RelativeLayout entryIconLayout = new RelativeLayout(act);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            entryIconLayout.setLayoutParams(params);
            ImageView iconIV_temp = null;
            if(!item.ImageIcon.isEmpty())
            {
                final ImageView iconIV = new ImageView(act);
                // The icon needs an id so the title can be placed BELOW it.
                iconIV.setId(Util.getUniqueResourceId());
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Util.getW(-1F), Util.getW(0.1F));
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                iconIV.setLayoutParams(params1);
                setImageToView(iconIV, imageBaseUrl + item.ImageIcon);
                entryIconLayout.addView(iconIV);
                iconIV_temp = iconIV;
            }
            TextView iconTV = new TextView(act);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if(iconIV_temp!=null)
            {
                // With an icon the title goes below it; without one it is simply centred.
                params1.addRule(RelativeLayout.BELOW, iconIV_temp.getId());
            }
            iconTV.setLayoutParams(params1);
            iconTV.setText(item.Title);
            iconTV.setTextColor(Color.WHITE);
            iconTV.setTextSize(16F);
            entryIconLayout.addView(iconTV);
            entry.addView(entryIconLayout);
            // row is set here in every pass, because the first pass starts with itemCounter 0 and
            // creates it.
            row.addView(entry);
        }
        // A partly filled last row gets one blank tile that reuses the last item's background,
        // since drawableId is not toggled again; with seven categories the last row ends with one
        // item and one blank tile.
        if(itemCounter>0)
        {
            row.addView(createEntry(itemSize, drawableId));
        }
    }

    /**
     * Builds an empty square tile of the given side with the given selector as background; used
     * both for category tiles and for the blank filler.
     */
    private RelativeLayout createEntry(int size, int drawableId)
    {
        RelativeLayout entry = new RelativeLayout(getActivity());
        entry.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        Util.setViewBackground(entry, Util.getResDrawable(drawableId));
        return entry;
    }


    /**
     * Loads the image through the activity's image file manager; posting to the main looper keeps
     * setImageBitmap on the UI thread whichever thread delivers the bitmap.
     */
    private void setImageToView(final ImageView iv, String fullPath)
    {
        MainActivity.get().getImageFileUrlManager().getImageFile(getContext(), fullPath, 0, 0, false, 0, new BaseEvent.Event1<Bitmap>() {
            public void doStuff(final Bitmap b) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        iv.setImageBitmap(b);
                    }
                });
            }
        });
    }

    /**
     * Scroll view that fades the header photo as the menu is scrolled over it.
     */
    private class MenuScroller extends ScrollView
    {
        public MenuScroller(Context c)
        {
            super(c);
        }

        protected void onScrollChanged (int l, int t, int oldl, int oldt){
            super.onScrollChanged(l, t, oldl, oldt);
            float imgH = BaseAppData.AppValueF("BaseImageHeight");
            float scrollY = MenuFragment.this.MenuScroll.getScrollY();
            // Alpha falls linearly from 1 at the top to 0 once the content has scrolled by the
            // photo height: with BaseImageHeight 400 and scrollY 100 the photo is drawn at 0.75.
            float alpha = 1F - ((1F / imgH) * scrollY);
            MenuFragment.this.ImgAnim.ImageLayout.setAlpha(alpha);        }
    }

    /**
     * Background refresh of the dynamic rows below the category grid; views are built in
     * doInBackground and attached in onProgressUpdate on the UI thread.
     */
    private class UpdateNearbyAndEventItems extends AsyncTask<Void, ArrayList<View>, Void>
    {
        /**
         * Number of menuLayout children (spacer plus category rows) that are never removed;
         * everything after that index belongs to the last refresh.
         */
        private int StaticItemCount;
        protected Void doInBackground(Void param[])
        {
            doWork();
            return null;
        }

        private void doWork() {
            // get the amount of standard items coming above all nearby and event items
            StaticItemCount = ((LinearLayout) MenuFragment.this.MenuScroll.getChildAt(0)).getChildCount();
            // This loop runs until the fragment is destroyed. It polls every 5 s while the menu is
            // not the current fragment, and rebuilds the nearby and event rows every 180000 ms
            // (3 min) while it is.
            while (!isCancelled()) {
                if (!MainActivity.get().getSodosFM().isCurrentFragment(MenuFragment.this)) {
                    Util.Sleep(5000);
                } else {
                    // Both lists are built on this worker thread and passed together, so one
                    // progress update replaces the nearby and event rows at once; either entry can
                    // be null.
                    publishProgress(new ArrayList[]{addNearbyItems(), addEventItems()});
                    Util.Sleep(180000);
                }
            }
        }

        protected void onProgressUpdate(ArrayList<View>[] viewLists)
        {
            // Updates arriving while another fragment is current are dropped; once the menu is
            // current again the loop publishes a new one within about 5 s.
            if (MainActivity.get().getSodosFM().isCurrentFragment(MenuFragment.this)) {
                // The scroll offset is saved and restored so removing and re-adding rows does not
                // move the visible part of the menu.
                int scrollPos = MenuFragment.this.MenuScroll.getScrollY();
                LinearLayout menuLayout = (LinearLayout) MenuFragment.this.MenuScroll.getChildAt(0);
                if(viewLists.length!=0) {
                    // first delete the menuItems to make a fresh update
                    while (menuLayout.getChildCount() > StaticItemCount)
                    {
                        // Always removing at StaticItemCount shifts the next dynamic row into that
                        // slot, so the loop clears every row after the static block.
                        menuLayout.removeViewAt(StaticItemCount);
                    }
                    // add the views now to the menuLayout
                    for(int i=0; i<viewLists.length; i++)
                    {
                        // A null list means that section has nothing to show, so it simply stays
                        // gone after the rows were cleared.
                        if(viewLists[i] != null)
                        {
                            for (int j = 0; j < viewLists[i].size(); j++) {
                                menuLayout.addView(viewLists[i].get(j));
                            }
                        }
                    }
                }
                MenuFragment.this.MenuScroll.scrollTo(0, scrollPos);
            }
        }








        /**
         * Returns the "In der Nähe" section: a headline plus, for each of up to three items from
         * categories flagged closer==1 that lie under 50 km away, a row and a spacer view; returns
         * null without a location or without any item in range.
         */
        @SuppressLint("InflateParams")
        private ArrayList<View> addNearbyItems() {
            Location loc = BaseAppData.getAppLoc(true);
            if (loc != null)
            {
                String sql;
                Cursor c;
                MainActivity act = MainActivity.get();
                LayoutInflater layoutInf = ((LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                //get all Content of the categories marked with closer==1
                RawList potentialList = new RawList(BaseAppData.AppValueI("CONTENT_ID"), act);
                Cursor catC = BaseAppData.getMainDB().getEntries("SELECT _id FROM category WHERE closer==1");
                if (catC.moveToFirst()) {
                    do {
                        ContentList cl = new ContentList(act, catC.getInt(0));
                        for (int i = 0; i < cl.getCount(); i++) {
                            potentialList.addItem(cl.getItem(i));
                        }
                    } while (catC.moveToNext());
                }
                catC.close();

                //get the 3 next items
                ArrayList<Float> nearCl_Dist = new ArrayList<>();
                RawList nearestList = new RawList(BaseAppData.AppValueI("CONTENT_ID"), act);
                for (int i = 0; i < potentialList.getCount(); i++) {
                    BaseItem item = potentialList.getItem(i);
                    float f;
                    // Items without map coordinates are treated as 1000 m away, so they pass the
                    // 50 km limit and rank behind anything closer than 1 km.
                    if (item.getMapCoords() == null) {
                        f = 1000F;
                    } else {
                        f = loc.distanceTo(item.getMapCoords());
                    }
                    // Only items under 50000 m enter nearestList; nearCl_Dist holds their
                    // distances at the same indexes, and both lists must be changed together to
                    // stay aligned.
                    if (f < 50000f) {
                        nearestList.addItem(item);
                        nearCl_Dist.add(f);
                    }
                }
                float highestDistance = 0;
                int index = 0;
                int highestIndex = 0;
                // Trims to three by scanning for the largest distance and removing that entry from
                // both lists. Example with 400, 2500, 900, 1200: the scan removes 2500 at index 1,
                // leaving 400, 900, 1200 in their original order, so the result keeps list order
                // rather than being sorted by distance.
                while (nearestList.getCount() > 3) {
                    if (nearCl_Dist.get(index) > highestDistance) {
                        highestIndex = index;
                        highestDistance = nearCl_Dist.get(index);
                    }
                    index++;
                    if (index == nearestList.getCount()) {
                        highestDistance = 0;
                        index = 0;
                        nearCl_Dist.remove(highestIndex);
                        nearestList.removeItem(highestIndex);
                    }
                }

                int FOUND_ITEMS = nearestList.getCount();
                if (FOUND_ITEMS > 0) {
                    // get all categories to those 3 items
                    String[] nearestCats = new String[3];
                    // Builds a query like "... ON (12==ic.item_id OR 57==ic.item_id) WHERE
                    // ic.category_id==c._id", with one OR term per nearest item id. An item may be
                    // in several categories; it shows the first one that comes for its id.
                    sql = "SELECT ic.item_id,c.title FROM category c JOIN item_category ic ON (";
                    for (int i = 0; i < FOUND_ITEMS; i++) {
                        ContentItem ci = (ContentItem) nearestList.getItem(i);
                        if (i > 0) {
                            sql = sql + " OR ";
                        }
                        sql = sql + ci.Id + "==ic.item_id";
                    }
                    sql = sql + ") WHERE ic.category_id==c._id";
                    c = BaseAppData.getMainDB().getEntries(sql);

                    if (c.moveToFirst()) {
                        do {
                            // Each result row is matched back to its item by id; the null check
                            // keeps the first category title seen for each item.
                            for (int i = 0; i < FOUND_ITEMS; i++)
                                if (((ContentItem) nearestList.getItem(i)).Id == c.getInt(0) && nearestCats[i] == null)
                                    nearestCats[i] = c.getString(1);
                        } while (c.moveToNext());
                    }
                    c.close();


                    // create the view that shall be added to the menuLayout
                    ArrayList<View> list = new ArrayList<View>();

                    TextView nearbyTV = new TextView(act);
                    nearbyTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    nearbyTV.setPadding(Util.getDP(20), Util.getDP(20), 0, Util.getDP(20));
                    // The headline goes first in the returned list, followed by one row and one
                    // spacer view per item.
                    nearbyTV.setText("In der N\u00e4he");
                    nearbyTV.setTextSize(20);
                    nearbyTV.setTextColor(ContextCompat.getColor(act, R.color.white));
                    list.add(nearbyTV);


                    for (int i = 0; i < FOUND_ITEMS; i++) {
                        final ContentItem item = (ContentItem) nearestList.getItem(i);
                        // Rows are inflated without a parent, so the LinearLayout params are set
                        // explicitly below.
                        View itemLayout = layoutInf.inflate(R.layout.menu_item_nearby, null);
                        list.add(itemLayout);
                        // The item is kept as the view tag and the click handler reads it back
                        // from the view to call doSelect.
                        itemLayout.setTag(item);
                        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getH(0.125F)));
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ((BaseItem) v.getTag()).doSelect();
                            }
                        });
                        ImageView ivImg = (ImageView) itemLayout.findViewById(R.id.menu_item_nearby_image);
                        ivImg.setImageDrawable(Util.getResDrawable(R.drawable.map_marker));
                        ivImg.setColorFilter(ContextCompat.getColor(MenuFragment.this.getContext(), R.color.app_color));
                        TextView tvDspl = (TextView) itemLayout.findViewById(R.id.menu_item_nearby_display);
                        // Distances above 999.999 m are shown in km with one decimal and the
                        // German comma, e.g. 1234.5 m becomes "1,2 km" and an item without
                        // coordinates "1,0 km"; shorter ones are cut to whole metres, e.g. 850.7
                        // becomes "850m".
                        if (nearCl_Dist.get(i) > 999.999F) {
                            tvDspl.setText(String.format(Locale.GERMANY, "%.1f km", nearCl_Dist.get(i) * 0.001F));
                        } else {
                            tvDspl.setText(String.format(Locale.GERMANY, "%dm", (int) nearCl_Dist.get(i).floatValue()));
                        }
                        TextView tvTitle = (TextView) itemLayout.findViewById(R.id.menu_item_nearby_title);
                        tvTitle.setText(item.getTitle());
                        TextView tvCat = (TextView) itemLayout.findViewById(R.id.menu_item_nearby_category);
                        tvCat.setText(nearestCats[i].replaceAll("-0-", ""));
                        // A 10 dp empty view follows each row as spacing.
                        View borderV = new View(act);
                        borderV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getDP(10)));
                        list.add(borderV);
                    }
                    return list;
                }
            }
            return null;
        }




        // here the views are created now for EVENTS. Here we show only 3 of them beeing shown in the next 3 days
        @SuppressLint("InflateParams")
        private ArrayList<View> addEventItems() {
            // Returns the "In Kürze" section: a headline plus up to three event rows starting
            // within three days, an empty list when the filter finds events but none qualify, or
            // null when the filter finds none.
            MainActivity act = MainActivity.get();
            LayoutInflater layoutInf = ((LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Times are compared in whole seconds since the epoch.
            long CURRENT_TIME = System.currentTimeMillis()/1000;

            // determine, if Events within the next 3 days are available

            int Count = 0;
            EventList el = new EventList(act, false);

            // The range is now to now plus 259200 s, three days; the remaining filter arguments
            // are passed as shown, including the place name Senftenberg.
            el.filterItems(el.getParamRangedEvents(CURRENT_TIME, 259200L + CURRENT_TIME), null, -1.0F, null, "Senftenberg");
            if (el.itemsFound() > 0) {
                ArrayList<View> list = new ArrayList<View>();
                for (int i = 1; i < el.getCount()-1; i++) {
                    final EventItem ei = (EventItem) el.getItem(i);
                    String dateTimeStr = ei.DateStr + " " + ei.TimeStr;
                    try
                    {
                        // DateStr and TimeStr are joined and parsed with German month names; a
                        // string that does not fit the pattern throws and is logged below,
                        // skipping only that event.
                        SimpleDateFormat sdf_dateTime = new SimpleDateFormat("dd. MMMM yyyy HH:mm", Locale.GERMANY);
                        long timeBetween = (sdf_dateTime.parse(dateTimeStr).getTime()/1000) - CURRENT_TIME;
                        // Each event is checked again against its own start: only starts strictly
                        // after now and at most three days ahead are shown.
                        if(timeBetween>0 && timeBetween <= 259200L)
                        {
                            View itemLayout = layoutInf.inflate(R.layout.menu_item_nearby, null);
                            list.add(itemLayout);
                            itemLayout.setTag(ei);
                            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getH(0.125F)));
                            itemLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    ((BaseItem) v.getTag()).doSelect();
                                }
                            });
                            ImageView ivImg = (ImageView) itemLayout.findViewById(R.id.menu_item_nearby_image);
                            ivImg.setImageDrawable(Util.getResDrawable(R.drawable.fragment_navigation_ic_events));
                            ivImg.setColorFilter(ContextCompat.getColor(MenuFragment.this.getContext(), R.color.app_color));
                            TextView tvDspl = (TextView) itemLayout.findViewById(R.id.menu_item_nearby_display);
                            // The remaining time is put in the largest fitting unit: above 1440
                            // min days, above 60 min hours, otherwise minutes, rounded half up by
                            // %.0f. Example: 9000 s is 150 min, shown as "3 h" since 2.5 rounds
                            // up; 100000 s is about 1.16 days, shown as "1 Tage".
                            float timeBetween_short = timeBetween / 60F;
                            String timeBetween_string = " min";
                            if(timeBetween_short > 1440F)
                            {
                                timeBetween_short /= 1440F;
                                timeBetween_string = " Tage";
                            } else if(timeBetween_short > 60F) {
                                timeBetween_short /= 60F;
                                timeBetween_string = " h";
                            }
                            tvDspl.setText(String.format(Locale.GERMANY, "%.0f%s", timeBetween_short, timeBetween_string));
                            TextView tvTitle = (TextView) itemLayout.findViewById(R.id.menu_item_nearby_title);
                            tvTitle.setText(ei.getTitle());
                            TextView tvCat = (TextView) itemLayout.findViewById(R.id.menu_item_nearby_category);
                            // The event place fills the slot that holds the category in nearby
                            // rows, since both use the menu_item_nearby layout.
                            tvCat.setText(ei.Place);
                            View borderV = new View(act);
                            borderV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getDP(10)));
                            list.add(borderV);
                            Count++;
                            // Stops after three shown events; events that fail parsing or the time
                            // check do not count.
                            if(Count == 3)
                            {
                                break;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(MenuFragment.this.getClass().getSimpleName(), "addEventItems", e);
                    }
                }
                if(!list.isEmpty())
                {
                    // if at least one event was added, the headline is put on top of it
                    final TextView eventsTV = new TextView(act);
                    eventsTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    eventsTV.setPadding(Util.getDP(20), Util.getDP(20), 0, Util.getDP(20));
                    eventsTV.setText("In K\u00fcrze");
                    eventsTV.setTextSize(20);
                    eventsTV.setTextColor(ContextCompat.getColor(act, R.color.white));
                    // Inserted at index 0 so the headline precedes the event rows.
                    list.add(0, eventsTV);
                }
                return list;
            }
            return null;
        }
    }

    /**
     * Runs the header photo rotation: a background loop only decides when to advance, and all view
     * changes happen in Rnbl on the main looper.
     */
    private class ImageAnimation extends AsyncTask<Void, Void, Void>
    {
        private boolean ThreadBlock;
        /**
         * Step of the cross-fade in Rnbl: 0 idle, 1 zooming the old photo, 2 fading it out; the
         * loop only starts a new cycle in state 0.
         */
        private int CurrentState = 0;
        private ImageView CurImageV;
        private ImageView PrevImageV = null;
        /**
         * Index into ImgViews[DayState]; -1 after a day/night switch so the next increment starts
         * that list at 0.
         */
        private int CurImage = 0;
        /**
         * 0 selects the day lists, 1 the night lists; -1 until checkDayTime first runs.
         */
        private int DayState = -1;
        private boolean CopyRightShown = false;
        private RelativeLayout ImageLayout;
        private View ImageLayer;
        private TextView ImageText;
        private ArrayList<ImageView>[] ImgViews;
        private ArrayList<String>[] ImgCopyright;
        private Animation ZoomIn = AnimationUtils.loadAnimation(MenuFragment.this.getContext(), R.anim.menu_zoom_in);
        private Animation ZoomInFadeOut = AnimationUtils.loadAnimation(MenuFragment.this.getContext(), R.anim.menu_zoom_in_and_fade_out);
        private int ZoomInTime;
        private int ZoomInFadeOutTime;
        private int StayTime;

        private Handler Hndl;
        private Runnable Rnbl;

        private ImageAnimation() {
            this.ZoomIn.setInterpolator(new LinearInterpolator());
            this.ZoomInFadeOut.setInterpolator(new LinearInterpolator());
            this.ZoomInTime = MenuFragment.this.getResources().getInteger(R.integer.menu_top_image_zoomIn);
            this.ZoomInFadeOutTime = MenuFragment.this.getResources().getInteger(R.integer.menu_top_image_zoomInFadeOut);
            // The wait between cycles covers zoom plus fade and adds 5000 ms, so a cycle has ended
            // and returned to state 0 before the next tick.
            this.StayTime = (this.ZoomInTime + this.ZoomInFadeOutTime) + 5000;
            this.ImageLayout = new RelativeLayout(MenuFragment.this.getContext());
            this.ImageLayout.setId(Util.getUniqueResourceId());
            this.ImageLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BaseAppData.AppValueF("BaseImageHeight").intValue()));
            this.ImageLayer = new View(MenuFragment.this.getContext());
            this.ImageLayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Dark overlay and text stay hidden until showCopyright makes them visible.
            this.ImageLayer.setVisibility(View.GONE);
            this.ImageLayer.setBackgroundColor(ContextCompat.getColor(MenuFragment.this.getContext(), R.color.alpha96));
            this.ImageLayout.addView(this.ImageLayer);
            this.ImageText = new TextView(MenuFragment.this.getContext());
            RelativeLayout.LayoutParams imgTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgTextParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imgTextParam.setMargins(0, 0, 0, Util.getDP(20));
            this.ImageText.setLayoutParams(imgTextParam);
            int imgTextPadding = Util.getDP(8);
            this.ImageText.setPadding(imgTextPadding, imgTextPadding, imgTextPadding, imgTextPadding);
            this.ImageText.setTextSize(18);
            this.ImageText.setVisibility(View.GONE);
            Util.setViewBackground(this.ImageText, Util.getResDrawable(R.drawable.menu_top_image_flag));
            this.ImageLayout.addView(this.ImageText);
            this.ImgViews = new ArrayList[2];
            this.ImgCopyright = new ArrayList[2];
            for (int i = 0; i < 2; i++) {
                this.ImgViews[i] = new ArrayList<>();
                this.ImgCopyright[i] = new ArrayList<>();
            }
            this.Hndl = new Handler(Looper.getMainLooper());
            this.Rnbl = new Runnable() {
                public void run() {
                    switch (CurrentState) {
                        case 0:
                            // A day/night switch here resets CurImage to -1, so the increment
                            // below starts the other list at 0.
                            checkDayTime();
                            PrevImageV = CurImageV;
                            if (ImgViews[DayState].size() == ++CurImage) {
                                CurImage = 0;
                            }
                            CurImageV = ImgViews[DayState].get(CurImage);
                            // The new photo is inserted at index 0, beneath the previous one,
                            // which then zooms and fades out on top of it.
                            ImageLayout.addView(CurImageV, 0);
                            PrevImageV.startAnimation(ZoomIn);
                            CurrentState = 1;
                            // Each state posts the next one after the length of its animation;
                            // state 2 posts nothing, so the next cycle waits for the background
                            // loop.
                            Hndl.postDelayed(Rnbl, ZoomInTime);
                            return;
                        case 1:
                            PrevImageV.startAnimation(ZoomInFadeOut);
                            CurrentState = 2;
                            Hndl.postDelayed(Rnbl, ZoomInFadeOutTime);
                            return;
                        case 2:
                            // The old photo is removed once faded so only the current one stays in
                            // ImageLayout.
                            ImageLayout.removeView(PrevImageV);
                            CurrentState = 0;
                            return;
                        default:
                            return;
                    }
                }
            };
        }

        private void addImageView(String assetImagePath, int dayState) {
            final ImageView iv = new ImageView(MenuFragment.this.getContext());
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            iv.setImageBitmap(DataLoader.getImageFromAssets(assetImagePath, 1));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String copyright = null;
            try
            {
                AssetManager assets = MenuFragment.this.getContext().getAssets();
                InputStream buffer = assets.open(assetImagePath);
                Metadata md = JpegMetadataReader.readMetadata(buffer);
                buffer.close();
                IptcDirectory iptcDirectory = md.getDirectory(IptcDirectory.class);
                copyright = iptcDirectory.getString(IptcDirectory.TAG_COPYRIGHT_NOTICE);
            } catch (Exception e)
            {
                Log.e(MenuFragment.this.getClass().getSimpleName(), "ImageAnimation - addImageView", e);
            }
            // dayState 2 puts the same view and text into both the day and the night list; 0 or 1
            // adds to just that list.
            if (dayState == 2)
            {
                this.ImgViews[0].add(iv);
                this.ImgViews[1].add(iv);
                this.ImgCopyright[0].add(copyright);
                this.ImgCopyright[1].add(copyright);
                return;
            }
            this.ImgViews[dayState].add(iv);
            this.ImgCopyright[dayState].add(copyright);
        }

        private void startAnimation() {
            checkDayTime();
            // The first photo is appended after ImageLayer and ImageText, so it draws above them;
            // showCopyright brings those two back to the front.
            this.CurImageV = this.ImgViews[this.DayState].get(this.CurImage);
            this.ImageLayout.addView(this.CurImageV);
            Util.execAsyncTask(this, true);
        }

        protected Void doInBackground(Void... param) {
            doWork();
            return null;
        }

        protected void onProgressUpdate(Void... params) {
            // Runs on the UI thread, then hands the step to Rnbl through the main-looper Handler.
            this.Hndl.post(this.Rnbl);
        }

        private void doWork() {
            // The loop clears ThreadBlock when it starts, then publishes one step per StayTime
            // whenever it is not blocked and the previous cycle is idle.
            ThreadBlock = false;
            while (true) {
                Util.Sleep(this.StayTime);
                if (!this.ThreadBlock && this.CurrentState==0) {
                    publishProgress();
                }
            }
        }

        private void checkDayTime() {
            int dayTime, nightTime;
            Calendar c = Calendar.getInstance();
            int month = c.get(Calendar.MONTH);
            // Calendar.MONTH counts from 0: 3 to 5 and 9 to 11 are April to June and October to
            // December, 6 to 8 July to September, the rest January to March.
            if ((month >= 3 && month <= 5) || (month >= 9 && month <= 11))
            {
                dayTime =  7; // 7:00 counts as day and 20:00 as night
                nightTime = 20;
            }
            else if (month >= 6 && month <= 8)
            {
                // in summer the day period is longer
                dayTime =  6;
                nightTime = 21;
            }
            else
            {
                // The remaining months, January to March, get the shortest day, 8:00 to 19:00.
                dayTime =  8;
                nightTime = 19;
            }
            int curTime = c.get(Calendar.HOUR_OF_DAY);
            // Day runs from dayTime inclusive to nightTime exclusive; e.g. at 19:30 in January the
            // hour is 19, so night is chosen.
            if (curTime >= dayTime && curTime < nightTime) {
                if (this.DayState == 1) {
                    this.CurImage = -1;
                }
                this.DayState = 0;
                return;
            }
            if (this.DayState == 0) {
                this.CurImage = -1;
            }
            this.DayState = 1;
        }

        private void showCopyright(boolean show)
        {
            if (this.ImgCopyright[this.DayState].get(this.CurImage) != null) {
                // Blocking the loop while the notice is shown keeps the photo from changing under
                // its text.
                ThreadBlock = show;
                CopyRightShown = show;
                Log.i(getClass().getSimpleName(), "showCopyright - CopyRightShown: " + CopyRightShown + " | ThreadBlock: " + ThreadBlock);
                int vis;
                if(CopyRightShown)
                {
                    vis = View.VISIBLE;
                }
                else
                {
                    vis = View.GONE;
                }
                this.ImageLayer.setVisibility(vis);
                this.ImageText.setVisibility(vis);
                if(CopyRightShown)
                {
                    this.ImageText.setText(this.ImgCopyright[this.DayState].get(this.CurImage));
                    for (int i = 0; i < this.ImgCopyright[this.DayState].size(); i++)
                    {
                        Log.i(getClass().getSimpleName(), "showCopyright - ImgAuthors_" + i + ":" + this.ImgCopyright[this.DayState].get(i));
                    }
                    // Needed because the first photo was appended above the overlay and text.
                    this.ImageLayer.bringToFront();
                    this.ImageText.bringToFront();
                }
            }
        }

        private void setThreadBlocked(boolean block) {
            ThreadBlock = block;
        }
    }
}
