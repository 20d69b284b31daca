/*
 * Builds RelativeLayout parameters from fractions, either of the screen through Util.getW and
 * Util.getH, or of a parent view's current size.
 */
package android.requisites;

import android.view.View;
import android.widget.RelativeLayout.LayoutParams;

public class ViewMake
{
	private ViewMake() {} //disable instantiation
	
	public static LayoutParams getLayout(float x, float y, float w, float h)
	//get LayoutParams for RelativeLayout
	{
		// The screen variant needs Util.init_screen first. For example, x 0.1 on a 1080-pixel
		// width gives a leftMargin of 108.
		int xPos = Util.getW(x);
		int yPos = Util.getH(y);
		int wSize = Util.getW(w);
		int hSize = Util.getH(h);
		
		LayoutParams params = new LayoutParams(wSize, hSize); 
		params.leftMargin = xPos;
		params.topMargin = yPos;
		
		return params;
	}
	
	public static LayoutParams getLayout(float x, float y, float w, float h, View parent)
	//get LayoutParams from parent width and height
	{
		// A parent that has not been laid out yet reports 0 here, which makes every value 0.
		int parent_w = parent.getWidth();
		int parent_h = parent.getHeight();
		
		int xPos = (int) (parent_w * x);
		int yPos = (int) (parent_h * y);
		int wSize = (int) (parent_w * w);
		int hSize = (int) (parent_h * h);
				
		LayoutParams params = new LayoutParams(wSize, hSize);
		params.leftMargin = xPos;
		params.topMargin = yPos;
		
		return params;
	}
	
}
