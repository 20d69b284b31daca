package android.requisites.data_mng;

import android.content.Context;
import android.location.Location;
import android.requisites.ConnectionState;
import android.requisites.DataLoader;
import android.requisites.Util;
import android.requisites.event.BaseEvent;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every list/detail entry. ID is fixed at construction; subclasses may return a different
 * value from getId().
 */
public abstract class BaseItem
{
	private BaseEvent.Event1<BaseItem> SelectEvent = null;
	
	public final int ID;
	
	public BaseItem(int id) {ID = id;}
	
	/** set the event for on Item Click -> otherwise default event is used (item.select()) */
	public void setSelectEvent(BaseEvent.Event1<BaseItem> selEvt) {SelectEvent = selEvt;}
	
	public abstract int getId();
	public abstract String getTitle();//nullable
	public abstract String getImageFull();//nullable
	public abstract String getSubCategory();//nullable
	public abstract void setSubCategory(String subCat);
	
	/** image state passed on when the list image is loaded */
	public int getImageState() {return 0;}
	
	/** get Layout Resource of an Item of ListView */
	public abstract int getItemLayout();
	
	/** set listview item
	 * runs on Main UI Thread */
	public abstract int listView_Set(View v, int userId, List<Object> listValues, Object... data);
	
	/** Get Width & Height of ListView-Image */
	public int listView_ImageSize() {return 0;}
	
	/** get Html-Content to display Item */
	public abstract String getContent(Context c);
	
	/** get Image-Directory of Html-Content, to display Item */
	public abstract String getImageDirectory();
	
	protected abstract void select();
	
	public Location getMapCoords() {return null;}
	
	/**
	 * A select event set here replaces select() rather than running in addition to it.
	 */
	public void doSelect() {if (SelectEvent != null) SelectEvent.doStuff(this); else select();}
	
	
	/**
	 * Builds the image block of the detail HTML. Returns "" when there are no images, all are null
	 * or empty, or there is no connection.
	 */
	protected String getDetailImageContent(Context c, String imgDir, String... images)
	{
		if (images==null) return "";
		
		ArrayList<String> images_al = new ArrayList<String>();
		// Null and empty names are dropped, so the single/multiple choice below counts only usable
		// names.
		for  (int i=0;i<images.length;i++) if (images[i]!=null && !images[i].isEmpty()) images_al.add(images[i]);
		
		if (images_al.size()==0) return "";
		
		String contUrl = "";
		
		if (ConnectionState.hasConnection(c))
		{
			// Height is scaled down by screen density, e.g. 400 / 2.0 gives a 200px wrapper. 400
			// is used when the app value is missing.
			Float baseImgHeight = BaseAppData.AppValueF("BaseImageHeight");
			if (baseImgHeight==null) baseImgHeight=400f;
			
			contUrl += "<div id='itemImage' style='height:"+
			(int) (baseImgHeight/Util.SCREEN_DENSITY)+"px;'>";
			
			//multiple images
			if (images_al.size()>1)
			{
				contUrl += "<div id='slickSliderGallery'>";
				// Each image is tested under imgDir, but src gets only the encoded name. Images
				// failing the test are left out, which may leave an empty slider.
				for (int i=0;i<images_al.size();i++)
					if (DataLoader.getImageFromUrlTest(imgDir + images_al.get(i)))
					{
						contUrl += "<div class='sigProThumb'>";
						contUrl += "<img class='sigProImg itemImage' src='"+ TextUtils.htmlEncode(images_al.get(i)) +"' />";
						contUrl += "</div>";
					}
				contUrl += "</div>";
			}
			//only 1 image
			else
			{
				if (DataLoader.getImageFromUrlTest(imgDir + images_al.get(0)))
				{
					contUrl += "<span class='itemImageVAligner'></span>";
					contUrl += "<img class='itemImage' src='" + TextUtils.htmlEncode(images_al.get(0)) +"' />";
				}
			}
			contUrl += "</div>";
		}
		return contUrl;
	}
	
	/**
	 * File variant: it has no connection check and does no loader test. Only the first entry must
	 * be non-empty; later empty entries are left out of the slider.
	 */
	protected String getDetailImageContent_File(Context c, String... images)
	{
		if (images==null || images.length==0 || images[0]==null || images[0].isEmpty()) return "";
		
		String contUrl = "";
		
		{
			Float baseImgHeight = BaseAppData.AppValueF("BaseImageHeight");
			if (baseImgHeight==null) baseImgHeight=400f;
			
			contUrl += "<div id='itemImage' style='height:"+
			(int) (baseImgHeight/Util.SCREEN_DENSITY)+"px;'>";
			
			//multiple images
			if (images.length>1)
			{
				contUrl += "<div id='slickSliderGallery'>";
				for (int i=0;i<images.length;i++)
				{
					if (images[i] == null || images[i].isEmpty()) continue;
					contUrl += "<div class='sigProThumb'>";
					contUrl += "<img class='sigProImg itemImage' src='"+ TextUtils.htmlEncode(images[i]) +"' />";
					contUrl += "</div>";
				}
				contUrl += "</div>";
			}
			//only 1 image
			else if (images.length==1)
			{
				contUrl += "<span class='itemImageVAligner'></span>";
				contUrl += "<img class='itemImage' src='" + TextUtils.htmlEncode(images[0]) +"' />";
			}
			contUrl += "</div>";
		}
		return contUrl;
	}
}
