/*
 * Runs at launch. It asks for location and storage permissions, sets up app-wide values and
 * fetches a fresh copy of the main database before handing over to MainActivity. When online, the
 * current database file is first copied to a backup, and the download's completion event then
 * checks the file by reading every item row. If the check fails, the backup is opened and checked;
 * if it passes it is copied back to the main file name, and if it fails too the user is told and
 * the activity ends. When offline, the check runs on the file already on the device, and if
 * MainActivity already exists it is opened at once without loading.
 */
package de.norlemex.lausitzer_seenland;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.requisites.ConnectionState;
import android.requisites.DataLoader;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.data_mng.BaseAppData;
import android.requisites.event.BaseEvent;

import de.norlemex.lausitzer_seenland.fragments.data.ContentItem;

public class StartActivity extends Activity
{
    // Diese Activity lädt die Datenbank vom Server und begibt sich danach zur MainActivity

    BaseEvent.Event1<Boolean> dataBasePostEvent = new BaseEvent.Event1<Boolean>()
    // Prüft die geladene Datenbank und startet danach die MainActivity
    {
        // Called by the download with its success flag, or directly with true when offline; the
        // flag is not read, and the database is checked either way.
        @Override
        public void doStuff(final Boolean success)
        {
            // A failed check also deletes the current main file (see createTestDataBase), so the
            // fallback works from the backup copy.
            boolean run = createTestDataBase();
            if ( !run )
            {    // DB Problem ?
                // Switches to the backup that loadDataBase made before the download.
                BaseAppData.prepareMainDataBase("database_cpy.sqlite", "", false);    // alte DB laden
                run = createTestDataBase();
                if ( run )
                {
                    Log.w(StartActivity.this.getClass().getSimpleName(), "doStuff - Took the copy of a previous DB");
                    // Switches back to the main file name and copies the backup over the deleted
                    // main file, so that name holds a database that passed the check.
                    BaseAppData.prepareMainDataBase("database-72.sqlite", "", false);    // neue DB laden für nächste Prüfung
                    DataLoader.fileCopy(BaseAppData.getMainDB_File("", "database_cpy.sqlite"), BaseAppData.getMainDB_File());
                }
            }
            // On success MainActivity follows after a 1500 ms pause; otherwise the message dialog
            // finishes this activity.
            if ( run )
                startMain(false);
            else
                showMessageFinishEvt("Problem", "Einige erforderliche Daten sind fehlerhaft und müssen neu heruntergeladen werden. Dafür ist eine Internetverbindung erforderlich.");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {   // Wird einmalig vor der ersten Anzeige des Startfenster aufgerufen
        super.onCreate(savedInstanceState);
        // Once MainActivity has been created, a later launch skips permissions and loading and
        // goes straight there.
        if ( MainActivity.get() == null )                                                             // Vermeide mehrfache StartActivity
        {
            setContentView(R.layout.start);
            if ( Util.setupPermissions(this, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE") )      // sonst geht es in onRequestPermissionsResult weiter
                initStart();
        }
        else
            startMain(true);
        Log.i(getClass().getSimpleName(),"/onCreate");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    // Nach der Abgabe der Berechtigungen wird mit der Initialisierung fortgefahren
    {
        // initStart runs whatever the grant results are, so a denied permission does not stop
        // loading.
        initStart();
    }


    public void initStart()
    {
        final int AppId = 3;
        final double AppMarketX = 51.5017557;
        final double AppMarketY = 13.8871113;
        // Initialises BaseAppData before the app values and database calls that follow.
        BaseAppData.init(getApplicationContext(), false, true, AppId, AppMarketX, AppMarketY, "http://apps.example/media/appmanager");

        Util.overrideFont("SERIF", "fonts/SignikaNegative-Regular.ttf" );

        Log.i(getClass().getSimpleName(), "---------------------");
        Log.i(getClass().getSimpleName(), "onCreate");

        // The base image height keeps a 640:360 ratio to the screen width, e.g. 1080 wide gives
        // 1080 / 640 * 360 = 607.5.
        BaseAppData.addAppValue("BaseImageHeight", Util.SCREEN_X / 640f * 360f);
        // IDs für einzelne Fragment-Branches
        BaseAppData.addAppValue("FRAG_MENU_ID",0);
        BaseAppData.addAppValue("FRAG_SEARCH_ID",1);
        BaseAppData.addAppValue("FRAG_EVENTS_ID",2);
        BaseAppData.addAppValue("FRAG_MEDIA_ID",3);
        // A separate id set from the fragment ids above; both start at 0, so the same number
        // appears in each.
        BaseAppData.addAppValue("CATEGORY_ID",0);
        BaseAppData.addAppValue("CONTENT_ID",1);
        BaseAppData.addAppValue("JOB_ID",2);
        BaseAppData.addAppValue("NEWS_ID",3);
        BaseAppData.addAppValue("LAUTER_ID",4);
        BaseAppData.addAppValue("LB_ID",5);
        BaseAppData.addAppValue("EVENT_ID",6);
        BaseAppData.addAppValue("WOHNEN_ID",7);
        // In der Datenbank:
        BaseAppData.addAppValue("CAT_MEDIATHEK",124);
        // Loading starts only after every app value is set, because the post event may start
        // MainActivity, which reads them in onCreate.
        loadDataBase();
    }

    @Override
    public void onBackPressed()
    // Zurück-Taste wird im Startfenster ignoriert
    {
    }

    private void startMain(boolean immediately)
    // Startet die Activity "MainActivity" und beendet diese Activity via finish();
    {
        // The immediate path is used when MainActivity already exists; the delayed path keeps the
        // start screen up for 1500 ms and fades into MainActivity.
        if ( immediately )
        {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    final Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }, 1500);
        }
    }

    private void loadDataBase()
    {
        // Points BaseAppData at the main database file before it is either checked offline or
        // overwritten by the download.
        BaseAppData.prepareMainDataBase("database-72.sqlite", "", false);
        if ( ! ConnectionState.hasConnection(this) )
            dataBasePostEvent.doStuff(true);
        else
        {
            final DataLoader.DataFile sqlFile = BaseAppData.getMainDB_File();
            // The current file is copied to the backup name unless isNotExistingSinceCreation
            // reports true; the download then writes the main file and fires dataBasePostEvent.
            if ( ! sqlFile.isNotExistingSinceCreation() )
                DataLoader.fileCopy(sqlFile, BaseAppData.getMainDB_File("", "database_cpy.sqlite"));  // die aktuelle DB kopieren
            DataLoader.fileLoadFromUrl(BaseAppData.APP_DATA_PLACE_DATABASE()+BaseAppData.DB_NAME(), sqlFile, null, dataBasePostEvent);
        }
    }

    private boolean createTestDataBase()
    {
        boolean result = false;
        Cursor cursor = null;
        try
        {
            BaseAppData.initMainDataBase(this.getApplicationContext());
            // Every item row is turned into a ContentItem; an exception while opening, querying or
            // building any of them counts as a broken database.
            cursor = BaseAppData.getMainDB().getEntries("SELECT i._id,i.title,i.image_dir,(SELECT GROUP_CONCAT(filename, '|') FROM item_upload WHERE item_id==i._id AND type=='image') AS images,(SELECT GROUP_CONCAT(filename, '|') FROM item_upload WHERE item_id==i._id AND type=='file') AS files,i.company,i.name,i.phone,i.website,i.email,i.street,i.number,i.zip_postal,i.city,i.latitude,i.longitude,i.fulltext_de,i.fulltext_en,i.fulltext_pl,i.fulltext_cz,i.youtube,i.lausitz_jobs,i.lausitz_termine,i.alt_url FROM item i ORDER BY i.ordering");   // Hole alles was benötigt wird
            if ( cursor.moveToFirst() )
            {
                do {
                    final ContentItem item = new ContentItem(cursor);   // Stress test
                }
                while( cursor.moveToNext() );
            }
            // Reached only when no row threw; an empty item table also passes.
            return true;
        }
        catch (Exception e)
        {
            final DataLoader.DataFile sqlFile = BaseAppData.getMainDB_File();
            // The broken file is deleted so it is not opened again.
            sqlFile.delete();                           // Lösche DB, da Fehlerhaft
            Log.e(getClass().getSimpleName(),"createTestDataBase", e);
        }
        finally
        {
            // Closes the cursor on both the success return and the failure path.
            if ( cursor != null )
                cursor.close();
        }
        return result;
    }

    private void showMessageFinishEvt(final String title, final String msg)
    // Zeigt Nachricht und beendet "StartActivity"
    {
        final String[] buttons =
        {
            "Ok"
        };
        // Confirming and cancelling both end the activity; back presses are ignored here, so the
        // dialog is the way out.
        Util.showMessage(this, title, msg, buttons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                finish();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

}
