/*
 * Row item that shows a web-page banner in a PrepWebView from the row layout; it has no title,
 * image, content or selection action.
 */
package android.requisites.data_mng;

import android.content.Context;
import android.os.Build;
import android.requisites.R;
import android.requisites.Util;
import android.requisites.views.PrepWebView;
import android.view.View;

import java.util.List;

/**
 * List item that shows a web banner. Its id is DATAMNG_BANNER_ID.
 */
public class BannerItem extends BaseItem {
    public String SubCategory = null;
    public String Url = null;

    public BannerItem(String subCategory, String url) {
        super(BaseAppData.DATAMNG_BANNER_ID);
        SubCategory = subCategory;
        Url = url;
    }

    /**
     * Fixed at -1, whatever the constructor was given.
     */
    public int getId() { return -1; }
    public String getTitle() { return ""; }
    public String getImageDirectory() { return ""; }
    public String getImageFull() { return ""; }

    public String getSubCategory() {
        return SubCategory;
    }

    public void setSubCategory(String value) {
        SubCategory = value;
    }

    public void select() {

    }

    public int getItemLayout() { return R.layout.data_item_banner; }

    public int listView_Set(View elementView, int userId, List<Object> listValues, Object... data) {
        PrepWebView wView = (PrepWebView) elementView.findViewById(R.id.data_item_banner);
        String curUrl = wView.getUrl();

        // Recycled rows keep their web view, so the page is set up and loaded only when its URL
        // differs from this banner's.
        if (curUrl == null || curUrl.equals(Url) == false) {
            wView.setOpenUrlsInView(false);
            wView.getSettings().setLoadWithOverviewMode(true);
            wView.getSettings().setUseWideViewPort(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Scales the page relative to a screen 1080 pixels wide: SCREEN_X 720 gives 0.667
                // and an initial scale of 66 percent.
                float scaleFactor = Util.SCREEN_X / 1080f;
                wView.setInitialScale((int) (scaleFactor * 100));
            }

            wView.loadUrl(Url);
        }

        return 0;
    }

    public String getContent(Context c) {
        return null;
    }
}
