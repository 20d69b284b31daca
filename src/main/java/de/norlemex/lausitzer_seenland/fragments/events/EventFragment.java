/*
 * Shows the event list with a filter panel for categories, a date range and a search radius, and
 * refills the list in a background task. setupView keeps one EventList, and postExec builds the
 * list view, filter panel and header button once, reuses them and wires up their listeners. Each
 * search starts a CreateView task that clears and refilters the shared EventList and builds a new
 * adapter. ThreadActive blocks a second search while one runs, and AlreadySearched stops the
 * automatic first search from repeating. onResume starts an ImageChange task on the list layout
 * and onPause cancels it.
 */
package de.norlemex.lausitzer_seenland.fragments.events;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.requisites.ConnectionState;
import android.requisites.GPS;
import android.requisites.Util;
import android.requisites.data_mng.BaseAppData;
import android.requisites.event.BaseEvent;
import android.requisites.fragments.BaseFragment;
import android.requisites.views.CustomDateFromAndDateToDialog;
import android.requisites.views.MultiSpinner;
import android.support.v4.content.ContextCompat;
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
import de.norlemex.lausitzer_seenland.fragments.data.EventList;
import de.norlemex.lausitzer_seenland.helper.ImageChange;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class EventFragment extends BaseFragment
{
    /**
     * Created once in setupView and kept when the view is rebuilt, so earlier results survive
     * until the next search.
     */
    private EventList EvtItems = null;
    private ListView MainList = null;
    private DataListAdapter MainListAdapter = null;
    private RelativeLayout EvtFilter = null, HeaderButtonLayout = null;
    /**
     * ThreadActive runs from CreateView's start until its onPostExecute. AlreadySearched is set
     * after the first finished search. GPSQuestionAsked limits the GPS hint to one showing per
     * fragment instance.
     */
    private boolean ThreadActive = false, AlreadySearched = false, GPSQuestionAsked = false;

    private CustomDateFromAndDateToDialog CustomDate = null;
    /**
     * Range bounds in seconds (milliseconds / 1000), set by resetDateField or by the date dialog.
     */
    private long DateFrom, DateTo;
    private ImageChange ImageChangeInst;

    public EventFragment()
    {
        super(BaseAppData.AppValueI("FRAG_EVENTS_ID"), R.layout.fragment_listoverview);
    }

    @Override
    public String getHeadline()
    {
        return "Termine";
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Expects onResume to have set ImageChangeInst. The task is cancelled and the reference
        // dropped, and onResume creates a new task each time.
        ImageChangeInst.cancel(false);
        ImageChangeInst = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Util.execAsyncTask(ImageChangeInst = new ImageChange(getActivity().findViewById(R.id.fragment_listoverview_layout)), true);
    }

    @Override
    protected void destroyView()
    {
        // postExec adds MainList to this layout on every setup, and Android refuses to add a view
        // that already has a parent, so the list is detached here first. The parent check skips
        // the removal when the list is not in this layout.
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.fragment_listoverview_layout);

        if(MainList != null)
        {
            if (MainList.getParent() == layout)
                layout.removeView(MainList);
        }

        MainActivity.get().getHeadFrag().setLeftButton(HeaderButtonLayout);
    }

    @Override
    protected void setupView()
    {
        if(EvtItems == null)
            EvtItems = new EventList(getActivity(), true);

        MainActivity.get().getHeadFrag().setHeadline(getResources().getString(R.string.nav_ic_events));

        // Without a needed connection only the message is shown. postExec is skipped, so no list,
        // filter panel or search is set up.
        if(EvtItems.needsConnection() && !ConnectionState.hasConnection(getContext()))
            MainActivity.get().showMessageSodosBackEvt("Keine Verbindung", "Eine Internetverbindung ist erforderlich");
        else
            postExec();
    }

    private void postExec()
    {
        // The filter panel and header button are inflated once, so their views persist across
        // setups, though the date display is reset below on every setup.
        if (EvtFilter == null)
            EvtFilter = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.events_filter_flipper_layout, null);

        if(HeaderButtonLayout == null)
        {
            HeaderButtonLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.filter_icon, null);
            HeaderButtonLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the filter panel in the header's flipper; the search button closes it
                    // with the same call and null.
                    MainActivity.get().getHeadFrag().setFlipper(EvtFilter, true, 144);
                }
            });
        }
        MainActivity.get().getHeadFrag().setLeftButton(HeaderButtonLayout);

        // Built once. destroyView only detaches it, so the same ListView is added to the layout
        // again below.
        if (MainList == null)
        {
            int gapTop = getResources().getDimensionPixelSize(R.dimen.main_gap_top);

            //initialize main list
            MainList = new ListView(getActivity());
            RelativeLayout.LayoutParams ml_params = new RelativeLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);

            MainList.setLayoutParams(ml_params);
            MainList.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.list_divider)));
            MainList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_gap_row));
            MainList.setPadding(0, gapTop, 0, gapTop);
            MainList.setClipToPadding(false);
            MainList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
            MainList.setFastScrollEnabled(false);
        }

        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.fragment_listoverview_layout);
        layout.addView(MainList);

        MultiSpinner spinner = (MultiSpinner) EvtFilter.findViewById(R.id.events_filter_flipper_cat_layout_spinner);
        //noinspection ConstantConditions
        String[] cat = EvtItems.getCategories();
        // When EventList returns no categories, the spinner gets the single entry "null" instead
        // of a null array.
        spinner.setItems(cat == null ? new String[] { "null" } : cat, getResources().getString(R.string.spinner_all_text));

        ImageView spinnerReset = (ImageView) EvtFilter.findViewById(R.id.events_filter_flipper_cat_layout_reset);
        spinnerReset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MultiSpinner spinner = (MultiSpinner) EvtFilter.findViewById(R.id.events_filter_flipper_cat_layout_spinner);
                spinner.setEmpty();
            }
        });

        // The dialog must exist before resetDateField, which calls CustomDate.setTimeToday().
        if(CustomDate == null)
            CustomDate = new CustomDateFromAndDateToDialog(getActivity(), new PickDateEvent());

        // Runs on every setup, so a range picked earlier is replaced by today each time the view
        // is set up.
        resetDateField();

        Button dateBtn = (Button) EvtFilter.findViewById(R.id.events_filter_flipper_date_layout_dsplbtn);
        dateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomDate.show();
            }
        });
        ImageView dateReset = (ImageView) EvtFilter.findViewById(R.id.events_filter_flipper_date_layout_resetbtn);
        dateReset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetDateField();
            }
        });

        SeekBar seekBar = (SeekBar) EvtFilter.findViewById(R.id.events_filter_flipper_local_layout_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                String txt;
                // Maps progress to km: 1–5 → 1–5, 6–9 → 6, 8, 10, 12, 10–15 → 15, 18 … 30, 16 →
                // 50. Any other value means no radius. The text must stay "<number> km", because
                // CreateView parses the number before the first space.
                switch (progress)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        txt = progress + " km";
                        break;

                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        txt = (progress - 3) * 2 + " km";
                        break;

                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        txt = (progress - 5) * 3 + " km";
                        break;

                    case 16:
                        txt = 50 + " km";
                        break;

                    default:
                        txt = getResources().getString(R.string.spinner_all_text);
                        break;
                }

                TextView tv = (TextView) EvtFilter.findViewById(R.id.events_filter_flipper_local_layout_display);
                tv.setText(txt);

                // Any progress change while location is unavailable can show the hint, but only
                // once, since GPSQuestionAsked is never reset.
                if (!GPS.locAvailable() && !GPSQuestionAsked)
                {
                    Util.showMessage(getContext(), "Umkreissuche", "GPS muss aktiv sein, damit der Suchradius wirksam wird", null, null, null);
                    GPSQuestionAsked = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        Button searchBtn = (Button) EvtFilter.findViewById(R.id.events_filter_flipper_searchbtn);
        searchBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps during a running search are ignored. Equal bounds pass the check, as after
                // resetDateField where both hold the same second. The adapter is set to null so
                // the old rows vanish until onPostExecute builds a new one.
                if (!ThreadActive)
                {
                    if(DateFrom <= DateTo)
                    {
                        MainList.setAdapter(null);
                        new CreateView();

                        MainActivity.get().getHeadFrag().setFlipper(null, false, 144);
                    }
                    else
                        Util.showMessage(getContext(), "Fehler", "Anfangsdatum sp\u00e4ter als Enddatum", null, null, null);
                }
            }
        });

        // The automatic search happens only on the first setup that reaches here; later setups
        // keep the earlier results until the user searches.
        if (!ThreadActive && !AlreadySearched)
            new CreateView();
    }

    /**
     * Sets both bounds to the same current instant in seconds and shows today's date twice in
     * d.M.yyyy form, without leading zeros, then resets the dialog to today.
     */
    private void resetDateField()
    {
        TextView tv = (TextView) EvtFilter.findViewById(R.id.events_filter_flipper_date_layout_dsplbtn);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("d.M.yyyy", Locale.GERMAN);
        String resetedDateStr = df.format(c.getTime());

        tv.setText(resetedDateStr + " - " + resetedDateStr);

        DateFrom = c.getTimeInMillis() / 1000;
        DateTo = c.getTimeInMillis() / 1000;

        CustomDate.setTimeToday();
    }

    /**
     * Creating an instance starts the task immediately; callers just write "new CreateView()".
     */
    private class CreateView extends AsyncTask<Void, Void, Void>
    {
        /**
         * ThreadActive is set after the task is handed to Util.execAsyncTask; only onPostExecute
         * clears it.
         */
        @SuppressLint("NewApi")
        public CreateView()
        {
            Util.execAsyncTask(this, true);
            ThreadActive = true;
        }

        @Override
        protected void onPreExecute()
        {
            MainActivity.get().getHeadFrag().setLoader(true);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            MultiSpinner spinner = (MultiSpinner) EvtFilter.findViewById(R.id.events_filter_flipper_cat_layout_spinner);
            // If the spinner is missing, nothing is loaded, but onPostExecute still builds an
            // adapter over the current EvtItems.
            if (spinner != null)
            {
                String catTMP = spinner.SplittedText;
                String catName[] = null;
                // A category text equal to the "all" label means no category filter (null).
                // Otherwise the text is split on ", ", so a category name containing ", " would
                // become two names.
                if (!catTMP.equals(getResources().getString(R.string.spinner_all_text)))
                    catName = catTMP.split(", ");

                TextView tmpTV = (TextView) EvtFilter.findViewById(R.id.events_filter_flipper_local_layout_display);
                String distance = tmpTV.getText().toString();

                // The radius text is parsed up to its first space, so "15 km" gives 15; the "all"
                // label gives 0.
                int dist = 0;
                if (!distance.equals(getResources().getString(R.string.spinner_all_text)))
                    dist = Integer.parseInt(distance.substring(0, distance.indexOf(' ')));

                // The same EvtItems object backs the previous adapter, so that adapter is marked
                // stopped before the list is cleared and refilled.
                if (MainListAdapter != null)
                    MainListAdapter.setStopped(true);

                // Clearing, filtering and ordering run in this order on the shared EvtItems, with
                // the date range passed in seconds.
                EvtItems.clearItems();
                EvtItems.filterItems(EvtItems.getParamRangedAndTopEvents(DateFrom, DateTo, 2), catName, dist, null, null);

                EvtItems.orderAndCreate_SubTitles(null);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Every search gets a new adapter over the refilled EvtItems and MainList.
            // ThreadActive is cleared only here, so the search button stays locked until this
            // runs.
            MainListAdapter = new DataListAdapter(MainList, EvtItems, true);

            ThreadActive = false;
            AlreadySearched = true;

            MainActivity.get().getHeadFrag().setLoader(false);
        }
    }

    /**
     * Called by the date dialog when a range is picked. It shows the dialog's text and copies both
     * calendars into DateFrom and DateTo in seconds. There is no order check here; the search
     * button rejects a start later than the end.
     */
    private class PickDateEvent extends BaseEvent.Event0
    {
        @Override
        public void doStuff()
        {
            TextView tv = (TextView) EvtFilter.findViewById(R.id.events_filter_flipper_date_layout_dsplbtn);
            tv.setText(CustomDate.getFormatedDate());
            DateFrom = CustomDate.getDateFromCal().getTimeInMillis() / 1000;
            DateTo = CustomDate.getDateToCal().getTimeInMillis() / 1000;
        }
    }
}
