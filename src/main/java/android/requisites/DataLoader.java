/*
 * Static helpers that move data between the network, app assets, files on internal or external
 * storage, and bitmaps on Android. init must store a Context before any method that reaches
 * ContextInst is called. File helpers turn a relative path into a real folder and wrap the result
 * in a DataFile, which records the storage mode that later writes and unzips use. Network work
 * runs in AsyncTask subclasses: some callers wait on get() for the result, others pass a callback.
 * Started downloads are kept in a shared static list so that fileLoadFromUrlStop can find one by
 * URL and ask it to stop.
 */
package android.requisites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.requisites.event.BaseEvent;
import android.requisites.views.ProgressSplitDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * All members are static, and the private constructor keeps the class from being instantiated.
 */
public class DataLoader
{

	/**
	 * params[0] is the target DataFile and params[1] the URL; the response body is streamed into
	 * the file in 1024-byte chunks. The result is true only if the copy ended without an exception
	 * and without a stop request.
	 */
	private static class ReadFileContent extends AsyncTaskProgress<Object, Boolean> {
		public ReadFileContent(ProgressSplitDialog psd, BaseEvent.Event1<Boolean> postEvt, Object[] params)
		{
			super(psd, postEvt, params);
			// Set here as well, so a stop right after the start finds the download by its URL.
			FileUrl = params[1].toString();
		}
		private String FileUrl;
		/**
		 * Set by fileLoadFromUrlStop and checked after each read, so a stop takes effect at the
		 * next chunk at the latest.
		 */
		private boolean DoStop = false;
		@Override protected Boolean doInBackground(Object... params) {
			Log.i(TAG,"ReadFileContent");
			try
			{
				DataFile file = (DataFile) params[0];
				FileUrl = params[1].toString();
				Log.i(TAG,"ReadFileContent FileUrl: " + FileUrl);
				FileOutputStream f = getFileOutputStream(file);
				URL u = new URL(FileUrl);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();
				InputStream in = c.getInputStream();
				int length = 0;
				// The length is read only when a progress dialog exists. Otherwise it stays 0, and
				// the length > 0 guard below skips progress; the same happens when the server
				// sends no length (-1).
				if (ProgSplitDial != null) length = c.getContentLength();
				byte[] buffer = new byte[1024];
                int len = 0;
                while ( (len = in.read(buffer)) > 0 )
                	{
                		if (DoStop) { Log.i(TAG,"ReadFileContent initiate Download stopped: " + FileUrl); break; }
                		f.write(buffer,0, len);
                		// Each call reports only this chunk's share, not a running total: a
                		// 1024-byte chunk of a 102400-byte body publishes 1.0.
                		if (length > 0) publishProgress((float)len / (float)length * 100f);
                	}
				f.close();
				in.close();
				c.disconnect();
			} catch (Exception e)
			{
				Log.e(TAG, "ReadFileContent", e);
				return false;
			}
			// A stop leaves the loop normally, so the streams are closed and the partly written
			// file stays on disk while false is returned.
			if (DoStop) 
			{ 
				Log.i(TAG,"ReadFileContent Download stopped: " + FileUrl); 
				return false; 
			}
			Log.i(TAG,"/ReadFileContent");
			return true;
		}
	}
	
