/*
 * Wraps one shared SQLite connection to the alarm clock database, which holds three tables:
 * playlists, playlist entries and alarms. The single instance comes from GetInstance. Its
 * constructor opens the file, lets the nested open helper create any missing tables on that first
 * connection, then swaps in the helper's writable connection. Every query method uses that
 * connection through the static sqlDB. Insert and update take plain string arrays matched by
 * position to a table's columns, minus the leading id column that GetAllColumns drops, so callers
 * must pass values in table column order.
 */
package com.ZenmeLor.DAClock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper {
	
	 private static final String DatabaseName = "DigitalAlarmClockDB.db";
	 private static final int DatabaseVersion = 1;
	 /**
	  * Created lazily by GetInstance and kept for the life of the process; later calls return it
	  * and ignore their Context.
	  */
	 private static DatabaseHelper dbHelper = null;
	 /**
	  * Static and public, so every instance and any caller share this one connection; constructing
	  * a new DatabaseHelper closes it and replaces it.
	  */
	 public static SQLiteDatabase sqlDB;
	 /**
	  * The first column of each table, an autoincrement key; GetAllColumns relies on it being
	  * first so that inserted values skip it.
	  */
	 public static final String IDColumn = "id";
	 
	 //Playlist Table Details
		public static final String PlaylistTable = "Playlist";
		public static final String PlTableNameCol = "name";
		public static final String PlTableCountCol = "count";
		
	 //PlaylistDetails Table details
		public static final String PlaylistDetailsTable = "PlaylistDetails";
		public static final String PlDTablePlayListIDCol =  "pid";
		public static final String PlDTableNameCol = "name";
		public static final String PlDTablelocationCol = "location";
		
	 //Alarms Table Details
		public static final String AlarmsTable = "Alarms";
		public static final String AlTableDescriptionCol =  "description";
		public static final String AlTableTimeCol = "time";
		public static final String AlTableTypeCol = "type";
		public static final String AlTableStatusCol = "status";
		public static final String AlTableAlarmEventCol = "alarmevent";
		public static final String AlTableAlarmSnoozeCol = "alarmsnooze";
		public static final String AlTableAlarmToneSelectionCol = "alarmtoneselection";
		public static final String AlTableAlarmToneNameCol = "alarmtonename";
		public static final String AlTableAlarmToneLocationCol = "alarmtonelocation";
	 
	  /**
	   * Its onCreate builds all three tables with IF NOT EXISTS, so running it against an existing
	   * database changes nothing.
	   */
	  private static class OpenHelper extends SQLiteOpenHelper {
	        OpenHelper(Context context) {
	            super(context, DatabaseName, null, DatabaseVersion);
	            // Runs onCreate directly on the connection the DatabaseHelper constructor opened
	            // just before, so the tables exist even when the helper finds the version already
	            // current and skips its own onCreate.
	            onCreate(sqlDB);
	        }  
	        @Override
	        public void onCreate(SQLiteDatabase db) {
	        	
	        	// Columns such as count are TEXT, like every alarm column, because insert and
	        	// UpdateRow pass every value through a String array.
	        	db.execSQL("CREATE TABLE IF NOT EXISTS " + PlaylistTable + 
						"(" + 
						IDColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
						PlTableNameCol + " TEXT NOT NULL" + 
						", " + PlTableCountCol + " TEXT NOT NULL" + 
						")");
	        	db.execSQL("CREATE TABLE IF NOT EXISTS " + PlaylistDetailsTable + 
						"(" + 
						IDColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
						PlDTablePlayListIDCol + " INTEGER, " +
						PlDTableNameCol + " TEXT" +
						", " + PlDTablelocationCol + " TEXT" + 
						")");	
	        	db.execSQL("CREATE TABLE IF NOT EXISTS " + AlarmsTable + 
						"(" + 
						IDColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +  
						AlTableDescriptionCol + " TEXT" + 
						", "  + AlTableTimeCol + " TEXT NOT NULL"+
						", " + AlTableTypeCol + " TEXT NOT NULL"+
						", " + AlTableStatusCol + " TEXT NOT NULL"+
						", "  + AlTableAlarmEventCol + " TEXT NOT NULL"+
						", " + AlTableAlarmSnoozeCol + " TEXT NOT NULL"+
						", " + AlTableAlarmToneSelectionCol + " TEXT NOT NULL"+
						", "  + AlTableAlarmToneNameCol + " TEXT NOT NULL"+
						", " + AlTableAlarmToneLocationCol + " TEXT NOT NULL" +
						")");
	        	
	       }
	        /**
	         * With the version fixed at 1 this has nothing to migrate; a schema change must raise
	         * DatabaseVersion before this is called.
	         */
	        @Override
	         public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	       }
	    }
	 public static DatabaseHelper GetInstance(Context aContext){
	    	if(dbHelper == null){
	    		dbHelper = new DatabaseHelper(aContext);
	    	} 
	    	return dbHelper;
	    }
	 Context ct_AppContext;
	public DatabaseHelper(Context aContext){
		ct_AppContext = aContext;
		// Closes any connection left by an earlier instance, since sqlDB is static.
		close();
		sqlDB = ct_AppContext.openOrCreateDatabase(DatabaseName, 
				SQLiteDatabase.OPEN_READWRITE |
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		OpenHelper openHelper = new OpenHelper(ct_AppContext);
		// The first connection has made the tables and is closed before the helper's replaces it.
		close();
		sqlDB = openHelper.getWritableDatabase();
	}
	public synchronized void close(){
		if(sqlDB != null)
			sqlDB.close();
	}
	
	public long insert(String aTable, String[] aValue) {
		
		ContentValues NewValue = createContentValues(aTable, aValue);
		long NewId = sqlDB.insert(aTable, null, NewValue);
		
		return NewId;
	}
	/**
	 * Pairs values with columns by index. For Playlist, GetAllColumns gives {name, count}, so
	 * {"Rock", "3"} yields name=Rock and count=3. An aValues shorter than the column list throws
	 * ArrayIndexOutOfBoundsException, and extra values are ignored.
	 */
	private ContentValues createContentValues(String aTable, String[] aValues) {
		ContentValues values = new ContentValues();
		String[] colNames = GetAllColumns(aTable);
		for (int i=0; i<colNames.length; i++)
			values.put(colNames[i], aValues[i]);
		return values;
	}
	/**
	 * Reads the column names from the cursor of an unfiltered query and drops the first one, the
	 * id, so Alarms yields its nine data columns in declared order.
	 */
	public String[] GetAllColumns(String aTable) {
		
		Cursor cursor = sqlDB.query(aTable, null, null, null, null, null, null);
		String[] temp = cursor.getColumnNames();
		String[] colNames = new String[temp.length - 1];
		for(int i = 0; i < temp.length - 1; i++){
			colNames[i]= temp[i+1];
		}
		cursor.close();
		return colNames;
	}
	/**
	 * Lists table names from sqlite_master, which also includes internal tables such as the
	 * sqlite_sequence that AUTOINCREMENT creates.
	 */
	public String[] GetAllTables() {
		
		String SQLSt = "select name from sqlite_master where type = 'table'";
	    Cursor c = sqlDB.rawQuery(SQLSt, null);
	    int count = c.getCount();
	    String[] temp = new String[count];
	    c.moveToFirst();
	    int i = 0;
    	do{
	      temp[i++] = c.getString(0);
	      }while(c.moveToNext());
		c.close();
		return temp;
	}
	public void deleteAllTableEntries(String aTable) { 
		sqlDB.delete(aTable, null , null);
	}
	
	/**
	 * Only the first requested column is read from each row, so aColumn should name one column;
	 * rows come in whatever order SQLite returns them, since there is no ORDER BY.
	 */
	public ArrayList<String> GetAllValues(String aTable, String[] aColumn) {
		ArrayList<String> AllValues = new ArrayList<String>();
		Cursor cursor = sqlDB.query(aTable, aColumn, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				AllValues.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return AllValues;
	}
	/**
	 * Looks the row up by id whatever aColumn is; returns null when no row has that id or when the
	 * stored value is NULL.
	 */
	public String GetValue(String aTable, String aColumn, String aCond) {
		
		String temp = null;
		String[] col = { aColumn};
			String[] cond = { aCond };
		 Cursor cursor = sqlDB.query(aTable, col, IDColumn + "=?", cond, null, null, null);
		if (cursor.moveToFirst()) {
			temp = cursor.getString(0);
		}
		cursor.close();
		return temp;
		
	}
	/**
	 * Works like GetAllValues but filters on aCondColumn=?, so aCondValue must hold exactly one
	 * argument.
	 */
	public ArrayList<String> GetValues(String aTable, String[] aGetColumn, String aCondColumn, String[] aCondValue) {
		
		ArrayList<String> AllValues = new ArrayList<String>();
		Cursor cursor = sqlDB.query(aTable, aGetColumn, aCondColumn+"=?", aCondValue, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				AllValues.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return AllValues;	
	}
	/**
	 * Returns the number of rows deleted where ColName equals Val[0].
	 */
	public int deleteRow(String TableName, String ColName, String[] Val) {
		
		return sqlDB.delete(TableName, ColName + "=?" , Val);
	}
	/**
	 * Joins the columns into an AND clause: {pid, name} gives "pid=? AND name=? AND ", and cutting
	 * the last four characters leaves "pid=? AND name=? ". Val binds in ColName order. An empty
	 * ColName makes substring throw.
	 */
	public void  deleteRow(String TableName, String[] ColName, String[] Val) {
		
		String where = "";
		for(String str : ColName){
			where = where + str + "=? AND ";
		}
		where = where.substring(0, where.length() - 4);
		sqlDB.delete(TableName, where, Val);
	}
	/**
	 * NewVal must cover every non-id column in table order, as with insert, because
	 * createContentValues sets them all; rows whose ColName equals OldVal[0] are rewritten, and
	 * the number of rows changed is returned.
	 */
	public  int UpdateRow(String TableName, String ColName, String[] NewVal, String[] OldVal){
		
		int i = 0;
		ContentValues cv = createContentValues(TableName, NewVal);
		i = sqlDB.update(TableName, cv, ColName + "=?", OldVal);
		
		return i;
	}
	/**
	 * Counts rows where col[0] equals val[0] by stepping through the cursor; any further entries
	 * in col are ignored.
	 */
	public  int GetCount(String TableName, String[] col, String[] val){
		
		 int count = 0;
		 Cursor cursor = sqlDB.query(TableName, null, col[0] + "=?", val, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					count = count + 1;
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return count;
	}
	/**
	 * Drops the named table and recreates it, empty, with the Alarms schema, whatever name is
	 * passed.
	 */
	public void DeleteTable(String TableName) {
		
		String sql = "DROP TABLE IF EXISTS " +TableName;                                                
		sqlDB.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS " + TableName + 
				"(" + 
				IDColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				AlTableDescriptionCol + " TEXT" + 
				", "   + AlTableTimeCol + " TEXT NOT NULL" + 
				", "   + AlTableTypeCol + " TEXT NOT NULL" + 
				", "  + AlTableStatusCol + " TEXT NOT NULL" +
				", "  + AlTableAlarmEventCol + " TEXT NOT NULL"+
				", "  + AlTableAlarmSnoozeCol + " TEXT NOT NULL"+
				", "+ AlTableAlarmToneSelectionCol + " TEXT NOT NULL"+
				", "  + AlTableAlarmToneNameCol + " TEXT NOT NULL"+
				", "  + AlTableAlarmToneLocationCol + " TEXT NOT NULL" +
				")";
		sqlDB.execSQL(sql);
	}
	/**
	 * Deletes every row but keeps the tables; AUTOINCREMENT ids keep counting from where they
	 * were.
	 */
	public void ClearAllTables() {
		sqlDB.delete(PlaylistTable, null, null);
		sqlDB.delete(PlaylistDetailsTable, null, null);
		sqlDB.delete(AlarmsTable, null, null);
	}
	/**
	 * Builds a literal WHERE clause comparing each PlaylistDetails column (pid, name, location)
	 * with aValue by position, whatever aTable is, and returns true when at least one row matches
	 * exactly.
	 */
	public boolean Exists(String aTable, String[] aValue) {
		
		String where = "SELECT * FROM " + aTable + " WHERE ";
		String[] col = GetAllColumns(PlaylistDetailsTable);
		int i = 0;
		//Replace ' with ''
		for(String str : col){
			where = where + str + "=" + "'" + aValue[i].replaceAll("'", "''") + "'" + " AND "; 
			i = i + 1;
			}
		where = where.substring(0, where.length()-4);
		
		 Cursor c;
		 c = sqlDB.rawQuery(where, null);
		 
		
		int totalrows = c.getCount();
		c.close();
		
		if (totalrows == 0)
		  	{ return false;} 
		else
			{return true;}
		
	}
}
