/*
 * Shows a filterable list of housing entries inside the list overview layout, with a filter panel
 * that opens from a header button. setupView loads a WohnenList from the first Data entry and
 * checks the connection when the list needs one; postExec then builds the list view and filter
 * panel and wires each filter control. The first display, and each press of the search button,
 * start a CreateView task. That task turns the controls into arrays, a post code, a distance and a
 * buy or rent flag, refills WohnItems and attaches a new DataListAdapter. ThreadActive and
 * AlreadySearched are shared by the UI callbacks and the task, while an ImageChange task runs
 * between onResume and onPause.
 */
package de.norlemex.lausitzer_seenland.fragments.wohnen;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.requisites.ConnectionState;
import android.requisites.GPS;
import android.requisites.Util;
import android.requisites.event.BaseEvent;
import android.requisites.fragments.BaseFragment;
import android.requisites.views.MultiSpinner;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;
import de.norlemex.lausitzer_seenland.fragments.data.DataListAdapter;
import de.norlemex.lausitzer_seenland.fragments.data.WohnenList;
import de.norlemex.lausitzer_seenland.helper.ImageChange;

/**
 * Suppressed because the only constructor takes the branch id as an argument.
 */
@SuppressLint("ValidFragment")
public class WohnenFragment extends BaseFragment {

    /**
     * Created once in setupView from the first Data entry and reused when the view is rebuilt;
     * each search clears and refills it.
     */
    private WohnenList WohnItems = null;

    /**
     * Built lazily in postExec and kept across view rebuilds; destroyView detaches it so postExec
     * can add it to the layout again.
     */
    private ListView MainList = null;
    /**
     * Replaced by a new adapter after every search; the previous one is told to stop before the
     * items it shows are cleared.
     */
    private DataListAdapter MainListAdapter = null;

    /**
     * Filter panel, inflated once without a parent and shown through the head fragment's flipper;
     * every filter control and the search task look their views up in it.
     */
    private RelativeLayout WohnFilter = null;
    /**
     * Header filter button, inflated once; tapping it opens WohnFilter in the flipper.
     */
    private RelativeLayout HeaderButtonLayout = null;

    /**
     * True from CreateView construction until onPostExecute; while it is set, both the search
     * button and the automatic first search start no task.
     */
    private boolean ThreadActive = false;
    /**
     * Set after the first finished search, so rebuilding the view does not run the automatic
     * search again.
     */
    private boolean AlreadySearched = false;

    /**
     * Limits the GPS hint from the radius seek bar to one showing per fragment instance.
     */
    private boolean GPSQuestionAsked = false;

    /**
     * Exists only between onResume and onPause; onPause relies on onResume having created it.
     */
    private ImageChange ImageChangeInst;


    /**
     * Passes the id to BaseFragment together with the list overview layout that setupView and
     * postExec fill.
     */
    public WohnenFragment(int id){super(id, R.layout.fragment_listoverview);}

    @Override
    public String getHeadline() { return "ImmobilienView"; }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the image task and drops the reference; onResume creates a new one each time the
        // fragment resumes.
        this.ImageChangeInst.cancel(false);
        this.ImageChangeInst = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        View relativeLayout = this.getActivity().findViewById(R.id.fragment_listoverview_layout);
        // Bound to the list overview layout looked up in the activity, so the fragment's view must
        // already be attached.
        ImageChangeInst = new ImageChange(relativeLayout);

