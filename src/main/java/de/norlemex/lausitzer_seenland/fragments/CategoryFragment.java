/*
 * Shows one category as a scrolling list. setupView takes the category item from Data, and the
 * background task CreateView builds a ListView, fills it from a search, a remote list or the local
 * database, and attaches it to the layout. MainList is kept through destroyView, so a list that
 * has loaded is reattached on the next setupView instead of being loaded again. An ImageChange
 * task runs on the same layout between onResume and onPause.
 */
package de.norlemex.lausitzer_seenland.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.requisites.ConnectionState;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.data_mng.BaseData;
import android.requisites.data_mng.SQLData;
import android.requisites.data_mng.TextItem;
import android.requisites.fragments.BaseFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;
import de.norlemex.lausitzer_seenland.fragments.data.CategoryItem;
import de.norlemex.lausitzer_seenland.fragments.data.CategoryList;
import de.norlemex.lausitzer_seenland.fragments.data.ContentList;
import de.norlemex.lausitzer_seenland.fragments.data.DataListAdapter;
import de.norlemex.lausitzer_seenland.fragments.data.JobList;
import de.norlemex.lausitzer_seenland.fragments.data.LBList;
import de.norlemex.lausitzer_seenland.fragments.data.LauterList;
import de.norlemex.lausitzer_seenland.fragments.data.NewsList;
import de.norlemex.lausitzer_seenland.helper.ImageChange;

@SuppressLint("ValidFragment")
public class CategoryFragment extends BaseFragment {

    /**
     * Set from Data in setupView; getHeadline copes with null, but sqlData, jsonData and
     * CreateView read its fields and need it set.
     */
    private CategoryItem CatItem = null;
    /**
     * Null until CreateView.onPreExecute creates it. It is set back to null when loading finds no
     * connection, so the next setupView starts a new load.
     */
    private ListView MainList = null;
    private ImageChange ImageChangeInst;

    /**
     * The id is passed on to BaseFragment together with the list layout.
     */
    public CategoryFragment(int id) {
        super(id, R.layout.fragment_listoverview);
    }

    //Override Methods
    @Override
    public String getHeadline() {
        // Three cases: with no category yet, the fixed name; a category whose title equals the
        // search navigation string, its search term; any other category, its title.
        return CatItem != null ? CatItem.getTitle().equals(MainActivity.get().getResources().getString(R.string.nav_ic_search)) ? CatItem.DB_SearchTerm : CatItem.getTitle() : "CategoryView";
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task started in onResume is cancelled without interrupting and the field is cleared;
        // onResume creates a fresh one.
        ImageChangeInst.cancel(false);
        ImageChangeInst = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.execAsyncTask(ImageChangeInst = new ImageChange(this.getActivity().findViewById(R.id.fragment_listoverview_layout)),true);
    }

    @Override
    protected void destroyView() {
        // MainList is only detached, not cleared, so the loaded list survives until the view is
        // set up again.
        RelativeLayout layout = (RelativeLayout) this.getActivity().findViewById(R.id.fragment_listoverview_layout);
        if (MainList != null) {
            // It is removed only when this layout is its parent, so a list that was never attached
            // is left alone.
            if (MainList.getParent() == layout)
                layout.removeView(MainList);
        }
    }

    @Override
    protected void setupView() {
        // The first Data entry is taken as the category. A list built earlier is only reattached;
        // otherwise CreateView loads it in the background.
        try {
            if (Data.size() > 0) CatItem = (CategoryItem) Data.get(0);
            if (CatItem != null) MainActivity.get().getHeadFrag().setHeadline(CatItem.Title);
            if (MainList == null) {
                Util.execAsyncTask(new CreateView(), true);
            } else postExec();
        } catch (Exception e) {Log.e(getClass().getSimpleName(), "setupView", e);}
    }

    //Methods
    private BaseData sqlData() {
        // CategoryList is tried first; when it finds no items, the id is taken as a content
        // category and its entries are listed instead.
        SQLData sqlDat = new CategoryList(getActivity(),CatItem.Id);
        if (sqlDat.itemsFound() == 0) {
            sqlDat = new ContentList(getActivity(),CatItem.Id);
        }
        return sqlDat;
    }

