/*
 * Wraps one job JSON record for the list and the detail screen. The constructor copies the text
 * fields through JsonData.getStringEmpty and gets a numeric id by stripping two prefixes.
 * listView_Set fills the row in two stages: title and spinner first, bitmap later. getContent
 * builds detail HTML only from non-empty fields and adds call and mail buttons, and select opens
 * that HTML in a content fragment while reporting the view.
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

public class JobItem extends BaseItem
{
    public int Id;
    public String Jobtitel;
    public String ArbeitgeberLogo;
    public String Firmenfoto;
    public String Beschreibung;
    public String Model;
    public String Einsatzort;
    public String KontaktTel;
    public String KontaktEmail;
    public String SubCategory;

    public JobItem(JSONObject je)
    {
        super(BaseAppData.AppValueI("JOB_ID"));

        try
        {
            // Example: "laj-42" becomes 42 and an empty id becomes -1. A remainder that is not a
            // number throws NumberFormatException, which is caught, and every field after it stays
            // null.
            String _id = JsonData.getStringEmpty(je, "ID");

            if (!_id.isEmpty())
                this.Id = Integer.parseInt(_id.replaceAll("laj-", ""). replaceAll("j2d-", ""));
            else
                this.Id = -1;

            this.Jobtitel = JsonData.getStringEmpty(je, "Jobtitel");
            this.ArbeitgeberLogo = JsonData.getStringEmpty(je, "ArbeitgeberLogo");
            this.Firmenfoto = JsonData.getStringEmpty(je, "Firmenfoto");
            this.Beschreibung = JsonData.getStringEmpty(je, "Beschreibung");
            this.Model = JsonData.getStringEmpty(je, "Modell");
            this.Einsatzort = JsonData.getStringEmpty(je, "Einsatzort");
            this.KontaktTel = JsonData.getStringEmpty(je, "KontaktTel");
            this.KontaktEmail = JsonData.getStringEmpty(je, "KontaktEmail");
            this.SubCategory = null;
        }
        catch (Exception ex)
        {
            Log.e(getClass().getSimpleName(), "JobItem", ex);
        }
    }

    public int getId()
    {
        return this.Id;
    }

    public String getTitle()
    {
        return this.Jobtitel;
    }

    public String getImageDirectory()
    {
        return JobList.ImageDirectory;
    }

    public String getImageFull()
    {
        // The employer logo serves as the list image; the result is empty when there is no logo.
        return (this.ArbeitgeberLogo != null && !this.ArbeitgeberLogo.isEmpty()) ? getImageDirectory() + this.ArbeitgeberLogo : "";
    }

    public int getImageState()
    {
        return 1;
    }

    public String getSubCategory()
    {
        return this.SubCategory;
    }

    public void setSubCategory(String sub)
    {
        // Unlike EventItem, every value is accepted.
        this.SubCategory = sub;
    }

    public int getItemLayout()
    {
        return R.layout.data_item;
    }

    public int listView_Set(View v, int index, List<Object> dataUrls, Object... dat)
    {
        // Index 0 clears the image, shows the spinner and sets the title, so the image view stays
        // blank until a later call with dat[0] supplies the bitmap.
        if (index == 0)
        {
            ((ImageView)v.findViewById(R.id.data_item_image)).setImageBitmap(null);
            v.findViewById(R.id.data_item_progress).setVisibility(View.VISIBLE);

            ((TextView)v.findViewById(R.id.data_item_rl_text)).setText( this.getTitle() );

        }
        else
        {
            v.findViewById(R.id.data_item_progress).setVisibility(View.GONE);

            if (dat.length > 0 && dat[0] != null)
                ((ImageView)v.findViewById(R.id.data_item_image)).setImageBitmap((Bitmap)dat[0]);
        }

        return 1;
    }

    public int listView_ImageSize()
    {
        // Converts the image width from a dimension resource through Util.getW.
        return Util.getW(Util.getResourceFloat(R.dimen.list_width_image));
    }

    public String getContent(Context c)
    {
        // The logo also serves as the detail header image.
        String ret = getDetailImageContent(c, getImageDirectory(), this.ArbeitgeberLogo);

        ret += "<div id='itemBody'>";

        // Each section below appears only when its field is non-empty, so missing data adds no
        // empty headings.
        if (!Jobtitel.isEmpty())
            ret += "<h1 class='itemTitle'>" + TextUtils.htmlEncode(this.Jobtitel) + "</h1>";

        if (!this.Einsatzort.isEmpty())
            ret += "<h2>Einsatzort:</h2><p>" + TextUtils.htmlEncode(this.Einsatzort) + "</p>";

        if (!this.Model.isEmpty())
            ret += "<div class='itemAddressLine'>Typ: <b>" + TextUtils.htmlEncode(this.Model) + "</b></div>";

        ret += "<div class='clr'></div>";

        // Beschreibung is inserted as raw HTML, while the other fields are encoded.
        if (!this.Beschreibung.isEmpty())
            ret += "<div class='itemText'><p>" + this.Beschreibung + "</p></div>";

        if (!this.Firmenfoto.isEmpty())
            ret += "<img src='" + TextUtils.htmlEncode(this.Firmenfoto) + "'>";

        ret += "</div>";

        ret += "<div class='itemContactButtonBox'>";

        // The phone number and email become tel: and mailto: links; each button appears only when
        // its value is present.
        if (!this.KontaktTel.isEmpty())
            ret += "<a class='itemContactButton' href='tel:" + TextUtils.htmlEncode(this.KontaktTel) + "'>Anrufen</a>";

        if (!this.KontaktEmail.isEmpty())
            ret += "<a class='itemContactButton' href='mailto:" + TextUtils.htmlEncode(this.KontaktEmail) + "'>EMail</a>";

        ret += "</div>";

        ret += "<div class='clr'></div>";

        return ret + "</div><!-- #itemBody -->";
    }

    public void select()
    {
        // Pushes a ContentFragment with the current headline and this item, then reports the view
        // when JobList has a media type.
        MainActivity act = MainActivity.get();
        BaseFragment bf = new ContentFragment();
        bf.addData(act.getHeadFrag().getHeadline());
        bf.addData(this);

        act.getSodosFM().setFragmentOnTop(bf);

        if (JobList.StatMediaType != null)
            act.sendRequestInfo(this.getTitle(), JobList.StatMediaType, this.Id, BaseAppData.ACTION_TYPE._Site.index());
    }
}
