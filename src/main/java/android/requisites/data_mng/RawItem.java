/*
 * Item that carries prebuilt content: getContent returns RawData as is, and Title and
 * ImageDirectory are set on public fields. It has no list layout, returns 0 from listView_Set so
 * no image is requested, and does nothing on select.
 */
package android.requisites.data_mng;

import android.content.Context;
import android.view.View;

import java.util.List;

public class RawItem extends BaseItem
{
	public String RawData;
	public String ImageDirectory;
	public String Title;
	
	public RawItem() {super(BaseAppData.DATAMNG_RAW_ID);}
	
	public int getId() {return -1;}
	public String getTitle() {return Title;}
	public String getImageDirectory() {return ImageDirectory;}
	public String getImageFull() {return "";}
	public String getSubCategory() {return null;}
	public void setSubCategory(String subCat) {}
	public int getItemLayout() {return 0;}
	
	public int listView_Set(View v, int userId, List<Object> listValues, Object... data) {return 0;}
	
	public String getContent(Context c) {return RawData;}
	
	public void select() {}
}
