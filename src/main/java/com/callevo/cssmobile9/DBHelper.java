/*
 * Keeps a local SQLite cache of screen captions and user menu entries, filling it from a remote
 * SQL web service only when a lookup misses. getCaption checks the local caption table first,
 * falls back to the remote query when a network connection is available, and stores each remote
 * hit so later calls stay local. subGetUsermenu loads every remote menu sequence into the empty
 * usermenu table once, then answers lookups from it. The static strSqlCommand, spSystemProcedure
 * and spUserSettings fields are overwritten on every such call and shared across all instances.
 */
package com.callevo.cssmobile9;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.ksoap2.serialization.SoapObject;

public class DBHelper extends SQLiteOpenHelper{
	// Database
	public static final int DATABASE_VERSION = 1;
	/**
	 * The database file name; together with DATABASE_VERSION it decides when onUpgrade or
	 * onDowngrade runs.
	 */
	public static final String DATABASE_NAME = "SmartOffice.db";
	/**
	 * Local cache rows keep the caption text in this column, whatever culture was active when it
	 * was stored.
	 */
	public static final String CULTURE_COLUMN_NAME = "culture";

	public static SystemProcedure spSystemProcedure;
	public static SharedPreferences spUserSettings;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		 //SQL statement to create caption table
        String CREATE_CAPTION_TABLE = "CREATE TABLE caption (" +
                "itemid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "control TEXT, "+
                "culture TEXT)";
        
        //SQL statement to create usermenu table
        String CREATE_USERMENU_TABLE = "CREATE TABLE usermenu (" +
                "itemid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                "sequence TEXT)";
        
        //create caption table
        db.execSQL(CREATE_CAPTION_TABLE);
        
        //create usermenu table
        db.execSQL(CREATE_USERMENU_TABLE);
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS caption");
        // Dropping before recreating means every version change discards all cached captions and
        // menu rows.
        db.execSQL("DROP TABLE IF EXISTS usermenu");
        // These two tables are not created by onCreate, so after this step they no longer exist.
        db.execSQL("DROP TABLE IF EXISTS inboxActivity");
        db.execSQL("DROP TABLE IF EXISTS paymentCollectionActivity");
 
        // Create tables again
        onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade reuses the upgrade path, so it also wipes and recreates the tables.
		onUpgrade(db, oldVersion, newVersion);
	}
	
	/**
	 * strCriteria is appended after a space, so callers pass a whole clause such as a WHERE or
	 * ORDER BY, or an empty string for every row; the caller owns and must close the returned
	 * cursor.
	 */
	public Cursor getData(String strTablename, String strCriteria) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("SELECT * FROM "+strTablename+" "+strCriteria, null);
	}
	
	/**
	 * Returns the caption for a control, or the control name itself when neither the local table
	 * nor the remote service has one.
	 */
	public String getCaption(Context context, String strControl) {
		spSystemProcedure = new SystemProcedure();
		
		spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
		String strCaption = "";
		String strCulture = spUserSettings.getString("strCulture", "");
		boolean blnFound = false;
		
		strSqlCommand = "SELECT * FROM caption WHERE control=?";
		
		// Control names are stored upper-cased, so the lookup is case-insensitive as long as rows
		// are inserted through this class.
		Cursor csrCursor = getReadableDatabase().rawQuery(strSqlCommand, new String[]{strControl.toUpperCase()});
		csrCursor.moveToFirst();
		
		try {
			// On an empty cursor getString throws, the exception is swallowed and blnFound stays
			// false, which routes the call to the remote path.
			strCaption = csrCursor.getString(csrCursor.getColumnIndex(CULTURE_COLUMN_NAME));
			blnFound = true;
		} catch (Exception ex) {}
		
		if (!blnFound) {
			// Offline misses return the raw control name without caching anything, so the next
			// call tries the remote service again.
			if (!spSystemProcedure.isConnected(context)) {
				strCaption = strControl;
				csrCursor.close();
				return strCaption;
			}
			
			SoapObject soSoapObject;
			// Quotes and brackets are escaped for the remote SQL statement
			strSqlCommand = "SELECT ["+strCulture.replace("]", "]]")+"] AS caption FROM caption WHERE control='"
					+strControl.toUpperCase().replace("'", "''")+"'";
			soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
			
			// If the reply fails validation for the caption property, the control name is returned
			// and nothing is cached.
			if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "caption")) {
				strCaption = strControl;
				csrCursor.close();
				return strCaption;
			}
			
			if (soSoapObject.getPropertyCount() > 0) {
				SoapObject soSoapObjectRecord;
				soSoapObjectRecord = (SoapObject) soSoapObject.getProperty(0);
				// Only the first column of the first returned record is used.
				strCaption = soSoapObjectRecord.getProperty(0).toString().trim();
				
				// Caches the remote value so later calls find it locally; the cached row carries
				// no culture, so a later culture change still returns this text.
				subInsertCaption(strControl.toUpperCase(), strCaption);
				blnFound = true;
			}
		}
		
		if (!blnFound) {
			strCaption = strControl;
		}
		csrCursor.close();
		return strCaption;
	}
	
	public void subInsertCaption(String strControl, String strCaption) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("control", strControl);
		contentValues.put(CULTURE_COLUMN_NAME, strCaption);
		
		getWritableDatabase().insert("caption", null, contentValues );
	}
	
	public void insertCaption (String id, String caption) {
		ContentValues contentValues = new ContentValues();
	    contentValues.put("control", id);
	    contentValues.put(CULTURE_COLUMN_NAME, caption);
	    
		getWritableDatabase().insert("caption", null, contentValues );
	}
	
	public void deleteTableData(String strTableName) {
		getWritableDatabase().delete(strTableName, null, null);
	}
	
	@Override
    protected void finalize() throws Throwable {
        // Closes any open database connection when the helper is garbage collected.
        close();   
        super.finalize();
    }	