	/**
	 * Null parts become empty strings, so concatenateFilePath(null, "a.txt") gives "/a.txt" with
	 * Android's "/" separator, and ("dir", null) gives "dir/".
	 */
	public static String concatenateFilePath(String path, String fileName)
	{
		if (path == null) path = "";
		if (fileName == null) fileName = "";
		return path + File.separator + fileName;
	}
	/**
	 * Created on first use by fileLoadFromUrl. Entries leave only through fileLoadFromUrlStop, so
	 * finished downloads stay listed.
	 */
	private static List<ReadFileContent> ReadFileContentList;
	/**
	 * Returns the same DataFile object at once without waiting for any bytes. The download's
	 * Boolean outcome belongs to the task, and errors while building it are only logged.
	 */
	@SuppressLint("NewApi")
	public static DataFile fileLoadFromUrl(String fileUrl, DataFile file, ProgressSplitDialog pd, BaseEvent.Event1<Boolean> postEvt)
	{
		try
		{
			Object[] info = new Object[] { file, fileUrl };
			if (ReadFileContentList == null) ReadFileContentList = new ArrayList<ReadFileContent>();
			ReadFileContentList.add( new ReadFileContent(pd, postEvt, info) );
		} catch(Exception e) { Log.e(TAG,"fileLoadFromUrl",e); }
		return file;
	}
	/**
	 * Only the first entry whose URL matches exactly is flagged and removed, so a second call with
	 * the same URL reaches the next such download. An unknown URL does nothing.
	 */
	public static void fileLoadFromUrlStop(String fileUrl)
	{
		if (ReadFileContentList == null) return;
		for(int i = 0; i < ReadFileContentList.size(); i++)
		{
			ReadFileContent rfc = ReadFileContentList.get(i);
			if (rfc.FileUrl.equals(fileUrl))
			{
				rfc.DoStop = true;
				ReadFileContentList.remove(i);
				break;
			}
		}
	}
	/**
	 * params[0] is the URL and params[1] an optional body. A non-null body switches the request to
	 * POST and is sent as UTF-8. Response lines are joined with no separator, and after an
	 * exception whatever was read so far is returned, often "".
	 */
	private static class ReadUrlContent extends AsyncTask<String, Void, String> {
	    @Override
        protected String doInBackground(String... params) {
	    	Log.i(TAG,"ReadUrlContent: " + params[0]);
	    	StringBuilder builder = new StringBuilder();
	    	try
	    	{
	    		URL url = new URL (params[0]);
	    		HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
	    		// Only the connect phase has a 10-second limit; reading the response has none set
	    		// here.
	    		urlCon.setConnectTimeout(10000);
	    		if (params[1] != null)  
		        {  
		            urlCon.setRequestMethod("POST");  
		            urlCon.setDoOutput(true);  
		            OutputStream os = urlCon.getOutputStream();  
		            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		            writer.write(params[1]);  
		            writer.close();  
		            os.close();
		        }
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
	    		String line = null;
	    		while ((line = reader.readLine()) != null) {
	    		    builder.append(line);
	    		}
	    		reader.close();
	    		urlCon.disconnect();
	    	} catch(Exception e) { Log.e(TAG,"ReadUrlContent",e); }
	    	return builder.toString();
	    }
	}
	/**
	 * Waits for the task's result through get() whatever async is, and returns "" when anything
	 * throws.
	 */
	@SuppressLint("NewApi")
	public static String getUrlContent(String url, boolean async, String post)
	{
		String str = "";
		try {
			String[] info = new String[] { url, post };
			AsyncTask<String, Void, String> task = new ReadUrlContent();
			str = Util.execAsyncTask(task, async, info).get();
		} catch(Exception e) { Log.e(TAG,"getUrlContent",e); str = ""; }
		return str;
	}
	/**
	 * The destination is opened through getFileOutputStream, so earlier content is replaced. Both
	 * streams close even on error, but failures are only logged, so the caller cannot tell a
	 * partial copy from a full one.
	 */
	public static void fileCopy(DataFile src, DataFile dst)
	{
		try (InputStream in = new FileInputStream(src); OutputStream out = getFileOutputStream(dst))
		{
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
			    out.write(buf, 0, len);
			}
		} catch(Exception e) { Log.e(TAG,"fileCopy",e); }
	}
	
	/**
	 * Both branches open the file's own path in the same way and differ only in the log line. A
	 * FileOutputStream replaces existing content and throws if the parent folder is missing.
	 */
	private static FileOutputStream getFileOutputStream(DataFile file) throws Exception
	{
		FileOutputStream f;
		if (file.getAccessMode() == DataFile.ACCESS_MODE_EXTERNAL_ALT)
		{
			// The file's own path under the app's files folder, which only this app can read.
			if (DebugInfo) Log.i(TAG,"getFileOutputStream: " + file.getPath() + " (ExternalNotAvailable)");
			f = new FileOutputStream(file.getPath());
		} else 
		{
			if (DebugInfo) Log.i(TAG,"getFileOutputStream: " + file.getPath());
			f = new FileOutputStream(file.getPath());
		}
		return f;
	}
	public static void fileSaveImage(Bitmap img, DataFile file, int quality)
	{
		try
		{
			String fileName = file.getName();
			// The extension is everything after the last dot: "photo.png" gives "png", "photo.PNG"
			// gives "PNG" and so falls to JPEG, and a name with no dot yields the whole name.
			String ext = fileName.substring(fileName.lastIndexOf('.') + 1,fileName.length());
			FileOutputStream f = getFileOutputStream(file);
			// PNG is lossless and ignores the quality argument, so quality (0 to 100) only matters
			// for JPEG.
			if (ext.equals("png")) 
				img.compress(Bitmap.CompressFormat.PNG, 0, f);
			else
				img.compress(Bitmap.CompressFormat.JPEG, quality, f);
			f.close();
		} catch(Exception e) { Log.e(TAG,"fileSaveImage",e); }
	}
	/**
	 * With both sizes non-zero the file is decoded twice: once for its dimensions, then at a
	 * power-of-two reduction chosen by calculateInSampleSize. A zero size decodes at full
	 * resolution, and an unreadable file gives null.
	 */
	public static Bitmap fileLoadImage(DataFile file, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (reqWidth != 0 && reqHeight != 0)
		{
			// In bounds-only mode decodeFile fills outWidth and outHeight and returns no bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
	/**
	 * Every line, including the last, gets '\n' appended, so "a\r\nb" comes back as "a\nb\n". Any
	 * failure returns "". FileReader uses the platform default charset.
	 */
	public static String fileLoadContent(DataFile file)
	{
		 String text = "";
		 try
		 {
			 StringBuilder sb = new StringBuilder();
			 BufferedReader br = new BufferedReader(new FileReader(file));
		     String line;
		     while ((line = br.readLine()) != null) { sb.append(line).append('\n'); }
		     br.close();
		     text = sb.toString();
		 } catch(Exception e) { Log.e(TAG,"fileLoadContent",e);  }
		 return text;
	}
	/**
	 * Chooses folders the same way as fileCreateExternal, but without mounted storage it always
	 * lists the internal files folder, whatever private_ is. listFiles returns null when the
	 * folder is missing or is not a directory.
	 */
	public static File[] filesGetExternal(String path, boolean private_)
	{
		String realPath = "";
		boolean mExternalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (mExternalStorageAvailable)
		{
			if (private_)
				realPath = ContextInst.getExternalFilesDir(path).getPath();
			else
				realPath = concatenateFilePath(Environment.getExternalStorageDirectory().getPath(), path);
		} else
		{
			realPath = concatenateFilePath(ContextInst.getFilesDir().getPath(), path);
		}
		File f = new File(realPath);
		return f.listFiles();
	}
	/**
	 * Lists a folder given relative to the internal files folder; it returns null if that folder
	 * does not exist.
	 */
	public static File[] filesGet(String path)
	{
		String filesPath = ContextInst.getFilesDir().getPath();
		String realPath = concatenateFilePath(filesPath, path);
		File f = new File(realPath);
		return f.listFiles();
	}
	/**
	 * Four outcomes: mounted and private uses the app's external folder for path, mounted and
	 * public joins path to the external storage root, unmounted and private becomes a plain
	 * internal file, and unmounted and public lands in the internal files folder marked
	 * EXTERNAL_ALT.
	 */
	public static DataFile fileCreateExternal(String path, String fileName, boolean private_, boolean createAndLoad)
	{
		DataFile file;
		boolean mExternalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (mExternalStorageAvailable)
		{
			String realPath;
			if (private_)
				realPath = ContextInst.getExternalFilesDir(path).getPath();
			else
				realPath = concatenateFilePath(Environment.getExternalStorageDirectory().getPath(), path);
			file = new DataFile(realPath, fileName, DataFile.ACCESS_MODE_EXTERNAL, private_, createAndLoad);
		} else
		{
			if (private_)
				file = fileCreate(path, fileName, createAndLoad);
			else
			{
				String filesPath = ContextInst.getFilesDir().getPath();
				String realPath = concatenateFilePath(filesPath, path);
				// This fallback file is flagged non-private even though it lives in the internal
				// files folder.
				file = new DataFile(realPath, fileName, DataFile.ACCESS_MODE_EXTERNAL_ALT, false, createAndLoad);
			}
		}
		return file;
	}
	/**
	 * path is relative to the internal files folder; the file is always INTERNAL and private.
	 */
	public static DataFile fileCreate(String path, String fileName, boolean createAndLoad)
	{
		String filesPath = ContextInst.getFilesDir().getPath();
		String realPath = concatenateFilePath(filesPath, path);
		DataFile file = new DataFile(realPath, fileName, DataFile.ACCESS_MODE_INTERNAL, true, createAndLoad);
		return file;
	}
	/**
	 * fullPath is joined to the internal files folder in the same way, so ("cache/a.bin", false)
	 * points at filesDir + "/cache/a.bin".
	 */
	public static DataFile fileCreate(String fullPath, boolean createAndLoad)
	{
		String filesPath = ContextInst.getFilesDir().getPath();
		String realPath = concatenateFilePath(filesPath, fullPath);
		DataFile file = new DataFile(realPath, DataFile.ACCESS_MODE_INTERNAL, true, createAndLoad);
		return file;
	}
	/**
	 * A File that also records which storage mode created it and whether it counts as private.
	 * Most instances come from the factory methods above through the private constructors.
	 */
	public static class DataFile extends File
	{
		private static final long serialVersionUID = 1L;
		/**
		 * getFileOutputStream tests for EXTERNAL_ALT, and the unzip task tests for INTERNAL to
		 * pick its root folder.
		 */
		private static final int ACCESS_MODE_INTERNAL = 0, ACCESS_MODE_EXTERNAL = 1, ACCESS_MODE_EXTERNAL_ALT = 2;
		private int AccessMode;
		private boolean Private;
		/**
		 * True when the file did not exist as a regular file at construction time, or when this
		 * constructor created it.
		 */
		private boolean NotExistingSinceCreation;
		private DataFile(String dirPath, String name, int accessMode, boolean private_, boolean createAndLoad)
		{
			super(dirPath, name); setupDataFile(accessMode, private_, createAndLoad);
		}
		private DataFile(String fullPath, int accessMode, boolean private_, boolean createAndLoad)
		{
			super(fullPath); setupDataFile(accessMode, private_, createAndLoad);
		}
		/**
		 * With createAndLoad the parent folders are made and an empty file is created.
		 * createNewFile returns false if the file already existed, and an exception leaves the
		 * flag false after logging.
		 */
		private void setupDataFile(int accessMode, boolean private_, boolean createAndLoad)
		{
			AccessMode = accessMode;
			Private = private_;
			if (createAndLoad)
			{
				try
				{
					getParentFile().mkdirs();
					NotExistingSinceCreation = createNewFile();
				} catch(Exception e) { Log.e(TAG,"createAndLoad", e); }
				if (DebugInfo) Log.i(TAG,"createFile: " + getPath() + " (externalType: " + AccessMode + ")");
			} else
			{
				// Without creation, a missing path or a directory both count as not existing.
				NotExistingSinceCreation = !isFile();
				if (DebugInfo) Log.i(TAG,"createFile: " + getPath() + " (Simple)");
			}
		}
		/**
		 * Never creates anything on disk, and maps the boolean only to INTERNAL or EXTERNAL, never
		 * EXTERNAL_ALT.
		 */
		public DataFile(String dirPath, String name, boolean internal, boolean private_)
		{
			super(dirPath, name); setupDataFile(internal ? ACCESS_MODE_INTERNAL : ACCESS_MODE_EXTERNAL, private_, false);
			if (DebugInfo) Log.i(TAG,"createFile: " + getPath() + " (Custom)");
		}
		public int getAccessMode() { return AccessMode; }
		public boolean isPrivate() { return Private; }
		public boolean isNotExistingSinceCreation() { return NotExistingSinceCreation; }
	}
	/**
	 * The caller owns the returned stream and must close it. Opening it already empties any
	 * existing file.
	 */
	public static DataOutputStream fileGetDataOutStream(DataFile file) throws Exception
	{
		return new DataOutputStream(getFileOutputStream(file));
	}
	public static DataInputStream fileGetDataInStream(DataFile file) throws Exception
	{
		return new DataInputStream(new FileInputStream(file));
	}
	/**
	 * params[0] is the zip DataFile and params[1] a subfolder under the storage root that matches
	 * the zip's own mode. It returns the DataFiles written, or null if anything throws.
	 */
	private static class FileUnzipContent extends AsyncTaskProgress<Object, ArrayList<DataFile>> {
		public FileUnzipContent(ProgressSplitDialog psd, BaseEvent.Event1<ArrayList<DataFile>> postEvt, BaseEvent.Event2R<DataFile, Boolean, String> spectPathEvt, Object[] params)
		{
			super(psd, postEvt, params);
			SpecificPathEvent = spectPathEvt;
		}
		BaseEvent.Event2R<DataFile, Boolean, String> SpecificPathEvent;
		@Override protected ArrayList<DataFile> doInBackground(Object... params) {
			Log.i(TAG,"FileUnzipContent");
			ArrayList<DataFile> files = null;
			ZipInputStream zipIn = null;
			try
			{
				DataFile file = (DataFile) params[0];
				String filesPlace = params[1].toString();
				// INTERNAL zips extract under the internal files folder. Any other mode goes
				// through fileCreateExternal with the zip's private flag, which falls back to
				// internal storage itself when nothing is mounted.
				String filesPlaceRoot = file.getAccessMode() == DataFile.ACCESS_MODE_INTERNAL ? fileCreate("","",false).getPath() : fileCreateExternal("","",file.isPrivate(),false).getPath();
				String filesPlaceFull = concatenateFilePath(filesPlaceRoot, filesPlace);
				files = new ArrayList<DataFile>();
				InputStream in = new FileInputStream(file);
				zipIn = new ZipInputStream(new BufferedInputStream(in));
				// The ZipFile is opened only to count entries. Four entries give 25 per file
				// written. Directory entries are counted but publish nothing, so the total can
				// stay under 100.
				ZipFile zf = new ZipFile(file);
				float increase = -1;
				if (ProgSplitDial != null) increase = 1f / (float)zf.size() * 100f; 
				zf.close();
				ZipEntry ze;
				byte[] buffer = new byte[1024];
				while ( (ze = zipIn.getNextEntry()) != null ) 
				{
					DataFile newFile = null;
					// The callback receives the directory flag and the entry name. A non-null
					// DataFile replaces the default target and bypasses the folder checks, while
					// null keeps the default handling.
					if (SpecificPathEvent != null) newFile = SpecificPathEvent.doStuff(ze.isDirectory(), ze.getName());
					if (newFile == null)
					{
						if (ze.isDirectory())
						{
							File dir = new File(filesPlaceFull, ze.getName());
							// Directory entries are checked against the storage root, and file
							// entries below against the target subfolder.
							if (!isInsideFolder(filesPlaceRoot, dir))
							{
								Log.e(TAG, "FileUnzipContent entry outside target folder: " + ze.getName());
								continue;
							}
							dir.mkdirs();
							continue;
						}
						// An entry such as "../x.txt" resolves outside filesPlaceFull and is
						// skipped. closeEntry moves past its data before the next getNextEntry.
						if (!isInsideFolder(filesPlaceFull, new File(filesPlaceFull, ze.getName())))
						{
							Log.e(TAG, "FileUnzipContent entry outside target folder: " + ze.getName());
							zipIn.closeEntry();
							continue;
						}
						// createAndLoad is true, so parent folders and an empty file exist before
						// writing. The file inherits the zip's mode and private flag.
						newFile = new DataFile(filesPlaceFull, ze.getName(), file.getAccessMode(), file.isPrivate(), true);
					} else
						if (newFile.isDirectory()) continue;
					// Progress is published only for file entries, never for directories.
					if (increase > 0) publishProgress(increase);
					files.add(newFile);
					try (OutputStream out = getFileOutputStream(newFile)) {
						int len;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so each loop copies exactly one entry.
						while ((len = zipIn.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					}
					zipIn.closeEntry();
				}
				zipIn.close();
			} catch (Exception e)
			{
				Log.e(TAG, "FileUnzipContent", e);
				Log.i(TAG,"/FileUnzipContent");
				// On failure the caller gets null rather than a partial list, even though files
				// written so far remain on disk.
				files = null;
				if (zipIn != null) try { zipIn.close(); } catch (IOException ignored) { }
			}
			return files;
		}	
	}
	/**
	 * Canonical paths resolve "..", "." and symbolic links before comparing. Adding the separator
	 * stops "/data/ab" from passing as inside "/data/a", while the base folder itself still counts
	 * as inside.
	 */
	private static boolean isInsideFolder(String basePath, File target) throws IOException
	{
		String base = new File(basePath).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	/**
	 * Packs the zip file and subfolder into the task's parameter array. Any error while creating
	 * the task is only logged.
	 */
	public static void fileUnzip(DataFile file, String filesPlace, ProgressSplitDialog pd, BaseEvent.Event1<ArrayList<DataFile>> postEvt, BaseEvent.Event2R<DataFile, Boolean, String> spectPathEvt)
	{
		try
		{
			Object[] info = new Object[] { file, filesPlace };
			new FileUnzipContent(pd, postEvt, spectPathEvt, info);
		} catch(Exception e) { Log.e(TAG,"fileUnzip" + e ); }
	}
	
	
	
	
	/**
	 * Set by init and read by every storage and asset helper, so those need init to have run
	 * first.
	 */
	private static Context ContextInst;
	private static final String TAG = "DataLoader";

	/**
	 * Only controls the extra Log.i calls in the file and asset helpers.
	 */
	private static boolean DebugInfo = false;

	private DataLoader() {}

	public static void setDebugInfo(boolean isActive) { DebugInfo = isActive; }
	
	public static void init(Context contextInst)
	{
		ContextInst = contextInst;
	}
	
	
	
	
	/**
	 * Sends a GET request and ignores the response unless MakeTest asks for it to be logged.
	 */
	private static class SendGetUrlRequest extends AsyncTask<String, Void, Void>
	{
		private boolean MakeTest;
		public SendGetUrlRequest(boolean makeTest) { MakeTest = makeTest; }
		// params: base url followed by key/value pairs for the query string
		@Override protected Void doInBackground(String... params) {
			try
			{
				int i;
				String urlStr = params[0] + "?";
				// For params {base, "a", "1", "b", "2"} this builds "base?a=1&b=2&". With an odd
				// number of extra items the last key has no value and is dropped. Keys and values
				// are appended exactly as given.
				for(i = 1; i+1 < params.length; i++)
					{
						String key = params[i]; i++;
						String value = params[i]; 
						urlStr += key + "=" + value + "&";
					}
				URL url = new URL(urlStr);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.connect();
				BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
				// Only in test mode is the body read and logged; otherwise the connection is
				// opened and closed.
				if (MakeTest)
				{
					String inputLine; StringBuffer response = new StringBuffer();
					while ((inputLine = br.readLine()) != null) { response.append(inputLine); }
					Log.i(TAG,"(SendGetUrlRequest) response: " + response);
				}
				br.close(); c.disconnect();
			} catch (Exception e) { Log.e(TAG,"SendGetUrlRequest",e); }
			return null;
		}
	}
	/**
	 * The task is started with async false, and its completion is not awaited here.
	 */
	public static void sendGetUrlRequest(boolean makeTest, String... params)
	{
		Util.execAsyncTask(new SendGetUrlRequest(makeTest), false, params);
	}
	
	
	
	
	/**
	 * Sends only a HEAD request, so no image data is downloaded. Only status 200 counts as
	 * success, so redirects and errors give false.
	 */
	private static class LoadImageFromURL_Test extends AsyncTask<String, Void, Boolean>
	{
		@Override protected Boolean doInBackground(String... params) {
			Boolean b = false;
	        try {
	        	URL imageURL = new URL(params[0]);
	        	HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection(); 
	        	connection.setRequestMethod("HEAD"); 
	        	int respCode = connection.getResponseCode(); 
	        	connection.disconnect();  
	        	b = respCode == 200;
	        } catch (Exception e) { Log.e(TAG,"LoadImageFromURL_Test", e); b = false; }
	        return b;
		}
	}
	/**
	 * Blocks on get() until the HEAD check finishes, and returns false on any exception.
	 */
	@SuppressLint("NewApi")
	public static boolean getImageFromUrlTest(String url)
	{
		boolean b = false;
		try {
			AsyncTask<String, Void, Boolean> task = new LoadImageFromURL_Test();
			b = Util.execAsyncTask(task, true, new String[] { url }).get();
		} catch(Exception e) { Log.e(TAG,"getImageFromUrlTest", e); b = false; }
		return b;		
	}
	
	
	
	
	/**
	 * Downloads and decodes an image, optionally scaled down by a power of two, and hands it to
	 * the callback when one is given.
	 */
	private static class LoadImageFromURL extends AsyncTask<String, Void, Bitmap>
	{
		private BaseEvent.Event1<Bitmap> Event = null;
		private int ReqWidth;
		private int ReqHeight;
		public LoadImageFromURL(BaseEvent.Event1<Bitmap> evt, int reqWidth, int reqHeight) 
		{
			Event = evt;
			ReqWidth = reqWidth;
			ReqHeight = reqHeight;

		}
		@Override protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
	        try {
	        	URL imageURL = new URL(params[0]);
	        	InputStream is = imageURL.openStream();
	        	BitmapFactory.Options opt = new BitmapFactory.Options();
	        	if (ReqWidth != 0 && ReqHeight != 0)
				{
					opt.inJustDecodeBounds = true;
					// Reading the bounds consumes the stream, so it is closed and the URL is
					// opened again for the real decode.
					BitmapFactory.decodeStream(is, null, opt);
					is.close();
					opt.inSampleSize = calculateInSampleSize(opt, ReqWidth, ReqHeight);
					opt.inJustDecodeBounds = false;
					is = imageURL.openStream();
				}
	            bitmap = BitmapFactory.decodeStream(is, null, opt);
	            is.close();
	        } catch (Exception e) { Log.e(TAG,"LoadImageFromURL", e); }
	        return bitmap;
		}
		/**
		 * AsyncTask runs this on the main thread. The callback receives null when download or
		 * decoding failed.
		 */
		@Override protected void onPostExecute(Bitmap bitmap)
		{
			if (Event != null) Event.doStuff(bitmap);
		}
	}
	/**
	 * Doubles the factor while both halved sides still exceed the request. For 4000x3000 with a
	 * 500x500 request, halves are 2000x1500: 1 becomes 2, then 4, and 2000/4 = 500 fails the
	 * strict test, so 4 is returned and the image decodes at 1000x750.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight; final int width = options.outWidth; int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth)
		{
	        final int halfHeight = height / 2; final int halfWidth = width / 2;
	        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) { inSampleSize *= 2; }
	    }
	    return inSampleSize;
	}
	/**
	 * sample is used directly as the decode reduction, so 2 gives half width and half height. An
	 * IOException gives null.
	 */
	public static Bitmap getImageFromAssets(String assetPath, int sample)
	{
		Bitmap bitmap = null;
		try {
			AssetManager assetManager = ContextInst.getAssets();
			InputStream buffer = assetManager.open(assetPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeStream(buffer, null, options);
			buffer.close();
		} catch(IOException e) { Log.e(TAG,"getImageFromAssets", e); bitmap = null; }
		return bitmap;
	}
	/**
	 * Returns nothing; the bitmap reaches evt through onPostExecute.
	 */
	@SuppressLint("NewApi")
	public static void getImageFromUrl(String url, boolean async, int reqWidth, int reqHeight, BaseEvent.Event1<Bitmap> evt)
	{
		Util.execAsyncTask(new LoadImageFromURL(evt, reqWidth, reqHeight), async, new String[] { url });
	}
	/**
	 * Has no callback and waits on get() for the bitmap, returning null on any failure.
	 */
	@SuppressLint("NewApi")
	public static Bitmap getImageFromUrl(String url, boolean async, int reqWidth, int reqHeight)
	{
		Bitmap b = null;
		try {
			AsyncTask<String, Void, Bitmap> task = new LoadImageFromURL(null, reqWidth, reqHeight);
			b = Util.execAsyncTask(task, async, new String[] { url }).get();
		} catch(Exception e) { Log.e(TAG,"getImageFromUrl", e); b = null; }
		return b;
	}
	
	
	
	/**
	 * pixels is the corner radius. The rounded rectangle is drawn first as a mask onto a
	 * transparent ARGB_8888 canvas.
	 */
	public static Bitmap getImageRounded(Bitmap bitmap, int pixels) {
		final int WIDTH = bitmap.getWidth(); final int HEIGHT = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(); final Rect rect = new Rect(0, 0, WIDTH, HEIGHT); final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, so corners outside the rounded
        // rectangle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
    }
	
	
	/**
	 * The circle is centred with integer division, so a 101x101 bitmap is centred at 50,50. A
	 * radius larger than half the smaller side lets the bitmap's edges show through uncut.
	 */
	public static Bitmap getImageCircled(Bitmap bitmap, int radius) {
		final int WIDTH = bitmap.getWidth(); final int HEIGHT = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(WIDTH/2,HEIGHT/2,radius,paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
    }
	
	
	/**
	 * Saturation 0 turns every pixel grey while keeping alpha, and the size is unchanged.
	 */
	public static Bitmap getImageMonochrome(Bitmap bitmap)
	{
		final int WIDTH = bitmap.getWidth(); final int HEIGHT = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        ColorMatrix ma = new ColorMatrix(); ma.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(ma));
        canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
	
	
	
	/**
	 * Each result entry is {folder, name}, where folder is "" for the asset root. Failures are
	 * only logged, so the list can be empty or incomplete.
	 */
	public static ArrayList<String[]> getAssetFiles(String path, boolean insideSubFolders) 
	{
		ArrayList<String[]> fileList = new ArrayList<String[]>();
		listAssetFiles(path, fileList, insideSubFolders);
		return fileList;
	}
	// Entries without a dot are treated as folders
	private static void listAssetFiles(String path, ArrayList<String[]> fileList, boolean insideSubFolders)
	{
		try
		{
			if (DebugInfo) Log.i(TAG,"listAssetFiles path: " + path);
		    String [] list = ContextInst.getAssets().list(path);
		    String[] filePath;
		    for (int i = 0; i < list.length; i++)
		    {
		        if ( list[i].contains(".") ) {
		        	if (DebugInfo) Log.i(TAG,"listAssetFiles file: " + list[i]);
		        	filePath = new String[] { path, list[i] }; 
		        	fileList.add(filePath);
		            continue;
		        } 
		        if (insideSubFolders)
		        {
		        	// At the asset root no separator is added, so "img" stays "img" instead of
		        	// "/img".
		        	String newPath = ""; if (!path.equals("")) newPath = path + File.separator;
		        	newPath += list[i];
		        	if (DebugInfo) Log.i(TAG,"listAssetFiles folder: " + list[i]);
		        	listAssetFiles(newPath, fileList, insideSubFolders);
		        }
		    }
		} catch(Exception e) { Log.e(TAG,"listAssetFiles",e); }
	}

	/**
	 * Copies one asset into the file, replacing its content. Both streams close on exit, and
	 * errors are only logged.
	 */
	public static void fileAssetSave(String assetPathName, DataFile file) {
		try
		{
			AssetManager assetManager = ContextInst.getAssets();
			try (InputStream in = assetManager.open(assetPathName); OutputStream out = getFileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			}
        } catch(Exception e) { Log.e(TAG,"getAssetFile",e); }
	}
	
}
