/*
 * Hosts the app's main screen: the header and navigation fragments come from the layout, and four
 * branch fragments are registered under ids read from app values, which SodosFM swaps into the
 * main content area. onCreate stores the instance in a static field so other code can reach it
 * through get(), builds the branches, registers a receiver that opens finished PDF downloads, and
 * creates the analytics and image-file helpers. onDestroy unregisters the receiver, closes the
 * database and then ends the process. A back press goes first to the header fragment and then to
 * SodosFM before the activity finishes, and sendRequestInfo reports a screen path built from the
 * branch headlines.
 */
package de.norlemex.lausitzer_seenland;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.googleservices.myanalytics.Analytics_Handler;
import android.os.Bundle;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.caching.ImageFileUrlManager;
import android.requisites.data_mng.BaseAppData;
import android.requisites.fragments.BaseFragment;
import android.requisites.fragments.SodosFragmentManager;
import android.requisites.views.PrepWebView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;

import de.norlemex.lausitzer_seenland.fragments.HeadFragment;
import de.norlemex.lausitzer_seenland.fragments.MediathekFragment;
import de.norlemex.lausitzer_seenland.fragments.MenuFragment;
import de.norlemex.lausitzer_seenland.fragments.NavigationFragment;
import de.norlemex.lausitzer_seenland.fragments.SearchFragment;
import de.norlemex.lausitzer_seenland.fragments.data.CategoryItem;
import de.norlemex.lausitzer_seenland.fragments.events.EventFragment;
import de.norlemex.lausitzer_seenland.fragments.wohnen.WohnenFragment;
import de.norlemex.lausitzer_seenland.helper.ImageChange;

import java.util.List;

public class MainActivity extends FragmentActivity
{
    // Stellt das Hauptfenster bereit und verwaltet alle Unterfragmente

    private static MainActivity MainAct = null;             // Selbstverweis der MainActivity
    private PopupMenu MyPopup = null;
    private HeadFragment HeadFrag;
    private NavigationFragment NaviFrag;
    private WohnenFragment WohnFrag;
    private SodosFragmentManager SodosFM;                   // Hauptfragmentmanager
    private Analytics_Handler AnalyticsHandler;
    /**
     * Created in onCreate and asked in onDestroy to clear deletable local files.
     */
    private ImageFileUrlManager ImgFileUrlMgr;

    /**
     * Returns null until the first onCreate; StartActivity uses a non-null value to skip loading
     * and go straight here.
     */
    public static MainActivity get(){ return MainAct; }
    public HeadFragment getHeadFrag(){ return HeadFrag; }
    public NavigationFragment getNaviFrag(){ return NaviFrag; }
    public WohnenFragment getWohnFrag(){ return WohnFrag; }
    public SodosFragmentManager getSodosFM(){ return SodosFM; }
    public ImageFileUrlManager getImageFileUrlManager(){ return ImgFileUrlMgr; }

