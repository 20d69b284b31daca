/*
 * Tests DataLoader's file, asset, download and image helpers and Util's task executor, with native
 * graphics so bitmap pixels hold real values. Results arrive through into, which appends each
 * callback value to a list. Tests wait with Device.settle until the list fills, because unzipping
 * and downloads report from background work. Downloads go through the HTTP proxy named by the JVM
 * property, which the last test points at its own slow server.
 */
package requisites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.requisites.DataLoader;
import android.requisites.Util;
import android.requisites.event.BaseEvent;
import android.requisites.views.ProgressSplitDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Device;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest extends LibraryTest {
    /**
     * Returns a listener that appends every result it receives to the given list.
     */
    private static <T> BaseEvent.Event1<T> into(List<T> results) {
        return new BaseEvent.Event1<T>() {
            @Override
            public void doStuff(T result) {
                results.add(result);
            }
        };
    }

    @Test
    public void unzipUnpacksIntoTheAppsFilesAndRefusesEntriesLeavingTheTarget() throws Exception {
        // An empty folder name places the file directly in the app's files directory.
        DataLoader.DataFile zip = DataLoader.fileCreate("", "paket.zip", false);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The archive holds a directory entry, a file inside it and an entry whose name climbs
            // two levels above the target.
            for (String name : new String[]{"karten/", "karten/see.txt", "../../ausbruch.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Directory entries get no content, only the file entries are written.
                if (!name.endsWith("/")) out.write(("Inhalt " + name).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        List<ArrayList<DataLoader.DataFile>> done = new ArrayList<>();
        DataLoader.fileUnzip(zip, "entpackt/", null, into(done), null);
        Device.settle(() -> !done.isEmpty(), 5000);

        File files = activity.getFilesDir();
        // Only the file inside karten is reported; the directory entry and the climbing entry are
        // not in the result list.
        assertEquals(1, done.get(0).size());
        // fileLoadContent ends each line with a newline, so the expected text ends in "\n"
        // although none was written.
        assertEquals("Inhalt karten/see.txt\n", DataLoader.fileLoadContent(done.get(0).get(0)));
        assertTrue(new File(files, "entpackt/karten/see.txt").isFile());
        assertFalse(new File(files, "ausbruch.txt").exists());
        // The climbing entry must not appear in the files directory or in its parent.
        assertFalse(new File(files.getParentFile(), "ausbruch.txt").exists());
    }

    @Test
    public void assetsAreListedAndSavedAndFilesCopied() {
        List<String> images = new ArrayList<>();
        // Each asset is given as a pair of folder and file name.
        for (String[] f : DataLoader.getAssetFiles("images", false)) images.add(f[0] + "/" + f[1]);
        assertTrue(images.contains("images/IMG_1192.jpg"));

        DataLoader.DataFile css = DataLoader.fileCreate("", "style.css", false);
        DataLoader.fileAssetSave("style.css", css);
        DataLoader.DataFile copy = DataLoader.fileCreate("", "kopie.css", false);
        DataLoader.fileCopy(css, copy);
        assertTrue(DataLoader.fileLoadContent(copy).startsWith("body {"));
        assertEquals(css.length(), copy.length());
    }

    @Test
    public void withoutExternalStorageAFileIsWrittenAtItsOwnPathInTheAppsFiles() throws Exception {
        // With external storage unmounted, fileCreateExternal keeps the relative folder but places
        // the file under the app's files directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        DataLoader.DataFile plan = DataLoader.fileCreateExternal("karten", "plan.txt", false, true);
        try (java.io.DataOutputStream out = DataLoader.fileGetDataOutStream(plan)) {
            out.writeBytes("Seenkarte");
        }
        assertEquals(new File(activity.getFilesDir(), "karten/plan.txt").getPath(), plan.getPath());
        assertEquals("Seenkarte\n", DataLoader.fileLoadContent(plan));
    }

    @Test
    public void databaseThatCannotBeOpenedIsNotReady() {
        // The database file does not exist, so createDataBase leaves the helper not ready.
        android.requisites.DataBaseHelper db = new android.requisites.DataBaseHelper(activity, DataLoader.fileCreate("", "fehlt.sqlite", false));
        db.createDataBase();
        assertFalse(db.isReady());
    }

    @Test
    public void parallelTasksShareTheirThreads() throws Exception {
        // Counts live threads first. Thirty tasks run one after another, each waited for by get(),
        // must add fewer than five threads, so threads are reused rather than one made per task.
        int before = Thread.getAllStackTraces().size();
        for (int i = 0; i < 30; i++)
            Util.execAsyncTask(new android.os.AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }
            }, true).get();
        assertTrue(Thread.getAllStackTraces().size() < before + 5);
    }

    @Test
    public void postThroughGetUrlContent() {
        int before = host.hits().size();
        // getUrlContent sends the third argument as a POST form body and returns the response
        // text; the host records the parsed fields as the next hit.
        assertEquals("OK", DataLoader.getUrlContent("http://statistik.vendor.example/capture.php", false, "mt=2&m=3&c=61&a=2"));
        assertEquals(Map.of("mt", "2", "m", "3", "c", "61", "a", "2"), host.hits().get(before));
        assertTrue(host.requests().contains("POST http://statistik.vendor.example/capture.php"));
    }

    @Test
    public void roundedCircledAndMonochromeImages() {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 30, 30));
        // With radius 10 on a 40 by 40 image, the corner pixel becomes transparent while the
        // centre and the middle of the top edge keep the colour.
        Bitmap rounded = DataLoader.getImageRounded(red, 10);
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.rgb(200, 30, 30), rounded.getPixel(20, 20));
        assertEquals(Color.rgb(200, 30, 30), rounded.getPixel(20, 0));

        Bitmap circled = DataLoader.getImageCircled(red, 10);
        // A pixel near the left edge on the middle row falls outside the circle and is
        // transparent, while the centre keeps the colour.
        assertEquals(0, Color.alpha(circled.getPixel(5, 20)));
        assertEquals(Color.rgb(200, 30, 30), circled.getPixel(20, 20));

        int grey = grey(DataLoader.getImageMonochrome(red).getPixel(20, 20));
        assertNotEquals(-1, grey);
    }

    /** The shared value of a grey pixel's channels, or -1 when it has colour. */
    private static int grey(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // A tolerance of 1 allows for rounding in the grey conversion: (90, 91, 90) gives 91, and
        // the original red (200, 30, 30) gives -1.
        return Math.abs(r - g) <= 1 && Math.abs(g - b) <= 1 ? g : -1;
    }

    @Test
    public void downloadShowsProgressAndCanBeStopped() throws Exception {
        // stopped while still waiting behind other background work
        CountDownLatch busy = holdSerialWork();
        List<Boolean> early = new ArrayList<>();
        String service = "http://apps.example/media/appmanager/service/service.png";
        DataLoader.fileLoadFromUrl(service, DataLoader.fileCreate("", "service.png", false), null, into(early));
        DataLoader.fileLoadFromUrlStop(service);
        busy.countDown();
        Device.settle(() -> !early.isEmpty(), 5000);
        assertEquals(List.of(false), early);

        DataLoader.DataFile menu = DataLoader.fileCreate("", "speisekarte.pdf", false);
        List<Boolean> done = new ArrayList<>();
        // A one-part split dialog must reach 100 once the download completes.
        ProgressSplitDialog progress = new ProgressSplitDialog(activity, "Lade...", 1, false, null);
        DataLoader.fileLoadFromUrl("http://apps.example/media/appmanager/files/speisekarte.pdf", menu, progress, into(done));
        Device.settle(() -> !done.isEmpty(), 5000);
        assertEquals(List.of(true), done);
        assertEquals(100, progress.getProgress());
        // The downloaded content is compared with the stub file the host serves; trim plus "\n"
        // evens out the newline fileLoadContent adds.
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/apps.example/media/appmanager/files/speisekarte.pdf").toPath())),
                DataLoader.fileLoadContent(menu).trim() + "\n");

        // a slow server: it sends half of the file, then waits until the download is stopped
        CountDownLatch stopped = new CountDownLatch(1);
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket slow = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                try (Socket s = slow.accept(); OutputStream out = s.getOutputStream(); InputStream in = s.getInputStream()) {
                    in.read(new byte[4096]);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 8192\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[4096]);
                    out.flush();
                    stopped.await();
                    out.write(new byte[4096]);
                } catch (Exception ignored) {
                }
            });
            server.start();
            // With the proxy port on the slow server, the request goes there whatever host the URL
            // names; the old port is restored in finally.
            System.setProperty("http.proxyPort", Integer.toString(slow.getLocalPort()));
            List<Boolean> result = new ArrayList<>();
            DataLoader.DataFile big = DataLoader.fileCreate("", "gross.bin", false);
            ProgressSplitDialog bigProgress = new ProgressSplitDialog(activity, "Lade...", 1, false, null);
            DataLoader.fileLoadFromUrl("http://apps.example/gross.bin", big, bigProgress, into(result));
            Device.settle(() -> bigProgress.getProgress() > 0, 5000);
            DataLoader.fileLoadFromUrlStop("http://apps.example/gross.bin");
            stopped.countDown();
            Device.settle(() -> !result.isEmpty(), 5000);
            assertEquals(List.of(false), result);
            // Waits for the server thread to end before the socket is closed by
            // try-with-resources.
            server.join();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
