/*
 * Turns one JSON entry of the list loaded by NewsList into an item for the shared list and detail
 * views. The constructor reads id, title, intro text, a detail image, a small list image and the
 * category name. listView_Set fills a row in two passes, first title and progress indicator, then
 * the loaded bitmap. getContent builds the detail HTML, and select opens it and reports the view
 * when NewsList has supplied a media type.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseItem;
import android.requisites.data_mng.JsonData;
import android.requisites.fragments.BaseFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;
import de.norlemex.lausitzer_seenland.fragments.ContentFragment;

import java.util.List;

import org.json.JSONObject;

public class NewsItem extends BaseItem {
    public int Id;
    public String Title;
    public String Introtext;

    public String Image;
    public String ImageSmall;
    public String SubCategory;

    /**
     * On any exception the error is logged and the fields not yet read keep their default values.
     */
    public NewsItem(JSONObject dat) {
        super(BaseAppData.AppValueI("NEWS_ID"));
        try {
            Id = JsonData.getInt(dat, "id");
            Title = JsonData.getStringEmpty(dat, "title");
            Introtext = JsonData.getStringEmpty(dat, "introtext");
            // The detail image is read from "image", the list thumbnail from "imageSmall"; both
            // are single paths.
            Image = JsonData.getStringEmpty(dat, "image");
            ImageSmall = JsonData.getStringEmpty(dat, "imageSmall");
            // A missing or JSON-null category gives an empty sub-category; otherwise the
            // category's "name" is used.
            if (!dat.isNull("category"))
                SubCategory = JsonData.getStringEmpty(dat.getJSONObject("category"), "name");
            else
                SubCategory = "";
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), "NewsItem", ex);
        }
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public String getImageDirectory() {
        return NewsList.ImageDirectory;
    }

    @Override
    public String getImageFull() {
        // Small image "n.jpg" with directory "img/" gives "img/n.jpg"; an empty path gives "".
        return ((ImageSmall != null) && !ImageSmall.isEmpty()) ? getImageDirectory() + ImageSmall : "";
    }

    @Override
    public int getImageState() {
        return 1;
    }

    @Override
    public String getSubCategory() {
        return SubCategory;
    }

    @Override
    public void setSubCategory(String subCat) {
        SubCategory = subCat;
    }

    @Override
    public int getItemLayout() {
        return R.layout.data_item;
    }

    @Override
    public int listView_Set(View view, int imageType, List<Object> listvalues, Object... data) {
        // imageType 0 is the first pass, clearing the old bitmap, showing progress and setting the
        // title; any other value hides progress and sets the bitmap from data[0] if given.
        if (imageType == 0) {
            ((ImageView) view.findViewById(R.id.data_item_image)).setImageBitmap(null);
            view.findViewById(R.id.data_item_progress).setVisibility(View.VISIBLE);

            TextView tv = (TextView) view.findViewById(R.id.data_item_rl_text);
            tv.setText(getTitle());
        } else {
            view.findViewById(R.id.data_item_progress).setVisibility(View.GONE);
            if ((data.length > 0) && (data[0] != null))
                ((ImageView) view.findViewById(R.id.data_item_image)).setImageBitmap((Bitmap) data[0]);
        }
        return 1;
    }

    @Override
    public int listView_ImageSize() {
        return Util.getW(Util.getResourceFloat(R.dimen.list_width_image));
    }

    @Override
    public String getContent(Context context) {
        String content = getDetailImageContent(context, getImageDirectory(), Image);

        content += "<div id='itemBody'>";
        // Empty title or intro is left out; the title is HTML-escaped, the intro text goes in as
        // raw markup.
        if (!Title.isEmpty()) content += "<h1 class='itemTitle'>" + TextUtils.htmlEncode(Title) + "</h1>";
        if (!Introtext.isEmpty()) content += "<div class='itemText'>" + Introtext + "</div>";

        content += "</div><!-- #itemBody -->";
        return content;
    }

    @Override
    public void select() {
        MainActivity act = MainActivity.get();

        BaseFragment frag = new ContentFragment();
        frag.addData(act.getHeadFrag().getHeadline());
        frag.addData(this);
        act.getSodosFM().setFragmentOnTop(frag);
        // The view is reported only once NewsList.setData has stored a media type.
        if (NewsList.StatMediaType != null)
            act.sendRequestInfo(getTitle(), NewsList.StatMediaType, Id, BaseAppData.ACTION_TYPE._Site.index());
    }

}
