/*
 * Fetches images by URL or asset name and keeps a local file copy, so an image can be read again,
 * also without a connection. The blocking getImageFile runs prepImageFile on the caller's thread.
 * The callback form queues requests to a single ImageLoader thread, which is created on demand and
 * clears ImgLoader when its queue is empty. prepImageFile reads the local file when offline.
 * Online, the first request for a URL downloads the image or reads the asset and saves it, and
 * later requests read the saved file. The Entries map records each URL's file and state for
 * clearAllDeletableLocals.
 */
package android.requisites.caching;

import android.content.Context;
import android.graphics.Bitmap;
import android.requisites.ConnectionState;
import android.requisites.DataLoader;
import android.requisites.Log;
import android.requisites.event.BaseEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageFileUrlManager {
    /**
     * The local file for one URL, with the STAT_ value it was first requested with.
     */
    private class FileSave {
        public int State;
        public DataLoader.DataFile File;

        public FileSave(int state, DataLoader.DataFile file) {
            State = state;
            File = file;
        }
    }

    /**
     * One request: its source, the size passed to the decoders, whether the name is an asset, the
     * save state and an optional callback.
     */
    private class Entry {
        public Context ContextInst;
        public String Url;
        public int DesiredWidth;
        public int DesiredHeight;
        public boolean AssetFile;
        public int State;
        public BaseEvent.Event1<Bitmap> EventLoaded;

        public Entry(Context c, String url, int reqWidth, int reqHeight, boolean assetFile, int state, BaseEvent.Event1<Bitmap> evt) {
            ContextInst = c;
            Url = url;
            DesiredWidth = reqWidth;
            DesiredHeight = reqHeight;
            AssetFile = assetFile;
            State = state;
            EventLoaded = evt;
        }
    }

    /**
     * Worker thread that handles queued entries first in, first out. It calls each entry's
     * callback on this thread. Its queue and ImgLoader change only under the manager's lock.
     */
    private class ImageLoader extends Thread {
        private ArrayList<Entry> Entries = new ArrayList<Entry>();

        /**
         * Runs inside getImageFile's lock, so the thread's first locked check waits until the
         * caller releases the lock and then sees this entry.
         */
        public ImageLoader(Entry e) {
            addEntry(e);
            start();
        }

        /**
         * Not locked itself; getImageFile calls it while holding the manager's lock.
         */
        public void addEntry(Entry e) {
            Entries.add(e);
        }

        @Override
        public void run() {
            while (true) {
                Entry e;
                synchronized (ImageFileUrlManager.this) {
                    if (Entries.size() == 0) {
                        ImgLoader = null;
                        return;
                    }
                    // The head is kept while it loads, so a request added meanwhile joins this
                    // worker instead of starting a second one.
                    e = Entries.get(0);
                }
                Bitmap bmp = prepImageFile(e);
                if (e.EventLoaded != null)
                    e.EventLoaded.doStuff(bmp);
                synchronized (ImageFileUrlManager.this) {
                    Entries.remove(0);
                }
            }
        }
    }

    public static final int STAT_ALWAYS_SAVE = 0;
    public static final int STAT_DELETE_ON_CMD = 1;

    /**
     * Keyed by URL. It is a concurrent map because the blocking getImageFile and the worker may
     * both run prepImageFile.
     */
    private Map<String, FileSave> Entries = new ConcurrentHashMap<String, FileSave>();
    private ImageLoader ImgLoader = null;

    /**
     * A null or empty URL returns null without any loading.
     */
    public Bitmap getImageFile(Context c, String url, int reqWidth, int reqHeight, boolean assetFile, int state) {
        Bitmap bmp = null;

        if (url != null && !url.isEmpty() )
            bmp = prepImageFile(new Entry(c, url, reqWidth, reqHeight, assetFile, state, null));

        return bmp;
    }

    /**
     * A null or empty URL calls the callback at once, on the caller's thread, with null.
     */
    public void getImageFile(Context c, String url, int reqWidth, int reqHeight, boolean assetFile, int state, BaseEvent.Event1<Bitmap> evt) {
        if (url != null && !url.isEmpty() ) {
            Entry e = new Entry(c, url, reqWidth, reqHeight, assetFile, state, evt);

            // Uses the same lock as the worker's exit check, so a new entry either joins the
            // running worker or starts a new one after the old worker has cleared ImgLoader.
            synchronized (this) {
                if (ImgLoader == null)
                    ImgLoader = new ImageLoader(e);
                else
                    ImgLoader.addEntry(e);
            }
        }
        else if (evt != null)
            evt.doStuff(null);
    }

    /**
     * Deletes only the files; their URLs stay in the map.
     */
    public void clearAllDeletableLocals() {
        for (FileSave fs : Entries.values()) {
            if (fs.State == STAT_DELETE_ON_CMD)
                fs.File.delete();
        }
    }

    private Bitmap prepImageFile(Entry e) {
        Bitmap bmp = null;

        try {
            // Offline, the local path is resolved with create false and decoded directly; the map
            // is neither read nor updated.
            if ( ! ConnectionState.hasConnection(e.ContextInst)) {
                DataLoader.DataFile imgFile = createImageFile(e, false);

                if (imgFile == null )
                    bmp = null;
                else
                    bmp = DataLoader.fileLoadImage(imgFile, e.DesiredWidth, e.DesiredHeight);
            }
            else if ( ! Entries.containsKey(e.Url)) {
                // The URL is recorded before any download. If the server test or the download
                // fails, later calls take the last branch and read the local file instead of
                // fetching again.
                DataLoader.DataFile imgFile = createImageFile(e, true);
                Entries.put(e.Url, new FileSave(e.State, imgFile));

                if (imgFile == null )
                    bmp = null;
                else {
                    if ( ! e.AssetFile) {
                        // Tests the server first and returns null at once when the test fails,
                        // skipping the save.
                        if (DataLoader.getImageFromUrlTest(e.Url))
                            bmp = DataLoader.getImageFromUrl(e.Url, false, e.DesiredWidth, e.DesiredHeight);
                        else
                            return null; // Server not available
                    }
                    else
                        bmp = DataLoader.getImageFromAssets(e.Url, 1);

                    // Only a non-null bitmap is saved, and later requests for this URL decode it
                    // from that file.
                    if (bmp != null)
                        DataLoader.fileSaveImage(bmp, imgFile, 75);
                }
            }
            else {
                // A recorded URL whose file could not be created has a null file and yields null.
                DataLoader.DataFile imgFile = Entries.get(e.Url).File;

                if (imgFile == null)
                    bmp = null;
                else
                    bmp = DataLoader.fileLoadImage(imgFile, e.DesiredWidth, e.DesiredHeight);
            }
        } catch (Exception exc) {
            // Any failure, from the connection check through to saving, gives a null bitmap.
            Log.e(getClass().getSimpleName(), "prepImageFile", exc);
            bmp = null;
        }

        return bmp;
    }

    private DataLoader.DataFile createImageFile(Entry entry, boolean create) {
        DataLoader.DataFile file;

        try {
            if ( ! entry.AssetFile) {
                URI uri = new URI(entry.Url);
                String domain = uri.getHost();
                // A URI without a host makes getHost return null, so this line throws and the
                // method returns null.
                if (domain.startsWith("www."))
                    domain = domain.substring(4);

                file = DataLoader.fileCreate(domain + uri.getPath(), create );
            }
            else
                file = DataLoader.fileCreate(entry.Url, create);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "createImageFile", e);
            file = null;
        }

        return file;
    }
}
