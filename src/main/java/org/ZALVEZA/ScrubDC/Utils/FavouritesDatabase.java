/*
 * Keeps saved hub favourites in a single SQLite table and converts rows to and from
 * SavedHubPreferences. A nested SQLiteOpenHelper creates the table and recreates it on upgrade.
 * Each public method calls open() to get a writable database, runs one query, insert, update or
 * delete, and then calls close(). Rows are addressed by the integer id that addNewHub returns.
 * getPreferences reads columns by position, so the column order in CREATE_DATABASE and the indexes
 * it uses must change together.
 */
package org.ZALVEZA.ScrubDC.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.ZALVEZA.ScrubDC.Models.HubPreferences.SavedHubPreferences;

public class FavouritesDatabase {
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_AUTOCONNECT = "autoconnect";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_SHARE_SETTINGS = "share_settings";
    public static final String KEY_SHARE_VAL1 = "val1";
    public static final String KEY_SHARE_VAL2 = "val2";
    public static final String KEY_FINAL_SHARE = "share_size";
    public static final String KEY_IGNORE_LIST = "ignore_list";
    public static final String KEY_JOINS = "joins";
    public static final String KEY_PARTS = "parts";
    public static final String KEY_USE_SSL = "use_ssl";

    private static final String DATABASE_NAME = "ScrubDC";
    private static final String TABLE_NAME = "favourites";
    /**
     * Columns are declared in the order getPreferences reads them: 0 id, 1 name, 2 address, 3
     * username, 4 password, 5 description, 6 email, 7 autoconnect, 8 share settings, 9 val1, 10
     * val2, 11 share size, 12 ignore list, 13 joins, 14 parts, 15 use_ssl. An insert must supply
     * every not null column or SQLite rejects the row.
     */
    private static final String CREATE_DATABASE = "create table " + TABLE_NAME + " ( "
                                                    + KEY_ID + " integer primary key autoincrement, "
                                                    + KEY_NAME + " text not null, "
                                                    + KEY_ADDRESS + " text not null, "
                                                    + KEY_USERNAME + " text, "
                                                    + KEY_PASSWORD + " text, "
                                                    + KEY_DESCRIPTION + " text, "
                                                    + KEY_EMAIL + " text, "
                                                    + KEY_AUTOCONNECT + " boolean not null, "
                                                    + KEY_SHARE_SETTINGS + " text not null, "
                                                    + KEY_SHARE_VAL1 + " text not null, "
                                                    + KEY_SHARE_VAL2 + " text not null, "
                                                    + KEY_FINAL_SHARE + " text not null, "
                                                    + KEY_IGNORE_LIST + " text, "
                                                    + KEY_JOINS + " boolean not null, "
                                                    + KEY_PARTS + " boolean not null, "
                                                    + KEY_USE_SSL + " boolean not null" + ");";
    /**
     * Raising VERSION makes SQLiteOpenHelper call onUpgrade on an existing database, which here
     * drops the table, so every saved favourite is lost.
     */
    private static final int VERSION = 2;

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public FavouritesDatabase(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DATABASE);
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// drop the old table and recreate it
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);			
		}
    }    
    
    //---opens the database---
    private FavouritesDatabase open() throws SQLException
    {
        // Gets a writable handle through the helper. Every public method calls this first and
        // close() afterwards.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    private void close() 
    {
        DBHelper.close();
    }
    
    public Cursor getSmallList()
    {
        open();
        // Returns id, name, autoconnect and address, in that order, for all rows, with the cursor
        // already moved to the first row.
        Cursor c = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_NAME, KEY_AUTOCONNECT, KEY_ADDRESS}, null, null, null, null, null);
        c.moveToFirst();
        close();
        return c;
    }

    public ArrayList<Integer> autoConnectHubs() {
        open();
        // ContentValues stores Java booleans as 1 or 0, so autoconnect = 1 selects the hubs whose
        // flag was set to true.
        Cursor c = db.query(TABLE_NAME, new String[] { KEY_ID }, KEY_AUTOCONNECT+ " = 1", null, null, null, null);
        c.moveToFirst();
        close();
        ArrayList<Integer> hubIds = new ArrayList<>();
        // Walks the cursor from the first row, collecting the id column. An empty result leaves
        // the list empty, because an empty cursor already reports isAfterLast.
        while (!c.isAfterLast()) {
            hubIds.add(c.getInt(0));
            c.moveToNext();
        }
        c.close();
        return hubIds;
    }
    
    public void deleteHub(int id)
    {
        open();
        db.delete(TABLE_NAME, KEY_ID+"="+id, null);
        close();      
    }
    
    public int addNewHub(SavedHubPreferences hp)
    {
    	ContentValues values = new ContentValues();
    	values.put(KEY_NAME, hp.getHubName());
    	values.put(KEY_ADDRESS, hp.getHubAddress(true));
    	// New rows always start with autoconnect off and an empty ignore list. Those two columns
    	// change only through updateAutoConnect and updateIgnoreList.
    	values.put(KEY_AUTOCONNECT, false);
    	values.put(KEY_USERNAME, hp.getUsername());
    	values.put(KEY_PASSWORD, hp.getPassword());
    	values.put(KEY_DESCRIPTION, hp.getDescription());
    	values.put(KEY_EMAIL, hp.getEmail());
    	values.put(KEY_SHARE_SETTINGS, hp.getShareType());
    	values.put(KEY_SHARE_VAL1, hp.getVal1());
    	values.put(KEY_SHARE_VAL2, hp.getVal2());
		values.put(KEY_FINAL_SHARE, hp.getShareSize());
		values.put(KEY_JOINS, hp.getJoins());
		values.put(KEY_PARTS, hp.getParts());
		values.put(KEY_USE_SSL, hp.getUseSSL());
    	values.put(KEY_IGNORE_LIST, "");
        open();
        long id = db.insert(TABLE_NAME, null, values);
        close();
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so -1 reaches the caller
        // unchanged after the cast to int.
        return (int) id;
    }
    
    public boolean updateHub(SavedHubPreferences hp)
    {
    	boolean returnValue;
    	int id = hp.getHubId();
    	
    	ContentValues values = new ContentValues();
    	values.put(KEY_NAME, hp.getHubName());
    	values.put(KEY_ADDRESS, hp.getHubAddress(true));
    	values.put(KEY_USERNAME, hp.getUsername());
    	values.put(KEY_PASSWORD, hp.getPassword());
    	values.put(KEY_DESCRIPTION, hp.getDescription());
    	values.put(KEY_EMAIL, hp.getEmail());
    	values.put(KEY_SHARE_SETTINGS, hp.getShareType());
    	values.put(KEY_SHARE_VAL1, hp.getVal1());
    	values.put(KEY_SHARE_VAL2, hp.getVal2());
		values.put(KEY_FINAL_SHARE, hp.getShareSize());
		values.put(KEY_JOINS, hp.getJoins());
		values.put(KEY_PARTS, hp.getParts());
		values.put(KEY_USE_SSL, hp.getUseSSL());
    	open();
    	// Returns true only when at least one row matched hp's id. Autoconnect and ignore_list are
    	// not in values, so an update keeps their stored contents.
    	returnValue = (db.update(TABLE_NAME, values, KEY_ID + "=" + id, null) > 0);
    	close();
    	return returnValue;
    }
       
    public void updateAutoConnect(int hubId, boolean autoConnect)
    {
    	ContentValues values = new ContentValues();
    	values.put(KEY_AUTOCONNECT, autoConnect);
    	
    	open();
        db.update(TABLE_NAME, values, KEY_ID + "=" + hubId, null);
        close();
    }

    public void updateIgnoreList(int hubId, String ignoreList)
    {
        ContentValues values = new ContentValues();
        values.put(KEY_IGNORE_LIST, ignoreList);

        open();
        db.update(TABLE_NAME, values, KEY_ID + "=" + hubId, null);
        close();
    }

    public SavedHubPreferences getPreferences(int id)
    {
    	open();
    	// Passing null for the column list selects every column in table order, which is what
    	// makes the positional reads line up with the create statement.
    	Cursor c = db.query(TABLE_NAME, null, KEY_ID + " = " + id, null, null, null, null);
        c.moveToFirst();
        close();
        
        // Throws if no row has the id, because the cursor is empty. Index 7, autoconnect, is not
        // read here.
        SavedHubPreferences hp = new SavedHubPreferences(c.getInt(0), c.getString(1), c.getString(2));
        hp.setUsername(c.getString(3)); hp.setPassword(c.getString(4));
        hp.setDescription(c.getString(5)); hp.setEmail(c.getString(6));
        hp.setShareType(c.getInt(8)); hp.setVal1(c.getInt(9)); hp.setVal2(c.getInt(10));
        hp.setShareSize(c.getLong(11));
        // Boolean columns come back as integers, so each flag is true only when the stored value
        // is exactly 1.
        hp.setJoins(c.getInt(13)==1); hp.setParts(c.getInt(14)==1);
        hp.setIgnoreList(c.getString(12));
		hp.setUseSSL(c.getInt(15) == 1);

        c.close();
        return hp;
    }
}
