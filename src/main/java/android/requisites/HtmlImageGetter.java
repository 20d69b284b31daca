/*
 * Builds Html.ImageGetter callbacks that load each image by prefixing its src with a domain, and
 * size the drawable to the screen width less dimen, placed y pixels down.
 */
package android.requisites;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class HtmlImageGetter {
	private static final String TAG = "HtmlImageGetter";
	
	private HtmlImageGetter() { }

	public static Html.ImageGetter getImageHTML(final Resources res, final int dimen,
			                                    final int y, final String domain, final boolean fit) {
		return new Html.ImageGetter() {
		    @Override
		    public Drawable getDrawable(String source) {
		    	String realSource = domain + source;
		    	
	    		Log.v(TAG, "(Spanned)TextDrawable: "+realSource);
		    	
		    	Drawable d = new BitmapDrawable(res, DataLoader.getImageFromUrl(realSource, false, 0, 0));
		        
		    	int width = Util.SCREEN_X - dimen;
				int height = d.getIntrinsicHeight();
				
				boolean fitToWidth = fit;
		    	// Without fit, narrower images keep their own size and wider ones are scaled down.
		    	// With SCREEN_X 1080 and dimen 80 the limit is 1000: a 500x300 image stays
		    	// 500x300, and a 2000x600 one becomes 1000x300.
		    	if(!fit) {

					if(d.getIntrinsicWidth() <= width) width = d.getIntrinsicWidth();
					else fitToWidth = true;
		    	}
		    	
		    	if(fitToWidth) {
					float factor = (float)width/(float)d.getIntrinsicWidth();
					height = (int)(height * factor);
		    	}
		    	
		        d.setBounds(0, y, width, y+height);
		        
		        return d;
		    }
		};
	}
}
