/*
 * Builds a BaseData list from a JSON parameter string, and only when a connection is present. The
 * parameter may name a bannerId, added first as a BannerItem. It may name a jsonURL, whose fetched
 * document's items array goes to fillEntry entry by entry before setData closes the list. It may
 * name serviceOf, which is appended last as an ImageItem. Any failure is logged and keeps the
 * items added before it. The static getters read optional fields and return a default when a field
 * is missing, null or not convertible.
 */
package android.requisites.data_mng;

import android.content.Context;
import android.requisites.ConnectionState;
import android.requisites.DataLoader;
import android.requisites.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonData extends BaseData
{
	private static final String TAG = "JsonData";
	/**
	 * Length of the fetched items array; stays 0 without a connection or a jsonURL.
	 */
	private int ItemsFound;
	
	public JsonData(int id, Context context, String param, String addUrlParam, String imgUrlParam, String imgUrlParamCont)
	{
		super(id, context);
		
		if (ConnectionState.hasConnection(context))
		{
			//parse input
			try
			{
				JSONObject jsonParam = new JSONObject(param);
				String jsonUrl = getString(jsonParam, "jsonURL");
				
				// Stays -1 when the field is absent, per getInt.
				Integer statMediaType = getInt(jsonParam, "statMediaType");
				Integer bannerId = getIntObj(jsonParam, "bannerId");
				String serviceOf = getString(jsonParam, "serviceOf");
				
				if (bannerId!=null)//add image
					Items.add(new BannerItem(null, BaseAppData.BANNER_URL(bannerId)));
				
				if (jsonUrl!=null)
				{
					// addUrlParam is joined to the URL as text, so a null value would add the word
					// null.
					JSONObject json = new JSONObject(DataLoader.getUrlContent(jsonUrl + addUrlParam, false, null));
					
					//get image Directory
					String imgDir;
					// The image directory is read from the nested object named imgUrlParamCont if
					// one is given, otherwise from the top level, otherwise it is "".
					if (imgUrlParamCont!=null) imgDir = getString(json.getJSONObject(imgUrlParamCont), imgUrlParam);
					else if (imgUrlParam!=null) imgDir = getString(json, imgUrlParam);
					else imgDir = "";
					
					JSONArray jsonItems = json.getJSONArray("items");
					ItemsFound = jsonItems.length();
					
					for (int i=0;i<jsonItems.length();i++) fillEntry(jsonItems.getJSONObject(i));
					
					//close & set data
					setData(statMediaType, imgDir);
				}
				
				//add service by (image)
				if (serviceOf != null) Items.add(new ImageItem(null, serviceOf));
				
			} catch (Exception e) {Log.e(TAG, "itemInit", e);}
		}
	}
	
	protected abstract void fillEntry(JSONObject jent);
	protected abstract void setData(Integer statMediaType, String imgDir);
	
	@Override
	public int itemsFound() {return ItemsFound;}
	
	public static Integer getIntObj(JSONObject json, String name)
	{
		try {if (!json.isNull(name)) return json.getInt(name);}
		catch(Exception e) {Log.w(TAG, "getIntObj-" + name);}
		return null;
	}
	
	public static int getInt(JSONObject json, String name)
	{
		try {if (!json.isNull(name)) return json.getInt(name);}
		catch(Exception e) {Log.w(TAG, "getInt-" + name);}
		return -1;
	}
	
	public static Double getDoubleObj(JSONObject json, String name)
	{
		try {if (!json.isNull(name)) return json.getDouble(name);}
		catch(Exception e) {Log.w(TAG, "getDoubleObj-" + name);}
		return null;
	}
	
	public static double getDouble(JSONObject json, String name)
	{
		try {if (!json.isNull(name)) return json.getDouble(name);}
		catch(Exception e) {Log.w(TAG, "getDouble-" + name);}
		return 0;
	}
	
	public static String getString(JSONObject json, String name)
	{
		try {if (!json.isNull(name)) return json.getString(name);}
		catch(Exception e) {Log.w(TAG, "getString-" + name);}
		return null;
	}
	
	public static String getStringEmpty(JSONObject json, String name)
	{
		try {if (!json.isNull(name)) return json.getString(name);}
		catch(Exception e) {Log.w(TAG, "getString-" + name);}
		return "";
	}
}
