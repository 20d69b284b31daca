/*
 * Loads category rows from the main database as CategoryItems. The context-only constructor
 * selects menu entries, and the other selects children of the given parent id; both order by the
 * ordering column. fillEntry turns each cursor row into a CategoryItem, adds it to Items and
 * returns it.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.database.Cursor;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseItem;
import android.requisites.data_mng.SQLData;

public class CategoryList extends SQLData {

	public CategoryList(Context context) {
		super(BaseAppData.AppValueI("CATEGORY_ID"), context, BaseAppData.getMainDB(), "SELECT " + CategoryItem.DB_ColumnItems + " FROM category WHERE menuitem==1 ORDER BY ordering");

	}

	public CategoryList(Context context,int parent_id){
		super(BaseAppData.AppValueI("CATEGORY_ID"), context, BaseAppData.getMainDB(), "SELECT " + CategoryItem.DB_ColumnItems + " FROM category WHERE parent_id=="+parent_id+" ORDER BY ordering");
	}

	@Override protected BaseItem fillEntry(Cursor cursor) {
		CategoryItem ci = new CategoryItem(cursor);
		Items.add(ci);
		return ci;
	}
}
