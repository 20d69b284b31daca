/*
 * Binds a BaseData list to an AdapterView: each item's layout is inflated, the item fills its own
 * view, and list images load on a background thread. The constructor installs itself as the view's
 * adapter and sends clicks to the item's doSelect. getView calls listView_Set with userId 0 and
 * the holder's Values, and a return of 1 queues the holder in loadImage. A single ImageDownloader
 * thread then fetches bitmaps through the ImageFileUrlManager and posts them to the main looper,
 * where listView_Set runs again with userId 1 and the bitmap. setStopped(true) makes getView hand
 * back the given view unchanged and ends the downloader.
 */
package android.requisites.data_mng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.caching.ImageFileUrlManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter
{
	protected static final String TAG = "BaseListAdapter";
	
	protected BaseData ItemData;
	protected Context ContextInst;
	private ImageFileUrlManager ImgFileUrlMgr;
	
	/**
	 * Bound to the main looper, so the runnables posted by setImage touch views on the UI thread.
	 */
	private Handler ImgDownloaderHandler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null while a downloader thread is live; set in loadImage and cleared in run, both under
	 * the adapter's lock.
	 */
	private ImageDownloader ImgDownloader = null;
	private LayoutInflater LayoutInf;
	protected boolean Stopped = false;
	
	public BaseListAdapter(AdapterView lv, BaseData items, ImageFileUrlManager ifum)
	{
		ItemData = items;
		ContextInst = lv.getContext();
		ImgFileUrlMgr = ifum;
		
		LayoutInf = (LayoutInflater) ContextInst.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
			{
				ItemData.getItem(position).doSelect();
			}
		});
		
		lv.setAdapter(this);
	}
	
	public void setStopped(boolean stop) {Stopped = stop;}
	
	public int getCount() { return ItemData.getCount();}
	
	/**
	 * Items are read from ItemData by position, including in the click listener, so getItem and
	 * getItemId are not used for them.
	 */
	public Object getItem(int position) {return null;}
	
	public long getItemId(int position) {return 0;}
	
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			if (getCount()==0) return convertView;
			if (Stopped) return convertView;
			
			// A recycled view is only reused for an item of the same layout.
			int layout = ItemData.getItem(position).getItemLayout();
			// The cast assumes every recycled view carries the ViewHolder tag that this adapter
			// sets.
			boolean newView = (convertView == null || ((ViewHolder) convertView.getTag()).Layout != layout);
			ViewHolder holder;
			
			if (newView)
			{
				// Inflating with no parent means the layout root's XML layout params are not
				// applied.
				convertView = LayoutInf.inflate(layout, null);
				holder = new ViewHolder(convertView, position);
				holder.Layout = layout;
				loadView(holder);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				// On reuse the position is overwritten, so an image still queued for the old
				// position fails setImage's position check and is dropped.
				holder.Position = position;
			}
			
			//setImages
			Log.i(TAG, "Item - position: " + position);
			
			if (ItemData.getItem(holder.Position).listView_Set(holder.MainView, 0, ItemData.Values, holder.Values) == 1)
				loadImage(ContextInst, holder);
		}
		catch(Exception e) {Log.e(TAG, "getView", e);}
		
		return convertView;
	}
	
	/** called, when new view is created, during getView*/
	protected abstract void loadView(ViewHolder holder);
	
	protected synchronized void loadImage(Context c, ViewHolder holder)
	{
		// Only one downloader thread runs at a time; later requests join its queue. The thread
		// ends, and clears ImgDownloader, only under this same lock.
		if (ImgDownloader==null) ImgDownloader = new ImageDownloader(c, holder);
		else ImgDownloader.addEntry(holder);
	}
	
	protected Bitmap getImage(BaseItem item)
	{
		return ImgFileUrlMgr.getImageFile(ContextInst, item.getImageFull(), item.listView_ImageSize(), item.listView_ImageSize(), false, item.getImageState());
	}
	
	//##INIT IMAGE-DOWNLOADER
	/**	created when the first image is requested, runs as long as queued entries remain*/
	private class ImageDownloader extends Thread
	{
		/**
		 * Synchronized because getView adds entries from the UI thread while run reads and removes
		 * them on the downloader thread.
		 */
		private List<ViewHolder> Holders = Collections.synchronizedList(new ArrayList<ViewHolder>());
		private Context ContextInst;
		
		public ImageDownloader(Context c, ViewHolder holder)
		{
			ContextInst = c;
			addEntry(holder);
			start();
		}
		
		public void addEntry(ViewHolder holder)
		{
			Holders.add(holder);
		}
		
		@Override public void run()
		{
			while (true)
			{
				synchronized (BaseListAdapter.this)
				{
					// An empty adapter or a stop also ends the thread, and the next loadImage then
					// starts a fresh one.
					if (Holders.size() == 0 || getCount()==0 || Stopped) { ImgDownloader = null; return; }
				}
				final ViewHolder vh = Holders.get(0);
				
				if (vh==null) {Holders.remove(0);continue;}
				
				// The image is delivered only if the holder still shows this position then.
				final int position = vh.Position;
				BaseItem item = ItemData.getItem(position);
				
				String imageFull = item.getImageFull();
				
				Log.i(TAG, "ImageUrl: " + imageFull);
				
				Bitmap bmp = null;
				// With no image URL the bitmap stays null and is still delivered, and a lone entry
				// waits 25 ms first.
				if (imageFull != null && !imageFull.isEmpty()) bmp = getImage(item);
				else if (Holders.size()==1) Util.Sleep(25);
				
				// Leaving through break reaches the ImgDownloader = null after the loop.
				if (Stopped) break;
				
				//check for duplicates --> can happen, because getView may be executed before image loaded
				boolean removed=false;
				// If the head holder is queued again later, the head is dropped and the scan
				// restarts, and the loaded bitmap is discarded. Example: queue [A,B,A] becomes
				// [B,A], B is handled next, and A loads later for its current position.
				for (int i=1;i<Holders.size();i++)
					if (Holders.get(0)==Holders.get(i))
					{
						i=0;
						Holders.remove(0);
						removed=true;
					}
				
				if (removed) continue;
				
				if (Stopped) break;
				
				//deliver new image or view
				setImage(vh, position, bmp);
				
				Holders.remove(0);
			}
			ImgDownloader = null;
		}
		
		/**
		 * Stopped and the position are checked again when the runnable runs on the UI thread, not
		 * when it is posted.
		 */
		private void setImage(final ViewHolder holder, final int position, final Bitmap bmp)
		{
			ImgDownloaderHandler.post(new Runnable()
			{
				public void run()
				{
					if (!Stopped && holder.Position == position) ItemData.getItem(position).listView_Set(holder.MainView, 1, ItemData.Values, bmp);
				}
			});
		}
	}
	
	/**
	 * Values is passed as the data of the userId 0 listView_Set call, and Layout decides whether a
	 * recycled view can be reused.
	 */
	public class ViewHolder
	{
		public View MainView;
		public int Position;
		public Object[] Values;
		private int Layout;
		private ViewHolder(View mainView, int pos) {MainView = mainView; Position = pos;}
	}
}
