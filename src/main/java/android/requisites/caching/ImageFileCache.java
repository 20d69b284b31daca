/*
 * Holds decoded bitmaps in an LRU cache keyed by the image views that show them, and loads each
 * view's image lazily on its first draw. A view that has a file or URL but no cache entry shows
 * the placeholder, stores it as its entry and queues itself. One background worker drains that
 * queue in order, loads the bitmap and optionally transforms it, then posts to the main thread,
 * where the view gets the image and the placeholder entry is replaced. When an entry is evicted or
 * removed, the view is cleared and a non-placeholder bitmap is recycled, so its next draw queues a
 * reload.
 */
package android.requisites.caching;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.requisites.DataLoader;
import android.requisites.Log;
import android.requisites.R;
import android.requisites.Util;
import android.requisites.event.BaseEvent;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageFileCache extends  LruCache<ImageFileCache.ImageViewCached, Bitmap> {
    private final String TAG = "ImageFileCache";
    private Bitmap PlaceholderImage = null;

    private BaseEvent.Event1R<Bitmap, Bitmap> ImageSetEvent = null;

    /**
     * Views waiting for a load, in arrival order; the UI thread and the worker both use it, so it
     * is touched only while holding the cache's lock.
     */
    private ArrayList<ImageViewCached> CachingViews = new ArrayList<>();
    /**
     * Non-null while a worker is draining CachingViews; it is set and cleared only under the
     * cache's lock.
     */
    private AsyncTask<Void, Void, Void> CachingThread = null;

    public class ImageViewCached extends ImageView {
        private DataLoader.DataFile ImageFile = null;
        private String ImageUrl = null;

        public ImageViewCached(Context context) {
            super(context);
        }

        protected void onDraw (Canvas canvas) {
            // A view is queued only when it has no entry and has a source: a URL, or a file whose
            // isNotExistingSinceCreation is false. Storing the placeholder as its entry at once
            // makes later draws take the normal path, so the view is queued once until its entry
            // is removed.
            if (get(this) == null && ((ImageFile != null && !ImageFile.isNotExistingSinceCreation()) || ImageUrl != null )) {
                setImageBitmap(PlaceholderImage);
                put(this, PlaceholderImage);
                addToCache(this);
            }
            else
                super.onDraw(canvas);
        }

        public void setImageBitmapCached(DataLoader.DataFile file) {
            ImageFile = file;
        }

        public void setImageBitmapCached(String fileUrl) {
            ImageUrl = fileUrl;
        }
    }

    /**
     * Capacity is in kilobytes, matching sizeOf. As a factor it divides the heap limit: a 65536 KB
     * heap with MemoryAmount 8 gives 8192 KB, while a zero factor throws ArithmeticException.
     */
    public ImageFileCache(Resources res, int MemoryAmount, boolean useMemoryAmountAsFactor) {
        super(useMemoryAmountAsFactor ? (int) (Runtime.getRuntime().maxMemory()/1024 / MemoryAmount) : MemoryAmount );

        Log.i(TAG, "ImageFileCache Memory: " + (useMemoryAmountAsFactor ? (int) (Runtime.getRuntime().maxMemory() / 1024 / MemoryAmount) : MemoryAmount));
        PlaceholderImage = BitmapFactory.decodeResource(res, R.drawable.default_icon);
    }

    /**
     * Runs on eviction and on removal (newValue null), but not when put replaces the placeholder
     * with a loaded bitmap. Clearing the view lets its next draw find no entry and queue a reload.
     * The placeholder is not recycled because other views may still show it.
     */
    protected void entryRemoved (boolean evicted, ImageViewCached key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);

        if (evicted || newValue == null) {
            key.setImageBitmap(null);
            if (oldValue != PlaceholderImage)
                oldValue.recycle();
        }
    }

    /**
     * Weight in kilobytes, rounded down: a bitmap with 400-byte rows and 100 rows counts 39. Every
     * view that holds the placeholder adds its full size.
     */
    protected int sizeOf (ImageViewCached key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    public ImageViewCached createCachedImageView(Context c) {
        return new ImageViewCached(c);
    }

    public void setPlaceholder(Resources res, int resIdent) {
        PlaceholderImage = BitmapFactory.decodeResource(res, resIdent);
    }

    public void setImageSetEvent(BaseEvent.Event1R<Bitmap, Bitmap> event) {
        ImageSetEvent = event;
    }

    /**
     * Called from onDraw on the UI thread; the worker takes the same lock around every queue
     * access.
     */
    @SuppressLint("NewApi")
    private synchronized void addToCache(final ImageViewCached view) {
        CachingViews.add(view);

        // Only one worker runs at a time. While it is running, the view just added is picked up by
        // its loop: the worker ends, and clears CachingThread, only under this same lock.
        if (CachingThread != null)
            Log.w(TAG, "addToCache: " + view);
        else {
            Log.w(TAG, "addToCache - newThread: " + view);

            CachingThread = new AsyncTask<Void, Void, Void>() {
                private Handler CachingHandler = new Handler(Looper.getMainLooper());

                @Override
                protected Void doInBackground(Void... params) {

                    while (true) {
                        ImageViewCached ivc;
                        synchronized (ImageFileCache.this) {
                            if (CachingViews.size() == 0) {
                                CachingThread = null;
                                return null;
                            }
                            // The head stays in the queue while it loads and is removed only
                            // afterwards, so the list is not empty while work is pending and the
                            // worker is not cleared early.
                            ivc = CachingViews.get(0);
                        }
                        Bitmap bmp;

                        // A file that has been set takes precedence over a URL; 0, 0 is passed as
                        // the requested size.
                        if (ivc.ImageFile == null )
                            bmp = DataLoader.getImageFromUrl(ivc.ImageUrl, false, 0, 0);
                        else
                            bmp = DataLoader.fileLoadImage(ivc.ImageFile, 0, 0);

                        // The event may replace the bitmap, or return null, which skips this view.
                        if (ImageSetEvent != null)
                            bmp = ImageSetEvent.doStuff(bmp);

                        // With no bitmap the placeholder stays as the view's entry, so the view is
                        // not retried until that entry is removed.
                        if (bmp != null)
                            addToCacheView(CachingHandler, ivc, bmp);

                        synchronized (ImageFileCache.this) {
                            CachingViews.remove(0);
                            Log.i(TAG, "CachingViews.remove(0) - size: " + CachingViews.size());
                        }
                    }
                }
            };

            Util.execAsyncTask(CachingThread, true);     // in parallel: its loads run on the serial executor
        }
    }

    /**
     * The view change and the cache update happen on the main thread. put replaces the placeholder
     * entry and may evict other entries, which clears their views.
     */
    private void addToCacheView(Handler handler, final ImageViewCached view, final Bitmap bmp) {
        handler.post(new Runnable() {
            @Override
            public void run () {
                view.setImageBitmap(bmp);
                put(view, bmp);
            }
        });
    }
}
