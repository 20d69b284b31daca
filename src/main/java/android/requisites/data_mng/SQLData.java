/*
 * Fills a BaseData list from one SQL query. Each row goes to fillEntry, which must return an item
 * with a non-null image. After the last row, addItemValue records whether any image was non-empty.
 * With no rows, nothing is recorded.
 */
package android.requisites.data_mng;

import android.content.Context;
import android.database.Cursor;
import android.requisites.DataBaseHelper;

public abstract class SQLData extends BaseData
{
	public SQLData(int id, Context context, DataBaseHelper dbh, String sqlQuery)
	{
		super(id, context);
		
		//set the data
		Cursor cursor = dbh.getEntries(sqlQuery);
		
		if (cursor.moveToFirst())
		{
			boolean showImageSpace = false;
			do
			{
				BaseItem bi = fillEntry(cursor);
				if (!showImageSpace)
					if (!bi.getImageFull().isEmpty())
						showImageSpace = true;
			}
			while (cursor.moveToNext());
			
			addItemValue(showImageSpace);
		}
		
		cursor.close();
	}
	
	protected abstract BaseItem fillEntry(Cursor cursor);
}
