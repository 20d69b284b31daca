/*
 * Waits to load a URL image until the view has a size, so the loader receives the width and
 * height. The callback sets the bitmap it returns. The URL is used on the first size change after
 * setImageBitmapUrl; if the view is already sized, nothing loads until its size changes again.
 */
package android.requisites.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.requisites.DataLoader;
import android.requisites.Log;
import android.requisites.event.BaseEvent;
import android.widget.ImageView;

public class ImageViewSampled extends ImageView {

	private String ImageUrl = null;
	
	public ImageViewSampled(Context context) {
		super(context);

	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(ImageUrl != null) {
			Log.e("ImageViewSampled", "ImageUrl: " + ImageUrl);
			DataLoader.getImageFromUrl(ImageUrl, false, w, h, new BaseEvent.Event1<Bitmap>(){

				@Override
				public void doStuff(Bitmap bitmap) {
					setImageBitmap(bitmap);
				}
			});
			// Clearing the URL means later resizes do not start another load.
			ImageUrl = null;
		}
	}
	
	public void setImageBitmapUrl(String url) {
		ImageUrl = url;
	}

}
