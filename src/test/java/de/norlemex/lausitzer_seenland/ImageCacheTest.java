package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.requisites.caching.ImageFileUrlManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.Device;

public class ImageCacheTest extends AppTest {
    private static final String STRAND = "http://apps.example/media/appmanager/items/1/images/bild.png";
    private static final String NEWS = "http://apps.example/media/appmanager/json/images/bild.png";

    private static File saved(String url) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), url.substring("http://".length()));
    }

    private static long gets(String url) {
        return host.requests().stream().filter(r -> r.equals("GET " + url)).count();
    }

    @Test
    public void imagesAreDownloadedOnceSavedAndReadFromFilesLaterAndOffline() {
        MainActivity main = Device.start();
        // Starting the app alone downloads the menu's images.
        Device.settle(() -> saved("http://apps.example/media/appmanager/categories/menu/bild.png").isFile(), 10000);
        assertTrue(saved("http://apps.example/media/appmanager/categories/menu/icon.png").isFile());

        ImageFileUrlManager images = main.getImageFileUrlManager();
        // Counts are compared with the value taken here, because earlier screens may already have
        // fetched this image.
        long before = gets(STRAND);
        assertNotNull(images.getImageFile(main, STRAND, 0, 0, false, ImageFileUrlManager.STAT_ALWAYS_SAVE));
        assertEquals(before + 1, gets(STRAND));
        assertTrue(saved(STRAND).isFile());
        // The second call is served from the saved file, so the GET count stays the same.
        assertNotNull(images.getImageFile(main, STRAND, 0, 0, false, ImageFileUrlManager.STAT_ALWAYS_SAVE));
        assertEquals(before + 1, gets(STRAND));

        offline();
        // A new manager, with the device offline, still returns the saved bitmap at its full
        // width.
        assertEquals(64, new ImageFileUrlManager().getImageFile(main, STRAND, 0, 0, false, ImageFileUrlManager.STAT_ALWAYS_SAVE).getWidth());
        assertEquals(before + 1, gets(STRAND));
    }

    @Test
    public void remoteListImagesAreDeletedOnCommandDatabaseImagesStay() {
        MainActivity main = Device.start();
        settled(main);
        tap(main.findViewById(R.id.fragment_menu_main), "Nachrichten");
        // rows() makes the adapter draw every row, which starts the image loads for the list.
        rows(shownList(main));
        Device.settle(() -> saved(NEWS).isFile(), 10000);
        main.onBackPressed();
        settled(main);
        tap(main.findViewById(R.id.fragment_menu_main), "Freizeit & Erholung");
        settled(main);
        tapRow(shownList(main), "Strände");
        rows(shownList(main));
        Device.settle(() -> saved(STRAND).isFile(), 10000);

        // After the clear, the image from the news JSON list is gone. The image of a database
        // entry and the service image stay on disk.
        main.getImageFileUrlManager().clearAllDeletableLocals();
        assertFalse(saved(NEWS).exists());
        assertTrue(saved(STRAND).isFile());
        assertTrue(saved("http://apps.example/media/appmanager/service/service.png").isFile());
    }
}
