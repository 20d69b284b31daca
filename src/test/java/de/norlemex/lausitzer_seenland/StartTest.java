package de.norlemex.lausitzer_seenland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.requisites.DataLoader;
import android.requisites.data_mng.BaseAppData;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.Device;
import standin.SampleDatabase;

public class StartTest extends AppTest {
    @Test
    public void savedDatabaseWithoutNetworkLeadsToMainScreenWithTiles() throws Exception {
        SampleDatabase.build(new File(RuntimeEnvironment.getApplication().getFilesDir(), "database-72.sqlite"));
        offline();
        MainActivity main = Device.follow(Device.launch(), MainActivity.class);

        assertEquals("Lausitzer Seenland", ((TextView) main.findViewById(R.id.fragment_head_headline)).getText().toString());
        for (int id : new int[]{R.id.fragment_navigation_ic_menu_layout, R.id.fragment_navigation_ic_events_layout,
                R.id.fragment_navigation_ic_search_layout, R.id.fragment_navigation_ic_media_layout})
            assertTrue(main.findViewById(id).isShown());
        List<String> shown = texts(main.findViewById(R.id.fragment_menu_main));
        assertEquals(Arrays.asList("Freizeit & Erholung", "Gastronomie", "Unterkünfte", "Jobs", "Nachrichten", "Lauter",
                "Lausebande", "Immobilien", "Tourist-Information"), shown.subList(0, 9));
    }
}
