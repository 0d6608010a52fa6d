/*
 * Runs a polling loop that fetches index, equity, futures/options and portfolio quotes and writes
 * them to the local database. Each refresh intent reads the watched rows from the database into
 * in-memory item lists and splits them into chunks of five. On every pass it then starts one
 * background task per chunk on the shared thread pool, waits for those tasks, and writes the
 * results and the portfolio totals. Index and equity tasks write their own rows, while futures and
 * portfolio rows are written by the loop once the tasks have finished. The stop flag, the data
 * source and the portfolio totals live in static fields of StockData, and progress goes out as
 * local status broadcasts.
 */
package com.privenix.stocktrack.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.model.IndexHeader;
import com.privenix.stockdata.model.v2.Alert;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoInfo;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.model.v2.PortfolioItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.stockdata.model.v2.StockInfo;
import com.privenix.stocktrack.Constants;
import com.privenix.stocktrack.RefreshType;
import com.privenix.stocktrack.StockTrackDB;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.utils.common.IntentService;
import com.privenix.utils.net.ConnectionDetector;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

/*
 * Service that periodically fetches stock data and writes it to the db:
 * index data, future/option quotes, equity quotes and portfolio value updates.
 */

public class StockDataService extends IntentService implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * m_countryname comes from each refresh intent and picks the data source; symbolPrefix stays
	 * empty unless the source is "cn", in which case it is set to the country name and appended to
	 * every stock code.
	 */
	private String m_countryname, symbolPrefix;
	private int m_selected_item;
	private StockClient eqStockClient;

	/**
	 * Tasks started during the current pass; collectResults drains it by waiting on each task, and
	 * cleanup_task drains it by cancelling each one.
	 */
	private Stack<AsyncTask> fetchTasks = new Stack<AsyncTask>();
	
	/**
	 * Pause between passes in milliseconds; onCreate and every preference change overwrite this
	 * default.
	 */
	private int m_refresh_interval = 2000;
	private ArrayList<IndexHeader> mindexlist;
	/**
	 * Stays null until readStockfromDb runs, which is why prepareEqCodeList checks for null.
	 */
	private List<EqItem> eqItemList;
	private List<FoItem> foItemList;
	private List<PortfolioItem> portfolioItems;
	/**
	 * One map per chunk of indexes, from the source's code for an index to that index's position
	 * in mindexlist.
	 */
	private List<Map<String, Integer>> indexCodeMaps;

	/**
	 * Portfolio items split by type into chunks of stock and derivative wrappers that share the
	 * portfolio items' info and quote objects.
	 */
	private List<List<EqItem>> portfolioEqItems;
	private List<List<FoItem>> portfolioFoItems;

	/**
	 * Chunks of positions into eqItemList and foItemList; each inner list drives one fetch task.
	 */
	private List<List<Integer>> eqCodeList;
	private List<List<Integer>> foCodeList;

	/**
	 * Set by a stock task when the server answers 503, and cleared by the loop once it has swapped
	 * in the secondary client.
	 */
	private boolean changeClient;
	private StockTrackDB.DatabaseHelper mOpenHelper;
	
	/**
	 * When true, the loop runs a single pass and returns.
	 */
	public boolean m_manual_refresh = false;

	public StockDataService() {
		super("Stock Data Service");
		
		mindexlist = new ArrayList<IndexHeader>();
		eqItemList = null;
		eqCodeList = new ArrayList<List<Integer>>();
		
		foItemList = new ArrayList<FoItem>();
		foCodeList = new ArrayList<List<Integer>>();
		
		portfolioItems = new ArrayList<PortfolioItem>();
		portfolioEqItems = new ArrayList<List<EqItem>>();
		portfolioFoItems = new ArrayList<List<FoItem>>();
		
		indexCodeMaps = new ArrayList<Map<String, Integer>>();
		symbolPrefix = "";
		m_selected_item = 0;
		
		changeClient = false;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered; the service is driven only by start intents.
		return null;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Get preference values
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// The preference is in seconds, so the default of 5 gives a 5000 ms pause.
		m_refresh_interval = prefs.getInt("refresh_time", 5) * 1000;
		// Registering lets onSharedPreferenceChanged pick up a new interval while the loop runs;
		// onDestroy removes the registration.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// this is called when startService intent called
	// and stop the thread
	// and set the stop flag to break while loop in thread execution
	@Override
	public void onStart(Intent intent, int startId) {
		// The stop happens before super.onStart, so the running loop and any pending refreshes are
		// cleared before the new intent reaches the base class.
		interruptThread();
		if (intent != null){
			if (intent.getAction().equals("com.privenix.stockdata.india.action.REFRESHDATA")) {
				clearQueue();
				StockData.m_refresh_stop= true;
			}

		}

		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// get data and update table
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.privenix.stockdata.india.action.REFRESHDATA".equals(action)) {
				RefreshType refreshType = (RefreshType) intent.getSerializableExtra("com.privenix.stocktrack.refreshtype");
				m_countryname = intent.getStringExtra("com.privenix.stocktrack.countryname");
				m_selected_item = intent.getIntExtra("com.privenix.stocktrack.subitemname", 0);
				// The default of true means an intent without this extra only loads the lists and
				// chunks and never enters the polling loop; the sender must pass false to start
				// polling.
				StockData.m_refresh_stop = intent.getBooleanExtra("com.privenix.stocktrack.refreshflag", true);
				m_manual_refresh = intent.getBooleanExtra("com.privenix.stocktrack.manual", false);
				handleActionRefresh(refreshType);
			}
		}
	}

	private void handleActionRefresh(RefreshType refreshType) {
		sendBroadcast(1);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// Cancels tasks left over from a previous refresh, so their isCancelled checks keep them
		// from writing once the lists are reread.
		cleanup_task();

		// m_countryname must be set by the intent; "-IN" picks the India source, "-SG", "-AU",
		// "-CA" and "-US" the Yahoo source, as the equity client does, anything else the global one.
		StockData.eqSource =m_countryname.equals("-IN")? Constants.India.eqSource 
							: ((m_countryname.equals("-SG")||m_countryname.equals("-AU")||m_countryname.equals("-CA")||m_countryname.equals("-US") ) ? Constants.Yahoo.eqSource: Constants.Global.eqSource);
		
		
		// The helper, the client and the prefix are set only on the first refresh this instance
		// handles; later intents reuse them even if they carry another country name, while
		// eqSource above is recomputed each time.
		if (mOpenHelper == null) {
			mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(getApplicationContext());
			eqStockClient = StockClientBuilder.getEqStockClient(getApplicationContext(), m_countryname);
			// The prefix must be set before readStockfromDb, which appends it to each code.
			if(StockData.eqSource.equals("cn")) {
				symbolPrefix = m_countryname;
			}
		}
		
		// get IndexName and code to prepare the watchlist
		if (refreshType == RefreshType.STOCK || refreshType == RefreshType.ALL) {
			readIndexFromDb();
			prepareIndexCodeList(5);
		}

		if (refreshType == RefreshType.STOCK || refreshType == RefreshType.ALL
				|| refreshType == RefreshType.ALERT) {
			readStockfromDb(null);
			prepareEqCodeList(5);
		}

		if (refreshType == RefreshType.FUTURE || refreshType == RefreshType.ALL){
			readFOfromDb();
			prepareFOCodeList(5);
		}
		
		if (refreshType == RefreshType.PORTFOLIO || refreshType == RefreshType.ALL) {
			readPortfolioFromDb();
			preparePortfolioList(5);
		}

		// Each pass swaps the client if needed, fetches every chunk while online, waits, writes
		// and pauses; while offline a pass only broadcasts and sleeps.
		while (!StockData.m_refresh_stop) {
			// A 503 in the previous pass switches to the secondary client, and the stock chunks
			// are rebuilt before fetching again.
			if(changeClient){
				eqStockClient = StockClientBuilder.getEqSecStockClient(getApplicationContext(), m_countryname);
				prepareEqCodeList(5);
				changeClient = false;
			}
			sendBroadcast(1);
			if (cd.isConnectingToInternet()) {
				if (refreshType == RefreshType.STOCK	|| refreshType == RefreshType.ALL)
					refreshIndexMulti();

				if (refreshType == RefreshType.STOCK	|| refreshType == RefreshType.ALL || refreshType == RefreshType.ALERT)
					refreshEqMulti();
				
				if (refreshType == RefreshType.FUTURE 	|| refreshType == RefreshType.ALL)
					refreshFOMulti();

				if (refreshType == RefreshType.PORTFOLIO || refreshType == RefreshType.ALL)
					refreshPortfolioMulti();

				// Blocks until every tracked task has finished, so the writes below see the
				// fetched quotes and changeClient holds its final value for this pass.
				collectResults();
				// server was busy: retry right away with the secondary client
				if (changeClient)
					continue;
				// Stock and index rows are written from inside their tasks; portfolio and future
				// rows are written here.
				if (refreshType == RefreshType.PORTFOLIO || refreshType == RefreshType.ALL) {
					updatePortfolioDb();
					// Totals are computed after the rows are written, from the same in-memory
					// quotes.
					computePortfolioValue();
				}
				if (refreshType == RefreshType.FUTURE || refreshType == RefreshType.ALL) {
					updateFutureDb();
				}

			} 
			sendBroadcast(5);
			try {
				// An interrupt ends the pause early and is swallowed; the loop then rechecks the
				// stop flag.
				Thread.sleep(m_refresh_interval);
			} catch (InterruptedException e) {
			}
			
			// A manual refresh stops after one full pass; a pass that ended in a client switch
			// skips this check and runs again.
			if (m_manual_refresh)
				break;
		}
	}
	
	/**
	 * Pops until the stack is empty, cancelling each task with interruption; the empty-stack
	 * exception is the only exit.
	 */
	private void cleanup_task() {
		AsyncTask f;
		while (true) {
			try {
				f = fetchTasks.pop();
			} catch (EmptyStackException ex) {
				break;
			}
			cancelTask(f);
		}
	}

	/**
	 * Pops tasks in reverse start order and blocks on each; a task that failed with an exception
	 * is logged and skipped, and the three status broadcasts follow only after the stack is empty.
	 */
	private void collectResults() {
		AsyncTask f;
		while (true) {
			try {
				f = fetchTasks.pop();
			} catch (EmptyStackException ex) {
				break;
			}
			getTask(f);
		}
		sendBroadcast(4);
		sendBroadcast(3);
		sendBroadcast(2);

	}

	/**
	 * For a BUY of 10 units at 100 with a last price of 110, the profit is (110-100)*10 = 100 and
	 * the current value is 100 + 100*10 = 1100; any other trade type is taken as the short side,
	 * giving -100 and 900.
	 */
	private void computePortfolioValue() {
		// compute portfolio value for the show
		StockData.total_cval = 0;
		StockData.total_pl = 0;
		for (int i = 0; i < portfolioItems.size(); i++) {
			float pl = 0;
			if (portfolioItems.get(i).tradeType.equals("BUY")) {
				pl = (portfolioItems.get(i).quote.lastPrice - portfolioItems.get(i).buyPrice) * portfolioItems.get(i).unit;
			} else {
				pl = (portfolioItems.get(i).buyPrice - portfolioItems.get(i).quote.lastPrice) * portfolioItems.get(i).unit; 
			}

			float cval = pl + portfolioItems.get(i).buyPrice * portfolioItems.get(i).unit;
			StockData.total_cval += cval;
			StockData.total_pl += pl;
		}
	}
	
	// read future items to be monitored from db
	private void readFOfromDb() {
		// create updateData list and acumulate
		foItemList.clear();
		// Each row becomes a fresh item with empty quote and alert objects, so prices from a
		// previous refresh are not carried over.
		Cursor c = mOpenHelper.getFOWatchRec();
		if (c != null) {
			// On an empty cursor, moveToFirst leaves it past the last row, so the loop body never
			// runs.
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				FoItem quoteItem = new FoItem();
				quoteItem.dbId = c.getInt(c.getColumnIndex("_id"));
				quoteItem.info = new FoInfo();
				quoteItem.info.code = c.getString(c.getColumnIndex("code"));
				quoteItem.info.index = c.getString(c.getColumnIndex("market"));
				quoteItem.info.derivativeType = c.getString(c.getColumnIndex("type"));
				quoteItem.info.expiry = c.getString(c.getColumnIndex("foexpiry"));
				quoteItem.info.optionType = c.getString(c.getColumnIndex("optiontype"));
				quoteItem.info.strikePrice = c.getString(c.getColumnIndex("strikeprice"));

				quoteItem.quote = new Quote();
				quoteItem.alert = new Alert();
				foItemList.add(quoteItem);
				c.moveToNext();
			}
			c.close();
		}
	}
	
	private void readIndexFromDb() {
		// create updateData list and acumulate
		mindexlist.clear();
		Cursor c = mOpenHelper.getMarketRec();
		if (c != null) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				IndexHeader name = new IndexHeader();
				name.db_id = c.getInt(c.getColumnIndex("_id"));
				name.code  = c.getString(c
						.getColumnIndex("indexname"));
				mindexlist.add(name);
				c.moveToNext();
			}
			c.close();
		}
	}
	
	private void readPortfolioFromDb() {
		// create updateData list and acumulate
		StockData.total_pval = 0;
		portfolioItems.clear();
		Cursor c = mOpenHelper.getPortfolioWatchRec(m_selected_item);
		if (c != null) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				PortfolioItem portfolioItem = new PortfolioItem();
				portfolioItem.dbId = c.getInt(c.getColumnIndex("_id"));
				portfolioItem.buyPrice = c.getFloat(c.getColumnIndex("buy"));
				portfolioItem.unit = c.getInt(c.getColumnIndex("unit"));
				portfolioItem.tradeType = c.getString(c.getColumnIndex("tradetype"));
				portfolioItem.purchaseDate = c.getLong(c.getColumnIndex("date"));
				
				portfolioItem.quote = new Quote();
				// The stored last price seeds the quote, so the totals have a value even before
				// the first fetch returns.
				portfolioItem.quote.lastPrice = c.getFloat(c.getColumnIndex("lastprice"));
				
				portfolioItem.info = new FoInfo();
				portfolioItem.info.code = c.getString(c.getColumnIndex("code"));
				portfolioItem.info.index = c.getString(c.getColumnIndex("market"));
				portfolioItem.info.derivativeType = c.getString(c.getColumnIndex("type"));
				portfolioItem.info.expiry = c.getString(c.getColumnIndex("foexpiry"));
				portfolioItem.info.optionType = c.getString(c.getColumnIndex("optiontype"));
				portfolioItem.info.strikePrice = c.getString(c.getColumnIndex("strikeprice"));
	
				portfolioItems.add(portfolioItem);
				StockData.total_pval += portfolioItem.unit * portfolioItem.buyPrice;
				c.moveToNext();
			}
			c.close();
		}
	}
	
	private void readStockfromDb(String symbol) {
		// create updateData list and acumulate
		eqItemList = new ArrayList<EqItem>();
		Cursor c = mOpenHelper.getStockWatchRec(symbol);
		if (c != null) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				EqItem quoteItem = new EqItem();
				quoteItem.dbId = c.getInt(c.getColumnIndex("_id"));
				quoteItem.info = new StockInfo();
				quoteItem.info.code = c.getString(c.getColumnIndex("code")) + symbolPrefix;
				quoteItem.info.index = c.getString(c.getColumnIndex("market"));
				quoteItem.quote = new Quote();
				quoteItem.alert = new Alert();
				eqItemList.add(quoteItem);
				c.moveToNext();
			}
			c.close();
		}
	}
	// break up index codes into chunks of chunk_size
	// mapping the source specific code to the index position
	public void prepareIndexCodeList(int chunk_size) {
		// With 12 indexes and a chunk size of 5, this builds maps for positions 0-4, 5-9 and
		// 10-11; with exactly 10, the last fresh map stays empty and the final size check drops
		// it; with none, no map is added.
		indexCodeMaps.clear();
		Map<String, Integer> map = new HashMap<String, Integer>(chunk_size);
		int i = 0;
		while (i < mindexlist.size()) {
			// Two indexes whose lookups give the same key keep only the later position, because
			// put replaces the value.
			if(StockData.eqSource.equals("gl")) {
				map.put(com.privenix.stockdata.constants.Constants.INDEX_CODE_MAP.get(mindexlist.get(i).code), i);
			}else if(StockData.eqSource.equals("cn")) {
				map.put(com.privenix.stockdata.constants.Constants.CNBC_MAP.get(mindexlist.get(i).code), i);
			}else if(StockData.eqSource.equals("yh")) {
				map.put(com.privenix.stockdata.constants.Constants.YAHOO_SYMBOL_MAP.get(mindexlist.get(i).code), i);
			}else {
				map.put(mindexlist.get(i).code, i);
			}
			i++;
			
			if (i % chunk_size == 0) {
				indexCodeMaps.add(map);
				map = new HashMap<String, Integer>(chunk_size);
			}
		}
		if ((mindexlist.size() % chunk_size != 0)) {
			indexCodeMaps.add(map);
		}
	}

	
	// start one fetch task per chunk of index codes
	public void refreshIndexMulti() {
		// Each task gets the whole index list plus its chunk's map, so it fills entries by
		// position; a rejected submission skips that chunk for this pass and is not tracked.
		for (Map<String, Integer> map : indexCodeMaps) {
			UpdateIndex update_task;
			try {
				update_task = new UpdateIndex(mindexlist, map);
				update_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				fetchTasks.push(update_task);				
			} catch (RejectedExecutionException e) {
			}
		}
	}

	// break up stock items into chunks of chunk_size positions
	public void prepareEqCodeList(int chunk_size) {
		// eqItemList is null until readStockfromDb has run, as on a portfolio-only refresh that
		// switches client; the chunks are then left as they were.
		if (eqItemList == null)
			return;

		// Seven stocks give [0-4] and [5,6]; a multiple of five adds no trailing empty list.
		eqCodeList.clear();
		List<Integer> list = new ArrayList<Integer>(chunk_size);
		int i = 0;
		while (i < eqItemList.size()) {
			list.add(i);
			i++;
			if (i % chunk_size == 0) {
				eqCodeList.add(list);
				list = new ArrayList<Integer>(chunk_size);
			}
		}
		if ((eqItemList.size() % chunk_size != 0)) {
			eqCodeList.add(list);
		}
	}

	// break up portfolio items into stock and future chunks of chunk_size
	public void preparePortfolioList(int chunk_size) {
		// k and l count the items in the open stock and derivative chunks and reset at each full
		// one, so a nonzero count at the end means a partial chunk remains; 3 stocks and 6
		// derivatives give one stock chunk of 3 and derivative chunks of 5 and 1.
		portfolioFoItems.clear();
		portfolioEqItems.clear();
		List<EqItem> eqlist = new ArrayList<EqItem>(chunk_size);
		List<FoItem> folist = new ArrayList<FoItem>(chunk_size);
		int i = 0;
		int k = 0;
		int l = 0;
		while (i < portfolioItems.size()) {
			// Only a derivative type of exactly "STOCK" is fetched as equity; every other type
			// goes to the futures fetch.
			if (portfolioItems.get(i).info.derivativeType.equals("STOCK")) {
				EqItem item = new EqItem();
				// info and quote are the portfolio item's own objects, not copies, so changes to
				// these Quote objects are seen by updatePortfolioDb and computePortfolioValue.
				item.info = portfolioItems.get(i).info;
				item.quote = portfolioItems.get(i).quote;
				eqlist.add(item);
				k++;
				if (k % chunk_size == 0) {
					portfolioEqItems.add(eqlist);
					eqlist = new ArrayList<EqItem>(chunk_size);
					k = 0;
				}
			} else {
				FoItem item = new FoItem();
				item.info = portfolioItems.get(i).info;
				item.quote = portfolioItems.get(i).quote;
				folist.add(item);
				l++;
				if (l % chunk_size == 0) {
					portfolioFoItems.add(folist);
					folist = new ArrayList<FoItem>(chunk_size);
					l = 0;
				}
			}
			i++;
		}
		if (k != 0) {
			portfolioEqItems.add(eqlist);
		}
		if (l != 0) {
			portfolioFoItems.add(folist);
		}
	}

	// start one fetch task per chunk of stock items
	public void refreshEqMulti() {

		// Each task gets the full stock list and one list of positions; add on a Stack appends to
		// the top, so collectResults and cleanup_task drain these tasks as well.
		for (List<Integer> list : eqCodeList) {
			BulkEqQuote task;
			try {
				task = new BulkEqQuote(eqItemList, list);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				fetchTasks.add(task);
			} catch (RejectedExecutionException e) {
			}

		}
	}
	
	// break up future items into chunks of chunk_size positions
	public void prepareFOCodeList(int chunk_size) {
		foCodeList.clear();
		// Steps by chunk_size and caps each chunk at the end of the list: seven items give [0-4]
		// and [5,6], and an empty list gives no chunk.
		for (int i = 0; i < foItemList.size(); i += chunk_size) {
			List<Integer> list = new ArrayList<Integer>(chunk_size);
			for (int pos = i; pos < Math.min(i + chunk_size, foItemList.size()); pos++)
				list.add(pos);
			foCodeList.add(list);
		}
	}

	// start one fetch task per chunk of future items
	public void refreshFOMulti() {

		for (List<Integer> list : foCodeList) {
			BulkFOQuote task;
			try {
				// These tasks only fetch into the quotes in foItemList; updateFutureDb writes the
				// rows after collectResults.
				task = new BulkFOQuote(foItemList, list);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				fetchTasks.add(task);
			} catch (RejectedExecutionException e) {
			}

		}
	}

	// start one fetch task per chunk of portfolio items
	public void refreshPortfolioMulti() {
		// Totals are zeroed before the fetch; computePortfolioValue rebuilds them after the rows
		// are written.
		StockData.total_cval = 0;
		StockData.total_pl = 0;

		for (List<EqItem> list : portfolioEqItems) {
			BulkEqQuote task;
			try {
				// A null position list marks a portfolio chunk: the task fetches the whole list
				// and leaves the database write to updatePortfolioDb.
				task = new BulkEqQuote(list, null);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				fetchTasks.add(task);
			} catch (RejectedExecutionException e) {
			}
		}

		for (List<FoItem> list : portfolioFoItems) {
			BulkFOQuote task;
			try {
				task = new BulkFOQuote(list, null);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				fetchTasks.add(task);
			} catch (RejectedExecutionException e) {
			}
		}

	}

	// refresh the update interval when preference changes
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// A change to any preference key rereads the interval; the new value applies from the next
		// pause.
		m_refresh_interval = prefs.getInt("refresh_time", 5) * 1000;
	}

	// notify listeners about the refresh status
	private void sendBroadcast(int status) {

		// Status values used: 1 at the start of a pass; 4, 3 and 2 after all tasks finish; 5
		// before the pause; and 4 or 2 from index and stock tasks as each chunk is written.
		Intent dataIntent = new Intent("com.privenix.stockdata.india.action.BROADCAST").putExtra(
				"com.privenix.stockdata.india.data.STATUS", status);
		// Local broadcasts stay inside this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(dataIntent);
	}

	// write updated values into portfolio db
	private void updatePortfolioDb() {

		ContentValues values = new ContentValues();
		for (PortfolioItem item : portfolioItems) {
			values.clear();
			values.put("lastprice", item.quote.lastPrice);
			values.put("pchange", item.quote.pChange);
			values.put("lastupdated", item.quote.lastupdate);
			if (item.tradeType.equals("BUY")) {
				float pl = item.quote.lastPrice;
			} else {
				float pl = item.quote.lastPrice;
			}

			mOpenHelper.updatePortfolioWatchRec(item.dbId, values);
		}

	}
	
	// write updated values into future db
	private void updateFutureDb() {

		// Unlike the stock and index writes, there is no zero-price check here, so every watched
		// future is written on each pass.
		ContentValues values = new ContentValues();
		for (FoItem item : foItemList) {
			values.clear();
			values.put("lastprice", item.quote.lastPrice);
			values.put("change", item.quote.change);
			values.put("pchange", item.quote.pChange);
			values.put("lastupdated", item.quote.lastupdate);

			mOpenHelper.updateFOWatchRec(item.dbId, values);
		}

	}

	// write updated values into stock db
	private void updateStockDb() {
		// Goes through the single-item write, so rows with a zero last price are skipped.
		for (EqItem item : eqItemList)
			updateStockDb(item);

	}

	// write updated values into stock db
	private void updateStockDb(EqItem item) {

		ContentValues values = new ContentValues();
		// A zero last price leaves the stored row untouched, keeping its previous values.
		if (item.quote.lastPrice != 0) {
			values.put("lastprice", item.quote.lastPrice);
			values.put("change", item.quote.change);
			values.put("pchange", item.quote.pChange);
			values.put("lastupdated", item.quote.lastupdate);

			mOpenHelper.updateStockWatchRec(item.dbId, values);
		}

	}

	// write updated values into market db
	private void updateIndexDb() {
		ContentValues values = new ContentValues();
		for (IndexHeader item : mindexlist) {
			values.clear();
			// Null entries and entries with a zero last price are skipped and keep their previous
			// row values; every index in the list is considered, not just the calling task's
			// chunk.
			if (item != null && item.lastprice != 0) {
				values.put("lastprice", item.lastprice);
				values.put("change", item.change);
				values.put("pchange", item.pchange);
				values.put("lastupdated", item.lastupdate);
				mOpenHelper.updateIndexWatchRec(item.db_id, values);
			}
		}

	}
	
	private void cancelTask(AsyncTask asyncTask) {
		// Passing true interrupts the task's thread if it is running; the tasks check isCancelled
		// before writing.
		asyncTask.cancel(true);
	}

	private void getTask(AsyncTask asyncTask) {
		try {
			// Blocks the refresh loop until this task's background work has finished.
			asyncTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one chunk of index quotes into the shared index list, then writes all index rows
	 * unless the task was cancelled or polling has stopped.
	 */
	class UpdateIndex extends AsyncTask<Void, Void, Void> {
		List<IndexHeader> indexList;
		Map<String, Integer> codeMap;
		
		UpdateIndex(List<IndexHeader> list, Map<String, Integer> marketMap) {
			this.indexList = list;
			this.codeMap = marketMap;

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Joins the chunk's source codes with "|"; for example, keys A and B give "A|B" in the
			// map's iteration order, and an empty map gives an empty string.
			StringBuilder codeList = new StringBuilder();
			for(String code : this.codeMap.keySet()){
				codeList.append(code);
				codeList.append("|");
			}
			
			// Drops the trailing separator and leaves an empty builder alone.
			if(codeList.length() > 1)
				codeList.deleteCharAt(codeList.length()-1);
			
			eqStockClient.getAllIndices(codeList, indexList, codeMap);

			if (!isCancelled() && !StockData.m_refresh_stop) {
				updateIndexDb();
				sendBroadcast(4);
			}
			return null;
		}
	}

	/**
	 * Only fetches; the loop writes its quotes later.
	 */
	class BulkFOQuote extends AsyncTask<Void, Void, Void> {
		List<FoItem> foItems;
		List<Integer> fetchList;
		
		BulkFOQuote(List<FoItem> items, List<Integer> fetchList) {
			this.foItems = items;
			this.fetchList = fetchList;

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled() && !StockData.m_refresh_stop) {
				eqStockClient.getFutureQuotes(foItems, fetchList);
			}
			return null;
		}
	}
	
	/**
	 * Fetches one chunk of equity quotes; with a position list it writes those stock rows itself,
	 * and with a null list it only fills the portfolio quotes.
	 */
	class BulkEqQuote extends AsyncTask<Void, Void, Void> {
		/**
		 * Hides the service's field of the same name, so the writes below use this task's own
		 * list.
		 */
		List<EqItem> eqItemList;
		List<Integer> fetchList;
		
		BulkEqQuote(List<EqItem> items, List<Integer> fetchList) {
			this.eqItemList = items;
			this.fetchList = fetchList;

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled() && !StockData.m_refresh_stop) {
				int retVal = eqStockClient.getEqQuotes(eqItemList, fetchList);
				// server busy: switch to the secondary client
				if(retVal == HttpURLConnection.HTTP_UNAVAILABLE) {
					// The loop reads this flag after collectResults; this task writes no rows on
					// that pass.
					changeClient = true;
					return null;
				}
				if(fetchList == null)
					return null;
				
				// Stop and cancellation are checked before each row, so a stop leaves the rest of
				// the chunk unwritten.
				for (Integer pos : fetchList) {
					if (isCancelled() || StockData.m_refresh_stop) {
						return null;
					}
					updateStockDb(eqItemList.get(pos));
				}
				sendBroadcast(2);
			}
			return null;
		}
	}
}
