/*
 * Exercises the library's custom views on the activity from LibraryTest: the image cache with its
 * placeholder and eviction, the scrolling text view, views sized as fractions of the screen, the
 * pager that takes its current page's height, the branch fragment manager, the sampled image view
 * and the multi-select spinner. Work that finishes later is awaited with Device.settle, which
 * advances the main looper in 100 ms steps until a condition holds or the timeout passes. Expected
 * sizes come either from the screen helpers in Util or from fixed page heights.
 */
package requisites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.requisites.DataLoader;
import android.requisites.R;
import android.requisites.Util;
import android.requisites.caching.ImageFileCache;
import android.requisites.fragments.BaseFragment;
import android.requisites.fragments.SodosFragmentManager;
import android.requisites.views.ImageViewSampled;
import android.requisites.views.MultiSpinner;
import android.requisites.views.TextScrollView;
import android.requisites.views.WrappingViewPager;
import android.requisites.views.adapter.SliderAdapter;
import android.requisites.views.screen.ScreenImageView;
import android.requisites.views.screen.ScreenView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import standin.Device;

public class ViewsTest extends LibraryTest {
    private static final String IMAGE = "http://apps.example/media/appmanager/json/images/bild.png";

    /**
     * Width of the shown bitmap, or -1 when the view shows no bitmap drawable or its bitmap is
     * null, as after eviction; -1 keeps settle conditions false until an image arrives.
     */
    private static int width(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void imageFileCacheShowsPlaceholderLoadsAndEvicts() throws Exception {
        // A cache whose size limit is 20, in the units cache.size() reports.
        ImageFileCache cache = new ImageFileCache(activity.getResources(), 20, false);
        ImageFileCache.ImageViewCached fromUrl = cache.createCachedImageView(activity);
        fromUrl.setImageBitmapCached(IMAGE);
        // After setting the URL and drawing once, the view is expected to show a 48-px wide
        // placeholder, and then the 64-px image once loading ends within 10 s of looper time.
        fromUrl.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(48, width(fromUrl));
        assertTrue(Device.settle(() -> width(fromUrl) == 64, 10000));

        // Copies a sample image into a data file, so the second view loads from disk instead of
        // from the URL.
        DataLoader.DataFile file = DataLoader.fileCreate("", "cached.png", false);
        Files.copy(new File("stubs/data/apps.example/media/appmanager/items/2/images/bild2.png").toPath(), file.toPath());
        ImageFileCache.ImageViewCached fromFile = cache.createCachedImageView(activity);
        // A second fileCreate with the same name refers to the file just written.
        fromFile.setImageBitmapCached(DataLoader.fileCreate("", "cached.png", false));
        fromFile.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertNull(((BitmapDrawable) fromUrl.getDrawable()).getBitmap());   // evicted: 12 KiB + 9 KiB placeholder > 20 KiB
        assertTrue(Device.settle(() -> width(fromFile) == 64, 10000));
        // Once both images are loaded, the cache stays within its limit of 20.
        assertTrue(cache.size() <= 20);
    }

    @Test
    public void textScrollViewScrollsUnlessPaused() {
        // Text plus paused=false, which turns scrolling on.
        AttributeSet running = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Seefest").addAttribute(R.attr.paused, "false").build();
        TextScrollView scrolling = new TextScrollView(activity, running);
        // While scrolling, the text is shown twice with exactly 32 spaces between.
        assertTrue(scrolling.getText().toString().matches("Seefest {32}Seefest"));
        scrolling.pauseScroll();
        assertEquals(false, scrolling.isPaused());
        scrolling.startScroll();
        assertTrue(scrolling.getText().toString().matches("Seefest {32}Seefest"));

        // Leaving out the paused attribute gives the plain text, so the view scrolls only when
        // paused is set to false.
        AttributeSet paused = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Seefest").build();
        assertEquals("Seefest", new TextScrollView(activity, paused).getText().toString());
    }

    @Test
    public void screenViewsSizeThemselvesAsScreenFractions() {
        RelativeLayout parent = new RelativeLayout(activity);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // x and y set margins as screen fractions; w 0.5 with fit makes the height equal the
        // width.
        ScreenView square = new ScreenView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.layout_x, "0.1")
                .addAttribute(R.attr.layout_y, "0.2").addAttribute(R.attr.layout_w, "0.5").addAttribute(R.attr.layout_fit, "true").build());
        // Only h 0.25 with fit, so the width follows the height.
        ScreenImageView band = new ScreenImageView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.layout_h, "0.25").addAttribute(R.attr.layout_fit, "true").build());
        parent.addView(square, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(band, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only w and no fit, so the height fills the parent, as checked below.
        ScreenView tall = new ScreenView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.layout_w, "0.5").build());
        parent.addView(tall, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // No attributes, so the view keeps its layout params: parent width by 40 px.
        ScreenView plain = new ScreenView(activity, Robolectric.buildAttributeSet().build());
        parent.addView(plain, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        activity.setContentView(parent);
        Device.settle(() -> parent.getWidth() > 0, 1000);
        tall.requestLayout();                               // measured again, now that the parent has its height
        // A condition that never holds makes settle run the looper for its full span, three 100 ms
        // steps here, so the requested layout pass finishes.
        Device.settle(() -> false, 200);
        assertEquals(parent.getHeight(), tall.getMeasuredHeight());
        assertEquals(parent.getWidth(), plain.getMeasuredWidth());
        assertEquals(40, plain.getMeasuredHeight());

        assertEquals(Util.getW(0.5f), square.getMeasuredWidth());
        assertEquals(Util.getW(0.5f), square.getMeasuredHeight());
        // The left margin comes from the screen width and the top margin from the screen height,
        // e.g. x 0.1 gives Util.getW(0.1f).
        assertEquals(Util.getW(0.1f), ((ViewGroup.MarginLayoutParams) square.getLayoutParams()).leftMargin);
        assertEquals(Util.getH(0.2f), ((ViewGroup.MarginLayoutParams) square.getLayoutParams()).topMargin);
        assertEquals(Util.getH(0.25f), band.getMeasuredHeight());
        assertEquals(Util.getH(0.25f), band.getMeasuredWidth());
    }

    /**
     * A page whose only view has its minimum height taken from the "height" argument, so the
     * pager's height can be checked against known numbers; it needs arguments set, which page()
     * does.
     */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            View v = new View(getContext());
            v.setMinimumHeight(getArguments().getInt("height"));
            return v;
        }
    }

    /**
     * Builds a Page carrying the given height as its argument.
     */
    private static Page page(int height) {
        Page p = new Page();
        Bundle b = new Bundle();
        b.putInt("height", height);
        p.setArguments(b);
        return p;
    }

    @Test
    public void wrappingViewPagerTakesTheHeightOfTheCurrentPage() {
        FrameLayout root = new FrameLayout(activity);
        WrappingViewPager pager = new WrappingViewPager(activity);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // SliderAdapter over the activity's fragment manager, filled with pages of 120 and 300 px.
        SliderAdapter adapter = new SliderAdapter(((FragmentActivity) activity).getSupportFragmentManager());
        adapter.addFragment(page(120));
        adapter.addFragment(page(300));
        pager.setAdapter(adapter);
        Device.settle(() -> pager.getHeight() > 0, 2000);
        assertEquals(120, pager.getHeight());
        // Switches without smooth scrolling, then asks for a new measure, so the pager takes the
        // 300-px page's height.
        pager.setCurrentItem(1, false);
        pager.requestLayout();
        Device.settle(() -> pager.getHeight() == 300, 2000);
        assertEquals(300, pager.getHeight());

        // Replaces all pages with one of 200 px; the notify call makes the pager rebuild its
        // pages.
        adapter.clearAll();
        adapter.addFragment(page(200));
        adapter.notifyDataSetChanged();
        Device.settle(() -> pager.getHeight() == 200, 2000);
        assertEquals(200, pager.getHeight());               // the new page, not the old one found again

        WrappingViewPager fresh = new WrappingViewPager(activity);   // its adapter makes each page anew
        fresh.setId(View.generateViewId());
        root.addView(fresh, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Waits until the new pager is laid out before setting its adapter, so this case covers an
        // adapter given to a pager that already has a size.
        Device.settle(() -> fresh.isLaidOut(), 1000);
        // A plain FragmentPagerAdapter rather than SliderAdapter; getItem builds a 150-px page.
        fresh.setAdapter(new FragmentPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager()) {
            @Override public Fragment getItem(int position) { return page(150); }
            @Override public int getCount() { return 1; }
        });
        Device.settle(() -> fresh.getHeight() > 0, 2000);
        assertEquals(150, fresh.getHeight());
    }

    /**
     * A minimal BaseFragment with the given constructor arguments and an empty headline; setupView
     * does nothing.
     */
    public static class Plain extends BaseFragment {
        public Plain() { super(7, de.norlemex.lausitzer_seenland.R.layout.multispinner_text); }
        @Override protected void setupView() { }
        @Override public String getHeadline() { return ""; }
    }

    @Test
    public void fragmentManagerFillsAnEmptiedBranchAndNamesBranchesById() {
        FrameLayout content = new FrameLayout(activity);
        content.setId(View.generateViewId());
        activity.setContentView(content);
        SodosFragmentManager branches = new SodosFragmentManager(((FragmentActivity) activity).getSupportFragmentManager(), content.getId());
        branches.setBlendTime(0);
        // Two branches, registered under ids 10 and 20.
        branches.addBranchFragment(10, new Plain());
        branches.addBranchFragment(20, new Plain());
        Device.settle(branches::isLoaded, 1000);
        // Branches are selected and reported by their ids, not by position.
        branches.setBranch(20);
        assertEquals(20, branches.getCurrentBranchId());
        // Empties the current branch, 20, before a new fragment is placed there.
        branches.clearBranch(true);
        Plain next = new Plain();
        // For the emptied branch, setActiveBranch returns 0 here.
        assertEquals(0, branches.setActiveBranch(20, next));
        Device.settle(branches::isLoaded, 1000);
        // Once loading settles, the new fragment is the one shown in the container.
        assertSame(next, ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(content.getId()));
    }

    @Test
    public void sampledImageViewLoadsAtItsSize() {
        ImageViewSampled view = new ImageViewSampled(activity);
        view.setImageBitmapUrl(IMAGE);
        // Laying out at 32 by 24 gives the view a size; the test then checks that a drawable
        // arrives within 10 s and that the URL was fetched with a GET.
        view.layout(0, 0, 32, 24);
        assertTrue(Device.settle(() -> view.getDrawable() != null, 10000));
        assertTrue(host.requests().contains("GET " + IMAGE));
    }

    @Test
    public void multiSpinnerLabelsNoneOneSeveral() {
        MultiSpinner spinner = new MultiSpinner(activity);
        // Three items, and "alle" as the label shown when none is selected.
        spinner.setItems(new String[]{"Fest", "Konzert", "Kino"}, "alle");
        assertEquals("alle", spinner.getAdapter().getItem(0));
        spinner.setItemsSelected(true, "Konzert");
        // With one item selected, the spinner shows that item's name.
        assertEquals("Konzert", spinner.getAdapter().getItem(0));
        spinner.setItemsSelected(true, "Kino");
        // With several selected, the spinner shows "(Mehrere)", while SplittedText joins the names
        // with ", " in item order.
        assertEquals("(Mehrere)", spinner.getAdapter().getItem(0));
        assertEquals("Konzert, Kino", spinner.SplittedText);
        spinner.setEmpty();
        assertEquals("alle", spinner.getAdapter().getItem(0));
        // After setEmpty, SplittedText is the very label string passed to setItems.
        assertSame("alle", spinner.SplittedText);
    }
}
