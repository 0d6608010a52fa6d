/*
 * Stores the app's watch lists, portfolios and stock symbol list in one SQLite database, reached
 * through a single shared DatabaseHelper. A fresh install creates every table at its final layout.
 * An older database is brought forward by onUpgrade, whose switch falls through a chain of
 * migrations; some of these also rewrite the "country" SharedPreferences and reseed index rows
 * from UIConfigParser. Read methods return Cursors that the caller must close. The symbol-service
 * callbacks of SymbolDbUpdater keep each exchange's snapshot and update versions on the
 * stock_symbols rows themselves, so no separate version table exists.
 */
package com.privenix.stocktrack;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.gae.StocktrackStockSymbolMessage;
import com.privenix.stockdata.gae.SymbolDbUpdater;
import com.privenix.utils.net.ResultPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves only as a namespace: the private constructor means it is never instantiated.
 */
public final class StockTrackDB {

	private StockTrackDB() {
	}

	private static final String 	TAG = "StockTrack";

	public static final String DATABASE_NAME = "stocktrack.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the database file. It calls
	 * onCreate when there is no database yet, and onUpgrade with the stored value when that value
	 * is lower.
	 */
	private static final int DATABASE_VERSION = 21;

	/**
	 * Through BaseColumns, _ID names the "_id" primary-key column of every table. Several column
	 * constants, such as code, market and the price columns, are reused across more than one
	 * table.
	 */
	public static final class StockDb implements BaseColumns {
		private StockDb() {}

		public static final String TABLE_NAME_NSE_STOCKS = "stock_watch";
		public static final String TABLE_NAME_STOCK_SYMBOLS = "stock_symbols";
		public static final String TABLE_NAME_NSE_INDEX = "index_watch";
		public static final String TABLE_NAME_PORTFOLIO = "portfolio_watch";
		public static final String TABLE_NAME_PORTFOLIO_LIST = "portfolio_list";
		public static final String TABLE_NAME_FO_WATCH = "fo_watch";
		
		public static final String COLUMN_NAME_COMP_NAME = "compname";
		public static final String COLUMN_NAME_INDEX_NAME = "indexname";
		public static final String COLUMN_NAME_CODE = "code";
		public static final String COLUMN_NAME_MARKET_NAME = "market";
		public static final String COLUMN_NAME_PCHANGE = "pchange";
		public static final String COLUMN_NAME_CHANGE= "change";
		public static final String COLUMN_NAME_LAST_UPDATE = "lastupdated";
		public static final String COLUMN_NAME_LAST_PRICE = "lastprice";
		public static final String COLUMN_NAME_PURCH_DATE = "date";
		public static final String COLUMN_NAME_PURCH_UNIT = "unit";
		public static final String COLUMN_NAME_PURCH_PRICE = "buy";
		public static final String COLUMN_NAME_VIEW = "view";
		public static final String COLUMN_NAME_PNAME = "pname";
		public static final String COLUMN_NAME_SELECT = "currentselect";
		public static final String COLUMN_NAME_PURCH_TYPE = "tradetype";
		public static final String COLUMN_NAME_PID = "portfolioid";
		public static final String COLUMN_NAME_STOCK_TYPE = "type";
		public static final String COLUMN_NAME_OPTION_TYPE = "optiontype";
		public static final String COLUMN_NAME_FO_EXPIRY = "foexpiry";
		public static final String COLUMN_NAME_FO_SPRICE = "strikeprice";
		public static final String COLUMN_NAME_COUNTRY = "country";
		public static final String COLUMN_NAME_SNAPSHOT_VERSION = "sversion";
		public static final String COLUMN_NAME_UPDATES_VERSION = "uversion";
	}

	/**
	 * Owns both the schema and every read and write. Methods with no SQLiteDatabase parameter open
	 * their own handle through getWritableDatabase or getReadableDatabase. The overloads that take
	 * a db let the migrations work on the handle they are given during an upgrade.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper implements SymbolDbUpdater {

		/**
		 * Holds one row per symbol of an exchange. sversion is the snapshot the row came from and
		 * uversion is the last update version applied to the exchange.
		 */
		private static final String DATABASE_CREATE_STOCK_SYMBOLS = "CREATE TABLE "
				+ StockDb.TABLE_NAME_STOCK_SYMBOLS + " ("
				+ StockDb._ID + " INTEGER PRIMARY KEY,"
				+ StockDb.COLUMN_NAME_COMP_NAME + " TEXT,"
				+ StockDb.COLUMN_NAME_CODE + " TEXT,"
				+ StockDb.COLUMN_NAME_MARKET_NAME + " TEXT,"
				+ StockDb.COLUMN_NAME_SNAPSHOT_VERSION + " INTEGER,"
				+ StockDb.COLUMN_NAME_UPDATES_VERSION + " INTEGER);";

		private static final String DATABASE_CREATE_STOCK_WATCH = "CREATE TABLE "
				+ StockDb.TABLE_NAME_NSE_STOCKS + " ("
				+ StockDb._ID + " INTEGER PRIMARY KEY,"
	            + StockDb.COLUMN_NAME_COMP_NAME + " TEXT,"
	            + StockDb.COLUMN_NAME_CODE + " TEXT,"
				+ StockDb.COLUMN_NAME_MARKET_NAME + " TEXT,"
	            + StockDb.COLUMN_NAME_LAST_PRICE + " FLOAT,"
	            + StockDb.COLUMN_NAME_CHANGE + " FLOAT,"
				+ StockDb.COLUMN_NAME_PCHANGE + " FLOAT,"
				+ StockDb.COLUMN_NAME_LAST_UPDATE + " TEXT);";

		/**
		 * Futures rows are told apart by code and expiry; option rows also need the option type
		 * and strike price, as addFOtoWatch checks.
		 */
		private static final String DATABASE_CREATE_FO_WATCH = "CREATE TABLE "
				+ StockDb.TABLE_NAME_FO_WATCH + " ("
				+ StockDb._ID + " INTEGER PRIMARY KEY,"
	            + StockDb.COLUMN_NAME_COMP_NAME + " TEXT,"
	            + StockDb.COLUMN_NAME_CODE + " TEXT,"
				+ StockDb.COLUMN_NAME_MARKET_NAME + " TEXT,"
				+ StockDb.COLUMN_NAME_STOCK_TYPE + " TEXT,"
				+ StockDb.COLUMN_NAME_FO_EXPIRY + " TEXT,"
				+ StockDb.COLUMN_NAME_OPTION_TYPE + " TEXT,"
				+ StockDb.COLUMN_NAME_FO_SPRICE + " TEXT,"
	            + StockDb.COLUMN_NAME_LAST_PRICE + " FLOAT,"
	            + StockDb.COLUMN_NAME_CHANGE + " FLOAT,"
				+ StockDb.COLUMN_NAME_PCHANGE + " FLOAT,"
				+ StockDb.COLUMN_NAME_LAST_UPDATE + " TEXT);";

