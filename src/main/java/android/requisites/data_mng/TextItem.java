/*
 * List item that shows its sub-category as a text label styled entirely from the adapter's values.
 * It returns 0, so no image is loaded.
 */
package android.requisites.data_mng;

import android.content.Context;
import android.requisites.R;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class TextItem extends BaseItem
{
	public int UserId;
	
	private String SubCategory;
	
	public TextItem(String subCat, int userId) {super(BaseAppData.DATAMNG_TEXT_ID);SubCategory = subCat; UserId = userId;}
	
	public int getId() {return -1;}
	public String getTitle() {return "";}
	public String getImageDirectory() {return "";}
	public String getImageFull() {return "";}
	public String getSubCategory() {return SubCategory;}
	public void setSubCategory(String subCat) {SubCategory = subCat;}
	
	public int getItemLayout() {return R.layout.data_item_text;}
	
	public void select() {}
	public String getContent(Context c) {return null;}
	
	@SuppressWarnings("deprecation")
	public int listView_Set(View v, int userId, List<Object> listValues, Object... data)
	{
		// data must hold at least 13 Integers in this order: width and height; left, top, right
		// and bottom margins; the four paddings in the same order; text size in pixels; text
		// color; background color. A missing or non-Integer entry throws.
		TextView tv = (TextView)v.findViewById(R.id.data_item_text);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((Integer)data[0], (Integer)data[1]);
		rlp.leftMargin = (Integer) data[2];
		rlp.topMargin = (Integer) data[3];
		rlp.rightMargin = (Integer) data[4];
		rlp.bottomMargin = (Integer) data[5];
		tv.setLayoutParams(rlp);
		
		tv.setPadding((Integer)data[6],(Integer)data[7],(Integer)data[8],(Integer)data[9]);
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Integer)data[10]);
		tv.setTextColor((Integer)data[11]);
		tv.setBackgroundColor((Integer)data[12]);
		
		// userId is not checked, so every call applies the same styling and text.
		tv.setText(SubCategory);
		
		return 0;
	}
}