    /**
     * Handles each download-complete broadcast, but opens a file as PDF only when its id matches a
     * reference recorded by PrepWebView.
     */
    private BroadcastReceiver OnDownloadComplete = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        // Fertig geladene Downloads verarbeiten
        {
            final List<PrepWebView.DownloadReference> dlRefs = PrepWebView.getDownloadReferences();
            if  ( dlRefs != null )
            {
                // Falls back to -1 if the intent carries no download id.
                final long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.i(MainActivity.this.getClass().getSimpleName(), "onReceive - dlRefs.size(): " + dlRefs.size());
                for( int i=0; i<dlRefs.size(); ++i )
                {
                    final PrepWebView.DownloadReference dlRef = dlRefs.get(i);
                    if ( dlRef.ReferenceId == referenceId )
                    {
                        final Intent pdfIntent = new Intent();
                        pdfIntent.setAction(Intent.ACTION_VIEW);
                        pdfIntent.setDataAndType(dlRef.ReferenceData, "application/pdf");
                        // The viewer starts only when Util.isIntentAvailable accepts the intent;
                        // the reference is removed in both cases, so the same download is not
                        // handled twice.
                        if (Util.isIntentAvailable(context, pdfIntent, "Es wurde keine App zum Öffnen von PDF-Dateien gefunden."))
                            startActivity(pdfIntent);
                        dlRefs.remove(i);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    // Wird aufgerufen, sobald die Activity erstellt wird
    {
        Log.i(getClass().getSimpleName(),"onCreate");
        super.onCreate(savedInstanceState);
        // Set before the fragments and helpers are built, so code running from here on can reach
        // the activity through get().
        MainAct = this;
        setContentView(R.layout.main);
        HeadFrag = (HeadFragment)getSupportFragmentManager().findFragmentById(R.id.head_content);
        NaviFrag = (NavigationFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_content);
        // Created here but not added as a branch; other code gets it through getWohnFrag.
        WohnFrag = new WohnenFragment(BaseAppData.AppValueI("FRAG_MENU_ID"));

        // Branch fragments are placed in R.id.main_content and switched with a blend time of 500
        // and the short fade animations.
        SodosFM = new SodosFragmentManager(getSupportFragmentManager(), R.id.main_content);
        SodosFM.setBlendTime(500);
        SodosFM.setInAnimationId(R.anim.fade_short_in);
        SodosFM.setOutAnimationId(R.anim.fade_short_out);
        SodosFM.addBranchFragment(BaseAppData.AppValueI("FRAG_MENU_ID"), new MenuFragment());
        SodosFM.addBranchFragment(BaseAppData.AppValueI("FRAG_EVENTS_ID"), new EventFragment());
        SodosFM.addBranchFragment(BaseAppData.AppValueI("FRAG_SEARCH_ID"), new SearchFragment());

        // Kategorie der Mediathek laden, bleibt null wenn nicht vorhanden
        CategoryItem catItem = null;
        // The category id is joined into the SQL from the app value set in
        // StartActivity.initStart; if no row matches, catItem stays null and the media fragment
        // receives null data.
        Cursor cursor = BaseAppData.getMainDB().getEntries("SELECT _id,title,image,icon,image_dir,introtext,item_id,parameters FROM category WHERE _id=="+BaseAppData.AppValueI("CAT_MEDIATHEK"));
        if ( cursor.moveToFirst() )
            catItem = new CategoryItem(cursor);
        cursor.close();
        final BaseFragment mediaFrag = new MediathekFragment();
        mediaFrag.addData(catItem);
        SodosFM.addBranchFragment(BaseAppData.AppValueI("FRAG_MEDIA_ID"), mediaFrag);

        AnalyticsHandler = new Analytics_Handler(this.getApplicationContext(), getString(R.string.ga_trackingId));
        // Registered here and unregistered in onDestroy; the two calls belong together.
        registerReceiver(OnDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ImgFileUrlMgr = new ImageFileUrlManager();
        Log.i(getClass().getSimpleName(),"/onCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    // Baut das Options-Menü von der XML
    {
        Log.i(getClass().getSimpleName(),"onCreateOptionsMenu");
        // The first call only builds the popup, anchored to the navigation fragment's menu icon;
        // later calls show it.
        if ( MyPopup == null )
        {
            MyPopup = new PopupMenu(this, findViewById(R.id.fragment_navigation_ic_menu_layout));
            MyPopup.getMenuInflater().inflate(R.menu.settings, MyPopup.getMenu());
            MyPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(final MenuItem item)
                {
                    // Only the animation item is handled; any other item is still reported as
                    // consumed, because the listener returns true.
                    switch (item.getItemId())
                    {
                        case R.id.settings_showanimation:
                            // Toggles a shared static flag in ImageChange, and the checkmark
                            // follows the new value; turning it on also shows a battery warning.
                            ImageChange.PlayAnimation = ! ImageChange.PlayAnimation;
                            item.setChecked(ImageChange.PlayAnimation);
                            if ( ImageChange.PlayAnimation )
                            {
                                Util.showMessage(MainActivity.this, "Hinweis", "Animationen benötigen viel Leistung, was einen hohen Akkuverbrauch mit sich bringt.",
                                        new String[]{"Ok"}, null, null);
                            }
                    }
                    return true;
                }
            });
        }
        else
            MyPopup.show();
        // Tells the system to call onCreateOptionsMenu again the next time the menu is needed,
        // which is how later calls reach MyPopup.show().
        invalidateOptionsMenu();
        return true;
    }

    @Override
    protected void onResume()
    // Wird aufgerufen, sobald die Activity wieder für den Nutzer sichtbar ist
    {
        Log.i(getClass().getSimpleName(),"onResume");
        super.onResume();
        Log.i(getClass().getSimpleName(),"/onResume");
    }

    @Override
    protected void onDestroy()
    // Wird aufgerufen, sobald die Activity wieder "gekillt" wird
    {
        Log.i(getClass().getSimpleName(),"onDestroy");
        super.onDestroy();
        ImgFileUrlMgr.clearAllDeletableLocals();
        unregisterReceiver(OnDownloadComplete);
        if ( BaseAppData.getMainDB().isReady() )
            BaseAppData.getMainDB().close();            // Datenbank schließen
        Log.i(getClass().getSimpleName(),"/onDestroy");
        Log.i(getClass().getSimpleName(),"-----------------------");     // Ende der App
        // Ends the whole process, so static state such as MainAct and the ImageChange flag starts
        // fresh on the next launch.
        System.exit(0);
    }

    @Override
    public void onBackPressed()
    // Wird aufgerufen, wenn der "Zurück"-Taster gedrückt wurde
    {
        // Because of short-circuit evaluation, SodosFM.goBack is tried only after HeadFrag.back
        // has returned true.
        if( HeadFrag.back() && SodosFM.goBack() )   // erst wenn HeadFrag und SodosFM nichts mehr zurückzunehmen haben, wird die Activity beendet
            finish();
    }

    public void showMessageSodosBackEvt(final String title, final String msg)
    // Zeigt Nachricht und geht anschließend im SodosFM einen Schritt zurück
    {
        final String[] buttons =
        {
            "Ok"
        };
        // The dialog goes one branch back whether it is confirmed or cancelled.
        Util.showMessage(this, title, msg, buttons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                SodosFM.goBack();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                SodosFM.goBack();
            }
        });
    }


    public void sendRequestInfo(final String screen, final Integer... rData)
    {
        // Sendet Anfrage an Server, wenn rData genau drei Werte enthält
        if ( ! BaseAppData.isDebug() && rData.length == 3 )
            BaseAppData.makeUrlRequest(rData[0], rData[1], rData[2]);
        // Sendet eine ScreenView-Naricht an Google Analytics
        if ( screen != null )
        {
            String screen_chain = "";
            // The last branch's headline is left out and screen takes its place; e.g. with
            // branches Menu and Events and screen "Detail", the chain is "Menu > Detail", and with
            // no branches it is just the screen.
            final int fragCount = SodosFM.getBranchFragmentCount()-1;
            for( int i=0; i<fragCount; ++i )
            {
                final BaseFragment bf = SodosFM.getBranchFragmentFromIndex(i);
                screen_chain += bf.getHeadline() + " > ";
            }
            screen_chain += screen;
            Log.i(getClass().getSimpleName(),"sendRequestInfo: "+screen_chain);
            // In debug mode the chain is only logged; neither the analytics call nor the URL
            // request above is made.
            if ( ! BaseAppData.isDebug() )
                AnalyticsHandler.sendScreen(screen_chain);
        }
    }

}
