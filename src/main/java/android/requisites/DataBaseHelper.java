/*
 * Wraps a prebuilt SQLite file opened read-only at the DataFile's path, and leaves the helper's
 * own create and upgrade steps empty. Callers run createDataBase first, check isReady, then query
 * with getEntries; close shuts both the opened file and the helper.
 */
package android.requisites;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	private DataLoader.DataFile DBFile;
	private SQLiteDatabase DataBaseInst;
    
    public DataBaseHelper(Context context, DataLoader.DataFile dbFile) {
    	super(context, dbFile.getName(), null, 1);
    	DBFile = dbFile;
    }	
 
    public void createDataBase() {
    	try {
    		DataBaseInst = SQLiteDatabase.openDatabase(DBFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    	} catch(Exception e) { Log.e(getClass().getSimpleName(), "createDataBase", e); }
    }
 
	@Override
	public void onCreate(SQLiteDatabase db) { }
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
 
	@Override
    public synchronized void close() {
    	if(DataBaseInst != null) DataBaseInst.close();
    	super.close();
	}
	
	public Cursor getEntries(String sql) {
    	// Runs raw SQL with no bind arguments, and throws if createDataBase has not opened the
    	// file.
    	return DataBaseInst.rawQuery(sql, null);
	}
	
	/**
	 * False until createDataBase has opened the file, and when it could not.
	 */
	public boolean isReady() {
		return DataBaseInst != null && DataBaseInst.isOpen();
	}
}