        Util.execAsyncTask(ImageChangeInst, true);
    }

    @Override
    protected void destroyView() {
        RelativeLayout MainLayout = (RelativeLayout)getActivity().findViewById(R.id.fragment_listoverview_layout);
        // Removes the list only while it is still a child of this layout; a view can have just one
        // parent, so without this the addView in postExec would fail on the next build.
        if(MainList != null && MainList.getParent() == MainLayout)
            MainLayout.removeView(MainList);

        MainActivity.get().getHeadFrag().setLeftButton(this.HeaderButtonLayout);
    }

    @Override
    protected void setupView() {

        // Built only once, and only when Data has an entry; its string form selects what the list
        // loads.
        if(this.Data.size() > 0 && this.WohnItems == null)
            this.WohnItems = new WohnenList(MainActivity.get(), this.Data.get(0).toString());

        MainActivity.get().getHeadFrag().setHeadline("Immobilien & Wohnen");

        // Without a needed connection a message is shown and postExec is skipped, so neither the
        // list nor the filter is set up.
        if(this.WohnItems.needsConnection() && !ConnectionState.hasConnection(getContext()))
            MainActivity.get().showMessageSodosBackEvt("Keine Verbindung", "Eine Internetverbindung ist erforderlich");
        else
            postExec();
    }

    private void postExec(){
        // Both layouts are inflated with a null parent; they are attached later by the head
        // fragment.
        if(this.WohnFilter == null)
            this.WohnFilter = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.wohnungen_filter_flipper_layout, null);

        if(this.HeaderButtonLayout == null) {
            this.HeaderButtonLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.filter_icon, null);

            this.HeaderButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.get().getHeadFrag().setFlipper(WohnFilter, true, 144);
                }
            });
        }

        // Set on every build, since the header button belongs to the shared head fragment.
        MainActivity.get().getHeadFrag().setLeftButton(HeaderButtonLayout);

        if(this.MainList == null){
            // gap pads the list at top and bottom, and gap_widget sets the side margins.
            int gap = getResources().getDimensionPixelSize(R.dimen.main_gap_top);
            int gap_widget = getResources().getDimensionPixelSize(R.dimen.main_gap_side);
            this.MainList = new ListView(getActivity());
            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            Params.setMargins(gap_widget, 0, gap_widget, 0);
            this.MainList.setLayoutParams(Params);
            this.MainList.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.list_divider)));
            this.MainList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_gap_row));
            this.MainList.setPadding(0, gap, 0, gap);
            // With clipping off, rows scroll through the top and bottom padding, while the first
            // and last row still rest inside it.
            this.MainList.setClipToPadding(false);
            this.MainList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            this.MainList.setFastScrollEnabled(false);
        }

        RelativeLayout root = (RelativeLayout)getActivity().findViewById(R.id.fragment_listoverview_layout);
        // Added on every build; this relies on destroyView having removed it before.
        root.addView(MainList);

        MultiSpinner RoomSpinner = (MultiSpinner)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_room_layout_spinner);
        // Each spinner gets its items plus the all text; the search later treats that same text as
        // no choice made.
        RoomSpinner.setItems(getResources().getStringArray(R.array.wohnen_rooms), getResources().getString(R.string.spinner_all_text));

        ImageView RoomResetBtn = (ImageView)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_room_layout_reset);
        RoomResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSpinner Spinner = (MultiSpinner)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_room_layout_spinner);
                // Looks the spinner up again from WohnFilter at click time instead of capturing
                // the local variable.
                Spinner.setEmpty();
            }
        });
        
        MultiSpinner AreaSpinner = (MultiSpinner)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_area_layout_spinner);
        AreaSpinner.setItems(getResources().getStringArray(R.array.wohnen_area), getResources().getString(R.string.spinner_all_text));

        ImageView AreaResetBtn = (ImageView)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_area_layout_reset);
        AreaResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSpinner AreaSpinner = (MultiSpinner)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_area_layout_spinner);
                AreaSpinner.setEmpty();
            }
        });

        MultiSpinner PriceSpinner = (MultiSpinner)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_price_layout_spinner);
        PriceSpinner.setItems(getResources().getStringArray(R.array.wohnen_price), getResources().getString(R.string.spinner_all_text));

        ImageView PriceResetBtn = (ImageView)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_price_layout_reset);
        PriceResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSpinner PriceSpinner = (MultiSpinner)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_price_layout_spinner);
                PriceSpinner.setEmpty();
            }
        });

        final TextView PostCodeTV = (TextView)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_city_layout_postcode);
        PostCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showTextBox(getContext(), "Postleitzahl", InputType.TYPE_CLASS_NUMBER, new BaseEvent.Event1<String>() {
                    @Override
                    public void doStuff(String txt) {
                        // Empty input restores the all text, which the search then turns into an
                        // empty post code.
                        if(!txt.isEmpty())
                            PostCodeTV.setText(txt);
                        else
                            PostCodeTV.setText(getResources().getString(R.string.spinner_all_text));
                    }
                }, null);
            }
        });

        ImageView PostCodeResetBtn = (ImageView)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_city_layout_reset);
        PostCodeResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_city_layout_postcode);
                tv.setText(getResources().getString(R.string.spinner_all_text));
            }
        });

        SeekBar seekBar = (SeekBar)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_local_layout_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the seek bar position to a search radius; 0 means no limit
                String distance = "";
                // Steps widen with the position: 3 gives 3 km, 7 gives (7-3)*2 = 8 km, 9 gives 12
                // km, 10 gives (10-5)*3 = 15 km, 15 gives 30 km and 16 gives 50 km; 0 or any other
                // value shows the all text.
                switch (progress){
                    case 16:
                        distance = "50 km";
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        distance = (progress - 5) * 3 + " km";
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        distance = (progress - 3) * 2 + " km";
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        distance = progress + " km";
                        break;
                    default:
                        distance = getResources().getString(R.string.spinner_all_text);
                        break;
                }
                TextView tv = (TextView)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_local_layout_display);
                // The displayed text is the only place the radius is kept; the search task parses
                // it back.
                tv.setText(distance);

                // The radius is still displayed and used by the search; only the hint is limited
                // to one showing.
                if(!GPS.locAvailable() && !GPSQuestionAsked) {
                    Util.showMessage(getContext(), "Umkreissuche", "GPS muss aktiv sein, damit der Suchradius wirksam wird", null, null, null);
                    GPSQuestionAsked = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        
        MultiSpinner HausType = (MultiSpinner)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_type_layout_spinner);
        HausType.setItems(getResources().getStringArray(R.array.wohnen_objecttypes), getResources().getString(R.string.spinner_all_text));

        ImageView HausTypeResetBtn = (ImageView)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_type_layout_reset);
        HausTypeResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSpinner HausType = (MultiSpinner)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_type_layout_spinner);
                HausType.setEmpty();
            }
        });

        Button SearchBtn = (Button)this.WohnFilter.findViewById(R.id.wohnungen_filter_flipper_searchbtn);
        SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a search runs, presses do nothing and the filter panel stays open.
                if(!ThreadActive) {
                    new CreateView();
                    MainActivity.get().getHeadFrag().setFlipper(null, false, 144);
                }
            }
        });

        // Runs the automatic search only on the first build, when no task is active.
        if(!this.ThreadActive && !this.AlreadySearched)
            new CreateView();
    }

    private class CreateView extends AsyncTask<Void, Void, Void>{

        @SuppressLint("NewApi")
        public CreateView (){
           // The task starts itself on construction, so "new CreateView()" alone runs a search.
           // ThreadActive stays true until onPostExecute and blocks a second search meanwhile.
           Util.execAsyncTask(this, true);
            ThreadActive = true;
        }

        @Override
        protected void onPreExecute() {
            // The loader stays visible until onPostExecute hides it.
            MainActivity.get().getHeadFrag().setLoader(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            MultiSpinner RoomSpinner = (MultiSpinner)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_room_layout_spinner);
            MultiSpinner AreaSpinner = (MultiSpinner)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_area_layout_spinner);
            MultiSpinner PriceSpinner = (MultiSpinner)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_price_layout_spinner);
            TextView PostCode = (TextView)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_city_layout_postcode);
            MultiSpinner Type = (MultiSpinner)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_type_layout_spinner);
            SwitchCompat buyRentSwitch = (SwitchCompat)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_switch);

            // If any spinner is missing, filtering is skipped, but onPostExecute still builds an
            // adapter over the current items.
            if(RoomSpinner != null && AreaSpinner != null && PriceSpinner != null && Type != null){

                // SplittedText holds either the all text or the chosen entries joined by ", "; for
                // example "1, 2" becomes ["1", "2"], while the all text leaves the array null.
                String RoomText = RoomSpinner.SplittedText;
                String RoomStringArray[] = null;
                if(!RoomText.equals(getResources().getString(R.string.spinner_all_text)))
                    RoomStringArray = RoomText.split(", ");

                String AreaText = AreaSpinner.SplittedText;
                String AreaStringArray[] = null;
                if(!AreaText.equals(getResources().getString(R.string.spinner_all_text)))
                    AreaStringArray = AreaText.split(", ");

                String PriceText = PriceSpinner.SplittedText;
                String PriceStringArray[] = null;
                if(!PriceText.equals(getResources().getString(R.string.spinner_all_text)))
                    PriceStringArray = PriceText.split(", ");

                TextView LocalTV = (TextView)WohnFilter.findViewById(R.id.wohnungen_filter_flipper_local_layout_display);
                String LocalText = LocalTV.getText().toString();
                float Distance = 0;
                if(!LocalText.equals(getResources().getString(R.string.spinner_all_text)))
                    Distance = Float.parseFloat(LocalText.substring(0, LocalText.indexOf(' '))) * 1000;

                String PostCodeText = PostCode.getText().toString();
                // The all text stands for no post code and is passed on as an empty string.
                if(PostCodeText.equals(getResources().getString(R.string.spinner_all_text)))
                    PostCodeText = "";

                String TypeText = Type.SplittedText;
                String TypeStringArray[] = null;
                if(!TypeText.equals(getResources().getString(R.string.spinner_all_text)))
                    TypeStringArray =  TypeText.split(", ");

                // The old adapter is stopped before the items it reads are cleared below.
                if(MainListAdapter != null)
                    MainListAdapter.setStopped(true);

                WohnItems.clearItems();
                // The buy or rent switch is passed as 1 when checked and 0 otherwise.
                WohnItems.filterItems(RoomStringArray, AreaStringArray, PriceStringArray, PostCodeText, Distance, TypeStringArray, buyRentSwitch.isChecked() ? 1 : 0);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // A new adapter is attached to MainList after each search; only then are the flags and
            // the loader reset.
            MainListAdapter = new DataListAdapter(MainList, WohnItems, false);
            ThreadActive = false;
            AlreadySearched = true;
            MainActivity.get().getHeadFrag().setLoader(false);
        }
    }
}
