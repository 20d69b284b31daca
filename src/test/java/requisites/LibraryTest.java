package requisites;

import android.app.Activity;
import android.requisites.DataLoader;
import android.requisites.Util;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInHost;

/** A caller of the library: an activity, with the screen and file helpers set up as callers do. */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTest {
    protected static StandInHost host;
    protected Activity activity;

    @Before
    public void setUpCaller() throws Exception {
        if (host == null) host = StandInHost.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Util.init_screen(activity);
        DataLoader.init(activity);
    }
}
