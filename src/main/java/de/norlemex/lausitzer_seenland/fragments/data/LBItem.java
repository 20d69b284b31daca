/*
 * Turns one JSON entry of the list loaded by LBList into an item for the shared list and detail
 * views. The constructor copies id, title, intro text, a pipe-separated image list and the
 * category title into public fields. The list adapter calls listView_Set twice per row, first for
 * the text and a progress indicator, then for the loaded bitmap. getContent builds the detail
 * HTML, and select opens it and reports the view; both depend on the static directory and media
 * type that LBList.setData stores.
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

public class LBItem extends BaseItem {
    public int Id;
    public String Title;
    public String IntroText;

    public String[] Images = null;
    public String SubCategory;

    /**
     * Any exception while reading is logged and swallowed, so fields read before it keep their
     * values and later ones stay at their defaults.
     */
    public LBItem(JSONObject dat) {
        super( BaseAppData.AppValueI("LB_ID") );
        try {
            Id = JsonData.getInt(dat, "id");
            Title = JsonData.getStringEmpty(dat, "title");
            IntroText = JsonData.getStringEmpty(dat, "introtext");
            String img = JsonData.getStringEmpty(dat, "images");
            // The pipe is a regex metacharacter, so it sits in a character class: "a.jpg|b.jpg"
            // becomes {"a.jpg", "b.jpg"}. An empty value leaves Images null, which getImageFull
            // and getContent test for.
            if (!img.isEmpty()) Images = img.split("[|]");

            // A missing or JSON-null category gives an empty sub-category; otherwise the
            // category's "title" is used.
            if (!dat.isNull("category"))
                SubCategory = JsonData.getStringEmpty(dat.getJSONObject("category"), "title");
            else
                SubCategory = "";
        }
        catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), "LBItem", ex);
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
        return LBList.ImageDirectory;
    }

    @Override
    public String getImageFull() {
        // Only the first image serves as thumbnail, e.g. directory "img/" and Images {"a.jpg",
        // "b.jpg"} give "img/a.jpg"; no image gives "".
        return ((Images != null) && !Images[0].isEmpty()) ? getImageDirectory() + Images[0] : "";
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
        // imageType 0 is the first pass: clear any old bitmap, show the progress indicator and set
        // the title. Any other value hides the progress and sets the bitmap from data[0] if one
        // was passed.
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
        String content = getDetailImageContent(context, getImageDirectory(), Images);

        content += "<div id='itemBody' class='lausebande'>";
        String addClasses = "";
        // Without a header image the title needs room below the head bar
        if ((Images == null) || Images[0].isEmpty()) {
            // The head bar height resource is divided by the screen density before Util.getH, then
            // 10 is added; addClasses ends up holding a style attribute, not a class.
            int top = Util.getH( Util.getResourceFloat( R.dimen.height_head_float ) / Util.SCREEN_DENSITY ) + 10;
            addClasses += " style='padding-top:" + top + "px;'";
        }
        // The title is HTML-escaped, while the intro text below is inserted as raw markup.
        content += "<h1 class='itemTitle'" + addClasses + ">" + TextUtils.htmlEncode(Title) + "</h1>";

        content += "<div class='clr'></div>";

        content += "<div class='itemText selected'>" + IntroText + "</div>";

        content += "</div><!-- #itemBody -->";
        return content;
    }

    @Override
    public void select() {
        MainActivity act = MainActivity.get();

        BaseFragment frag = new ContentFragment();
        // The headline is added before the item, so the fragment receives its data in that order.
        frag.addData( act.getHeadFrag().getHeadline() );
        frag.addData(this);
        act.getSodosFM().setFragmentOnTop(frag);
        act.sendRequestInfo(getTitle(), LBList.StatMediaType, Id, BaseAppData.ACTION_TYPE._Site.index());
    }

}
