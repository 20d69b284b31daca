package requisites;

import android.app.Activity;
import android.requisites.DataLoader;
import android.requisites.Util;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import de.norlemex.lausitzer_seenland.AppTest;

/** A caller of the library: an activity, with the screen and file helpers set up as callers do. */
public abstract class LibraryTest extends AppTest {
    protected Activity activity;

    @Before
    public void setUpCaller() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Util.init_screen(activity);
        DataLoader.init(activity);
    }
}
