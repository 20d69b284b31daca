/*
 * List item that shows one image, taken either from a drawable resource or from ImageUrl, which is
 * fetched by the adapter's downloader. The constructor picks the source. With a URL, listView_Set
 * returns 1 on the userId 0 pass, so a download is queued. The later userId 1 pass then sets the
 * delivered bitmap.
 */
package android.requisites.data_mng;

import android.content.Context;
import android.graphics.Bitmap;
import android.requisites.ConnectionState;
import android.requisites.R;
import android.requisites.Util;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class ImageItem extends BaseItem
{
	public int DrawableId;
	public String ImageUrl = null;
	
	private String SubCategory;
	
	public ImageItem(String subCat, int drawableId) {super(BaseAppData.DATAMNG_IMAGE_ID);SubCategory = subCat; DrawableId = drawableId;}
	public ImageItem(String subCat, String imageUrl) {super(BaseAppData.DATAMNG_IMAGE_ID);SubCategory = subCat; ImageUrl = imageUrl;}
	
	public int getId() {return -1;}
	public String getTitle() {return "";}
	public String getImageDirectory() {return "";}
	public String getImageFull() {return ImageUrl;}
	public String getSubCategory() {return SubCategory;}
	public void setSubCategory(String subCat) {SubCategory = subCat;}
	public int getItemLayout() {return R.layout.data_item_image;}
	
	public void select() {}
	
	@SuppressWarnings("deprecation")
	public int listView_Set(View v, int userId, List<Object> listValues, Object... data)
	{
		ImageView iv = (ImageView)v.findViewById(R.id.data_item_image);
		
		if (userId==0)
		{
			//set Image Space
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			// data[0] must be an Integer top margin in pixels, given as the holder values on the
			// userId 0 pass.
			rlp.topMargin = (Integer) data[0];//top margin
			iv.setLayoutParams(rlp);
			
			//if no default image, load on demand
			if (ImageUrl != null) return 1;//do load, indicate with non zero
			
			//else set drawable
			iv.setImageDrawable(Util.getResDrawable(DrawableId));
		}
		else if (ConnectionState.hasConnection(v.getContext()))
			iv.setImageBitmap((Bitmap)data[0]);//set downloaded drawable
		
		return 0;
	}

	public String getContent(Context c) {return null;}
}
