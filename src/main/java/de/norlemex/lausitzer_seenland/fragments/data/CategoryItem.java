/*
 * Represents one category row for list display and navigation. The Cursor constructor reads the
 * columns named in DB_ColumnItems in order, while the two-argument constructor builds a search
 * entry holding only a title and a search term. listView_Set fills a list row in two passes: a
 * preset before the image loads and a postset that receives the bitmap. select decides what a tap
 * opens: the Wohnen fragment, a single linked item, or a nested CategoryFragment.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseItem;
import android.requisites.fragments.BaseFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;
import de.norlemex.lausitzer_seenland.fragments.CategoryFragment;
import de.norlemex.lausitzer_seenland.fragments.wohnen.WohnenFragment;

import java.io.File;
import java.util.List;

public class CategoryItem extends BaseItem {

	public int Id;
	public String Title;
	public String ImageName;
	public String ImageIcon;
	public String ImageDirectory;
	public String Introtext;
	public int ItemId;
	public String Parameter;

	public String SubCategory = null;

	//search
	public String DB_SearchTerm = null;

	public CategoryItem(Cursor c) {
		super(BaseAppData.AppValueI("CATEGORY_ID"));
		// The column index advances with each read, so the read order must match DB_ColumnItems;
		// if any read throws, the error is logged and the fields not yet read keep their defaults.
		int i = 0;
		try {
			Id = c.getInt(i++);
			Title = c.getString(i++);
			ImageName = c.getString(i++);
			ImageIcon = c.getString(i++);
			ImageDirectory = c.getString(i++);
			Introtext = c.getString(i++);
			ItemId = c.getInt(i++);
			// A NULL parameters column counts as none.
			Parameter = c.isNull(i) ? "" : c.getString(i);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "CategoryItem", e);
		}
	}

	/**
	 * Leaves Id and ItemId at 0 and Parameter null; only the title, an empty image name and the
	 * search term are set.
	 */
	public CategoryItem(String title, String dbSearchTerm){
		super(BaseAppData.AppValueI("CATEGORY_ID"));
		Title = title;
		ImageName = "";
		DB_SearchTerm = dbSearchTerm;
	}

	@Override public int getId()              {
		return Id;
	}

	@Override public String getTitle()        {
		return Title;
	}

	@Override public String getImageDirectory(){
		return BaseAppData.APP_DATA_PLACE_CATEGORY()+ImageDirectory+ File.separator;
	}

	@Override public String getImageFull()    {
		// Prefers the image name, falls back to the icon, and yields an empty string when both are
		// null or empty. For example, ImageName "" with ImageIcon "a.png" gives the category data
		// place plus ImageDirectory, a separator and "a.png".
		return (ImageName != null && !ImageName.isEmpty())? getImageDirectory()+ImageName:(ImageIcon != null && !ImageIcon.isEmpty())? getImageDirectory()+ImageIcon:"";
	}

	@Override public String getSubCategory()            {
		return SubCategory;
	}

	@Override public void setSubCategory(String subCat) {
		SubCategory = subCat;
	}

	@Override public int getItemLayout() {
		return R.layout.data_item;
	}

	/**
	 * The column order is the read order of the Cursor constructor, and CategoryList selects
	 * exactly these columns.
	 */
	public static final String DB_ColumnItems = "_id,title,image,icon,image_dir,introtext,item_id,parameters";

	@Override public int listView_Set(View v, int SetType, List<Object> values, Object... o_User) {

		//preset
		if (SetType == 0) {
			((ImageView) v.findViewById(R.id.data_item_image)).setImageBitmap(null);
			v.findViewById(R.id.data_item_progress).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.data_item_rl_text)).setText(getTitle());

			//if items have no image
			if (!((Boolean) values.get(0))) {
				v.findViewById(R.id.data_item_image).setVisibility(View.GONE);
				int padd = Util.getResourceDP(R.dimen.list_padding_leftright);
				v.findViewById(R.id.data_item_layout).setPadding(padd, padd / 2, 0, padd / 2);
			}
			//postset
		} else {
			v.findViewById(R.id.data_item_progress).setVisibility(View.GONE);
			if (o_User.length > 0 && o_User[0] != null) {
				((ImageView) v.findViewById(R.id.data_item_image)).setImageBitmap((Bitmap) o_User[0]);
			}
		}

		return 1;
	}

	@Override public int listView_ImageSize() {
		return Util.getW(Util.getResourceFloat(R.dimen.list_width_image));
	}

	@Override public String getContent(Context c) {
		return null;
	}

	@Override public void select() {
		MainActivity act = MainActivity.get();

		if(Id == WohnenList.ID_Joomla) { //TODO: PortalID
			WohnenFragment wf = act.getWohnFrag();
			Log.i(getClass().getSimpleName(), "Parameter: " + Parameter);
			wf.addData(Parameter);
			act.getSodosFM().setFragmentOnTop( wf );

		} else {
			// a category linked to a single item opens that item directly
			if (ItemId != 0 && Parameter.isEmpty()) {
				Cursor c = null;
				try {
					c = BaseAppData.getMainDB().getEntries("SELECT i._id,i.title,i.image_dir,(SELECT GROUP_CONCAT(filename, '|') FROM item_upload WHERE item_id==i._id AND type=='image') AS images,(SELECT GROUP_CONCAT(filename, '|') FROM item_upload WHERE item_id==i._id AND type=='file') AS files,i.company,i.name,i.phone,i.website,i.email,i.street,i.number,i.zip_postal,i.city,i.latitude,i.longitude,i.fulltext_de,i.fulltext_en,i.fulltext_pl,i.fulltext_cz,i.youtube,i.lausitz_jobs,i.lausitz_termine,i.alt_url FROM item i WHERE i._id==" + ItemId);
					if (c.moveToFirst()) {
						ContentItem ci = new ContentItem(c);
						ci.select();
						return;
					}
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "select", e);
					return;
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}

			// Otherwise a CategoryFragment under the menu fragment id is pushed with this item as
			// its data.
			BaseFragment bf = new CategoryFragment(BaseAppData.AppValueI("FRAG_MENU_ID"));
			bf.addData(this);
			act.getSodosFM().setFragmentOnTop(bf);
			act.sendRequestInfo(this.getTitle());
		}
	}
}
