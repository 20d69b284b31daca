/*
 * Turns one JSON entry of the list loaded by LauterList into an item for the shared list and
 * detail views. The constructor reads id, title, intro text, a large and a small image path and
 * the category name. listView_Set fills a row in two passes, first title and progress indicator,
 * then the loaded bitmap. getContent builds the detail HTML around the large image, and select
 * opens it and reports the view, using the statics that LauterList.setData stores.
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

public class LauterItem extends BaseItem {
    public int Id;
    public String Title;
    public String Introtext;

    public String Image;
    public String ImageSmall;
    public String SubCategory;

    /**
     * On any exception the error is logged and the fields not yet read keep their default values.
     */
    public LauterItem(JSONObject dat) {
        super( BaseAppData.AppValueI("LAUTER_ID") );
        try {
            Id = JsonData.getInt(dat, "id");
            Title = JsonData.getStringEmpty(dat, "title");
            Introtext = JsonData.getStringEmpty(dat, "introtext");
            // Both images are single paths, not lists: imageLarge heads the detail page and
            // imageSmall is the list thumbnail.
            Image = JsonData.getStringEmpty(dat, "imageLarge");
            ImageSmall = JsonData.getStringEmpty(dat, "imageSmall");
            // A missing or JSON-null category gives an empty sub-category; otherwise the
            // category's "name" is used.
            if (!dat.isNull("category"))
                SubCategory = JsonData.getStringEmpty(dat.getJSONObject("category"), "name");
            else
                SubCategory = "";
        }
        catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), "LauterItem", ex);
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
        return LauterList.ImageDirectory;
    }

    @Override
    public String getImageFull() {
        // Small image "b.jpg" with directory "img/" gives "img/b.jpg"; an empty path gives "".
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
            ((ImageView)view.findViewById(R.id.data_item_image)).setImageBitmap(null);
            view.findViewById(R.id.data_item_progress).setVisibility(View.VISIBLE);

            TextView tv = (TextView)view.findViewById(R.id.data_item_rl_text);
            tv.setText(getTitle());
        }
        else {
            view.findViewById(R.id.data_item_progress).setVisibility(View.GONE);
            if ((data.length > 0) && (data[0] != null))
                ((ImageView)view.findViewById(R.id.data_item_image)).setImageBitmap((Bitmap)data[0]);
        }
        return 1;
    }

    @Override
    public int listView_ImageSize() {
        return Util.getW( Util.getResourceFloat(R.dimen.list_width_image) );
    }

    @Override
    public String getContent(Context context) {
        String content = getDetailImageContent(context, getImageDirectory(), Image);

        content += "<div id='itemBody'>";

        // Title and intro are each left out when empty; the title is HTML-escaped, the intro text
        // goes in as raw markup.
        if (!Title.isEmpty()) content += "<h1 class='itemTitle'>" + TextUtils.htmlEncode(Title) + "</h1>";
        content += "<div class='clr'></div>";
        if (!Introtext.isEmpty()) content += "<div class='itemText selected'>" + Introtext + "</div>";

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
        // Reports the view with the media type LauterList.setData stored and this item's id.
        act.sendRequestInfo(getTitle(), LauterList.StatMediaType, Id, BaseAppData.ACTION_TYPE._Site.index());
    }

}