    // Categories whose entries are loaded from a remote source
    private BaseData jsonData() {
        if (!CatItem.Parameter.isEmpty()) {
            // Only the four ids checked here have remote lists. An empty Parameter or any other id
            // gives null, and the caller then falls back to sqlData.
            if (CatItem.Id == JobList.ID_Joomla)
                return new JobList(getActivity(), CatItem.Parameter, "", true);

            else if (CatItem.Id == NewsList.ID_Joomla)
                return new NewsList(getActivity(),CatItem.Parameter);

            else if (CatItem.Id == LauterList.ID_Joomla)
                return new LauterList(getActivity(),CatItem.Parameter);

            else if (CatItem.Id == LBList.ID_Joomla)
                return new LBList(getActivity(),CatItem.Parameter);
        }
        return null;
    }

    /**
     * addView needs MainList without a parent, which is why destroyView detaches it and
     * onPostExecute checks getParent before calling this.
     */
    private void postExec(){
        RelativeLayout layout = (RelativeLayout) this.getActivity().findViewById(R.id.fragment_listoverview_layout);
        layout.addView(MainList);
    }

    //Nested Classes
    private class CreateView extends AsyncTask<Void,Void,BaseData> {

        @Override
        protected void onPreExecute() {
            // Raises HeadFragment's loader count; onPostExecute lowers it again on both outcomes.
            MainActivity.get().getHeadFrag().setLoader(true);
            int gapTop = getResources().getDimensionPixelSize(R.dimen.main_gap_top);
            int gapSide = getResources().getDimensionPixelSize(R.dimen.main_gap_side);
            // The list is created and styled on the UI thread before the background work, so
            // onPostExecute only has to attach the adapter.
            MainList = new ListView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(gapSide,0,gapSide,0);
            MainList.setLayoutParams(params);
            MainList.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(),R.color.list_divider)));
            MainList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_gap_row));
            // Top and bottom padding with clipToPadding off keeps the gap before the first and
            // after the last row while rows still scroll through the padded area.
            MainList.setPadding(0,gapTop,0,gapTop);
            MainList.setClipToPadding(false);
            MainList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            MainList.setFastScrollEnabled(false);
        }

        @Override
        protected BaseData doInBackground(Void... params) {
            BaseData baseDat = null;

            // A search term takes priority: results come from ContentList by that term, never from
            // the remote or category lists, and no connection check is made.
            if (CatItem.DB_SearchTerm != null) {
                baseDat = new ContentList(getActivity(),CatItem.DB_SearchTerm);
                // An empty search result gets one text item, so the list is not blank.
                if (baseDat.getCount() == 0) baseDat.addItem(new TextItem("Keine Einträge gefunden",1));
            } else {
                baseDat = jsonData();
                if (baseDat == null) baseDat = sqlData();
                // With no connection the result is null, and onPostExecute reads that as the
                // signal to drop MainList and show the no-connection message.
                if (baseDat.needsConnection() && !ConnectionState.hasConnection(getContext())) {
                    baseDat = null;
                }
                else {
                    // A result with rows is ordered and given subtitles; an empty one gets the
                    // single text item instead.
                    if (baseDat.getCount() == 0) baseDat.addItem(new TextItem("Keine Einträge gefunden",1));
                    else baseDat.orderAndCreate_SubTitles(null);
                }
            }

            return baseDat;
        }

        @Override
        protected void onPostExecute(BaseData bd) {
            MainActivity.get().getHeadFrag().setLoader(false);
            if (bd != null) {
                // The adapter is built with MainList and the data; this code keeps no reference to
                // it.
                new DataListAdapter(MainList, bd, false);

                // The list is attached only if this fragment is still current and a setupView
                // during the load has not attached it already; otherwise the next setupView does.
                if(MainActivity.get().getSodosFM().isCurrentFragment(CategoryFragment.this) && MainList.getParent() == null) {
                    postExec();
                }
            }
            else {
                // Clearing MainList makes the next setupView start a new load instead of
                // reattaching an empty list.
                MainList = null;
                MainActivity.get().showMessageSodosBackEvt("Keine Verbindung","Eine Internetverbindung ist erforderlich");
            }
        }
    }
}