/*-------------------------usermenu-------------------------*/

    public static int intIndex;
	/**
	 * Shared with getCaption; each call overwrites it before use.
	 */
	public static String strSqlCommand;
	
	// Fills the local usermenu table from the web service when it is empty
	public Cursor subGetUsermenu(Context context, String strSequence){
		// The remote fetch runs only while the table has no rows; a remote reply with zero records
		// leaves it empty, so the fetch repeats on the next call.
		if (DatabaseUtils.queryNumEntries(getReadableDatabase(), "usermenu") == 0) {
			
			spSystemProcedure = new SystemProcedure();
			spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

			SoapObject soSoapObject;
			
			strSqlCommand = "SELECT * FROM mobileappmodule ORDER BY sequence";
			
			soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
			
			// intIndex is static, so concurrent calls would share this loop counter.
			for (intIndex = 0; intIndex< soSoapObject.getPropertyCount(); intIndex++) {
				SoapObject soSoapObjectRecord;
				soSoapObjectRecord = (SoapObject) soSoapObject.getProperty(intIndex);
				String strScrSequence = soSoapObjectRecord.getProperty("sequence").toString().trim();
				
				ContentValues contentValues = new ContentValues();
				contentValues.put("sequence", strScrSequence);
				
				getWritableDatabase().insert("usermenu", null, contentValues );
			}	
		}
		SQLiteDatabase db = this.getReadableDatabase();
		// The caller owns and must close this cursor; it has a row only when strSequence exactly
		// matches a stored sequence.
		return db.rawQuery("SELECT * FROM usermenu WHERE sequence=?", new String[]{strSequence});
	}
	
	public void subInsertUsermenu(String strSequence) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("sequence", strSequence);
		
		getWritableDatabase().insert("usermenu", null, contentValues );
	}
	
	public void subDeleteUsermenu(String strSequence) {
		getWritableDatabase().delete("usermenu", "sequence=?", new String[]{strSequence});
	}
}