		/**
		 * view holds 1 or 0 as written by updateIndexRec. The migrations seed rows whose market
		 * equals their index name, which is the match that getMarketRec and deleteIndexRec rely
		 * on.
		 */
		private static final String DATABASE_CREATE_INDEX_WATCH = "CREATE TABLE "
				+ StockDb.TABLE_NAME_NSE_INDEX + " ("
				+ StockDb._ID + " INTEGER PRIMARY KEY,"
				+ StockDb.COLUMN_NAME_INDEX_NAME + " TEXT,"
				+ StockDb.COLUMN_NAME_VIEW + " INTEGER,"
	            + StockDb.COLUMN_NAME_MARKET_NAME + " TEXT,"
	            + StockDb.COLUMN_NAME_LAST_UPDATE + " TEXT,"
				+ StockDb.COLUMN_NAME_LAST_PRICE + " FLOAT,"
	            + StockDb.COLUMN_NAME_CHANGE + " FLOAT,"
	            + StockDb.COLUMN_NAME_PCHANGE + " FLOAT,"
	            + StockDb.COLUMN_NAME_COUNTRY + " TEXT);";

		/**
		 * currentselect flags which portfolio is chosen, and it is written by
		 * updatePortfolio(long, int).
		 */
		private static final String DATABASE_CREATE_PORT_LIST = "CREATE TABLE "
			+ StockDb.TABLE_NAME_PORTFOLIO_LIST + " ("
			+ StockDb._ID + " INTEGER PRIMARY KEY,"
			+ StockDb.COLUMN_NAME_PNAME + " TEXT,"
			+ StockDb.COLUMN_NAME_SELECT + " INTEGER);";

		/**
		 * Each holding points at its portfolio through portfolioid, which references
		 * portfolio_list._id with ON UPDATE CASCADE. Holdings are not removed when their portfolio
		 * is deleted; deleteAllPortfolioRec does that separately.
		 */
		private static final String DATABASE_CREATE_PORT_WATCH = "CREATE TABLE "
			+ StockDb.TABLE_NAME_PORTFOLIO + " ("
			+ StockDb._ID + " INTEGER PRIMARY KEY,"
			+ StockDb.COLUMN_NAME_PURCH_DATE + " INTEGER,"
			+ StockDb.COLUMN_NAME_CODE + " TEXT,"
			+ StockDb.COLUMN_NAME_MARKET_NAME + " TEXT,"
			+ StockDb.COLUMN_NAME_STOCK_TYPE + " TEXT,"
			+ StockDb.COLUMN_NAME_FO_EXPIRY + " TEXT,"
			+ StockDb.COLUMN_NAME_OPTION_TYPE + " TEXT,"
			+ StockDb.COLUMN_NAME_FO_SPRICE + " TEXT,"
			+ StockDb.COLUMN_NAME_PURCH_TYPE + " TEXT,"
			+ StockDb.COLUMN_NAME_PURCH_UNIT + " INTEGER,"
			+ StockDb.COLUMN_NAME_PURCH_PRICE + " FLOAT,"
	        + StockDb.COLUMN_NAME_LAST_PRICE + " FLOAT,"
	        + StockDb.COLUMN_NAME_CHANGE + " FLOAT,"
			+ StockDb.COLUMN_NAME_PCHANGE + " FLOAT,"
			+ StockDb.COLUMN_NAME_LAST_UPDATE + " TEXT,"
			+ StockDb.COLUMN_NAME_PID + " INTEGER REFERENCES " + StockDb.TABLE_NAME_PORTFOLIO_LIST + "(" + StockDb._ID + ") on UPDATE CASCADE);";

		/**
		 * Used to read and write the "country" preferences and, in migration 3, to reach the
		 * content resolver.
		 */
		private Context m_context;

		/**
		 * Shared by every caller of getHelper. searchStock looks the helper up through it again
		 * instead of using this.
		 */
		static DatabaseHelper instance = null;
		
		public DatabaseHelper(Context context) { 
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			m_context = context;
		}

		/**
		 * Synchronized so that two threads cannot each build a helper. The context from the first
		 * call is kept for the life of the process, and later contexts are ignored.
		 */
		public static synchronized DatabaseHelper getHelper(Context context) {
	        if (instance == null)
	             instance = new DatabaseHelper(context);

	        return instance;
	     }

