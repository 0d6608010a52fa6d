/*
 * Supplies stock search suggestions to the Android search framework as a content provider. query
 * matches the URI: the search and details URIs return empty two-column cursors, while the
 * suggestions URI fills a cursor with equity matches and, for the "-IN" country setting, F&O
 * matches. Equity matches come from a remote client, or from the local database when offline. F&O
 * matches come from a background task that runs alongside the equity search. The country name and
 * equity client are static and shared; onCreate and resetSC reload both from the "country"
 * preferences, and setSearchSymbolType decides which searches run.
 */
package com.privenix.stocktrack;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.StockClient.SearchSymbolType;
import com.privenix.stocktrack.StockTrackDB.DatabaseHelper;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.utils.net.ConnectionDetector;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

import com.privenix.utils.net.ResultPair;

public class StockNameProvider extends ContentProvider {
	public static final Uri SEARCH_URI = Uri.parse("content://"
			+ StockNameProvider.AUTHORITY + "/search");

	public static final Uri DETAILS_URI = Uri.parse("content://"
			+ StockNameProvider.AUTHORITY + "/details");

	public static final String AUTHORITY = "com.privenix.stocktrack.StockNameProvider";
	private static final int SEARCH = 1;
	private static final int SUGGESTIONS = 2;
	private static final int DETAILS = 3;
	private static String m_country_name = "";

	/**
	 * Built once at class load; any URI not registered here matches NO_MATCH and query returns
	 * null for it.
	 */
	private static final UriMatcher mUriMatcher = buildUriMatcher();
	private static StockClient eqSearchStockClient = null;
	List<HashMap<String, String>> m_stock_list = null;
	/**
	 * Starts as equity only, so no F&O search runs until setSearchSymbolType widens it.
	 */
	private SearchSymbolType symbolType = SearchSymbolType.EQUITYONLY;

	/**
	 * Builds up a UriMatcher for search, suggestion and details queries.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, "search", SEARCH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
				SUGGESTIONS);
		matcher.addURI(AUTHORITY, "details", DETAILS);
		return matcher;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		SharedPreferences country_settings = getContext()
				.getSharedPreferences("country", Context.MODE_PRIVATE);
		m_country_name = country_settings.getString("name", "");
		eqSearchStockClient = StockClientBuilder.getEqSearchStockClient(
				getContext(), m_country_name);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		switch (mUriMatcher.match(uri)) {
		case SEARCH:
			return new MatrixCursor(new String[] { "name", "code" });
		case DETAILS:
			return new MatrixCursor(new String[] { "name", "code" });
		case SUGGESTIONS:
			// Each suggestion row fills these columns in order: a fixed _ID of 0, the name, the
			// code, the code again as intent data, the name as extra data, and "false" for the
			// spinner.
			MatrixCursor cursor = new MatrixCursor(new String[] {
					BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
					SearchManager.SUGGEST_COLUMN_TEXT_2,
					SearchManager.SUGGEST_COLUMN_INTENT_DATA,
					SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
					SearchManager.SUGGEST_COLUMN_SPINNER_WHILE_REFRESHING });

			// selectionArgs[0] carries the typed query text; an empty query returns the cursor
			// with no rows.
			if (!selectionArgs[0].isEmpty()) {
				// For India, the F&O search runs in the background while the
				// equity search runs here
				SearchFOTask fo_task = null;
				try {
					// The F&O task is started before the equity search so the two lookups overlap
					// instead of running one after the other.
					if (m_country_name.equals("-IN")) {
						if (symbolType == SearchSymbolType.FOONLY
								|| symbolType == SearchSymbolType.ALL) {
							fo_task = new SearchFOTask();
							try {
								fo_task.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										selectionArgs);
							} catch (RejectedExecutionException e) {
								// When the pool refuses the task, fo_task stays null and the F&O
								// part is skipped later.
								fo_task = null;
							}
						}
					}
				} catch (RejectedExecutionException e) {
					fo_task = null;
				}

				List<HashMap<String, String>> list = null;
				ResultPair resultPair = null;
				if (symbolType == SearchSymbolType.EQUITYONLY
						|| symbolType == SearchSymbolType.ALL) {
					// With no connection the equity search falls back to the local database, so
					// suggestions still appear offline.
					if (!new ConnectionDetector(getContext())
							.isConnectingToInternet()) {
						DatabaseHelper db_helper = DatabaseHelper
								.getHelper(getContext());
						list = db_helper.searchStock(selectionArgs[0],
								m_country_name, getContext(), symbolType);
					} else {
						// resultPair.first holds the status code and resultPair.second the list of
						// name/code maps.
						resultPair = eqSearchStockClient.searchStock(
								selectionArgs[0], m_country_name, getContext(),
								symbolType);

						// fall back to the secondary client when the service
						// is unavailable
						if (resultPair != null
								&& ((Integer) resultPair.first).intValue() == 503) {
							// This replaces the shared static client, so later queries use the
							// secondary client until resetSC runs.
							eqSearchStockClient = StockClientBuilder
									.getEqSecStockClient(getContext(),
											m_country_name);
							resultPair = eqSearchStockClient.searchStock(
									selectionArgs[0], m_country_name,
									getContext(), symbolType);
						}
						if (resultPair != null)
							list = (List<HashMap<String, String>>) resultPair.second;
					}
					// A null list adds no rows, and null entries inside it are skipped one by one.
					if (list != null) {
						for (HashMap<String, String> map : list) {
							if (map != null)
								cursor.addRow(new String[] {
										Integer.toString(0), map.get("name"),
										map.get("code"), map.get("code"),
										map.get("name"), "false" });
						}
					}
				}
				// get() blocks this query thread until the background search finishes, so F&O rows
				// always come after the equity rows in the cursor.
				if (fo_task != null) {
					try {
						fo_task.get();
						if (fo_task.fo_stock_list != null) {
							for (HashMap<String, String> map : fo_task.fo_stock_list) {
								if (map != null)
									cursor.addRow(new String[] {
											Integer.toString(0),
											map.get("name"), map.get("code"),
											map.get("code"), map.get("name"),
											"false" });
							}
						}
					} catch (InterruptedException | ExecutionException e) {
						// F&O results are left out of the suggestions
					}
				}
			}
			return cursor;

		default:
			return null;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * Re-reads the country and rebuilds the primary equity client, which also undoes a switch to
	 * the secondary client made after a 503 reply.
	 */
	public void resetSC() {
		SharedPreferences country_settings = getContext()
				.getSharedPreferences("country", Context.MODE_PRIVATE);
		m_country_name = country_settings.getString("name", "");
		eqSearchStockClient = StockClientBuilder.getEqSearchStockClient(
				getContext(), m_country_name);
	}

	/**
	 * Runs on the thread pool and reads the outer provider's context and the static country name,
	 * so a resetSC during the search changes which client it builds.
	 */
	class SearchFOTask extends AsyncTask<String, Void, Void> {
		public List<HashMap<String, String>> fo_stock_list = null;

		@Override
		protected Void doInBackground(String... params) {
			this.fo_stock_list = StockClientBuilder.getFoSearchStockClient(getContext(),
					m_country_name).searchFOStock(params[0], getContext());
			return null;
		}
	}

	/**
	 * Takes effect on the next query call, because query reads this field when deciding which
	 * searches to start.
	 */
	public void setSearchSymbolType(SearchSymbolType symbol_type) {
		this.symbolType = symbol_type;

	}
}