		/**
		 * A fresh install gets the final schema directly and runs no migrations. Like migration
		 * 2 it gets the current "myportfolio" row, so holdings always have a portfolio; it has no
		 * seeded index rows and no preference changes.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_STOCK_SYMBOLS);
			db.execSQL(DATABASE_CREATE_STOCK_WATCH);
			db.execSQL(DATABASE_CREATE_FO_WATCH);
			db.execSQL(DATABASE_CREATE_INDEX_WATCH);
			db.execSQL(DATABASE_CREATE_PORT_LIST);
			db.execSQL(DATABASE_CREATE_PORT_WATCH);
			// The table is empty at this point, so this row gets _ID 1. That matches the pid of 1
			// that migration 2 gives to existing holdings.
			ContentValues values = new ContentValues();
			values.put(StockDb.COLUMN_NAME_PNAME, "myportfolio");
			values.put(StockDb.COLUMN_NAME_SELECT, 1);
			db.insert(StockDb.TABLE_NAME_PORTFOLIO_LIST, StockDb.COLUMN_NAME_PNAME, values);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each case falls through so that all later migrations are applied too.
			switch (oldVersion) {
			// An old version of 1 builds the portfolio table here, then runs every case below. For
			// example, oldVersion 12 clears the symbol flag, runs migrations 13 to 18, leaves the
			// switch at the break, and then runs 19 and 20 after it.
			case 1:
				// Only the columns that the migrations below do not add themselves.
				db.execSQL("CREATE TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ("
							+ StockDb._ID + " INTEGER PRIMARY KEY,"
				            + StockDb.COLUMN_NAME_PURCH_DATE + " INTEGER,"
				            + StockDb.COLUMN_NAME_CODE + " TEXT,"
				            + StockDb.COLUMN_NAME_PURCH_UNIT + " INTEGER,"
				            + StockDb.COLUMN_NAME_PURCH_PRICE + " FLOAT);"
				);
				
			// Migration 2 creates portfolio_list and adds the portfolioid column. Later migrations
			// that add portfolio columns depend on it having run first.
			case 2:
				migrate_version2(db);
			case 3:
				migrate_version3(db);
			case 4:
				migrate_version4(db); 	
	        case 5:
	        	migrate_version5(db);	
	        case 6:
	        	migrate_version6(db);
	        case 7:
	            // nothing to do
	        case 8:
	            // nothing to do
	        case 9:
	            // nothing to do
	        case 10:
	            // nothing to do
	        case 11:
	            // nothing to do
	        case 12:
	        	// Clears the "symbol" flag, so getStockSymbolExact returns null until the flag is
	        	// set again.
	        	symbolUpdate();
	        case 13:
	        	migrate_version13(db);
	        case 14:
	        	migrate_version14(db);
	        case 15:
	        	migrate_version15(db);
	        case 16:
				migrate_version16();
	        case 17:
	        	migrate_version17(db);
	        case 18:
	        	migrate_version18(db);
	            // This break skips case 19's own break, but the switch still reaches
	            // migrate_version19 and migrate_version20 after it.
	            break;
	        // A database at version 19 applies only migrations 19 and 20.
	        case 19:
	            break;
	        // A database at version 20 needs only the new symbol version columns. The return keeps
	        // the code after the switch from adding them a second time, which ALTER TABLE would
	        // reject.
	        case 20:
	        	migrate_version20(db);
	        	return;
	        // Any old version outside 1 to 20 returns here without running migrate_version19. A
	        // new schema version needs its own case above so the upgrade is not skipped.
	        default:
	            return;
			}
			// Reached only from cases 1 to 19. Migration 19 re-runs the index reseed of migration
			// 18, then migration 20 adds the version columns.
			migrate_version19(db);
			migrate_version20(db);
		}
		
		/**
		 * Sets columnName to columnValue on every row of Table. It updates the rows one at a time
		 * by the _ID values a cursor returns, so an empty table changes nothing.
		 */
		public void updateColumnValues(SQLiteDatabase db, String Table,  String columnName, String columnValue)
		{
			ContentValues values = new ContentValues();
			values.put(columnName, columnValue);
			// Only _ID is fetched, because each update below matches a single row by its id.
			Cursor cursor = db.query(Table, new String[] {StockDb._ID}, null, null, null, null, null);
			
			if(cursor == null){
				return;
			}
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				db.update(Table, values, new String(StockDb._ID + "=?"),
						new String[] {cursor.getString(
								cursor.getColumnIndex(StockDb._ID))});
				cursor.moveToNext();
			}
			cursor.close();
		}
		/**
		 * Fills in columnValue only on rows whose column is null, empty, or exactly the lowercase
		 * text "nse". SQLite's = is case-sensitive here, so a value of "NSE" is left as it is.
		 */
		public void updateColumnNullValues(SQLiteDatabase db, String Table,  String columnName, String columnValue)
		{
			ContentValues values = new ContentValues();
			values.put(columnName, columnValue);
			
			Cursor cursor = db.query(Table, new String[] {StockDb._ID}, 
						( new String(columnName + " is null or " + columnName + " = ? or " + columnName  + " = ?")),
						new String[] {"", "nse"}, null, null, null);
			
			if(cursor == null){
				return;
			}
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				db.update(Table, values, new String(StockDb._ID + "=?"),
						new String[] {cursor.getString(
								cursor.getColumnIndex(StockDb._ID))});
				cursor.moveToNext();
			}
			cursor.close();
		}

		/**
		 * Replaces one value with another in a single column. For example, with ifColumnValue
		 * "EQUITY" and columnValue "STOCK", every row typed EQUITY becomes STOCK and all other
		 * rows are untouched.
		 */
		public void updateIfColumnValues(SQLiteDatabase db, String Table,  
				String columnName, String ifColumnValue, String columnValue)
		{
			ContentValues values = new ContentValues();
			values.put(columnName, columnValue);
			Cursor cursor = db.query(Table, new String[] {StockDb._ID}, 
					(new String(columnName + "=?")), 
					new String[] {ifColumnValue}, null, null, null);
			if(cursor == null){
				return;
			}
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				db.update(Table, values, new String(StockDb._ID + "=?"),
						new String[] {cursor.getString(
								cursor.getColumnIndex(StockDb._ID))});
				cursor.moveToNext();
			}
			cursor.close();
		}

		/**
		 * Takes the caller's db so that updateSymbols can insert inside its open transaction.
		 * insert reports failure as -1, which is turned into an SQLException here so that the
		 * transaction rolls back.
		 */
		public long addToStockSymbol(ContentValues dbvalue, SQLiteDatabase db){
			long rowID = db.insert(StockDb.TABLE_NAME_STOCK_SYMBOLS, StockDb.COLUMN_NAME_CODE, dbvalue);
			
			if (rowID <= 0) {
				throw new SQLException("Failed to insert row into ");
			}
			return rowID;
		}

		/**
		 * Skips the insert when any row already has the same code, whatever its market. So a code
		 * held under one market blocks adding it under another.
		 */
		public void addStocktoWatch(ContentValues dbvalue){
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor;
			String code = dbvalue.getAsString(StockDb.COLUMN_NAME_CODE);
			String[] args = {code};
			cursor = db.query(StockDb.TABLE_NAME_NSE_STOCKS, new String[] {StockDb._ID},
	        		(new String(StockDb.COLUMN_NAME_CODE + "=?")), args,
	        		null, null, null);	
			
	        // The count is read before close, because a closed cursor cannot report it.
	        if (cursor != null) {
	            int count = cursor.getCount();
	            cursor.close();
	            if (count > 0) {
	            	return;
	            }
	        }
			long rowID = db.insert(StockDb.TABLE_NAME_NSE_STOCKS, StockDb.COLUMN_NAME_CODE, dbvalue);
			if (rowID <= 0) {
				throw new SQLException("Failed to insert row into ");
			}
			return;
		}

		/**
		 * For callers outside an upgrade, this opens the writable database itself.
		 */
		public void addIndextoWatch(ContentValues dbvalue)
		{
			SQLiteDatabase db = getWritableDatabase();
			addIndextoWatch(dbvalue, db);
		}

		/**
		 * Inside onUpgrade the db passed in must be used: calling getWritableDatabase there would
		 * try to reopen the database that is still being upgraded. Duplicates are detected by
		 * index name alone.
		 */
		public void addIndextoWatch(ContentValues dbvalue, SQLiteDatabase db)
		{
			Cursor cursor;
			String index = dbvalue.getAsString(StockDb.COLUMN_NAME_INDEX_NAME);
			String[] args = {index};
			cursor = db.query(StockDb.TABLE_NAME_NSE_INDEX, new String[] {StockDb._ID},
	        		(new String(StockDb.COLUMN_NAME_INDEX_NAME + "=?")), args,
	        		null, null, null);	
			
	        if (cursor != null) {
	            int count = cursor.getCount();
	            cursor.close();
	            if (count > 0) {
	            	return;
	            }
	        }
			long rowID = db.insert(StockDb.TABLE_NAME_NSE_INDEX, StockDb.COLUMN_NAME_INDEX_NAME, dbvalue);
			if (rowID <= 0) {
				throw new SQLException("Failed to insert row into ");
			}
			return;
		}

		public void addFOtoWatch(ContentValues dbvalue){
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor;
			String code = dbvalue.getAsString(StockDb.COLUMN_NAME_CODE);
			String type = dbvalue.getAsString(StockDb.COLUMN_NAME_STOCK_TYPE);
			String expiry = dbvalue.getAsString(StockDb.COLUMN_NAME_FO_EXPIRY);
			String query;
			String[] args = null;
			
			// type must not be null, or equals throws. Futures are matched on code and expiry
			// only, so a second future with the same code and expiry is not added. Any other type
			// is treated as an option, which also needs a matching option type and strike price.
			if(type.equals("STOCKFUTURES") || type.equals("INDEXFUTURES")) {
				args = new String[] {code, expiry};
				query = StockDb.COLUMN_NAME_CODE + "=? and " + 
							StockDb.COLUMN_NAME_FO_EXPIRY + "=?";
			}
			else {
				String optiontype = dbvalue.getAsString(StockDb.COLUMN_NAME_OPTION_TYPE);
				String strprice = dbvalue.getAsString(StockDb.COLUMN_NAME_FO_SPRICE);
				args = new String[] {code, expiry, optiontype, strprice};
				query = StockDb.COLUMN_NAME_CODE + "=? and " + 
						StockDb.COLUMN_NAME_FO_EXPIRY + "=? and " +
						StockDb.COLUMN_NAME_OPTION_TYPE + "=? and " +
						StockDb.COLUMN_NAME_FO_SPRICE + "=?";
			}
			
			cursor = db.query(StockDb.TABLE_NAME_FO_WATCH, new String[] {StockDb._ID},
	        		(new String(query)), args, null, null, null);	
			
	        if (cursor != null) {
	            int count = cursor.getCount();
	            cursor.close();
	            if (count > 0) {
	            	return;
	            }
	            
	        }
			long rowID = db.insert(StockDb.TABLE_NAME_FO_WATCH, StockDb.COLUMN_NAME_CODE, dbvalue);
			if (rowID <= 0) {
				throw new SQLException("Failed to insert row into ");
			}
		}

		/**
		 * Stores exactly the values given, so the caller must put the portfolioid column in
		 * dbvalue itself.
		 */
		public void addStocktoPortfolio(ContentValues dbvalue, int pid){
			SQLiteDatabase db = getWritableDatabase();
			long rowID = db.insert(StockDb.TABLE_NAME_PORTFOLIO, StockDb.COLUMN_NAME_CODE, dbvalue);
			if (rowID <= 0) {
				throw new SQLException("Failed to insert row into ");
			}
		}

	    /**
	     * Returns the new _id, which becomes the portfolioid that the holdings in this portfolio
	     * carry.
	     */
	    public long addNametoPortfolio(ContentValues values) {
	        SQLiteDatabase db = getWritableDatabase();
			long rowID = db.insert(StockDb.TABLE_NAME_PORTFOLIO_LIST, StockDb.COLUMN_NAME_PNAME, values);
	
	        if (rowID <= 0) {
	            throw new SQLException("Failed to insert row into ");
	        }
	        return rowID;
	    }
	    	    
	    /**
	     * Both delete methods return true only when at least one row was removed. This one removes
	     * a single row by its id.
	     */
	    public boolean deleteStockRec(long rowId) {
	    	SQLiteDatabase db = getWritableDatabase();
	        return db.delete(StockDb.TABLE_NAME_NSE_STOCKS,
	        		StockDb._ID + "=?",
	                        new String[] {String.valueOf(rowId)}) > 0;
	    }

	    /**
	     * Removes the watch rows that match both code and market.
	     */
	    public boolean deleteStockRec(String code, String market) {
	    	SQLiteDatabase db = getWritableDatabase();
	        return db.delete(StockDb.TABLE_NAME_NSE_STOCKS,
	        		StockDb.COLUMN_NAME_CODE + "=? and " + StockDb.COLUMN_NAME_MARKET_NAME + "=?",
	        		new String[] {code, market}) > 0;
	    }

	    /**
	     * indexName is matched against both the index name and the market columns. That finds only
	     * rows seeded with equal values, such as a row whose name and market are both "NSE".
	     */
	    public boolean deleteIndexRec(String indexName, SQLiteDatabase db) {
	        return db.delete(StockDb.TABLE_NAME_NSE_INDEX,
	        		 StockDb.COLUMN_NAME_INDEX_NAME + "=? and " + StockDb.COLUMN_NAME_MARKET_NAME + "=?",
	        		 new String[] {indexName, indexName}) > 0;
	    }

	    public boolean deleteFORec(int rowId) {
	        SQLiteDatabase db = getWritableDatabase();
	        return db.delete(StockDb.TABLE_NAME_FO_WATCH,
	        		StockDb._ID + "=?",
	                new String[] {String.valueOf(rowId)}) > 0;
	    }

	    public boolean deletePortfolioRec(long rowId) {
	        return getWritableDatabase().delete(StockDb.TABLE_NAME_PORTFOLIO,
	        		StockDb._ID + "=?", new String[] {String.valueOf(rowId)}) > 0;
	    }

	    /**
	     * Removes only the portfolio_list row; holdings that carry this pid stay until
	     * deleteAllPortfolioRec is called.
	     */
	    public boolean deletePortfolio(int pid) {
	    	SQLiteDatabase db = getWritableDatabase();
	        if (db.delete(StockDb.TABLE_NAME_PORTFOLIO_LIST,
	        		StockDb._ID + "=?", new String[] {String.valueOf(pid)}) > 0) {
	        	return true;
	        }
	        return false;
	    }

	    public boolean deleteAllPortfolioRec(int pid) {
	        return getWritableDatabase().delete(StockDb.TABLE_NAME_PORTFOLIO,
	        		StockDb.COLUMN_NAME_PID + "=?", new String[] {String.valueOf(pid)}) > 0;
	    }
	    
	    /**
	     * Empties the symbol table for every exchange, so getSymbolVersionInDb then reports 0 and
	     * 0.
	     */
	    public boolean deleteStockSymbol() {
	    	SQLiteDatabase db = getWritableDatabase();
	        return db.delete(StockDb.TABLE_NAME_STOCK_SYMBOLS, null, null) > 0;
	    }

	    /**
	     * sortby is used as the ORDER BY clause, for example "code" or "pchange DESC". Null leaves
	     * the order to SQLite.
	     */
	    public Cursor getStockWatchRec(String sortby) {
	    	SQLiteDatabase db = getReadableDatabase();

	        return db.query(StockDb.TABLE_NAME_NSE_STOCKS,
	        		new String[] {StockDb._ID, StockDb.COLUMN_NAME_CODE, StockDb.COLUMN_NAME_MARKET_NAME,
	        			StockDb.COLUMN_NAME_CHANGE, StockDb.COLUMN_NAME_LAST_PRICE,
						StockDb.COLUMN_NAME_PCHANGE, StockDb.COLUMN_NAME_LAST_UPDATE},
	                        null, null, null, null, sortby);
	    }

	    /**
	     * market must not be null. An empty market returns every index row, and any other value
	     * only that market's rows; both are ordered by index name.
	     */
	    public Cursor getIndexWatchRec(String market) {
	    	
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor wCursor;
	    	if(!market.isEmpty()) {
	    		wCursor = db.query(StockDb.TABLE_NAME_NSE_INDEX,
	    			new String[] {StockDb._ID, StockDb.COLUMN_NAME_INDEX_NAME, StockDb.COLUMN_NAME_VIEW, 
	    				StockDb.COLUMN_NAME_CHANGE, StockDb.COLUMN_NAME_LAST_PRICE,
	    				StockDb.COLUMN_NAME_PCHANGE, StockDb.COLUMN_NAME_LAST_UPDATE}, 
	    			new String(StockDb.COLUMN_NAME_MARKET_NAME + "=?"), 
	                new String[] {market}, 
	                null, null, StockDb.COLUMN_NAME_INDEX_NAME);
	    	}
	    	else {
	    		wCursor = db.query(StockDb.TABLE_NAME_NSE_INDEX,
	    			new String[] {StockDb._ID, StockDb.COLUMN_NAME_INDEX_NAME, StockDb.COLUMN_NAME_VIEW, 
	    				StockDb.COLUMN_NAME_CHANGE, StockDb.COLUMN_NAME_LAST_PRICE,
	    				StockDb.COLUMN_NAME_PCHANGE, StockDb.COLUMN_NAME_LAST_UPDATE}, null, null, null, null, StockDb.COLUMN_NAME_INDEX_NAME);
	    	}
			return wCursor;
	    }

	    public Cursor getFOWatchRec() {
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor wCursor;
	    	wCursor = db.query(StockDb.TABLE_NAME_FO_WATCH,
	    			new String[] {StockDb._ID, StockDb.COLUMN_NAME_CODE, StockDb.COLUMN_NAME_COMP_NAME,
	    				StockDb.COLUMN_NAME_MARKET_NAME, StockDb.COLUMN_NAME_STOCK_TYPE,
	    				StockDb.COLUMN_NAME_FO_EXPIRY, StockDb.COLUMN_NAME_OPTION_TYPE,
	    				StockDb.COLUMN_NAME_FO_SPRICE, StockDb.COLUMN_NAME_CHANGE,
	    				StockDb.COLUMN_NAME_LAST_PRICE,	StockDb.COLUMN_NAME_PCHANGE}, 
	        		null, null, null, null, null);
			return wCursor;
	    }

	    /**
	     * Returns only ids, for callers that need to know whether symbols are present or how many
	     * there are.
	     */
	    public Cursor getStockSymbolRec() {
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor wCursor;

	    	wCursor = db.query(StockDb.TABLE_NAME_STOCK_SYMBOLS,
	    			new String[] {StockDb._ID},
	        		null, null, null, null, null);
			return wCursor;
	    }

	    /**
	     * Returns null, not an empty cursor, while the "symbol" preference is false or unset.
	     * symbolUpdate clears that flag, so callers must check for null. Otherwise the match is
	     * exact, either on the code or on the company name.
	     */
	    public Cursor getStockSymbolExact(String arg) {
	    	SharedPreferences  preferences = m_context.getSharedPreferences("country", Context.MODE_PRIVATE);
	    	if(!preferences.getBoolean("symbol", false))
	    		return null;

	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor wCursor;

			wCursor = db.query(StockDb.TABLE_NAME_STOCK_SYMBOLS,
					new String[] {StockDb._ID, StockDb.COLUMN_NAME_CODE, StockDb.COLUMN_NAME_MARKET_NAME, StockDb.COLUMN_NAME_COMP_NAME},
					StockDb.COLUMN_NAME_CODE + " =? or " + 
					StockDb.COLUMN_NAME_COMP_NAME + " =? ", new String[] {arg, arg},
					null, null, null);
			return wCursor;
	    }

	    /**
	     * Matches arg anywhere in the code or the company name. For example, "inf" finds "INFY",
	     * since SQLite's LIKE ignores ASCII case. A % or _ inside arg acts as a wildcard.
	     */
	    public Cursor getStockSymbolRec(String arg) {
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor wCursor;

			wCursor = db.query(StockDb.TABLE_NAME_STOCK_SYMBOLS,
  					new String[]{StockDb._ID, StockDb.COLUMN_NAME_CODE, StockDb.COLUMN_NAME_MARKET_NAME, StockDb.COLUMN_NAME_COMP_NAME},
	    			StockDb.COLUMN_NAME_CODE + " LIKE ? or " + 
	    			StockDb.COLUMN_NAME_COMP_NAME + " LIKE ? ", new String[] {"%"+arg+"%", "%"+arg+"%"},
					null, null, null);
			return wCursor;
	    }

	    public List<HashMap<String, String>> searchStock(String query, String orderby,
				Context context, StockClient.SearchSymbolType symtype) {
			List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

			// This always searches with substring matching and never uses the "symbol" flag that
			// getStockSymbolExact checks.
			Cursor wCursor = DatabaseHelper.getHelper(context).getStockSymbolRec(query);

			if(wCursor != null) {
				wCursor.moveToFirst();
				while (!wCursor.isAfterLast()) {
					HashMap<String, String> map = new HashMap<String, String>();

					String code = wCursor.getString(wCursor.getColumnIndex(StockDb.COLUMN_NAME_CODE));
					String market = wCursor.getString(wCursor.getColumnIndex(StockDb.COLUMN_NAME_MARKET_NAME));
					String company_name = wCursor.getString(wCursor.getColumnIndex(StockDb.COLUMN_NAME_COMP_NAME));
						
					// Joins market and code, giving for example "NSE:INFY". Rows are returned in
					// cursor order.
					map.put("code", market+":"+code);
					map.put("name", company_name);

					wCursor.moveToNext();
					fillMaps.add(map);
				}
	     
				wCursor.close();
			}
	     
			return fillMaps;
		}

	    /**
	     * The two-argument form opens its own handle. Unlike the index and F&O updates, neither
	     * form throws when no row matches.
	     */
	    public void updateStockWatchRec(long rowId, ContentValues args) {
	    	SQLiteDatabase db = getWritableDatabase();
	    	updateStockWatchRec(rowId, args, db);
	    }

	    public void updateStockWatchRec(long rowId, ContentValues args, SQLiteDatabase db) {
	    	db.update(StockDb.TABLE_NAME_NSE_STOCKS, args,
	    			new String(StockDb._ID + "=?"),
	    			new String[] {String.valueOf(rowId)});
	    }

	    /**
	     * Stores 1 for checked and 0 otherwise. The column's INTEGER affinity turns the text "1"
	     * into a number. It throws SQLException when no row has that id.
	     */
	    public void updateIndexRec(long rowId, Boolean checked) {
	        SQLiteDatabase db = getWritableDatabase();
	        int value = (checked == true) ? 1 : 0;
	        ContentValues values = new ContentValues();
	        values.put(StockDb.COLUMN_NAME_VIEW, Integer.toString(value));
	        if (db.update(StockDb.TABLE_NAME_NSE_INDEX, values,
	        		new String(StockDb._ID + "=?"),
	                        new String[] {String.valueOf(rowId)}) <= 0) {
	            throw new SQLException("Failed to insert row into ");
	        }
	    }

	    /**
	     * Both forms throw SQLException when rowId matches no index row.
	     */
	    public void updateIndexWatchRec(long rowId, ContentValues args) {
	    	SQLiteDatabase db = getWritableDatabase();
	    	updateIndexWatchRec(rowId, args, db);
	    }

	    public void updateIndexWatchRec(long rowId, ContentValues args, SQLiteDatabase db) {
	    	if (db.update(StockDb.TABLE_NAME_NSE_INDEX, args,
	    			new String(StockDb._ID + "=?"),
	    			new String[] {String.valueOf(rowId)}) <= 0) {
	    		throw new SQLException("Failed to insert row into ");
	    	}
	    }

	    /**
	     * Both forms throw SQLException when rowId matches no F&O row.
	     */
	    public void updateFOWatchRec(long rowId, ContentValues args) {
	    	SQLiteDatabase db = getWritableDatabase();
	    	updateFOWatchRec(rowId, args, db);
	    }

	    public void updateFOWatchRec(long rowId, ContentValues args, SQLiteDatabase db) {
	    	if (db.update(StockDb.TABLE_NAME_FO_WATCH, args,
	    			new String(StockDb._ID + "=?"),
	    			new String[] {String.valueOf(rowId)}) <= 0) {
	    		throw new SQLException("Failed to insert row into ");
	    	}
	    }

	    /**
	     * Both forms leave the table unchanged without error when rowId matches no holding.
	     */
	    public void updatePortfolioWatchRec(long rowId, ContentValues args) {
	    	SQLiteDatabase db = getWritableDatabase();
	    	updatePortfolioWatchRec(rowId, args, db);
	    }

	    public void updatePortfolioWatchRec(long rowId, ContentValues args, SQLiteDatabase db) {
	    	db.update(StockDb.TABLE_NAME_PORTFOLIO, args,
	    			new String(StockDb._ID + "=?"),
	    			new String[] {String.valueOf(rowId)});
	    }

	    /**
	     * An id that is not in portfolio_list is ignored without error. The update's own failure
	     * is raised only when the row was seen to exist first.
	     */
	    public void updatePortfolio(long rowId, int currentselect) {
	    	SQLiteDatabase db = getWritableDatabase();
	        Cursor pCursor = db.query(StockDb.TABLE_NAME_PORTFOLIO_LIST,
	        		new String[] {StockDb._ID}, 
	        		new String(StockDb._ID + "=?"), 
	                new String[] {String.valueOf(rowId)}, null, null, null);
	        
	        if (pCursor != null) {
	            int count = pCursor.getCount();
	            pCursor.close();
	            if (count > 0) {
	            	ContentValues values = new ContentValues();
	    			values.put(StockDb.COLUMN_NAME_SELECT, currentselect);
	    			
	    			if (db.update(StockDb.TABLE_NAME_PORTFOLIO_LIST, values,
	    					new String(StockDb._ID + "=?"),
	    					new String[] {String.valueOf(rowId)}) <= 0) {
	    				throw new SQLException("Failed to insert row into ");
	    			}
	            }
	        }
	    }

	    /**
	     * Renames a portfolio and throws SQLException when no portfolio has that id.
	     */
	    public void updatePortfolio(long rowId, String pname) {
	    	SQLiteDatabase db = getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(StockDb.COLUMN_NAME_PNAME, pname);
	        if (db.update(StockDb.TABLE_NAME_PORTFOLIO_LIST, values,
	        		new String(StockDb._ID + "=?"),
	                        new String[] {String.valueOf(rowId)}) <= 0) {
	            throw new SQLException("Failed to insert row into ");
	        }
	    }

	    public Cursor getPortList() {
	    	SQLiteDatabase db = getReadableDatabase();
	        return db.query(StockDb.TABLE_NAME_PORTFOLIO_LIST,
	        		new String[] {StockDb._ID, StockDb.COLUMN_NAME_PNAME,
	        			StockDb.COLUMN_NAME_SELECT},
	                null, null, null, null, null);
	    }

	    /**
	     * The overload is chosen by the argument's type: an int selects every holding of one
	     * portfolio, and a long selects one holding by its row id. So passing an int literal never
	     * looks up a row id.
	     */
	    public Cursor getPortfolioWatchRec(int portfolioid) {
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor wCursor;
	    	wCursor = db.query(StockDb.TABLE_NAME_PORTFOLIO,
	    			new String[] {StockDb._ID, StockDb.COLUMN_NAME_PURCH_DATE,
	    			StockDb.COLUMN_NAME_CODE, StockDb.COLUMN_NAME_STOCK_TYPE,
	    			StockDb.COLUMN_NAME_FO_EXPIRY, StockDb.COLUMN_NAME_OPTION_TYPE,
	    			StockDb.COLUMN_NAME_FO_SPRICE, StockDb.COLUMN_NAME_PURCH_UNIT,
	    			StockDb.COLUMN_NAME_PURCH_PRICE, StockDb.COLUMN_NAME_LAST_PRICE,
					StockDb.COLUMN_NAME_CHANGE, StockDb.COLUMN_NAME_PCHANGE,
	    			StockDb.COLUMN_NAME_PURCH_TYPE, StockDb.COLUMN_NAME_MARKET_NAME,
					StockDb.COLUMN_NAME_LAST_UPDATE},
			        new String(StockDb.COLUMN_NAME_PID + "=?"),
			        new String[] {String.valueOf(portfolioid)}, null, null, null);

	        return wCursor;
	    }

	    /**
	     * Returns the portfolioid of the holding but, unlike the per-portfolio query, no change,
	     * pchange or lastupdated columns.
	     */
	    public Cursor getPortfolioWatchRec(long rowId) {
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor wCursor;
	    	wCursor = db.query(StockDb.TABLE_NAME_PORTFOLIO,
	    			new String[] {StockDb._ID, StockDb.COLUMN_NAME_PURCH_DATE,
	    			StockDb.COLUMN_NAME_CODE, StockDb.COLUMN_NAME_STOCK_TYPE,
	    			StockDb.COLUMN_NAME_FO_EXPIRY, StockDb.COLUMN_NAME_OPTION_TYPE,
	    			StockDb.COLUMN_NAME_FO_SPRICE, StockDb.COLUMN_NAME_PURCH_UNIT,
	    			StockDb.COLUMN_NAME_PURCH_PRICE, StockDb.COLUMN_NAME_LAST_PRICE,
	    			StockDb.COLUMN_NAME_PURCH_TYPE, StockDb.COLUMN_NAME_MARKET_NAME,
	    			StockDb.COLUMN_NAME_PID},
			        new String(StockDb._ID + "=?"),
			        new String[] {String.valueOf(rowId)}, null, null, null);

	        return wCursor;
	    }

	    /**
	     * The comparison is between two columns, not against a value. It returns the index rows
	     * whose market equals their own index name, as the migrations seed them.
	     */
	    public Cursor getMarketRec() {
	    	SQLiteDatabase db = getReadableDatabase();
	        return db.rawQuery("select * from " + StockDb.TABLE_NAME_NSE_INDEX +
	        			" where  " + StockDb.COLUMN_NAME_MARKET_NAME + "=" +
	        			StockDb.COLUMN_NAME_INDEX_NAME, null);
	    }

		/**
		 * commit writes the preference synchronously before returning, so a lookup that runs right
		 * after an upgrade already sees the flag as false.
		 */
		public void symbolUpdate() {
	    	SharedPreferences  preferences = m_context.getSharedPreferences("country", Context.MODE_MULTI_PROCESS);
	    	SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("symbol", false);
			edit.commit();
		}

		/**
		 * The symbol service's versions of an exchange are kept on its rows in stock_symbols: each
		 * row holds the snapshot it belongs to and the last update applied; no rows give 0 and 0.
		 */
		public ResultPair getSymbolVersionInDb(String exchangeCode) {
			// An aggregate query with no GROUP BY always yields exactly one row, so moveToFirst
			// lands on it even when the exchange has no rows. Rows written before uversion was set
			// hold NULL there, which MAX skips. For example, rows with sversion 3 and 4 give a
			// snapshot version of 4.
			Cursor c = getReadableDatabase().rawQuery("SELECT IFNULL(MAX(" + StockDb.COLUMN_NAME_SNAPSHOT_VERSION
					+ "), 0), IFNULL(MAX(" + StockDb.COLUMN_NAME_UPDATES_VERSION + "), 0) FROM "
					+ StockDb.TABLE_NAME_STOCK_SYMBOLS + " WHERE " + StockDb.COLUMN_NAME_MARKET_NAME + "=?",
					new String[] {exchangeCode});
			c.moveToFirst();
			ResultPair versions = new ResultPair(c.getLong(0), c.getLong(1));
			c.close();
			return versions;
		}

		/**
		 * A symbol already held for the exchange is replaced, so an update renames it rather than
		 * adding a second row.
		 */
		public boolean updateSymbols(List<StocktrackStockSymbolMessage> items, String exchangeCode, Long localSnapshotVersion) {
			// All items are written in one transaction, so an insert failure for any item rolls
			// back the whole batch. The method then reports false.
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				for (StocktrackStockSymbolMessage item : items) {
					// Deleting and re-inserting gives the symbol a new _id. The new row's uversion
					// is left NULL until updateUpdatesVersion runs.
					db.delete(StockDb.TABLE_NAME_STOCK_SYMBOLS, StockDb.COLUMN_NAME_MARKET_NAME + "=? and "
							+ StockDb.COLUMN_NAME_CODE + "=?", new String[] {exchangeCode, item.getS()});
					ContentValues values = new ContentValues();
					values.put(StockDb.COLUMN_NAME_COMP_NAME, item.getL());
					values.put(StockDb.COLUMN_NAME_CODE, item.getS());
					values.put(StockDb.COLUMN_NAME_MARKET_NAME, exchangeCode);
					values.put(StockDb.COLUMN_NAME_SNAPSHOT_VERSION, localSnapshotVersion);
					addToStockSymbol(values, db);
				}
				db.setTransactionSuccessful();
				return true;
			} catch (SQLException e) {
				return false;
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Writes the same updates version onto every row of the exchange. Rows inserted later keep
		 * NULL until this is called again.
		 */
		public void updateUpdatesVersion(String exchangeCode, Long updatesVersion) {
			ContentValues values = new ContentValues();
			values.put(StockDb.COLUMN_NAME_UPDATES_VERSION, updatesVersion);
			getWritableDatabase().update(StockDb.TABLE_NAME_STOCK_SYMBOLS, values,
					StockDb.COLUMN_NAME_MARKET_NAME + "=?", new String[] {exchangeCode});
		}

		/**
		 * Nothing to store: updateSymbols has written the snapshot's version on each of its rows.
		 */
		public void updateSnapshotVersion(String exchangeCode, Long snapshotVersionOnLiveServer) {
		}

		/**
		 * Drops the exchange's rows of older snapshots, with the updates applied to them.
		 */
		public void purgeOldVersionEntries(String exchangeCode, Long currentSnapshotVersion) {
			// Rows whose sversion is NULL fail the < test and are kept. For example, with current
			// version 5, rows from snapshots 3 and 4 are removed and rows from 5 stay.
			getWritableDatabase().delete(StockDb.TABLE_NAME_STOCK_SYMBOLS, StockDb.COLUMN_NAME_MARKET_NAME
					+ "=? and " + StockDb.COLUMN_NAME_SNAPSHOT_VERSION + "<?",
					new String[] {exchangeCode, String.valueOf(currentSnapshotVersion)});
		}
		/**
		 * Runs during the upgrade from version 1 or 2. The portfolio_list table is new, so the
		 * inserted "myportfolio" row takes _ID 1, and all existing holdings are then pointed at
		 * pid 1 and typed EQUITY.
		 */
		private void migrate_version2(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + StockDb.TABLE_NAME_PORTFOLIO_LIST + " ("
		            + StockDb._ID + " INTEGER PRIMARY KEY,"
		            + StockDb.COLUMN_NAME_PNAME + " TEXT,"
		            + StockDb.COLUMN_NAME_SELECT + " INTEGER);");
			
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_STOCK_TYPE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_FO_EXPIRY);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_PID + " INTEGER REFERENCES " + StockDb.TABLE_NAME_PORTFOLIO_LIST + "("+ StockDb._ID + ")");
			
			ContentValues values = new ContentValues();
			values.put(StockDb.COLUMN_NAME_PNAME, "myportfolio");
			values.put(StockDb.COLUMN_NAME_SELECT, Integer.toString(1));
			if (db.insert(StockDb.TABLE_NAME_PORTFOLIO_LIST, StockDb.COLUMN_NAME_PNAME, values) <= 0) {
				throw new SQLException("Failed to insert row into ");
			}
			updateColumnValues(db, StockDb.TABLE_NAME_PORTFOLIO,
					StockDb.COLUMN_NAME_STOCK_TYPE, "EQUITY");
			updateColumnValues(db, StockDb.TABLE_NAME_PORTFOLIO,
	    			StockDb.COLUMN_NAME_PID, Integer.toString(1));
			return;
		}
		
		/**
		 * Sets the saved country to "-IN" and calls resetSC on the app's StockNameProvider. Then
		 * it adds the trade type and market columns and marks every existing holding as a BUY.
		 */
		private void migrate_version3(SQLiteDatabase db) {
			SharedPreferences  preferences = m_context.getSharedPreferences("country", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("name", "-IN");
			edit.commit();

			ContentProviderClient provider;
			StockNameProvider sProvider;
			// getLocalContentProvider returns the provider object only when it runs in this
			// process, and the cast expects the app's own StockNameProvider class. The client is
			// released right after use.
			provider =
					m_context.getContentResolver().acquireContentProviderClient("com.privenix.stocktrack.StockNameProvider");
			sProvider =
					(StockNameProvider) provider.getLocalContentProvider();
			sProvider.resetSC();
			provider.release();

			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_PURCH_TYPE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_MARKET_NAME);
			
			updateColumnValues(db, StockDb.TABLE_NAME_PORTFOLIO,
					StockDb.COLUMN_NAME_PURCH_TYPE, "BUY");
			
			return;
		}

		/**
		 * Fills a market of "NSE" into the stock watch and portfolio rows that have none.
		 */
		private void migrate_version4(SQLiteDatabase db) {
	    		updateColumnNullValues(db, StockDb.TABLE_NAME_NSE_STOCKS,
	    				StockDb.COLUMN_NAME_MARKET_NAME, "NSE");
	    		
	    		updateColumnNullValues(db, StockDb.TABLE_NAME_PORTFOLIO,
	    				StockDb.COLUMN_NAME_MARKET_NAME, "NSE");
		}
		
		/**
		 * After adding the price columns, it seeds one index row per entry of the parsed index
		 * list. Each row uses the index name as its market and starts hidden, with view 0. When no
		 * country is saved, no rows are seeded.
		 */
		private void migrate_version5(SQLiteDatabase db) {
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_LAST_PRICE);
			// Only holdings whose trade type is null, empty or lowercase "nse" are set to BUY;
			// rows already marked BUY keep their value.
			updateColumnNullValues(db, StockDb.TABLE_NAME_PORTFOLIO,
    				StockDb.COLUMN_NAME_PURCH_TYPE, "BUY");
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_NSE_STOCKS + " ADD COLUMN " + StockDb.COLUMN_NAME_LAST_PRICE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_NSE_STOCKS + " ADD COLUMN " + StockDb.COLUMN_NAME_CHANGE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_NSE_STOCKS + " ADD COLUMN " + StockDb.COLUMN_NAME_PCHANGE);
			
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_NSE_INDEX + " ADD COLUMN " + StockDb.COLUMN_NAME_LAST_UPDATE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_NSE_INDEX + " ADD COLUMN " + StockDb.COLUMN_NAME_LAST_PRICE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_NSE_INDEX + " ADD COLUMN " + StockDb.COLUMN_NAME_CHANGE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_NSE_INDEX + " ADD COLUMN " + StockDb.COLUMN_NAME_PCHANGE);
			
			UIConfigParser ucp = UIConfigParser.getInstance(m_context);
			SharedPreferences  preferences = m_context.getSharedPreferences("country", Context.MODE_MULTI_PROCESS);
			String country = preferences.getString("name", "");
			if(!country.isEmpty()) {
				ucp.parse(country);
				for (int i = 0; i < UIConfigParser.m_index_list.size(); i++) {
					ContentValues values = new ContentValues();
		            values.put(StockDb.COLUMN_NAME_INDEX_NAME, UIConfigParser.m_index_list.get(i));
        			values.put(StockDb.COLUMN_NAME_MARKET_NAME, UIConfigParser.m_index_list.get(i));
		            values.put(StockDb.COLUMN_NAME_VIEW, Integer.toString(0));
		            // The insert result is not checked here, so a failed row is skipped without
		            // stopping the migration.
		            db.insert(StockDb.TABLE_NAME_NSE_INDEX, StockDb.COLUMN_NAME_INDEX_NAME, values);
				}
			}
			return;
		}
		/**
		 * Creates the symbol table without the version columns, which migration 20 adds later.
		 */
		private void migrate_version6(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + StockDb.TABLE_NAME_STOCK_SYMBOLS + " ("
		            + StockDb._ID + " INTEGER PRIMARY KEY,"
		            + StockDb.COLUMN_NAME_COMP_NAME + " TEXT,"
		            + StockDb.COLUMN_NAME_CODE + " TEXT,"
					+ StockDb.COLUMN_NAME_MARKET_NAME + " TEXT);");
			return;
		}

		/**
		 * Creates the F&O table without lastupdated, which migration 17 adds. It then renames the
		 * old holding types: EQUITY becomes STOCK and FUTURES becomes STOCKFUTURES.
		 */
		private void migrate_version13(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + StockDb.TABLE_NAME_FO_WATCH + " ("
					+ StockDb._ID + " INTEGER PRIMARY KEY,"
		            + StockDb.COLUMN_NAME_COMP_NAME + " TEXT,"
		            + StockDb.COLUMN_NAME_CODE + " TEXT,"
					+ StockDb.COLUMN_NAME_MARKET_NAME + " TEXT,"
					+ StockDb.COLUMN_NAME_STOCK_TYPE + " TEXT,"
					+ StockDb.COLUMN_NAME_FO_EXPIRY + " TEXT,"
					+ StockDb.COLUMN_NAME_OPTION_TYPE + " TEXT,"
					+ StockDb.COLUMN_NAME_FO_SPRICE + " TEXT,"
		            + StockDb.COLUMN_NAME_LAST_PRICE + " FLOAT,"
		            + StockDb.COLUMN_NAME_CHANGE + " FLOAT,"
					+ StockDb.COLUMN_NAME_PCHANGE + " FLOAT);");
			
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_FO_SPRICE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_OPTION_TYPE);
			
			updateIfColumnValues(db, StockDb.TABLE_NAME_PORTFOLIO,
					StockDb.COLUMN_NAME_STOCK_TYPE, "EQUITY", "STOCK");

			updateIfColumnValues(db, StockDb.TABLE_NAME_PORTFOLIO,
					StockDb.COLUMN_NAME_STOCK_TYPE, "FUTURES", "STOCKFUTURES");
			return;
		}

		/**
		 * Adds a country column to index rows and change columns to holdings. Holdings whose type
		 * is the empty string take the saved country name as their type. Then the symbol flag is
		 * cleared.
		 */
		private void migrate_version14(SQLiteDatabase db) {
			SharedPreferences  preferences = m_context.getSharedPreferences("country", Context.MODE_MULTI_PROCESS);
			String country = preferences.getString("name", "");
			
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_NSE_INDEX + " ADD COLUMN " + StockDb.COLUMN_NAME_COUNTRY);
			
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_PCHANGE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_CHANGE);
			
			updateIfColumnValues(db, StockDb.TABLE_NAME_PORTFOLIO,
					StockDb.COLUMN_NAME_STOCK_TYPE, "", country);
			
			symbolUpdate();
			return;
		}

		/**
		 * Removes the index row whose name and market are both "NSE".
		 */
		private void migrate_version15(SQLiteDatabase db) {
			deleteIndexRec("NSE", db);
		
			return;
		}

		/**
		 * Turns the older country names into the suffix form. For example, "IND" becomes "-IN" and
		 * "UK" becomes "-GB". Any other value, including one already in suffix form, is written
		 * back unchanged or not written at all.
		 */
		private void migrate_version16() {
			String country;
			SharedPreferences  preferences = m_context.getSharedPreferences("country", Context.MODE_MULTI_PROCESS);
			country = preferences.getString("name", "");
			String newName = null;
			if(country.equals("IND")) {
				newName = "-IN";
			}
			else if(country.equals("US")) {
				newName = "-US";
			}
			else if(country.equals("UK")) {
				newName = "-GB";
			}
			else if(country.equals("CAN")) {
				newName = "-CA";
			}
			else if(country.equals("SGX")) {
				newName = "-SG";
			}
			else if(country.equals("THA")) {
				newName = "-TH";
			}
			else if(country.equals("AUS")) {
				newName = "-AU";	
			}
			
			if(newName != null) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("name", newName);
				edit.commit();
			}
		}

		private void migrate_version17(SQLiteDatabase db) {
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_NSE_STOCKS + " ADD COLUMN " + StockDb.COLUMN_NAME_LAST_UPDATE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_PORTFOLIO + " ADD COLUMN " + StockDb.COLUMN_NAME_LAST_UPDATE);
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_FO_WATCH + " ADD COLUMN " + StockDb.COLUMN_NAME_LAST_UPDATE);
			return;
		}

		/**
		 * Does nothing unless the saved country is "-IN". In that case every index row, including
		 * its view setting, is replaced by the freshly parsed list. addIndextoWatch skips a name
		 * that appears twice in the list.
		 */
		public void migrate_version18(SQLiteDatabase db) {
	    	SharedPreferences  preferences = m_context.getSharedPreferences("country", Context.MODE_MULTI_PROCESS);
	    	String country = preferences.getString("name", "");
	    	if(!country.equals("-IN"))
	    		return;
			UIConfigParser ucp = UIConfigParser.getInstance(m_context);
			ucp.parse(country);
			db.delete(StockDb.TABLE_NAME_NSE_INDEX, null, null);
			for (int i = 0; i < UIConfigParser.m_index_list.size(); i++) {
				ContentValues values = new ContentValues();
	            values.put(StockDb.COLUMN_NAME_INDEX_NAME, UIConfigParser.m_index_list.get(i));
    			values.put(StockDb.COLUMN_NAME_MARKET_NAME, UIConfigParser.m_index_list.get(i));
	            values.put(StockDb.COLUMN_NAME_VIEW, Integer.toString(0));
	            addIndextoWatch(values, db);
			}
			return;
		}
		/**
		 * Repeats migration 18's reseed, so databases that reached version 19 get the same index
		 * list.
		 */
		public void migrate_version19(SQLiteDatabase db) {
			migrate_version18(db);
			return;
		}

		/**
		 * Adds the snapshot and update version columns, which are NULL on existing rows, and
		 * clears the symbol flag.
		 */
		private void migrate_version20(SQLiteDatabase db) {
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_STOCK_SYMBOLS + " ADD COLUMN " + StockDb.COLUMN_NAME_SNAPSHOT_VERSION + " INTEGER");
			db.execSQL("ALTER TABLE " + StockDb.TABLE_NAME_STOCK_SYMBOLS + " ADD COLUMN " + StockDb.COLUMN_NAME_UPDATES_VERSION + " INTEGER");
			symbolUpdate();
		}
	}

}
